/*
 * Robolectric tests drive the Settings page inside a real MainActivity, as a user reaches it
 * through the bottom navigation. setUp stores the policy flag and routes binds of MonitorService
 * to a built service's binder. Each test then seeds PreferenceStore values before calling
 * openSettings, so the page sees them when it is created. openSettings selects the settings tab,
 * drains the main looper, fetches the fragment and empties the started-service queue. After that,
 * nextServiceAction only returns intents caused by the test's own clicks. Assertions cover row
 * titles, enabled states, monitor actions, dialogs, started activities, and what LockSettings
 * reads back from the same preferences.
 */
package com.calvenix.applock.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.SwitchPreferenceCompat;

import com.calvenix.applock.R;
import com.calvenix.applock.lock.LockService;
import com.calvenix.applock.lock.MonitorService;
import com.calvenix.applock.ui.themes.ThemeSettingsActivity;
import com.calvenix.applock.ui.themes.ThemesActivity;
import com.calvenix.applock.ui.themes.changebackground.ChangeBackgroundActivity;
import com.calvenix.intruder.ui.IntruderSettingActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import admin.DeviceAdminUtil;
import app.lock.LockSettings;
import app.prefs.AnalyticsPrefs;
import app.prefs.AppUtils;
import app.prefs.PreferenceStore;

