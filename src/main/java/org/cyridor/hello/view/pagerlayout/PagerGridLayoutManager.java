package org.cyridor.hello.view.pagerlayout;

import android.graphics.PointF;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Lays items out in pages of rows × columns cells that fill the RecyclerView. Within a page the
 * items run left to right, then top to bottom; the pages follow each other horizontally or
 * vertically. Together with PagerGridSnapHelper the list stops only on whole pages.
 */
public class PagerGridLayoutManager extends RecyclerView.LayoutManager
        implements RecyclerView.SmoothScroller.ScrollVectorProvider {

    public static final int VERTICAL = 0;
    public static final int HORIZONTAL = 1;

    /**
     * Told when the number of pages changes and when the list comes to rest on another page.
     */
    public interface PageListener {
        void onPageSizeChanged(int pageSize);

        void onPageSelect(int pageIndex);
    }

    private final int mRows;
    private final int mColumns;
    private final int mOnePageSize;
    private final int mOrientation;

    private int mItemWidth;
    private int mItemHeight;
    /** How far the content is scrolled, in pixels, along the paging direction. */
    private int mOffset = 0;
    private int mPageCount = -1;
    private int mPageIndex = -1;
    private PageListener mPageListener;

    private final Rect mItemRect = new Rect();
    private final Rect mVisibleRect = new Rect();
    private final Rect mInsets = new Rect();

    public PagerGridLayoutManager(int rows, int columns, int orientation) {
        this.mRows = rows;
        this.mColumns = columns;
        this.mOrientation = orientation;
        this.mOnePageSize = rows * columns;
    }

    public void setPageListener(PageListener pageListener) {
        this.mPageListener = pageListener;
        // A listener set after the first layout still learns the current state.
        if (mPageListener != null && mPageCount >= 0) {
            mPageListener.onPageSizeChanged(mPageCount);
            mPageListener.onPageSelect(Math.max(mPageIndex, 0));
        }
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.WRAP_CONTENT);
    }

    private int usableWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    private int usableHeight() {
        return getHeight() - getPaddingTop() - getPaddingBottom();
    }

    private int pageLength() {
        return mOrientation == HORIZONTAL ? usableWidth() : usableHeight();
    }

    private int totalPages() {
        return (getItemCount() + mOnePageSize - 1) / mOnePageSize;
    }

    private int maxOffset() {
        return Math.max(totalPages() - 1, 0) * pageLength();
    }

    /**
     * The page nearest to the current scroll position.
     */
    int currentPageIndex() {
        int length = pageLength();
        if (length <= 0) {
            return 0;
        }
        return Math.round((float) mOffset / length);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (state.isPreLayout()) {
            return;
        }
        if (getItemCount() == 0) {
            removeAndRecycleAllViews(recycler);
            mOffset = 0;
            updatePageState();
            return;
        }
        mItemWidth = usableWidth() / mColumns;
        mItemHeight = usableHeight() / mRows;
        mOffset = Math.max(0, Math.min(mOffset, maxOffset()));
        fill(recycler);
        updatePageState();
    }

    /**
     * Puts back the views of the cells that show at the current offset and recycles the rest.
     */
    private void fill(RecyclerView.Recycler recycler) {
        detachAndScrapAttachedViews(recycler);
        int length = pageLength();
        if (length <= 0 || mItemWidth <= 0 || mItemHeight <= 0) {
            return;
        }
        int offsetX = mOrientation == HORIZONTAL ? mOffset : 0;
        int offsetY = mOrientation == HORIZONTAL ? 0 : mOffset;
        mVisibleRect.set(offsetX, offsetY, offsetX + usableWidth(), offsetY + usableHeight());

        int firstPage = mOffset / length;
        int lastPage = (mOffset + length - 1) / length;
        int start = firstPage * mOnePageSize;
        int end = Math.min(getItemCount(), (lastPage + 1) * mOnePageSize);
        for (int position = start; position < end; position++) {
            itemRect(position, mItemRect);
            if (!Rect.intersects(mItemRect, mVisibleRect)) {
                continue;
            }
            View view = recycler.getViewForPosition(position);
            addView(view);
            measureCell(view);
            int left = mItemRect.left - offsetX + getPaddingLeft();
            int top = mItemRect.top - offsetY + getPaddingTop();
            layoutDecoratedWithMargins(view, left, top, left + mItemWidth, top + mItemHeight);
        }
        List<RecyclerView.ViewHolder> scrapList = recycler.getScrapList();
        for (int i = scrapList.size() - 1; i >= 0; i--) {
            recycler.recycleView(scrapList.get(i).itemView);
        }
    }

    private void measureCell(View view) {
        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
        calculateItemDecorationsForChild(view, mInsets);
        int width = mItemWidth - mInsets.left - mInsets.right - lp.leftMargin - lp.rightMargin;
        int height = mItemHeight - mInsets.top - mInsets.bottom - lp.topMargin - lp.bottomMargin;
        view.measure(View.MeasureSpec.makeMeasureSpec(Math.max(width, 0), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(Math.max(height, 0), View.MeasureSpec.EXACTLY));
    }

    /**
     * The cell of a position, measured from the start of the first page.
     */
    private void itemRect(int position, Rect out) {
        int page = position / mOnePageSize;
        int index = position % mOnePageSize;
        int row = index / mColumns;
        int column = index % mColumns;
        int left = column * mItemWidth;
        int top = row * mItemHeight;
        if (mOrientation == HORIZONTAL) {
            left += page * usableWidth();
        } else {
            top += page * usableHeight();
        }
        out.set(left, top, left + mItemWidth, top + mItemHeight);
    }

    private void updatePageState() {
        int pages = totalPages();
        if (pages != mPageCount) {
            mPageCount = pages;
            if (mPageListener != null) {
                mPageListener.onPageSizeChanged(pages);
            }
        }
        int index = Math.min(currentPageIndex(), Math.max(pages - 1, 0));
        if (index != mPageIndex) {
            mPageIndex = index;
            if (mPageListener != null) {
                mPageListener.onPageSelect(index);
            }
        }
    }

    @Override
    public void onScrollStateChanged(int state) {
        if (state == RecyclerView.SCROLL_STATE_IDLE) {
            updatePageState();
        }
    }

    @Override
    public boolean canScrollHorizontally() {
        return mOrientation == HORIZONTAL;
    }

    @Override
    public boolean canScrollVertically() {
        return mOrientation == VERTICAL;
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        return scrollBy(dx, recycler);
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        return scrollBy(dy, recycler);
    }

    private int scrollBy(int delta, RecyclerView.Recycler recycler) {
        int newOffset = Math.max(0, Math.min(mOffset + delta, maxOffset()));
        int consumed = newOffset - mOffset;
        if (consumed != 0) {
            mOffset = newOffset;
            fill(recycler);
        }
        return consumed;
    }

    @Override
    public void scrollToPosition(int position) {
        if (position < 0 || position >= getItemCount()) {
            return;
        }
        mOffset = position / mOnePageSize * pageLength();
        requestLayout();
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        LinearSmoothScroller scroller = new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            protected void onTargetFound(View targetView, RecyclerView.State state, Action action) {
                int[] distance = getSnapOffset(getPosition(targetView));
                int time = calculateTimeForDeceleration(Math.max(Math.abs(distance[0]), Math.abs(distance[1])));
                if (time > 0) {
                    action.update(distance[0], distance[1], time, mDecelerateInterpolator);
                }
            }
        };
        scroller.setTargetPosition(position);
        startSmoothScroll(scroller);
    }

    @Override
    public PointF computeScrollVectorForPosition(int targetPosition) {
        int target = targetPosition / mOnePageSize * pageLength();
        int direction = Integer.compare(target, mOffset);
        return mOrientation == HORIZONTAL ? new PointF(direction, 0) : new PointF(0, direction);
    }

    /**
     * The scroll, {x, y}, that brings the page of the position to rest.
     */
    int[] getSnapOffset(int position) {
        int distance = position / mOnePageSize * pageLength() - mOffset;
        return mOrientation == HORIZONTAL ? new int[]{distance, 0} : new int[]{0, distance};
    }

    /**
     * A view on the page nearest to the current position.
     */
    View findSnapView() {
        int page = currentPageIndex();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != null && getPosition(child) / mOnePageSize == page) {
                return child;
            }
        }
        return null;
    }

    /**
     * The first position of the page a fling in this direction goes to.
     */
    int findTargetPosition(boolean forward) {
        int length = pageLength();
        int pages = totalPages();
        if (length <= 0 || pages == 0) {
            return RecyclerView.NO_POSITION;
        }
        float exact = (float) mOffset / length;
        int page = forward ? (int) Math.floor(exact) + 1 : (int) Math.ceil(exact) - 1;
        page = Math.max(0, Math.min(page, pages - 1));
        return page * mOnePageSize;
    }

    boolean isHorizontal() {
        return mOrientation == HORIZONTAL;
    }

    @Override
    public int computeHorizontalScrollOffset(RecyclerView.State state) {
        return mOrientation == HORIZONTAL ? mOffset : 0;
    }

    @Override
    public int computeHorizontalScrollExtent(RecyclerView.State state) {
        return mOrientation == HORIZONTAL ? usableWidth() : 0;
    }

    @Override
    public int computeHorizontalScrollRange(RecyclerView.State state) {
        return mOrientation == HORIZONTAL ? totalPages() * usableWidth() : 0;
    }

    @Override
    public int computeVerticalScrollOffset(RecyclerView.State state) {
        return mOrientation == VERTICAL ? mOffset : 0;
    }

    @Override
    public int computeVerticalScrollExtent(RecyclerView.State state) {
        return mOrientation == VERTICAL ? usableHeight() : 0;
    }

    @Override
    public int computeVerticalScrollRange(RecyclerView.State state) {
        return mOrientation == VERTICAL ? totalPages() * usableHeight() : 0;
    }
}
