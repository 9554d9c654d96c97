/*
 * Works out each grid cell's offsets from its column alone, so cells in one column always get the
 * same left and right values.
 */
package tordaro.msunsoft.com.myapplication.ui.home.widget;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Puts the same margin around and between the cells of a grid: every column gets equal width and
 * the outer edges get the full margin, e.g. margin 30 with 3 columns gives left/right of
 * 30/10, 20/20, 10/30.
 */
public class GridMarginItemDecoration extends RecyclerView.ItemDecoration {
    private final int mMargin;

    public GridMarginItemDecoration(int margin) {
        this.mMargin = margin;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        RecyclerView.LayoutManager manager = parent.getLayoutManager();
        // Any manager that is not a GridLayoutManager counts as one column, so column is always 0
        // and each item gets the full margin on both sides.
        int spanCount = manager instanceof GridLayoutManager ? ((GridLayoutManager) manager).getSpanCount() : 1;
        int position = parent.getChildLayoutPosition(view);
        // Takes the column from the position, which holds only while every item spans exactly one
        // column.
        int column = position % spanCount;
        // Integer division rounds down, e.g. margin 10 and 3 columns: column 0 gets 10/3, column 1
        // gets 7/6, column 2 gets 4/10, so each inner gap is 3+7 or 6+4 = 10 and cell totals
        // differ by at most one pixel.
        outRect.left = mMargin - column * mMargin / spanCount;
        // Each column's right offset plus the next column's left offset always sums to mMargin,
        // which keeps the gaps between cells equal.
        outRect.right = (column + 1) * mMargin / spanCount;
        // Only the first row gets a top margin; every row gets a bottom margin.
        outRect.top = position < spanCount ? mMargin : 0;
        outRect.bottom = mMargin;
    }
}
