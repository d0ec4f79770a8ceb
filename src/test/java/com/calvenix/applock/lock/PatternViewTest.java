/*
 * Builds a PatternView with no window, using native graphics, and drags a path along the top row
 * of its grid. It then sets a display mode, renders the view into a 300x300 bitmap, and returns
 * the colour of one pixel on the path. Comparing that colour across modes shows when the path is
 * drawn and in which colour.
 */
package com.calvenix.applock.lock;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** What the pattern grid shows of a drawn pattern: the path, or nothing in invisible mode. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PatternViewTest {

    /** Draws (0,0) -> (0,2) on a 300 px grid and returns the colour halfway along the path. */
    private static int pathPixel(boolean inVisible, PatternView.PatternDisplayMode mode) {
        PatternView view = new PatternView(RuntimeEnvironment.getApplication());
        // Of the five theme colours, only GREEN (correct) and RED (wrong) are expected by the
        // assertions; the rest are white so they can't be taken for either.
        view.applyTheme(Color.WHITE, Color.GREEN, Color.WHITE, Color.RED, Color.WHITE);
        view.setInVisibleMode(inVisible);
        view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        // With a 300 px view and three columns, the cell centres fall at 50, 150 and 250, so the
        // touches at x=50 and x=250 on y=50 hit cells (0,0) and (0,2).
        view.layout(0, 0, 300, 300);
        long t = SystemClock.uptimeMillis();
        view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
        view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 250, 50, 0));
        view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 250, 50, 0));
        // The mode is set after the touches end, so it decides the colour of the path that was
        // already drawn.
        view.setDisplayMode(mode);
        Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // The point (100,50) lies on the line from (50,50) to (250,50), between the first and
        // second dots.
        return bitmap.getPixel(100, 50);
    }

    @Test
    public void invisibleModeHidesThePathUnlessWrong() {
        assertEquals(Color.GREEN, pathPixel(false, PatternView.PatternDisplayMode.Correct));
        // The bitmap starts fully transparent, so TRANSPARENT here means nothing was drawn on the
        // path in invisible mode.
        assertEquals(Color.TRANSPARENT, pathPixel(true, PatternView.PatternDisplayMode.Correct));
        // A wrong pattern is drawn in red even in invisible mode.
        assertEquals(Color.RED, pathPixel(true, PatternView.PatternDisplayMode.Wrong));
    }
}
