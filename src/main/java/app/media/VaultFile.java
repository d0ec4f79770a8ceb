/*
 * Models one hidden file and moves its bytes in and out of the vault folder on external storage.
 * The constructors only gather source metadata. encrypt then copies the source to a unique file
 * under the vault subfolder for its folderId and fills in the vault path, names, size and dates.
 * decrypt copies that vault file to one of three targets chosen by mode. Both go through
 * uniqueFile, which never reuses an existing name, and copy, which creates the parent folder and
 * removes a partly written target on failure.
 */
package app.media;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import app.prefs.AppUtils;
import database.VaultDatabase;
import files.MediaUtils;
import storage.CacheDirHelper;

/**
 * One hidden file: a row of the vault's files table. Each field is one column. encrypt copies the
 * source into the vault folder and decrypt copies the vault file out; FileHider deletes the other
 * side, so each is a move in the end.
 */
public class VaultFile {

    /**
     * Relative to the external storage root; the leading dot makes it a hidden folder.
     */
    public static final String VAULT_DIR = "/.Acme_Media_DoNotDelete/";
    public static final String UNHIDE_DIR = "/Acme_Media/Unhide/";

    private long vaultId;
    private String name;
    private long folderId;
    private String mimeType;
    /** "path" column, relative to the storage root. */
    private String vaultPath;
    /** "thumb_path" column, relative to the storage root. */
    private String thumbPath;
    private String originalName;
    private String sourcePath;
    private long createDate;
    private long addedDate;
    private String resolution;
    private long size;
    private int orientation;

    public VaultFile() {
    }

    /** A file picked with the system picker. */
    public VaultFile(long mediaId, long folderId, String mimeType, String displayName, String path,
                     String resolution, long size, int status, int orientation) {
        // The display name becomes the title and the create date starts at 0, so encrypt later
        // takes the date from the source file.
        this(displayName, folderId, 0, mimeType, path, resolution, size, status, orientation);
    }

    /** A gallery item. */
    public VaultFile(String title, long folderId, long dateAdded, String mimeType, String path,
                     String resolution, long size, int status, int orientation) {
        this.name = title;
        this.folderId = folderId;
        this.createDate = dateAdded;
        this.mimeType = mimeType;
        this.sourcePath = path;
        this.resolution = resolution;
        this.size = size;
        this.orientation = orientation;
    }

    /** A file shared into the app. */
    public VaultFile(String path, long folderId, String name, String mimeType, long size, long dateModified,
                     long duration, int status, int orientation) {
        // dateModified becomes the create date and the resolution is left null.
        this(name, folderId, dateModified, mimeType, path, null, size, status, orientation);
    }

    /** Copies the source file into the vault folder and fills in the vault columns. */
    public void encrypt() throws IOException {
        File source = new File(sourcePath);
        // Each folder id gets its own subfolder; for example, folderId 5 gives
        // /.Acme_Media_DoNotDelete/5/.
        String dir = VAULT_DIR + folderId + "/";
        String suffix = MediaUtils.isVideo(mimeType) ? ".encrypt_video" : "";
        // The stored name is the current time in ms, plus .encrypt_video for videos, so the
        // original file name does not appear on disk.
        File target = uniqueFile(new File(Environment.getExternalStorageDirectory(), dir),
                System.currentTimeMillis() + suffix);
        // The copy runs before any field changes, so a failed copy leaves this object as it was.
        copy(source, target);
        vaultPath = dir + target.getName();
        // The thumbnail path points at the vault copy itself.
        thumbPath = vaultPath;
        // Fields that are already set are kept; only empty ones are taken from the source file.
        if (originalName == null) originalName = source.getName();
        if (name == null) name = originalName;
        if (size == 0) size = source.length();
        if (createDate == 0) createDate = source.lastModified();
        addedDate = System.currentTimeMillis();
    }

    /**
     * Copies the vault file out: mode 0 to its original path (never over an existing file), 1 into
     * the Unhide folder, 2 into the share dir. Mode 1 updates the source path to the new place.
     */
    public void decrypt(Context context, int mode, VaultDatabase database) throws IOException {
        File target;
        if (mode == 0) {
            target = new File(sourcePath);
            // Restoring to the original place refuses to overwrite an existing file.
            if (target.exists()) throw new IOException(target + " exists");
        } else if (mode == 1) {
            target = uniqueFile(new File(Environment.getExternalStorageDirectory(), UNHIDE_DIR), originalName);
        } else if (mode == 2) {
            target = uniqueFile(CacheDirHelper.getTempDir(context), originalName);
        } else {
            throw new IOException("Unknown mode " + mode);
        }
        copy(new File(Environment.getExternalStorageDirectory(), vaultPath), target);
        // Only the Unhide copy becomes the new source path; a mode 2 copy leaves sourcePath
        // unchanged.
        if (mode == 1) sourcePath = target.getPath();
    }

    private static File uniqueFile(File dir, String fileName) {
        File file = new File(dir, fileName);
        // Example: if a.jpg exists, the loop tries (1) a.jpg, then (2) a.jpg, until a name is
        // free.
        for (int i = 1; file.exists(); i++) file = new File(dir, "(" + i + ") " + fileName);
        return file;
    }

    private static void copy(File from, File to) throws IOException {
        File dir = to.getParentFile();
        // The parent folder is created on demand; if that fails, the copy stops before any file is
        // opened.
        if (!dir.isDirectory() && !dir.mkdirs()) throw new IOException("Cannot create " + dir);
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            AppUtils.copyStream(in, out);
        } catch (IOException e) {
            // The partly written target is deleted before the error is rethrown, so no half copy
            // is left behind.
            to.delete();
            throw e;
        }
    }

    public long getVaultId() { return vaultId; }
    public void setVaultId(long vaultId) { this.vaultId = vaultId; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public long getFolderId() { return folderId; }
    public void setFolderId(long folderId) { this.folderId = folderId; }
    public String getMimeType() { return mimeType; }
    public void setMimeType(String mimeType) { this.mimeType = mimeType; }
    public String getVaultRelativePath() { return vaultPath; }
    public void setVaultPath(String vaultPath) { this.vaultPath = vaultPath; }
    public String getThumbPath() { return thumbPath; }
    public void setThumbPath(String thumbPath) { this.thumbPath = thumbPath; }
    public String getOriginalName() { return originalName; }
    public void setOriginalName(String originalName) { this.originalName = originalName; }
    public String getSourcePath() { return sourcePath; }
    public void setSourcePath(String sourcePath) { this.sourcePath = sourcePath; }
    public long getCreateDate() { return createDate; }
    public void setCreateDate(long createDate) { this.createDate = createDate; }
    public long getAddedDate() { return addedDate; }
    public void setAddedDate(long addedDate) { this.addedDate = addedDate; }
    public String getResolution() { return resolution; }
    public void setResolution(String resolution) { this.resolution = resolution; }
    public long getSize() { return size; }
    public void setSize(long size) { this.size = size; }
    public void setOrientation(int orientation) { this.orientation = orientation; }
}
