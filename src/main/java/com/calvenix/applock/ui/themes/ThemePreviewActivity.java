/*
 * Shows a theme passed in the launching intent, downloads the theme's image assets into the app's
 * private files directory, and writes the theme's settings into preferences. isThemeDownloaded
 * works out the expected local files and checks that they exist. updateApplyButton uses that check
 * to label the button "download" or "apply", and onClick picks its branch by comparing that label.
 * DownloadTask fetches the assets on a background thread and then refreshes the label. Applying
 * goes straight to applyTheme for subscribers; other users get a dialog that offers a subscription
 * screen or a rewarded ad, and finishing the ad applies the theme.
 */
package com.calvenix.applock.ui.themes;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.TooltipCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.calvenix.applock.R;
import com.calvenix.applock.ui.SubscriptionActivity;

import app.ads.RewardedAdManager;
import app.lock.LockSettings;
import app.prefs.AppUtils;
import app.prefs.AppImageLoader;
import app.prefs.PreferenceStore;

import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import model.ThemeItem;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import com.nostra13.universalimageloader.core.assist.FailReason;

public class ThemePreviewActivity extends AppCompatActivity implements OnClickListener{

	private final static String TAG = ThemePreviewActivity.class.getSimpleName();

	private PreferenceStore prefs;
	private LockSettings settings;
	private Context context;

	private ImageView mainBackgroundView;
	private ImageView backgroundView;

	private FrameLayout applyButton;
	private TextView applyText;
	
	/**
	 * downloadProgress shows the download percentage, circleProgress spins while the preview image
	 * loads, and dataProgress is visible while DownloadTask runs.
	 */
	private ProgressBar downloadProgress, circleProgress, dataProgress;

	private ThemeItem theme;

	/**
	 * These names and the File fields below are filled by isThemeDownloaded; backgroundImageName
	 * and backgroundImageFile stay null for themes without a background image.
	 */
	private String backgroundImageName, passwordNormalName, passwordPressName;

	private File backgroundImageFile, passwordNormalFile, passwordPressFile,
			btnDefaultFile, btnTouchedFile, circleDefaultFile,
			circleSelectedFile, circleRedFile;

	private String btnDefaultName, btnTouchedName, circleDefaultName,
			circleSelectedName, circleRedName;

	private int selectedIndex = -1;

	private FrameLayout backButton;
	private ImageView backImage;

