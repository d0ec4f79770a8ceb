/*
 * Plain mutable holder for one image or video row of the gallery. Fields are stored and returned
 * as given, with no checks or derived values, so null strings and zero numbers pass straight
 * through.
 */
package model;

/** One MediaStore image or video row of the in-app gallery. */
public class MediaItem {
    /**
     * Numeric fields start at 0 and selected starts at false until they are set.
     */
    private long id;
    private String title;
    private String mimeType;
    private String path;
    private String originalPath;
    private String thumbPath;
    /**
     * Kept as a ready-made string; no separate width or height is stored.
     */
    private String resolution;
    private String albumName;
    /**
     * bucketName and folderId are stored independently, and nothing here keeps them consistent
     * with each other.
     */
    private String bucketName;
    private long size;
    private long folderId;
    private long dateAdded;
    private long dateModified;
    /**
     * A per-row pick flag that callers set and read; the item itself never changes it.
     */
    private boolean selected;

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getMimeType() { return mimeType; }
    public void setMimeType(String mimeType) { this.mimeType = mimeType; }
    public String getPath() { return path; }
    public void setPath(String path) { this.path = path; }
    public void setOriginalPath(String originalPath) { this.originalPath = originalPath; }
    public String getThumbPath() { return thumbPath; }
    public void setThumbPath(String thumbPath) { this.thumbPath = thumbPath; }
    public String getResolution() { return resolution; }
    public void setResolution(String resolution) { this.resolution = resolution; }
    public void setAlbumName(String albumName) { this.albumName = albumName; }
    public String getBucketName() { return bucketName; }
    public void setBucketName(String bucketName) { this.bucketName = bucketName; }
    public long getSize() { return size; }
    public void setSize(long size) { this.size = size; }
    public long getFolderId() { return folderId; }
    public void setFolderId(long folderId) { this.folderId = folderId; }
    public long getDateAdded() { return dateAdded; }
    public void setDateModified(long dateModified) { this.dateModified = dateModified; }
    public boolean isSelected() { return selected; }
    public void setSelected(boolean selected) { this.selected = selected; }
}
