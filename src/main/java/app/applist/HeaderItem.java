/*
 * Holds only whether the extended-features header row is shown.
 */
package app.applist;

/**
 * The extended-features header row of the app list.
 */
public class HeaderItem {
    public boolean visible;

    public HeaderItem(boolean visible) {
        this.visible = visible;
    }
}
