package org.cyridor.hello.imchat;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.cyridor.library.yun.net.socket.status.SocketStatusManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.cyridor.commonlibrary.pool.AppExecutors;
import org.cyridor.hello.R;
import org.cyridor.hello.imchat.database.database.ImManager;
import org.cyridor.hello.imchat.database.entity.ChatsEntity;
import org.cyridor.hello.imchat.immanager.ImMsgContainer;
import org.cyridor.hello.imchat.relationship.AddFriendActivity;
import org.cyridor.hello.view.customview.CustomLinearManager;

/**
 * Message tab of ImMainActivity: the chats of the local database, pinned ones first, then the
 * most recent first. The first page loads on the first resume, older pages when the list is
 * scrolled to its end, and chats changed since the newest one shown are moved to the top when a
 * message arrives or the tab comes back. Row 0 of the list tells the chat socket's state.
 */
public class ImMainFragmentMsg extends Fragment implements ImContract.View {

    private static final int LIMIT = 30;

    /**
     * Incoming chat messages (100 to 104, 112), a group rename (109) and a saved contact
     * thumbnail (1001).
     */
    private static final int[] TYPES = {100, 101, 102, 103, 104, 112, 109, 1001};

    /**
     * Changed only on the main thread; the adapter holds the same list.
     */
    private final List<ChatsEntity> mList = new ArrayList<>();
    private MessageListAdapter mAdapter;
    private CustomLinearManager manager;

    /**
     * Null while paused, so results of background reads are dropped instead of touching views.
     */
    private Handler mHandler;

    private final AtomicBoolean hasMore = new AtomicBoolean(true);
    private final AtomicBoolean mLoading = new AtomicBoolean(false);

    /**
     * Range of lastTime loaded so far: older pages continue below oldestTime, changes are looked
     * for above newestTime. Written on the main thread, read on diskIO.
     */
    private volatile double oldestTime = Double.MAX_VALUE;
    private volatile double newestTime = 0;

    private static final Comparator<ChatsEntity> ORDER = new Comparator<ChatsEntity>() {
        @Override
        public int compare(ChatsEntity o1, ChatsEntity o2) {
            if (o1.isTop != o2.isTop) {
                return o1.isTop ? -1 : 1;
            }
            return Double.compare(o2.lastTime, o1.lastTime);
        }
    };

