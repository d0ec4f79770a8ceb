/*
 * Builds the app lock's settings screen from R.xml.prefs and prunes its entries by Android version
 * and device maker. It keeps switch states and titles in step with PreferenceStore, device admin,
 * accessibility and fingerprint state. onCreate looks up every preference, then setupPreferences
 * wires the listeners, removes entries and binds MonitorService. onResume registers the service
 * broadcast receiver and refreshes the switches, and onPause unregisters it. Clicks go through
 * onPreferenceClick, which often reverts a switch's own toggle and opens an activity or dialog, so
 * the real state is set elsewhere and read back later. Any stored preference change rebuilds the
 * summaries and, unless it is the lock status key, restarts MonitorService through
 * restartIfLocked.
 */
package com.calvenix.applock.ui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import androidx.preference.PreferenceFragmentCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.hardware.fingerprint.FingerprintManagerCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceManager;
import androidx.preference.SwitchPreferenceCompat;
import androidx.preference.TwoStatePreference;

import app.ads.InterstitialAdManager;
import admin.DeviceAdminUtil;
import app.lock.LockSettings;
import app.prefs.AppUtils;
import app.prefs.PreferenceStore;

import com.calvenix.applock.R;
import com.calvenix.applock.lock.LockService;
import com.calvenix.applock.lock.MonitorService;
import com.calvenix.applock.lock.SafeServiceConnection;
import com.calvenix.applock.ui.themes.ThemeSettingsActivity;
import com.calvenix.applock.ui.themes.ThemesActivity;
import com.calvenix.applock.ui.themes.changebackground.ChangeBackgroundActivity;
import com.calvenix.intruder.ui.IntruderSettingActivity;

import java.util.Calendar;

/**
 * The fragment is its own listener for preference clicks, preference value changes and
 * SharedPreferences changes, and the host activity must implement NavigationListener or onAttach
 * throws. The lint suppression covers API-level warnings, while the code checks
 * Build.VERSION.SDK_INT at runtime.
 */
