package app.lock;

/**
 * LockManager treats onAppChanged's arguments as the package left, then the package entered.
 */
public interface LockListener {
    void onAppUnlocked(String str);

    void onAppChanged(String str, String str2);

    void onLockedAppExit(String str);

    void lockSystemUi();

    void unlockSystemUi();

    void onReset();

    void onScreenOff();
}
