/*
 * Static helpers that map vault-relative paths to absolute ones under external storage, check
 * Uris, delete single files and print byte counts.
 */
package fileio;

import android.content.ContentResolver;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.util.Locale;

/** File helpers of the vault. Vault paths are stored relative to the external storage root. */
public class FileIoUtils {

    /** Deletes one file or empty directory; never a tree. */
    public static boolean delete(File file) {
        // A null file gives false rather than an exception.
        return file != null && file.delete();
    }

    /** The absolute path of a path relative to the storage root, or null for null. */
    public static String resolve(String relativePath) {
        if (relativePath == null) return null;
        return new File(Environment.getExternalStorageDirectory(), relativePath).getPath();
    }

    /** Content Uris, and file Uris of existing files. */
    public static boolean isValidFile(Uri uri) {
        if (uri == null) return false;
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) return true;
        // Content Uris are accepted without being opened; file Uris need a regular file, so a
        // directory fails.
        return ContentResolver.SCHEME_FILE.equals(uri.getScheme()) && new File(uri.getPath()).isFile();
    }

    public static String formatSize(long size) {
        // Below 1024 the exact count is printed, e.g. "1023 B".
        if (size < 1024) return size + " B";
        String[] units = {"KB", "MB", "GB", "TB"};
        double value = size;
        int unit = -1;
        // 1536 divides once to 1.5 and prints "1.5 KB". The units stop at TB, so 2^50 bytes prints
        // "1024.0 TB". Locale.US keeps a dot as the decimal separator.
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.1f %s", value, units[unit]);
    }
}
