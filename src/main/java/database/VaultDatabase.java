/*
 * SQLite helper for two tables: folders, and files whose folder_id refers to a folder row. Reads
 * return cursors, ordered by _id, that the caller closes. Writes go through getWritableDatabase
 * one statement at a time. deleteFileRecord is scoped by the folder last passed to
 * setCurrentFolder, so that call must come first.
 */
package database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The vault's folders and hidden files. Paths in the files table are relative to the external
 * storage root. SQLite writes every change at once, so save has nothing left to flush.
 */
public class VaultDatabase extends SQLiteOpenHelper {

    private static final String FOLDERS = "folders";
    private static final String FILES = "files";
    /**
     * -1 until setCurrentFolder runs, so before then deleteFileRecord matches only rows whose
     * folder_id is -1.
     */
    private long currentFolderId = -1;

    public VaultDatabase(Context context) {
        // Version 1; changing this number is what makes SQLiteOpenHelper call onUpgrade.
        super(context, "vault.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE folders (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, folder_type INTEGER,"
                + " folder_image_file_id INTEGER, create_date_utc INTEGER, view_mode INTEGER, sort_mode INTEGER)");
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, folder_id INTEGER,"
                + " type TEXT, path TEXT, thumb_path TEXT, org_name TEXT, org_path TEXT, create_date_utc INTEGER,"
                + " added_date_utc INTEGER, resolution TEXT, size INTEGER, status INTEGER, orientation INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public Cursor getFolders(int folderType) {
        // Filters on folder_type with a bound argument; getFolders(1) gives every type-1 folder in
        // row id order.
        return getReadableDatabase().query(FOLDERS, null, "folder_type=?",
                new String[]{String.valueOf(folderType)}, null, null, "_id");
    }

    public long insertFolder(String name, int folderType, int coverPosition, long createDate, int viewMode, int sortMode) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("folder_type", folderType);
        // The folder_image_file_id column stores the coverPosition argument as given.
        values.put("folder_image_file_id", coverPosition);
        values.put("create_date_utc", createDate);
        values.put("view_mode", viewMode);
        values.put("sort_mode", sortMode);
        // Returns the new row id, or -1 when the insert fails.
        return getWritableDatabase().insert(FOLDERS, null, values);
    }

    public boolean renameFolder(long folderId, String name) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        // True only when a row with that id was updated.
        return getWritableDatabase().update(FOLDERS, values, "_id=?", new String[]{String.valueOf(folderId)}) > 0;
    }

    public void deleteFolder(long folderId) {
        String[] args = {String.valueOf(folderId)};
        // File rows go first, then the folder row; each delete runs as its own statement.
        getWritableDatabase().delete(FILES, "folder_id=?", args);
        getWritableDatabase().delete(FOLDERS, "_id=?", args);
    }

    /** Scopes deleteFileRecord to the folder being emptied. */
    public void setCurrentFolder(long folderId) {
        currentFolderId = folderId;
    }

    public void deleteFileRecord(long id) {
        // Both conditions must hold, so an id that belongs to another folder deletes nothing.
        getWritableDatabase().delete(FILES, "_id=? AND folder_id=?",
                new String[]{String.valueOf(id), String.valueOf(currentFolderId)});
    }

    /** A folder's files in a stable order (row ids), so positions stay valid between screens. */
    public Cursor queryFiles(long folderId) {
        return getReadableDatabase().query(FILES, null, "folder_id=?",
                new String[]{String.valueOf(folderId)}, null, null, "_id");
    }

    public long insertFile(String name, long folderId, String type, String path, String thumbPath, String orgName,
                           String orgPath, long createDate, long addedDate, String resolution, long size,
                           int status, int orientation) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("folder_id", folderId);
        values.put("type", type);
        values.put("path", path);
        values.put("thumb_path", thumbPath);
        values.put("org_name", orgName);
        values.put("org_path", orgPath);
        values.put("create_date_utc", createDate);
        values.put("added_date_utc", addedDate);
        values.put("resolution", resolution);
        values.put("size", size);
        values.put("status", status);
        values.put("orientation", orientation);
        // insertOrThrow throws an SQLException on failure instead of returning -1 as insertFolder
        // does.
        return getWritableDatabase().insertOrThrow(FILES, null, values);
    }

    public void deleteFile(long id) {
        // Deletes by id alone, whatever the folder.
        getWritableDatabase().delete(FILES, "_id=?", new String[]{String.valueOf(id)});
    }

    /** Closes the connection; the next call opens the database file afresh. */
    public void reload() {
        close();
    }

    public void save() {
    }
}
