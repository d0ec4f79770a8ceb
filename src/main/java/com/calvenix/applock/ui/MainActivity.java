/*
 * Hosts four pages swapped by the bottom navigation and gates first use: the user agreement comes
 * first, then creating a PIN or pattern. The app's own lock screen is shown whenever a password
 * exists and the intent doesn't opt out. The activity passes activity and permission results on to
 * the current page, offers the lock-first-apps dialog once apps have loaded, and starts or stops
 * the monitor service from pref_key_lock_status. finishReceiver is registered in onCreate and
 * unregistered in onDestroy, so the lock screen can close this screen while it exists.
 */
package com.calvenix.applock.ui;

import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.calvenix.applock.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import admin.DeviceAdminUtil;
import app.folder.VaultFragment;
import app.fragments.AppListFragment;
import app.fragments.MoreFragment;
import app.prefs.AnalyticsPrefs;
import app.prefs.AppImageLoader;
import app.prefs.AppUtils;
import com.calvenix.applock.lock.LockService;
import com.calvenix.applock.lock.LockServiceActivity;
import com.calvenix.applock.lock.MonitorService;
import app.prefs.PreferenceStore;

/** The main screen: the Apps, Vault, Settings and More pages. */
public class MainActivity extends AppCompatActivity implements SettingsFragment.NavigationListener {
    /**
     * Local broadcast action that makes finishReceiver close this activity.
     */
    public static final String ACTION_FINISH = "com.calvenix.applock.action.FINISH";
    /**
     * Read with a default of true, so any launch that doesn't set it to false shows the lock.
     */
    public static final String EXTRA_SHOW_LOCK_SCREEN = "show_lock_screen";
    public static final String EXTRA_GRANT_PERMISSION_MODE = "grant_permission_mode";
    public static final String EXTRA_GRANTED = "granted";
    public static final String EXTRA_REQUEST_CODE = "request_code";

    private static final int REQUEST_CREATE_LOCK = 501;

    /**
     * Read in onActivityResult for request 667 to measure how long the user spent on the store
     * page.
     */
    public long activityStartTime;
    private PreferenceStore prefs;
    private RateManager rateManager;
    /**
     * Keeps the rate prompt on back to at most once per activity instance.
     */
    private boolean rateAsked;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        prefs = new PreferenceStore(this);
        rateManager = new RateManager(this, new AnalyticsPrefs(this));
        AppImageLoader.init(this);
        DeviceAdminUtil.init(this);
        // the lock screen closes this screen (back on this app's own lock)
        LocalBroadcastManager.getInstance(this).registerReceiver(finishReceiver, new IntentFilter(ACTION_FINISH));
        // Runs only on a fresh start, so recreating the activity, for example after rotation,
        // doesn't show the lock again. It is skipped while no password exists.
        if (savedInstanceState == null && !prefs.isPasswordEmpty() && getIntent().getBooleanExtra(EXTRA_SHOW_LOCK_SCREEN, true)) {
            showOwnLock();
        }

