/*
 * Bottom sheet dialog that lists the comments for one item id, pages them with a pull-to-refresh
 * layout, and posts new comments. Each request runs on the network executor and reports to a
 * NetWorkInterface callback. Successful replies are parsed from result.msg into CommentInfo, and
 * the UI work is posted to the main thread. pageIndex is shared state: refresh resets it to 1,
 * loadMore increments it, and getComments reads it when its task runs. After a successful post the
 * input is cleared, a refresh is triggered, and the video time and text are passed to the caller's
 * SendCommentInterface.
 */
package org.cyridor.hello.chat.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyridor.library.StringUtils;
import com.cyridor.library.image.ImageLoaderUtils;
import com.cyridor.library.yun.net.http.request.NetWrapper;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import org.cyridor.commonlibrary.json.GsonUtils;
import org.cyridor.commonlibrary.json.JsonUtils;
import org.cyridor.commonlibrary.pool.AppExecutors;
import org.cyridor.hello.R;
import org.cyridor.hello.chat.interfaces.NetWorkInterface;
import org.cyridor.hello.chat.interfaces.SendCommentInterface;
import org.cyridor.hello.chat.model.CommentInfo;
import org.cyridor.hello.chat.msgadapter.ParameterUtil;
import org.cyridor.hello.chat.myadapter.BaseRecyclerAdapter;
import org.cyridor.hello.chat.myadapter.SmartViewHolder;
import org.cyridor.hello.util.ToastUtils;
import org.cyridor.hello.view.customview.CircleImageView;

public class CommentBottomDialog extends Dialog {

    EditText et_comment;
    TextView tv_fabiao;
    TextView tv_comment_title;
    ConstraintLayout comment_conLayout;
    RecyclerView recycle_comment;
    ImageView iv_close;
    /**
     * refresh replaces this adapter's list and loadMore appends to it.
     */
    private final BaseRecyclerAdapter<CommentInfo.RowsBean> mAdapter;
    private final Activity mContext;
    private final RefreshLayout mRefreshLayout;
    private final Long mid;
    /**
     * One-based page number sent with each fetch.
     */
    private int pageIndex = 1;
    /**
     * A reply with fewer rows than this marks the end of the list.
     */
    private final int pageSize = 10;
    /**
     * Sent with each new comment and handed back to sendCommentInterface. After construction it is
     * always at least 1.
     */
    private final int videoTime;
    private final SendCommentInterface sendCommentInterface;

    public CommentBottomDialog(Activity context, Long mid, Integer videoTime, SendCommentInterface sendCommentInterface) {
        super(context, R.style.common_my_dialog_style);
        this.mContext = context;
        setCancelable(true);
        this.mid = mid;
        // Non-positive times become 2. For example, 0 or -5 gives 2, while 15 stays 15.
        this.videoTime = videoTime <= 0 ? 2 : videoTime;
        this.sendCommentInterface = sendCommentInterface;
        setCanceledOnTouchOutside(true);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.x = 0;
        lp.y = -1000;
        lp.gravity = Gravity.BOTTOM;
        onWindowAttributesChanged(lp);

        setContentView(R.layout.dialog_comment);
        // The width is set after setContentView and then applied with setAttributes, so the sheet
        // spans the full screen width at the bottom.
        lp.width = ParameterUtil.screenWidth(context);
        getWindow().setAttributes(lp);
        getWindow().setWindowAnimations(R.style.BottomToTopAnim);

        et_comment = findViewById(R.id.et_comment);
        tv_fabiao = findViewById(R.id.tv_fabiao);
        tv_comment_title = findViewById(R.id.tv_comment_title);
        comment_conLayout = findViewById(R.id.comment_constraintLayout);
        recycle_comment = findViewById(R.id.recyclerView);
        mAdapter = new BaseRecyclerAdapter<CommentInfo.RowsBean>(R.layout.item_comment) {
            @Override
            protected void onBindViewHolder(SmartViewHolder holder, CommentInfo.RowsBean model, int position) {
                holder.text(R.id.tv_remind_title, model.getNickname());
                holder.text(R.id.tv_content, model.getComment());
                holder.text(R.id.tv_time, StringUtils.formatSomeAgoWithMills(CommentBottomDialog.this.getContext(), model.getCreatedTime()));
                // Avatar loading is skipped when the avatar value is null or empty.
                if (!TextUtils.isEmpty(model.getAvatar()))
                    ImageLoaderUtils.loadWithError(context, model.getAvatar(), (CircleImageView) holder.findViewById(R.id.iv_headimg));
            }

            @Override
            public SmartViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return super.onCreateViewHolder(parent, viewType);
            }

            @Override
            public int getItemViewType(int position) {
                return super.getItemViewType(position);
            }
        };
        mAdapter.setHasStableIds(true);
        recycle_comment.setAdapter(mAdapter);

