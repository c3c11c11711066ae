/*
 * Serves as a RecyclerView adapter base that appends one footer row to a collection and switches
 * it between a loading spinner, a no-more message and an invisible placeholder, based on the
 * subclass's hasMore and refreshing answers. View types come from one counter: the footer takes 0,
 * and later types come from genType. Attaching re-evaluates the footer; detaching stops and hides
 * it.
 */
package org.cyridor.hello.imchat.chatdetail.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Collection;

import org.cyridor.hello.R;
import org.cyridor.hello.view.customview.ProgressImageView;

public abstract class LoadMoreAdapter<T extends Collection<?>> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Footer view type, set once in the constructor to the first generated value, 0.
     */
    private int TYPE_FOOTER;
    private int INIT_TYPE = -1;
    private int maxType = -1;
    protected T items;

    public LoadMoreAdapter(T items) {
        this.items = items;
        TYPE_FOOTER = genType();
    }

    /**
     * Pre-increments the counter, so calls return 0, 1, 2 in turn; the constructor's call claims 0
     * for the footer.
     */
    protected int genType() {
        return ++maxType;
    }

    public int getLoadMoreType() {
        return TYPE_FOOTER;
    }

    protected LoadHolder createLoadMore(ViewGroup parent, int viewType) {
        return new LoadHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.common_load_item, parent, false));
    }

    @Override
    public int getItemCount() {
        // Adds one row for the footer, so three items give four rows and an empty collection still
        // shows the footer.
        return items.size() + 1;
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // Stops the spinner and hides the row so a recycled footer shows nothing until setFooter
        // runs on the next attach.
        if (holder.getItemViewType() == TYPE_FOOTER) {
            LoadHolder footerHolder = (LoadHolder) holder;
            footerHolder.loadIv.stopLoad();
            footerHolder.noMoreTv.setVisibility(View.GONE);
            footerHolder.mView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        if (holder.getItemViewType() == TYPE_FOOTER) {
            LoadHolder footerHolder = (LoadHolder) holder;
            footerHolder.setFooter();
        }
    }

    protected abstract boolean hasMore();

    protected abstract boolean refreshing();

    public class LoadHolder extends RecyclerView.ViewHolder {

        private ProgressImageView loadIv;
        private TextView loadTv;
        private TextView noMoreTv;
        private View mView;

        public LoadHolder(View itemView) {
            super(itemView);
            mView = itemView;
            loadIv = (ProgressImageView) itemView.findViewById(R.id.common_load_item_iv);
            loadTv = (TextView) itemView.findViewById(R.id.common_load_item_tv);
            noMoreTv = (TextView) itemView.findViewById(R.id.common_load_item_no_more);
        }

        /**
         * No more data takes precedence over refreshing; when more data remains, the row is
         * visible only while refreshing.
         */
        public void setFooter() {
            if (!hasMore()) {
                mView.setVisibility(View.VISIBLE);
                loadIv.stopLoad();
                loadTv.setVisibility(View.GONE);
                noMoreTv.setVisibility(View.VISIBLE);
                noMoreTv.setText("没有更多了");
            } else {
                noMoreTv.setVisibility(View.GONE);
                if (refreshing()) {
                    mView.setVisibility(View.VISIBLE);
                    loadIv.startLoad();
                    loadTv.setText("正在加载更多…");
                } else {
                    loadIv.stopLoad();
                    mView.setVisibility(View.INVISIBLE);
                }
            }
        }
    }
}
