/*
 * Static helpers keyed on MIME type prefixes and file paths. They classify types, format a
 * resolution string, make a video thumbnail, and add or remove a file's MediaStore row so that
 * galleries show or hide it.
 */
package files;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/** Media helpers of the vault and the image loader. */
public class MediaUtils {

    public static Bitmap getVideoThumbnail(String path) {
        // MINI_KIND asks for the small thumbnail; ThumbnailUtils returns null when it cannot
        // decode the video.
        return ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
    }

    public static boolean isImage(String mimeType) {
        // A case-sensitive prefix test: "image/png" passes and null fails.
        return mimeType != null && mimeType.startsWith("image/");
    }

    public static boolean isVideo(String mimeType) {
        return mimeType != null && mimeType.startsWith("video/");
    }

    /** "WxH", or "" when a size is unknown. */
    public static String formatResolution(int width, int height) {
        // 1920 and 1080 give "1920x1080"; a zero or negative side gives "".
        return width > 0 && height > 0 ? width + "x" + height : "";
    }

    /** Lets the media scanner list a restored file again. */
    public static void addToMediaStoreImage(File file, Context context) {
        // The callback is null, so nothing is notified when the scan ends.
        MediaScannerConnection.scanFile(context, new String[]{file.getPath()}, new String[]{"image/*"}, null);
    }

    public static void addToMediaStoreVideo(File file, Context context) {
        MediaScannerConnection.scanFile(context, new String[]{file.getPath()}, new String[]{"video/*"}, null);
    }

    /** Drops a hidden file's row, so galleries stop listing it. */
    public static void removeFromMediaStoreImage(File file, Context context) {
        remove(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, file, context);
    }

    public static void removeFromMediaStoreVideo(File file, Context context) {
        remove(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, file, context);
    }

    private static void remove(Uri uri, File file, Context context) {
        try {
            // Matches rows whose DATA column equals the path exactly. Any error is printed and
            // swallowed, so callers see no failure.
            context.getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + "=?", new String[]{file.getPath()});
        } catch (Exception e) {
            // Without write access to the MediaStore the scanner drops the row on its next pass.
            e.printStackTrace();
        }
    }
}
