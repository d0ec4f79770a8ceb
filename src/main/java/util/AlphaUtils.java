/*
 * A null view is skipped, so callers need not check for null before setting alpha.
 */
package util;

import android.view.View;

/**
 * Sets a view's opacity (0 transparent .. 1 opaque).
 */
public class AlphaUtils {
    public static void setAlpha(View view, float alpha) {
        if (view != null) view.setAlpha(alpha);
    }
}
