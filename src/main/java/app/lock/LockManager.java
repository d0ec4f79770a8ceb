/*
 * Decides when protected apps need the lock screen, driven by foreground-app changes, screen-off
 * events and unlock reports arriving through LockListener. lockedApps holds per-package state:
 * TRUE while the locker must show, FALSE after an unlock. onAppChanged handles the left package
 * before the entered one. Leaving an unlocked app relocks it at once, posts an ExitTask for the
 * configured delay, or unlocks every app, and re-entering the app cancels that task. Screen-off
 * relocks all apps once init has succeeded. The locker is shown and hidden through LockService
 * foreground-service intents, with LockServiceActivity as a fallback.
 */
package app.lock;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.calvenix.applock.R;
import com.calvenix.applock.lock.LockService;
import com.calvenix.applock.lock.LockServiceActivity;

import app.applist.AppListAdapter;
import app.prefs.AppUtils;
import app.prefs.PreferenceStore;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class LockManager implements LockListener {

    public static final String TAG = "a";

    private Context context;
    private PreferenceStore preferences;

    private Toast toast;

    /**
     * Relock delay in milliseconds: the stored seconds times 1000, 0 for immediate relock, or
     * 86400000 when the stored value is negative. schedulePendingExit and showLockToast compare
     * against that exact value to mean relock at screen off.
     */
    private long delayMillis;

    /**
     * Maps a package name to the ExitTask posted for it, so cancelPendingExit can remove that
     * exact Runnable from the handler.
     */
    private Map pendingExits;

    /**
     * Maps a package name to its lock state. TRUE means the locker must be shown on entry, FALSE
     * means the app was unlocked and may be entered freely. Keys come from the stored
     * locked-package list and are only ever updated, never added or removed, after init.
     */
    private Map lockedApps;

    private Handler handler;

    /**
     * Set only when init completes, and onScreenOff does nothing until then.
     */
    private boolean enabled;
    private boolean enterOnceUnlockAll;
    private boolean showHint;

    public LockManager(Context context, PreferenceStore preferenceStore) {
        this.context = context;
        this.preferences = preferenceStore;

        // When init returns false because no password is stored, handler, toast and both maps stay
        // null. The null checks on lockedApps in the listener methods then turn every event into a
        // no-op.
        init();
    }

    private void hideLocker(String packageNameClose, String packageNameOpen) {
        Log.d(TAG, "hideLocker, packageNameClose = " + packageNameClose + ", packageNameOpen = " + packageNameOpen);
        Intent intent = LockService.createLockIntent(this.context, packageNameClose);
        intent.setAction(LockService.ACTION_HIDE);
        intent.putExtra(LockService.EXTRA_TIME, System.currentTimeMillis());
        intent.putExtra(LockService.EXTRA_TARGET_PACKAGE_NAME, packageNameClose);
        intent.putExtra(LockService.EXTRA_TARGET_PACKAGE_NAME_OPEN, packageNameOpen);
        try {
            // A failure to start the service, for example when the platform refuses a
            // foreground-service start, is printed and swallowed so event handling continues.
            ContextCompat.startForegroundService(context, intent);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    private boolean init() {
        Log.d(TAG, "init");
        if (this.preferences.isPasswordEmpty()) {
            Log.w(TAG, "Not starting service, current password empty");
            return false;
        }

        // The no-argument Handler binds to the Looper of the calling thread, so LockManager must
        // be constructed on a thread that has a Looper, and every ExitTask runs on that thread.
        this.handler = new Handler();
        this.toast = new Toast(this.context);
        this.toast.setDuration(Toast.LENGTH_SHORT);

        this.pendingExits = new HashMap();
        this.lockedApps = new HashMap();
        // Every stored locked package starts as TRUE, so each needs the locker on first entry.
        Iterator iterator = PreferenceStore.getLockedPackages(this.context).iterator();
        while (iterator.hasNext()) {
            this.lockedApps.put((String) iterator.next(), Boolean.TRUE);
        }

        int delayTime = this.preferences.getParsedInt(R.string.pref_key_delay_time, R.string.pref_values_delay_lock_time_immediately);
        // Example: a stored delay of 30 gives 30000 ms, and a stored 0 gives 0, which means relock
        // as soon as the app is left.
        this.delayMillis = (long) (delayTime * 1000);
        // A negative delay means apps are only locked again when the screen turns off
        if (delayTime < 0) {
            // 86400000 ms is 24 hours, so even when this value is posted as an ordinary delay the
            // app stays unlocked for a day unless the screen turns off first.
            this.delayMillis = 86400000;
        }

        this.enabled = true;

        this.showHint = this.preferences.getBoolean(R.string.pref_key_display_lock_mode_hint, R.bool.pref_def_display_lock_mode_hint);
        this.enterOnceUnlockAll = this.preferences.getBoolean(R.string.pref_key_enter_once_unlock_all, R.bool.pref_def_enter_once_unlock_all);
        return true;
    }

    private void resetAll() {
        // Marks every locked package as needing the locker again, and setValue leaves the key set
        // unchanged.
        Iterator iterator = this.lockedApps.entrySet().iterator();
        while (iterator.hasNext()) {
            ((Map.Entry) iterator.next()).setValue(Boolean.TRUE);
        }
    }

    private void onPackageLeft(String leftPackage, String enteredPackage) {
        if (this.lockedApps != null && this.lockedApps.containsKey(leftPackage)) {
            handleAppSwitch(leftPackage, enteredPackage);
        }
    }

    private void onPackageEntered(String enteredPackage, String leftPackage) {
        if (this.lockedApps != null && this.lockedApps.containsKey(enteredPackage)) {
            onLockedAppOpened(enteredPackage, leftPackage);
        }
    }

    private void handleAppSwitch(String leftPackage, String enteredPackage) {
        schedulePendingExit(leftPackage);
        // When the entered package is also locked, the locker is left up because onPackageEntered
        // will show it or skip it for that package. Otherwise the locker for the left app is
        // hidden.
        if (this.lockedApps == null || !this.lockedApps.containsKey(enteredPackage)) {
            this.hideLocker(leftPackage, enteredPackage);
        }
    }

    private void onLockedAppOpened(String enteredPackage, String leftPackage) {
        // The caller has already checked that the key exists, so get returns a Boolean here and
        // the unboxing cannot meet a missing entry.
        if (((Boolean) this.lockedApps.get(enteredPackage)).booleanValue()) {
            showLocker(enteredPackage, leftPackage);
        } else {
            showLockToast();
        }
        // Runs after the state check, so an app re-entered before its delay runs out stays
        // unlocked and its pending relock is dropped.
        cancelPendingExit(enteredPackage);
    }

    private void cancelPendingExit(String packageName) {
        if (this.pendingExits != null && this.pendingExits.containsKey(packageName)) {
            this.handler.removeCallbacks((Runnable) this.pendingExits.get(packageName));
            this.pendingExits.remove(packageName);
        }
    }

    private void schedulePendingExit(String packageName) {
        // Only an app marked FALSE (unlocked) needs scheduling, because one still marked TRUE is
        // already locked.
        if (!((Boolean) this.lockedApps.get(packageName)).booleanValue()) {
            // Example: with delay 0 the app relocks at once, and with 5000 an ExitTask is posted
            // for 5 s later. With the 24-hour value and enterOnceUnlockAll, every app is marked
            // unlocked until screen off; without enterOnceUnlockAll, an ExitTask is posted 24
            // hours out.
            if (this.delayMillis == 0) {
                onLockedAppExit(packageName);
            } else if (this.delayMillis != 86400000 || !this.enterOnceUnlockAll) {
                ExitTask exitTask = new ExitTask(packageName);
                this.handler.postDelayed(exitTask, this.delayMillis);
                this.pendingExits.put(packageName, exitTask);
            } else {
                dropAll();
            }
        }
    }

    private void showLockToast() {
        // No hint is shown for immediate relock, since the app locks again the moment it is left,
        // and none when the hint preference is off.
        if (delayMillis != 0 && showHint) {
            // With the 24-hour value, enterOnceUnlockAll picks the all-apps screen-off text and
            // otherwise the single-app screen-off text. Any other nonzero delay picks the
            // after-delay text.
            String message = delayMillis == 86400000 ? !enterOnceUnlockAll ? context.getResources().getString(R.string.app_will_be_locked_at_device_screen_off) : context.getResources().getString(R.string.all_apps_will_be_locked_at_device_screen_off) : context.getResources().getString(R.string.app_will_be_locked_after_delay_time);
            // Below Android 12, a custom view holding the notification icon and the message is
            // built and shown near the top of the screen. From 12 on, only the text is set on the
            // toast.
            if (!AppUtils.isAtLeastAndroid12()) {
                LinearLayout linearLayout = new LinearLayout(context);
                linearLayout.setBackgroundResource(R.drawable.toast_bg);
                TextView textView = new TextView(context);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.leftMargin = context.getResources().getDimensionPixelOffset(R.dimen.toast_customize_padding);
                textView.setTextColor(ContextCompat.getColor(context, R.color.white));
                textView.setTextSize(15);
                textView.setGravity(Gravity.CENTER_VERTICAL);
                textView.setLayoutParams(layoutParams);
                textView.setText(message);
                ImageView imageView = new ImageView(context);
                imageView.setImageResource(R.drawable.ic_notification);
                linearLayout.addView(imageView);
                linearLayout.addView(textView);
                // toast is null when init stopped early for lack of a password.
                if (toast == null) {
                    return;
                }
                toast.setView(linearLayout);
                toast.setGravity(Gravity.TOP, 0, 50);
            } else if (toast == null) {
                return;
            } else {
                toast.setText(message);
            }
            toast.show();
        }
    }

    private void showLocker(String packageName, String leftPackage) {
        Log.d(TAG, "showLocker " + packageName);
        // On R and later the service overlay is used unless the package matches the
        // settings-package check or is in packageInstallerPackages. Before R it is used only when
        // overlays can be drawn.
        if (AppUtils.isAtLeastR()
                ? !("com.android.settings".contains(packageName) || AppListAdapter.packageInstallerPackages.contains(packageName))
                : AppUtils.canDrawOverlaysSafe(this.context)) {
            Intent createLockIntent = LockService.createLockIntent(this.context, packageName);
            createLockIntent.putExtra(LockService.EXTRA_TARGET_PACKAGE_NAME, packageName);
            createLockIntent.putExtra(LockService.EXTRA_TIME, System.currentTimeMillis());
            try {
                ContextCompat.startForegroundService(context, createLockIntent);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        } else {
            // Fallback: hide any locker for the left package, then open LockServiceActivity in a
            // fresh task without animation, carrying the same target package and time extras.
            this.hideLocker(leftPackage, packageName);
            Intent intent = new Intent(this.context, LockServiceActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            intent.putExtra(LockService.EXTRA_TARGET_PACKAGE_NAME, packageName);
            intent.putExtra(LockService.EXTRA_TIME, System.currentTimeMillis());
            this.context.startActivity(intent);
        }
    }

    private void dropAll() {
        // Marks every locked package as unlocked, so a single unlock covers all apps until the
        // next screen off.
        Iterator iterator = this.lockedApps.entrySet().iterator();
        while (iterator.hasNext()) {
            ((Map.Entry) iterator.next()).setValue(Boolean.FALSE);
        }
    }

    @Override
    public void onReset() {
    }

    @Override
    public void onAppUnlocked(String packageName) {
        // Only packages already in the map are updated, so an unlock report for an unknown package
        // adds no entry.
        if (this.lockedApps != null && this.lockedApps.containsKey(packageName)) {
            this.lockedApps.put(packageName, Boolean.FALSE);
        }
    }

    @Override
    public void onScreenOff() {
        // Relocks every app on screen off. An ExitTask that is already posted stays on the
        // handler, and when it runs it sets TRUE again, which changes nothing.
        if (this.enabled) {
            this.resetAll();
        }
    }

    @Override
    public void onAppChanged(String leftPackage, String enteredPackage) {
        Log.d(TAG, "appchanged  (" + leftPackage + ">" + enteredPackage + ")");
        // Leaving is handled first, so handleAppSwitch can schedule the exit and decide whether to
        // hide the locker before onPackageEntered shows it or cancels a pending exit for the
        // entered app.
        this.onPackageLeft(leftPackage, enteredPackage);
        this.onPackageEntered(enteredPackage, leftPackage);
    }

    @Override
    public void lockSystemUi() {
        // System UI is locked only when its package is in the locked set, and the call goes
        // straight to LockService without changing lockedApps.
        if (lockedApps != null && this.lockedApps.containsKey("com.android.systemui")) {
            LockService.showLockFor(context, "com.android.systemui");
        }
    }

    @Override
    public void unlockSystemUi() {
        if (lockedApps != null && this.lockedApps.containsKey("com.android.systemui")) {
            LockService.hideLock(context, "com.android.systemui");
        }
    }

    @Override
    public void onLockedAppExit(String packageName) {
        Log.d(TAG, "LockedAppExit " + packageName);
        if (this.lockedApps != null && this.lockedApps.containsKey(packageName)) {
            // Setting TRUE makes the next entry show the locker. Both the immediate relock and
            // ExitTask end here.
            this.lockedApps.put(packageName, Boolean.TRUE);
        }
    }

    /**
     * Runnable posted by schedulePendingExit. Its run calls onLockedAppExit on the handler thread,
     * relocking the package once the delay has passed.
     */
    private class ExitTask implements Runnable {

        private final String packageName;

        public ExitTask(String packageName) {
            this.packageName = packageName;
        }

        @Override
        public void run() {
            onLockedAppExit(packageName);
        }
    }
}
