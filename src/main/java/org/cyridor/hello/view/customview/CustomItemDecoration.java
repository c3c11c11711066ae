/*
 * Draws dividers between the items of a RecyclerView: below each item in vertical mode, or to its
 * right in horizontal mode. Items whose layout position is in the list given to
 * setOptionalDrawablePosition use a separate optional drawable, which has its own left and right
 * offsets when drawn vertically. getItemOffsets reserves the space for each divider and onDraw
 * paints into it. In vertical mode both choose the drawable by the same test, so the painted
 * height matches the reserved one. Until a main divider exists, onDraw draws nothing and every
 * offset is zero.
 */
package org.cyridor.hello.view.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import org.cyridor.hello.R;

/**
 * 1.只有最后一项分割线不显示
 * 2.整个分割线可以设置颜色
 * 3.可以设置特定的分割线，(比如期中、期末)
 * 4.可以设置分割线左右偏移量
 */
public class CustomItemDecoration extends RecyclerView.ItemDecoration {

    private static final String TAG = "DividerItem";

    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;

    /**
     * Reused for every child's decorated bounds, so drawing allocates no Rect per item.
     */
    private final Rect mBounds = new Rect();
    private GradientDrawable mDivider;//主要分割线
    private GradientDrawable mOptionalDivider;//可选的分割线
    private int mOrientation;
    /**
     * Captured whenever the divider is set and pushed back with setSize at the start of every
     * getItemOffsets and drawVertical call.
     */
    private int previousWidth;//主要分割线宽
    private int previousHeight;//主要分割线高
    private int mLeftOffset = 0;//主要分割线左偏移量
    private int mRightOffset = 0;
    private int mOptionalLeftOffset = 0;//特定条目分割线左偏移量
    private int mOptionalRightOffset = 0;
    /**
     * Holds adapter layout positions checked with List.contains. The setter stores the list
     * itself, so later edits to it apply on the next pass. The list is ignored while
     * mOptionalDivider is null.
     */
    private List<Integer> mList;//使用可选分割线的条目位置
    private int optionalPreviousWidth;//可选分割线的宽高
    private int optionalPreviousHeight;

    /**
     * Leaves mDivider null, so nothing is drawn and offsets stay zero until setDrawable is called.
     */
    public CustomItemDecoration(int orientation) {
        setOrientation(orientation);
    }

    public CustomItemDecoration(Context context, int orientation) {
        // mutate() gives this decoration its own drawable state, so the size and color changes
        // made here do not reach other users of the same resource.
        mDivider = (GradientDrawable) context.getResources().getDrawable(R.drawable.item_decorator_line).mutate();
        // A width of 0 and a height of 1 make the default divider a 1 px line in vertical mode.
        mDivider.setSize(0, 1);
        previousWidth = mDivider.getIntrinsicWidth();
        previousHeight = mDivider.getIntrinsicHeight();
        setOrientation(orientation);
    }

    public void setOrientation(int orientation) {
        // Any value other than 0 or 1 is rejected, so the else branch in onDraw only ever sees
        // HORIZONTAL.
        if (orientation != HORIZONTAL && orientation != VERTICAL) {
            throw new IllegalArgumentException(
                    "Invalid orientation. It should be either HORIZONTAL or VERTICAL");
        }
        mOrientation = orientation;
    }

    /**
     * 设置主要分割线
     */
    public void setDrawable(GradientDrawable drawable) {
        mDivider = drawable;
        previousWidth=mDivider.getIntrinsicWidth();
        previousHeight=mDivider.getIntrinsicHeight();
    }

    public void setOptionalDrawable(GradientDrawable drawable){
        mOptionalDivider=drawable;
        optionalPreviousWidth=mOptionalDivider.getIntrinsicWidth();
        optionalPreviousHeight = mOptionalDivider.getIntrinsicHeight();
    }

    public void setOptionalDrawablePosition(List<Integer> list){
        mList=list;
    }

    /**
     * 设置分割线颜色
     * @param color #AAAAAA
     */
    public void setColor(String color){
        // Color.parseColor takes strings such as #AAAAAA or #FFAAAAAA and throws
        // IllegalArgumentException for anything else. A main divider must already be set.
        mDivider.setColor(Color.parseColor(color));
    }

    /**
     * 设置主要分割线左偏移量
     */
    public void setLeftOffset(int leftOffset){
        mLeftOffset=leftOffset;
    }
    public void setRightOffset(int rightOffset){
        mRightOffset=rightOffset;
    }
    public void setOptioanlLeftOffset(int optionalLeftOffset) {
        mOptionalLeftOffset=optionalLeftOffset;
    }
    public void setOptionalRightOffset(int optionalRightOffset) {
        mOptionalRightOffset=optionalRightOffset;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Both drawing paths need the layout manager, for the item count or for child bounds. An
        // optional divider alone draws nothing.
        if (parent.getLayoutManager() == null || mDivider == null) {
            return;
        }
        if (mOrientation == VERTICAL) {
            drawVertical(c, parent);
        } else {
            drawHorizontal(c, parent);
        }
    }

