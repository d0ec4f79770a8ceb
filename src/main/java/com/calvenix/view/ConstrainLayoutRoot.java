/*
 * Root ConstraintLayout that sends back-key presses to an optional listener and exposes x and y
 * fractions that translate the view by a share of its own width or height. If a fraction is set
 * before layout, while the size is still zero, a one-shot pre-draw listener applies it again once
 * the size is known.
 */
package com.calvenix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.ViewTreeObserver;

import androidx.constraintlayout.widget.ConstraintLayout;

public class ConstrainLayoutRoot extends ConstraintLayout {

    private Context context;

    public interface BackPressListener {
        boolean onBack();
    }

    private BackPressListener keyListener;

    private float xFraction = 0;
    private float yFraction = 0;
    private ViewTreeObserver.OnPreDrawListener preDrawListener = null;
    private ViewTreeObserver.OnPreDrawListener yPreDrawListener = null;

    public ConstrainLayoutRoot(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        this.context = context;
    }

    public ConstrainLayoutRoot(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the down event of the back key reaches the listener, and its return value replaces
        // normal dispatch, so even false skips super. The up event and all other keys go to super
        // as usual.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            Log.d("RootKeyDebug", "back press");
            if (keyListener != null)
                return keyListener.onBack();
        }
        return super.dispatchKeyEvent(event);
    }

    public float getXFraction() {
        return this.xFraction;
    }

    public float getYFraction() {
        return this.yFraction;
    }

    public void setOnMyKeyListener(BackPressListener listener) {
        keyListener = listener;
    }

    /**
     * For example, a width of 1080 and a fraction of 0.5 give a translationX of 540, and a
     * negative fraction moves the view left. Repeated calls before layout share one listener,
     * which applies the latest stored xFraction.
     */
    public void setXFraction(float fraction) {
        this.xFraction = fraction;
        if (this.getWidth() == 0) {
            // not laid out yet: apply the fraction again before the next draw
            if (preDrawListener == null) {
                preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        // The listener removes itself and clears the field before calling back in.
                        // If the width is still zero, the call registers a fresh listener instead
                        // of being blocked by the null check.
                        getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
                        preDrawListener = null;
                        setXFraction(xFraction);
                        return true;
                    }
                };
                getViewTreeObserver().addOnPreDrawListener(preDrawListener);
            }
        } else {
            float translationX = getWidth() * fraction;
            setTranslationX(translationX);
        }
    }

    /**
     * Mirrors setXFraction for height. It keeps its own listener field, so both axes can wait for
     * layout at the same time.
     */
    public void setYFraction(float fraction) {
        this.yFraction = fraction;
        if (this.getHeight() == 0) {
            if (yPreDrawListener == null) {
                yPreDrawListener = new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        getViewTreeObserver().removeOnPreDrawListener(yPreDrawListener);
                        yPreDrawListener = null;
                        setYFraction(yFraction);
                        return true;
                    }
                };
                getViewTreeObserver().addOnPreDrawListener(yPreDrawListener);
            }
        } else {
            float translationY = getHeight() * fraction;
            setTranslationY(translationY);
        }
    }
}
