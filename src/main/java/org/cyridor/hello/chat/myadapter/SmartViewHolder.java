package org.cyridor.hello.chat.myadapter;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Row holder for BaseRecyclerAdapter. A tap on the row goes to the adapter's item click listener
 * unless setItemClick gives the row its own listener.
 */
public class SmartViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private final AdapterView.OnItemClickListener mListener;

    public SmartViewHolder(View itemView, AdapterView.OnItemClickListener mListener) {
        super(itemView);
        this.mListener = mListener;
        itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (mListener != null) {
            int position = getAdapterPosition();
            if (position >= 0) {
                mListener.onItemClick(null, v, position, getItemId());
            }
        }
    }

    /**
     * Replaces the row's click handling, so the adapter's item click listener no longer sees it.
     */
    public SmartViewHolder setItemClick(View.OnClickListener listener) {
        itemView.setOnClickListener(listener);
        return this;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findViewById(int id) {
        return (T) itemView.findViewById(id);
    }

    public SmartViewHolder text(int id, CharSequence text) {
        TextView view = findViewById(id);
        if (view != null) {
            view.setText(text);
        }
        return this;
    }

    public SmartViewHolder textColor(int id, int color) {
        TextView view = findViewById(id);
        if (view != null) {
            view.setTextColor(color);
        }
        return this;
    }

    public SmartViewHolder textColorId(int id, int colorId) {
        return textColor(id, ContextCompat.getColor(itemView.getContext(), colorId));
    }

    /**
     * Puts the drawable at the left of the text; the other compound drawables are kept.
     */
    public SmartViewHolder textDrawableLeftImage(int id, int drawableId) {
        TextView view = findViewById(id);
        if (view != null) {
            Drawable[] drawables = view.getCompoundDrawables();
            Drawable left = ContextCompat.getDrawable(itemView.getContext(), drawableId);
            if (left != null) {
                left.setBounds(0, 0, left.getIntrinsicWidth(), left.getIntrinsicHeight());
            }
            view.setCompoundDrawables(left, drawables[1], drawables[2], drawables[3]);
        }
        return this;
    }
}
