/*
 * Caches the result per position: each child's size, its row index and each row's first position,
 * all filled together by computeRows from the delegate's aspect ratios. The setters drop the cache
 * only when a value really changes, and the layout manager then reads sizes and row numbers by
 * position. Width and maximum height must be set before computeRows.
 */
package com.fivehundredpx.greedolayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Splits the children into rows that fill the content width. Each row takes children, in order,
 * until scaling them to the same height at their aspect ratios makes that height no larger than the
 * maximum row height; the last row keeps the maximum height when it runs out of children.
 */
public class GreedoLayoutSizeCalculator {
    public interface SizeCalculatorDelegate {
        /**
         * Width over height of the child at index; computeRows multiplies it by the row height to
         * get the width.
         */
        double aspectRatioForIndex(int index);
    }

    private final SizeCalculatorDelegate mDelegate;
    private int mContentWidth;
    private int mMaxRowHeight;
    private final List<Size> mSizes = new ArrayList<>();
    /**
     * Row index of each position, in position order.
     */
    private final List<Integer> mRowForPosition = new ArrayList<>();
    /**
     * Position of the first child of each row; its size is the row count.
     */
    private final List<Integer> mFirstPositionForRow = new ArrayList<>();

    public GreedoLayoutSizeCalculator(SizeCalculatorDelegate delegate) {
        mDelegate = delegate;
    }

    public void setContentWidth(int contentWidth) {
        if (mContentWidth != contentWidth) {
            mContentWidth = contentWidth;
            reset();
        }
    }

    public void setMaxRowHeight(int maxRowHeight) {
        if (mMaxRowHeight != maxRowHeight) {
            mMaxRowHeight = maxRowHeight;
            reset();
        }
    }

    public void reset() {
        mSizes.clear();
        mRowForPosition.clear();
        mFirstPositionForRow.clear();
    }

    /**
     * Computes the rows of the first itemCount children, again when the count changed.
     */
    void computeRows(int itemCount) {
        // The cache is keyed only by count; same-count changes need reset first.
        if (mSizes.size() == itemCount) {
            return;
        }
        reset();
        int position = 0;
        while (position < itemCount) {
            int first = position;
            double ratios = 0;
            // Every row takes at least one child. Example: width 1000, maximum 300, ratios 1.5
            // then 2.0: 1000/1.5 is about 667, still over 300, so another is added; 1000/3.5 is
            // about 286, so the row closes.
            do {
                ratios += mDelegate.aspectRatioForIndex(position++);
            } while (position < itemCount && mContentWidth / ratios > mMaxRowHeight);

            // Only false when the children ran out first; that last row then keeps mMaxRowHeight
            // and is not stretched to the width.
            boolean full = mContentWidth / ratios <= mMaxRowHeight;
            int height = full ? (int) Math.round(mContentWidth / ratios) : mMaxRowHeight;
            int x = 0;
            for (int i = first; i < position; i++) {
                // The last child of a full row takes what rounding left, so the row ends flush.
                int width = full && i == position - 1 ? mContentWidth - x
                        : (int) Math.round(mDelegate.aspectRatioForIndex(i) * height);
                mSizes.add(new Size(width, height));
                // The row index is the number of rows finished so far, because the row's first
                // position is added only after this loop.
                mRowForPosition.add(mFirstPositionForRow.size());
                x += width;
            }
            mFirstPositionForRow.add(first);
        }
    }

    public Size sizeForChildAtPosition(int position) {
        return mSizes.get(position);
    }

    public int getRowForChildPosition(int position) {
        return mRowForPosition.get(position);
    }

    public int getFirstChildPositionForRow(int row) {
        return mFirstPositionForRow.get(row);
    }
}
