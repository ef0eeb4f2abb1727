/*
 * Adds equal gaps around the items of a grid laid out by GreedoLayoutManager, asking that
 * manager's size calculator which row each item falls in and whether it starts its row.
 * getItemOffsets gives every item a right and a bottom gap. It adds a left gap only to items that
 * start a row and a top gap only to items in the first row, so neighbouring items share one gap
 * while the outer edges still get one. The two static helpers treat an optional header at adapter
 * position 0 as both top and left, and shift later positions down by one before asking the
 * calculator.
 */
package com.fivehundredpx.greedolayout;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class GreedoSpacingItemDecoration extends RecyclerView.ItemDecoration {
    private static final String TAG = GreedoSpacingItemDecoration.class.getName();

    public static int DEFAULT_SPACING = 64;

    private int mSpacing;

    public GreedoSpacingItemDecoration() {
        this(DEFAULT_SPACING);
    }

    public GreedoSpacingItemDecoration(int spacing) {
        mSpacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The cast below and the row queries need this manager type, so any other layout manager
        // is rejected with an IllegalArgumentException before outRect is touched.
        if (!(parent.getLayoutManager() instanceof GreedoLayoutManager)) {
            throw new IllegalArgumentException(String.format(
                    "The %s must be used with a %s",
                    GreedoSpacingItemDecoration.class.getSimpleName(),
                    GreedoLayoutManager.class.getSimpleName()));
        }

        GreedoLayoutManager layoutManager = (GreedoLayoutManager) parent.getLayoutManager();
        int childPosition = parent.getChildAdapterPosition(view);

        // A view with no adapter position returns here and leaves outRect as it came in.
        if (childPosition == RecyclerView.NO_POSITION) return;

        outRect.top = 0;
        outRect.bottom = mSpacing;

        outRect.left = 0;
        outRect.right = mSpacing;

        // Example with spacing 64: the first item of row 0 gets 64 on all four sides, while a
        // middle item of row 2 gets left 0, top 0, right 64, bottom 64.
        if (isTopChild(childPosition, layoutManager)) {
            outRect.top = mSpacing;
        }

        if (isLeftChild(childPosition, layoutManager)) {
            outRect.left = mSpacing;
        }
    }

    // The first view may be a header, which needs special handling.
    protected static boolean isLeftChild(int childPosition, GreedoLayoutManager layoutManager) {
        // The calculator counts items without the header, so with a header adapter position 3
        // becomes calculator position 2; the item starts a row when that position equals the first
        // position of its row.
        boolean firstViewHeader = layoutManager.isFirstViewHeader();

        if (firstViewHeader && childPosition == 0) return true;

        if (firstViewHeader && childPosition > 0) {
            childPosition--;
        }

        GreedoLayoutSizeCalculator calculator = layoutManager.getSizeCalculator();
        int rowNumber = calculator.getRowForChildPosition(childPosition);
        return (calculator.getFirstChildPositionForRow(rowNumber) == childPosition);
    }

    // The first view may be a header, which needs special handling.
    protected static boolean isTopChild(int childPosition, GreedoLayoutManager layoutManager) {
        boolean firstViewHeader = layoutManager.isFirstViewHeader();

        // The header counts as top, and so do the items of calculator row 0 below it, so both the
        // header and the first row of items get a top gap.
        if (firstViewHeader && childPosition == 0) return true;

        if (firstViewHeader && childPosition > 0) {
            childPosition--;
        }

        GreedoLayoutSizeCalculator calculator = layoutManager.getSizeCalculator();
        int rowId = calculator.getRowForChildPosition(childPosition);
        return (rowId == 0);
    }
}
