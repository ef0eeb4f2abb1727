/*
 * Keeps one scroll offset, mScrollY, for the whole content and derives everything else from the
 * size calculator on each pass. onLayoutChildren gives the calculator the width inside the
 * padding, has it compute rows, builds the row tops, applies any pending scrollToPosition and
 * clamps the offset before calling fill. scrollVerticallyBy clamps each step to the content bounds
 * and calls fill again. fill scraps every attached view and re-adds only those inside the visible
 * window, so the child list always runs in position order.
 */
package com.fivehundredpx.greedolayout;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Lays the children out in rows of the size calculator, scrolling vertically; only the children
 * that show are attached.
 */
public class GreedoLayoutManager extends RecyclerView.LayoutManager {
    private final GreedoLayoutSizeCalculator mSizeCalculator;
    /**
     * Pixels of content scrolled above the top padding edge; onLayoutChildren and
     * scrollVerticallyBy keep it between 0 and maxScroll.
     */
    private int mScrollY;
    /**
     * Set by scrollToPosition and consumed, then cleared, by the next onLayoutChildren.
     */
    private int mPendingScrollPosition = RecyclerView.NO_POSITION;

    public GreedoLayoutManager(GreedoLayoutSizeCalculator.SizeCalculatorDelegate delegate) {
        mSizeCalculator = new GreedoLayoutSizeCalculator(delegate);
    }

    public void setMaxRowHeight(int maxRowHeight) {
        mSizeCalculator.setMaxRowHeight(maxRowHeight);
        // The calculator drops its rows only if the height changed; the next layout pass
        // recomputes them.
        requestLayout();
    }

    public boolean isFirstViewHeader() {
        // Always false; fill treats position 0 like any other child.
        return false;
    }

