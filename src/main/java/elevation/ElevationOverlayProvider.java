package elevation;

import android.content.Context;
import android.graphics.Color;

import androidx.core.graphics.ColorUtils;

import com.google.android.material.R;
import com.google.android.material.color.MaterialColors;
import com.google.android.material.resources.MaterialAttributes;

/**
 * Phủ màu elevation lên màu nền dựa trên độ cao (elevation) của view.
 */

public class ElevationOverlayProvider {

    private final boolean enabled;
    private final int overlayColor;
    private final int surfaceColor;
    private final int backgroundColor;
    private final float displayDensity;

    /**
     * 255 * 0.02 = 5.1, which rounds to 5.
     */
    private static final int OVERLAY_ALPHA = (int) Math.round(255 * 0.02);


    public ElevationOverlayProvider(Context context) {
        this(
                MaterialAttributes.resolveBoolean(context, R.attr.elevationOverlayEnabled, false),
                MaterialColors.getColor(context, R.attr.elevationOverlayColor, 0),
                MaterialColors.getColor(context, R.attr.elevationOverlayAccentColor, 0),
                MaterialColors.getColor(context, R.attr.colorSurface, 0),
                context.getResources().getDisplayMetrics().density);
    }

    public ElevationOverlayProvider(
            boolean enabled,
            int overlayColor,
            int surfaceColor,
            int backgroundColor,
            float displayDensity) {
        this.enabled = enabled;
        this.overlayColor = overlayColor;
        this.surfaceColor = surfaceColor;
        this.backgroundColor = backgroundColor;
        this.displayDensity = displayDensity;
    }

    /**
     * Kiểm tra màu (bỏ qua alpha) có trùng với màu nền đã cấu hình hay không.
     *
     * @param color màu cần kiểm tra
     */
    private boolean isBackgroundColor(int color) {
        // Only an exact int match with backgroundColor counts.
        return ColorUtils.setAlphaComponent(color, 255) == backgroundColor;
    }



    /**
     * Tính toán alpha dựa trên elevation
     *
     * @param elevation: độ dày
     */
    public float calculateOverlayAlpha(float elevation) {
        // Returns 0 for zero or negative density or elevation, which also avoids dividing by zero.
        if (displayDensity <= 0 || elevation <= 0) {
            return 0;
        }
        //chuyển px -> dp
        float elevationDp = elevation / displayDensity;

        // Example: density 2 and elevation 8 px give 4 dp. Then log1p(4) ≈ 1.609, so (4.5 * 1.609
        // + 2) / 100 ≈ 0.092. The result is capped at 1.
        return Math.min(((4.5f * (float) Math.log1p(elevationDp)) + 2f) / 100f, 1f);
    }

    /**
     * Tính toán màu phủ dựa trên alpha(elevation)
     *
     * @param color : màu gốc cần đổ bóng, alpha của nó được giữ lại
     * @param elevation : elevation dùng để tính độ phủ
     */
    public int blendWithOverlay(int color, float elevation) {
        float overlayAlpha = calculateOverlayAlpha(elevation);

        // The input's alpha is saved and put back on the result at the end.
        int a = Color.alpha(color);
        color = ColorUtils.setAlphaComponent(color, 255);
        color = MaterialColors.layer(color, overlayColor, overlayAlpha);

        // The surface tint is added only when there is some overlay and surfaceColor is not fully
        // transparent (0).
        if (overlayAlpha > 0 && surfaceColor != Color.TRANSPARENT) {

            color = MaterialColors.layer(
                    color, ColorUtils.setAlphaComponent(surfaceColor, OVERLAY_ALPHA));
        }
        return ColorUtils.setAlphaComponent(color, a);
    }



    /**
     * Chỉ phủ màu khi đã bật và màu truyền vào là màu nền.
     *
     * @param colorSurface :background color
     * @param elevation    : độ dày
     */
    public int applyOverlay(int colorSurface, float elevation) {
        // Returns the input unchanged when disabled or when it is not the background color.
        if (enabled && isBackgroundColor(colorSurface)) {
            return blendWithOverlay(colorSurface, elevation);
        }
        return colorSurface;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
