/*
 * A CardView that passes its width spec as both dimensions, so it always measures as a square
 * sized by the width it is offered.
 */
package com.calvenix.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.cardview.widget.CardView;

public class CardViewSquare extends CardView {

    public CardViewSquare(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
