/*
 * Works out a file's metadata from a Uri in the constructor, trying several sources in order. A
 * file: Uri gives the path directly. Other Uris are queried through the ContentResolver, and
 * document Uris still without a path have their id turned into a path or into a MediaStore lookup.
 * Anything still missing is filled from the file on disk, then from the name's extension, then,
 * for images, from a bounds-only decode. read is the shared query step: it copies each column it
 * finds and keeps the current value for the rest.
 */
package app.media;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import java.io.File;

import files.MediaUtils;

/**
 * What the vault needs to know about a picked or shared Uri: the file's path on storage, its name,
 * type, size, dates and, for media, resolution and duration.
 */
public class UriFileInfo {

    /**
     * -1 means no MediaStore id was found.
     */
    private long mediaId = -1;
    private String path;
    private String displayName;
    private String mimeType;
    private long size;
    private long dateModified;
    private long duration;
    private int width;
    private int height;

    public UriFileInfo(Context context, Uri uri) {
        ContentResolver resolver = context.getContentResolver();
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            path = uri.getPath();
        } else {
            mimeType = resolver.getType(uri);
            // A null selection queries the Uri's own row; the type from getType stays unless the
            // row has a MIME type column.
            read(resolver, uri, null, null);
            if (path == null && DocumentsContract.isDocumentUri(context, uri)) {
                // Document ids: "primary:DCIM/a.jpg", "image:12" (media) or "raw:/storage/.../a.pdf".
                String[] id = DocumentsContract.getDocumentId(uri).split(":", 2);
                // id[0] is the kind before the first colon and id[1] is the rest, which may itself
                // contain colons.
                if ("primary".equals(id[0])) {
                    path = new File(Environment.getExternalStorageDirectory(), id[1]).getPath();
                } else if ("raw".equals(id[0])) {
                    path = id[1];
                } else if (id.length == 2) {
                    // Other kinds, such as image, are looked up in the external Files table by
                    // their numeric _id.
                    read(resolver, MediaStore.Files.getContentUri("external"), "_id=?", new String[]{id[1]});
                }
            }
        }
        if (path != null) {
            File file = new File(path);
            if (displayName == null) displayName = file.getName();
            // Zero counts as unknown for size and date, so values from the query are kept and only
            // gaps are filled from the file.
            if (size == 0) size = file.length();
            if (dateModified == 0) dateModified = file.lastModified();
        }
        if (mimeType == null && displayName != null) {
            // The name is encoded first so that spaces and other characters do not stop the
            // extension from being found.
            String ext = MimeTypeMap.getFileExtensionFromUrl(Uri.encode(displayName));
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase());
        }
        if (width == 0 && path != null && MediaUtils.isImage(mimeType)) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // With inJustDecodeBounds only the dimensions are read and no bitmap is kept; if
            // decoding fails, -1 ends up in width and height.
            BitmapFactory.decodeFile(path, options);
            width = options.outWidth;
            height = options.outHeight;
        }
    }

    private void read(ContentResolver resolver, Uri uri, String selection, String[] args) {
        try (Cursor c = resolver.query(uri, null, selection, args, null)) {
            if (c == null || !c.moveToFirst()) return;
            mediaId = getLong(c, MediaStore.MediaColumns._ID, mediaId);
            path = getString(c, MediaStore.MediaColumns.DATA, path);
            displayName = getString(c, OpenableColumns.DISPLAY_NAME, displayName);
            mimeType = getString(c, MediaStore.MediaColumns.MIME_TYPE, mimeType);
            size = getLong(c, OpenableColumns.SIZE, size);
            // MediaStore keeps seconds.
            dateModified = getLong(c, MediaStore.MediaColumns.DATE_MODIFIED, dateModified / 1000) * 1000;
            duration = getLong(c, "duration", duration);
            width = (int) getLong(c, "width", width);
            height = (int) getLong(c, "height", height);
        } catch (Exception e) {
            // A failed query is only logged, and the fields keep whatever they held before.
            e.printStackTrace();
        }
    }

    private static String getString(Cursor c, String column, String fallback) {
        int i = c.getColumnIndex(column);
        // A missing column (index -1) or a null cell gives the fallback.
        return i < 0 || c.isNull(i) ? fallback : c.getString(i);
    }

    private static long getLong(Cursor c, String column, long fallback) {
        int i = c.getColumnIndex(column);
        return i < 0 || c.isNull(i) ? fallback : c.getLong(i);
    }

    public long getMediaId() { return mediaId; }
    public String getPath() { return path; }
    public String getDisplayName() { return displayName; }
    public String getMimeType() { return mimeType; }
    public long getSize() { return size; }
    public long getDateModified() { return dateModified; }
    public long getDuration() { return duration; }
    public String getResolution() { return MediaUtils.formatResolution(width, height); }
}
