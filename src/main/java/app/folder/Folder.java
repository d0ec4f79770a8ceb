/*
 * Plain data holder for one vault folder, with its id, name, file count, thumbnail path and cover
 * position, read and written through getters and setters. FolderAdapter reads the id, name, count
 * and thumbnail path when it binds a grid item or opens a folder.
 */
package app.folder;

public class Folder {

	private long folderId = 0;
	private int fileCount = 0;
	private String name = null;
	private String filePath = null;
	private String thumbPath = null;
	private int coverPosition = 0;
	private boolean selected = false;
	
	public int getFileCount() {
		return this.fileCount;
	}
	
	public int getCoverPosition() {
		return this.coverPosition;
	}
	
	public long getFolderId() {
		return this.folderId;
	}
	
	public String getThumbPath() {
		return this.thumbPath;
	}
	
	public String getName() {
		return this.name;
	}
	
	public void setFileCount(int fileCount) {
		this.fileCount = fileCount;
	}
	
	public void setCoverPosition(int coverPosition) {
		this.coverPosition = coverPosition;
	}
	
	public void setFolderId(long folderId) {
		this.folderId = folderId;
	}
	
	public void setThumbPath(String thumbPath) {
		this.thumbPath = thumbPath;
	}
	
	public void setName(String name) {
		this.name = name;
	}
}
