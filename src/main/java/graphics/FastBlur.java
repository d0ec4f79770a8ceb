/*
 * Blurs a bitmap by running a horizontal and then a vertical box average three times over its ARGB
 * pixels, averaging each channel separately.
 */
package graphics;

import android.graphics.Bitmap;

/**
 * Box blur of a bitmap, three passes (close to a Gaussian), used for the blurred-icon background.
 */
public class FastBlur {

    public static Bitmap blur(Bitmap source, int radius, boolean reuse) {
        // With reuse set, a mutable source is blurred in place; otherwise an ARGB_8888 copy is
        // made and the source is left as it is.
        Bitmap bitmap = reuse && source.isMutable() ? source : source.copy(Bitmap.Config.ARGB_8888, true);
        // A radius of 0 or less returns that bitmap unblurred.
        if (radius < 1) return bitmap;
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pix = new int[w * h];
        int[] tmp = new int[w * h];
        bitmap.getPixels(pix, 0, w, 0, 0, w, h);
        for (int pass = 0; pass < 3; pass++) {
            // Rows go from pix into tmp and columns go from tmp back into pix, so each pass ends
            // with its result in pix.
            boxBlur(pix, tmp, w, h, radius, true);
            boxBlur(tmp, pix, w, h, radius, false);
        }
        bitmap.setPixels(pix, 0, w, 0, 0, w, h);
        return bitmap;
    }

    // Averages each pixel with its neighbours within radius along rows or columns.
    private static void boxBlur(int[] in, int[] out, int w, int h, int r, boolean horizontal) {
        int lines = horizontal ? h : w, len = horizontal ? w : h;
        for (int line = 0; line < lines; line++) {
            for (int i = 0; i < len; i++) {
                int a = 0, red = 0, g = 0, b = 0, n = 0;
                // The window is clipped at the edges: at i 0 with radius 2 only k 0 to 2 count, so
                // n becomes 3.
                for (int k = Math.max(0, i - r); k <= Math.min(len - 1, i + r); k++) {
                    int p = in[horizontal ? line * w + k : k * w + line];
                    // The unsigned shift >>> keeps alpha from sign-extending into a negative sum.
                    a += p >>> 24; red += (p >> 16) & 0xff; g += (p >> 8) & 0xff; b += p & 0xff; n++;
                }
                out[horizontal ? line * w + i : i * w + line] = (a / n) << 24 | (red / n) << 16 | (g / n) << 8 | (b / n);
            }
        }
    }
}