    private void drawVertical(Canvas canvas, RecyclerView parent) {
        canvas.save();
        mDivider.setSize(previousWidth, previousHeight);
        if(mOptionalDivider!=null){
            mOptionalDivider.setSize(optionalPreviousWidth,optionalPreviousHeight);
        }
        final int top = parent.getPaddingTop();
        final int bottom = parent.getHeight() - parent.getPaddingBottom();
        final int left;
        final int right;
        final int optionalLeft;
        final int optionalRight;
        // With clipToPadding the line spans the padded width minus the offsets. For example, width
        // 1080, padding 16 on each side, left offset 40 and right offset 0 give left 56 and right
        // 1064. Without it, offsets are measured from the view's edges.
        if (parent.getClipToPadding()){
            left=parent.getPaddingLeft()+mLeftOffset;
            optionalLeft=parent.getPaddingLeft()+mOptionalLeftOffset;
            right=parent.getWidth() - parent.getPaddingRight()-mRightOffset;
            optionalRight=parent.getWidth() - parent.getPaddingRight()-mOptionalRightOffset;
        }else {
            left=mLeftOffset;
            right=parent.getWidth()-mRightOffset;
            optionalLeft=mOptionalLeftOffset;
            optionalRight=parent.getWidth()-mOptionalRightOffset;
        }
        final int childCount = parent.getChildCount();
        // Compared with the adapter's last position, not with the last attached child, so the
        // bottom visible row still gets a divider unless it is the final item of the list.
        final int lastPosition = parent.getLayoutManager().getItemCount() - 1;
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            int childPosition = parent.getChildLayoutPosition(child);
            if (childPosition != lastPosition) {//最后一个child不设置分割线
                // The per-child save and restore stops each clipRect from narrowing the clip for
                // the next child, which may need the other drawable's wider bounds.
                canvas.save();
                parent.getDecoratedBoundsWithMargins(child, mBounds);
                // Adding translationY keeps the divider attached to its row while the row is
                // animated.
                final int translationY=Math.round(child.getTranslationY());
                final int childBottom = mBounds.bottom + translationY;
                // This is the same three-part test as in getItemOffsets, so a listed row draws the
                // optional divider into exactly the optionalPreviousHeight reserved for it.
                if (mList != null && mOptionalDivider != null && mList.contains(childPosition)) {
                    if (parent.getClipToPadding()) {
                        canvas.clipRect(optionalLeft, top, optionalRight, bottom);
                    }
                    // The divider fills the bottom strip of the decorated bounds. For example,
                    // childBottom 300 and height 2 give a top of 298 and a bottom of 300.
                    final int dividerTop = childBottom - optionalPreviousHeight;
                    mOptionalDivider.setBounds(optionalLeft, dividerTop, optionalRight, childBottom);
                    mOptionalDivider.draw(canvas);
                }else {
                    if (parent.getClipToPadding()) {
                        canvas.clipRect(left, top, right, bottom);
                    }
                    final int dividerTop = childBottom - previousHeight;
                    mDivider.setBounds(left, dividerTop, right, childBottom);
                    mDivider.draw(canvas);
                }
                canvas.restore();
            }
        }
        canvas.restore();
    }

    private void drawHorizontal(Canvas canvas, RecyclerView parent) {
        // Horizontal mode uses only the main divider and draws one after every attached child, the
        // last included.
        canvas.save();
        final int top;
        final int bottom;
        if (parent.getClipToPadding()) {
            top = parent.getPaddingTop();
            bottom = parent.getHeight() - parent.getPaddingBottom();
            canvas.clipRect(parent.getPaddingLeft(), top,
                    parent.getWidth() - parent.getPaddingRight(), bottom);
        } else {
            top = 0;
            bottom = parent.getHeight();
        }

        final int childCount = parent.getChildCount();
        final RecyclerView.LayoutManager lm = parent.getLayoutManager();
        if (lm == null) {
            canvas.restore();
            return;
        }

        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            lm.getDecoratedBoundsWithMargins(child, mBounds);
            final int translationX=Math.round(child.getTranslationX());
            final int rightEdge = mBounds.right + translationX;
            // The divider covers the rightmost intrinsic-width pixels of the decorated bounds, the
            // strip that getItemOffsets reserves.
            final int leftEdge = rightEdge - mDivider.getIntrinsicWidth();
            mDivider.setBounds(leftEdge, top, rightEdge, bottom);
            mDivider.draw(canvas);
        }
        canvas.restore();
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (mDivider == null) {
            outRect.set(0, 0, 0, 0);
        }else {
            mDivider.setSize(previousWidth,previousHeight);
            if (mOptionalDivider != null) {
                mOptionalDivider.setSize(optionalPreviousWidth, optionalPreviousHeight);
            }
            // Uses the same layout position as drawVertical, so the offset and the drawing pick
            // the same drawable for a row.
            int childPosition=parent.getChildLayoutPosition(view);
            // Vertical lists reserve space below each item and horizontal lists to its right. The
            // other three sides stay 0.
            if (mOrientation == VERTICAL) {
                if (mList!=null&&mOptionalDivider!=null&&mList.contains(childPosition)){
                    outRect.set(0,0,0,optionalPreviousHeight);
                }else {
                    outRect.set(0, 0, 0, previousHeight);
                }
            } else{
                if (mList!=null&&mOptionalDivider!=null&&mList.contains(childPosition)){
                    outRect.set(0,0,mOptionalDivider.getIntrinsicWidth(),0);
                }else {
                    outRect.set(0, 0, mDivider.getIntrinsicWidth(), 0);
                }
            }
        }
    }

}
