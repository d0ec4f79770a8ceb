/*
 * Shows a full-screen dialog that previews a chosen background under a dimming overlay and saves
 * the choice when the user confirms. newInstance places the background type and an optional image
 * Uri in the arguments. onCreate reads them back, and onCreateView builds the views and starts the
 * preview. For an image, a coarse 1/8-scale preview from a temp file appears at once, while a
 * background task decodes a full-screen version and swaps it in through the handler. OK copies and
 * downscales the image, writes preferences and notifies the listener. Cancel and a successful OK
 * both delete the temp file and dismiss.
 */
package ui.background;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import app.prefs.AppUtils;
import app.prefs.PreferenceStore;
import bitmap.BitmapUtils;
import util.AlphaUtils;

import com.calvenix.applock.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class BackgroundOpacityDialog extends DialogFragment {

	private SeekBar seekBar;
	private ImageView previewView;
	private ImageView overlayView;
	/**
	 * Overlay darkness in percent, saved on OK. It starts at 50 to match the overlay's initial
	 * alpha of 0.5.
	 */
	private int opacity = 50;
	private TextView opacityValue;
	private Bitmap fullBitmap;
	private PreferenceStore prefs;
	private Handler handler;
	private Bitmap  previewBitmap;
	private int bgType;
	private Uri imageUri;
	private Context context;

	private WindowManager windowManager;
	
	
	private Button cancelButton;
	private Button okButton;
	private OnBackgroundAppliedListener listener;
	
	SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			opacity = progress;
			opacityValue.setText(progress+"");
			// Progress maps linearly to overlay alpha; for example, 40 gives 0.4.
			AlphaUtils.setAlpha(overlayView , progress / 100.f);
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {

		}
	};

	/**
	 * Decodes the temp file, not imageUri, toward the screen size divided by sample. A 1080x1920
	 * screen with sample 8 gives a 135x240 target.
	 */
	private Bitmap loadScaledBitmap(int sample) {
		File cacheFile = new File(context.getFilesDir(), "bg_saved_customize_image_temp");
		Display display = windowManager.getDefaultDisplay();
		Point screenSize = AppUtils.getDisplaySize(display);
		screenSize.x /= sample;
		screenSize.y /= sample;
		Bitmap bitmap = BitmapUtils.decodeSampledBitmap(cacheFile, screenSize);
		return bitmap;
	}



	private void removeTempImage() {

		File tempFile = new File(context.getFilesDir(), "bg_saved_customize_image_temp");
		if(tempFile.exists()){
			tempFile.delete();
		}

		File imageFile = new File(context.getFilesDir(), getResources().getString(R.string.pref_val_bg_gallery));

		// Both the cancel and OK buttons end the dialog here.
		BackgroundOpacityDialog.this.dismiss();
	}


	/**
	 * Values go into the fragment arguments so they survive recreation. A null Uri is left out,
	 * and onCreate then leaves imageUri null.
	 */
	public static BackgroundOpacityDialog newInstance(Uri imageUri, int background) {

		BackgroundOpacityDialog fragment = new BackgroundOpacityDialog();

		Bundle args = new Bundle();
        args.putInt("mBGType", background);
		if (imageUri != null)
			args.putString("imageUrl", imageUri.toString());

		fragment.setArguments(args);

		return fragment;
	}

	public void setListener(OnBackgroundAppliedListener listener) {
		this.listener = listener;
	}

	/**
	 * Starts the full-size decode first, then loads the 1/8 preview synchronously on the main
	 * thread. onPostExecute cannot run until this call returns, so the full image always replaces
	 * the quick one rather than the reverse. The result reflects only the quick preview.
	 */
	private boolean loadPreviewAsync() {
		AppUtils.executeInParallel(new PreviewLoadTask(), null);
		return loadPreview(8);
	}

	private class PreviewLoadTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			return decodeInBackground(params);
		}

		@Override
		protected void onPostExecute(Void result) {
			showPreview(result);
		}

		/**
		 * A failed decode is only logged. fullBitmap stays null, and the quick preview remains
		 * on screen.
		 */
		protected Void decodeInBackground(Void... voids) {
			try {
				fullBitmap = loadScaledBitmap(1);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return null;
		}

		protected void showPreview(Void aVoid) {
			super.onPostExecute(aVoid);
			// onDestroy clears handler; a decode that ends after it shows nothing.
			if(fullBitmap != null && handler != null) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						if(previewView == null)
							return;
						previewView.setImageBitmap(fullBitmap);
						// Once the full image is shown, the quick preview is no longer needed and
						// is recycled.
						if(previewBitmap != null) {
							previewBitmap.recycle();
							previewBitmap = null;
						}
					}
				});
			}
		}
	}

	/**
	 * Returns false only when the decoder yields null. An exception is logged and still returns
	 * true, leaving the view unchanged.
	 */
	private boolean loadPreview(int sample) {
		try {
			previewBitmap = loadScaledBitmap(sample);

			if (previewBitmap == null)
				return false;

			previewView.setImageBitmap(previewBitmap);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return true;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Kept for onCreateView and the click handlers. Until it is set, onCreateView returns the
		// bare layout.
		this.context = context;
	}

	@Override
	public void onCreate(Bundle savedState) {
		super.onCreate(savedState);

		Bundle args = getArguments();
		if(args != null) {
            bgType = args.getInt("mBGType");
			String url = args.getString("imageUrl");
			if(url != null)
				imageUri = Uri.parse(url);
		}
		setStyle(STYLE_NORMAL, R.style.AppTheme);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_bg_black_alpha, null);

		if(context == null)
			return rootView;

		windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);

		prefs = new PreferenceStore(context);
		// Created in onCreateView on the main thread, so runnables posted by the load task run on
		// the UI thread.
		handler = new Handler();
		seekBar = (SeekBar)rootView.findViewById(R.id.seekbar);
		seekBar.setOnSeekBarChangeListener(seekListener);
		opacityValue = (TextView)rootView.findViewById(R.id.opacity_value);

		cancelButton = (Button)rootView.findViewById(R.id.btn_cancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				removeTempImage();
			}
		});

		okButton = (Button)rootView.findViewById(R.id.btn_okay);
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Toast toast = Toast.makeText(context, R.string.background_changed, Toast.LENGTH_SHORT);
				toast.show();

				if (imageUri != null) {
					try {
						InputStream inputStream = context.getContentResolver().openInputStream(imageUri);
						FileOutputStream outputStream = context.openFileOutput(getResources().getString(R.string.pref_val_bg_gallery), Context.MODE_PRIVATE);

						Log.d("Background", "Copying " + inputStream);
						AppUtils.copyStream(inputStream, outputStream);
						Point expectedSize = BitmapUtils.getScreenSize(context);
						// Takes half the longer screen side as a square target. For 1080x1920, max
						// gives 960; the next line caps it at 720, giving 720x720. For a 480x800
						// screen the target is 400x400.
						expectedSize.x = expectedSize.y = Math.max(expectedSize.x, expectedSize.y) / 2;
						expectedSize.x = expectedSize.y = Math.min(expectedSize.x, 720);
						File imageFile = new File(context.getFilesDir(), getResources().getString(R.string.pref_val_bg_gallery));
						Bitmap imgBitmap = BitmapUtils.decodeSampledBitmap(imageFile, expectedSize);

						Log.d("BitmapUtil", "Saving image size: " + imgBitmap.getWidth() + "x" + imgBitmap.getHeight());
						// Rotates by the file's orientation tag, then overwrites the copied file
						// with the downscaled result.
						imgBitmap = BitmapUtils.applyOrientation(imgBitmap, BitmapUtils.getOrientation(imageFile));
						BitmapUtils.saveBitmap(imgBitmap, imageFile);
					} catch (Exception ex) {
						Log.w("Background", "IOException:", ex);
						// Nothing is stored and the dialog stays open when the copy fails.
						toast.cancel();
						return;
					}

					// The stored value is the same name used for the private file, which ties the
					// preference to the saved image.
					prefs.put(R.string.pref_key_background, getResources().getString(R.string.pref_val_bg_gallery));

				} else {

					// Type 1 selects the system wallpaper and type 2 selects transparent. Any
					// other type without a Uri leaves the background key unchanged, but still
					// saves the alpha and type below.
					if(bgType == 1)
						prefs.put(R.string.pref_key_background, getResources().getString(R.string.pref_val_bg_system));
					else if(bgType == 2)
						prefs.put(R.string.pref_key_background, getResources().getString(R.string.pref_val_bg_transparent));

				}

				// Opacity is stored as a string, while bgType is stored as an int.
				prefs.put(R.string.pref_key_background_black_alpha, String.valueOf(opacity));
				prefs.put(R.string.pref_key_bg_selected, bgType);
				prefs.apply();

				removeTempImage();

				if (listener != null)
					listener.onApplied();

			}
		});

		previewView = (ImageView)rootView.findViewById(R.id.bitmapView);
		// With a Uri the image preview is loaded, and type 1 shows the current wallpaper. Any
		// other case leaves the preview empty under the overlay.
		if(imageUri != null) {
			loadPreviewAsync();
		} else if(bgType == 1) {
			previewView.setImageDrawable(AppUtils.getWallpaperDrawable(context));
		}

		overlayView = (ImageView)rootView.findViewById(R.id.overlayView);
		// Matches the opacity field's default of 50. The seek bar's own starting position comes
		// from the layout, not from here.
		AlphaUtils.setAlpha(overlayView , 0.5f);

		return rootView;
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		if(prefs != null)
			prefs = null;
		// Releases the full decode. Clearing handler below stops a later task from posting it.
		if(fullBitmap != null) {
			fullBitmap.recycle();
			fullBitmap = null;
		}
		if(handler != null)
			handler = null;

		if(seekBar != null)
			seekBar = null;
	}

	/**
	 * Called only after OK has stored the preferences. It is not called on cancel or when the
	 * image copy fails.
	 */
	public interface OnBackgroundAppliedListener {
		void onApplied();
	}
}
