/*
 * Robolectric tests drive the theme list and theme preview screens against a local HTTP server
 * that serves the stubs/data folder. Its address is published through the theme.base.url system
 * property before any screen is built. Every test gets its own server on a free port, and it is
 * stopped and the property cleared afterwards, so no state carries between tests. openTheme builds
 * the list, waits for both catalogue entries, taps one and builds the preview from the intent that
 * tap produced. label reads the apply button's text, which reflects whether the theme's files are
 * on disk. Downloads finish off the main thread, so the tests poll with waitFor instead of
 * asserting right after a click.
 */
package com.calvenix.applock.ui.themes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.calvenix.applock.R;
import com.calvenix.applock.ui.SubscriptionActivity;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import app.lock.LockSettings;
import app.prefs.PreferenceStore;
import model.ThemeItem;
import server.DataServer;

/** Browse the theme catalogue of the theme server (stubs/data), preview, download and apply. */
@RunWith(RobolectricTestRunner.class)
public class ThemesActivityTest {

	/**
	 * Started in startServer and stopped in stopServer, so each test sees a fresh server.
	 */
	private HttpServer server;
	private String base;
	private Context context;

	@Before
	public void startServer() throws Exception {
		context = RuntimeEnvironment.getApplication();
		// Port 0 lets the system pick any free port, and the next line reads back the port
		// actually bound so the URL matches it.
		server = DataServer.start(0, Paths.get("stubs/data"));
		// The trailing slash lets paths such as themes/ocean/password_1.png be appended directly,
		// as the failed-download test does.
		base = "http://localhost:" + server.getAddress().getPort() + "/";
		// Set before any activity is built, so every screen in the test is created with this
		// server's address already in place.
		System.setProperty("theme.base.url", base);
	}

	@After
	public void stopServer() {
		server.stop(0);
		// Clearing it keeps one test's port from leaking into the next test.
		System.clearProperty("theme.base.url");
	}

	/**
	 * Polls up to 200 times with a 25 ms sleep, about five seconds in all, and idles the main
	 * looper each round so callbacks posted by background work get delivered. The final assertTrue
	 * fails the test if the condition never became true.
	 */
	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(condition.getAsBoolean());
	}

	/** Opens the theme list and taps the theme at position; returns its preview screen. */
	private ThemePreviewActivity openTheme(int position) throws Exception {
		ThemesActivity themes = Robolectric.buildActivity(ThemesActivity.class).setup().get();
		GridView grid = themes.findViewById(R.id.gridView);
		// The catalogue holds two themes: Ocean at position 0 and Sunset at position 1, as the
		// tests below rely on.
		waitFor(() -> grid.getAdapter().getCount() == 2);
		shadowOf(grid).performItemClick(position);
		// Robolectric does not launch the preview on a tap; the recorded intent is taken and the
		// preview is built from it by hand.
		Intent preview = shadowOf(themes).getNextStartedActivity();
		return Robolectric.buildActivity(ThemePreviewActivity.class, preview).setup().get();
	}

	private static String label(ThemePreviewActivity preview) {
		return ((TextView) preview.findViewById(R.id.txtApply)).getText().toString();
	}

	@Test
	public void premiumUserDownloadsAndAppliesAThemeForTheLockScreen() throws Exception {
		// Marks the user as subscribed. The free-user test leaves this unset and gets the ad
		// dialog instead.
		new PreferenceStore(context).put(R.string.pref_key_current_subscription, true).apply();
		ThemePreviewActivity preview = openTheme(0);
		// Download means the theme's files are not yet in filesDir.
		assertEquals("Download", label(preview));

		preview.findViewById(R.id.btn_apply).performClick();
		// The first click only fetches the files; the label switches to Apply once the background
		// download completes.
		waitFor(() -> label(preview).equals("Apply"));
		assertTrue(new File(context.getFilesDir(), "Ocean_bg_image").exists());

		// The second click on the same button applies the theme and finishes the preview.
		preview.findViewById(R.id.btn_apply).performClick();
		assertTrue(preview.isFinishing());
		LockSettings lock = new LockSettings(context);
		assertEquals("Ocean", lock.themeName);
		assertEquals("Ocean_bg_image", lock.background);
		assertEquals(20, lock.backgroundBlackAlpha);
		assertEquals(1, lock.patternType);
		assertEquals(new File(context.getFilesDir(), "Ocean_5").getAbsolutePath(), lock.patternBitmapCircleRed);
		// The selected theme is stored as its list position in string form, "0" for Ocean.
		assertEquals("0", new PreferenceStore(context).getString(R.string.pref_key_theme_selected));
	}

	@Test
	public void freeUserAppliesAfterTheRewardedVideo() throws Exception {
		ThemePreviewActivity preview = openTheme(1);
		// Sunset has no files to fetch.
		assertEquals("Apply", label(preview));
		preview.findViewById(R.id.btn_apply).performClick();
		// A free user's click on Apply opens a dialog offering either a subscription or an ad.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The subscription button only starts SubscriptionActivity; the test then goes on using
		// the same dialog for the ad path.
		dialog.findViewById(R.id.btnSubscription).performClick();
		assertEquals(SubscriptionActivity.class.getName(), shadowOf(preview).getNextStartedActivity().getComponent().getClassName());
		View watch = dialog.findViewById(R.id.btnWatchAds);
		// The ad button is enabled only after a wait, and until the ad is watched the stored theme
		// is still Default.
		waitFor(watch::isEnabled);
		assertEquals("Default", new LockSettings(context).themeName);

		watch.performClick();
		waitFor(preview::isFinishing);
		LockSettings lock = new LockSettings(context);
		assertEquals("Sunset", lock.themeName);
		assertEquals(context.getString(R.string.pref_val_bg_orange), lock.background);
		// LockScreenOverlay.background builds the lock screen's background view from the stored
		// settings, so the flat orange colour is checked where it is actually shown.
		assertEquals(context.getColor(R.color.flat_orange),
				((ColorDrawable) LockScreenOverlay.background(context).getBackground()).getColor());
	}

	@Test
	public void aFailedDownloadRemovesThePartsAlreadyFetched() throws Exception {
		// The normal password image exists in the Ocean stub folder but missing.png does not. The
		// first part therefore downloads and the second fails, which leaves one fetched part to
		// clean up.
		ThemeItem broken = new Gson().fromJson("{\"index\":5,\"name\":\"Broken\",\"passwordType\":1,"
				+ "\"passwordNormalUrl\":\"" + base + "themes/ocean/password_1.png\","
				+ "\"passwordPressUrl\":\"" + base + "themes/ocean/missing.png\"}", ThemeItem.class);
		// The preview is opened directly with the item as the Theme extra, without going through
		// the list.
		Intent intent = new Intent(context, ThemePreviewActivity.class).putExtra("Theme", broken);
		ThemePreviewActivity preview = Robolectric.buildActivity(ThemePreviewActivity.class, intent).setup().get();
		View apply = preview.findViewById(R.id.btn_apply);
		apply.performClick();
		// The button stays disabled while the download runs and is enabled again when it ends,
		// here with a failure.
		assertFalse(apply.isEnabled());
		waitFor(apply::isEnabled);

		// The part fetched before the failure must be gone, and the label returns to Download so
		// the user can try again.
		assertFalse(new File(context.getFilesDir(), "Brokenpassword_1").exists());
		assertEquals("Download", label(preview));
	}
}
