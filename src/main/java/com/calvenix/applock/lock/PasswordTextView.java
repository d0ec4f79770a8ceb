/*
 * Keeps typed characters in a buffer and draws a fixed row of length slots, each 24dp wide and
 * centred in the view. Slots past the typed count show outlined circles. configure sets the slot
 * count, the transformation and the colour, and append, deleteLast and clear change the buffer and
 * redraw. append does not limit input to length, so characters past the last slot stay in getText
 * but are not drawn.
 */
package com.calvenix.applock.lock;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.view.animation.CycleInterpolator;

/**
 * The PIN slots above the keypad: one circle per expected digit, filled as digits are typed. With
 * the transformation on, typed digits show as dots; otherwise the digits themselves are drawn.
 */
public class PasswordTextView extends View {

    private final StringBuilder text = new StringBuilder();
    /**
     * This is the slot count until configure is called.
     */
    private int length = 4;
    private boolean transformation = true;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PasswordTextView(Context context) {
        this(context, null);
    }

    public PasswordTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void configure(int length, boolean transformation, int color) {
        // Clamped to at least one slot, so the measured width never drops to padding alone.
        this.length = Math.max(1, length);
        this.transformation = transformation;
        paint.setColor(color);
        // The width depends on length, so a relayout is requested as well as a redraw.
        requestLayout();
        invalidate();
    }

    public void append(char c) {
        text.append(c);
        invalidate();
    }

    public String getText() {
        return text.toString();
    }

    public void deleteLast() {
        if (text.length() > 0) {
            text.deleteCharAt(text.length() - 1);
            invalidate();
        }
    }

    /** Empties the slots; animate gives a short shake first, as after a wrong PIN. */
    public void clear(boolean animate) {
        // The text is emptied before the animation, so the slots shake empty.
        text.setLength(0);
        if (animate) {
            // The view moves by up to 10dp horizontally, and CycleInterpolator(3) repeats that
            // movement three times within 300ms.
            TranslateAnimation shake = new TranslateAnimation(0, getResources().getDisplayMetrics().density * 10, 0, 0);
            shake.setDuration(300);
            shake.setInterpolator(new CycleInterpolator(3));
            startAnimation(shake);
        }
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float d = getResources().getDisplayMetrics().density;
        // At density 2 with length 4, the width is 4*24*2 = 192px and the height 32*2 = 64px, each
        // plus padding. resolveSize then applies the parent's limits.
        int w = resolveSize((int) (length * 24 * d) + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int h = resolveSize((int) (32 * d) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float d = getResources().getDisplayMetrics().density;
        float slot = 24 * d;
        // The row is centred on the full width without padding. When the view is narrower than the
        // row, left becomes negative and the outer slots are clipped.
        float left = (getWidth() - slot * length) / 2f;
        float cy = getHeight() / 2f;
        paint.setTextSize(20 * d);
        paint.setStrokeWidth(1.5f * d);
        for (int i = 0; i < length; i++) {
            float cx = left + slot * (i + 0.5f);
            boolean filled = i < text.length();
            if (filled && !transformation) {
                paint.setStyle(Paint.Style.FILL);
                // The ascent is negative, so subtracting half of descent plus ascent moves the
                // baseline down until the glyph is centred on cy.
                canvas.drawText(String.valueOf(text.charAt(i)), cx, cy - (paint.descent() + paint.ascent()) / 2, paint);
            } else {
                // A typed slot with the transformation on is a filled dot, and an empty slot is an
                // outline. Both have a 6dp radius.
                paint.setStyle(filled ? Paint.Style.FILL : Paint.Style.STROKE);
                canvas.drawCircle(cx, cy, 6 * d, paint);
            }
        }
    }
}
