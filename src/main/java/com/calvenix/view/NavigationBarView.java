/*
 * ImageView whose height is forced to the navigation bar height reported by AppUtils, while its
 * width is the size of the incoming width spec.
 */
package com.calvenix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import app.prefs.AppUtils;

public class NavigationBarView extends ImageView{

    private Context context;

    private int ratioX = 1;
    private int ratioY = 1;

    public NavigationBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        this.context = context;
    }

    public NavigationBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Get navigation bar height
        int heightPx = AppUtils.getNavigationBarHeight(context);
        // Measuring super with an exact height lets the image content lay out against the bar
        // height.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(heightPx, MeasureSpec.EXACTLY));
        // Replaces super's result: the width is the spec size whatever its mode, so even
        // wrap_content takes the full offered width.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), heightPx);
    }
}