/** The Settings page, opened from MainActivity's navigation as the user does. */
@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

	private Context context;
	private PreferenceStore prefs;
	/**
	 * Set by openSettings and null until then, so pref and nextServiceAction only work after a
	 * test has opened the page.
	 */
	private MainActivity activity;
	private SettingsFragment fragment;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		prefs = new PreferenceStore(context);
		// Written before any activity is built, so anything that reads this key while MainActivity
		// comes up already sees true.
		prefs.put(R.string.pref_key_is_accept_policy, true).apply();
		// The page binds MonitorService; the bound (not started) service answers.
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(context, MonitorService.class),
				Robolectric.buildService(MonitorService.class).get().onBind(null));
	}

	private void openSettings() {
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		((BottomNavigationView) activity.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_settings);
		// Runs the work posted by the tab change, such as a pending fragment commit, so the lookup
		// below can find the page.
		idle();
		// The tag is the nav item id written as a decimal string; a null here means the tab change
		// added no fragment under that tag.
		fragment = (SettingsFragment) activity.getSupportFragmentManager()
				.findFragmentByTag(String.valueOf(R.id.navigation_settings));
		// Drops services started while the activity and page came up, so a test's first
		// getNextStartedService returns an intent caused by its own clicks.
		shadowOf(activity.getApplication()).clearStartedServices();
	}

	/**
	 * Runs every task queued on the main looper, including handler posts from clicks, dialogs and
	 * broadcasts, before the next assertion.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The generic return lets callers assign the result straight to ListPreference or
	 * SwitchPreferenceCompat; a wrong type fails at that assignment, and an unknown key yields
	 * null.
	 */
	private <T extends Preference> T pref(int key) {
		return fragment.findPreference(context.getString(key));
	}

	/**
	 * Consumes the oldest unread started-service intent; it returns null when the queue is empty,
	 * so an assertEquals on an action then fails instead of throwing.
	 */
	private String nextServiceAction() {
		Intent service = shadowOf(activity.getApplication()).getNextStartedService();
		return service == null ? null : service.getAction();
	}

	@Test
	public void listsShowTheirDefaultsAndTheDelayGatesEnterOnceUnlockAll() {
		// The lock type is stored before the page opens, so the page builds its rows for that
		// type, including the pattern size row checked below.
		prefs.put(R.string.pref_key_lock_type, 2).apply();
		openSettings();
		ListPreference delay = pref(R.string.pref_key_delay_time);
		assertEquals("Relock (Immediately)", delay.getTitle().toString());
		assertEquals("Lock screen orientation (Portrait)", pref(R.string.pref_key_orientation).getTitle().toString());
		assertEquals("Pattern size (3)", pref(R.string.pref_key_pattern_size).getTitle().toString());
		// With the default immediate relock, the enter-once row starts disabled.
		assertFalse(pref(R.string.pref_key_enter_once_unlock_all).isEnabled());

		// setValue persists the new value; the assertions after it show the page reacting by
		// retitling the row and enabling enter-once.
		delay.setValue(context.getString(R.string.pref_values_delay_lock_time_after_screen_off));

		assertEquals("Relock (After the screen turns off)", delay.getTitle().toString());
		assertTrue(pref(R.string.pref_key_enter_once_unlock_all).isEnabled());
		// LockManager reads the relock delay back in seconds, negative = at screen off.
		assertEquals(-1, prefs.getParsedInt(R.string.pref_key_delay_time, R.string.pref_values_delay_lock_time_immediately));
	}

	@Test
	public void lockSwitchStartsAndStopsTheMonitor() {
		openSettings();
		SwitchPreferenceCompat lock = pref(R.string.pref_key_lock_status);
		// Each click flips the switch and is expected to send exactly one intent to the monitor;
		// the start and stop actions are read in order from the queue that openSettings cleared.
		lock.performClick();
		assertTrue(lock.isChecked());
		assertEquals("com.calvenix.applock.intent.action.start_lock_service", nextServiceAction());

		lock.performClick();
		assertFalse(lock.isChecked());
		assertEquals("com.calvenix.applock.intent.action.stop_lock_service", nextServiceAction());
	}

	@Test
	public void anySettingChangeRestartsTheMonitorWhileLocked() {
		// The lock is on before the page opens, so a change to an unrelated row is expected to
		// send a restart, not a start.
		prefs.put(R.string.pref_key_lock_status, true).apply();
		openSettings();
		SwitchPreferenceCompat vibrate = pref(R.string.pref_key_vibrate);
		vibrate.performClick();
		// A fresh LockSettings reads the stored value, so false here shows the click was persisted
		// and not only shown on the switch.
		assertFalse(new LockSettings(context).vibrate);
		assertEquals("com.calvenix.applock.intent.action.restart_lock_service", nextServiceAction());
	}

	@Test
	public void timePasswordNeedsThePinFollowedByTheTime() {
		// The stored password 1234 is the prefix the time password dialog expects.
		prefs.put(R.string.pref_key_lock_type, 1).put(R.string.pref_key_password, "1234").apply();
		openSettings();
		SwitchPreferenceCompat timePassword = pref(R.string.pref_key_time_password_key);
		timePassword.performClick();
		idle();
		// The click only opens the dialog; the switch stays off until a correct entry is accepted.
		assertFalse(timePassword.isChecked());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		EditText entry = dialog.findViewById(R.id.et_super_auth_number);
		Button ok = dialog.getButton(AlertDialog.BUTTON_POSITIVE);

		// The password alone, without the time digits, is rejected: a toast appears, the dialog
		// stays open and the switch stays off.
		entry.setText("1234");
		ok.performClick();
		idle();
		assertEquals(context.getString(R.string.dialog_message_time_password_enter_wrong), ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());
		assertFalse(timePassword.isChecked());

		Calendar now = Calendar.getInstance();
		// The hour follows the device clock format: 0 to 23 in 24-hour mode, otherwise 1 to 12
		// with 0 shown as 12. For example, 00:07 in 12-hour mode gives hour 12 and the entry
		// 12341207.
		int hour = android.text.format.DateFormat.is24HourFormat(activity) ? now.get(Calendar.HOUR_OF_DAY)
				: (now.get(Calendar.HOUR) == 0 ? 12 : now.get(Calendar.HOUR));
		entry.setText("1234" + AppUtils.padTwoDigits(hour) + AppUtils.padTwoDigits(now.get(Calendar.MINUTE)));
		ok.performClick();
		idle();
		// A matching entry closes the dialog, checks the switch and persists timePasswordKey.
		assertFalse(dialog.isShowing());
		assertTrue(timePassword.isChecked());
		assertTrue(new LockSettings(context).timePasswordKey);
	}

	@Test
	public void fingerprintWithoutAnEnrolledFingerLeadsToTheSystemSettings() {
		// The feature flag is set and the hardware is reported present, but no fingerprint is
		// enrolled, so enabling the switch leads to the system settings instead.
		shadowOf(context.getPackageManager()).setSystemFeature("android.hardware.fingerprint", true);
		((ShadowFingerprintManager) Shadow.extract(context.getSystemService(FingerprintManager.class))).setIsHardwareDetected(true);
		openSettings();
		SwitchPreferenceCompat fingerprint = pref(R.string.pref_key_finger_print);
		fingerprint.performClick();
		// The switch stays off; only the explanation dialog appears.
		assertFalse(fingerprint.isChecked());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(context.getString(R.string.dialog_title_enable_finger_print),
				((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		// The positive button is expected to open the generic system settings screen.
		assertEquals("android.settings.SETTINGS", shadowOf(activity).getNextStartedActivity().getAction());
	}

	@Test
	public void advancedProtectionActivatesDeviceAdminThroughMainActivity() {
		openSettings();
		SwitchPreferenceCompat protection = pref(R.string.pref_key_advanced_protection);
		protection.performClick();
		// The click only shows an explanation dialog; the switch stays off until admin rights are
		// actually granted.
		assertFalse(protection.isChecked());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		// The admin request is started from the activity, so its result comes back through
		// MainActivity's result handling.
		Intent request = shadowOf(activity).getNextStartedActivity();
		assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, request.getAction());

		// The device (Robolectric's DevicePolicyManager) grants it; result 9 reaches the page.
		DevicePolicyManager dpm = context.getSystemService(DevicePolicyManager.class);
		// The component is made active before the result is delivered, so the page finds admin
		// enabled when it checks.
		shadowOf(dpm).setActiveAdmin(DeviceAdminUtil.getAdminComponent());
		shadowOf(activity).receiveResult(request, android.app.Activity.RESULT_OK, null);
		// onResume is called by hand so the page reads the admin state again and checks the
		// switch.
		fragment.onResume();
		// Once admin is granted, the switch turns on and an information dialog is shown.
		assertTrue(protection.isChecked());
		AlertDialog info = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(info.isShowing());
		assertEquals(context.getString(R.string.admin_device_dialog_title),
				((TextView) info.findViewById(R.id.tv_title)).getText().toString());

		// Turning it off while active leads to the settings where admin is revoked.
		protection.performClick();
		// This intent is read from the application's queue, not the activity's.
		assertEquals(android.provider.Settings.ACTION_SECURITY_SETTINGS,
				shadowOf(activity.getApplication()).getNextStartedActivity().getAction());
	}

	@Test
	public void entriesOpenTheirScreensAndCountInterstitials() {
		// The page's ad manager makes the count 6: past five and a multiple of three, so ads show.
		for (int i = 0; i < 5; i++) new AnalyticsPrefs(context).incrementCount("time_show_full_ads");
		openSettings();
		idle();
		// The page's single increment on opening is what takes the stored count from five to six.
		assertEquals(6L, new AnalyticsPrefs(context).getCount("time_show_full_ads"));

		// screens and keys are parallel arrays, so entry i of one must match entry i of the other;
		// adding a row means appending to both.
		Class<?>[] screens = {ChangeBackgroundActivity.class, ThemesActivity.class, ThemeSettingsActivity.class,
				IntruderSettingActivity.class, ForgotPasswordActivity.class, ChangeAppIconActivity.class};
		int[] keys = {R.string.pref_key_background, R.string.pref_key_theme, R.string.pref_key_theme_customize,
				R.string.pref_key_intruder_selfie_status, R.string.pref_key_retrieve_password,
				R.string.pref_key_hide_launcher_icon_status};
		for (int i = 0; i < keys.length; i++) {
			pref(keys[i]).performClick();
			// getNextStartedActivity consumes each launch, so every pass sees only the activity
			// started by its own click.
			assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		}
		idle();
		// Interstitial loading is confirmed only through the log tag; the idle above lets any
		// posted load callbacks run first.
		assertTrue(ShadowLog.getLogsForTag("InterstitialAds").stream().anyMatch(l -> l.msg.equals("onAdLoaded")));

		pref(R.string.pref_key_lock_type).performClick();
		// The lock type row opens a dialog on the page rather than starting an activity.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());

		prefs.put(R.string.pref_key_lock_type, 2).apply();
		// The type is changed in the store and onResume is called by hand, so the page reads the
		// new type before the pattern size row is used.
		fragment.onResume();
		ListPreference patternSize = pref(R.string.pref_key_pattern_size);
		// callChangeListener only asks the page's listener and does not persist anything. The
		// listener starts ChangePasswordActivity with a LockSettings that carries size 4, while
		// the stored value stays 3.
		patternSize.callChangeListener("4");
		Intent change = shadowOf(activity).getNextStartedActivity();
		assertEquals(ChangePasswordActivity.class.getName(), change.getComponent().getClassName());
		assertEquals(4, ((LockSettings) change.getSerializableExtra(LockService.EXTRA_OPTIONS)).patternSize);
		assertEquals("3", patternSize.getValue());
	}
}
