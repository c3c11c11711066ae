package org.cyridor.hello.view.taglayout;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.FrameLayout;

import java.util.Set;
import java.util.TreeSet;

import org.cyridor.hello.R;

/**
 * A FlowLayout of tags from a TagAdapter that the user selects by tapping. A selected tag is in
 * the checked state, so a selector background shows it. max_select limits how many can be
 * selected (-1, the default, for no limit); with 1, tapping another tag moves the selection.
 */
public class TagFlowLayout extends FlowLayout {

    private TagAdapter mTagAdapter;
    private final int mSelectedMax;
    private final Set<Integer> mSelectedPositions = new TreeSet<>();

    public TagFlowLayout(Context context) {
        this(context, null);
    }

    public TagFlowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TagFlowLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TagFlowLayout, defStyle, 0);
        mSelectedMax = a.getInt(R.styleable.TagFlowLayout_max_select, -1);
        a.recycle();
    }

    /**
     * Replaces all tags; the selection starts empty.
     */
    @SuppressWarnings("unchecked")
    public void setAdapter(TagAdapter adapter) {
        mTagAdapter = adapter;
        mSelectedPositions.clear();
        removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            View tagView = adapter.getView(this, i, adapter.getItem(i));
            TagView holder = new TagView(getContext());
            // The wrapper takes the tag's layout params (margins included); the tag fills it.
            if (tagView.getLayoutParams() != null) {
                holder.setLayoutParams(tagView.getLayoutParams());
            } else {
                holder.setLayoutParams(generateDefaultLayoutParams());
            }
            tagView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            tagView.setDuplicateParentStateEnabled(true);
            holder.addView(tagView);
            final int position = i;
            holder.setOnClickListener(v -> toggle(holder, position));
            addView(holder);
        }
    }

    /**
     * The positions of the selected tags, in ascending order.
     */
    public Set<Integer> getSelectedList() {
        return new TreeSet<>(mSelectedPositions);
    }

    private void toggle(TagView view, int position) {
        if (view.isChecked()) {
            view.setChecked(false);
            mSelectedPositions.remove(position);
            mTagAdapter.unSelected(position, view.getTagView());
            return;
        }
        if (mSelectedMax == 1 && mSelectedPositions.size() == 1) {
            int previous = mSelectedPositions.iterator().next();
            TagView previousView = (TagView) getChildAt(previous);
            previousView.setChecked(false);
            mSelectedPositions.remove(previous);
            mTagAdapter.unSelected(previous, previousView.getTagView());
        } else if (mSelectedMax > 0 && mSelectedPositions.size() >= mSelectedMax) {
            return;
        }
        view.setChecked(true);
        mSelectedPositions.add(position);
        mTagAdapter.onSelected(position, view.getTagView());
    }

    /**
     * Holds one tag and carries its checked state.
     */
    static class TagView extends FrameLayout implements Checkable {
        private static final int[] CHECK_STATE = new int[]{android.R.attr.state_checked};
        private boolean isChecked;

        TagView(Context context) {
            super(context);
        }

        View getTagView() {
            return getChildAt(0);
        }

        @Override
        public int[] onCreateDrawableState(int extraSpace) {
            int[] states = super.onCreateDrawableState(extraSpace + 1);
            if (isChecked) {
                mergeDrawableStates(states, CHECK_STATE);
            }
            return states;
        }

        @Override
        public void setChecked(boolean checked) {
            if (this.isChecked != checked) {
                this.isChecked = checked;
                refreshDrawableState();
            }
        }

        @Override
        public boolean isChecked() {
            return isChecked;
        }

        @Override
        public void toggle() {
            setChecked(!isChecked);
        }
    }
}
