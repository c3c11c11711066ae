/*
 * Shows one single or group conversation: it pages the stored history out of the local message
 * database, appends newer messages, and sends text, image, video and audio messages. Database
 * reads and uploads run on AppExecutors networkIO or scheduler threads. Their results go back
 * through mHandler to the main thread, where mMsgList and the ChatAdapter that shares it are
 * changed. Between onResume and onPause the screen is registered with ImMsgContainer, which
 * reports incoming events through newMsg and failures through error. An outgoing message is added
 * to the list at once, then SendRunnable uploads any media, stores the message, updates the
 * conversation summary and sends the instruction.
 */
package org.cyridor.hello.imchat.chatdetail.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cyridor.library.StringUtils;
import com.cyridor.library.file.FileUtils;
import com.cyridor.library.image.ImageLoaderUtils;
import com.cyridor.library.log.JMLog;
import com.cyridor.library.oss.OssSaver;
import com.cyridor.library.profile.MtNetUtil;
import com.cyridor.library.yun.AppProfile;
import com.cyridor.library.yun.net.socket.Instruction;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.photoview.PhotoView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.cyridor.commonlibrary.pool.AppExecutors;
import org.cyridor.hello.LightBarActivity;
import org.cyridor.hello.R;
import org.cyridor.hello.imchat.ImContract;
import org.cyridor.hello.imchat.ImMainActivity;
import org.cyridor.hello.imchat.chatdetail.adapter.ChatAdapter;
import org.cyridor.hello.imchat.chatdetail.util.ChatUiHelper;
import org.cyridor.hello.imchat.chatdetail.util.PictureFileUtil;
import org.cyridor.hello.imchat.chatdetail.widget.RecordButton;
import org.cyridor.hello.imchat.chatdetail.widget.StateButton;
import org.cyridor.hello.imchat.database.database.ImManager;
import org.cyridor.hello.imchat.database.entity.ChatsEntity;
import org.cyridor.hello.imchat.database.entity.ContactEntity;
import org.cyridor.hello.imchat.database.entity.MessageEntity;
import org.cyridor.hello.imchat.immanager.ImMsgContainer;
import org.cyridor.hello.view.customview.CustomLinearManager;

/**
 * Implements ImContract.View so ImMsgContainer can deliver events to newMsg and error. Also
 * implements View.OnClickListener for the send button and the photo, video, file and location
 * entries.
 */
public class ImChatActivity extends LightBarActivity implements ImContract.View, View.OnClickListener
{
    /**
     * Request codes for the picker and settings screens; onActivityResult acts only on the image,
     * video and setting codes.
     */
    private static final int REQUEST_CODE_IMAGE = 100;
    private static final int REQUEST_CODE_VIDEO = 101;
    private static final int REQUEST_CODE_FILE = 102;
    private static final int REQUEST_CODE_SETTING = 103;
    /**
     * Extra keys handed to ImSettingActivity when it is launched and read back from its result
     * Intent: this one flags a member change, the other carries the new show-name value.
     */
    private static final String REQUEST_CODE_NEW_USER_CHANGE_KEY = "nch";

    private static final String REQUEST_CODE_SETTING_LAYOUT_CHANGE_KEY = "result";

    /**
     * Intent extra keys written by start and checked by invalidation; all four must be present or
     * the screen closes.
     */
    private static final String CHAT_IS_GROUP = "cig";
    private static final String CHAT_IS_SHOW_NAME = "sn";

    private static final String CHAT_USER_OR_GROUP_ID = "ugId";
    private static final String CHAT_NAME = "cname";
    private TextView tvCenter;
    /**
     * Time bounds in seconds for the two database queries. oldestMsgTime takes the earliest mTime
     * of each loaded page and bounds the next page query; leastMsgTime follows the mTime of the
     * last list entry and bounds the new-message query. Both hold Double.MAX_VALUE until a load or
     * append replaces them.
     */
    private double oldestMsgTime = Double.MAX_VALUE;
    private double leastMsgTime = Double.MAX_VALUE;

    /**
     * Main-thread handler that background runnables post UI work to. onPause sets it to null and
     * onResume creates it again, so every poster copies it into a local and checks for null before
     * posting.
     */
    private Handler mHandler = new Handler();
    private boolean isGroup = false;
    private boolean isShowName = false;
    /**
     * Contact status filled in by updateTargetName; it is read again only while it is 0 or below,
     * and a value of 3 hides the chat detail icon.
     */
    private int targetStatus = 0;
    private ImageView ivChatDetail;

    private String target;

    private ImageView ivAudio;

    /**
     * Backing list shared with ChatAdapter. Index 0 holds the msgType -1 loading item from
     * makeSureLoadingItem, older pages are inserted at index 1 and new messages are appended at
     * the end.
     */
    private final List<MessageEntity> mMsgList = new ArrayList<>();

    /**
     * Visible item range recorded when scrolling goes idle; it stays -1 until the first idle,
     * which updateRvDataRunnable reads as "no scroll yet".
     */
    private int firstPosition = -1, lastPosition = -1;
    //判断是否处于最底部
    private final AtomicBoolean atLast = new AtomicBoolean(true);

    private String targetName;