        mRefreshLayout = findViewById(R.id.refreshLayout);
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {

            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                refresh(mRefreshLayout);
            }
        });
        mRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                loadMore(mRefreshLayout);
            }
        });
        recycle_comment.setLayoutManager(new LinearLayoutManager(context));

        iv_close = findViewById(R.id.iv_close);
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        tv_fabiao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Whitespace-only input is rejected before any network call.
                if (et_comment.getText().toString().trim().isEmpty()) {
                    ToastUtils.showShortToast(getContext(), "请先填写评论内容");
                    return;
                }
                addComment(et_comment.getText().toString().trim(), new NetWorkInterface() {
                    @Override
                    public void onResult(JsonUtils.Result result) {
                        // onResult runs on the network thread, so toasts and view changes are
                        // posted to the main thread.
                        AppExecutors.getInstance().mainThread().post(new Runnable() {
                            @Override
                            public void run() {
                                // A code of "0" means success. Any other code shows the failure
                                // toast and leaves the typed text in place.
                                if (!"0".equals(result.code)) {
                                    ToastUtils.showShortToast(getContext(), "评论失败");
                                } else {
                                    // The text is read again after the request and passed to the
                                    // callback together with videoTime.
                                    String content = et_comment.getText().toString().trim();
                                    et_comment.setText("");
                                    StringUtils.hideSoftKeyboard(getContext(), et_comment);
                                    // autoRefresh fires the refresh listener, which reloads page 1
                                    // and the count title.
                                    mRefreshLayout.autoRefresh();
                                    ToastUtils.showShortToast(getContext(), "评论成功");

                                    sendCommentInterface.result(videoTime, content);
                                }
                            }
                        });

                    }
                });
            }
        });

        // The first page loads while the dialog is being constructed, before it is shown.
        refresh(mRefreshLayout);
    }

    private void loadMore(RefreshLayout refresh) {
        pageIndex += 1;
        // requestedPage records which page this call asked for, even if pageIndex changes later.
        final int requestedPage = pageIndex;
        getComments(new NetWorkInterface() {
            @Override
            public void onResult(JsonUtils.Result result) {
                if (!"0".equals(result.code)) {
                    // On failure the increment is undone only if no other call changed pageIndex
                    // in the meantime. For example, pageIndex goes from 2 to 3, the fetch fails,
                    // and it returns to 2, so the next load-more asks for page 3 again.
                    if (pageIndex == requestedPage) {
                        pageIndex = requestedPage - 1;
                    }
                    refresh.finishLoadMore(false);
                    return;
                }
                CommentInfo info = GsonUtils.gsonToBean(result.msg, CommentInfo.class);
                AppExecutors.getInstance().mainThread().post(new Runnable() {
                    @Override
                    public void run() {
                        // A full page of 10 or more rows keeps load-more enabled. A reply with 7
                        // rows means the last page was reached, so load-more stops.
                        if (info.getRows().size() >= pageSize) {
                            refresh.finishLoadMore();
                        } else {
                            refresh.finishLoadMoreWithNoMoreData();
                        }
                        mAdapter.loadMore(info.getRows());
                    }
                });
            }
        });
    }

    /**
     * Resets paging to page 1 and replaces the whole list.
     */
    private void refresh(RefreshLayout refresh) {
        pageIndex = 1;
        getComments(new NetWorkInterface() {
            @Override
            public void onResult(JsonUtils.Result result) {
                if (!"0".equals(result.code)) {
                    // On failure the list and title keep their previous contents.
                    refresh.finishRefresh(false);
                    return;
                }
                CommentInfo info = GsonUtils.gsonToBean(result.msg, CommentInfo.class);
                AppExecutors.getInstance().mainThread().post(new Runnable() {
                    @Override
                    public void run() {
                        // The title shows the total count from the reply, not the number of loaded
                        // rows.
                        tv_comment_title.setText(String.format("%s条评论", info.getCount()));
                        if (info.getRows().size() >= pageSize) {
                            refresh.finishRefresh();
                        } else {
                            refresh.finishRefreshWithNoMoreData();
                        }
                        mAdapter.refresh(info.getRows());
                    }
                });
            }
        });
    }

    private void getComments(NetWorkInterface netWorkInterface) {
        AppExecutors.getInstance().networkIO().execute(new Runnable() {
            @Override
            public void run() {
                // pageIndex is read when this task runs on the executor, not when getComments is
                // called.
                netWorkInterface.onResult(NetWrapper.getVideoComments(mid, pageSize, pageIndex));
            }
        });
    }

    private void addComment(String content, NetWorkInterface netWorkInterface) {
        AppExecutors.getInstance().networkIO().execute(new Runnable() {
            @Override
            public void run() {
                // Sends the item id, the current time in milliseconds, the video time and the
                // text. The result reaches the callback on the network thread.
                netWorkInterface.onResult(NetWrapper.commentVedio(mid, System.currentTimeMillis(), videoTime, content));
            }
        });
    }
}
