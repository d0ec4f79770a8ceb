/*
 * Adds a fixed pixel margin on all four sides of every grid cell, read once from a dimension
 * resource.
 */
package decoration;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** The same spacing around every grid cell. */
public class GridSpacingDecoration extends RecyclerView.ItemDecoration {
    private final int offset;

    public GridSpacingDecoration(Context context, int dimenRes) {
        offset = context.getResources().getDimensionPixelSize(dimenRes);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Margins add up between neighbours: an offset of 4 px gives 8 px between cells and 4 px
        // at the grid's edges.
        outRect.set(offset, offset, offset, offset);
    }
}
