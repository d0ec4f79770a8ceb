/*
 * Image view whose measured height follows its width at 500 to 1024, whatever height the parent
 * offers.
 */
package com.cytevio.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class FixedRatioImageView extends AppCompatImageView {

    public FixedRatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The superclass measures first, and then both dimensions are replaced; the width spec's
        // size is used whatever its mode.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Height is 500/1024 of the width spec's size, truncated: 1024 gives 500, 100 gives 48.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), (MeasureSpec.getSize(widthMeasureSpec) * 500) / 1024);
    }

}
