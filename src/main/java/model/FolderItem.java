/*
 * Plain holder for one gallery bucket: its id, its name, its cover and parent paths, an item count
 * and a selection flag, all read by FolderAdapter for its rows.
 */
package model;

/** One MediaStore bucket of the in-app gallery, with the number of its items. */
public class FolderItem {
    private long folderId;
    private String name;
    private String thumbPath;
    private String parentPath;
    /** The item that opened the bucket counts as its first. */
    private int count = 1;
    private boolean selected;

    public long getFolderId() { return folderId; }
    public void setFolderId(long folderId) { this.folderId = folderId; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getThumbPath() { return thumbPath; }
    public void setThumbPath(String thumbPath) { this.thumbPath = thumbPath; }
    public String getParentPath() { return parentPath; }
    public void setParentPath(String parentPath) { this.parentPath = parentPath; }
    public int getCount() { return count; }
    /**
     * Called once per further item, so a bucket with three items starts at 1 and is raised twice
     * to 3.
     */
    public void increaseCount() { count++; }
    public boolean isSelected() { return selected; }
    /**
     * FolderAdapter reads this for the check mark, together with its own selection checks.
     */
    public void setSelected(boolean selected) { this.selected = selected; }
}