	public RewardedAdManager adManager;
	private Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_theme_preview);
		context = this;
        intent = getIntent();
        // Later code dereferences theme without a check, so the launching intent must carry a
        // ThemeItem under "Theme".
        theme = (ThemeItem) intent.getSerializableExtra("Theme");
        selectedIndex = intent.getIntExtra("selectedItem", -1);

		settings = new LockSettings(context);
        adManager = new RewardedAdManager(this);

        backButton = (FrameLayout) findViewById(R.id.btnBack);
        TooltipCompat.setTooltipText(backButton, getString(R.string.button_back));

        backImage = (ImageView) findViewById(R.id.imgBack);

        // The drawable is mutated before tinting so that the tint does not spread to other users
        // of the same back-arrow resource.
        Drawable wrappedDrawable = DrawableCompat.wrap(getResources().getDrawable(
                R.drawable.ic_ab_back)).mutate();
        DrawableCompat.setTint(wrappedDrawable, theme.getMainThemeColor());

        try {
            backImage.setImageDrawable(wrappedDrawable);

            backButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
        } catch (Throwable e) {

        }

		prefs = new PreferenceStore(context);
		mainBackgroundView = (ImageView) findViewById(R.id.imgMainBg);
		backgroundView = (ImageView) findViewById(R.id.imgBackground);

		circleProgress = (ProgressBar) findViewById(R.id.progressCircle);
		downloadProgress = (ProgressBar) findViewById(R.id.prView);
		dataProgress = (ProgressBar) findViewById(R.id.processData);
		
		backgroundView.setBackgroundColor(theme.getBackgroundColor());
		
		applyButton = (FrameLayout) findViewById(R.id.btn_apply);
		applyText = (TextView) findViewById(R.id.txtApply); 
		applyButton.setOnClickListener(this);

		// The spinner is shown when the preview starts loading and hidden once it completes;
		// cancel and failure change nothing.
		ImageLoadingListener imageLoadingListener = new ImageLoadingListener() {
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						circleProgress.setVisibility(View.GONE);
					}

					@Override
					public void onLoadingStarted(String imageUri, View view) {
						circleProgress.setVisibility(View.VISIBLE);
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {

					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

					}
		};

		// Preview image depends on the current lock type
		AppImageLoader.display(AppImageLoader.LIST, settings.lockType == 2 ? theme.getPatternPreview() : theme.getPasswordPreview(),
				mainBackgroundView, imageLoadingListener);

		// Besides setting the label, this runs isThemeDownloaded, which fills the File fields that
		// DownloadTask and applyTheme read. So it must run before any click can reach them.
		updateApplyButton();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The references are released here; a running DownloadTask copied the ones it needs when
		// it was created.
		if (settings != null) settings = null;
		if (prefs != null) prefs = null;
		if (mainBackgroundView != null)
			mainBackgroundView = null;
		if (applyButton != null)
			applyButton = null;
		
		if (downloadProgress != null)
			downloadProgress = null;

		if (theme != null)
			theme = null;

		if (backgroundImageFile != null)
			backgroundImageFile = null;
		if (passwordPressFile != null)
			passwordPressFile = null;
		if (passwordNormalFile != null)
			passwordNormalFile = null;

		if (btnDefaultFile != null)
			btnDefaultFile = null;

		if (btnTouchedFile != null)
			btnTouchedFile = null;

		if (circleDefaultFile != null)
			circleDefaultFile = null;

		if (circleSelectedFile != null)
			circleSelectedFile = null;

		if (circleRedFile != null)
			circleRedFile = null;

		// The rewarded ad manager is torn down along with the activity.
		if (adManager != null) adManager.destroy();
	}

	/**
	 * Builds each local asset file from the theme name plus a fixed suffix. For a theme named
	 * "Blue" that gives "Blue_1" to "Blue_5" for the pattern assets, "Bluepassword_1" and
	 * "Bluepassword_2" for the password assets, and "Blue_bg_image" when there is a background
	 * image. It returns false if any file required by a non-zero password type, a non-zero pattern
	 * type or a background image is missing. When none of these groups apply, it returns true.
	 */
	private boolean isThemeDownloaded() {
		boolean ret = true;

		String themeName = theme.getName();

		btnDefaultName = themeName + "_1";
		btnDefaultFile = new File(getFilesDir(), btnDefaultName);

		btnTouchedName = themeName + "_2";
		btnTouchedFile = new File(getFilesDir(), btnTouchedName);

		circleDefaultName = themeName + "_3";
		circleDefaultFile = new File(getFilesDir(), circleDefaultName);

		circleSelectedName = themeName + "_4";
		circleSelectedFile = new File(getFilesDir(), circleSelectedName);

		circleRedName = themeName + "_5";
		circleRedFile = new File(getFilesDir(), circleRedName);

		passwordNormalName = themeName + "password_1";
		passwordNormalFile = new File(getFilesDir(), passwordNormalName);

		passwordPressName = themeName + "password_2";
		passwordPressFile = new File(getFilesDir(), passwordPressName);

		// Without a background image the background fields keep their previous values, which are
		// null until set, so later code must check for null.
		if (theme.hasBackgroundImage()) {
			backgroundImageName = themeName + "_bg_image";
			backgroundImageFile = new File(getFilesDir(), backgroundImageName);
		}

		if (theme.getPasswordType() != 0) {
			if (!passwordNormalFile.exists() || !passwordPressFile.exists())
				ret = false;
		}

		if (theme.getPatternType() != 0) {
			if (!btnDefaultFile.exists() || !btnTouchedFile.exists()
					|| !circleDefaultFile.exists()
					|| !circleSelectedFile.exists()
					|| !circleRedFile.exists())
				ret = false;
		}

		if (theme.hasBackgroundImage()) {
			if (!backgroundImageFile.exists()) ret = false;
		}
		return ret;
	}

	/**
	 * Reads the whole response into memory in 1024-byte chunks and only then opens the local file,
	 * so a network error while reading leaves any existing file untouched. An existing file is
	 * overwritten. Failures surface as IOException, and the caller handles cleanup.
	 */
	private void downloadFile(String fileUrl, File localFile) throws IOException {
		URL myFileUrl =new URL(fileUrl);
		InputStream input = new BufferedInputStream(myFileUrl.openStream());
		ByteArrayOutputStream output = new ByteArrayOutputStream();

		byte data[] = new byte[1024];
		int count;

		try {
			while ((count = input.read(data)) != -1) {
				output.write(data, 0, count);
			}
		} finally {
			output.close();
			input.close();
		}

		byte[] response = output.toByteArray();

		FileOutputStream fos = new FileOutputStream(localFile);
		try {
			fos.write(response);
		} finally {
			fos.close();
		}
	}

	/**
	 * Progress goes 10 at the start, 20 after the background, 30 and 40 after the password pair,
	 * and 50 to 90 after the five pattern assets. For example, a pattern-only theme reports 10,
	 * 50, 60, 70, 80, 90. The task never reports 100; that value comes from updateApplyButton once
	 * the files exist. doInBackground returns 0 on success and 1 on failure.
	 */
	public class DownloadTask extends AsyncTask<String, Integer, Integer> {
		// onDestroy clears the activity's fields, so the task keeps its own references to them.
		private final ThemeItem theme = ThemePreviewActivity.this.theme;
		private final File backgroundImageFile = ThemePreviewActivity.this.backgroundImageFile,
				passwordNormalFile = ThemePreviewActivity.this.passwordNormalFile, passwordPressFile = ThemePreviewActivity.this.passwordPressFile,
				btnDefaultFile = ThemePreviewActivity.this.btnDefaultFile, btnTouchedFile = ThemePreviewActivity.this.btnTouchedFile,
				circleDefaultFile = ThemePreviewActivity.this.circleDefaultFile, circleSelectedFile = ThemePreviewActivity.this.circleSelectedFile,
				circleRedFile = ThemePreviewActivity.this.circleRedFile;

		/**
		 * The String parameters are not read; all URLs come from the theme.
		 */
		@Override
		protected Integer doInBackground(String... params) {

			String backgroundUrl = "";
			String passwordNormalUrl = "";
			String passwordPressUrl = "";

			publishProgress(10);

			try {
				if (theme.hasBackgroundImage()) {
					backgroundUrl = theme.getBackgroundImageUrl();
					downloadFile(backgroundUrl, backgroundImageFile);
					publishProgress(20);
				}

				if (theme.getPasswordType() != 0) {
					passwordNormalUrl = theme.getPasswordNormalUrl();
					downloadFile(passwordNormalUrl, passwordNormalFile);
					publishProgress(30);

					passwordPressUrl = theme.getPasswordPressUrl();
					downloadFile(passwordPressUrl, passwordPressFile);
					publishProgress(40);
				}

				if (theme.getPatternType() != 0) {
					String btnDefault = theme.getBtnDefaultUrl();
					downloadFile(btnDefault, btnDefaultFile);
					publishProgress(50);

					String btnTouch = theme.getBtnTouchedUrl();
					downloadFile(btnTouch, btnTouchedFile);
					publishProgress(60);

					String circleDefault = theme.getCircleDefaultUrl();
					downloadFile(circleDefault, circleDefaultFile);
					publishProgress(70);

					String circleSelect = theme.getCircleSelectedUrl();
					downloadFile(circleSelect, circleSelectedFile);
					publishProgress(80);

					String circleRed = theme.getCircleRedUrl();
					downloadFile(circleRed, circleRedFile);
					publishProgress(90);
				}

				return 0;
			} catch (Exception e) {
				// On any failure, every asset file of the theme is deleted, including ones fetched
				// earlier. A half-downloaded theme therefore counts as not downloaded again.
				// backgroundImageFile is checked for null because it is set only for themes with a
				// background image.
				try {
					if (backgroundImageFile != null) AppUtils.deleteFile(backgroundImageFile.getAbsolutePath());
					AppUtils.deleteFile(btnDefaultFile.getAbsolutePath());
					AppUtils.deleteFile(btnTouchedFile.getAbsolutePath());
					AppUtils.deleteFile(circleDefaultFile.getAbsolutePath());
					AppUtils.deleteFile(circleSelectedFile.getAbsolutePath());
					AppUtils.deleteFile(circleRedFile.getAbsolutePath());
					AppUtils.deleteFile(passwordNormalFile.getAbsolutePath());
					AppUtils.deleteFile(passwordPressFile.getAbsolutePath());

				} catch(Exception e1) {
					e1.printStackTrace();
				}
				e.printStackTrace();
				// Progress is reset to 0 so the bar no longer shows the partial download.
				publishProgress(0);
			}

			return 1;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Disabling the button while the task runs stops further clicks from starting another
			// download.
			applyButton.setEnabled(false);
			applyText.setEnabled(false);dataProgress.setVisibility(View.VISIBLE);
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			// This runs on the UI thread. The check skips updates once onDestroy has cleared
			// downloadProgress.
			if (downloadProgress != null) {
				downloadProgress.setProgress(values[0]);
				applyText.setText(R.string.downloading);
			}
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			Log.d(TAG, "onPostExecute download file ");
			try {
				// The views are touched only while the activity is not finishing.
				// updateApplyButton then checks the files again, so the label becomes "apply"
				// after a success and stays "download" after a failure.
				if (!((Activity) context).isFinishing()) {
					applyButton.setEnabled(true);
					applyText.setEnabled(true);
					dataProgress.setVisibility(View.GONE);
					updateApplyButton();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected void onCancelled () {
			super.onCancelled();
		}
	}

	/**
	 * The label set here is the text that onClick compares against the download string, so the
	 * label decides whether a click downloads or applies.
	 */
	private void updateApplyButton() {

		if (!isThemeDownloaded()) {
			applyText.setText(R.string.download);
			downloadProgress.setProgress(0);

		} else {
			applyText.setText(R.string.apply);
			downloadProgress.setProgress(100);
		}
	}

	/**
	 * Copies every theme attribute into preferences, turning several numbers into strings. It
	 * stores the absolute path of every asset file, even for asset groups the theme does not use,
	 * so the File fields from isThemeDownloaded must already be set. The background preference
	 * gets the local file name when the theme has a background image and theme.getBackground()
	 * otherwise. The batch is applied and the activity closes.
	 */
	private void applyTheme() {
		prefs.put(R.string.pref_key_theme_name, theme.getName());
		prefs.put(R.string.pref_key_background, (theme.hasBackgroundImage()) ? backgroundImageName :  theme.getBackground());
		prefs.put(R.string.pref_key_background_black_alpha, String.valueOf(theme.getBackgroundBlackAlpha()));

		prefs.put(R.string.pref_key_show_theme_icon, theme.getShowThemeIcon());
		prefs.put(R.string.pref_key_show_app_name, theme.getShowAppName());

		prefs.put(R.string.pref_key_lock_message_customize, theme.getLockMessageCustomize());
		prefs.put(R.string.pref_key_lock_message, theme.getLockMessage());

		prefs.put(R.string.pref_key_anim_show_type, theme.getAnimShowType());
		prefs.put(R.string.pref_key_anim_show_millis, String.valueOf(theme.getAnimShowMillis()));

		prefs.put(R.string.pref_key_anim_hide_type, theme.getAnimHideType());
		prefs.put(R.string.pref_key_anim_hide_millis, String.valueOf(theme.getAnimHideMillis()));

		prefs.put(R.string.pref_key_color_main_theme, theme.getMainThemeColor());

		prefs.put(R.string.pref_key_pattern_type, String.valueOf(theme.getPatternType()));
		prefs.put(R.string.pref_key_pattern_color_regular, theme.getPatternColorRegular());
		prefs.put(R.string.pref_key_pattern_color_error, theme.getPatternColorError());
		prefs.put(R.string.pref_key_pattern_color_success, theme.getPatternColorSuccess());

		prefs.put(R.string.pref_key_pattern_bitmap_btn_default, btnDefaultFile.getAbsoluteFile().toString());
		prefs.put(R.string.pref_key_pattern_bitmap_btn_touched, btnTouchedFile.getAbsoluteFile().toString());
		prefs.put(R.string.pref_key_pattern_bitmap_circle_default, circleDefaultFile.getAbsoluteFile().toString());
		prefs.put(R.string.pref_key_pattern_bitmap_circle_selected, circleSelectedFile.getAbsoluteFile().toString());
		prefs.put(R.string.pref_key_pattern_bitmap_circle_red, circleRedFile.getAbsoluteFile().toString());
		prefs.put(R.string.pref_key_pattern_color_path, theme.getPatternColorPath());
		prefs.put(R.string.pref_key_pattern_size_path,
				String.valueOf(theme.getPatternSizePath()));
		prefs.put(R.string.pref_key_pattern_bound, theme.getPatternBound());
		prefs.put(R.string.pref_key_pattern_scale, theme.getPatternScale());

		prefs.put(R.string.pref_key_password_type, String.valueOf(theme.getPasswordType()));
		prefs.put(R.string.pref_key_password_bitmap_btn_normal, passwordNormalFile.getAbsoluteFile().toString());
		prefs.put(R.string.pref_key_password_bitmap_btn_press, passwordPressFile.getAbsoluteFile().toString());
		prefs.put(R.string.pref_key_password_is_full_tint_color, theme.getPasswordFullTintColor());

		prefs.put(R.string.pref_key_theme_selected, String.valueOf(theme.getIndex()));
		// The background-selection preference is set to -1 whenever a theme is applied.
		prefs.put(R.string.pref_key_bg_selected, -1);

		prefs.apply();
		finish();
	}

	/**
	 * Builds the dialog for users without a subscription. The close button dismisses it, and the
	 * subscription button opens SubscriptionActivity with request code 654. The watch-ads button
	 * starts disabled under a loading message. The ad listener enables it when an ad loads or
	 * fails to load, and a completed ad calls applyTheme.
	 */
	public Dialog createApplyDialog(final Activity activity) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity); //initiates, creates a dialog

		LayoutInflater inflater = activity.getLayoutInflater(); 
		final View view = inflater.inflate(R.layout.dialog_theme_apply, null);
		builder.setView(view);
		final AlertDialog dialog = builder.create();
		OnClickListener buttonListener = new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int viewId = v.getId();
				if (viewId == R.id.btnClose) {
					dialog.dismiss();
				}else if (viewId == R.id.btnSubscription) {
					Intent intent = new Intent(context, SubscriptionActivity.class);
					startActivityForResult(intent, 654);
				}
			}
		};
		
		((TextView)view.findViewById(R.id.tv_title)).setText(R.string.theme_apply);
		
		((ImageView)view.findViewById(R.id.btnClose)).setOnClickListener(buttonListener);
		((LinearLayoutCompat)view.findViewById(R.id.btnSubscription)).setOnClickListener(buttonListener);

		final ProgressBar progressBar = view.findViewById(R.id.progressBar);
		progressBar.setVisibility(View.VISIBLE);

		final TextView loadingText = view.findViewById(R.id.txtLoadingVideo);
		loadingText.setText(R.string.loading_video_ads);

		final LinearLayoutCompat watchAdsButton = (LinearLayoutCompat) view.findViewById(R.id.btnWatchAds);
		watchAdsButton.setEnabled(false);

		watchAdsButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// If no ad is loaded, a click requests one and shows the loading state again. If
				// an ad is loaded and show() returns true, the method returns with the button
				// still enabled; otherwise it falls through and disables the button.
				if (adManager != null) {
					if (!adManager.isLoaded()) {
						adManager.load();
						if (progressBar != null) {
							progressBar.setVisibility(View.VISIBLE);
						}

						if (loadingText != null) {
							loadingText.setVisibility(View.VISIBLE);
							loadingText.setText(R.string.loading_video_ads);
						}
					} else {
						if (adManager.show()) return;
					}

					watchAdsButton.setEnabled(false);
				}
			}
		});

		if (adManager == null && !adManager.isLoaded()) {
			adManager.load();
		}

		// When an ad is already loaded, the button is enabled at once. Otherwise a load is
		// requested, and the listener below updates the views when it ends.
		if (adManager.isLoaded()) {
			progressBar.setVisibility(View.INVISIBLE);
			loadingText.setVisibility(View.INVISIBLE);
			watchAdsButton.setEnabled(true);
		} else {
			adManager.load();
		}

		adManager.setListener(new RewardedAdManager.RewardedAdListener() {
			@Override
			public void onAdFailedToLoad() {
				if (progressBar != null) {
					progressBar.setVisibility(View.INVISIBLE);
				}

				if (loadingText != null) {
					loadingText.setVisibility(View.VISIBLE);
					// After a failed load the button stays enabled, so a click can request a new
					// load.
					loadingText.setText(R.string.loading_video_ads_fail);
				}

				if (watchAdsButton != null) {
					watchAdsButton.setEnabled(true);
				}
			}

			@Override
			public void onAdClosed() {
			}

			@Override
			public void onAdLoaded() {
				if (progressBar != null) {
					progressBar.setVisibility(View.INVISIBLE);
				}

				if (loadingText != null) {
					loadingText.setVisibility(View.INVISIBLE);
				}

				if (watchAdsButton != null) {
					watchAdsButton.setEnabled(true);
				}
			}

			@Override
			public void onCompleted() {
				applyTheme();
			}
		});

		return dialog;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_apply:
			{
				// This branch depends on the label matching the download string exactly, as
				// updateApplyButton set it.
				if (applyText.getText().equals(getResources().getString(R.string.download))) {
					startDownload();
				} else {
					PreferenceStore prefs = new PreferenceStore(context);
					// The subscription flag is read from preferences, falling back to the resource
					// default.
					boolean isPremium = prefs.getBoolean(R.string.pref_key_current_subscription, R.bool.pref_def_is_premium);
					if (isPremium) {
						applyTheme();
					} else {
						createApplyDialog(this).show();
					}
				}
			}
		}
	}

	/**
	 * Each call creates a new task and passes it to AppUtils.executeInParallel. The disabled
	 * button in onPreExecute is what stops repeat clicks while a task runs.
	 */
	private void startDownload() {
		AsyncTask<String, Integer, Integer> downloadTask = new DownloadTask();
		if (downloadTask.getStatus() != AsyncTask.Status.RUNNING) {
			AppUtils.executeInParallel(downloadTask, new String[]{""});
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				break;
		}
		return super.onOptionsItemSelected(item);
	}
}
