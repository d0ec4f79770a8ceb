/*
 * Describes one row of the app list and defines how rows sort and compare. compareTo orders rows
 * by group, puts each group's title before its items, then sorts by title ignoring case. equals
 * and hashCode match lockable items by package and type, and titles and the ad row by title and
 * type.
 */
package app.applist;

/**
 * One row of the app list: a lockable item (app, system item, switch) or a group title or the ad.
 * Types: 1 app, 2 "Apps" title, 3 system item, 4 "System" title, 5 switch item, 6 "Switch" title,
 * 7 important app, 8 ad, 9 "Important" title; 0 in the change-icon list.
 */
public class AppItem implements Comparable<AppItem> {
    public boolean locked;
    public String packageName;
    public String title;
    public int type;

    // titles and the ad row have no package; "" keeps package comparisons safe
    public AppItem(String title, int type) {
        this(title, "", type);
    }

    public AppItem(String label, String packageName, int type) {
        this.title = label;
        this.packageName = packageName;
        this.type = type;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getName() {
        return title;
    }

    public boolean isApp() {
        // Types 1, 3, 5 and 7 are lockable items; every other type is a title, the ad row or a
        // change-icon row.
        return type == 1 || type == 3 || type == 5 || type == 7;
    }

    public boolean isAd() {
        return type == 8;
    }

    // Important first, then System, Switch, Apps; each title right before its items.
    private int group() {
        switch (type) {
            case 9: case 7: return 0;
            case 4: case 3: return 1;
            case 6: case 5: return 2;
            default: return 3;
        }
    }

    @Override
    public int compareTo(AppItem other) {
        // Example: a type 3 item (group 1) against a type 1 item (group 3) gives -2, so system
        // items sort first.
        if (group() != other.group()) return group() - other.group();
        boolean title1 = !isApp(), title2 = !other.isApp();
        // Within a group a title sorts before items; null titles compare as empty strings.
        if (title1 != title2) return title1 ? -1 : 1;
        String a = title == null ? "" : title, b = other.title == null ? "" : other.title;
        return a.compareToIgnoreCase(b);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof AppItem)) return false;
        AppItem other = (AppItem) o;
        return type == other.type && packageName.equals(other.packageName) && (isApp() || String.valueOf(title).equals(other.title));
    }

    @Override
    public int hashCode() {
        // Built from the same fields equals checks, so equal rows get equal hashes.
        return (isApp() ? packageName : String.valueOf(title)).hashCode() * 31 + type;
    }
}
