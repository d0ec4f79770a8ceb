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

    // MonitorService reports the screen turning on; LockManager has nothing to do then.
    default void onScreenOn() { }
}