        setSupportActionBar(findViewById(R.id.toolbar));
        BottomNavigationView navigation = findViewById(R.id.navigation);
        navigation.setOnItemSelectedListener(item -> showPage(item.getItemId()));
        if (savedInstanceState == null) {
            // Selecting the item fires the listener, which loads the Apps page. After recreation,
            // the fragment manager restores the current page itself.
            navigation.setSelectedItemId(R.id.navigation_apps);
        }
        if (!prefs.getBoolean(R.string.pref_key_is_accept_policy, R.bool.pref_def_is_accept_policy)) {
            showPolicyDialog();
        } else if (savedInstanceState == null) {
            // PIN setup waits until the agreement is accepted; acceptPolicy starts it at that
            // point.
            askForLockIfNone();
        }
    }

    /** First run: a PIN or pattern is set before the app is used. */
    private void askForLockIfNone() {
        if (prefs.isPasswordEmpty()) {
            startActivityForResult(new Intent(this, ChangePasswordActivity.class), REQUEST_CREATE_LOCK);
        }
    }

    private boolean showPage(int itemId) {
        // commitNow makes the new page current immediately, so getAppListFragment finds it
        // straight after.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content, createPage(itemId), String.valueOf(itemId))
                .commitNow();
        return true;
    }

    private Fragment createPage(int itemId) {
        switch (itemId) {
            case R.id.navigation_apps:
                return AppListFragment.newInstance();
            case R.id.navigation_vault:
                return new VaultFragment();
            case R.id.navigation_settings:
                return new SettingsFragment();
            case R.id.navigation_more:
                return new MoreFragment();
            default:
                // Unknown ids get an empty page.
                return new Fragment();
        }
    }

    /** First run: the user agreement must be accepted before the app is used. */
    private void showPolicyDialog() {
        AlertDialog policy = new AlertDialog.Builder(this)
                .setTitle(R.string.user_agreement)
                .setMessage(R.string.user_agreement_message)
                .setCancelable(false)
                .setNeutralButton(R.string.read_user_agreement, null)
                .setNegativeButton(R.string.cancel, (d, w) -> finish())
                .setPositiveButton(R.string.accept, (d, w) ->
                        acceptPolicy())
                .create();
        // The neutral button's listener is set once the dialog is shown, replacing the default
        // one, so opening the agreement leaves the dialog up.
        policy.setOnShowListener(d -> policy.getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener(
                v -> startActivity(new Intent(this, UserAgreement.class))));
        policy.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CREATE_LOCK) {
            // Backing out of setup without saving leaves no password, and the app then closes
            // rather than running without a lock.
            if (prefs.isPasswordEmpty()) finish();
            return;
        }
        if (requestCode == 667) {
            // back from the store page of the rate dialog: rated after 7000 ms, else a reminder
            if (System.currentTimeMillis() - activityStartTime > 7000) {
                // onBackPressed checks this flag before offering the rate dialog again.
                new AnalyticsPrefs(this).putFlag("main_rated", true);
            } else {
                Toast.makeText(this, R.string.please_take_a_moment_to_rate_it, Toast.LENGTH_SHORT).show();
            }
            return;
        }
        // Results of activities that the page starts on the activity go back to that page.
        Fragment page = getSupportFragmentManager().findFragmentById(R.id.content);
        // Without this forwarding, results of activities the page started through this activity
        // would be lost.
        if (page != null) page.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Fragment page = getSupportFragmentManager().findFragmentById(R.id.content);
        if (page != null) page.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    // The Apps page and this app's own lock

    private final BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    private void acceptPolicy() {
        prefs.put(R.string.pref_key_is_accept_policy, true).apply();
        AppListFragment apps = getAppListFragment();
        // The progress indicator is shown only when the Apps page is current.
        if (apps != null) apps.showProgress();
        askForLockIfNone();
    }

    private void showOwnLock() {
        // Where AppUtils.alwaysSupported() holds, the lock activity is started directly with this
        // package as its target and without a transition animation; otherwise LockService shows
        // the lock.
        if (AppUtils.alwaysSupported()) {
            startActivity(new Intent(this, LockServiceActivity.class)
                    .putExtra(LockService.EXTRA_TARGET_PACKAGE_NAME, getPackageName())
                    .putExtra(LockService.EXTRA_IS_MY_PACKAGE, true));
            overridePendingTransition(0, 0);
        } else {
            LockService.showLockFor(this, getPackageName());
        }
    }

    private AppListFragment getAppListFragment() {
        Fragment page = getSupportFragmentManager().findFragmentById(R.id.content);
        return page instanceof AppListFragment ? (AppListFragment) page : null;
    }

    /** The list has loaded: the first time, offer to lock Settings and the package installer. */
    public void onAppsLoaded() {
        AppListFragment apps = getAppListFragment();
        // The flag limits the offer to the first time, and isFinishing() keeps the dialog off a
        // closing activity.
        if (apps != null && !new AnalyticsPrefs(this).getFlag("had_locked_first_app") && !isFinishing()) {
            apps.createUninstalledDialog(this).show();
        }
    }

    /** Turns locking on, or off when it is on. */
    public void toggleLockService() {
        // Flips the stored status, then isLockEnabled starts or stops the monitor to match. For
        // example, on becomes off and the monitor is stopped.
        boolean on = !prefs.getBoolean(R.string.pref_key_lock_status, R.bool.pref_def_lock_status);
        prefs.put(R.string.pref_key_lock_status, on).apply();
        isLockEnabled();
    }

    /** Starts or stops the monitor to match the stored lock status, and returns it. */
    public boolean isLockEnabled() {
        boolean on = prefs.getBoolean(R.string.pref_key_lock_status, R.bool.pref_def_lock_status);
        if (on) {
            MonitorService.startLockService(this);
        } else {
            MonitorService.stopLockService(this);
        }
        return on;
    }

    /** Opens the device admin activation; its result (9) goes to the Settings page. */
    public void openDeviceAdminSettings() {
        startActivityForResult(new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN)
                .putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, DeviceAdminUtil.getAdminComponent()), 9);
    }

    /** Protections in place out of 4: overlay, usage access, recovery e-mail, device admin. */
    public int getProtectionCount() {
        int count = 0;
        if (AppUtils.canDrawOverlaysSafe(this)) count++;
        if (AppUtils.hasUsageStatsAccess(this)) count++;
        // A missing or empty address doesn't count. For example, with overlay and device admin
        // granted and the other two missing, the result is 2.
        if (!TextUtils.isEmpty(prefs.getString(R.string.pref_key_authetication_email))) count++;
        if (DeviceAdminUtil.isAdminActive()) count++;
        return count;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // back from the usage access or overlay settings (EXTRA_REQUEST_CODE 0 or 1)
        AppListFragment apps = getAppListFragment();
        // Requires both the extra and a loaded Apps page with its adapter. Any other return falls
        // through to the lock check below.
        if (intent.hasExtra(EXTRA_REQUEST_CODE) && apps != null && apps.getAppAdapter() != null) {
            apps.getAppAdapter().updatePermissionViews();
        } else if (!prefs.isPasswordEmpty() && intent.getBooleanExtra(EXTRA_SHOW_LOCK_SCREEN, true)) {
            showOwnLock(); // opened again from the launcher or the notification
        }
    }

    @Override
    public void onBackPressed() {
        AppListFragment apps = getAppListFragment();
        // An open search field is closed first, and that uses up the back press.
        if (apps != null && apps.collapseSearch()) return;
        if (!rateAsked) {
            // leaving: ask once for a rating (RateManager shows nothing once rated)
            rateAsked = true;
            if (!new AnalyticsPrefs(this).getFlag("main_rated")) {
                // The dialog takes this back press; because rateAsked is now set, the next back
                // leaves normally.
                rateManager.showRateDialog();
                return;
            }
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate. Without it, the LocalBroadcastManager would
        // keep a reference to this destroyed activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(finishReceiver);
        super.onDestroy();
    }
}
