/*
 * Static helpers that turn images into bitmaps for a background and store them. They render a
 * drawable into a bitmap, decode a file at a reduced power-of-two sample, rotate a bitmap by the
 * EXIF orientation of its file, make a mutable ARGB_8888 copy for in-place changes, and save the
 * result as JPEG. decodeSampledBitmap takes a minimum size such as the one getScreenSize returns,
 * and applyOrientation takes the degrees that getOrientation reads.
 */
package bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Bitmap helpers for the lock screen background and the background chooser.
 */
public class BitmapUtils {

    /** Draws the drawable into a bitmap of the view's size (or the drawable's own size). */
    public static Bitmap drawableToBitmap(ImageView view, Drawable drawable) {
        // A bitmap-backed drawable gives its own bitmap back without a copy, so the caller shares
        // it with the drawable.
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // The intrinsic size is preferred, and the view's size is used when the drawable reports
        // none (zero or negative). Without a view the size is 0.
        int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : view != null ? view.getWidth() : 0;
        int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : view != null ? view.getHeight() : 0;
        // Both sides are clamped to at least 1 because createBitmap rejects zero sizes.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(w, 1), Math.max(h, 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /** A mutable ARGB_8888 copy that the blur may change in place. */
    public static Bitmap prepareBitmap(Bitmap bitmap) {
        // Null, or a bitmap that is already mutable ARGB_8888, is returned as the same instance.
        // Any other bitmap gets a new copy and the original is left unchanged.
        if (bitmap == null || (bitmap.isMutable() && bitmap.getConfig() == Bitmap.Config.ARGB_8888)) {
            return bitmap;
        }
        return bitmap.copy(Bitmap.Config.ARGB_8888, true);
    }

    /** Decodes the file with the largest power-of-two sample that still covers size. */
    public static Bitmap decodeSampledBitmap(File file, Point size) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The bounds-only pass fills outWidth and outHeight without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        int sample = 1;
        // The sample doubles while the halved image still covers the target on both sides. For a
        // 4000x3000 file and a 1000x700 target: sample 2 gives 2000x1500, which fits, and sample 4
        // gives 1000x750, which fits, but sample 8 gives 500, which does not, so the sample is 4.
        // A target with a side of 0 or less, or a file that cannot be read (outWidth -1), keeps
        // the sample at 1.
        while (options.outWidth / (sample * 2) >= size.x && options.outHeight / (sample * 2) >= size.y
                && size.x > 0 && size.y > 0) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
    }

    public static Point getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new Point(metrics.widthPixels, metrics.heightPixels);
    }

    /** EXIF rotation in degrees. */
    public static int getOrientation(File file) {
        try {
            int o = new ExifInterface(file.getAbsolutePath()).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            // Only the three pure rotation values are mapped. Flipped and transposed orientations,
            // and a missing tag, give 0.
            return o == ExifInterface.ORIENTATION_ROTATE_90 ? 90 : o == ExifInterface.ORIENTATION_ROTATE_180 ? 180
                    : o == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
        } catch (IOException e) {
            // An EXIF read error is treated as no rotation.
            return 0;
        }
    }

    public static Bitmap applyOrientation(Bitmap bitmap, int degrees) {
        if (bitmap == null || degrees == 0) return bitmap;
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // This returns a new filtered bitmap, with width and height swapped for 90 and 270. The
        // source bitmap is not recycled here.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    public static void saveBitmap(Bitmap bitmap, File file) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 90 JPEG, which keeps no alpha. An existing file is overwritten, and the
            // stream is closed by try-with-resources even if compress throws.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }
}
