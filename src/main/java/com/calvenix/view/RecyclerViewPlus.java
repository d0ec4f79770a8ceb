/*
 * RecyclerView that picks its layout manager from a listType attribute: vertical list, grid or
 * horizontal list. For a grid, a positive numColumns attribute fixes the span count. Otherwise the
 * span count is derived from the measured width, columnWidth and verticalSpacing, and recomputed
 * on every measure.
 */
package com.calvenix.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calvenix.applock.R;

public class RecyclerViewPlus extends RecyclerView {

    private Context context;

    private int type = 0;
    private RecyclerView.LayoutManager layoutManager;

    private int numColumns = -1; // grid view
    private int columnWidth = 100; // grid view
    private int verticalSpacing = 0;

    public RecyclerViewPlus(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        this.context = context;
    }

    public RecyclerViewPlus(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.RecyclerViewPlus, defStyle, 0);
        // Without listType, the type defaults to 0, a vertical list.
        type = a.getInt(R.styleable.RecyclerViewPlus_listType, 0);
        a.recycle();

        if (attrs != null) {
            a = context.obtainStyledAttributes(attrs, new int[] { android.R.attr.numColumns });
            numColumns = a.getInteger(0, -1);
            a.recycle();
        }

        if (attrs != null) {
            a = context.obtainStyledAttributes(attrs, new int[] { android.R.attr.columnWidth });
            columnWidth = a.getDimensionPixelSize(0, 100);
            a.recycle();
        }

        if (attrs != null) {
            a = context.obtainStyledAttributes(attrs, new int[] { android.R.attr.verticalSpacing });
            // Without the attribute, verticalSpacing becomes -1. The column math then divides by
            // columnWidth minus one in onMeasure, or minus two in setType.
            verticalSpacing = a.getDimensionPixelSize(0, -1);
            a.recycle();
        }

        Log.d("RVPlusDebug", "numColumns = " + numColumns + ", columnWidth=" + columnWidth + ", verticalSpacing=" + verticalSpacing);
        setType(type);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        return super.dispatchTouchEvent(e);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        super.onMeasure(widthSpec, heightSpec);

        // Type 1 is only stored by setType, which always installs a GridLayoutManager for it, so
        // this cast holds.
        if (type == 1) {
            if (numColumns < 0) {
                // For example, a width of 1080, a columnWidth of 300 and a spacing of 20 give 1080
                // / 320 = 3 spans. A view narrower than one column still gets 1.
                final int columns = Math.max(1, getMeasuredWidth() / (columnWidth + verticalSpacing));
                ((GridLayoutManager)layoutManager).setSpanCount(columns);
            }
        }
    }

    /**
     * requestLayout leads to onMeasure, which recomputes the span count for an auto-sized grid.
     */
    public void setColumnWidth(int px) {
        this.columnWidth = px;
        requestLayout();
    }

    // type: 0 = vertical list, 1 = grid, 2 = horizontal list
    public void setType(int type) {
        this.type = type;

        Log.d(RecyclerViewPlus.class.getSimpleName(), "set Type = " + type);

        switch (type) {
            case 1:
                if (numColumns > 0) {
                    layoutManager = new GridLayoutManager(context, numColumns);
                } else {
                    // calculation
                    final int columns = Math.max(1, getMeasuredWidth() / (columnWidth + verticalSpacing * 2));
                    // During construction the measured width is still 0, so this yields 1 span
                    // until the first onMeasure recomputes it.
                    layoutManager = new GridLayoutManager(context, columns);
                }
                break;
            case 2:
                layoutManager = new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false);
                break;
            case 0:
            default:
                layoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
        }

        // Each call creates a new layout manager and replaces the previous one, along with its
        // scroll state.
        setLayoutManager(layoutManager);
    }
}
