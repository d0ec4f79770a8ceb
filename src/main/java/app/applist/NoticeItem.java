/*
 * Holds the icon, text and show flag of one notice; the icon and title are fixed at creation and
 * only the visibility can change.
 */
package app.applist;

/**
 * A status notice at the top of the app list (usage access, lock off, overlay, intruder).
 */
public class NoticeItem {
    private final int iconRes;
    private final String title;
    private boolean visible;

    public NoticeItem(int iconRes, String title, boolean visible) {
        this.iconRes = iconRes;
        this.title = title;
        this.visible = visible;
    }

    public String getTitle() {
        return title;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public int getIconRes() {
        return iconRes;
    }
}
