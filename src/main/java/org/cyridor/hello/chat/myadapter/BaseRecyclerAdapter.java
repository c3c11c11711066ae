package org.cyridor.hello.chat.myadapter;

import android.animation.ObjectAnimator;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A RecyclerView adapter over one list of models, each row inflated from one layout. Subclasses
 * bind a model to its row in onBindViewHolder(SmartViewHolder, T, int). refresh, loadMore and
 * clear change the list, then tell both the RecyclerView and any DataSetObserver.
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<SmartViewHolder> {

    private final int mLayoutId;
    protected final List<T> mList;
    protected AdapterView.OnItemClickListener mListener;

    private final DataSetObservable mDataSetObservable = new DataSetObservable();
    private boolean mOpenAnimationEnable = true;
    private int mLastPosition = -1;

    public BaseRecyclerAdapter(int layoutId) {
        this.mList = new ArrayList<>();
        this.mLayoutId = layoutId;
    }

    protected abstract void onBindViewHolder(SmartViewHolder holder, T model, int position);

    @Override
    public SmartViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The listener is looked up at tap time, so one set after the rows were made still hears them.
        return new SmartViewHolder(LayoutInflater.from(parent.getContext()).inflate(mLayoutId, parent, false),
                (adapterView, view, position, id) -> {
                    if (mListener != null) {
                        mListener.onItemClick(adapterView, view, position, id);
                    }
                });
    }

    @Override
    public void onBindViewHolder(SmartViewHolder holder, int position) {
        onBindViewHolder(holder, mList.get(position), position);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    @Override
    public void onViewAttachedToWindow(SmartViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        if (mOpenAnimationEnable) {
            // Each row fades and slides in the first time it comes into view.
            int position = holder.getLayoutPosition();
            if (position > mLastPosition) {
                mLastPosition = position;
                View view = holder.itemView;
                ObjectAnimator.ofFloat(view, "alpha", 0f, 1f).setDuration(300).start();
                ObjectAnimator.ofFloat(view, "translationY", view.getMeasuredHeight() / 2f, 0f).setDuration(300).start();
            }
        }
    }

    public BaseRecyclerAdapter<T> setOpenAnimationEnable(boolean enable) {
        this.mOpenAnimationEnable = enable;
        return this;
    }

    public BaseRecyclerAdapter<T> setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.mListener = listener;
        return this;
    }

    public T get(int position) {
        return mList.get(position);
    }

    public int getCount() {
        return mList.size();
    }

    public boolean isEmpty() {
        return mList.isEmpty();
    }

    public BaseRecyclerAdapter<T> refresh(Collection<T> collection) {
        mList.clear();
        if (collection != null) {
            mList.addAll(collection);
        }
        mLastPosition = -1;
        notifyListChanged();
        return this;
    }

    public BaseRecyclerAdapter<T> loadMore(Collection<T> collection) {
        if (collection != null) {
            mList.addAll(collection);
        }
        notifyListChanged();
        return this;
    }

    public BaseRecyclerAdapter<T> loadMore(T model) {
        mList.add(model);
        notifyListChanged();
        return this;
    }

    public BaseRecyclerAdapter<T> clear() {
        mList.clear();
        mLastPosition = -1;
        notifyListChanged();
        return this;
    }

    public void registerDataSetObserver(DataSetObserver observer) {
        mDataSetObservable.registerObserver(observer);
    }

    private void notifyListChanged() {
        notifyDataSetChanged();
        mDataSetObservable.notifyChanged();
    }
}
