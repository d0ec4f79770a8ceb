package app.lock;

/**
 * LockManager treats onAppChanged's arguments as the package left, then the package entered.
 */
public interface LockListener {
    void onAppUnlocked(String packageName);

    void onAppChanged(String leftPackage, String enteredPackage);

    void onLockedAppExit(String packageName);

    void lockSystemUi();

    void unlockSystemUi();

    void onReset();

    void onScreenOff();

    // Names MonitorService calls.
    default void onAppSwitched(String left, String entered) { onAppChanged(left, entered); }

    default void onPackageResumed(String packageName) { onAppUnlocked(packageName); }

    default void onPackageChanged(String packageName) { onLockedAppExit(packageName); }

    default void onScreenOn() { }

    default void onRecentAppsPressed() { lockSystemUi(); } // shows the System UI lock

    default void onHomePressed() { unlockSystemUi(); } // hides it
}
