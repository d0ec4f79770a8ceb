/*
 * Robolectric tests cover the background picker. choose taps a grid position and idles, which
 * opens the background_opacity dialog; confirm then sets that dialog's darkness seek bar and
 * presses OK. The results are read back through LockSettings, PreferenceStore and
 * LockScreenOverlay. Position 0 is the gallery, 1 the system wallpaper, 2 transparent and 4 a flat
 * blue. For the gallery entry the dialog only opens after the ACTION_GET_CONTENT result has been
 * fed back through the activity shadow.
 */
package com.calvenix.applock.ui.themes.changebackground;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.widget.GridView;
import android.widget.SeekBar;

import androidx.fragment.app.DialogFragment;

import com.calvenix.applock.R;
import com.calvenix.applock.ui.themes.LockScreenOverlay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;

import app.lock.LockSettings;
import app.prefs.PreferenceStore;

/** Choosing the lock background and its darkness; the lock screen reads them through LockSettings. */
@RunWith(RobolectricTestRunner.class)
public class ChangeBackgroundActivityTest {

	/**
	 * One application context is used both by the activity and by the LockSettings and
	 * PreferenceStore reads, so they see the same stored preferences.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	private ChangeBackgroundActivity start() {
		return Robolectric.buildActivity(ChangeBackgroundActivity.class).setup().get();
	}

	private static void choose(ChangeBackgroundActivity activity, int position) {
		shadowOf((GridView) activity.findViewById(R.id.gridView)).performItemClick(position);
		// Idling lets the posted fragment transaction that shows the dialog run before confirm
		// looks it up by tag.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Sets the darkness slider of the open dialog and presses OK. */
	private static void confirm(ChangeBackgroundActivity activity, int darkness) {
		// The lookup returns null if the previous step did not open the dialog, and confirm then
		// fails with a NullPointerException.
		DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("background_opacity");
		((SeekBar) dialog.getView().findViewById(R.id.seekbar)).setProgress(darkness);
		dialog.getView().findViewById(R.id.btn_okay).performClick();
		// Idling delivers the work that OK posted before the caller asserts on the stored values.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void aFlatColourAndItsDarknessReachTheLockScreen() {
		ChangeBackgroundActivity activity = start();
		choose(activity, 4);
		confirm(activity, 70);
		LockSettings lock = new LockSettings(context);
		assertEquals(context.getString(R.string.pref_val_bg_blue), lock.background);
		assertEquals(70, lock.backgroundBlackAlpha);
		// The grid position itself, 4, is saved; -1 is the fallback value and would show that
		// nothing was stored.
		assertEquals(4, new PreferenceStore(context).getInt(R.string.pref_key_bg_selected, -1));
		assertEquals(context.getColor(R.color.flat_blue), ((ColorDrawable) LockScreenOverlay.background(context).getBackground()).getColor());
	}

	/** Picks a small red image from the gallery row; the opacity dialog opens on it. */
	private ChangeBackgroundActivity pickImage() throws Exception {
		File picked = new File(context.getCacheDir(), "picked.png");
		// Only a decodable image with a nonzero size is needed; a 40 by 60 solid red bitmap saved
		// as PNG gives that cheaply.
		Bitmap bitmap = Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.RED);
		try (FileOutputStream out = new FileOutputStream(picked)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		ChangeBackgroundActivity activity = start();
		choose(activity, 0);
		Intent pick = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		// Delivers the file Uri as if a picker had returned it; no real picker runs.
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	@Test
	public void aGalleryImageIsCopiedAndChosen() throws Exception {
		ChangeBackgroundActivity activity = pickImage();
		confirm(activity, 50);

		assertEquals(context.getString(R.string.pref_val_bg_gallery), new LockSettings(context).background);
		// The image is copied into filesDir under the gallery value's name, and a length above
		// zero shows that bytes were actually written.
		assertTrue(new File(context.getFilesDir(), context.getString(R.string.pref_val_bg_gallery)).length() > 0);
	}

	@Test
	public void closingTheDialogBeforeTheFullPreviewIsDecodedIsHarmless() throws Exception {
		// PausedExecutorService keeps queued AsyncTask work from running until runAll, so the
		// dialog can be dismissed while the full-size decode is still pending.
		PausedExecutorService background = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(background);
		ChangeBackgroundActivity activity = pickImage();
		((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("background_opacity")).dismiss();
		shadowOf(Looper.getMainLooper()).idle();
		// The decode runs only now, after the dismissal, and its result is delivered on the next
		// idle. The test passes as long as nothing throws and the dialog stays gone.
		background.runAll();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.getSupportFragmentManager().findFragmentByTag("background_opacity") == null);
	}

	@Test
	public void wallpaperAndTransparentAreStoredByTheirOwnValues() {
		ChangeBackgroundActivity activity = start();
		choose(activity, 1);
		// Only the background value is checked for the wallpaper; the darkness of 10 is not
		// asserted.
		confirm(activity, 10);
		assertEquals(context.getString(R.string.pref_val_bg_system), new LockSettings(context).background);
		choose(activity, 2);
		// Darkness 0, the bottom of the slider, must be stored as 0 rather than being dropped.
		confirm(activity, 0);
		LockSettings lock = new LockSettings(context);
		assertEquals(context.getString(R.string.pref_val_bg_transparent), lock.background);
		assertEquals(0, lock.backgroundBlackAlpha);
	}
}
