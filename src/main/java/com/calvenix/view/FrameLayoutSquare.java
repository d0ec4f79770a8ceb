/*
 * FrameLayout that always measures as a square, because the width spec is passed for both
 * dimensions and the height follows the width.
 */
package com.calvenix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class FrameLayoutSquare extends FrameLayout {

    private int aspectX = 1;
    private int aspectY = 1;

    public FrameLayoutSquare(Context context, AttributeSet attrs) {
        this (context, attrs, 0);
    }

    public FrameLayoutSquare(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // FrameLayout measures its children within the specs it receives, so children also see the
        // width spec as their height limit.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
