/*
 * Feeds foreground changes to a LockManager that is held only while the service is connected. The
 * static instance lets other code reach the running service to reload settings, forget the app in
 * front, or report an unlock. onDestroy clears both the instance and the manager, and events
 * arriving after that are ignored by the null check.
 */
package com.calvenix.applock.receivers;

import android.accessibilityservice.AccessibilityService;
import android.view.accessibility.AccessibilityEvent;

import app.lock.LockManager;
import app.prefs.PreferenceStore;

/**
 * The second lock engine: while the user has switched it on in the accessibility settings, window
 * changes report the app in front to its own LockManager, as MonitorService does by polling.
 */
public class MyAccessibilityService extends AccessibilityService {

    private static MyAccessibilityService instance;

    private LockManager lockManager;
    private String lastPackage;

    /** The running service, or null when it is switched off. */
    public static MyAccessibilityService getInstance() {
        return instance;
    }

    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();
        instance = this;
        restart();
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        if (event == null || event.getEventType() != AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED
                || event.getPackageName() == null || lockManager == null) {
            return;
        }
        String packageName = event.getPackageName().toString();
        // Only real switches are reported. Repeated events from the same app are dropped, and so
        // are events from this app's own windows, which also leave lastPackage untouched. For
        // example, in A, then own window, then A, the return to A is not reported as a new switch.
        if (!packageName.equals(lastPackage) && !packageName.equals(getPackageName())) {
            lockManager.onAppChanged(lastPackage, packageName);
            lastPackage = packageName;
        }
    }

    @Override
    public void onInterrupt() {
    }

    @Override
    public void onDestroy() {
        instance = null;
        lockManager = null;
        super.onDestroy();
    }

    /** Reloads the locked apps and settings. */
    public void restart() {
        // Replaces the manager with one built from the current preferences. Clearing lastPackage
        // makes the next window change count as a switch, even when it comes from the app already
        // in front.
        lockManager = new LockManager(this, new PreferenceStore(this));
        lastPackage = null;
    }

    /** Forgets the app in front, so the next window change counts as a switch. */
    public void release() {
        lastPackage = null;
    }

    /** The package was just unlocked on the lock screen. */
    public void notifyPackageResumed(String packageName) {
        if (lockManager != null) {
            lockManager.onAppUnlocked(packageName);
        }
    }
}