    /**
     * Refreshes the title and the contact status from the contact table; run on networkIO from
     * onResume.
     */
    private final Runnable updateTargetName = new Runnable()
    {
        @Override
        public void run()
        {
            // The lookup runs off the main thread; only the TextView change is posted, and only
            // when the stored name is non-empty and differs from the one shown.
            String groupName = ImManager.getInstance().getDb()
                    .contactDao().getUserName(target);

            // The handler is copied once because onPause can null mHandler between the check and
            // the post.
            final Handler handler = mHandler;
            if (!TextUtils.isEmpty(groupName) && !groupName.equals(targetName)
                    && handler != null)
            {
                targetName = groupName;
                handler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        tvCenter.setText(targetName);
                    }
                });
            }


            // The status is fetched once it is known to be unset (0 or below); a later resume with
            // a positive status skips the query.
            if (targetStatus <= 0) {
                targetStatus = ImManager.getInstance().getDb()
                        .contactDao().getStatus(target);
                if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (targetStatus == 3) {
                                ivChatDetail.setVisibility(View.GONE);
                            }
                        }
                    });
                }
            }

        }
    };

    /**
     * hasMore turns false once a page comes back short or empty and stops further paging. mLoading
     * lets only one updateRvDataRunnable be queued or running at a time.
     */
    private final AtomicBoolean hasMore = new AtomicBoolean(true);
    private final AtomicBoolean mLoading = new AtomicBoolean(false);
    /**
     * Page size for history loads; a page with fewer rows than this is taken as the end of the
     * history.
     */
    private static final int LIMIT = 40;
    /**
     * Loads one page of older messages on a networkIO thread, either group messages or the
     * messages between this account and the target. It sorts the page by time and posts the insert
     * and scroll to the main thread.
     */
    private final Runnable updateRvDataRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            // setAllow(false) here is paired with setAllow(true) at the end of the run, which is
            // reached on both the empty and the non-empty branch.
            linearManager.setAllow(false);
            List<MessageEntity> list = null;
            if (isGroup)
            {
                list = ImManager.getInstance().getDb().messageDao()
                        .loadGroupMessage(target, oldestMsgTime, LIMIT);

            } else
            {
                list = ImManager.getInstance().getDb().messageDao()
                        .loadSingleMessage(target, MtNetUtil.getInstance().getAccountID(),
                                oldestMsgTime, LIMIT);

            }
            // A null or empty page means nothing older remains. hasMore is cleared and only row 0
            // is refreshed, so the adapter leaves its loading state without inserting anything.
            if (list == null || list.isEmpty())
            {
                ImChatShowingUserContainer.getInstance().loadSingle(target);
                hasMore.set(false);
                final Handler handler = mHandler;
                if (handler != null)
                {
                    handler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            mAdapter.setHasMore(hasMore.get());
                            mAdapter.isLoading(false);
                            mAdapter.notifyItemChanged(0);
                        }
                    });

                }
            } else
            {
                //升序排列
                Collections.sort(list, new Comparator<MessageEntity>()
                {
                    @Override
                    public int compare(MessageEntity o1, MessageEntity o2)
                    {
                        return o1.mTime == o2.mTime ? 0 : o1.mTime < o2.mTime ? -1 : 1;
                    }
                });
                // After the ascending sort, element 0 is the oldest message, so its mTime becomes
                // the upper bound for the next page query.
                oldestMsgTime = list.get(0).mTime;
                // Group pages register each sender with ImChatShowingUserContainer, passing
                // isShowName; a single chat only loads the target user.
                if (isGroup)
                {
                    ImChatShowingUserContainer.getInstance().addNewUsers(target, list, isShowName);
                } else
                {
                    ImChatShowingUserContainer.getInstance().loadSingle(target);
                }

                // Example: a page of 40 rows keeps hasMore true so the next scroll to the top
                // loads again; a page of 25 rows ends paging.
                if (list.size() < LIMIT)
                {
                    hasMore.set(false);
                }
                final Handler handler = mHandler;
                if (handler != null)
                {
                    final List<MessageEntity> finalList = list;
                    handler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            int added = finalList.size();
                            // Inserting at index 1 keeps the loading item at index 0 ahead of the
                            // older messages.
                            mMsgList.addAll(1, finalList);
                            mAdapter.setHasMore(hasMore.get());
                            mAdapter.isLoading(false);
                            // The tail may be a message appended before this page arrived, so the
                            // bound is read from the list's last entry and not from the page.
                            leastMsgTime = mMsgList.get(mMsgList.size() - 1).mTime;
                            mAdapter.notifyItemChanged(0);
                            mAdapter.notifyItemRangeInserted(1, added);
                            // With lastPosition still -1 (first load, placeholder plus 40 rows,
                            // size 41) this scrolls to 40, the newest message. With lastPosition
                            // 10 and 40 rows added it scrolls to position 49, following the rows
                            // that moved down.
                            mRvChat.scrollToPosition((lastPosition == -1 ? mMsgList.size() : (lastPosition + finalList.size())) - 1);
                        }
                    });
                }

            }
            linearManager.setAllow(true);
            // mLoading is cleared only after the UI work has been posted, so a scroll cannot start
            // a second page load while this one is still in progress.
            mLoading.set(false);
        }
    };
    /**
     * Lets at most one checkNewMsgRunnable be scheduled at a time; onResume sets it and the
     * runnable clears it at the end.
     */
    private final AtomicBoolean mCheckLoading = new AtomicBoolean(false);
    /**
     * Runs 500 ms after onResume to pick up messages stored after leastMsgTime while the screen
     * was away. It sorts them ascending, registers their users and appends them on the main
     * thread.
     */
    private final Runnable checkNewMsgRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            List<MessageEntity> list = null;

            if (isGroup)
            {
                list = ImManager.getInstance().getDb().messageDao()
                        .loadGroupLeastMessage(target, leastMsgTime);
            } else
            {
                list = ImManager.getInstance().getDb().messageDao()
                        .loadSingleLeastMessage(target, MtNetUtil.getInstance().getAccountID(),
                                leastMsgTime);
            }

            if (list != null && !list.isEmpty()) {
                Collections.sort(list, new Comparator<MessageEntity>() {
                    @Override
                    public int compare(MessageEntity o1, MessageEntity o2) {
                        return o1.mTime == o2.mTime ? 0 : o1.mTime < o2.mTime ? -1 : 1;
                    }
                });
                if (isGroup) {
                    ImChatShowingUserContainer.getInstance().addNewUsers(target, list, isShowName);
                } else {
                    ImChatShowingUserContainer.getInstance().loadSingle(target);
                }
                final Handler handler = mHandler;
                if (handler != null) {
                    final List<MessageEntity> finalList = list;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Example: with 10 entries and 3 new messages, oldSize is 10 and
                            // notifyItemRangeInserted(10, 3) covers the new rows at positions 10
                            // to 12.
                            int size = finalList.size();
                            int oldSize = mMsgList.size();
                            mMsgList.addAll(finalList);
                            leastMsgTime = mMsgList.get(mMsgList.size() - 1).mTime;
                            mAdapter.notifyItemRangeInserted(oldSize, size);
                            // Follows the new messages only when the user was already at the
                            // bottom; otherwise the scroll position is kept.
                            ifScroll(mMsgList.size() - 1);
                        }
                    });
                }
            }
            mCheckLoading.set(false);
        }
    };

    /**
     * Keeps two last-access writes from overlapping; a run that finds the flag already set returns
     * without writing.
     */
    private final AtomicBoolean updating = new AtomicBoolean(false);
    private final Runnable updateAccessTimeRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            if (updating.compareAndSet(false, true))
            {
                if (!TextUtils.isEmpty(target))
                {
                    // The timestamp is in seconds with a fraction, e.g. 2500 ms gives 2.5, the
                    // same unit as mTime.
                    ImManager.getInstance().getDb().chatsDao()
                            .updateLastAccess(target, System.currentTimeMillis() / 1000.0);
                }
                updating.set(false);
            }
        }
    };

    /**
     * Helper that switches between the keyboard, the audio button and the hidden panels;
     * initBottom binds the bottom views into it.
     */
    private ChatUiHelper mUiHelper;
    private LinearLayout mOuterContainer;
    private RelativeLayout mRlEmojiMoreContainer;
    private ImageView mIvTextAudioSwitcher;
    private EditText mEtContent;
    private StateButton mBtnSend;
    private RecordButton mBtnAudio;
    private ImageView mIvMoreTrigger;
    private LinearLayout mLlMore;

    /**
     * Full-screen image viewer opened by the adapter's show callback; galleryShowing makes the
     * back key close it before leaving the screen.
     */
    private PhotoView photoGalleryView;
    private boolean galleryShowing = false;
    private RecyclerView mRvChat;
    private ChatAdapter mAdapter;
    /**
     * Layout manager used to read the visible range; history loads also switch its setAllow flag.
     */
    private CustomLinearManager linearManager;

    /**
     * Opens a chat with the four extras that invalidation requires. With a null context or an
     * empty target id it returns without starting anything.
     */
    public static void start(Context context, String targetId,
                             String name, boolean isGroup, boolean isShowName)
    {
        if (context == null || TextUtils.isEmpty(targetId))
        {
            return;
        }
        Intent intent = new Intent(context, ImChatActivity.class);
        intent.putExtra(CHAT_USER_OR_GROUP_ID, targetId);
        intent.putExtra(CHAT_NAME, name);
        intent.putExtra(CHAT_IS_GROUP, isGroup);
        intent.putExtra(CHAT_IS_SHOW_NAME, isShowName);
        context.startActivity(intent);
    }

    /**
     * 判断参数是否合法
     */
    private boolean invalidation()
    {
        // Returns true when the screen cannot open, either because an extra is missing or because
        // the target id is empty. As a side effect it fills target, targetName, isGroup and
        // isShowName, which the init methods read afterwards.
        Intent intent = getIntent();
        if (intent == null || !intent.hasExtra(CHAT_USER_OR_GROUP_ID)
                || !intent.hasExtra(CHAT_IS_GROUP) || !intent.hasExtra(CHAT_IS_SHOW_NAME)
                || !intent.hasExtra(CHAT_NAME))
        {
            return true;
        }
        target = intent.getStringExtra(CHAT_USER_OR_GROUP_ID);
        targetName = intent.getStringExtra(CHAT_NAME);
        isGroup = intent.getBooleanExtra(CHAT_IS_GROUP, false);
        isShowName = intent.getBooleanExtra(CHAT_IS_SHOW_NAME, false);
        return TextUtils.isEmpty(target);
    }

    /**
     * The layout is set before the extra check, and invalid input finishes the activity before any
     * view is wired. mUiHelper must exist before initBottom binds views to it; initChat's touch
     * listener uses both the helper and the mEtContent that initBottom assigns.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_im_chat_old);

        if (invalidation())
        {
            finish();
            return;
        }

        mUiHelper = ChatUiHelper.with(this);
        initStatusBar();
        initChat();
        initBottom();
    }

    @Override
    protected void onStart()
    {
        super.onStart();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK is ignored. A picker result may hold several items, and
        // each becomes its own message in the returned order.
        if (resultCode != RESULT_OK)
        {
            return;
        }
        switch (requestCode)
        {
            case REQUEST_CODE_IMAGE:
                List<LocalMedia> imageData = PictureSelector.obtainMultipleResult(data);
                for (LocalMedia returned : imageData)
                {
                    JMLog.d("获取图片路径成功:" + returned.getPath());
                    sendImageMessage(returned);
                }
                break;
            case REQUEST_CODE_VIDEO:
                List<LocalMedia> videoData = PictureSelector.obtainMultipleResult(data);
                for (LocalMedia returned : videoData)
                {
                    JMLog.d("获取视频路径成功:" + returned.getPath());
                    sendVideoMessage(returned);
                }
                break;
            case REQUEST_CODE_SETTING:
                // The show-name value defaults to the current one, so a result without that extra
                // changes nothing. A changed value re-renders every row with names shown only for
                // groups; otherwise a member change alone forces a full refresh.
                boolean showNameChanged = isShowName;
                if (data.hasExtra(REQUEST_CODE_SETTING_LAYOUT_CHANGE_KEY))
                {
                    showNameChanged = data.getBooleanExtra(REQUEST_CODE_SETTING_LAYOUT_CHANGE_KEY
                            , isShowName);
                }
                boolean newUserChanged = false;
                if (data.hasExtra(REQUEST_CODE_NEW_USER_CHANGE_KEY))
                {
                    newUserChanged = data.getBooleanExtra(REQUEST_CODE_NEW_USER_CHANGE_KEY
                            , isShowName);
                }
                if (showNameChanged != isShowName)
                {
                    isShowName = showNameChanged;
                    mAdapter.setShowName(isGroup && isShowName);
                    mAdapter.notifyDataSetChanged();
                } else if(newUserChanged){
                    mAdapter.notifyDataSetChanged();
                }
                break;
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Recreates the handler cleared by onPause, then registers for the listed event types,
        // which arrive in newMsg.
        if (mHandler == null)
        {
            mHandler = new Handler();
        }
        ImMsgContainer.getInstance().addRegister(this,
                new int[]{100, 101, 102, 103, 17, 112, 104, 1001, 109, 113, 1002});
        AppExecutors.getInstance().networkIO().execute(updateAccessTimeRunnable);

        // A size of 1 or less means only the loading item is present, so the first page is
        // requested. A screen that already holds history relies on the delayed new-message check
        // instead.
        if (mMsgList.size() <= 1)
        {
            if (hasMore.get())
            {
                if (mLoading.compareAndSet(false, true))
                {
                    AppExecutors.getInstance().networkIO().execute(updateRvDataRunnable);
                }
            }
        }
        AppExecutors.getInstance().networkIO().execute(updateTargetName);
        if (mCheckLoading.compareAndSet(false, true))
        {
            // A short delay before the new-message check; if a check is already pending, no second
            // one is scheduled.
            AppExecutors.getInstance().scheduler().schedule(checkNewMsgRunnable, 500, TimeUnit.MILLISECONDS);
        }

        // Applies a status that an earlier updateTargetName run already read.
        if (targetStatus == 3) {
            ivChatDetail.setVisibility(View.GONE);
        }

    }

    @Override
    protected void onPause()
    {
        // Unregistering and nulling the handler stop UI posts while paused: background runnables
        // that read mHandler after this see null and skip their post. The access time is stamped
        // again on the way out.
        super.onPause();
        ImMsgContainer.getInstance().removeRegister(this);

        if (mHandler != null)
        {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }

        AppExecutors.getInstance().networkIO().execute(updateAccessTimeRunnable);
    }

    @Override
    protected void onStop()
    {
        super.onStop();

    }


    @Override
    protected void onDestroy()
    {
        // Empties the shared ImChatShowingUserContainer that this chat's loads filled.
        super.onDestroy();
        ImChatShowingUserContainer.clear();

    }


    @Override
    public void onClick(View v)
    {
        // The send button sends the field text as it is and then empties the field. Photo opens
        // the gallery picker only when FileUtils.picDir returns a directory; video, file and
        // location only show a toast.
        int id = v.getId();
        if (id == R.id.activity_im_chat_btn_send)
        {
            sendTextMsg(mEtContent.getText().toString());
            mEtContent.setText("");
        } else if (id == R.id.rlPhoto)
        {
            String path = FileUtils.picDir();
            if (path != null)
            {
                PictureFileUtil.openGalleryPic(ImChatActivity.this, REQUEST_CODE_IMAGE, path);
            }
        } else if (id == R.id.rlVideo)
        {
            Toast.makeText(this, "暂未开放", Toast.LENGTH_SHORT).show();
        } else if (id == R.id.rlFile)
        {
            Toast.makeText(this, "暂未开放", Toast.LENGTH_SHORT).show();
        } else if (id == R.id.rlLocation)
        {
            Toast.makeText(this, "暂未开放", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onBackPressed()
    {
        // While the image viewer is open, back only closes it; otherwise back, like the title bar
        // arrow, goes to ImMainActivity instead of just finishing.
        if (galleryShowing)
        {
            dismissGallery();
        } else
        {
            ImMainActivity.startToIm(this);
        }
    }

    private void initStatusBar()
    {
        // Shows the name from the intent until updateTargetName finds a different stored name.
        tvCenter = findViewById(R.id.activity_im_chat_center);
        tvCenter.setText(targetName);

        findViewById(R.id.activity_im_chat_back).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ImMainActivity.startToIm(ImChatActivity.this);
            }
        });

        // The detail icon opens the settings screen for a result and passes the two extra keys
        // that onActivityResult reads back.
        ivChatDetail = (ImageView) findViewById(R.id.activity_im_chat_right);
        ivChatDetail.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                ImSettingActivity.startForResult(ImChatActivity.this, target,
                        isGroup, REQUEST_CODE_SETTING_LAYOUT_CHANGE_KEY,
                        REQUEST_CODE_NEW_USER_CHANGE_KEY, REQUEST_CODE_SETTING);
            }
        });
    }

    private void initChat()
    {
        mRvChat = (RecyclerView) findViewById(R.id.activity_im_chat_msg_rv);
        // The loading item must be in mMsgList before the adapter is built on that list, so row 0
        // exists from the first layout.
        makeSureLoadingItem();

        mAdapter = new ChatAdapter(this, mMsgList, ImChatShowingUserContainer.getInstance().allUser()
                , ImChatShowingUserContainer.getInstance().allAlias(), isGroup, isShowName);
        linearManager = new CustomLinearManager(this);
        mRvChat.setLayoutManager(linearManager);
        mRvChat.setAdapter(mAdapter);
        mRvChat.addOnLayoutChangeListener(new View.OnLayoutChangeListener()
        {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom)
            {
                // A bottom edge that moved up means the list got shorter, for example when the
                // keyboard or a panel opened. The list is then pinned to its last row, and atLast
                // is set so new messages keep following.
                if (bottom < oldBottom)
                {
                    mRvChat.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {

                            if (mAdapter.getItemCount() > 0)
                            {
                                atLast.set(true);
                                mRvChat.scrollToPosition(mAdapter.getItemCount() - 1);

                            }
                        }
                    });
                }
            }
        });


        mRvChat.addOnScrollListener(new RecyclerView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState)
            {
                super.onScrollStateChanged(recyclerView, newState);
                // Positions are only read once scrolling stops, which avoids work on every scroll
                // frame.
                if (newState == RecyclerView.SCROLL_STATE_IDLE)
                {
                    firstPosition = linearManager.findFirstVisibleItemPosition();
                    lastPosition = linearManager.findLastVisibleItemPosition();
                    // At the bottom when the last visible row is the final list index, e.g. last
                    // visible 40 in a list of 41.
                    atLast.set(lastPosition == mMsgList.size() - 1);
                    // Position 0 is the loading item, so reaching it while more history exists
                    // starts a page load, guarded by mLoading.
                    if (firstPosition == 0)
                    {
                        if (hasMore.get())
                        {
                            if (mLoading.compareAndSet(false, true))
                            {
                                // Row 0 is switched to its loading look before the background load
                                // starts, and the load's posted result switches it back.
                                mAdapter.setHasMore(true);
                                mAdapter.isLoading(true);
                                mAdapter.notifyItemChanged(0);
                                AppExecutors.getInstance().networkIO().execute(updateRvDataRunnable);
                            }
                        }
                    }
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy)
            {
                super.onScrolled(recyclerView, dx, dy);

            }
        });

        mRvChat.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // Touching the message list closes the bottom panel and the keyboard.
                mUiHelper.hideBottomLayout(false);
                mUiHelper.hideSoftInput();
                mEtContent.clearFocus();
                // Returning false leaves the touch to the RecyclerView, so scrolling and item
                // clicks still work.
                return false;
            }
        });

        photoGalleryView = findViewById(R.id.photo_gallery_view);


        mAdapter.setChatAdapterListener(chatAdapterListener);
    }

    /**
     * Callbacks from ChatAdapter: show opens the full-screen viewer, and notifyChange refreshes
     * one row.
     */
    private final ChatAdapter.ChatAdapterListener chatAdapterListener = new ChatAdapter.ChatAdapterListener()
    {
        @Override
        public void show(String url)
        {
            if (TextUtils.isEmpty(url))
            {
                return;
            }
            photoGalleryView.setVisibility(View.VISIBLE);
            photoGalleryView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    dismissGallery();
                }
            });
            ImageLoaderUtils.loadImageView(ImChatActivity.this, url, photoGalleryView);
            galleryShowing = true;
        }

        // Posting to the main thread lets the adapter ask for a refresh from any thread.
        @Override
        public void notifyChange(int position)
        {
            AppExecutors.getInstance().mainThread().post(new Runnable()
            {
                @Override
                public void run()
                {
                    mAdapter.notifyItemChanged(position);
                }
            });
        }
    };

    private void dismissGallery()
    {
        // Clearing the drawable before hiding the view releases the loaded image.
        photoGalleryView.setImageDrawable(null);
        photoGalleryView.setVisibility(View.GONE);
        galleryShowing = false;
    }

    /**
     * Wires the input bar: the text field, audio recording, the more panel with its four entries,
     * and the send button, then binds all of them into mUiHelper.
     */
    protected void initBottom()
    {
        mOuterContainer = (LinearLayout) findViewById(R.id.activity_im_chat_bottom_layout);

        mRlEmojiMoreContainer = findViewById(R.id.activity_im_chat_hidden_layout);

        mIvTextAudioSwitcher = findViewById(R.id.activity_im_chat_iv_text_audio_switcher);

        mEtContent = findViewById(R.id.activity_im_chat_et_text_msg);
        // Multi-line input combined with IME_ACTION_SEND makes the keyboard's action key send
        // instead of adding a line.
        mEtContent.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        mEtContent.setSingleLine(false);
        mEtContent.setImeOptions(EditorInfo.IME_ACTION_SEND);
        mEtContent.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                // Any of the send action, the done action or an Enter key-down counts as send.
                if (actionId == EditorInfo.IME_ACTION_SEND ||
                        actionId == EditorInfo.IME_ACTION_DONE ||
                        (event != null && KeyEvent.KEYCODE_ENTER == event.getKeyCode()
                                && KeyEvent.ACTION_DOWN == event.getAction()))
                {
                    String content = mEtContent.getText().toString();
                    if (!TextUtils.isEmpty(content))
                    {
                        sendTextMsg(content);
                        mEtContent.setText("");
                    }
                    // The event is consumed even when the field is empty, so an empty send does
                    // nothing and adds no line.
                    return true;
                }
                return false;
            }
        });

        mBtnAudio = findViewById(R.id.activity_im_chat_btn_audio_msg);
        mBtnAudio.setOnFinishedRecordListener(new RecordButton.OnFinishedRecordListener()
        {
            @Override
            public void onFinishedRecord(String audioPath, int time)
            {
                // A recording is sent only when its file exists, and its size is taken from the
                // file.
                JMLog.d("录音结束回调");
                File file = new File(audioPath);
                if (file.exists())
                {
                    sendAudioMessage(audioPath, time, file.length());
                }
            }
        });

        mIvMoreTrigger = (ImageView) findViewById(R.id.activity_im_chat_iv_trigger_more);
        mLlMore = findViewById(R.id.activity_im_chat_hidden_layout_more);

        findViewById(R.id.rlPhoto).setOnClickListener(this);
        findViewById(R.id.rlVideo).setOnClickListener(this);
        findViewById(R.id.rlLocation).setOnClickListener(this);
        findViewById(R.id.rlFile).setOnClickListener(this);

        mBtnSend = (StateButton) findViewById(R.id.activity_im_chat_btn_send);
        mBtnSend.setOnClickListener(this);


        // The helper needs every one of these views to switch between text, audio and the more
        // panel.
        mUiHelper.bindContentLayout(mOuterContainer)
                .bindBottomLayout(mRlEmojiMoreContainer)
                .bindToSendButton(mBtnSend)
                .bindEditText(mEtContent)
                .bindAddLayout(mLlMore)
                .bindToAddButton(mIvMoreTrigger)
                .bindAudioBtn(mBtnAudio)
                .bindAudioIv(mIvTextAudioSwitcher);
    }

    private void sendTextMsg(String content)
    {
        // Message type 1 carries only the text in content.
        MessageEntity entity = getBaseSendMessage(1);
        entity.content = content;
        updateMsg(entity);
    }

    private void sendImageMessage(LocalMedia lm)
    {
        // Image messages use type 2.
        MessageEntity entity = getBaseSendMessage(2);
        JMLog.i("ccc return : " + lm.getPath() + "   " + lm.getCompressPath());
        // The compressed file is used for path, thumbnail and size; each falls back to the
        // original file when no compressed path exists.
        entity.path = TextUtils.isEmpty(lm.getCompressPath()) ? lm.getPath() : lm.getCompressPath();
        // The thumbnail uses the same file as the image itself.
        entity.thumbPath = entity.path;
        entity.size = org.cyridor.hello.imchat.chatdetail.util.FileUtils.getFileLength(TextUtils.isEmpty(lm.getCompressPath())
                ? new File(lm.getPath()) : new File(lm.getCompressPath()));
        entity.width = lm.getWidth();
        entity.height = lm.getHeight();
        updateMsg(entity);

    }

    private void sendVideoMessage(LocalMedia lm)
    {
        // Video messages use type 4 and are sent from the original path with no compressed copy.
        MessageEntity entity = getBaseSendMessage(4);
        entity.path = lm.getPath();
        entity.duration = lm.getDuration();
        entity.size = org.cyridor.hello.imchat.chatdetail.util.FileUtils.getFileLength(new File(lm.getPath()));
        entity.width = lm.getWidth();
        entity.height = lm.getHeight();
        updateMsg(entity);
    }

    private void sendFileMessage(String filePath, String fileName, String type)
    {

    }

    private void sendAudioMessage(String audioPath, int duration, long audioSize)
    {
        // Audio messages use type 3; the duration and size come from the recorder callback.
        MessageEntity entity = getBaseSendMessage(3);
        entity.path = audioPath;
        entity.duration = duration;
        entity.size = audioSize;
        updateMsg(entity);
    }

    /**
     * 封装基础发送消息
     */
    private MessageEntity getBaseSendMessage(int msgType)
    {
        // Builds the fields that every outgoing message shares. A fresh UUID becomes mid, the key
        // later used to match acknowledgements and database rows. receiverType is 2 for a group
        // and 1 for a single chat, status starts at 4, and mTime is in seconds.
        MessageEntity entity = new MessageEntity();
        entity.mid = StringUtils.getUUID();
        entity.sender = MtNetUtil.getInstance().getAccountID();
        entity.receiverType = isGroup ? 2 : 1;
        entity.receiver = target;
        entity.msgType = msgType;
        entity.status = 4;
        entity.mTime = System.currentTimeMillis() / 1000d;
        return entity;
    }

    private void updateMsg(MessageEntity entity)
    {
        // The message is shown before any upload or send starts. SendRunnable later changes this
        // same object, so row refreshes show its new url or status.
        mMsgList.add(entity);
        leastMsgTime = mMsgList.get(mMsgList.size() - 1).mTime;
        mAdapter.notifyItemInserted(mMsgList.size() - 1);
        ifScroll(mMsgList.size() - 1);
        AppExecutors.getInstance().networkIO().execute(new SendRunnable(entity));
    }

    private void updateChatEntity(String content)
    {
        // Keeps the conversation list entry current. A new entry (hasItem 0 or below) gets
        // chatType 21 for a group or 11 for a single chat, with name and images from the contact
        // when one is stored. An existing entry only gets the new time and preview text.
        double lastTime = System.currentTimeMillis() / 1000d;
        if (ImManager.getInstance().getDb().chatsDao().hasItem(target) <= 0)
        {
            ChatsEntity entity = new ChatsEntity();
            entity.talkID = target;
            entity.chatType = isGroup ? 21 : 11;
            ContactEntity ce = ImManager.getInstance().getDb().contactDao()
                    .loadContact(target);
            if (ce != null)
            {
                entity.talkName = ce.uname;
                entity.talkThumb = ce.thumbnail;
                entity.talkIcon = ce.headIcon;
            }
            entity.lastMsg = content;
            entity.lastTime = lastTime;
            ImManager.getInstance().getDb().chatsDao().insertChats(entity);
        } else
        {
            ImManager.getInstance().getDb().chatsDao()
                    .updateMsgTime(target, lastTime, content);
        }
    }

    private String getThumb(String videoPath)
    {
        // Grabs a frame of the video, writes it into a new file in the external storage root named
        // by the current milliseconds, and returns that path. It returns null if anything in the
        // write throws.
        MediaMetadataRetriever media = new MediaMetadataRetriever();
        media.setDataSource(videoPath);
        Bitmap b = media.getFrameAtTime();
        String filename = System.currentTimeMillis() + ".jpg";
        String fpath = Environment.getExternalStorageDirectory() + "/" + filename;
        File f = new File(fpath);
        try
        {
            if (f.exists())
            {
                f.delete();
            }

            FileOutputStream fw = new FileOutputStream(f);
            b.compress(Bitmap.CompressFormat.PNG, 90, fw);
            fw.flush();
            fw.close();
            return fpath;
        } catch (Exception e)
        {
            JMLog.d("视频缩略图路径获取失败：" + e.toString());
            e.printStackTrace();
        }

        return null;
    }

    private class SendRunnable implements Runnable
    {
        /**
         * Media messages store these fixed labels as the conversation preview, since they have no
         * text content.
         */
        static final String DETAILS_IMAGE = "[图片]";
        static final String DETAILS_VIDEO = "[视频]";
        static final String DETAILS_AUDIO = "[语音]";

        public MessageEntity messageEntity;

        SendRunnable(MessageEntity messageEntity)
        {
            this.messageEntity = messageEntity;
        }

        /**
         * Runs on a networkIO thread. Text goes straight to an instruction; image, audio and video
         * are first uploaded with a blocking OssSaver.sync call that returns the remote url.
         * Without an instruction nothing is stored or sent.
         */
        @Override
        public void run()
        {
            if (messageEntity == null)
            {
                return;
            }
            String instruction = null;
            String details = null;
            switch (messageEntity.msgType)
            {
                case 1:
                    instruction = Instruction.sendText(messageEntity.content, messageEntity.receiver,
                            messageEntity.mid, messageEntity.receiverType == 2);
                    details = messageEntity.content;
                    break;
                case 2:
                    String url = OssSaver.getInstance().sync(new OssSaver.ObjectNameBuilder()
                            .image().onePartPath().filePath(messageEntity.path));
                    // A null url marks the message failed, and because instruction stays null the
                    // steps below are skipped.
                    if (url == null)
                    {
                        notifyFail();
                    } else
                    {
                        messageEntity.url = url;
                        instruction = Instruction.sendImage(url, messageEntity.size,
                                messageEntity.width, messageEntity.height, messageEntity.receiver,
                                messageEntity.mid, messageEntity.receiverType == 2);
                        // After the url is set, the image row is refreshed on the main thread, and
                        // the list scrolls if the user is at the bottom.
                        int index = mMsgList.indexOf(messageEntity);
                        final Handler handler = mHandler;
                        if (index >= 0 && index < mMsgList.size() && handler != null)
                        {
                            handler.post(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    mAdapter.notifyItemChanged(index);
                                    ifScroll(mMsgList.size() - 1);
                                }
                            });
                        }
                        details = DETAILS_IMAGE;
                    }
                    break;
                case 3:
                    String audioUrl = OssSaver.getInstance().sync(new OssSaver.ObjectNameBuilder()
                            .vioce().onePartPath().filePath(messageEntity.path));
                    if (audioUrl == null)
                    {
                        notifyFail();
                    } else
                    {
                        messageEntity.url = audioUrl;
                        instruction = Instruction.sendSound(audioUrl, messageEntity.duration,
                                messageEntity.size, messageEntity.receiver, messageEntity.mid,
                                messageEntity.receiverType == 2);
                        details = DETAILS_AUDIO;
                    }
                    break;
                case 4:
                    String videoUrl = OssSaver.getInstance().sync(new OssSaver.ObjectNameBuilder()
                            .video().onePartPath().filePath(messageEntity.path));
                    if (videoUrl == null)
                    {
                        notifyFail();
                    } else
                    {
                        messageEntity.url = videoUrl;
                        instruction = Instruction.sendVideo(videoUrl, messageEntity.size,
                                messageEntity.duration, messageEntity.width, messageEntity.height,
                                "", messageEntity.receiver, messageEntity.mid,
                                messageEntity.receiverType == 2);
                        details = DETAILS_VIDEO;
                    }
                    break;

            }
            if (instruction != null)
            {
                // The mid is registered before the send, so a reply keyed by this mid that arrives
                // at once still finds this screen. The message is stored, the conversation preview
                // updated, and the instruction sent last.
                ImMsgContainer.getInstance().addRegister(ImChatActivity.this
                        , new String[]{messageEntity.mid});
                ImManager.getInstance().getDb().messageDao()
                        .insertAll(messageEntity);
                updateChatEntity(details);
                AppProfile.getInstance().send(instruction);
            }
        }

        private void notifyFail()
        {
            // Status 6 is set on the shared object, so refreshing its row is enough to show the
            // failure.
            messageEntity.status = 6;
            final int index = mMsgList.indexOf(messageEntity);
            final Handler handler = mHandler;
            if (index >= 0 && handler != null)
            {
                handler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        mAdapter.notifyItemChanged(index);
                    }
                });
            }
        }
    }

    /**
     * Called by ImMsgContainer for the registered types and for the mids registered by
     * SendRunnable. Most branches read the database on the calling thread and post list changes
     * through mHandler.
     */
    @Override
    public void newMsg(final String id, int type, final Map<String, String> map)
    {
        switch (type)
        {
            // Type 16 stamps the access time and reloads the message named by id, so its row shows
            // the stored status.
            case 16:
                updateAccessTimeRunnable.run();
                modifyStatus(id);
                break;
            case 109: {
                // Type 109 renames the title only for this group: id must match target, and the
                // new name is looked up in map under that id.
                if (!isGroup || id == null || !id.equals(target) || map == null)
                {
                    break;
                }
                final String newName = map.get(id);
                if (!TextUtils.isEmpty(newName))
                {
                    if (mHandler != null)
                    {
                        mHandler.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                tvCenter.setText(newName);
                            }
                        });
                    }
                }
            }
            break;
            case 1001: {
                // Type 1001 updates the user entry for id in the shared user container.
                ImChatShowingUserContainer.getInstance().changeUserItem(id);
                break;
            }
            case 1002: {
                if (TextUtils.isEmpty(id)) {
                    return;
                }
                // Type 1002 replaces the matching row with the stored copy of message id, matched
                // with indexOf, which compares by equals.
                MessageEntity sysE = ImManager.getInstance().getDb().messageDao().loadMessage(id);
                if (sysE == null) return;
                final Handler handler = mHandler;
                if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            int index = mMsgList.indexOf(sysE);
                            if (index >= 0) {
                                mMsgList.set(index, sysE);
                                mAdapter.notifyItemChanged(index);
                            }
                        }
                    });
                }
                break;
            }
            case 100:
            case 101:
            case 102:
            case 103:
            case 104:
            case 112:
                // These types carry a new or changed message. The event applies only when map's
                // guid equals this chat's target. The access time is stamped even for other chats.
                updateAccessTimeRunnable.run();
                if (map == null || map.isEmpty()) return;

                String guid = map.get("guid");
                if (TextUtils.isEmpty(guid)) return;
                if (!guid.equals(target)) return;

                if (!TextUtils.isEmpty(id))
                {
                    final MessageEntity e = ImManager.getInstance()
                            .getDb().messageDao().loadMessage(id);

                    // A message already in the list is replaced in place. An unknown one first has
                    // its sender registered, with names only for groups that show them, and is
                    // then appended, which moves leastMsgTime forward.
                    if (mMsgList.contains(e)) {
                        final int position = mMsgList.indexOf(e);
                        if (position < 0) return;
                        if (mHandler != null) {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    mMsgList.set(position, e);
                                    mAdapter.notifyItemChanged(position);
                                }
                            });
                        }
                    } else {
                        if (e.sender != null)
                        {
                            ImChatShowingUserContainer.getInstance()
                                    .addNewUsers(target, e, isGroup && isShowName);
                        }
                        if (mHandler != null)
                        {
                            mHandler.post(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    mMsgList.add(e);
                                    leastMsgTime = mMsgList.get(mMsgList.size() - 1).mTime;
                                    mAdapter.notifyItemInserted(mMsgList.size() - 1);
                                    ifScroll(mMsgList.size() - 1);
                                }
                            });
                        }
                    }

                }
                break;
            case 17:
                // Type 17 refreshes the message named by id, then appends the stored message whose
                // id is in map under msgID.
                modifyStatus(id);

                String msgID = map.get("msgID");
                if (TextUtils.isEmpty(msgID))
                {
                    return;
                }
                final MessageEntity sysE = ImManager.getInstance().getDb()
                        .messageDao().loadMessage(msgID);
                if (mHandler != null)
                {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mMsgList.add(sysE);
                            leastMsgTime = mMsgList.get(mMsgList.size() - 1).mTime;
                            mAdapter.notifyItemInserted(mMsgList.size() - 1);
                            ifScroll(mMsgList.size() - 1);
                        }
                    });

                }
                break;
            case 113: {
                // Type 113 applies to this group only. The adapter is fully refreshed only when
                // changeAliasItem reports a change for the uid in map.
                if (!isGroup || id == null || !id.equals(target) || map == null || !map.containsKey(id))
                {
                    break;
                }
                String uid = map.get(id);
                if (uid != null && mHandler != null && ImChatShowingUserContainer.getInstance().changeAliasItem(id, uid)) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mAdapter.notifyDataSetChanged();
                        }
                    });
                }
            }
            break;
        }
    }

    @Override
    public void error(String id, int errorCode)
    {
        // Error 16 reloads the message status. Errors 201 and 202 remove the related message row
        // with a toast; 206 only shows a toast.
        if (errorCode == 16) {
            modifyStatus(id);
        } else if (errorCode == 201) { // 群不存在
            if (id == null) return;
            MessageEntity entity = ImManager.getInstance().getDb().messageDao().loadMessage(id);
            if (entity == null) return;
            // index > 0 never touches the placeholder at 0; the lookup, removal and adapter
            // notification all happen on the main thread.
            final Handler handler = mHandler;
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        int index = mMsgList.indexOf(entity);
                        if (index > 0) {
                            mMsgList.remove(index);
                            Toast.makeText(ImChatActivity.this, "该群不存在", Toast.LENGTH_LONG).show();
                            mAdapter.notifyItemRemoved(index);
                        }
                    }
                });
            }
        } else if (errorCode == 206) { // 用户已经是群成员
            if (mHandler != null) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(ImChatActivity.this, "此用户已经是群成员", Toast.LENGTH_LONG).show();
                    }
                });
            }
        } else if (errorCode == 202) { // 群人数已达上限
            if (id == null) return;
            MessageEntity entity = ImManager.getInstance().getDb().messageDao().loadMessage(id);
            if (entity == null) return;
            final Handler handler = mHandler;
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Like the 201 branch, this uses index greater than 0 so row 0, the
                        // loading item, is never removed.
                        int index = mMsgList.indexOf(entity);
                        if (index > 0) {
                            mMsgList.remove(index);
                            Toast.makeText(ImChatActivity.this, "该群人数已达上限", Toast.LENGTH_LONG).show();
                            mAdapter.notifyItemRemoved(index);
                        }
                    }
                });
            }
        }
    }

    private void ifScroll(int position)
    {
        // Scrolls only while atLast is set, which the idle scroll listener and the layout listener
        // keep current; a user reading older messages is not moved.
        if (atLast.get())
        {
            mRvChat.scrollToPosition(position);
        }
    }

    private void makeSureLoadingItem()
    {
        // Adds the msgType -1 loading item at index 0 with its own mid, unless index 0 already
        // holds one, so calling it twice adds no duplicate.
        if (!mMsgList.isEmpty() && mMsgList.get(0).msgType == -1)
        {
            return;
        }
        MessageEntity entity = new MessageEntity();
        entity.mid = StringUtils.getUUID();
        entity.msgType = -1;
        mMsgList.add(0, entity);
    }

    private void modifyStatus(String id)
    {
        // An empty id is ignored. The message is read on the calling thread, and the swap happens
        // on the main thread only when an equal entry is already in the list.
        if (TextUtils.isEmpty(id))
        {
            return;
        }
        final MessageEntity entity = ImManager.getInstance()
                .getDb().messageDao().loadMessage(id);
        AppExecutors.getInstance().mainThread().post(new Runnable()
        {
            @Override
            public void run()
            {
                if (mMsgList.contains(entity))
                {
                    int position = mMsgList.indexOf(entity);
                    if (position < 0)
                    {
                        return;
                    }
                    mMsgList.set(position, entity);
                    mAdapter.notifyItemChanged(position);
                }
            }
        });
    }

}