@SuppressLint("NewApi")
public class SettingsFragment extends PreferenceFragmentCompat
		implements Preference.OnPreferenceChangeListener, SharedPreferences.OnSharedPreferenceChangeListener,
		Preference.OnPreferenceClickListener {

	/**
	 * Assigned in the static initializer at the end of the class and used as the log tag when a
	 * preference change restarts the monitor service.
	 */
	private static final String TAG;
	/**
	 * Implemented by the host activity; each click on the lock status switch takes its checked
	 * state from isLockEnabled.
	 */
	public interface NavigationListener {
		boolean isLockEnabled();
	}

	private NavigationListener navigationListener;
	/**
	 * Holds the last value read from navigationListener.isLockEnabled when the lock status switch
	 * was clicked.
	 */
	private boolean locked = false;

	/**
	 * The SharedPreferences behind this screen's PreferenceManager; set in onCreate, replaced by
	 * the instance passed to onSharedPreferenceChanged, and nulled in onDestroy.
	 */
	private SharedPreferences sharedPrefs;
	/**
	 * Reads and writes the app's stored settings by resource ID. It is created in onCreate before
	 * setupPreferences needs it through updateLockTypeVisibility.
	 */
	private PreferenceStore prefHelper;

	private Preference lockType;
	private Preference retrievePassword;
	private Preference background;
	private Preference theme;
	private Preference themeCustomize;

	/**
	 * Kept only on devices whose manufacturer is reported as oppo; setupPreferences removes it on
	 * all others.
	 */
	private Preference stableInOppo;

	private SwitchPreferenceCompat lockStatus;
	private SwitchPreferenceCompat fingerPrint;
	/**
	 * Set only by checkFingerprint, so it stays null on API 22 and below, and the fingerprint
	 * click branch then does nothing.
	 */
	private FingerprintManagerCompat fingerprintManager;
	private SwitchPreferenceCompat intruderSelfie;
	private SwitchPreferenceCompat hideLauncherIcon;
	private SwitchPreferenceCompat showNotification;
	private SwitchPreferenceCompat showNotificationIcon;
	private PreferenceCategory recommendCategory;
	private PreferenceCategory selfProtectionCategory;
	private PreferenceCategory advancedCategory;
	private PreferenceCategory basicCategory;
	private SwitchPreferenceCompat speedUpAutoStart;
	private SwitchPreferenceCompat advancedLockEngine;
	private SwitchPreferenceCompat preventUninstall;
	private SwitchPreferenceCompat advancedProtection;
	private SwitchPreferenceCompat preventHideByRecent;
	private SwitchPreferenceCompat timePassword;
	private SwitchPreferenceCompat vibrate;
	private SwitchPreferenceCompat randomPassword;
	private SwitchPreferenceCompat passwordTransformation;
	private SwitchPreferenceCompat visiblePattern;
	private ListPreference patternSize;
	private ListPreference delayTime;
	private SwitchPreferenceCompat enterOnceUnlockAll;
	private ListPreference orientation;
	/**
	 * Registered with LocalBroadcastManager in onResume and unregistered in onPause, so service
	 * start and stop events update the switch only while the fragment is resumed.
	 */
	private BroadcastReceiver serviceReceiver;
	private IntentFilter serviceFilter;

	/**
	 * Any broadcast that passes serviceFilter re-reads the stored lock status into the lock status
	 * switch.
	 */
	private class ServiceStateReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d("SettingFragment",
					"Received broadcast (action=" + intent.getAction());
			refreshLockStatus();
		}
	}

	/**
	 * Created and bound to MonitorService in setupPreferences, then unbound and nulled in
	 * onDestroy. getService is null until the connection is up, and the two helpers below then do
	 * nothing.
	 */
	private SafeServiceConnection lockServiceConnection;
	private InterstitialAdManager adManager;

	private final String accessibilityService = "com.calvenix.applock/.receivers.MyAccessibilityService";

	/**
	 * Tells the bound service that the given package changed, as onResume and onActivityResult do
	 * for the settings package. It is skipped when the service is not connected yet.
	 */
	private void notifyLockService(String packName) {
		if (lockServiceConnection.getService() != null) {
			lockServiceConnection.getService().notifyPackageChanged(packName);
		}
	}

	/**
	 * Passes the package to the service's notifyPackageResumed just before this screen sends the
	 * user into system settings, such as the device admin or accessibility pages.
	 */
	private void setIgnoredPackage(String packName) {
		if (lockServiceConnection.getService() != null) {
			lockServiceConnection.getService().notifyPackageResumed(packName);
		}
	}

	/**
	 * Runs only above API 22, from onCreate. Without fingerprint hardware the switch is removed
	 * from the basic category. With hardware but no enrolled fingerprint, it stays visible but is
	 * unchecked. The caller catches any exception.
	 */
	private void checkFingerprint() {
		fingerprintManager = FingerprintManagerCompat.from(getActivity());
		if (!fingerprintManager.isHardwareDetected()) {
			// if hardware is not available
			basicCategory.removePreference(fingerPrint);
		}
		if (!fingerprintManager.hasEnrolledFingerprints()) {
			// if no fingerprint is enrolled
			fingerPrint.setChecked(false);
		}
	}

	/**
	 * Steps 0 to 5 each run one 50 ms move, flipping the sign of the offset between steps, and step 6
	 * moves back to 0, so the whole shake takes about 350 ms. Step 7 ends the recursion.
	 */
	public void shakeView(final Context context, final TextView view, final float offset, final int step) {
		// Reaching step 7 stops the chain of animations started at step 0.
		if (step == 7) {
			view.clearAnimation();
			return;
		}

		AnimatorSet animatorSet = new AnimatorSet();
		// ofFloat with a single value animates from the view's current translationX to the target.
		// Each step therefore moves to an absolute position of offset dp, not by an amount added
		// to the last position.
		animatorSet.playTogether(
				ObjectAnimator.ofFloat(view, "translationX", AppUtils.dpToPx(offset, context)));
		animatorSet.setDuration(50);
		animatorSet.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// The next step starts only when this one ends, so steps never overlap. With
				// offset 2 the view goes to +2, -2, +2, -2, +2 and -2 dp, then back to 0.
				shakeView(context, view, step == 5 ? 0 : -offset, step + 1);
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}
		});
		animatorSet.start();
	}

	/**
	 * Reads the stored lock status fresh on each call, so the switch follows changes stored
	 * elsewhere. Called from onResume and from ServiceStateReceiver.
	 */
	public void refreshLockStatus() {
		boolean isLockStatus = new PreferenceStore(getActivity())
				.getBoolean(R.string.pref_key_lock_status, R.bool.pref_def_lock_status);
		lockStatus.setChecked(isLockStatus);
	}

	public void refreshSwitches(boolean refreshAll) {
		boolean isEnabled = AppUtils.isAccessibilityServiceEnabled(getActivity());
		// Below Lollipop the accessibility state is shown on speedUpAutoStart, otherwise on
		// advancedLockEngine; only the chosen switch is updated.
		boolean preLollipop = Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP;
		TwoStatePreference accessibilitySwitch;
		accessibilitySwitch = preLollipop ? speedUpAutoStart : advancedLockEngine;
		accessibilitySwitch.setChecked(isEnabled);
		// Device admin state is read only when refreshAll is true, as in onResume, and both admin
		// switches mirror the same flag. The click handlers pass false right after setting those
		// switches themselves.
		if (refreshAll) {
			boolean isDeviceAdmin = DeviceAdminUtil.isAdminActive();
			preventUninstall.setChecked(isDeviceAdmin);
			advancedProtection.setChecked(isDeviceAdmin);
			// An active admin colours the whole uninstall summary red, from index 0 to the end of
			// the text. When admin is off, this method leaves the summary as it was.
			if (isDeviceAdmin) {
				String desc = getResources().getString(R.string.pref_desc_device_admin);
				Spannable revocationRequired = new SpannableString(desc);
				revocationRequired.setSpan(new ForegroundColorSpan(Color.RED), 0, desc.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				preventUninstall.setSummary(revocationRequired);
			}
		}
		// The intruder selfie and time password switches are copied from stored values, so toggles
		// reverted in onPreferenceClick are corrected here once the user comes back.
		boolean isIntruderSelfieEnabled = prefHelper.getBoolean(R.string.pref_key_intruder_selfie_status,
				R.bool.pref_def_intruder_selfie_status);
		intruderSelfie.setChecked(isIntruderSelfieEnabled);
		boolean isTimePasswordEnabled = prefHelper.getBoolean(R.string.pref_key_time_password_key,
				R.bool.pref_def_time_password_key);
		timePassword.setChecked(isTimePasswordEnabled);
	}

	/**
	 * Must run after every field is looked up in onCreate, because it dereferences them all. It
	 * also creates the service connection that notifyLockService relies on.
	 */
	protected void setupPreferences() {
		lockStatus.setOnPreferenceClickListener(this);
		fingerPrint.setOnPreferenceClickListener(this);
		intruderSelfie.setOnPreferenceClickListener(this);
		// Registers this fragment for every stored-preference change, which drives
		// onSharedPreferenceChanged until onDestroy unregisters it.
		sharedPrefs.registerOnSharedPreferenceChangeListener(this);
		hideLauncherIcon.setOnPreferenceClickListener(this);
		lockType.setOnPreferenceClickListener(this);
		patternSize.setOnPreferenceChangeListener(this);
		background.setOnPreferenceClickListener(this);
		theme.setOnPreferenceClickListener(this);
		themeCustomize.setOnPreferenceClickListener(this);
		speedUpAutoStart.setOnPreferenceClickListener(this);
		advancedLockEngine.setOnPreferenceClickListener(this);
		preventUninstall.setOnPreferenceClickListener(this);
		advancedProtection.setOnPreferenceClickListener(this);
		retrievePassword.setOnPreferenceClickListener(this);
		// Exactly one of the two categories is dropped: the self-protection category on Android 13
		// and later, the recommendation category below it.
		getPreferenceScreen().removePreference(AppUtils.isAtLeastAndroid13() ? selfProtectionCategory : recommendCategory);
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			selfProtectionCategory.removePreference(preventHideByRecent);
			advancedCategory.removePreference(advancedLockEngine);
		} else {
			selfProtectionCategory.removePreference(speedUpAutoStart);
		}
		// After the version branch, the advanced lock engine and speed-up switches are both
		// removed from their categories on every version.
		advancedCategory.removePreference(advancedLockEngine);
		selfProtectionCategory.removePreference(speedUpAutoStart);
		// From Android 8 on, the notification, notification icon and recent-task switches are all
		// taken off the screen.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			selfProtectionCategory.removePreference(showNotification);
			selfProtectionCategory.removePreference(showNotificationIcon);
			selfProtectionCategory.removePreference(preventHideByRecent);
		}
		// A null manufacturer keeps the entry. Otherwise the name is lowercased before the
		// comparison, so "OPPO" also keeps it.
		if (Build.MANUFACTURER != null && !Build.MANUFACTURER.toLowerCase().equals("oppo")) {
			selfProtectionCategory.removePreference(stableInOppo);
		}
		updateLockTypeVisibility();
		Intent monitorServiceIntent = new Intent(getActivity(), MonitorService.class);
		// A new connection is made on each call; onDestroy unbinds it.
		lockServiceConnection = new SafeServiceConnection();
		lockServiceConnection.bind(getActivity(), monitorServiceIntent);
	}



	/**
	 * A null stored email leaves the previous summary unchanged.
	 */
	private void updateAuthEmail() {
		String email = prefHelper.getString(R.string.pref_key_authetication_email);
		if (email != null) {
			retrievePassword.setSummary(email);
		}
	}

	/**
	 * Called from onActivityCreated and on every stored-preference change. It returns early when
	 * the fragment is not added, so getResources is never reached without an activity.
	 */
	private void updateSummaries() {
		FragmentActivity activity = getActivity();
		if (!isAdded() || activity == null)
			return;
		try {

			// Errors here are caught and logged so the other summaries still update. The value is
			// appended to the title, so a stored value of 4 gives the pattern size title followed
			// by " (4)".
			String psize = prefHelper.getStringWithDefault(R.string.pref_key_pattern_size, R.string.pref_def_pattern_size);
			String psize_title = getResources().getString(R.string.pref_tit_pattern_size) + " (" + psize + ")";
			// Writing the stored value back keeps the list in line with the store, since
			// onPreferenceChange rejects direct changes to it.
			patternSize.setValue(psize);
			patternSize.setTitle(psize_title);
		} catch (Exception ignore) {
			ignore.printStackTrace();
		}

		updateAuthEmail();

		// delay_lock
		String delayValue = delayTime.getValue();
		// The index of the current value picks the display name from R.array.pref_delay_lock_time,
		// so that array must list names in the same order as the list's values.
		int delayIndex = delayTime.findIndexOfValue(delayValue);
		CharSequence[] delayNames = getResources().getTextArray(R.array.pref_delay_lock_time);
		String delayTitle = getResources().getString(R.string.pref_tit_delay_time) + " (" + delayNames[delayIndex] + ")";
		delayTime.setTitle(delayTitle);

		// Mirrors refreshSwitches: a red span over the full text when checked, the plain resource
		// text when not.
		if (preventUninstall.isChecked()) {
			String desc = getResources().getString(R.string.pref_desc_device_admin);
			Spannable revocationRequired = new SpannableString(desc);
			revocationRequired.setSpan(new ForegroundColorSpan(Color.RED), 0, desc.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			preventUninstall.setSummary(revocationRequired);
		} else {
			preventUninstall.setSummary(R.string.pref_desc_device_admin);
		}

		String orientationValue = orientation.getValue();
		// Same index-to-name lookup as the delay title, using R.array.orientation_names.
		int orientationIndex = orientation.findIndexOfValue(orientationValue);
		CharSequence[] orientationNames = getResources().getTextArray(R.array.orientation_names);
		String orientationTitle = getResources().getString(R.string.pref_tit_orientation) + " ("
				+ orientationNames[orientationIndex] + ")";
		orientation.setTitle(orientationTitle);

		// The icon switch is shown only while the notification switch is on, and below Android 8.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN && Build.VERSION.SDK_INT < Build.VERSION_CODES.O && showNotification.isChecked()) {
			// The API level must also be above Jelly Bean. Each summary update re-applies this
			// rule, so toggling the notification switch shows or hides this entry right away.
			selfProtectionCategory.addPreference(showNotificationIcon);
		} else {
			selfProtectionCategory.removePreference(showNotificationIcon);
		}
		updateScreenOffDelay();
		updateLauncherIconSwitch();
	}

	/**
	 * Lock type 1 shows the password options (random, transformation, time password) and hides the
	 * pattern ones. Any other value shows visible pattern and pattern size instead. It also sets
	 * the lock type summary and runs from setupPreferences and onResume, so the screen follows a
	 * change made in the lock type dialog.
	 */
	private void updateLockTypeVisibility() {
		int lockTypeID = prefHelper.getLockType();
		if (lockTypeID == 1) {
			lockType.setSummary(R.string.pref_list_lock_type_password);
			basicCategory.removePreference(visiblePattern);
			basicCategory.removePreference(patternSize);
			basicCategory.addPreference(randomPassword);
			basicCategory.addPreference(passwordTransformation);
			basicCategory.addPreference(timePassword);
		} else {
			lockType.setSummary(R.string.pref_list_lock_type_pattern);
			basicCategory.removePreference(randomPassword);
			basicCategory.removePreference(passwordTransformation);
			basicCategory.removePreference(timePassword);
			basicCategory.addPreference(visiblePattern);
			basicCategory.addPreference(patternSize);
		}
	}

	/**
	 * Enter-once-unlock-all is enabled only when the delay value equals the after-screen-off
	 * string; every other delay value disables it.
	 */
	private void updateScreenOffDelay() {
		String delayTimeValue = delayTime.getValue();
		enterOnceUnlockAll.setEnabled(getResources().getString(
				R.string.pref_values_delay_lock_time_after_screen_off).equals(delayTimeValue));
	}

	/**
	 * From Android 10 the switch follows the stored launcher icon choice. ICON_DEFAULT unchecks
	 * it, ICON_CALC or ICON_COMPASS checks it, and any other value leaves it as is. Below Android
	 * 10 it mirrors the stored hide-icon flag.
	 */
	private void updateLauncherIconSwitch() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			int currentIconStatus = prefHelper.getInt(R.string.pref_key_change_launcher_icon_status, ChangeAppIconActivity.ICON_DEFAULT);
			if(currentIconStatus == ChangeAppIconActivity.ICON_DEFAULT) {
				hideLauncherIcon.setChecked(false);
			} else if (currentIconStatus == ChangeAppIconActivity.ICON_CALC ||
					currentIconStatus == ChangeAppIconActivity.ICON_COMPASS) {
				hideLauncherIcon.setChecked(true);
			}
		} else {
			boolean isLauncherIconHidden = prefHelper.getBoolean(R.string.pref_key_hide_launcher_icon_status, R.bool.pref_def_hide_launcher_icon_status);
			hideLauncherIcon.setChecked(isLauncherIconHidden);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Summaries need the activity for resources, so they are first filled in here, once the
		// activity exists.
		updateSummaries();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// On request code 9, an active device admin brings up the admin info dialog; an inactive
		// one shows nothing.
		if (requestCode == 9) {
			boolean isDeviceAdmin = DeviceAdminUtil.isAdminActive();
			Log.e("Orrin", "DeviceAdminUtil.DEVICE_ADMIN_REQUEST  = " + isDeviceAdmin);
			if (isDeviceAdmin) {
				AppDialogs.createDeviceAdminInfoDialog(getActivity()).show();
			}
		}
		// After request 9 or 666 the service is told about the settings package, the same call
		// onResume makes.
		if (requestCode == 9
				|| requestCode == 666) {
			notifyLockService("com.android.settings");
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
		try {
			// A host that does not implement NavigationListener fails here with a clearer
			// ClassCastException message, not later on a lock status click.
			navigationListener = (NavigationListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException("Activity must implement " + NavigationListener.class.getSimpleName()
					+ ".");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		prefHelper = new PreferenceStore(getActivity());
		PreferenceManager preferenceManager = getPreferenceManager();
		// The screen reads and writes this named private preferences file.
		// addPreferencesFromResource must follow these two calls so the inflated preferences bind
		// to that file.
		preferenceManager.setSharedPreferencesName("com.calvenix.applock.prefs.default");
		preferenceManager.setSharedPreferencesMode(Context.MODE_PRIVATE);
		// R.xml.prefs is inflated here, not in onCreatePreferences, so every findPreference below
		// depends on this call.
		addPreferencesFromResource(R.xml.prefs);

		sharedPrefs = preferenceManager.getSharedPreferences();

		lockStatus = (SwitchPreferenceCompat) findPreference(getString(R.string.pref_key_lock_status));
		fingerPrint = (SwitchPreferenceCompat) findPreference(getString(R.string.pref_key_finger_print));
		lockType = findPreference(getString(R.string.pref_key_lock_type));
		basicCategory = (PreferenceCategory) findPreference(getString(R.string.pref_key_cat_basic_setting));
		retrievePassword = findPreference(getString(R.string.pref_key_retrieve_password));
		vibrate = (SwitchPreferenceCompat) findPreference(getString(R.string.pref_key_vibrate));
		randomPassword = (SwitchPreferenceCompat) findPreference(getString(R.string.pref_key_ramdom_password_key));
		passwordTransformation = (SwitchPreferenceCompat) findPreference(
				getString(R.string.pref_key_password_transformation));
		timePassword = (SwitchPreferenceCompat) findPreference(getString(R.string.pref_key_time_password_key));
		// The time password and Oppo entries get their click listener here; the other entries are
		// wired in setupPreferences.
		timePassword.setOnPreferenceClickListener(this);
		visiblePattern = (SwitchPreferenceCompat) findPreference(
				getString(R.string.pref_key_visible_pattern));
		patternSize = (ListPreference) findPreference(getString(R.string.pref_key_pattern_size));
		delayTime = (ListPreference) findPreference(getString(R.string.pref_key_delay_time));
		enterOnceUnlockAll = (SwitchPreferenceCompat) findPreference(
				getString(R.string.pref_key_enter_once_unlock_all));
		showNotification = (SwitchPreferenceCompat) findPreference(getString(R.string.pref_key_show_notification));
		showNotificationIcon = (SwitchPreferenceCompat) findPreference(
				getString(R.string.pref_key_show_notification_icon));

		recommendCategory = (PreferenceCategory) findPreference(getString(R.string.pref_key_cat_security_recommend));
		advancedCategory = (PreferenceCategory) findPreference(getString(R.string.pref_key_cat_advanced_settings));
		orientation = (ListPreference) findPreference(getString(R.string.pref_key_orientation));
		hideLauncherIcon = (SwitchPreferenceCompat) findPreference(
				getString(R.string.pref_key_hide_launcher_icon_status));

		// From Android 10 the same switch is relabelled for changing the launcher icon, while its
		// key stays the same.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			hideLauncherIcon.setTitle(R.string.pref_tit_change_launcher_icon);
			hideLauncherIcon.setSummary(R.string.pref_pref_change_launcher_icon);
		}

		intruderSelfie = (SwitchPreferenceCompat) findPreference(getString(R.string.pref_key_intruder_selfie_status));
		background = findPreference(getString(R.string.pref_key_background));
		theme = findPreference(getString(R.string.pref_key_theme));
		themeCustomize = findPreference(getString(R.string.pref_key_theme_customize));

		stableInOppo = findPreference(getString(R.string.pref_key_stable_in_oppo));
		stableInOppo.setOnPreferenceClickListener(this);

		selfProtectionCategory = (PreferenceCategory) findPreference(
				getString(R.string.pref_key_cat_self_protection));
		speedUpAutoStart = (SwitchPreferenceCompat) findPreference(getString(R.string.pref_key_speed_up_auto_start));
		advancedLockEngine = (SwitchPreferenceCompat) findPreference(getString(R.string.pref_key_advanced_lock_engine));
		preventUninstall = (SwitchPreferenceCompat) findPreference(getString(R.string.pref_key_prevent_being_uninstalled));
		advancedProtection = (SwitchPreferenceCompat) findPreference(getString(R.string.pref_key_advanced_protection));
		preventHideByRecent = (SwitchPreferenceCompat) findPreference(getString(R.string.pref_key_prevent_hide_locker_by_recent_key));
		serviceReceiver = new ServiceStateReceiver();
		// An intent matches only if each of its categories is in this filter and its action is one
		// of the two added, so both start and stop events reach ServiceStateReceiver.
		serviceFilter = new IntentFilter();
		serviceFilter.addCategory("com.calvenix.applock.intent.category.service_start_stop_event");
		serviceFilter.addAction("com.calvenix.applock.intent.action.service_started");
		serviceFilter.addAction("com.calvenix.applock.intent.action.service_stopped");

		// setupPreferences runs after every lookup above, and the fingerprint check runs after it
		// on the already pruned basic category.
		setupPreferences();
		try {
			// Below API 22 fingerprint is turned off and removed, and above it checkFingerprint
			// decides. At exactly API 22 neither branch runs and the switch stays as inflated.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
				fingerPrint.setChecked(false);
				basicCategory.removePreference(fingerPrint);
			} else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
				checkFingerprint();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// An interstitial ad is loaded here and again on each onResume. Several click paths show
		// it after opening an activity.
		adManager = new InterstitialAdManager(getActivity());
		adManager.loadAd();
	}

	@Override
	public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			// Teardown unregisters the preference listener and unbinds the service before the
			// fields are nulled. The surrounding try logs a failure instead of throwing it out of
			// onDestroy.
			sharedPrefs.unregisterOnSharedPreferenceChangeListener(this);
			if (lockServiceConnection != null) {
				lockServiceConnection.unbind(getActivity());
				lockServiceConnection = null;
			}
			if (adManager != null) {
				adManager.destroy();
				adManager = null;
			}
			if (fingerprintManager != null) {
				fingerprintManager = null;
			}
			if (sharedPrefs != null) {
				sharedPrefs = null;
			}
			if (prefHelper != null) {
				prefHelper = null;
			}
			if (serviceReceiver != null) {
				serviceReceiver = null;
			}
		} catch (Exception ignore) {
			ignore.printStackTrace();
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Cleared so the detached fragment holds no reference to the host activity.
		navigationListener = null;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pairs with the registration in onResume.
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(serviceReceiver);
	}

	@Override
	public void onResume() {
		super.onResume();
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(serviceReceiver, serviceFilter);
		// Full refresh on each resume, so device admin, accessibility and lock type changes made
		// on other screens show up here.
		refreshSwitches(true);
		updateLockTypeVisibility();
		refreshLockStatus();
		// Tells the service about the settings package on each resume, as after returning from
		// system settings.
		notifyLockService("com.android.settings");
		if (adManager != null) {
			adManager.loadAd();
		}
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// Keeps the latest SharedPreferences instance; every stored change rebuilds the summaries.
		this.sharedPrefs = sharedPreferences;
		Log.d("Orrin", "SharedPreference change on disk (key=" + key + ")");
		updateSummaries();
		// Any key except lock status restarts the monitor service through restartIfLocked. A lock
		// status change does not restart it here.
		if (!key.equals(getString(R.string.pref_key_lock_status))) {
			Log.d(TAG, "restating service" + key);
			MonitorService.restartIfLocked(getActivity());
		}
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		Log.d("prefs", "Preference change! " + preference.getKey());

		// Only pattern size reaches this handler, because setupPreferences registers it on
		// patternSize alone.
		final String ASK_USER_ABOUT_PATTERN_CHANGE_KEY = getString(R.string.pref_key_pattern_size);
		if (preference.getKey().equals(ASK_USER_ABOUT_PATTERN_CHANGE_KEY)) {

			int patternSize;
			// A non-numeric new value falls back to the parsed default pattern size resource, so
			// the change screen still gets a number.
			try {
				patternSize = Integer.parseInt((String) newValue);
			} catch (Exception ignore) {
				patternSize = Integer
						.parseInt(getActivity().getString(R.string.pref_def_pattern_size));
			}

			Intent intent = new Intent(getActivity(), ChangePasswordActivity.class);
			LockSettings lockScreenOptions = new LockSettings(getActivity());
			// The options carry lock type 2 and the chosen size to ChangePasswordActivity under
			// LockService.EXTRA_OPTIONS.
			lockScreenOptions.lockType = 2;
			lockScreenOptions.patternSize = patternSize;
			intent.putExtra(LockService.EXTRA_OPTIONS, lockScreenOptions);
			startActivityForResult(intent, 500);
			// Returning false rejects the list change, so the stored size changes only if the
			// started activity writes it. updateSummaries then shows whatever is stored.
			return false;
		}

		return true;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		// With androidx preferences a switch has already toggled when this listener runs, so
		// isChecked reports the new state. Several branches below flip it back and let another
		// screen or dialog decide the real value.
		String key = preference.getKey();

		String pref_key_dial_launch_number = getString(R.string.pref_key_dial_launch_number);
		String pref_key_lock_status = getString(R.string.pref_key_lock_status);
		String pref_key_background = getString(R.string.pref_key_background);
		String pref_key_theme = getString(R.string.pref_key_theme);
		String pref_key_theme_customize = getString(R.string.pref_key_theme_customize);
		String pref_key_lock_type = getString(R.string.pref_key_lock_type);
		String pref_key_pattern_size = getString(R.string.pref_key_pattern_size);
		String pref_key_finger_print = getString(R.string.pref_key_finger_print);
		String pref_key_intruder_selfie_status = getString(R.string.pref_key_intruder_selfie_status);
		String pref_key_hide_launcher_icon_status = getString(R.string.pref_key_hide_launcher_icon_status);

		String pref_key_speed_up_auto_start = getString(R.string.pref_key_speed_up_auto_start);
		String pref_key_advanced_lock_engine = getString(R.string.pref_key_advanced_lock_engine);

		String pref_key_prevent_being_uninstalled = getString(R.string.pref_key_prevent_being_uninstalled);
		String pref_key_advanced_protection = getString(R.string.pref_key_advanced_protection);
		String pref_key_time_password_key = getString(R.string.pref_key_time_password_key);

		String pref_key_stable_in_oppo = getString(R.string.pref_key_stable_in_oppo);

		String pref_key_retrieve_password = getString(R.string.pref_key_retrieve_password);

		if (key.equals(pref_key_lock_status)) {
			// The switch is overwritten with the host's lock state, so a click alone cannot change
			// it.
			locked = navigationListener.isLockEnabled();
			lockStatus.setChecked(locked);
		} else if (key.equals(pref_key_pattern_size)) {
			// pattern size changes are handled in onPreferenceChange
		} else if (key.equals(pref_key_background)) {
			startActivityForResult(new Intent(getActivity(), ChangeBackgroundActivity.class),
					500);
			// adManager is null after onDestroy. The activity is still started; only the ad
			// is skipped.
			if (adManager == null) {
				return false;
			}
			adManager.showAd();
		} else if (key.equals(pref_key_theme)) {
			startActivityForResult(new Intent(getActivity(), ThemesActivity.class),
					500);
			if (adManager == null) {
				return false;
			}
			adManager.showAd();
		} else if (key.equals(pref_key_theme_customize)) {
			startActivityForResult(new Intent(getActivity(), ThemeSettingsActivity.class),
					500);
			if (adManager == null) {
				return false;
			}
			adManager.showAd();
		} else if (key.equals(pref_key_lock_type)) {
			Dialog dialog = AppDialogs.createChangeLockDialog(getActivity());
			dialog.show();
		} else if (key.equals(pref_key_finger_print)) {
			// Only switching fingerprint on is checked. With enrolled prints it stays on;
			// otherwise it goes off and a dialog points to system settings. Switching it off, or a
			// null manager, leaves the toggle as is.
			if (fingerPrint.isChecked()) {
				try {
					if (fingerprintManager != null) {
						if (fingerprintManager.hasEnrolledFingerprints()) {
							fingerPrint.setChecked(true);
						} else {
							fingerPrint.setChecked(false);
							Dialog dialog = createFingerprintDialog(getActivity());
							dialog.show();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else if (key.equals(pref_key_intruder_selfie_status)) {
			// Reverts the switch's own toggle. IntruderSettingActivity decides the stored value,
			// which refreshSwitches reads back on resume.
			if (intruderSelfie.isChecked()) {
				intruderSelfie.setChecked(false);
			} else {
				intruderSelfie.setChecked(true);
			}
			Intent intruderSelfieIntent = new Intent(getActivity(), IntruderSettingActivity.class);
			startActivityForResult(intruderSelfieIntent, 500);
			if (adManager == null) {
				return false;
			}
			adManager.showAd();
		} else if (key.equals(pref_key_dial_launch_number)) {
			return false;
		} else if (key.equals(pref_key_speed_up_auto_start)) {
			// After the toggle, an unchecked switch is set back to checked and accessibility
			// settings open. A checked one is set to unchecked and the accessibility dialog is
			// shown, whose OK button also opens the settings. Either way, refreshSwitches shows
			// the real service state on resume.
			if (!speedUpAutoStart.isChecked()) {
				speedUpAutoStart.setChecked(true);
				openAccessibilitySettings();
			} else {
				speedUpAutoStart.setChecked(false);
				Dialog accessibility = createAccessibilityDialog(getActivity(), false);
				accessibility.show();
			}
		} else if (key.equals(pref_key_advanced_lock_engine)) {
			// Same handling for the switch used from Lollipop on, with the dialog naming the
			// advanced lock engine.
			if (!advancedLockEngine.isChecked()) {
				advancedLockEngine.setChecked(true);
				openAccessibilitySettings();
			} else {
				advancedLockEngine.setChecked(false);
				Dialog accessibility = createAccessibilityDialog(getActivity(), true);
				accessibility.show();
			}
		} else if (key.equals(pref_key_prevent_being_uninstalled)) {
			// If the switch is unchecked after the toggle, device admin is requested. If it is
			// checked, it is set back off, and a dialog offers to open device admin settings after
			// telling the service about the settings package. refreshSwitches(false) then re-reads
			// the accessibility, intruder and time password state.
			if (!preventUninstall.isChecked()) {
				DeviceAdminUtil.requestDeviceAdmin();
				preventUninstall.setSummary(R.string.pref_desc_device_admin);
			} else {
				preventUninstall.setChecked(false);
				Dialog alertDialog = AppDialogs.createDeviceAdminDialog(getActivity(), new AppDialogs.DialogCallback() {
					@Override
					public void onPositive() {
						preventUninstall.setChecked(false);
						setIgnoredPackage("com.android.settings");
						MainActivity mainActivity = (MainActivity) getActivity();
						if (mainActivity != null) {
							mainActivity.openDeviceAdminSettings();
						}
					}

					@Override
					public void onNegative() {
						preventUninstall.setChecked(false);
					}
				});
				alertDialog.show();
			}
			refreshSwitches(false);
		} else if (key.equals(pref_key_advanced_protection)) {
			// Same split as prevent-uninstall. Declining the dialog stores that the advanced
			// protection recommendation was shown.
			if (!advancedProtection.isChecked()) {
				DeviceAdminUtil.requestDeviceAdmin();
				advancedProtection.setSummary(R.string.pref_desc_advanced_protection);
			} else {
				advancedProtection.setChecked(false);
				final MainActivity mainActivity = (MainActivity) getActivity();
				if (mainActivity != null) {
					Dialog alertDialog = AppDialogs.createAdvancedProtectionDialog(getActivity(), new AppDialogs.DialogCallback() {
						@Override
						public void onPositive() {
							if (mainActivity != null) {
								mainActivity.openDeviceAdminSettings();
							}
						}

						@Override
						public void onNegative() {
							prefHelper.put(R.string.pref_key_is_showed_recommend_advanced_protection, true)
									.apply();
						}
					}, false);
					alertDialog.show();
				}
			}
			refreshSwitches(false);
		} else if (key.equals(pref_key_retrieve_password)) {
			startActivityForResult(new Intent(getActivity(), ForgotPasswordActivity.class),
					500);
		} else if (key.equals(pref_key_hide_launcher_icon_status)) {
			// Reverts the toggle, then opens ChangeAppIconActivity from Android 10 or
			// HideIconActivity below it. updateLauncherIconSwitch reads the result back.
			if (hideLauncherIcon.isChecked()) {
				hideLauncherIcon.setChecked(false);
			} else {
				hideLauncherIcon.setChecked(true);
			}
			Intent launcherIconIntent;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
				launcherIconIntent = new Intent(getActivity(), ChangeAppIconActivity.class);
			} else {
				launcherIconIntent = new Intent(getActivity(), HideIconActivity.class);
			}
			startActivityForResult(launcherIconIntent, 500);
			if (adManager == null) {
				return false;
			}
			adManager.showAd();
		} else if (key.equals(pref_key_time_password_key)) {
			// If the switch is unchecked after the toggle, the method returns right away and the
			// switch stays off. If it is checked, it is reverted until the dialog accepts the
			// time-based code.
			if (!timePassword.isChecked()) {
				return false;
			}
			timePassword.setChecked(false);
			Dialog dialog = createTimePasswordDialog(getActivity());
			dialog.show();
		} else if (key.equals(pref_key_stable_in_oppo)) {
			Intent intent = new Intent(getActivity(), ConfigForOPPOActivity.class);
			// Started from the activity with FLAG_ACTIVITY_NEW_TASK, not through
			// startActivityForResult, so no result comes back here.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			getActivity().startActivity(intent);
		}
		return false;
	}

	private void openAccessibilitySettings() {
		try {
			// The service is told about the settings package before the system screen opens. The
			// overlay is posted 300 ms later even if starting settings failed.
			setIgnoredPackage("com.android.settings");
			Intent intent = new Intent("android.settings.ACCESSIBILITY_SETTINGS");
			startActivityForResult(intent, 500);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A Handler built without arguments uses the current thread's Looper, here the main
		// thread, which runs the overlay call.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				AppUtils.showOverlay(getActivity());
			}
		}, 300);
	}

	/**
	 * lollipop picks which switch name the message uses. Each button is set twice, and the later
	 * call replaces the earlier one. OK unchecks both accessibility switches and opens the
	 * settings, Cancel unchecks preventUninstall, and back or an outside touch cannot dismiss the
	 * dialog.
	 */
	public Dialog createAccessibilityDialog(Context context, boolean lollipop) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
		LayoutInflater layoutInflaterAndroid = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		alertDialogBuilder.setPositiveButton(android.R.string.ok, null);
		alertDialogBuilder.setNegativeButton(android.R.string.cancel, null);
		View mView = layoutInflaterAndroid.inflate(R.layout.dialog_simple_text_view_uninstalled_lollipop,
				null);
		alertDialogBuilder.setView(mView);

		TextView tv_title = (TextView) mView.findViewById(R.id.tv_title);
		tv_title.setText(R.string.notice_device_admin_tit);

		TextView tv_android_id = (TextView) mView.findViewById(R.id.tv_android_id);
		String desc_acc_service = getString(R.string.notice_accessibility_desc,
				getString(lollipop ? R.string.pref_tit_advanced_lock_engine : R.string.pref_title_accessibility));
		tv_android_id.setText(desc_acc_service);

		alertDialogBuilder.setPositiveButton(R.string.okay, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				advancedLockEngine.setChecked(false);
				speedUpAutoStart.setChecked(false);
				openAccessibilitySettings();
			}
		});

		alertDialogBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				preventUninstall.setChecked(false);
			}
		});
		Dialog alertDialog = alertDialogBuilder.create();
		try {
			alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		} catch (Exception ignore) {
			ignore.printStackTrace();
		}
		alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.setCancelable(false);
		return alertDialog;
	}

	/**
	 * Shown when fingerprint is switched on without enrolled prints. OK opens the general system
	 * settings with request 500, and Cancel leaves the switch off. Unlike the accessibility
	 * dialog, back can still dismiss it.
	 */
	public Dialog createFingerprintDialog(Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		builder.setPositiveButton(android.R.string.ok, null);
		builder.setNegativeButton(android.R.string.cancel, null);
		View views = inflater.inflate(R.layout.dialog_simple_text_view_uninstalled_lollipop, null);
		builder.setView(views);
		TextView tvTitle = (TextView) views.findViewById(R.id.tv_title);
		tvTitle.setText(R.string.dialog_title_enable_finger_print);
		TextView tvMessage = (TextView) views.findViewById(R.id.tv_android_id);
		tvMessage.setText(R.string.dialog_message_enable_finger_print);
		builder.setPositiveButton(R.string.okay, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				Intent intent = new Intent("android.settings.SETTINGS");
				SettingsFragment.this.startActivityForResult(intent, 500);
			}
		});

		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				fingerPrint.setChecked(false);
			}
		});
		Dialog dialog = builder.create();
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}
	
	public Dialog createTimePasswordDialog(final Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		builder.setPositiveButton(android.R.string.ok, null);
		builder.setNegativeButton(android.R.string.cancel, null);
		View views = inflater.inflate(R.layout.dialog_super_auth, null);
		builder.setView(views);

		TextView tvTitle = (TextView) views.findViewById(R.id.tv_title);
		tvTitle.setText(R.string.dialog_title_time_password);

		TextView tvMessage = (TextView) views.findViewById(R.id.tv_android_id);
		// The code shown is the current time. A 24-hour clock uses HOUR_OF_DAY; otherwise HOUR is
		// used, which Calendar reports as 0 at noon and midnight, mapped here to 12. At 14:05 in
		// 12-hour mode the hour is 2.
		Calendar now = Calendar.getInstance();
		int hour;
		if (android.text.format.DateFormat.is24HourFormat(getActivity())) {
			hour = now.get(Calendar.HOUR_OF_DAY);
		} else {
			hour = now.get(Calendar.HOUR);
			if (hour == 0) {
				hour = 12;
			}
		}
		int minute = now.get(Calendar.MINUTE);
		String mHour = AppUtils.padTwoDigits(hour);
		String mMinute = AppUtils.padTwoDigits(minute);
		// hidenTime puts three asterisks in place of the password before the hour and minute. The
		// red span covers exactly that string, starting one character past passworkChange to skip
		// the joining space.
		String hidenTime = "***" + mHour + mMinute;
		String real_time_password = mHour + mMinute;

		String passworkChange = getResources().getString(R.string.dialog_message_time_password);
		String message = String.format(
				getResources().getString(R.string.dialog_message_time_password_more),
				hidenTime, real_time_password);
		String desc = passworkChange + " " + message;
		Spannable desc_span = new SpannableString(desc);
		int start = passworkChange.length() + 1;
		desc_span.setSpan(new ForegroundColorSpan(Color.RED), start, start + hidenTime.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tvMessage.setText(desc_span);

		final EditText enter_time = (EditText) views.findViewById(R.id.et_super_auth_number);
		enter_time.setTransformationMethod(PasswordTransformationMethod.getInstance());
		enter_time.setHint(R.string.dialog_message_time_password_edittext);

		final AlertDialog dialog = builder.create();
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCanceledOnTouchOutside(false);

		// The buttons are rewired in onShow because AlertDialog closes on any button click by
		// default. A listener set on the Button itself keeps the dialog open on a wrong code.
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialogInterface) {
				Button positive = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
				positive.setOnClickListener(new View.OnClickListener() { // not
																			// close
																			// when
																			// confirm
																			// wrong
																			// password
					@Override
					public void onClick(View view) {
						String text = enter_time.getText().toString();
						String real_pass;
						// The time is read again on confirm, so a dialog opened at 14:59 and
						// confirmed at 15:00 expects the 1500 suffix. With stored password 1234 at
						// 14:05 on a 24-hour clock, the expected text is 12341405, if padTwoDigits
						// yields 14 and 05.
						Calendar now = Calendar.getInstance();
						int hour;
						if (android.text.format.DateFormat.is24HourFormat(getActivity())) {
							hour = now.get(Calendar.HOUR_OF_DAY);
						} else {
							hour = now.get(Calendar.HOUR);
							if (hour == 0) {
								hour = 12;
							}
						}
						int minute = now.get(Calendar.MINUTE);
						PreferenceStore prefs = new PreferenceStore(context);
						String pass = prefs.getString(R.string.pref_key_password);
						String mHour = AppUtils.padTwoDigits(hour);
						String mMinute = AppUtils.padTwoDigits(minute);
						real_pass = pass + mHour + mMinute;
						if (text.equals(real_pass)) {
							timePassword.setChecked(true);
							dialog.dismiss();
						} else {
							// A wrong entry shakes the field with a 2 dp offset and shows a toast;
							// the dialog stays open.
							shakeView(getActivity(), enter_time, 2.0f, 0);
							Toast.makeText(getActivity(), R.string.dialog_message_time_password_enter_wrong,
									Toast.LENGTH_SHORT).show();
						}
					}
				});

				Button negative = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
				negative.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
			}
		});
		return dialog;
	}

	static {
		// Set once when the class is initialized.
		TAG = "com.calvenix.applock.ui.c";
	}
}
