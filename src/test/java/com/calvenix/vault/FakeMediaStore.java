/*
 * An in-memory SQLite ContentProvider is registered under the media authority and stands in for
 * the system media store in tests. add writes a real file under external storage and inserts one
 * row with the MediaStore column names describing it. query, getType and delete turn the Uri into
 * a WHERE clause: a numeric last segment becomes an _id match, and /images/ or /video/ in the path
 * becomes a media_type match. install must run before any code under test queries media.
 */
package com.calvenix.vault;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Test fixture: the "media" provider, one table of the files each test makes. */
public class FakeMediaStore extends ContentProvider {
    /**
     * Created in onCreate and lives only as long as this provider instance.
     */
    private SQLiteDatabase db;

    public static FakeMediaStore install() {
        // setupContentProvider creates the provider, calls onCreate and registers it under the
        // media authority for the test.
        return Robolectric.setupContentProvider(FakeMediaStore.class, "media");
    }

    /** Writes a file under the storage root and lists it; returns its content Uri. */
    public Uri add(String relativePath, String mime) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), relativePath);
        // Creates nested folders such as DCIM/Camera before writing.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The content is "content of " plus the path, so its size depends on the path. For
            // example, DCIM/b.jpg gives 11 + 10 = 21 bytes.
            out.write(("content of " + relativePath).getBytes());
        }
        ContentValues v = new ContentValues();
        v.put("_data", file.getPath());
        v.put("_display_name", file.getName());
        v.put("title", file.getName());
        v.put("mime_type", mime);
        // Types starting with video get media_type 3 and everything else gets 1, including
        // non-images such as application/pdf.
        v.put("media_type", mime.startsWith("video") ? 3 : 1);
        // The hash of the lowercased parent path makes all files in one folder share a bucket_id.
        // The display name is the folder's last segment, for example Camera.
        v.put("bucket_id", file.getParent().toLowerCase().hashCode());
        v.put("bucket_display_name", file.getParentFile().getName());
        v.put("_size", file.length());
        return ContentUris.withAppendedId(Uri.parse("content://media/external/file"), db.insert("files", null, v));
    }

    @Override
    public boolean onCreate() {
        // A null name makes SQLite open an in-memory database.
        db = SQLiteDatabase.create(null);
        // datetaken, width, height, orientation and date_modified exist so queries asking for them
        // succeed, but add leaves them null.
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT, title TEXT,"
                + " mime_type TEXT, media_type INTEGER, bucket_id INTEGER, bucket_display_name TEXT, _size INTEGER,"
                + " datetaken INTEGER, width INTEGER, height INTEGER, orientation INTEGER, date_modified INTEGER)");
        return true;
    }

    /**
     * Combines the caller's selection with the Uri's constraints. For example, selection x on
     * .../images/media gives (x) AND media_type=1, while .../file/7 with no selection gives _id=7.
     */
    private static String where(Uri uri, String selection) {
        String id = uri.getLastPathSegment().matches("\\d+") ? "_id=" + uri.getLastPathSegment() : null;
        String type = uri.getPath().contains("/images/") ? "media_type=1" : uri.getPath().contains("/video/") ? "media_type=3" : null;
        String w = selection;
        for (String s : new String[]{id, type}) if (s != null) w = w == null ? s : "(" + w + ") AND " + s;
        return w;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        return db.query("files", projection, where(uri, selection), args, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        try (Cursor c = query(uri, new String[]{"mime_type"}, null, null, null)) {
            // Returns the mime_type of the first matching row, or null if no row matches.
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return db.delete("files", where(uri, selection), args);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Rows are created only through add; inserts through a resolver change nothing and return
        // null.
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