    public static ImMainFragmentMsg newInstance() {
        return new ImMainFragmentMsg();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_im_main_msg_fragment, container, false);
        view.findViewById(R.id.im_main_msg_fragment_contact).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ContactActivity.start(getContext());
            }
        });
        view.findViewById(R.id.im_main_msg_fragment_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddFriendActivity.start(getContext());
            }
        });
        RecyclerView rv = view.findViewById(R.id.im_main_msg_fragment_rv);
        manager = new CustomLinearManager(inflater.getContext());
        manager.setOrientation(RecyclerView.VERTICAL);
        rv.setLayoutManager(manager);
        mAdapter = new MessageListAdapter(inflater.getContext(), mList);
        rv.setAdapter(mAdapter);
        rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The last chat sits at adapter position mList.size(), after the tip row.
                if (newState == RecyclerView.SCROLL_STATE_IDLE
                        && manager.findLastVisibleItemPosition() == mList.size()) {
                    loadOlder();
                }
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mHandler == null) {
            mHandler = new Handler();
        }
        ImMsgContainer.getInstance().addRegister(this, TYPES);
        SocketStatusManager.getInstance().setOnChatStatusListener(statusListener);
        showStatus(SocketStatusManager.getInstance().getChatStatus());
        if (mList.isEmpty() && hasMore.get()) {
            loadOlder();
        } else {
            // The chat opened last may have been read, renamed or deleted meanwhile.
            ChatsEntity opened = mAdapter.getPreWorkingItem();
            if (opened != null) {
                reloadOne(opened.talkID);
            }
            loadNewer();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        ImMsgContainer.getInstance().removeRegister(this);
        SocketStatusManager.getInstance().setOnChatStatusListener(null);
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
    }

    /**
     * Runs on the socket's thread, so the database is read on diskIO.
     */
    @Override
    public void newMsg(String data, int msgType, Map<String, String> options) {
        if (msgType == 1001) {
            reloadOne(data);
        } else {
            loadNewer();
        }
    }

    @Override
    public void error(String msg, int errorCode) {
    }

    private final SocketStatusManager.OnStatusListener statusListener = new SocketStatusManager.OnStatusListener() {
        @Override
        public void onSocketStatus(final int status) {
            Handler h = mHandler;
            if (h != null) {
                h.post(new Runnable() {
                    @Override
                    public void run() {
                        showStatus(status);
                    }
                });
            }
            // Everything received while connecting is in the database now.
            if (status == SocketStatusManager.ALL_DONE) {
                loadNewer();
            }
        }
    };

    private void showStatus(int status) {
        if (mAdapter == null || !isAdded()) {
            return;
        }
        String tip;
        switch (status) {
            case SocketStatusManager.DISCONNECTED:
                tip = getString(R.string.im_msg_tip_disconnected);
                break;
            case SocketStatusManager.CONNECTING:
                tip = getString(R.string.im_msg_tip_connecting);
                break;
            case SocketStatusManager.RECONNECTING:
                tip = getString(R.string.im_msg_tip_reconnecting);
                break;
            case SocketStatusManager.INIT_AND_RECEIVING:
                tip = getString(R.string.im_msg_tip_receiving);
                break;
            default:
                tip = null;
                break;
        }
        mAdapter.setTipText(tip);
        mAdapter.notifyItemChanged(0);
    }

    /**
     * Next page below oldestTime; a page shorter than LIMIT is the last one.
     */
    private void loadOlder() {
        if (!hasMore.get() || !mLoading.compareAndSet(false, true)) {
            return;
        }
        AppExecutors.getInstance().diskIO().execute(new Runnable() {
            @Override
            public void run() {
                List<ChatsEntity> list = ImManager.getInstance().getDb().chatsDao().loadOldChats(oldestTime, LIMIT);
                merge(list == null ? new ArrayList<ChatsEntity>() : list, true);
                mLoading.set(false);
            }
        });
    }

    /**
     * Chats whose lastTime passed newestTime, that is the ones with new messages or a new name.
     */
    private void loadNewer() {
        AppExecutors.getInstance().diskIO().execute(new Runnable() {
            @Override
            public void run() {
                List<ChatsEntity> list = ImManager.getInstance().getDb().chatsDao().loadLeastChats(newestTime, Integer.MAX_VALUE);
                if (list != null && !list.isEmpty()) {
                    merge(list, false);
                }
            }
        });
    }

    /**
     * Reads one chat again; a chat no longer stored leaves the list.
     */
    private void reloadOne(final String talkID) {
        if (talkID == null) {
            return;
        }
        AppExecutors.getInstance().diskIO().execute(new Runnable() {
            @Override
            public void run() {
                final ChatsEntity entity = ImManager.getInstance().getDb().chatsDao().loadChats(talkID);
                Handler h = mHandler;
                if (h == null) {
                    return;
                }
                h.post(new Runnable() {
                    @Override
                    public void run() {
                        int index = indexOf(talkID);
                        if (entity == null) {
                            if (index >= 0) {
                                mList.remove(index);
                                mAdapter.notifyDataSetChanged();
                            }
                        } else if (index >= 0) {
                            mList.set(index, entity);
                            Collections.sort(mList, ORDER);
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        });
    }

    /**
     * Called on diskIO; puts the given chats in place of their old copies on the main thread. The
     * loaded range moves only there, so a result dropped while paused is read again later.
     */
    private void merge(final List<ChatsEntity> list, final boolean olderPage) {
        Handler h = mHandler;
        if (h == null) {
            return;
        }
        h.post(new Runnable() {
            @Override
            public void run() {
                if (olderPage) {
                    if (list.size() < LIMIT) {
                        hasMore.set(false);
                    }
                    // Pages come newest first, so the last row is the oldest.
                    if (!list.isEmpty()) {
                        oldestTime = list.get(list.size() - 1).lastTime;
                    }
                }
                for (ChatsEntity entity : list) {
                    if (entity.lastTime > newestTime) {
                        newestTime = entity.lastTime;
                    }
                    int index = indexOf(entity.talkID);
                    if (index >= 0) {
                        mList.remove(index);
                    }
                }
                mList.addAll(list);
                Collections.sort(mList, ORDER);
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    private int indexOf(String talkID) {
        for (int i = 0; i < mList.size(); i++) {
            if (talkID.equals(mList.get(i).talkID)) {
                return i;
            }
        }
        return -1;
    }
}