    public GreedoLayoutSizeCalculator getSizeCalculator() {
        return mSizeCalculator;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean canScrollVertically() {
        return true;
    }

    @Override
    public void onItemsChanged(RecyclerView recyclerView) {
        // computeRows rebuilds only when the count differs, so this reset is what makes changed
        // aspect ratios at the same count take effect.
        mSizeCalculator.reset();
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // setContentWidth resets the cached rows only when this width differs from the last one.
        mSizeCalculator.setContentWidth(getWidth() - getPaddingLeft() - getPaddingRight());
        // Does nothing when sizes for exactly this many children are already cached.
        mSizeCalculator.computeRows(state.getItemCount());
        int[] tops = rowTops(state.getItemCount());
        if (mPendingScrollPosition != RecyclerView.NO_POSITION && mPendingScrollPosition < state.getItemCount()) {
            // Scrolls to the top of the target's row; the clamp below can stop short of it for
            // children in the last screenful.
            mScrollY = tops[mPendingScrollPosition];
        }
        // Cleared even when the position was out of range, so an old request is never applied on a
        // later pass.
        mPendingScrollPosition = RecyclerView.NO_POSITION;
        // After items are removed or the view grows, the old offset can lie beyond the new
        // maximum.
        mScrollY = Math.max(0, Math.min(mScrollY, maxScroll(tops)));
        fill(recycler, tops);
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Uses the sizes computed by the last onLayoutChildren for this item count.
        int[] tops = rowTops(state.getItemCount());
        // Limits dy so mScrollY stays in 0..maxScroll: with mScrollY 100 and maxScroll 300, dy 500
        // gives 200 and dy -250 gives -100. Returning less than dy tells RecyclerView an edge was
        // reached.
        int scrolled = Math.max(-mScrollY, Math.min(dy, maxScroll(tops) - mScrollY));
        mScrollY += scrolled;
        fill(recycler, tops);
        return scrolled;
    }

    @Override
    public void scrollToPosition(int position) {
        mPendingScrollPosition = position;
        // Only records the target; the jump happens in onLayoutChildren.
        requestLayout();
    }

    public int findFirstVisibleItemPosition() {
        // fill adds children in ascending position, so index 0 holds the lowest attached position,
        // which may be only partly visible.
        return getChildCount() > 0 ? getPosition(getChildAt(0)) : RecyclerView.NO_POSITION;
    }

    public int findLastVisibleItemPosition() {
        return getChildCount() > 0 ? getPosition(getChildAt(getChildCount() - 1)) : RecyclerView.NO_POSITION;
    }

    /**
     * Top of each child's row, measured from the top of the content; one more entry holds the
     * content height.
     */
    private int[] rowTops(int itemCount) {
        // Example: rows of heights 200 and 150 with three and two children give tops 0,0,0,200,200
        // and a last entry of 350.
        int[] tops = new int[itemCount + 1];
        int top = 0;
        for (int i = 0; i < itemCount; i++) {
            // A new row starts where the row index changes; the previous child's height is the
            // previous row's height, since all children of a row share one height.
            if (i > 0 && mSizeCalculator.getRowForChildPosition(i) != mSizeCalculator.getRowForChildPosition(i - 1)) {
                top += mSizeCalculator.sizeForChildAtPosition(i - 1).getHeight();
            }
            tops[i] = top;
        }
        // With no children the content height is 0.
        tops[itemCount] = itemCount > 0 ? top + mSizeCalculator.sizeForChildAtPosition(itemCount - 1).getHeight() : 0;
        return tops;
    }

    private int maxScroll(int[] tops) {
        // Content height minus the height inside the padding; 0 when everything fits.
        return Math.max(0, tops[tops.length - 1] - (getHeight() - getPaddingTop() - getPaddingBottom()));
    }

    /**
     * Attaches the children that show, given the row tops of rowTops.
     */
    private void fill(RecyclerView.Recycler recycler, int[] tops) {
        // Scrapped views that are still visible come back from getViewForPosition below without
        // rebinding; the rest are recycled at the end.
        detachAndScrapAttachedViews(recycler);
        int itemCount = tops.length - 1;
        int visibleTop = mScrollY;
        // The visible window in content coordinates, from mScrollY to mScrollY plus the inner
        // height.
        int visibleBottom = mScrollY + getHeight() - getPaddingTop() - getPaddingBottom();
        int left = 0;
        Rect insets = new Rect();
        for (int i = 0; i < itemCount; i++) {
            Size size = mSizeCalculator.sizeForChildAtPosition(i);
            // A change of top marks the first child of a new row, where x starts again at 0.
            if (i > 0 && tops[i] != tops[i - 1]) {
                left = 0;
            }
            // Half-open overlap test: a child whose bottom edge equals visibleTop, or whose top
            // equals visibleBottom, is not attached.
            if (tops[i] < visibleBottom && tops[i] + size.getHeight() > visibleTop) {
                View child = recycler.getViewForPosition(i);
                addView(child);
                // Decoration insets are taken off the measured size so that the child plus its
                // decorations fills the calculated cell exactly; negative results are clamped to
                // 0.
                calculateItemDecorationsForChild(child, insets);
                child.measure(
                        View.MeasureSpec.makeMeasureSpec(Math.max(0, size.getWidth() - insets.left - insets.right), View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(Math.max(0, size.getHeight() - insets.top - insets.bottom), View.MeasureSpec.EXACTLY));
                int x = getPaddingLeft() + left;
                // Converts the content coordinate to view coordinates by subtracting the scroll
                // offset.
                int y = getPaddingTop() + tops[i] - mScrollY;
                layoutDecorated(child, x, y, x + size.getWidth(), y + size.getHeight());
            }
            // Advances for children that were skipped too, so visible children keep their x within
            // the row.
            left += size.getWidth();
        }
        // Copied to an array because removeAndRecycleView changes the scrap list while it is being
        // walked.
        for (RecyclerView.ViewHolder holder : recycler.getScrapList().toArray(new RecyclerView.ViewHolder[0])) {
            removeAndRecycleView(holder.itemView, recycler);
        }
    }
}
