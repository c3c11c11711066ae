/*
 * Runs the main driving screen, which combines a voice chat channel grid, a live-stream listening
 * view, a map fragment, a small camera preview that records in the background, and a record-mode
 * control bar that is rebuilt as a portrait or landscape variant when the orientation changes. The
 * camera loop captures a segment about every 60 seconds. An event request from a menu, a media
 * button or a hardware key waits eight seconds and then captures a segment, which videoCaptured
 * trims or pads to 15 seconds with FFmpeg before uploading it through Sender; requested snapshots
 * are batched and encoded into a short video. Channel callbacks keep channelItemList sorted by
 * order and refresh its adapter, while live-room calls run on the networkIO executor and post
 * their results back to the main thread, where they update curLiveInfo, curAnchorInfo and the
 * views. Delayed UI work goes through mHandler, which onStop clears, and temporary files stay held
 * in cleanRunnable between their inUse and useOver calls.
 */
package org.cyridor.hello.chat;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.dueeeke.videoplayer.controller.OrientationHelper;
import com.frank.ffmpeg.FFmpegCmd;
import com.frank.ffmpeg.listener.OnHandleListener;
import com.frank.ffmpeg.util.FFmpegUtil;
import com.frank.ffmpeg.util.FileUtil;
import com.frank.ffmpeg.util.ScreenUtil;
import com.google.gson.JsonObject;
import com.cyridor.library.StringUtils;
import com.cyridor.library.file.FileUtils;
import com.cyridor.library.gps.Gps;
import com.cyridor.library.image.ImageLoaderUtils;
import com.cyridor.library.liveStream.ILiveStreamer;
import com.cyridor.library.liveStream.StreamerWrapper;
import com.cyridor.library.liveStream.radio.radio.FragmentRadio;
import com.cyridor.library.log.JMLog;
import com.cyridor.library.permission.PermissionListener;
import com.cyridor.library.permission.PermissionUtils;
import com.cyridor.library.profile.MtNetUtil;
import com.cyridor.library.sign.MtSignUtil;
import com.cyridor.library.voice.AudioFocusUtil;
import com.cyridor.library.yun.AppProfile;
import com.cyridor.library.yun.MirrtalkIO;
import com.cyridor.library.yun.MtUserInfo;
import com.cyridor.library.yun.PersistenceProfile;
import com.cyridor.library.yun.channel.ChannelManager;
import com.cyridor.library.yun.channel.QNManager;
import com.cyridor.library.yun.channel.bean.ChannelItem;
import com.cyridor.library.yun.channel.bean.ChannelMsgItem;
import com.cyridor.library.yun.channel.bean.VoiceInfo;
import com.cyridor.library.yun.gps.TracingRoute;
import com.cyridor.library.yun.net.data.MtMsgBody;
import com.cyridor.library.yun.net.http.request.NetWrapper;
import com.cyridor.library.yun.net.oss.Sender;
import com.cyridor.library.yun.net.socket.data.chat.BaseInfo;
import com.cyridor.library.yun.net.socket.data.chat.LiveCheckSignModel;
import com.cyridor.library.yun.net.socket.data.chat.LiveZanModel;
import com.cyridor.library.yun.net.socket.data.chat.SosInfo;
import com.cyridor.library.yun.util.MtExifUtil;
import com.cyridor.library.yun.util.MtPadDataUtil;
import com.cyridor.library.yun.util.MtSystemUtil;
import com.cyridor.library.yun.web.WebMessage;
import com.luck.picture.lib.permissions.RxPermissions;
import com.luck.picture.lib.tools.ScreenUtils;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import org.cyridor.commonlibrary.aty.ActivityCollector;
import org.cyridor.commonlibrary.aty.BaseCompatActivity;
import org.cyridor.commonlibrary.json.GsonUtils;
import org.cyridor.commonlibrary.json.JsonUtils;
import org.cyridor.commonlibrary.pool.AppExecutors;
import org.cyridor.hello.JMLogin;
import org.cyridor.hello.MtApplication;
import org.cyridor.hello.R;
import org.cyridor.hello.ReportBridge;
import org.cyridor.hello.camera2.Camera2Preview;
import org.cyridor.hello.camera2.PreviewCacheCleanRunnable;
import org.cyridor.hello.camera2.UploadRuleRunnable;
import org.cyridor.hello.chat.anim.ViewSizeChangeAnimation;
import org.cyridor.hello.chat.channnel.ChannelAdapterForRecyclerView;
import org.cyridor.hello.chat.channnel.ChannelAdatperItem;
import org.cyridor.hello.chat.channnel.ChannelP;
import org.cyridor.hello.chat.channnel.IChannelContract;
import org.cyridor.hello.chat.customview.ModeChooseView;
import org.cyridor.hello.chat.customview.TextDrawable;
import org.cyridor.hello.chat.dialog.TabScreenDialog;
import org.cyridor.hello.chat.dialog.UnitedConfirmDialog;
import org.cyridor.hello.chat.interfaces.NetWorkInterface;
import org.cyridor.hello.chat.map.LocationUtils;
import org.cyridor.hello.chat.map.MapExhibitionFragment;
import org.cyridor.hello.chat.model.LiveZanItemModel;
import org.cyridor.hello.chat.model.MessageViewRunnableModel;
import org.cyridor.hello.chat.msgadapter.ChatMsgView;
import org.cyridor.hello.chat.msgadapter.IRecycleContract;
import org.cyridor.hello.chat.msgadapter.RecycleP;
import org.cyridor.hello.chat.myactivity.DrivingLoggerHallActivity;
import org.cyridor.hello.chat.myactivity.FreightRecordHallActivity;
import org.cyridor.hello.chat.myadapter.BaseRecyclerAdapter;
import org.cyridor.hello.chat.myadapter.SmartViewHolder;
import org.cyridor.hello.chat.playback.BasePlaybackView;
import org.cyridor.hello.chat.playback.LandPlaybackView;
import org.cyridor.hello.chat.playback.PlaybackView;
import org.cyridor.hello.chat.policy.PolicyDiaActivity;
import org.cyridor.hello.chat.popupwindw.ChannelInfoPop;
import org.cyridor.hello.chat.popupwindw.PopUserListView;
import org.cyridor.hello.chat.popupwindw.UserInfoPop;
import org.cyridor.hello.chat.popupwindw.UserSosPop;
import org.cyridor.hello.chat.recommend.RecommendView;
import org.cyridor.hello.chat.record.IRecordMode;
import org.cyridor.hello.chat.record.IRecordingActionListener;
import org.cyridor.hello.chat.record.LandRecordMode;
import org.cyridor.hello.chat.record.NormalRecordMode;
import org.cyridor.hello.chat.status.IStatusContract;
import org.cyridor.hello.chat.status.StatusP;
import org.cyridor.hello.chat.sweepstake.LotteryActivity;
import org.cyridor.hello.chat.utils.ScreenInfoUtils;
import org.cyridor.hello.imchat.ImMainActivity;
import org.cyridor.hello.imchat.ImMainFragmentWeb;
import org.cyridor.hello.live.AddFansView;
import org.cyridor.hello.live.AnchorAuthActivity;
import org.cyridor.hello.live.LiveAnchorHomeActivity;
import org.cyridor.hello.live.LiveOpenReadyActivity;
import org.cyridor.hello.live.LivePresenter;
import org.cyridor.hello.live.LiveProblemFragment;
import org.cyridor.hello.live.RechargeCoinView;
import org.cyridor.hello.live.RoundTextView;
import org.cyridor.hello.live.dialog.LiveSafeCheckDialog;
import org.cyridor.hello.live.model.AnchorFollowStatusModel;
import org.cyridor.hello.live.model.LiveAnchorInfoModel;
import org.cyridor.hello.live.model.LiveDataModel;
import org.cyridor.hello.live.model.LiveDetailModel;
import org.cyridor.hello.live.model.LiveListModel;
import org.cyridor.hello.live.model.LiveUserModel;
import org.cyridor.hello.live.model.LivingDetailModel;
import org.cyridor.hello.live.model.ReStartLiveModel;
import org.cyridor.hello.util.MtShootIntent;
import org.cyridor.hello.util.TimeUtils;
import org.cyridor.hello.util.ToastUtils;
import org.cyridor.hello.util.Utils;
import org.cyridor.hello.util.ViewHelper;
import org.cyridor.hello.util.VoiceManager;
import org.cyridor.hello.util.WebViewUtils;
import org.cyridor.hello.util.bluetooth.AbsBlueToothControl;
import org.cyridor.hello.util.bluetooth.BlueToothMediaReceiver;
import org.cyridor.hello.util.bluetooth.BluetoothDeviceSetting;
import org.cyridor.hello.util.bluetooth.BluetoothHeadsetControl;
import org.cyridor.hello.util.bluetooth.BluetoothUtils;
import org.cyridor.hello.util.bluetooth.JMDeviceFunc;
import org.cyridor.hello.view.circleindicator.CircleIndicator2;
import org.cyridor.hello.view.customview.CircleImageView;
import org.cyridor.hello.view.customview.RoundedImageView.JMRoundedImageView;
import org.cyridor.hello.view.customview.ShowImageDialog;
import org.cyridor.hello.view.customview.TabLayout.SegmentTabLayout;
import org.cyridor.hello.view.customview.TabLayout.listener.OnTabSelectListener;
import org.cyridor.hello.view.customview.circleprogress.CircleProgress;
import org.cyridor.hello.view.dialog.LoadingDialog;
import org.cyridor.hello.view.pagerlayout.PagerGridLayoutManager;
import org.cyridor.hello.view.pagerlayout.PagerGridSnapHelper;
import org.json.JSONObject;

public class ChatActivity extends BaseCompatActivity implements ChatContract.View, IRecycleContract.View,
        IChannelContract.View,
        ChatContract.Live, View.OnClickListener,
        IStatusContract.View,
        OrientationHelper.OnOrientationChangeListener {

    public static final String KECK_OUT = "KICKOUT";
    public static final String CHANGE_CHANNEL = "CHANGECHANNEL";
    public static final int REQUEST_ENABLE_BT = 1234;
    /**
     * Event codes passed to testVideo. testVideo stores the chosen code in currVideoType, and
     * uploadVideo sends that value as the type of the uploaded clip. REPORT_INFRINGE also selects
     * a different voice tip in testVideo.
     */
    private static final int ROAD_CONDITION_REPORT = 11;
    private static final int ROAD_NEWS = 12;
    private static final int TAKE_VIDEO = 10;
    private static final int REPORT_INFRINGE = 7;
    /**
     * Request code for PolicyDiaActivity, which onCreate starts when no policy acceptance is
     * stored. onActivityResult handles this code and returns before forwarding anything to
     * fragments.
     */
    private static final int POLICY_REQUEST_CODE = 111;
    private static final String CUSTOM_CHANNEL_IDENTITY = "hz";

    private static final int ROAD_DAMAGE = 13;  // 路面破损
    private static final int ROAD_REPAIR = 14;  // 道路施工

    /**
     * Location permissions requested through RxPermissions when the device-setting item in the
     * side menu is tapped; the result goes to BluetoothPermissionConsumer. Both branches of the
     * SDK check yield the same two permissions.
     */
    private static final String[] PERMISSIONS =
            Build.VERSION.SDK_INT >= 29 ?
                    new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.ACCESS_FINE_LOCATION}
                    : new String[]{
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION
            };

    /**
     * Initial value of currVideoType. A clip is uploaded only after testVideo has set a real type,
     * because isNeedCut is set only by videoPostfixRunnable, which testVideo schedules.
     */
    private static final int TYPE_ERROR = -1;
    /**
     * Rotation codes that getResolution stores in postRotate from the EXIF orientation tag and
     * that produceGif passes to FFmpegUtil. DOUBLE_CCW is not passed on as is: produceGif expands
     * it into two CCW turns through scaleAndRotateRotateImg.
     */
    private static final int CW = 1;
    private static final int CCW = 2;
    private static final int DOUBLE_CCW = 3;
    private static final String PARENTHESIS_START = " (";
    private static final String PARENTHESIS_END = ")";

    private AddFansView addFansView;
    private AudioManager audioManager;
    private RelativeLayout belowLayout;
    private BlueToothMediaReceiver blueToothMediaReceiver;
    private FrameLayout bluetoothToastLayout;
    private ImageView cameraStatusIndicator;
    private IChannelContract.Presenter channelPresenter;
    private View channelRootView;
    private View channelView;
    private ChatMsgView chatMsgView;
    private CircleImageView circle_view;
    private PopupWindow communityOptionsPop;
    private LiveAnchorInfoModel.AnchorInfoListModel curAnchorInfo;
    private LiveListModel.LiveInfo curLiveInfo;
    /**
     * Start time of the current vipZanRunnable tick; each shown like entry's last update time is
     * compared against it.
     */
    private long curTimeMillis;
    private Disposable disposable;
    private DrawerLayout drawerLayout;
    /**
     * Size of the preview when expanded to full screen. initDrivingRecorderUi sets it so that the
     * expanded view keeps the small preview's aspect ratio.
     */
    int fullWidth, fullHeight;
    private View fullMenus;
    private ImageView moreTriangleView;
    ImageView ivBackToCurrentLocation;
    CircleIndicator2 indicator;
    private View leftSidebarView;
    private PopupWindow liveVipPraisePop;
    private RecyclerView liveVipZanRecyclerView;
    private LinearLayout liveVipZanView;
    /**
     * Measured size of the emoji popup content, used to centre the popup over the record-mode view
     * and to place it just above that view.
     */
    private int liveVipZanViewHeight;
    private int liveVipZanViewWidth;
    // 顶部栏
    private View mActionBar;
    BluetoothDeviceSetting mBluetoothDeviceSetting;
    private View mBtnChangeChannel;
    private View mBtnOpenLeftMenu;
    private View mBtnRlCommunityMorel;
    private View mClLiveOnlineUserView;
    private CircleProgress mCpCircleProgress;
    private JMRoundedImageView mIvAnchorHead;
    private JMRoundedImageView mIvAnchorHead2;
    private View mIvAnchorMain;
    private BaseRecyclerAdapter<LiveListModel.LiveInfo> mLiveListAdapter;
    private LivePresenter mLivePresenter;
    private LinearLayout mLiveProblemBtn;
    private RecyclerView mLiveRecyclerView;
    private BaseRecyclerAdapter<LiveZanItemModel> mLiveVipZanAdapter;
    private View mLlChatAreaView;
    private View mLlLiveAreaView;
    protected OrientationHelper mOrientationHelper;
    private PopupWindow mPopupWindow;
    private ChatContract.Presenter mPresenter;
    private View mRclGiftCountdownView;
    private View mRlAnchorAndAttentionView;
    private View mRlAnchorAndFansView;
    private View mRlCurChannelInfo;
    private View mRlWebViewPanel;
    private TextDrawable mTvBluetoothStatus;
    private RoundTextView mTvFollowAnchor;
    private TextView mTvGiftCountDownStr;
    private View mTvLiveEmptyTip;
    private TextView mTvLiveOnlineCount;
    private TextView mTvMainSelectedChannel;
    private TextView mTvMainSelectedChannelOnlineCount;
    private TextView mTvPrewErrorTip;
    private TextView mTvSelectChannel;
    private FrameLayout mapContainer;
    private MapExhibitionFragment mapFragment;
    private MessageViewRunnableModel messageViewRunnableModel;
    private BasePlaybackView playbackView;
    /**
     * Natural size of the "more" popup content. It is measured once, when the popup is first
     * built, and reused for each later placement.
     */
    int popupWidth, popupHeight;
    private Camera2Preview preview;
    private int previewHeight;
    private int previewWidth;
    private RecommendView recommendView;
    private IRecycleContract.Presenter recyclePresenter;
    private RecyclerView recyclerView;
    ImageView roadCondition;
    private RelativeLayout rootLayout;
    private UserSosPop sosPop;
    private StatusP statusP;
    private TextView moreTextView;
    private SegmentTabLayout tlMenu;
    /**
     * Time of the last radio launch from the "more" popup. Taps within 500 ms of it are ignored,
     * so a double tap does not open FragmentRadio twice.
     */
    private long toRadioTime;
    private TextView tvBluetoothToast;
    private TextView tvLivePraise;
    private TextView tvLivePraise2;
    private TextView tvLiveTitle;
    private TextView tvLiveTitle2;
    private View tv_about;
    private View tv_device_setting;
    private View tv_invite_friend;
    private View tv_logout;
    private View tv_my_wallet;
    private TextView tv_nickname;
    private View tv_recharge;
    private View tv_setting;
    private View tv_shop;
    private View view_backup;
    private View view_big_road;
    private View view_drving_logger;
    /**
     * On-screen VIP like entries, keyed by accountID followed by zanText; each holds the entry's
     * view and last update time. liveVipZan creates the map lazily, refreshZanView adds at most
     * LIVE_ZAN_MAX_VIEW_COUNT entries, and vipZanRunnable removes entries that have been idle for
     * two seconds.
     */
    private Map<String, MessageViewRunnableModel> views;
    private View webFragment;

    /**
     * Handler bound to the thread that builds the activity, the main thread, so work posted here
     * can touch views. The recording loop, the pending event clip, the gift countdown, the like
     * overlay and the key toast all run on it, which lets onStop cancel them with one call.
     */
    private final Handler mHandler = new Handler();
    /**
     * Chat channels shown in the channel grid, kept sorted by comparator. The same list object is
     * handed to ChannelAdapterForRecyclerView, so changes show after notifyDataSetChanged. Index
     * 0, the lowest order, is the channel that changeChatChannel switches to.
     */
    private final List<ChannelAdatperItem> channelItemList = new ArrayList<>();
    private ChannelAdapterForRecyclerView channelAdapterForRecyclerView = null;
    private final boolean needRestoreRtmp = false;

    /**
     * Registered with StreamerWrapper in onResume and cleared in onPause and onDestroy. Every
     * callback is empty, so registering it has no visible effect here.
     */
    private final ILiveStreamer.StatusListener statusListener = new ILiveStreamer.StatusListener() {
        @Override
        public void onCreated() {
        }

        @Override
        public void onPause() {
        }

        @Override
        public void onPlaying() {
        }

        @Override
        public void onRelease() {
        }
    };

    /**
     * True at start and again after onStop. onResume starts the preview only while this is true
     * and clears it first, so the preview is started once per stop-to-resume cycle rather than on
     * every resume.
     */
    private boolean canRestartPreview = true;
    /**
     * Tab titles. Tab 0 is the live view and tab 1 is the voice chat view, matching the branches
     * in onTabSelect, CHANGE_TYPE, R_CHANGE_CHANNEL and onKeyDown.
     */
    private final String[] mTitles = {
            "安驾陪伴"
            , "语音群聊"
    };
    /**
     * Set once initBelowView has attached its listener, so a second call does nothing.
     */
    private boolean hasAdd = false;
    /**
     * Last orientation that onOrientationChanged snapped to: 0, 90 or 270 degrees, or -1 after the
     * sensor reported an unknown angle. It starts at 0, which matches portrait.
     */
    private int mOrientation = 0;

    // 按频道的 order 升序排列
    private final Comparator<ChannelAdatperItem> comparator = new Comparator<ChannelAdatperItem>() {
        @Override
        public int compare(ChannelAdatperItem item1, ChannelAdatperItem item2) {
            // Orders arrive as strings and are compared as integers, so "10" sorts after "9", not
            // before it as a text comparison would place it.
            try {
                return Integer.valueOf(item1.order) > Integer.valueOf(item2.order) ? 1 : -1;
            } catch (NumberFormatException e) {
                JMLog.e("comparator format err ** : " + item1.order + " ** " + item2.order);
                e.printStackTrace();
                return 0;
            }
        }
    };

    /**
     * One reverse geocoder for the whole life of the activity. latlngToAddress reuses it for each
     * lookup, and onDestroy releases it.
     */
    private final GeoCoder geoCoder = GeoCoder.newInstance();
    private final ModeChooseView modeChooseView = null;

    /**
     * Receives button events from whichever record mode is shown. The same listener is passed to
     * each record mode this activity creates, so replacing recordMode keeps the same handlers.
     */
    private final IRecordingActionListener recordingActionListener = new IRecordingActionListener() {
        // Sends the likes gathered in zanCount as one request with no emoji text. onAnchorPraise
        // posts it.
        private final Runnable delayPraise = () -> {
            praiseToAnchor("");
        };

        // A long press starts a long recording and a short press a normal one. Both need
        // mPresenter, which onCreate creates after this listener exists; an event that arrives
        // earlier does nothing.
        @Override
        public void onStartRecord(boolean longPress) {
            if (mPresenter != null) {
                if (longPress) {
                    mPresenter.startLongRecord();
                } else {
                    mPresenter.startRecord();
                }
            }
        }

        @Override
        public void onRecordOver() {
            if (mPresenter != null) {
                mPresenter.recordOver();
            }
        }

        // Leaves the landscape driver mode. The current mode's views are removed before the
        // portrait NormalRecordMode is shown, any open "more" popup is closed, and the map
        // shortcut is shown with a 10 dp value.
        @Override
        public void onRequestExitDriverMode() {
            recordMode.dismiss(ChatActivity.this, rootLayout);
            if (mPopupWindow != null && mPopupWindow.isShowing()) {
                mPopupWindow.dismiss();
            }
            if (mapFragment != null) {
                mapFragment.showShortCut(ViewHelper.dp2px(ChatActivity.this, 10));
            }
            // The override records the triangle and label views that the mode hands in, so showpop
            // can highlight them while its popup is open and reset them on dismiss.
            recordMode = new NormalRecordMode(recordingActionListener) {
                @Override
                protected void showpopwindow(View view, ImageView triangle, TextView moreText, ImageView twoLine) {
                    ChatActivity.this.moreTriangleView = triangle;
                    ChatActivity.this.moreTextView = moreText;
                    ChatActivity.this.showpop(view);
                }
            };
            recordMode.show(ChatActivity.this, rootLayout);
            channelRootView.setVisibility(View.GONE);
            // The portrait layout shows live rooms three per row; the landscape mode uses six.
            mLiveRecyclerView.setLayoutManager(new GridLayoutManager(ChatActivity.this, 3));
        }

        @Override
        public void onRoadConditionsReport() {
            showTip("正在拍摄路况视频");
            testVideo(ROAD_CONDITION_REPORT);
        }

        @Override
        public void onReportInfringe() {
            showTip("正在拍摄违章视频");
            testVideo(REPORT_INFRINGE);
        }

        // Opens the accident web page and then finishes this activity. onClickRecord opens the
        // same page but keeps this screen.
        @Override
        public void onCertificatedAccident() {
            ImMainActivity.startToWeb(ChatActivity.this, "/cargoInsAccident");
            ChatActivity.this.finish();
        }

        @Override
        public void onClickRoadReport() {
            showTip("正在拍摄路况视频");
            testVideo(ROAD_CONDITION_REPORT);
        }

        @Override
        public void onClickReportViolation() {
            showTip("正在拍摄违章视频");
            testVideo(REPORT_INFRINGE);
        }

        @Override
        public void onClickRecord() {
            ImMainActivity.startToWeb(ChatActivity.this, "/cargoInsAccident");
        }

        // A long press opens the emoji like popup. A short press needs a joined live room,
        // otherwise a toast says none is being heard; the press is only counted here and sent
        // later.
        @Override
        public void onAnchorPraise(boolean longPress) {
            if (longPress) {
                showLiveVipPraisePop();
            } else {
                if (curLiveInfo == null || curAnchorInfo == null) {
                    ToastUtils.showShortToast(ChatActivity.this, "当前没有收听直播哦");
                    return;
                }
                // 连续点赞合并后延迟提交
                zanCount++;
                // Removing the pending send before posting restarts the 500 ms window on each tap.
                // Taps at 0, 300 and 600 ms give zanCount 3 and a single request at about 1100 ms.
                mHandler.removeCallbacks(delayPraise);
                mHandler.postDelayed(delayPraise, 500L);
            }
        }

        @Override
        public void onGift() {
            ToastUtils.showShortToast(ChatActivity.this, "功能未开放");
        }

        @Override
        public void onProblem() {
            ToastUtils.showShortToast(ChatActivity.this, "功能未开放");
        }
    };

    /**
     * Likes collected by onAnchorPraise and read by praiseToAnchor when the delayed send runs.
     * Emoji likes from the popup send this same count along with their emoji.
     */
    int zanCount = 0;

    /**
     * Mode whose views form the bottom control bar. onConfigurationChanged and
     * onRequestExitDriverMode replace it with a landscape or portrait mode, and each replacement
     * dismisses the old mode before showing the new one. onCreate shows this initial portrait
     * mode.
     */
    private IRecordMode recordMode = new NormalRecordMode(recordingActionListener) {
        @Override
        protected void showpopwindow(View view, ImageView triangle, TextView moreText, ImageView twoLine) {
            ChatActivity.this.moreTriangleView = triangle;
            ChatActivity.this.moreTextView = moreText;
            ChatActivity.this.showpop(view);
        }
    };

    /**
     * Reused buffer for the on-screen position of the view that showpop anchors to; it is filled
     * again on every showpop call.
     */
    int[] location = new int[2];

    /**
     * Handles taps on the "more" popup items. Several items open a web page and then finish this
     * activity. Items without a branch here, such as group chat or nearby freight station, show a
     * "not open yet" toast.
     */
    private final View.OnClickListener itemMoreClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.item_more_tv_road_condition_report) {
                showTip("正在拍摄路况视频");
                testVideo(ROAD_CONDITION_REPORT);
            } else if (id == R.id.item_more_tv_report_infringe) {
                showTip("正在拍摄违章视频");
                testVideo(REPORT_INFRINGE);
            } else if (id == R.id.item_more_tv_road_condition_radio) {
                // Debounce: the radio screen opens only if the last launch was more than 500 ms
                // ago.
                if (System.currentTimeMillis() - toRadioTime > 500L) {
                    toRadioTime = System.currentTimeMillis();
                    startActivity(new Intent(ChatActivity.this, FragmentRadio.class));
                }
            } else if (id == R.id.item_more_tv_certificated_accident) {
                ImMainActivity.startToWeb(ChatActivity.this, "/cargoInsAccident");
                ChatActivity.this.finish();
            } else if (id == R.id.item_more_tv_gps_track) {
                ImMainActivity.startToWeb(ChatActivity.this, "/myTrack");
                ChatActivity.this.finish();
            } else if (id == R.id.item_more_tv_oil) {
                ImMainActivity.startToWeb(ChatActivity.this, "/oil");
                ChatActivity.this.finish();
            } else if (id == R.id.item_more_tv_mechanic_rescue) {
                ImMainActivity.startToWeb(ChatActivity.this, "/business");
                ChatActivity.this.finish();
            } else if (id == R.id.item_more_tv_free_data_usage) {
                ImMainActivity.startToWeb(ChatActivity.this, "/daluka");
            } else {
                Toast.makeText(ChatActivity.this, "暂未开放", Toast.LENGTH_LONG).show();
            }
        }
    };

    /**
     * Runnables that onKeyDown posts for the hardware key actions, so the work runs on mHandler
     * after the key event has returned.
     */
    private final Runnable ACTION_ROAD_CONDITION = new Runnable() {
        @Override
        public void run() {
            testVideo(ROAD_CONDITION_REPORT);
        }
    };
    private final Runnable ACTION_REPORT_INFRINGE = new Runnable() {
        @Override
        public void run() {
            testVideo(REPORT_INFRINGE);
        }
    };
    private final Runnable ACTION_VIDEO = new Runnable() {
        @Override
        public void run() {
            testVideo(TAKE_VIDEO);
        }
    };

    /**
     * Method references bound when the activity is built. They call the listener's handlers, so
     * GIFT and ACTION_QUESTION only show a toast.
     */
    private final Runnable GIFT = recordingActionListener::onGift;

    /**
     * Toggles between the two tabs. From the live tab it switches to the first chat channel; from
     * the chat tab it reloads the live list and joins its last room.
     */
    private final Runnable CHANGE_TYPE = () -> {
        if (tlMenu.getCurrentTab() == 0) {
            changeChatChannel();
        } else {
            getLiveList(true);
        }
    };

    // 切换到列表中的下一个频道，末尾时回到第一个
    private final Runnable R_CHANGE_CHANNEL = () -> {
        // Acts only on the chat tab; in the live tab this key does nothing.
        if (tlMenu.getCurrentTab() == 0) {
            return;
        }
        final String currGt = ChannelManager.getInstance().getCurrGt();
        // Finds the position of the current channel by tag. Index -1 means the current channel is
        // not in the list, as with the live room's "rt" channel, which onAddNewChannel keeps out,
        // and then nothing is switched.
        int index = -1;
        for (ChannelAdatperItem adatperItem : channelItemList) {
            if (adatperItem.tag.equals(currGt)) {
                index = channelItemList.indexOf(adatperItem);
                break;
            }
        }
        if (index < 0) {
            return;
        }
        // Wraps to the start. With three channels and the current one at index 2, the next one is
        // index 0; from index 0 the next is index 1.
        if (index == channelItemList.size() - 1) {
            index = 0;
        } else {
            index++;
        }
        final String tag = channelItemList.get(index).tag;
        if (TextUtils.isEmpty(tag)) {
            return;
        }
        ChannelManager.getInstance().positiveSwitchChannel(tag, currGt);
    };

    private final Runnable ACTION_LIKE = () -> recordingActionListener.onAnchorPraise(false);

    private final Runnable ACTION_QUESTION = recordingActionListener::onProblem;

    /**
     * Key actions that start a recording. Like the listener, they do nothing until mPresenter
     * exists.
     */
    private final Runnable ACTION_RECORD = () -> {
        if (mPresenter != null) {
            mPresenter.startRecord();
        }
    };
    private final Runnable ACTION_LONG_RECORD = () -> {
        if (mPresenter != null) {
            mPresenter.startLongRecord();
        }
    };

    /**
     * Keeps temporary camera and FFmpeg files that are still needed. A path is held with inUse
     * while FFmpeg or Sender needs it and released with useOver. cleanCache runs this runnable on
     * the diskIO executor, and onStop drops every hold with clearAll.
     */
    private final PreviewCacheCleanRunnable cleanRunnable = new PreviewCacheCleanRunnable.Builder()
            .forTime(3L).forNum(100).forSize(1024 * 1024).build();

    /**
     * Snapshots waiting to be encoded into one short video. picCaptured fills it on the networkIO
     * executor. It is cleared when a batch is taken, on configuration change and in onStop.
     * Sender's finish listener keeps the hold on any path still listed here.
     */
    private final List<PicInfo> picList = new ArrayList<>();
    /**
     * One-shot requests for the next captured picture: normalNeed uploads it as a photo and
     * gifNeed adds it to picList. compareAndSet in picCaptured clears each flag as it is used, so
     * one request consumes one picture even when several pictures arrive.
     */
    private final AtomicBoolean normalNeed = new AtomicBoolean(false);
    private final AtomicBoolean gifNeed = new AtomicBoolean(false);
    /**
     * Receives results from Camera2Preview. Pictures are handled on networkIO, segment results
     * drive the 60 second recording loop and the event clip, and camera status changes are shown
     * on the main thread through mHandler.
     */
    private final Camera2Preview.CameraResultListener cameraResultListener = new Camera2Preview.CameraResultListener() {
        @Override
        public void picCaptured(String path, long smallSec) {
            if (TextUtils.isEmpty(path)) {
                return;
            }

            AppExecutors.getInstance().networkIO().execute(new Runnable() {
                @Override
                public void run() {
                    // One picture can serve both a photo request and a GIF request when both flags
                    // are set.
                    if (normalNeed.compareAndSet(true, false)) {
                        cleanRunnable.inUse(path);
                        upload(path);
                    }
                    if (gifNeed.compareAndSet(true, false)) {
                        cleanRunnable.inUse(path);
                        picList.add(new PicInfo(path, smallSec));

                        // A batch is encoded once it reaches getGifNum pictures. With getGifNum 5,
                        // the fifth picture triggers produceGif with a copy of all five and
                        // picList is emptied, so the sixth picture starts the next batch.
                        if (picList.size() >= MtUserInfo.getInstance().getGifNum()) {
                            List<PicInfo> snapShot = new ArrayList<>(picList);
                            picList.clear();
                            produceGif(snapShot);
                        }

                    }
                }
            });
        }

        // Called after each segment capture. Every segment that has a path is remembered in
        // videoList. Only the segment captured by videoPostfixRunnable, which is marked by
        // isNeedCut, is turned into a 15 second clip and uploaded.
        @Override
        public void videoCaptured(String videoPath, long startSecond, long lockTime) {
            // The next loop capture and a cleanup pass are scheduled before the path check, so the
            // loop keeps running even when a capture yields no file.
            startVideoRecordLoop();
            cleanCache();
            if (TextUtils.isEmpty(videoPath)) {
                return;
            }

            // Taken before this segment is added, so lastVideo is the segment before this one and
            // can pad a short clip.
            Video lastVideo;
            if (videoList.isEmpty()) {
                lastVideo = null;
            } else {
                lastVideo = videoList.get(videoList.size() - 1);
            }

            // Both inputs are milliseconds. startSecond 120000 and lockTime 23000 give startLong
            // 120, duration 23 and endLong 143, which is the end time sent with the upload.
            final long startLong = startSecond / 1000;
            long duration = lockTime / 1000;
            final long endLong = startLong + duration;

            Video video = new Video();
            video.path = videoPath;
            video.startTime = startLong;
            video.duration = duration;
            videoList.add(video);
            JMLog.i("ccc new video " + videoPath + " " + startLong + " " + duration);

            // Loop segments stop here; isNeedCut is consumed by the first segment that sees it.
            if (isNeedCut) {
                isNeedCut = false;
            } else {
                return;
            }

            // Temporary outputs go into a folder named by today's date and the current hour.
            FileUtils.Path outDir = FileUtils.Path.getInstance().dir("tmp")
                    .dir("VID_" + TimeUtils.getDayAgoString(0, "") + "_" + TimeUtils.getTodayHourString(""));

            // 上传的视频固定为最后 15 秒
            if (duration == 15) {
                // A segment of exactly 15 seconds is uploaded unchanged.
                uploadVideo(videoPath, endLong);
            } else if (duration > 15) {

                final String outPathCut = outDir.file("cut_" + System.currentTimeMillis() + ".mp4").gen();
                JMLog.i("ccc cut : " + outPathCut);

                // Keeps the last 15 seconds. For a 23 second segment cutSecond is 8, so FFmpeg
                // takes 15 seconds starting at second 8 into outPathCut.
                final int cutSecond = (int) (duration - 15);
                final String[] cmdSpec = FFmpegUtil.cutVideo(videoPath, cutSecond, 15, outPathCut);
                // Both files are held until FFmpeg ends, so a cleanup pass cannot delete them
                // during the run.
                if (cleanRunnable != null) {
                    cleanRunnable.inUse(videoPath);
                    cleanRunnable.inUse(outPathCut);
                }
                FFmpegCmd.execute(cmdSpec, new OnHandleListener() {
                    @Override
                    public void onBegin() {

                    }

                    @Override
                    public void onProgress(int progress, int progressTime) {

                    }

                    @Override
                    public void onEnd(int resultCode, String resultMsg) {
                        JMLog.i("ffmpeg exe :  " + resultCode + " " + resultMsg);
                        uploadVideo(outPathCut, endLong);
                        if (cleanRunnable != null) {
                            cleanRunnable.useOver(videoPath);
                            cleanRunnable.useOver(outPathCut);
                        }
                    }
                });

            } else if (lastVideo == null) {
                // A short segment with no earlier segment to borrow from is uploaded at its own
                // length.
                uploadVideo(videoPath, endLong);
            } else {
                // 不足 15 秒时，用上一段视频的结尾补齐后拼接
                long duMil = System.currentTimeMillis();
                String cfg = outDir.file("cfg_" + System.currentTimeMillis() + ".txt").gen();
                String outCut = outDir.file("mid_" + duMil + ".mp4").gen();
                String target = outDir.file("target_" + duMil + ".mp4").gen();
                // Pads a short segment with the end of the previous one. With a 60 second previous
                // segment and a 9 second one now, cutTime is 54 and leftTime is 6, so seconds 54
                // to 60 of the previous segment are placed before this one to give 15 seconds.
                int cutTime = (int) (lastVideo.duration + duration - 15);
                int leftTime = (int) (15 - duration);
                String[] cutCmd = FFmpegUtil.cutVideo(lastVideo.path, cutTime, leftTime, outCut);
                List<String> pathList = new ArrayList<>();
                pathList.add(outCut);
                pathList.add(videoPath);
                // Writes the list file with the cut piece first and this segment second, which
                // sets the order of the join.
                FileUtil.createListFile(cfg, pathList);
                String[] jointCmd = FFmpegUtil.jointVideo(cfg, target);
                if (cleanRunnable != null) {
                    cleanRunnable.inUse(cfg);
                    cleanRunnable.inUse(outCut);
                    cleanRunnable.inUse(videoPath);
                    cleanRunnable.inUse(target);
                }
                // Runs as one ordered batch because the join reads outCut, which the cut command
                // produces.
                List<String[]> multipleCmd = new ArrayList<>();
                multipleCmd.add(cutCmd);
                multipleCmd.add(jointCmd);
                FFmpegCmd.execute(multipleCmd, new OnHandleListener() {
                    @Override
                    public void onBegin() {

                    }

                    @Override
                    public void onProgress(int progress, int progressTime) {

                    }

                    @Override
                    public void onEnd(int resultCode, String resultMsg) {
                        JMLog.i("ccc 1 " + resultCode + " " + resultMsg);
                        // target is not released here. It stays held until the finish listener set
                        // in onResume reports its path.
                        if (cleanRunnable != null) {
                            cleanRunnable.useOver(cfg);
                            cleanRunnable.useOver(outCut);
                            cleanRunnable.useOver(videoPath);
                        }
                        uploadVideo(target, endLong);
                    }
                });

            }
        }

        // View changes are posted to mHandler so they run on the main thread. The status ring is
        // cleared and the error text is shown as a tip.
        @Override
        public void cameraErr(String msg) {
            if (mHandler != null) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (cameraStatusIndicator != null) {
                            cameraStatusIndicator.setBackground(null);
                        }
                        showTip(msg);
                    }
                });
            }
        }

        // Shows the status ring and starts the recording loop. The first loop capture comes 60
        // seconds after the camera opens.
        @Override
        public void cameraOpened() {
            if (mHandler != null) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (cameraStatusIndicator != null) {
                            cameraStatusIndicator.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.two_circle, null));
                        }
                    }
                });
            }
            startVideoRecordLoop();

        }

    };

    /**
     * Trigger from the landscape mode. A normal request only raises normalNeed and is served by
     * whichever picture is captured next, since capturePic is called here only for a GIF request.
     */
    private final LandRecordMode.Trigger trigger = new LandRecordMode.Trigger() {
        @Override
        public void trigger(boolean normal) {
            if (preview != null) {
                if (normal) {
                    normalNeed.set(true);
                } else {
                    gifNeed.set(true);
                    preview.capturePic();
                }
            }
        }
    };

    /**
     * Status reporter from the landscape mode; the text is shown in mTvPrewErrorTip on the main
     * thread. It states whether location ever succeeded, then either that the vehicle has not
     * moved for a long time or "recording" followed by the number of pictures in picList.
     */
    private final UploadRuleRunnable.Reporter report = new UploadRuleRunnable.Reporter() {

        @Override
        public void report(boolean isRecording, boolean isLongTimeNoMoved, boolean everLocatingSucc, int maxSpeed) {
            if (mHandler != null) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (preview != null) {
                            StringBuilder builder = new StringBuilder();
                            builder.append(everLocatingSucc ? "定位成功\n" : "定位不成功\n");
                            builder.append(isLongTimeNoMoved ? "长时间未移动" : "记录中 ");
                            builder.append(picList.size());
                            if (builder.length() > 0) {
                                mTvPrewErrorTip.setText(builder.toString());
                            }
                        } else {
                            mTvPrewErrorTip.setText(getString(R.string.camera_not_opened));
                        }

                    }
                });
            }
        }
    };

    /**
     * Set by videoPostfixRunnable just before it captures, and cleared by the next videoCaptured,
     * which then trims and uploads that segment.
     */
    private boolean isNeedCut = false;
    /**
     * True while an event clip is pending, from testVideo until videoPostfixRunnable runs or
     * onStop drops the clip. compareAndSet in testVideo lets only one request in at a time.
     */
    private final AtomicBoolean postfixRecording = new AtomicBoolean(false);
    /**
     * Event type of the pending clip. testVideo sets it, and uploadVideo reads it when it builds
     * the message.
     */
    private int currVideoType = TYPE_ERROR;

    /**
     * Runs eight seconds after testVideo. It marks the next segment for upload, captures that
     * segment at once and frees postfixRecording. The regular loop resumes when videoCaptured
     * posts it again.
     */
    private final Runnable videoPostfixRunnable = new Runnable() {
        @Override
        public void run() {
            if (mHandler != null) {
                isNeedCut = true;
                normalVideoRecordRunnable.run();
                postfixRecording.set(false);
            }
        }
    };

    /**
     * Ends the current segment. Camera2Preview reports it through videoCaptured, which posts this
     * runnable again 60 seconds later.
     */
    private final Runnable normalVideoRecordRunnable = new Runnable() {
        @Override
        public void run() {
            if (mHandler != null && preview != null) {
                preview.captureVideo();
            }
        }
    };

    /**
     * Segments reported with a path, in capture order. Only the last entry is read, to pad a short
     * event clip.
     */
    private final List<Video> videoList = new ArrayList<>();
    /**
     * Rotation for the current GIF batch, which getResolution sets from the first picture's EXIF
     * data. needPostRotate is updated only when the image size is known.
     */
    private boolean needPostRotate = false;
    private int postRotate = -1;
    /**
     * Set by startGiftCountdown and cleared when the countdown reaches its end. onResume posts
     * updateRunnable again while it is set, because onStop removed it.
     */
    private boolean giftCountdownRunFlag = false;
    /**
     * Length of the gift countdown in seconds; INTERVAL seconds are added on each one-second tick.
     */
    private final int maxRecordTime = 10 * 60;// 10分钟
    private int curRecordTime = 0;
    private final int INTERVAL = 1;

    /**
     * 倒计时计算方法
     */
    private final Runnable updateRunnable = new Runnable() {
        @Override
        public void run() {
            // Each tick adds one second and posts itself again. After 30 ticks curRecordTime is 30
            // and the label shows the time for 570 seconds; at 600 the view becomes clickable and
            // the loop stops.
            if (curRecordTime < maxRecordTime) {
                curRecordTime = curRecordTime + INTERVAL;
                mCpCircleProgress.setProgress(curRecordTime);
                mTvGiftCountDownStr.setText(StringUtils.getTimeByMinutes(maxRecordTime - curRecordTime));
                mHandler.postDelayed(this, 1000);
            } else {
                ToastUtils.showShortToast(ChatActivity.this, "点击红包抽奖");
                mTvGiftCountDownStr.setText("点击抽奖");
                mRclGiftCountdownView.setClickable(true);
                mHandler.removeCallbacks(this);
                giftCountdownRunFlag = false;
            }
        }
    };

    /**
     * Screen position of the record-mode view, filled before the emoji popup is placed above it.
     */
    private int[] zanPopAnchorLocation = new int[2];
    /**
     * Set by the ViewStub inflate listener, so the key toast stub is inflated only once.
     */
    private boolean mBlutoothToastInflated = false;

    /**
     * Hides the key toast. showBluetoothDevicePop posts it 1.5 s after each message and cancels
     * the earlier post first.
     */
    private final Runnable dismissRunnable = () -> {
        if (bluetoothToastLayout != null) {
            JMLog.i("ccc inner ???");
            bluetoothToastLayout.setVisibility(View.GONE);
        }
    };

    /**
     * Incoming VIP likes waiting for a slot in the overlay. addVipZanQ adds to the tail and
     * refreshZanView takes from the head.
     */
    private final Queue<LiveZanModel> queue = new ConcurrentLinkedQueue<>();
    /**
     * Largest number of like entries shown at once; further likes wait in queue.
     */
    private final int LIVE_ZAN_MAX_VIEW_COUNT = 2;

    /**
     * Overlay loop that runs every 300 ms while likes are queued or shown. Each tick drops entries
     * that have not been updated for two seconds and stops the loop when nothing is left;
     * otherwise refreshZanView handles one queued like. addVipZanQ starts the loop when it is
     * idle, and onResume restarts it.
     */
    Runnable vipZanRunnable = new Runnable() {
        @Override
        public void run() {
            // 开始执行的时间
            curTimeMillis = System.currentTimeMillis();
            synchronized (this) {
                Iterator<Map.Entry<String, MessageViewRunnableModel>> iterator = views.entrySet().iterator();
                // 超过 2 秒未更新的点赞视图移除
                while (iterator.hasNext()) {
                    Map.Entry<String, MessageViewRunnableModel> next = iterator.next();
                    // An entry shown at 0 ms and never updated is removed on the first tick at or
                    // after 2000 ms. Each repeated like with the same key resets that clock.
                    if ((curTimeMillis - next.getValue().getOldTimeMillis()) >= 1000 * 2) {
                        JMLog.i("cccccccccc remove");
                        if (views.containsKey(next.getKey())) {
                            View zanView = views.get(next.getKey()).getView();
                            iterator.remove();
                            liveVipZanView.removeView(zanView);
                        }
                    }
                }

                // 停掉定时任务
                if (queue.size() == 0 && views.size() == 0) {
                    JMLog.i("cccccccccc stop");
                    mHandler.removeCallbacks(this);
                    return;
                }
                refreshZanView();
                mHandler.postDelayed(this, 300);
            }

        }
    };

    /**
     * Views are looked up and wired before the presenters are created and attached with
     * initBasePresenter. The permission request waits for the policy dialog when no policy
     * acceptance is stored, and otherwise runs at once. The orientation listener is attached last,
     * but onResume is what enables the sensor.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on while this activity is shown.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_chat);
        mOrientationHelper = new OrientationHelper(getApplicationContext());
        ReportBridge.ustart(getApplicationContext());
        mRlWebViewPanel = findViewById(R.id.rl_webview_view);
        webFragment = findViewById(R.id.content_web);
        rootLayout = findViewById(R.id.activity_chat_root_layout);
        mLiveProblemBtn = findViewById(R.id.ll_problem_view);
        mapContainer = findViewById(R.id.activity_chat_map_layout);
        mLiveProblemBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LiveProblemFragment fragment = LiveProblemFragment.newInstance();
                addFragment(fragment);
            }
        });
        initBlueTooth();
        initBroadcastReceiver();
        new LocationUtils().getFirstLocation();
        initActionBar();
        initLeftMenu();
        initPersonalInfo();
        initRtmp();
        initRecycleView();
        initWebView();
        initBelowView();
        // Shows the initial portrait record mode. If the device is already in landscape, onResume
        // switches to the landscape mode.
        recordMode.show(this, rootLayout);
        initChannelList();
        mTvPrewErrorTip = findViewById(R.id.tv_prew_error_tip);
        initMapControl();
        if (mPresenter == null) {
            mPresenter = new ChatPresenter(this);
        }
        initBasePresenter(mPresenter);
        if (mLivePresenter == null) {
            mLivePresenter = new LivePresenter(this);
        }
        initBasePresenter(mLivePresenter);
        if (statusP == null) {
            statusP = new StatusP(this);
        }
        initBasePresenter(statusP);
        // An empty stored policy is treated as not yet accepted. PolicyDiaActivity is shown, and
        // requirePermission runs only once it returns a positive result.
        if (TextUtils.isEmpty(PersistenceProfile.getInstance().getPolicy(getApplicationContext()))) {
            startActivityForResult(new Intent(this, PolicyDiaActivity.class), POLICY_REQUEST_CODE);
        } else {
            requirePermission();
        }
        mOrientationHelper.setOnOrientationChangeListener(this);
    }

    /**
     * Registers the headset receiver, which onDestroy undoes, and checks the Bluetooth state on
     * networkIO. updateBltStatus posts the result back to the main thread.
     */
    private void initBlueTooth() {
        BluetoothHeadsetControl.getInstance().registerHeadsetReceiver(this);
        AppExecutors.getInstance().networkIO().execute(() -> {
            AbsBlueToothControl.getInstance().isBtOn(this, false);
            AbsBlueToothControl.getInstance().checkLinkState(this, (status, connect) -> updateBltStatus(status, connect));
        });
    }

    private void destroyBlueTooth() {
        BluetoothHeadsetControl.getInstance().unregisterHeadsetReceiver(this);
    }

    /**
     * Routes media buttons to actions. Play starts a normal recording; previous and next start
     * road-condition and violation clips, but only in the landscape driver mode; volume keys
     * change the music stream with the system UI shown; back sends the user to the home screen.
     */
    private void initBroadcastReceiver() {
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        ComponentName mediaName = new ComponentName(getPackageName(), BlueToothMediaReceiver.class.getName());
        audioManager.registerMediaButtonEventReceiver(mediaName);
        blueToothMediaReceiver = new BlueToothMediaReceiver();
        blueToothMediaReceiver.setOnBlueToothMediaListener(new BlueToothMediaReceiver.OnBlueToothMediaListener() {
            @Override
            public void onPlay() {
                mPresenter.startRecord();
            }

            @Override
            public void onPrevious() {
                if (recordMode instanceof NormalRecordMode) {
                    showTip("请在横屏驾驶模式下使用");
                } else {
                    testVideo(ROAD_CONDITION_REPORT);
                }
            }

            @Override
            public void onNext() {
                if (recordMode instanceof NormalRecordMode) {
                    showTip("请在横屏驾驶模式下使用");
                } else {
                    testVideo(REPORT_INFRINGE);
                }
            }

            @Override
            public void onVolumeUp() {
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
            }

            @Override
            public void onVolumeDown() {
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
            }

            @Override
            public void onBack() {
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addCategory(Intent.CATEGORY_HOME);
                startActivity(intent);
            }
        });
    }

    /**
     * The policy result is handled first and returns early. Any other result is passed to each
     * fragment held by the support fragment manager.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == POLICY_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                // data is read only on RESULT_OK. requirePermission runs only when the result
                // extra is true, so a refusal leaves the activity without a permission request.
                boolean result = data.getBooleanExtra("result", false);
                if (result) {
                    requirePermission();
                }
            }
            return;
        }
        getSupportFragmentManager().getFragments();
        if (getSupportFragmentManager().getFragments().size() > 0) {
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Restores what onPause and onStop took down: the streamer, the preview, Sender's finish
     * listener, the mode that matches the orientation, the countdown, the like overlay and, after
     * three seconds, the orientation sensor.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Resumes the shared streamer under the "chat" key; onStop stops it with the same key.
        StreamerWrapper.getInstance().resume("chat");
        // A streamer left in radio mode is switched back to RTMP. The stored flag defaults to "1"
        // and that default is saved. A working streamer resumes for "1" and pauses for any other
        // value.
        if (StreamerWrapper.getInstance().getCurrType() == StreamerWrapper.TYPE_RADIO) {
            StreamerWrapper.getInstance().switchStreamer(StreamerWrapper.TYPE_RTMP);
            String rtmpFlag = PersistenceProfile.getInstance().getRtmp(MtApplication.getInstance());
            if (StringUtils.isEmpty(rtmpFlag)) {
                PersistenceProfile.getInstance().setRtmp(MtApplication.getInstance(), "1");
                rtmpFlag = "1";
            }
            if (StreamerWrapper.getInstance().getStreamer().isWorking()) {
                if ("1".equals(rtmpFlag)) {
                    StreamerWrapper.getInstance().getStreamer().resume();
                } else {
                    StreamerWrapper.getInstance().getStreamer().pause();
                }
            }
        }
        StreamerWrapper.getInstance().getStreamer().isPlaying();
        StreamerWrapper.getInstance().setOnStatusListener(
                statusListener
        );
        // While preview is still null, for example before permissions are granted, the flag is
        // cleared anyway and nothing is started.
        if (canRestartPreview) {
            canRestartPreview = false;
            if (preview != null) {
                preview.start(PersistenceProfile.getInstance().checkDouble());
            }
        }

        recordMode.onResume();
        // When Sender finishes a file, its cleanup hold is dropped unless the path is still in
        // picList waiting for a GIF batch; produceGif releases those itself. While picList is
        // empty the hold is dropped at once.
        Sender.getInstance().setFinishListener(new Sender.FinishListener() {
            @Override
            public void onOver(String path) {
                if (TextUtils.isEmpty(path)) {
                    return;
                }
                if (cleanRunnable == null) {
                    return;
                }
                if (picList.isEmpty()) {
                    cleanRunnable.useOver(path);
                    return;
                }

                // 仍在等待合成的图片不释放
                List<PicInfo> list = new ArrayList<>(picList);
                Iterator<PicInfo> iterator = list.iterator();
                while (iterator.hasNext()) {
                    PicInfo next = iterator.next();
                    if (path.equals(next.path)) {
                        return;
                    }
                }
                cleanRunnable.useOver(path);

            }
        });

        // If the orientation changed while the activity was away, recordMode no longer matches it.
        // The change is applied now when a landscape mode is shown in portrait or a portrait mode
        // in landscape.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (recordMode instanceof LandRecordMode) {
                onConfigurationChanged(getResources().getConfiguration());
            }
        } else {
            if (recordMode instanceof NormalRecordMode) {
                onConfigurationChanged(getResources().getConfiguration());
            }
        }

        // onStop removed the countdown runnable. It restarts one second later and continues from
        // the current curRecordTime.
        if (giftCountdownRunFlag) {
            mHandler.removeCallbacks(updateRunnable);
            mHandler.postDelayed(updateRunnable, 1000);
        }
        // The like overlay's task, cleared too, is re-posted while likes are queued or shown.
        if (queue.size() != 0 || (views != null && views.size() != 0)) {
            mHandler.removeCallbacks(vipZanRunnable);
            mHandler.post(vipZanRunnable);
        }
        // Sensor-driven rotation starts three seconds after resume; onStop disables it.
        mHandler.postDelayed(() -> mOrientationHelper.enable(), 3 * 1000L);
    }

    /**
     * Pauses the mode, drops the streamer listener, and removes the recording, playback and mode
     * switcher overlays, so none of them is left open on return.
     */
    @Override
    protected void onPause() {
        super.onPause();
        recordMode.onPause();
        StreamerWrapper.getInstance().setOnStatusListener(null);
        dismissRecordView();
        dismissPlayView();
        dismissDriverModeSwitcher();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mOrientationHelper.disable();
        StreamerWrapper.getInstance().stop("chat");
        // Removes every pending runnable on mHandler: the segment loop, a pending event clip, the
        // countdown, the like overlay and the toast dismissal. onResume re-posts only the
        // countdown and the like overlay. A dropped event clip no longer holds postfixRecording.
        mHandler.removeCallbacksAndMessages(null);
        postfixRecording.set(false);
        if (mPresenter != null) {
            mPresenter.recordOver();
        }
        if (preview != null) {
            preview.stopAll();
        }
        // Lets the next onResume start the preview again.
        canRestartPreview = true;
        picList.clear();
        cleanRunnable.clearAll();
        Sender.getInstance().setFinishListener(null);
        cleanCache();
    }

    /**
     * Rebuilds the orientation-dependent UI. Pending GIF pictures and the emoji popup are dropped,
     * the message list is attached again, recordMode is replaced by the mode for the new
     * orientation, the layout rules are reset, and the preview is rebuilt at its new size.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        picList.clear();
        if (liveVipPraisePop != null) {
            liveVipPraisePop.dismiss();
        }
        int requestedOrientation = getRequestedOrientation();

        // The fans popup is closed when the requested orientation is landscape.
        // showAddFansGroupView requests portrait before it shows the popup.
        if (addFansView != null && (requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE ||
                requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE)) {
            addFansView.dismiss();
        }

        // Landscape switches to the driver mode with the picture trigger and the status reporter,
        // six live rooms per row, hidden community and side-menu buttons, and a visible Bluetooth
        // status that statusP refreshes.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // 横屏
            if (mBluetoothDeviceSetting != null && mBluetoothDeviceSetting.isShowing()) {
                mBluetoothDeviceSetting.dismiss();
                mBluetoothDeviceSetting = null;
            }

            // In landscape the status text starts from the GPS state; the reporter replaces it on
            // later reports.
            findViewById(R.id.view_placeholder).setVisibility(View.GONE);
            if (preview != null) {
                StringBuilder builder = new StringBuilder();
                builder.append(Gps.getInstance().isEverLocatingSucc() ? "定位成功\n" : "定位不成功\n");
                builder.append(Gps.getInstance().isLongTimeNoMove() ? "长时间未移动" : "记录中");
                mTvPrewErrorTip.setText(builder.toString());
            } else {
                mTvPrewErrorTip.setText(R.string.camera_not_opened);
            }
            if (chatMsgView != null) {
                chatMsgView.removeRecycle(this, rootLayout);
                chatMsgView.addLandRecycle(this, rootLayout);
            }
            recordMode.dismiss(this, rootLayout);
            recordMode = new LandRecordMode(recordingActionListener, trigger, report);
            recordMode.show(this, rootLayout);
            channelRootView.setVisibility(View.GONE);
            mLiveRecyclerView.setLayoutManager(new GridLayoutManager(this, 6));
            mBtnRlCommunityMorel.setVisibility(View.GONE);
            mBtnOpenLeftMenu.setVisibility(View.GONE);
            mTvBluetoothStatus.setVisibility(View.VISIBLE);
            if (statusP != null) {
                statusP.notifyBluetoothStatus();
            }
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Portrait brings back the three-column grid and the community and side-menu buttons,
            // and hides the Bluetooth status.
            findViewById(R.id.view_placeholder).setVisibility(View.INVISIBLE);
            if (preview != null) {
                mTvPrewErrorTip.setText(getString(R.string.record_desc));
            } else {
                mTvPrewErrorTip.setText(R.string.camera_not_opened);
            }
            if (chatMsgView != null) {
                chatMsgView.removeRecycle(this, rootLayout);
                chatMsgView.addLandRecycle(this, rootLayout);
            }
            recordMode.dismiss(this, rootLayout);
            recordMode = new NormalRecordMode(recordingActionListener) {
                @Override
                protected void showpopwindow(View view, ImageView triangle, TextView moreText, ImageView twoLine) {
                    ChatActivity.this.moreTriangleView = triangle;
                    ChatActivity.this.moreTextView = moreText;
                    ChatActivity.this.showpop(view);
                }
            };
            recordMode.show(this, rootLayout);
            mLiveRecyclerView.setLayoutManager(new GridLayoutManager(this, 3));
            mBtnRlCommunityMorel.setVisibility(View.VISIBLE);
            mBtnOpenLeftMenu.setVisibility(View.VISIBLE);
            mTvBluetoothStatus.setVisibility(View.GONE);
        }
        // Closes the lottery panel; closeLotteryView restarts the countdown when it had run to its
        // end.
        closeLotteryView(null);
        reSetViewCoord();
        // The new mode's menu is set to match the selected tab: tab 0 gets the live menu and tab 1
        // the chat menu.
        if (tlMenu.getCurrentTab() == 0) {
            recordMode.changeLiveMenu();
        } else {
            recordMode.changeChatMenu();
        }
        JMLog.i("ccc set " + previewWidth + "  " + previewHeight);
        // initDrivingRecorderUi recomputes the small and full sizes for the new orientation before
        // the aspect ratio is set, and it returns the panel to the small state.
        if (preview != null) {
            initDrivingRecorderUi();
            preview.setAspectRatio(previewWidth, previewHeight);
        }
    }

    /**
     * Releases what is tied to the activity's life: the presenters, audio focus, the streamer and
     * the geocoder. exitLive also leaves the joined live room.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The Bluetooth permission subscription from the side menu is disposed if it is still
        // active.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        destroyBlueTooth();
        releaseBasePresenter(recyclePresenter);
        releaseBasePresenter(mPresenter);
        releaseBasePresenter(mLivePresenter);
        releaseBasePresenter(channelPresenter);
        releaseBasePresenter(statusP);
        AudioFocusUtil.setAudioStateListener(null);
        AudioFocusUtil.abandonFocus();
        StreamerWrapper.getInstance().setOnStatusListener(null);
        StreamerWrapper.getInstance().getStreamer().release();
        exitLive();
        geoCoder.destroy();
    }

    /**
     * Once camera, microphone, storage and location permissions are all held, this starts GPS,
     * builds the preview UI and initialises file storage on networkIO. Without them it asks for
     * them, and a refusal finishes the activity.
     */
    private void requirePermission() {
        if (PermissionUtils.hasPermission(this, Manifest.permission.CAMERA
                , Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION
        )) {
            // When this is called from onCreate, preview is assigned here before the first
            // onResume, which starts it because canRestartPreview is still true.
            AppProfile.getInstance().startGps(MtApplication.getInstance());
            initDrivingRecorderUi();
            mTvPrewErrorTip.setText(getString(R.string.record_desc));
            AppExecutors.getInstance().networkIO().execute(new Runnable() {
                @Override
                public void run() {
                    JMLog.i("per ok i f");
                    FileUtils.init();
                }
            });
        } else {
            // 没有拥有所需的权限
            PermissionUtils.requestPermission(this, new PermissionListener() {
                @Override
                public void permissionGranted(String[] args) {
                    AppProfile.getInstance().startGps(MtApplication.getInstance());
                    initDrivingRecorderUi();
                    // preview was just assigned by initDrivingRecorderUi, so it is started here
                    // directly, and the record mode is then matched to the current orientation.
                    preview.start(PersistenceProfile.getInstance().checkDouble());
                    mTvPrewErrorTip.setText(getString(R.string.record_desc));
                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                        if (recordMode instanceof LandRecordMode) {
                            onConfigurationChanged(getResources().getConfiguration());
                        }
                    } else {
                        if (recordMode instanceof NormalRecordMode) {
                            onConfigurationChanged(getResources().getConfiguration());
                        }
                    }
                    AppExecutors.getInstance().networkIO().execute(new Runnable() {
                        @Override
                        public void run() {
                            JMLog.i("per ok i f");
                            FileUtils.init();
                        }
                    });
                }

                // A refusal ends the activity.
                @Override
                public void permissionDenied(String[] args) {
                    JMLog.i("per deny");
                    if (preview != null) {
                        mTvPrewErrorTip.setText(getString(R.string.record_desc));
                    } else {
                        mTvPrewErrorTip.setText(R.string.camera_not_opened);
                    }
                    ChatActivity.this.finish();
                }
            }, new String[]{
                    Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION
            }, true, new PermissionUtils.TipInfo("提示:", "需要允许必要的权限才可继续", "退出", "打开权限"));
        }
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    /**
     * Shows the message through the app's current activity, not as a toast from this one.
     */
    @Override
    public void showTip(String msg) {
        ActivityCollector.getInstance().showCurrTip(msg);
    }

    /**
     * Posted to mHandler so it runs on the main thread, whatever thread the caller is on.
     * tableScreen, startOtherMap, takePhoto and recordVideo post the same way.
     */
    @Override
    public void lottery() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(ChatActivity.this, LotteryActivity.class));
            }
        });
    }

    @Override
    public void tableScreen() {
        mHandler.post(() -> new TabScreenDialog(ChatActivity.this, (keyDetail, valueDetail) -> {

        }).show());
    }

    /**
     * Loads the room's details and joins it with the channel, cover, account and pull URL they
     * contain. A non-zero code ends the call without a message.
     */
    @Override
    public void liveJoin(String liveID) {
        if (TextUtils.isEmpty(liveID)) {
            return;
        }
        getLiveDetail(liveID, result -> {
            if (!"0".equals(result.code)) {
                return;
            }
            LiveDetailModel detailModel = GsonUtils.gsonToBean(result.msg, LiveDetailModel.class);
            joinRoom(liveID, detailModel.getLiveChannel(), detailModel.getLiveCoverUrl(), detailModel.getAccountID(), detailModel.getPullStreamUrl());
        });
    }

    /**
     * Wires the side drawer: the profile picture and name come from MtUserInfo, and the items open
     * web pages or other screens.
     */
    private void initLeftMenu() {
        drawerLayout = findViewById(R.id.dl_main);
        mBtnOpenLeftMenu = findViewById(R.id.fl_left_menu);
        leftSidebarView = findViewById(R.id.navigation_view);

        view_backup = findViewById(R.id.view_backup);
        view_big_road = findViewById(R.id.view_big_road);
        view_drving_logger = findViewById(R.id.view_driving_logger);

        tv_logout = findViewById(R.id.tv_logout);
        tv_setting = findViewById(R.id.tv_setting);
        tv_device_setting = findViewById(R.id.tv_device_setting);
        tv_invite_friend = findViewById(R.id.tv_invite_friend);
        tv_my_wallet = findViewById(R.id.tv_my_wallet);
        tv_recharge = findViewById(R.id.tv_recharge);
        tv_about = findViewById(R.id.tv_about);
        tv_shop = findViewById(R.id.tv_shop);

        circle_view = findViewById(R.id.circle_view);
        tv_nickname = findViewById(R.id.tv_nickname);
        mBtnOpenLeftMenu.setOnClickListener(v -> {
            drawerLayout.openDrawer(GravityCompat.START);
        });

        // The drawer takes nine tenths of the window width: a 1080 px window gives 1080 - 108 =
        // 972 px.
        ViewGroup.LayoutParams sidebarParams = leftSidebarView.getLayoutParams();
        int windowWidth = ScreenInfoUtils.getWindowWidth(this);
        sidebarParams.width = (windowWidth - (windowWidth / 10));
        sidebarParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        leftSidebarView.setLayoutParams(sidebarParams);

        if (!TextUtils.isEmpty(MtUserInfo.getInstance().getImageUrl())) {
            ImageLoaderUtils.loadWithError(this, MtUserInfo.getInstance().getImageUrl(), circle_view);
        }
        tv_nickname.setText(TextUtils.isEmpty(MtUserInfo.getInstance().getName()) ? "" : MtUserInfo.getInstance().getName());
        view_backup.setOnClickListener(v -> {
            Intent intent = new Intent(this, FreightRecordHallActivity.class);
            startActivity(intent);
        });
        view_big_road.setOnClickListener(v -> {
            ImMainActivity.startToWebInfo(this, "/daluka");
        });
        view_drving_logger.setOnClickListener(v -> {
            Intent intent = new Intent(this, DrivingLoggerHallActivity.class);
            startActivity(intent);
        });
        tv_about.setOnClickListener(v -> {
            ImMainActivity.startToWebInfo(this, "/about");
        });
        tv_shop.setOnClickListener(v -> {
            Intent intent = new Intent(this, WebShopActivity.class);
            intent.putExtra("key_ph", MtNetUtil.getInstance().getMobile());
            startActivity(intent);
        });
        tv_logout.setOnClickListener(v -> {
            WebViewUtils.clearAllActivity(this);
        });
        tv_setting.setOnClickListener(v -> {
            ImMainActivity.startToWebInfo(this, "/personalInfo");
        });
        // Closes the drawer and asks for location permissions. The subscription is kept in
        // disposable so that onDestroy can dispose it.
        tv_device_setting.setOnClickListener(v -> {
            drawerLayout.closeDrawers();
            disposable = new RxPermissions(this)
                    .request(PERMISSIONS)
                    .subscribe(new BluetoothPermissionConsumer(ChatActivity.this));
        });

        tv_recharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RechargeCoinView rechargeCoinView = new RechargeCoinView();
                rechargeCoinView.show(ChatActivity.this);
            }
        });

        tv_my_wallet.setOnClickListener(v -> {
            ImMainActivity.startToWeb(this, "/myWallet");
        });

        tv_invite_friend.setOnClickListener(v -> {
            ImMainActivity.startToWeb(this, "/invite");
        });
    }


    /**
     * 显示必要权限提示窗
     */
    final void showMissingPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("需要允许必要的权限才可继续");
        // 拒绝 退出应用
        builder.setNegativeButton("退出", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                ChatActivity.this.finish();
            }
        });
        builder.setPositiveButton("打开权限", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                PermissionUtils.gotoSetting(ChatActivity.this);
            }
        });
        // Not cancelable, so the user has to choose between leaving and opening the settings.
        builder.setCancelable(false);
        builder.create().show();
    }

    /**
     * Slides the sidebar 200 px to the right and back. One repeat in reverse mode makes two passes
     * of one second each.
     */
    public void startValueAnimatorAnim() {
        TranslateAnimation translateAnimation = new TranslateAnimation(0, 200, 0, 0);
        translateAnimation.setDuration(1000);
        translateAnimation.setInterpolator(new OvershootInterpolator());
        translateAnimation.setRepeatCount(1);
        translateAnimation.setRepeatMode(Animation.REVERSE);
        leftSidebarView.setVisibility(View.VISIBLE);
        leftSidebarView.startAnimation(translateAnimation);
    }

    private void initActionBar() {
        mActionBar = findViewById(R.id.actionbar);
        tvLiveTitle = findViewById(R.id.chat_live_title_iv);
        tvLiveTitle2 = findViewById(R.id.chat_live_title_iv_2);
        mTvFollowAnchor = findViewById(R.id.btn_live_follow);
        mIvAnchorHead = findViewById(R.id.iv_anchor_head);
        mIvAnchorHead2 = findViewById(R.id.iv_anchor_head_2);
        tvLivePraise = findViewById(R.id.tv_live_praise);
        tvLivePraise2 = findViewById(R.id.tv_live_praise_2);
        mBtnRlCommunityMorel = findViewById(R.id.rl_community_more);
        mTvBluetoothStatus = findViewById(R.id.tv_bluetooth_status);
        tlMenu = findViewById(R.id.tl_menu);
        mBtnRlCommunityMorel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCommunityOptions();
            }
        });
        // Tab 0 loads the live list and joins its last room; tab 1 switches to the first chat
        // channel. Reselecting a tab does nothing.
        tlMenu.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                if (position == 0) {
                    // 直播
                    getLiveList(true);
                } else if (position == 1) {
                    changeChatChannel();
                }
            }

            @Override
            public void onTabReselect(int position) {

            }
        });
        tlMenu.setTabData(mTitles);
        mTvFollowAnchor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (curLiveInfo == null || StringUtils.isEmpty(curLiveInfo.getLiveID())) {
                    return;
                }
                if (curAnchorInfo == null || StringUtils.isEmpty(curAnchorInfo.getAnchorID())) {
                    return;
                }
                // getAnchorFollowStatus sets this tag. 0 follows, 1 opens the fan group view, and
                // any other tag ignores the click, as does no tag while the status is not known.
                if (mTvFollowAnchor.getTag() == null) {
                    return;
                }
                int tag = (Integer) mTvFollowAnchor.getTag();
                if (tag == 0) {
                    //关注主播
                    anchorFollow(curLiveInfo.getLiveID(), curAnchorInfo.getAnchorID());
                } else if (tag == 1) {
                    //加粉团弹窗
                    showAddFansGroupView();
                }
            }
        });
    }

    /**
     * The fans popup is shown in portrait, so a requested landscape orientation is switched first.
     * On dismissal the follow status is fetched again to refresh the button.
     */
    private void showAddFansGroupView() {

        int requestedOrientation = getRequestedOrientation();
        if (requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE ||
                requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        addFansView = new AddFansView(curLiveInfo.getLiveID(), curAnchorInfo) {
            @Override
            protected void onDismiss() {
                if (curAnchorInfo == null || StringUtils.isEmpty(curAnchorInfo.getAnchorID())) {
                    return;
                }
                getAnchorFollowStatus(curAnchorInfo.getAnchorID());
            }
        };
        addFansView.show(ChatActivity.this);
    }

    private void initBelowView() {
        if (hasAdd) {
            return;
        }
        //控制浮窗显示
        LinearLayout pullLinearLayout = (LinearLayout) findViewById(R.id.pull_down);
        pullLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ChannelInfoPop channelInfoPop = new ChannelInfoPop(new PopChannelListClickListener());
                channelInfoPop.showPopupWindow(ChatActivity.this, rootLayout);
            }
        });
        hasAdd = true;
    }

    /**
     * Snaps the sensor angle to an orientation request. An angle within 10 degrees of 90 requests
     * reverse landscape, within 10 degrees of 270 landscape, and below 10 or above 350 portrait;
     * angles in between, such as 45, change nothing. mOrientation keeps the last snap so that the
     * same band is not requested twice.
     */
    @Override
    public void onOrientationChanged(int orientation) {
        if (isFinishing()) {
            return;
        }
        int lastOrientation = mOrientation;
        // An unknown angle clears the last snap, so the next valid band is applied even when it
        // matches the earlier one.
        if (orientation == -1) {
            mOrientation = -1;
            return;
        }

        int degree = 10;

        if (orientation <= (360 - degree) && orientation >= degree) {
            if (orientation > (90 - degree) && orientation < (90 + degree)) {
                // If portrait was requested elsewhere, for example by showAddFansGroupView, while
                // the device was already snapped at 90, that request stands until the device
                // leaves the band and comes back to it.
                if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT && lastOrientation == 90) {
                    return;
                }
                if (mOrientation == 90) {
                    return;
                }
                mOrientation = 90;
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
            } else if (orientation > (270 - degree) && orientation < (270 + degree)) {
                if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT && lastOrientation == 270) {
                    return;
                }
                if (mOrientation == 270) {
                    return;
                }
                mOrientation = 270;
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        } else {
            // 竖屏
            if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE && lastOrientation == 0) {
                return;
            }
            if (mOrientation == 0) {
                return;
            }
            mOrientation = 0;
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * Turning Bluetooth off also shows the not-connected status.
     */
    @Override
    public void bluetoothTurn(boolean connected) {
        recordMode.bluetoothTurn(connected);
        if (!connected) {
            updateBltStatus(false, false);
        }
    }

    @Override
    public void bluetoothConnect(boolean status, boolean connect) {
        updateBltStatus(status, connect);
    }

    @Override
    public void headsetConnect(boolean connect) {
        recordMode.headsetConnect(connect);
    }

    @Override
    public void bluetoothTurning(boolean isTurning) {
    }

    /**
     * 更新蓝牙连接状态
     *
     * @param status  是否已开启蓝牙
     * @param connect 设备是否已连接
     */
    private void updateBltStatus(boolean status, boolean connect) {
        if (mHandler == null) {
            return;
        }
        // The status is shown only in landscape and only while the label is visible. The connected
        // icon and text need Bluetooth to be on and a device to be connected.
        mHandler.post(() -> {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                if (mTvBluetoothStatus.getVisibility() == View.VISIBLE) {
                    mTvBluetoothStatus.setDrawableLeft(status && connect ? R.drawable.icon_bluetooth_status_connected : R.drawable.icon_bluetooth_status_unconnection);
                    mTvBluetoothStatus.setText(getString(status && connect ? R.string.bluetooth_status_connected : R.string.bluetooth_status_not_connection));
                }
            }
        });
    }

    /**
     * The recommend view is created once and reused for each message.
     */
    private void showRecommendView(String msg) {
        if (recommendView == null) {
            recommendView = new RecommendView();
        }
        recommendView.addRecommendView(this, rootLayout, msg);
    }

    private void bringRecommendToFront() {
        if (recommendView != null) {
            recommendView.bringToFront();
        }
    }

    /**
     * Starts the streamer on the channel's radio URL.
     */
    @Override
    public void onChannelRadio(String gn, String radioUrl) {
        StreamerWrapper.getInstance().getStreamer().create(MtApplication.getInstance(), radioUrl);
    }

    /**
     * Linear search by tag. It returns null for an empty list or an empty tag.
     */
    private ChannelAdatperItem matchChannelItem(String gt) {
        if (channelItemList.size() <= 0 || StringUtils.isEmpty(gt)) {
            return null;
        }
        for (ChannelAdatperItem cai : channelItemList) {
            if (gt.equals(cai.tag)) {
                return cai;
            }
        }
        return null;
    }

    /**
     * Looks up the street address for an SOS user's GPS position and shows it in sosPop on the
     * main thread.
     */
    private void latlngToAddress(double lat, double lng) {
        //创建坐标转换对象
        CoordinateConverter converter = new CoordinateConverter();
        //设置需要转换的坐标类型
        converter.from(CoordinateConverter.CoordType.GPS);
        //设置需要转换的坐标
        converter.coord(new LatLng(lat, lng));
        //转换坐标
        LatLng convert = converter.convert();

        // The GPS coordinates are first converted with the map SDK converter. The request is sent
        // before the listener is set, and the geocoder keeps one listener, so each call replaces
        // the previous one.
        ReverseGeoCodeOption reverseGeoCodeOption = new ReverseGeoCodeOption();
        //传入LatLng
        reverseGeoCodeOption.location(convert);
        //发起反地理编码
        geoCoder.reverseGeoCode(reverseGeoCodeOption);

        //创建反编码地址监听器
        OnGetGeoCoderResultListener listener = new OnGetGeoCoderResultListener() {
            @Override
            public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
                geoCodeResult.getAddress();
            }

            //反地理编码
            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
                // A null or failed result clears the location text instead of leaving an old
                // address.
                if (reverseGeoCodeResult == null || reverseGeoCodeResult.error != SearchResult.ERRORNO.NO_ERROR) {
                    mHandler.post(() -> {
                        if (sosPop != null) {
                            sosPop.setLocation("");
                        }
                    });
                    return;
                }
                mHandler.post(() -> {
                    if (sosPop != null) {
                        sosPop.setLocation("当前位置:  " + reverseGeoCodeResult.getAddress());
                    }
                });
            }
        };
        //添加反编码地址监听器
        geoCoder.setOnGetGeoCodeResultListener(listener);
    }

    /**
     * Binds the channel and live panel views, sets up the live room grid and the channel grid,
     * creates the channel presenter and the map fragment, and ends by loading the live list and
     * joining its last room.
     */
    private void initChannelList() {
        recyclerView = (RecyclerView) findViewById(R.id.channel_recyclerview);
        mLiveRecyclerView = findViewById(R.id.live_recyclerview);
        mTvSelectChannel = findViewById(R.id.tv_select_channel);
        channelView = findViewById(R.id.ll_channel_panel);
        channelRootView = findViewById(R.id.ll_channel_root_view);
        mBtnChangeChannel = findViewById(R.id.btn_change_channel);
        mTvLiveEmptyTip = findViewById(R.id.tv_live_empty_tip);
        mTvMainSelectedChannel = findViewById(R.id.tv_main_selected_channel);
        mTvMainSelectedChannelOnlineCount = findViewById(R.id.tv_main_selected_channel_online_count);
        mRlAnchorAndAttentionView = findViewById(R.id.rl_anchor_and_attention);
        mRlAnchorAndFansView = findViewById(R.id.rl_anchor_and_fans);
        mRlCurChannelInfo = findViewById(R.id.rl_cur_channel_info);
        mClLiveOnlineUserView = findViewById(R.id.cl_online_user);
        mLlChatAreaView = findViewById(R.id.ll_chat_area_view);
        mLlLiveAreaView = findViewById(R.id.ll_live_area_view);
        mRclGiftCountdownView = findViewById(R.id.rcl_gift_countdown_view);
        mCpCircleProgress = findViewById(R.id.cp_circle_progress);
        mTvGiftCountDownStr = findViewById(R.id.tv_gift_countdown);
        mTvLiveOnlineCount = findViewById(R.id.tv_online_count);
        mIvAnchorMain = findViewById(R.id.iv_anchor_main);
        liveVipZanView = findViewById(R.id.ll_vip_zan_view);
        mRclGiftCountdownView.setOnClickListener(v -> {
            onLottery();
        });
        mTvSelectChannel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // Opens the channel panel on the main thread. The anchor image shows only in portrait, and
        // in the live tab the list is reloaded without joining a room.
        mBtnChangeChannel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppExecutors.getInstance().mainThread().post(() -> {
                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                        mIvAnchorMain.setVisibility(View.VISIBLE);
                    } else {
                        mIvAnchorMain.setVisibility(View.GONE);
                    }
                    channelRootView.setVisibility(View.VISIBLE);
                    channelRootView.bringToFront();
                    if (tlMenu.getCurrentTab() == 0) {
                        getLiveList(false);
                    }
                });
            }
        });
        // Tapping the panel background closes it.
        channelRootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                channelRootView.setVisibility(View.GONE);
            }
        });
        mLiveRecyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        mLiveListAdapter = new BaseRecyclerAdapter<LiveListModel.LiveInfo>(R.layout.item_live_cover) {
            @Override
            protected void onBindViewHolder(SmartViewHolder holder, LiveListModel.LiveInfo model, int position) {
                holder.text(R.id.tv_desc, model.getTitle());
                JMRoundedImageView imageView = (JMRoundedImageView) holder.findViewById(R.id.img_live_cover);
                ImageLoaderUtils.loadWithError(ChatActivity.this, model.getLiveCoverUrl(), imageView);
                // A live tile closes the panel and joins that room.
                holder.itemView.setOnClickListener(v -> {

                    channelRootView.setVisibility(View.GONE);
                    joinRoom(model.getLiveID(), model.getLiveChannel(), model.getLiveCoverUrl(), model.getAccountID(), model.getPullStreamUrl());
                });
            }
        };
        mLiveRecyclerView.setAdapter(mLiveListAdapter);

        // Chat channels are shown two per row.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        if (channelPresenter == null) {
            channelPresenter = new ChannelP(this);
        }
        initBasePresenter(channelPresenter);
        // The map fragment is created once here, but it is added to the layout only when a channel
        // becomes active or changes.
        if (mapFragment == null) {
            mapFragment = MapExhibitionFragment.newInstance();
        }
        mapFragment.setUserInfoListener(new UserInfoListener());

        // The screen opens on the live tab. The list is loaded and its last room joined, or, if no
        // room is found, the first chat channel is selected.
        getLiveList(true);
    }

    /**
     * Adds or updates a chat channel. Channels of type "rt", the live room channel that joinRoom
     * creates, never enter the list. A new item is appended and the list is sorted again; a known
     * item has its names and user count updated.
     */
    @Override
    public void onAddNewChannel(String gn, ChannelItem channelItem) {
        if ("rt".equals(channelItem.gt)) {
            return;
        }
        ChannelAdatperItem channelAdatperItem = matchChannelItem(gn);
        if (channelAdatperItem == null) {
            channelAdatperItem = new ChannelAdatperItem(gn, channelItem.gtn, channelItem.gn,
                    channelItem.gID, channelItem.ol,
                    0, -1,
                    channelItem.order,
                    channelItem.notice);
            channelItemList.add(channelAdatperItem);
            Collections.sort(channelItemList, comparator);
        } else {
            channelAdatperItem.channelName = channelItem.gtn;
            channelAdatperItem.channelDetailName = channelItem.gn;
            channelAdatperItem.userCount = channelItem.ol;
        }
        if (channelItem.isActive) {
            // commitNowAllowingStateLoss lets the map be added even if this callback arrives after
            // the state has been saved, and at once, so the next check sees it added.
            if (!mapFragment.isAdded()) {
                getFragmentManager().beginTransaction().add(R.id.activity_chat_map_layout, mapFragment).commitNowAllowingStateLoss();
            }
        }
        // The adapter is built on the first channel and shares channelItemList. Selecting a
        // channel shows its name, and tapping one closes the panel and leaves any live room.
        if (channelAdapterForRecyclerView == null) {
            channelAdapterForRecyclerView = new ChannelAdapterForRecyclerView(channelItemList, this) {
                @Override
                public void selectGt(String channelName) {
                    mTvSelectChannel.setText(channelName);
                }

                @Override
                public void onItemClick(String channelName) {
                    channelRootView.setVisibility(View.GONE);
                    // 选频道的时候,退出播放
                    exitLive();
                }
            };
            // After each data change the header shows the current channel's name and online count,
            // for example "12人在线" for a count of 12.
            channelAdapterForRecyclerView.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    super.onChanged();
                    for (ChannelAdatperItem channelAdatperItem : channelItemList) {
                        if (channelAdatperItem.tag.equals(ChannelManager.getInstance().getCurrGt())) {
                            mTvMainSelectedChannel.setText(channelAdatperItem.channelDetailName);
                            mTvMainSelectedChannelOnlineCount.setText(String.format("%s人在线", channelAdatperItem.userCount));
                            break;
                        }
                    }
                }
            });
            recyclerView.setAdapter(channelAdapterForRecyclerView);
        }
        channelAdapterForRecyclerView.notifyDataSetChanged();
    }

    /**
     * Removes a channel that is no longer available and refreshes the grid.
     */
    @Override
    public void onDeinitChannel(String gn) {
        ChannelAdatperItem channelAdatperItem = matchChannelItem(gn);
        if (channelAdatperItem != null) {
            channelItemList.remove(channelAdatperItem);
            if (channelAdapterForRecyclerView != null) {
                channelAdapterForRecyclerView.notifyDataSetChanged();
            }
        }
    }

    /**
     * A switch to any channel other than the live one hides the problem button. For a channel in
     * the list, the map is added or shown again and the new channel name is spoken.
     */
    @Override
    public void onChannelChange(String gt, String otherGt) {
        if (!"rt".equals(gt)) {
            mLiveProblemBtn.setVisibility(View.GONE);
        }

        ChannelAdatperItem adatperItem = matchChannelItem(gt);
        if (adatperItem != null) {
            if (!mapFragment.isAdded()) {
                getFragmentManager().beginTransaction().add(R.id.activity_chat_map_layout, mapFragment).commitNowAllowingStateLoss();
            } else {
                // The layout transition is cleared first, so showing the map is not animated.
                rootLayout.setLayoutTransition(null);
                mapContainer.setVisibility(View.VISIBLE);
            }
            VoiceManager.getInstance().ttsText("切换到" + adatperItem.channelDetailName, true, "usr");
        }

        if (channelAdapterForRecyclerView != null) {
            channelAdapterForRecyclerView.notifyDataSetChanged();
        }
    }

    @Override
    public void onChannelChangeFailed(String gn, String reason) {
        showTip("切换频道失败");
    }

    /**
     * Shows the recommend view with KECK_OUT, and shows gn as a tip when it is not empty.
     */
    @Override
    public void onChannelShouldSelect(String gn) {
        showRecommendView(KECK_OUT);
        if (!StringUtils.isEmpty(gn)) {
            showTip(gn);
        }
    }

    /**
     * A closed channel shows its reason and falls back to the first chat channel.
     */
    @Override
    public void onCloseChannel(String cn, String reason) {
        ToastUtils.showShortToast(ChatActivity.this, reason);
        changeChatChannel();
    }

    @Override
    public void onGnChanged(String gn, String newGn) {
        ChannelAdatperItem adatperItem = matchChannelItem(gn);
        if (adatperItem != null) {
            adatperItem.channelDetailName = newGn;
            String currGt = ChannelManager.getInstance().getCurrGt();
            if (currGt != null) {
                currGt.equals(gn);
            }
        }
    }

    /**
     * Updates a channel's online count and refreshes the grid; the data observer then also updates
     * the header when this is the current channel.
     */
    @Override
    public void onUserCountChanged(String gn, String newUserCount) {
        ChannelAdatperItem adatperItem = matchChannelItem(gn);
        if (adatperItem != null) {
            adatperItem.userCount = newUserCount;
            if (channelAdapterForRecyclerView != null) {
                channelAdapterForRecyclerView.notifyDataSetChanged();
            }
            String currGt = ChannelManager.getInstance().getCurrGt();
            if (currGt != null) {
                currGt.equals(gn);
            }
        }
    }

    /**
     * Stores the unread count and refreshes the grid so that it is shown.
     */
    @Override
    public void onUnreadMsgCountChanged(String gn, int newMsgCount) {
        ChannelAdatperItem adatperItem = matchChannelItem(gn);
        if (adatperItem != null) {
            adatperItem.notificationCount = newMsgCount;
            if (channelAdapterForRecyclerView != null) {
                channelAdapterForRecyclerView.notifyDataSetChanged();
            }
        }
    }


    private void initRecycleView() {
        if (recyclePresenter == null) {
            recyclePresenter = new RecycleP(this);
        }
        initBasePresenter(recyclePresenter);
    }


    /**
     * Creates the message view on first use and attaches it before the item is added; replace
     * follows the same steps.
     */
    @Override
    public void add(String gn, ChannelMsgItem channelMsgItem) {
        if (chatMsgView == null) {
            chatMsgView = new ChatMsgView();
        }
        chatMsgView.addLandRecycle(this, rootLayout);
        chatMsgView.add(channelMsgItem);
    }

    @Override
    public void replace(String gn, List<ChannelMsgItem> channelMsgItems) {
        if (chatMsgView == null) {
            chatMsgView = new ChatMsgView();
        }
        chatMsgView.addLandRecycle(this, rootLayout);
        chatMsgView.replace(channelMsgItems);
    }

    private void dismissDriverModeSwitcher() {
        if (modeChooseView != null) {
            modeChooseView.dismiss();
        }
    }

    /**
     * Sends the accumulated zanCount when curLiveInfo and curAnchorInfo are set, and otherwise
     * only says no live is joined. zanCount is reset only on success, so failed likes are added
     * to the next attempt.
     */
    private void praiseToAnchor(String zanText) {
        if (curLiveInfo == null || curAnchorInfo == null) {
            ToastUtils.showShortToast(ChatActivity.this, "当前没有收听直播哦");
            return;
        }
        // The count sent is zanCount as it stands when the request starts. The callback runs on
        // the main thread.
        anchorPraise(curLiveInfo.getLiveID(), curAnchorInfo.getAnchorID(), zanText, zanCount, result -> {
            if ("0".equals(result.code)) {
                zanCount = 0;
            } else {
                ToastUtils.showShortToast(ChatActivity.this, "点赞失败");
            }
        });
    }

    /**
     * Toggles the "more" popup above the given view. The record mode's showpopwindow must set
     * moreTriangleView and moreTextView before this runs, since they are restyled on show and on dismiss. The
     * popup is built once and reused after that.
     */
    private void showpop(View view) {
        view.getLocationOnScreen(location);
        if (mPopupWindow == null) {
            View contentView = LayoutInflater.from(ChatActivity.this).inflate(R.layout.item_more, null, false);
            ImageView ivHide = contentView.findViewById(R.id.iv_hide);
            contentView.findViewById(R.id.item_more_tv_certificated_accident).setOnClickListener(itemMoreClickListener);
            contentView.findViewById(R.id.item_more_tv_road_condition_report).setOnClickListener(itemMoreClickListener);
            contentView.findViewById(R.id.item_more_tv_group_chat).setOnClickListener(itemMoreClickListener);
            contentView.findViewById(R.id.item_more_tv_road_condition_radio).setOnClickListener(itemMoreClickListener);
            contentView.findViewById(R.id.item_more_tv_report_infringe).setOnClickListener(itemMoreClickListener);
            contentView.findViewById(R.id.item_more_tv_free_data_usage).setOnClickListener(itemMoreClickListener);
            contentView.findViewById(R.id.item_more_tv_gps_track).setOnClickListener(itemMoreClickListener);
            contentView.findViewById(R.id.item_more_tv_oil).setOnClickListener(itemMoreClickListener);
            contentView.findViewById(R.id.item_more_tv_mechanic_rescue).setOnClickListener(itemMoreClickListener);
            contentView.findViewById(R.id.item_more_tv_nearby_freight_station).setOnClickListener(itemMoreClickListener);

            // Focusable popup as wide as the screen and as tall as its content.
            mPopupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

            //设置点击外部可以使得popupwindow消失，这一步是必须的，否则点击外部不会消失
            mPopupWindow.setTouchable(true);
            mPopupWindow.setOutsideTouchable(true);
            mPopupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
            // measure(0, 0) asks for the unconstrained size. Placement centres the popup over the
            // anchor and puts its bottom 5 dp below the anchor's top: an anchor at x 300 with
            // width 100 and a popup width of 400 give x = 300 + 50 - 200 = 150.
            contentView.measure(0, 0);
            popupWidth = contentView.getMeasuredWidth();
            popupHeight = contentView.getMeasuredHeight();
            // Resets the highlight however the popup closes, including outside taps and the hide
            // button.
            mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    moreTriangleView.setVisibility(View.INVISIBLE);
                    moreTextView.setBackgroundResource(0);

                }
            });

            ivHide.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPopupWindow.dismiss();
                }
            });
            //popupWindow展示的位置
            mPopupWindow.showAtLocation(view, Gravity.NO_GRAVITY, location[0] + view.getWidth() / 2 - (popupWidth / 2), location[1] - popupHeight + ((int) (5 * getResources().getDisplayMetrics().density)));
            moreTriangleView.setVisibility(View.VISIBLE);
            moreTextView.setBackgroundResource(R.drawable.shape_blue_more);
        } else {
            // Later calls toggle the popup: an open popup is closed, and a closed one is shown
            // again at the anchor's current position.
            if (mPopupWindow.isShowing()) {
                mPopupWindow.dismiss();
                moreTriangleView.setVisibility(View.INVISIBLE);
                moreTextView.setBackgroundResource(0);
            } else {
                moreTriangleView.setVisibility(View.VISIBLE);
                moreTextView.setBackgroundResource(R.drawable.shape_blue_more);
                mPopupWindow.showAtLocation(view, Gravity.NO_GRAVITY, location[0] + view.getWidth() / 2 - (popupWidth / 2), location[1] - popupHeight + ((int) (5 * getResources().getDisplayMetrics().density)));
            }
        }
    }

    /**
     * Map buttons. One toggles road conditions on the map and swaps its icon; the other moves the
     * map to the user's own location.
     */
    private void initMapControl() {
        roadCondition = (ImageView) findViewById(R.id.road_condition);
        roadCondition.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mapFragment != null) {
                    // A true result from roadCondition shows the off icon, and a false result
                    // shows the on icon.
                    if (mapFragment.roadCondition()) {
                        roadCondition.setImageResource(R.drawable.chat_road_condition_off);
                    } else {
                        roadCondition.setImageResource(R.drawable.chat_road_condition_on);
                    }
                }
            }
        });
        ivBackToCurrentLocation = (ImageView) findViewById(R.id.back_to_current_location_image);
        ivBackToCurrentLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mapFragment != null) {
                    mapFragment.locSelf();
                }
            }
        });
    }

    @Override
    public void showRecordView(int total) {
        recordMode.showRecordingView(this, rootLayout, mHandler, total);
    }

    @Override
    public void dismissRecordView() {
        recordMode.dismissRecordingView(this, rootLayout);
    }

    /**
     * The microphone failed to start, so the preview is stopped and started again and the user is
     * asked to send again.
     */
    @Override
    public void cameraCompat() {
        showTip("启动麦克风失败，请再发一次");
        if (preview != null) {
            preview.stopAll();
            preview.start(PersistenceProfile.getInstance().checkDouble());
        }
    }

    /**
     * Ends the recording early: the recording view is removed and the presenter finishes the
     * recording.
     */
    @Override
    public void earlyFinishRecord() {
        recordMode.dismissRecordingView(this, rootLayout);
        if (mPresenter != null) {
            mPresenter.recordOver();
        }
    }

    /**
     * Replaces any open playback view with one for the current orientation. Like and dislike go to
     * the presenter, and the map can move to the speaking user and back. The record mode's height
     * is passed in for placement.
     */
    @Override
    public void showPlayView(VoiceInfo voiceInfo) {
        dismissPlayView();
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            playbackView = new LandPlaybackView();
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            playbackView = new PlaybackView();
        }
        playbackView.setOnLikeListener(new BasePlaybackView.OnLikeListener() {
            @Override
            public void onLike() {
                if (mPresenter != null) {
                    mPresenter.like();
                }
            }

            // Dislike closes the view before it tells the presenter.
            @Override
            public void onDislike() {
                dismissPlayView();
                if (mPresenter != null) {
                    mPresenter.dislike();
                }
            }

            @Override
            public void moveToUser(String gn) {
                if (mapFragment != null) {
                    mapFragment.moveTo(gn);
                }
            }

            @Override
            public void restoreMoveState() {
                if (mapFragment != null) {
                    mapFragment.restoreMove();
                }
            }
        });
        playbackView.addPlaybackView(this, rootLayout, voiceInfo.sh, voiceInfo.sn, voiceInfo.city, recordMode.getHeight(this), voiceInfo.ID);
    }

    @Override
    public void dismissPlayView() {
        if (playbackView != null) {
            playbackView.removePlaybackView(this, rootLayout);
        }
    }

    /**
     * Opens the shared image in a dialog on the main thread.
     */
    @Override
    public void setImageFragment(String dataUrl, String type) {
        //图片分享
        AppExecutors.getInstance().mainThread().post(new Runnable() {
            @Override
            public void run() {

                new ShowImageDialog(ChatActivity.this, dataUrl, type).show();
            }
        });
    }

    /**
     * Starts driving navigation to the given point in the first of two map apps found installed by
     * package name. Two car versions are reached by broadcast, with the point as extras. When none
     * is present, a toast asks the user to install one.
     */
    @Override
    public void startOtherMap(double lat, double lng) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (WebMessage.isAvilible(ChatActivity.this, "com.baidu.BaiduMap")) {//传入指定应用包名
                    Uri uri = Uri.parse("baidumap://map/direction?region=&" + "origin=" + "&destination=" + lat + "," + lng + "&mode=driving&src=" + "org.example.app");
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent); //启动调用
                } else if (WebMessage.isAvilible(ChatActivity.this, "com.autonavi.minimap")) {//传入指定应用包名
                    Uri uri = Uri.parse("amapuri://route/plan?sourceApplication="
                            + "exampleapp"
                            + "&dlat=" + lat + "&dlon=" + lng + "&dname=org.example.app&dev=0&t=0");
                    Intent intent = new Intent("android.intent.action.VIEW");
                    intent.setPackage("com.autonavi.minimap");
                    intent.setData(uri);
                    startActivity(intent); //启动调用
                } else if (WebMessage.isAvilible(ChatActivity.this, "com.autonavi.amapautolite") || WebMessage.isAvilible(ChatActivity.this, "com.autonavi.amapauto")) {
                    // 车机版高德通过广播发起导航
                    Intent intent = new Intent();
                    intent.setAction("AUTONAVI_STANDARD_BROADCAST_RECV");
                    intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                    intent.putExtra("EXTRA_DAY_NIGHT_MODE", 0);//0:白天模式；
                    intent.putExtra("KEY_TYPE", 10038);
                    intent.putExtra("LAT", lat);
                    intent.putExtra("LON", lng);
                    intent.putExtra("DEV", 0);
                    intent.putExtra("EXTRA_M", 0);
                    intent.putExtra("SOURCE_APP", MtApplication.getInstance().getPackageName());
                    sendBroadcast(intent);

                } else {
                    Toast.makeText(ChatActivity.this, "请检查是否安装百度或高德地图", Toast.LENGTH_SHORT).show();
                }
            }
        });


    }

    /**
     * A forced message plays a tip sound before the text is spoken.
     */
    @Override
    public void readMessage(String word, boolean force) {
        if (word != null) {
            if (force) {
                VoiceManager.getInstance().playTip(22);
            }
            VoiceManager.getInstance().ttsText(word, false, "web");
        }
    }

    /**
     * Builds signed request headers. The sign covers appKey, accountID, tokenCode, the timestamp
     * in seconds and the secret. The headers carry all of these except the secret, with the same
     * timestamp string, so the receiver can check the sign.
     */
    private HashMap<String, String> getHead() {
        HashMap<String, Object> signParams = new HashMap<>();
        HashMap<String, String> header = new HashMap<>();
        signParams.put("appKey", JMLogin.getInstance().getAppkey());
        signParams.put("accountID", MtNetUtil.getInstance().getAccountID());
        signParams.put("tokenCode", MtNetUtil.getInstance().getTokenCode());
        signParams.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        signParams.put("secret", JMLogin.getInstance().getSecret());


        header.put("appkey", JMLogin.getInstance().getAppkey());
        header.put("accountid", MtNetUtil.getInstance().getAccountID());
        header.put("tokencode", MtNetUtil.getInstance().getTokenCode());
        header.put("timestamp", (String) signParams.get("timestamp"));
        header.put("sign", MtSignUtil.createSign(signParams));

        return header;
    }

    /**
     * Opens the camera for a photo through MtShootIntent on the main thread.
     */
    @Override
    public void takePhoto(String imageUrl) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                MtShootIntent.takePhoto(ChatActivity.this, imageUrl, 3);
            }
        });
    }

    @Override
    public void recordVideo(String videoUrl) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                MtShootIntent.recordVideo(ChatActivity.this, videoUrl, 3);
            }
        });
    }

    /**
     * Shows the safety check once per checkSignID and needs a joined live room. The ID is saved
     * before the dialog opens, so a repeated message with the same ID is ignored even if the
     * dialog was closed without an answer.
     */
    @Override
    public void showSafeCheck(String liveID, LiveCheckSignModel model) {
        if (curLiveInfo == null || StringUtils.isEmpty(curLiveInfo.getLiveID())) {
            return;
        }
        String checkIdFromSp = MtApplication.get("safe_check_sign", "");
        if (!model.getCheckSignID().equals(checkIdFromSp)) {
            MtApplication.set("safe_check_sign", model.getCheckSignID());
            LiveSafeCheckDialog liveSafeCheckDialog = new LiveSafeCheckDialog(this, curLiveInfo.getLiveID(), model) {
                @Override
                protected String getAddrStr() {
                    return mapFragment.getAddrStr();
                }
            };
            liveSafeCheckDialog.show();
        }
    }

    /**
     * Maps device keys to actions through JMDeviceFunc, with the selected tab as context. Keys
     * work only in landscape, and an unauthorised device gets a notice. A known action is posted
     * to mHandler and the key is consumed; anything else goes to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isLive = tlMenu.getCurrentTab() == 0;
        final String action = JMDeviceFunc.getActionByKeyCode(keyCode, isLive);
        final String keyName = JMDeviceFunc.getKeyNameByKeyCode(keyCode);
        final String keyDesc = JMDeviceFunc.getKeyDescByKeyCode(isLive, keyCode);
        if (mHandler != null && !TextUtils.isEmpty(action)) {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                Toast.makeText(this, "方控仅在横屏模式下使用", Toast.LENGTH_SHORT).show();
            } else {
                if (!JMDeviceFunc.isConnected()) {
                    showBluetoothDevicePop("您的方控未授权，请使用合法设备");
                } else {
                    showBluetoothDevicePop("按键 " + keyName + " " + keyDesc);
                    if (JMDeviceFunc.ActionEnum.PLAY.getName().equals(action)) {
                        mHandler.post(ACTION_RECORD);
                    } else if (JMDeviceFunc.ActionEnum.ROAD_CONDITION.getName().equals(action)) {
                        mHandler.post(ACTION_ROAD_CONDITION);
                    } else if (JMDeviceFunc.ActionEnum.INFRINGE.getName().equals(action)) {
                        mHandler.post(ACTION_REPORT_INFRINGE);
                    } else if (JMDeviceFunc.ActionEnum.VIDEO.getName().equals(action)) {
                        mHandler.post(ACTION_VIDEO);
                    } else if (JMDeviceFunc.ActionEnum.LIKE.getName().equals(action)) {
                        mHandler.post(ACTION_LIKE);
                    } else if (JMDeviceFunc.ActionEnum.CHANGE_CHANNEL.getName().equals(action)) {
                        mHandler.post(R_CHANGE_CHANNEL);
                    } else if (JMDeviceFunc.ActionEnum.LONG_PLAY.getName().equals(action)) {
                        mHandler.post(ACTION_LONG_RECORD);
                    } else if (JMDeviceFunc.ActionEnum.CHANGE_TYPE.getName().equals(action)) {
                        mHandler.post(CHANGE_TYPE);
                    } else {
                        return super.onKeyDown(keyCode, event);
                    }
                    return true;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * In SDK mode the activity just finishes. Otherwise either the main IM screen opens and this
     * one finishes, or the user is sent to the home screen while this activity stays in the
     * background.
     */
    @Override
    public void onBackPressed() {
        if (MtUserInfo.getInstance().isSdk()) {
            finish();
            return;
        }
        if (MtNetUtil.getInstance().isKliklli()) {
            startActivity(new Intent(this, ImMainActivity.class));
            finish();
        } else {
            final Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addCategory(Intent.CATEGORY_HOME);
            startActivity(intent);
        }
    }

    /**
     * Sizes the preview for the current orientation and wires the full-screen toggle. Portrait
     * uses 120 x 160 dp with the full width equal to the screen width; landscape uses 160 x 120 dp
     * with the full height equal to the screen height.
     */
    private void initDrivingRecorderUi() {
        preview = findViewById(R.id.camera_textureview);
        cameraStatusIndicator = findViewById(R.id.camera_status_indicator);
        ImageView cameraFull = findViewById(R.id.camera_full);
        FrameLayout cameraPanel = findViewById(R.id.rl_prew);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            previewHeight = ScreenUtil.dp2px(getBaseContext(), 160);
            previewWidth = ScreenUtil.dp2px(getBaseContext(), 120);
            fullWidth = ScreenUtils.getScreenWidth(this);
            // Keeps the preview's ratio. At 3 px per dp, portrait gives 360 x 480 px, so a 1080 px
            // wide screen gives fullHeight = 1080 * 480 / 360 = 1440.
            fullHeight = fullWidth * previewHeight / previewWidth;
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            previewHeight = ScreenUtil.dp2px(getBaseContext(), 120);
            previewWidth = ScreenUtil.dp2px(getBaseContext(), 160);
            fullHeight = ScreenUtils.getScreenHeight(this);
            fullWidth = fullHeight * previewWidth / previewHeight;
        }
        int padding = ScreenUtil.dp2px(getBaseContext(), 5);
        int marginTop = ScreenUtil.dp2px(getBaseContext(), 10);
        int marginRight = ScreenUtil.dp2px(getBaseContext(), 7);
        cameraPanel.setPadding(padding, padding, padding, padding);
        ((RelativeLayout.LayoutParams) cameraPanel.getLayoutParams()).setMargins(0, marginTop, marginRight, 0);
        preview.getLayoutParams().width = previewWidth;
        preview.getLayoutParams().height = previewHeight;
        cameraFull.setSelected(false);
        cameraPanel.bringToFront();
        cameraStatusIndicator.bringToFront();
        cameraFull.bringToFront();
        // The panel always starts small after this call, so the full-screen menu is removed and
        // cameraFull is reset.
        cameraPanel.removeView(fullMenus);
        preview.setListener(cameraResultListener);
        // 切换小窗与全屏预览
        cameraFull.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selected state of cameraFull means full screen. When it is selected the
                // preview shrinks back to the small size; otherwise it grows to the full size over
                // 500 ms.
                Animation animation = new ViewSizeChangeAnimation(preview,
                        cameraFull.isSelected() ? previewHeight : fullHeight,
                        cameraFull.isSelected() ? previewWidth : fullWidth);
                animation.setDuration(500L);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation anim) {
                        // Shrinking restores the padding and margins and removes the menu before
                        // the animation runs.
                        if (cameraFull.isSelected()) {
                            cameraPanel.setPadding(padding, padding, padding, padding);
                            ((RelativeLayout.LayoutParams) cameraPanel.getLayoutParams()).setMargins(0, marginTop, marginRight, 0);
                            cameraPanel.removeView(fullMenus);
                        }
                    }

                    @Override
                    public void onAnimationEnd(Animation anim) {
                        // Growing adds the event menu only once the preview is full. The menu is
                        // inflated on first use with a 30 dp top margin and reused later. The
                        // selected state flips only at the end, so a tap during the animation
                        // still sees the old state.
                        if (!cameraFull.isSelected()) {
                            if (fullMenus == null) {
                                fullMenus = LayoutInflater.from(ChatActivity.this).inflate(R.layout.layout_chat_camera_menu, null, false);
                                setCameraFullMenuClick();
                                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                params.topMargin = ScreenUtil.dp2px(getBaseContext(), 30);
                                cameraPanel.addView(fullMenus, params);
                                fullMenus.setClickable(true);
                            } else {
                                cameraPanel.addView(fullMenus);
                            }
                            cameraPanel.setPadding(0, 0, 0, 0);
                            ((RelativeLayout.LayoutParams) cameraPanel.getLayoutParams()).setMargins(0, 0, 0, 0);
                        }
                        cameraFull.setSelected(!cameraFull.isSelected());
                    }

                    @Override
                    public void onAnimationRepeat(Animation anim) {
                    }
                });
                preview.startAnimation(animation);
            }
        });
    }

    /**
     * Five buttons in the full-screen menu, each starting an event clip of its own type.
     */
    private void setCameraFullMenuClick() {
        fullMenus.findViewById(R.id.tv_road_report).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                testVideo(ROAD_CONDITION_REPORT);
            }
        });
        fullMenus.findViewById(R.id.tv_road_news).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                testVideo(ROAD_NEWS);
            }
        });
        fullMenus.findViewById(R.id.tv_violation_report).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                testVideo(REPORT_INFRINGE);
            }
        });
        fullMenus.findViewById(R.id.tv_road_damage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                testVideo(ROAD_DAMAGE);
            }
        });
        fullMenus.findViewById(R.id.tv_road_repair).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                testVideo(ROAD_REPAIR);
            }
        });
    }

    private void cleanCache() {
        AppExecutors.getInstance().diskIO().execute(cleanRunnable);
    }

    /**
     * Starts an event clip of the given type. Only one clip can be pending at a time.
     * postfixRecording stays set until videoPostfixRunnable fires eight seconds later or onStop
     * drops the clip, and any request in between only shows a tip. The regular loop is cancelled
     * first so it does not capture while the event clip is pending.
     */
    private void testVideo(final int type) {
        if (mHandler == null) {
            return;
        }
        // 先停掉常规循环录制，再开始延时录制
        mHandler.removeCallbacks(normalVideoRecordRunnable);

        if (postfixRecording.compareAndSet(false, true)) {
            // REPORT_INFRINGE plays its own voice tip; the other types share one.
            currVideoType = type;
            mHandler.postDelayed(videoPostfixRunnable, 8000);
            if (type == REPORT_INFRINGE) {
                VoiceManager.getInstance().playTip(11);
            } else {
                VoiceManager.getInstance().playTip(10);
            }
        } else {
            showTip("前一段视频正在录制中");
        }

    }

    /**
     * Schedules the next loop capture in 60 seconds. Nothing is scheduled until the preview
     * exists.
     */
    private void startVideoRecordLoop() {
        if (mHandler != null) {
            if (preview != null) {
                mHandler.postDelayed(normalVideoRecordRunnable, 1000 * 60);
            }
        }
    }

    /**
     * Uploads one snapshot as a picture message with its size, its modification time in seconds
     * and the picture location from TracingRoute. A missing file is skipped.
     */
    private void upload(String path) {
        File file = new File(path);
        if (file.exists() && file.isFile()) {
            String absolutePath = file.getAbsolutePath();
            StringUtils.isEmpty("0");
            MtSystemUtil.setShotStatus(false);
            long modifiedSecond = file.lastModified() / 1000L;
            String fileSize = Long.toString(file.length());
            MtMsgBody.PictureInfo.Picture picture = new MtMsgBody.PictureInfo.Picture.PictureBuilder(fileSize, modifiedSecond, "jpg")
                    .create();
            MtMsgBody.PictureInfo pictureInfo = new MtMsgBody.PictureInfo(picture,
                    new MtMsgBody.GPS.GPSBuilder(TracingRoute.requestPicLocation()).create(), null);
            ArrayList<MtMsgBody.PictureInfo> pictureInfos = new ArrayList<>();
            pictureInfos.add(pictureInfo);
            MtMsgBody.Pictures pictures = new MtMsgBody.Pictures.PicturesBuilder(2, "0", "", pictureInfos).create();
            MtPadDataUtil.paddingPicData(pictures, absolutePath);
            MirrtalkIO.setDeleteFileFlag(false);
            Sender.getInstance().send(absolutePath, pictures);
        }
    }

    /**
     * Builds and sends the video message on networkIO, with the duration fixed at 15 seconds,
     * overTime as the end time and GPS points for the 20 seconds before the send. A voice tip
     * follows the send call.
     */
    private void uploadVideo(String filePath, long overTime) {
        AppExecutors.getInstance().networkIO().execute(new Runnable() {
            @Override
            public void run() {
                String accountID = MtNetUtil.getInstance().getAccountID();
                File file = new File(filePath);
                long nowSecond = System.currentTimeMillis() / 1000L;
                List<Map<String, Object>> gpsList = TracingRoute.getGpsList(nowSecond - 20L, nowSecond);
                MtMsgBody.Video video = new MtMsgBody.Video.VideoBuilder(currVideoType, "0",
                        accountID, Long.toString(file.length()), 15, overTime, "mp4", gpsList).create();
                MtPadDataUtil.paddingData(filePath, video);
                Sender.getInstance().send(filePath, video);
                VoiceManager.getInstance().playTip(12);
            }
        });
    }

    // 将抓拍的图片合成为视频后上传
    private void produceGif(List<PicInfo> pictures) {
        // Builds one scale (and maybe rotate) command per picture, then one command that encodes
        // the frames into combinedVideo, and runs them in order. Resolution and rotation come from
        // the first picture only, so every frame in the batch is treated alike. pictures must not
        // be empty.
        FileUtils.Path path = FileUtils.Path.getInstance().dir("tmp")
                .dir("IMG_" + TimeUtils.getDayAgoString(0, "") + "_" + TimeUtils.getTodayHourString(""));
        List<String[]> commands = new ArrayList<>();
        // getResolution also sets needPostRotate and postRotate, which the loop below reads.
        String resolution = getResolution(pictures.get(0).path);
        for (PicInfo info : pictures) {
            String absolutePath = new File(info.path).getAbsolutePath();
            // Frames are named by their position in pictures (img_img0.jpg, img_img1.jpg and so
            // on), which gives the encoder a numbered sequence.
            String outPath = path.file("img_img" + pictures.indexOf(info) + ".jpg").gen();
            String[] command;
            // For example, a 3000 x 4000 first picture with EXIF orientation 6 gives the
            // resolution "-1:2000" and a clockwise turn for every frame.
            if (needPostRotate && postRotate != -1) {
                command = postRotate == DOUBLE_CCW ? FFmpegUtil.scaleAndRotateRotateImg(absolutePath, resolution, CCW, CCW, outPath)
                        : FFmpegUtil.scaleAndRotateImg(absolutePath, resolution, postRotate, outPath);
            } else {
                command = FFmpegUtil.scaleImg(absolutePath, resolution, outPath);
            }
            commands.add(command);
        }
        // Output names carry the current time in seconds.
        long nowSecond = System.currentTimeMillis() / 1000L;
        String combinedVideo = path.file("vid_cbd_" + nowSecond + ".mp4").gen();
        commands.add(FFmpegUtil.pictureToVideoX264(path.file("img_").gen(), 2, combinedVideo));
        String rotatedVideo = path.file("vid_rtd_" + nowSecond + ".mp4").gen();
        // The output files are held while FFmpeg runs.
        if (cleanRunnable != null) {
            cleanRunnable.inUse(combinedVideo);
            cleanRunnable.inUse(rotatedVideo);
            cleanRunnable.inUse(combinedVideo);
        }
        FFmpegCmd.execute(commands, new OnHandleListener() {
            @Override
            public void onBegin() {
            }

            @Override
            public void onProgress(int progress, int progressTime) {
            }

            // Releases the picture holds taken in picCaptured and the output holds, then uploads
            // the encoded file.
            @Override
            public void onEnd(int resultCode, String resultMsg) {
                for (PicInfo info : pictures) {
                    if (cleanRunnable != null) {
                        cleanRunnable.useOver(info.path);
                    }
                }
                if (cleanRunnable != null) {
                    cleanRunnable.useOver(combinedVideo);
                    cleanRunnable.useOver(rotatedVideo);
                }
                uploadGif(combinedVideo, pictures);
            }
        });
    }

    // 根据 exif 计算缩放后的分辨率，并记录需要的旋转方式
    private String getResolution(String path) {
        // "-1:-1" is returned when the size is unknown or the EXIF data cannot be read.
        String resolution = "-1:-1";
        try {
            HashMap<String, String> exif = MtExifUtil.readExif(path);
            int width = StringUtils.strToInt(exif.get("imageWidth"));
            int height = StringUtils.strToInt(exif.get("imageHeigh"));
            int orientation = StringUtils.strToInt(exif.get("orientation"));
            // EXIF orientation 6 needs a 90-degree clockwise turn, 8 a 90-degree counterclockwise
            // turn and 3 a 180-degree turn. Any other tag means no rotation. These fields are set
            // from this one image and reused for the whole batch.
            if (orientation == 6) {
                postRotate = CW;
            } else if (orientation == 8) {
                postRotate = CCW;
            } else if (orientation == 3) {
                postRotate = DOUBLE_CCW;
            } else {
                postRotate = -1;
            }
            // Halves the longer side and lets FFmpeg derive the other from the aspect ratio: 4000
            // x 3000 gives "2000:-1" and 3000 x 4000 gives "-1:2000".
            if (width > 0 && height > 0) {
                if (height > width) {
                    needPostRotate = postRotate != -1;
                    resolution = "-1:" + height / 2;
                } else {
                    needPostRotate = postRotate != -1;
                    resolution = width / 2 + ":-1";
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return resolution;
    }

    /**
     * Sends the encoded batch as a GIF message, treating timestamps as milliseconds. Frames at
     * 10000, 12500 and 15000 give start 10, end 15 and duration 5 seconds, with GPS points for
     * that range and one frame point per picture.
     */
    private void uploadGif(String filePath, List<PicInfo> list) {
        AppExecutors.getInstance().networkIO().execute(new Runnable() {
            @Override
            public void run() {
                long startSecond = list.get(0).timestamp / 1000L;
                long endSecond = list.get(list.size() - 1).timestamp / 1000L;
                int duration = (int) (endSecond - startSecond);
                String accountID = MtNetUtil.getInstance().getAccountID();
                File file = new File(filePath);
                List<Map<String, Object>> gpsList = TracingRoute.getGpsList(startSecond, endSecond);
                List<String> framePoints = new ArrayList<>();
                for (PicInfo info : list) {
                    framePoints.add(String.valueOf(info.timestamp));
                }
                MtMsgBody.Gif gif = new MtMsgBody.Gif.GifBuilder(2, "0", accountID, Long.toString(file.length()), duration, endSecond,
                        "mp4", gpsList).create();
                MtPadDataUtil.paddingData(filePath, gif);
                gif.setFr(list.size());
                gif.setVl(duration);
                gif.setFramePoint(framePoints);
                Sender.getInstance().send(filePath, gif);
            }
        });
    }

    /**
     * Checks the user's anchor status and routes by it. Status 1 checks for an open live room, 2
     * reports that review is pending, and 3 opens the anchor verification screen.
     */
    public void checkAnchorAuth(View view) {
        LoadingDialog.getInstance().initLoadingDialogAndShow(this, "");
        AppExecutors.getInstance().networkIO().execute(() -> {
            JsonUtils.Result anchorAuth = NetWrapper.getAnchorAuth(MtNetUtil.getInstance().getAccountID());
            AppExecutors.getInstance().mainThread().post(() -> {
                if (!"0".equals(anchorAuth.code)) {
                    LoadingDialog.getInstance().close();
                    Map<?, ?> map = GsonUtils.gsonToMaps(anchorAuth.msg, Object.class);
                    if (map != null && map.containsKey("msg")) {
                        ToastUtils.showShortToast(this, (String) map.get("msg"));
                    }
                    return;
                }
                JsonObject jsonObject = GsonUtils.getGson().fromJson(anchorAuth.msg, JsonObject.class);
                if (!jsonObject.has("isAnchor")) {
                    LoadingDialog.getInstance().close();
                    return;
                }
                int isAnchor = jsonObject.get("isAnchor").getAsInt();
                if (isAnchor == 1) {
                    checkLiving(MtNetUtil.getInstance().getAccountID(), livingResult -> {
                        LoadingDialog.getInstance().close();
                        // Code "0" means a live room is still open. The user can reconnect, which
                        // opens the anchor screen with the new push URL, or close the room and
                        // prepare a new one.
                        if ("0".equals(livingResult.code)) {
                            // 有未结束的直播，询问是否重连
                            LivingDetailModel livingDetail = GsonUtils.gsonToBean(livingResult.msg, LivingDetailModel.class);
                            new AlertDialog.Builder(this)
                                    .setTitle("您有尚未结束的直播，是否重连？")
                                    .setPositiveButton("重连", (dialog, which) -> {
                                        LoadingDialog.getInstance().initLoadingDialogAndShow(this, "");
                                        reStartLive(livingDetail.getLiveID(), result -> {
                                            LoadingDialog.getInstance().close();
                                            if ("0".equals(result.code)) {
                                                ReStartLiveModel restartModel = GsonUtils.gsonToBean(result.msg, ReStartLiveModel.class);
                                                Intent intent = new Intent(this, LiveAnchorHomeActivity.class);
                                                intent.putExtra("pushStreamUrl", restartModel.getPushStreamUrl());
                                                intent.putExtra("liveID", restartModel.getLiveID());
                                                intent.putExtra("channelID", restartModel.getLiveChannel());
                                                startActivity(intent);
                                            } else {
                                                ToastUtils.showShortToast(this, result.msg);
                                            }
                                        });
                                    })
                                    .setNegativeButton("取消", (dialog, which) -> {
                                        LoadingDialog.getInstance().initLoadingDialogAndShow(this, "");
                                        liveCloseRoom(livingDetail.getLiveID(), result -> {
                                            LoadingDialog.getInstance().close();
                                            startActivity(new Intent(this, LiveOpenReadyActivity.class));
                                        });
                                    })
                                    .show();
                        } else {
                            startActivity(new Intent(this, LiveOpenReadyActivity.class));
                        }
                    });
                } else if (isAnchor == 2) {
                    LoadingDialog.getInstance().close();
                    ToastUtils.showShortToast(this, "认证审核中!");
                } else if (isAnchor == 3) {
                    LoadingDialog.getInstance().close();
                    startActivity(new Intent(this, AnchorAuthActivity.class));
                }
            });
        });
    }

    /**
     * Loads up to 20 hot live rooms from offset 0. The user's own room is removed. A non-empty
     * list then switches to the live UI and starts the gift countdown, and an empty one falls back
     * to voice chat.
     */
    public void getLiveList(boolean joinLast) {
        LoadingDialog.getInstance().initLoadingDialogAndShow(this, "正在加载直播列表……");
        AppExecutors.getInstance().networkIO().execute(new Runnable() {
            @Override
            public void run() {
                JsonUtils.Result result = NetWrapper.getLiveList("hot", 0L, 20);
                if (!"0".equals(result.code)) {
                    AppExecutors.getInstance().mainThread().post(() -> LoadingDialog.getInstance().close());
                    return;
                }
                LiveListModel liveList = GsonUtils.gsonToBean(result.msg, LiveListModel.class);
                AppExecutors.getInstance().mainThread().post(new Runnable() {
                    @Override
                    public void run() {
                        LoadingDialog.getInstance().close();
                        // 去掉自己的直播间
                        if (liveList.getList() != null) {
                            // Only the first room owned by the user is removed; the break ends the
                            // iteration right after the removal.
                            for (LiveListModel.LiveInfo info : liveList.getList()) {
                                if (info.getAccountID().equals(MtNetUtil.getInstance().getAccountID())) {
                                    liveList.getList().remove(info);
                                    break;
                                }
                            }
                        }
                        if (liveList.getList() != null && liveList.getList().size() != 0) {
                            changeLiveChannel();
                            mTvLiveEmptyTip.setVisibility(View.GONE);
                            mLiveRecyclerView.setVisibility(View.VISIBLE);
                            mLiveListAdapter.refresh(liveList.getList());
                            // joinLast joins the last room in the list.
                            if (joinLast) {
                                LiveListModel.LiveInfo info = liveList.getList().get(liveList.getList().size() - 1);
                                joinRoom(info.getLiveID(), info.getLiveChannel(), info.getLiveCoverUrl(),
                                        info.getAccountID(), info.getPullStreamUrl());
                            }
                        } else {
                            mTvLiveEmptyTip.setVisibility(View.VISIBLE);
                            mLiveRecyclerView.setVisibility(View.GONE);
                            ToastUtils.showShortToast(ChatActivity.this, "当前没有在线的主播，已为您切换至语音群聊!");
                            changeChatChannel();
                        }
                    }
                });
            }
        });
    }

    /**
     * Takes the first anchor in the result as curAnchorInfo and shows its name and head picture.
     * The fans group name falls back to part of the nickname when no fans title is set. The
     * callback runs only on success.
     */
    public void getAnchorInfo(String[] accountIDs, NetWorkInterface networkCallBack) {
        AppExecutors.getInstance().networkIO().execute(() -> {
            JsonUtils.Result result = NetWrapper.getAnchorInfo(accountIDs);
            LiveAnchorInfoModel anchorInfoModel = GsonUtils.gsonToBean(result.msg, LiveAnchorInfoModel.class);
            AppExecutors.getInstance().mainThread().post(() -> {
                if ("0".equals(result.code) && anchorInfoModel != null && anchorInfoModel.getList() != null
                        && anchorInfoModel.getList().size() > 0) {
                    curAnchorInfo = anchorInfoModel.getList().get(0);
                    MtApplication.set("fans_group_name",
                            StringUtils.isEmpty(curAnchorInfo.getFansTitle())
                                    ? StringUtils.subStringEndOrSmaller(4, 3, curAnchorInfo.getNickName())
                                    : curAnchorInfo.getFansTitle());
                    tvLiveTitle.setText(curAnchorInfo.getNickName());
                    tvLiveTitle2.setText(curAnchorInfo.getNickName());
                    ImageLoaderUtils.loadWithError(this, curAnchorInfo.getHeadUrl(), mIvAnchorHead);
                    ImageLoaderUtils.loadWithError(this, curAnchorInfo.getHeadUrl(), mIvAnchorHead2);
                    networkCallBack.onResult(result);
                } else {
                    ToastUtils.showShortToast(this, "获取主播信息失败");
                }
            });
        });
    }

    /**
     * Fetches the fans level, stores it in MtUserInfo, then sets the follow button. The tag is one
     * below the type for types 2 to 4, 0 for type 0, and 99 for any other type, including 1, which
     * the click handler ignores.
     */
    public void getAnchorFollowStatus(String anchorID) {
        AppExecutors.getInstance().networkIO().execute(() -> {
            JsonUtils.Result result = NetWrapper.getAnchorFollowStatus(anchorID);
            AnchorFollowStatusModel statusModel = GsonUtils.gsonToBean(result.msg, AnchorFollowStatusModel.class);
            if ("0".equals(result.code) && statusModel != null) {
                MtUserInfo.getInstance().setFansLvModel(AnchorFollowStatusModel.formatFansStatus(statusModel.getFansLv()));
                AppExecutors.getInstance().mainThread().post(() -> {
                    // tag: 0 未关注, 1 可加粉团, 2 粉团, 3 BOSS
                    int type = AnchorFollowStatusModel.formatFansStatus(statusModel.getFansLv()).getType();
                    if (type == 0) {
                        mTvFollowAnchor.setText("关注");
                        mTvFollowAnchor.setTag(0);
                    } else if (type == 2) {
                        mTvFollowAnchor.setText("加粉团");
                        mTvFollowAnchor.setTag(1);
                    } else if (type == 3) {
                        mTvFollowAnchor.setText("粉团");
                        mTvFollowAnchor.setTag(2);
                    } else if (type == 4) {
                        mTvFollowAnchor.setText("BOSS");
                        mTvFollowAnchor.setTag(3);
                    } else {
                        mTvFollowAnchor.setText("关注");
                        mTvFollowAnchor.setTag(99);
                    }
                });
            }
        });
    }

    /**
     * Follows the anchor and, on success, refreshes the follow button.
     */
    public void anchorFollow(String liveID, String anchorID) {
        LoadingDialog.getInstance().initLoadingDialogAndShow(this, "关注中...");
        AppExecutors.getInstance().networkIO().execute(new Runnable() {
            @Override
            public void run() {
                JsonUtils.Result result = NetWrapper.anchorFollow(anchorID, liveID);
                AppExecutors.getInstance().mainThread().post(() -> {
                    LoadingDialog.getInstance().close();
                    if ("0".equals(result.code)) {
                        ToastUtils.showShortToast(ChatActivity.this, "关注主播成功");
                        if (curAnchorInfo != null && !StringUtils.isEmpty(curAnchorInfo.getAnchorID())) {
                            getAnchorFollowStatus(curAnchorInfo.getAnchorID());
                        }
                    }
                });
            }
        });
    }

    /**
     * Shows the room's like total and online count; an error leaves the old values in place.
     */
    public void getLiveData(String liveID, String channelID, int returnUserCount) {
        AppExecutors.getInstance().networkIO().execute(new Runnable() {
            @Override
            public void run() {
                JsonUtils.Result result = NetWrapper.getLiveData(liveID, channelID, returnUserCount);
                AppExecutors.getInstance().mainThread().post(new Runnable() {
                    @Override
                    public void run() {
                        if ("0".equals(result.code)) {
                            LiveDataModel dataModel = GsonUtils.gsonToBean(result.msg, LiveDataModel.class);
                            tvLivePraise.setText(String.format("%s本场点赞数", dataModel.getRevZanTotal()));
                            tvLivePraise2.setText(String.format("%s本场点赞数", dataModel.getRevZanTotal()));
                            mTvLiveOnlineCount.setText(String.format("%s", dataModel.getOnlineUser()));
                        }
                    }
                });
            }
        });
    }

    /**
     * Does nothing once the activity is destroyed. The result is delivered on the main thread
     * after delay milliseconds.
     */
    public void liveJoinRoom(String liveID, String channelID, NetWorkInterface networkCallBack, int delay) {
        if (Utils.isDestroy(this)) {
            return;
        }
        AppExecutors.getInstance().networkIO().execute(new Runnable() {
            @Override
            public void run() {
                JsonUtils.Result result = NetWrapper.liveJoinRoom(liveID, channelID);
                AppExecutors.getInstance().mainThread().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        networkCallBack.onResult(result);
                    }
                }, delay);
            }
        });
    }

    /**
     * This and the network wrappers below share one pattern: the call runs on networkIO and the
     * callback gets the result on the main thread.
     */
    public void liveExitRoom(String liveID, String channelID, NetWorkInterface networkCallBack) {
        AppExecutors.getInstance().networkIO().execute(() -> {
            JsonUtils.Result result = NetWrapper.liveExitRoom(liveID, channelID);
            AppExecutors.getInstance().mainThread().post(() -> networkCallBack.onResult(result));
        });
    }

    /**
     * Leaves the current live room. curLiveInfo and curAnchorInfo are cleared in the callback
     * whatever the result, so they stay set until the reply arrives. When the activity is
     * destroyed, the live channel is also removed from ChannelManager.
     */
    private void exitLive() {
        if (Utils.isDestroy(this)) {
            ChannelManager.getInstance().removeByGt("rt");
        }
        if (curLiveInfo != null) {
            liveExitRoom(curLiveInfo.getLiveID(), curLiveInfo.getLiveChannel(), new NetWorkInterface() {
                @Override
                public void onResult(JsonUtils.Result result) {
                    curLiveInfo = null;
                    curAnchorInfo = null;
                }
            });
        }
    }

    private void joinRoom(String liveID, String channelID, String coverUrl, String accountID, String pullUrl) {
        LoadingDialog.getInstance().initLoadingDialogAndShow(this, "进入房间中……");
        liveJoinRoom(liveID, channelID, new NetWorkInterface() {
            @Override
            public void onResult(JsonUtils.Result result) {
                LoadingDialog.getInstance().close();
                if (!"0".equals(result.code)) {
                    Map<?, ?> errorMap = GsonUtils.gsonToMaps(result.msg, Object.class);
                    if (errorMap != null && errorMap.containsKey("msg")) {
                        ToastUtils.showShortToast(ChatActivity.this, (String) errorMap.get("msg"));
                    }
                    return;
                }
                // On success the live tab is selected and curLiveInfo is built from the join
                // arguments. The "rt" channel is refreshed with the welcome text and pull URL and
                // switched to only after the anchor info has loaded; follow status, room data and
                // up to 100 online users are fetched alongside.
                tlMenu.setCurrentTab(0);
                Map<?, ?> map = GsonUtils.gsonToMaps(result.msg, Object.class);
                curLiveInfo = new LiveListModel.LiveInfo(liveID, coverUrl, pullUrl, channelID, accountID);
                getAnchorInfo(new String[]{accountID}, anchorResult -> {
                    ChannelManager.getInstance().refreshChannel(channelID, "rt", "直播", "直播",
                            (String) map.get("welcome"), pullUrl);
                    ChannelManager.getInstance().positiveSwitchChannel("rt", ChannelManager.getInstance().getCurrGt());
                });
                getAnchorFollowStatus(accountID);
                getLiveData(liveID, channelID, -1);
                getOnlineUserList(liveID, 1, 100);
            }
        }, 0);
    }

    public void anchorPraise(String liveID, String anchorID, String zanText, int count, NetWorkInterface networkCallBack) {
        AppExecutors.getInstance().networkIO().execute(() -> {
            JsonUtils.Result result = NetWrapper.liveAnchorPraise(liveID, anchorID, zanText, count);
            AppExecutors.getInstance().mainThread().post(() -> networkCallBack.onResult(result));
        });
    }

    public void getLiveDetail(String liveID, NetWorkInterface networkCallBack) {
        AppExecutors.getInstance().networkIO().execute(() -> {
            JsonUtils.Result liveDetail = NetWrapper.getLiveDetail(liveID);
            AppExecutors.getInstance().mainThread().post(() -> networkCallBack.onResult(liveDetail));
        });
    }

    public void checkLiving(String accountID, NetWorkInterface networkCallBack) {
        AppExecutors.getInstance().networkIO().execute(() -> {
            JsonUtils.Result living = NetWrapper.getLiving(accountID);
            AppExecutors.getInstance().mainThread().post(() -> networkCallBack.onResult(living));
        });
    }

    public void reStartLive(String liveID, NetWorkInterface networkCallBack) {
        AppExecutors.getInstance().networkIO().execute(() -> {
            JsonUtils.Result result = NetWrapper.reStartLive(liveID);
            AppExecutors.getInstance().mainThread().post(() -> networkCallBack.onResult(result));
        });
    }

    public void liveCloseRoom(String liveID, NetWorkInterface networkCallBack) {
        AppExecutors.getInstance().networkIO().execute(() -> {
            JsonUtils.Result result = NetWrapper.closeLive(liveID);
            AppExecutors.getInstance().mainThread().post(() -> networkCallBack.onResult(result));
        });
    }

    private void getOnlineUserList(String liveID, int userType, int limit) {
        AppExecutors.getInstance().networkIO().execute(new Runnable() {
            @Override
            public void run() {
                JsonUtils.Result result = NetWrapper.getLiveUserList(liveID, userType, 0L, limit);
                if ("0".equals(result.code)) {
                    AppExecutors.getInstance().mainThread().post(new Runnable() {
                        @Override
                        public void run() {
                            List<LiveUserModel.UserList> userList = GsonUtils.gsonToBean(result.msg, LiveUserModel.class)
                                    .getList();
                            // 最多显示前三位在线用户头像
                            for (int index = 0; index < 3; index++) {
                                int position = index + 1;
                                // Shows the first three head pictures in the views
                                // img_online_user1 to img_online_user3, found by name. With two
                                // users, the first two views show heads and the third is hidden.
                                CircleImageView headView = (CircleImageView) findViewById(Utils.getResId("img_online_user"
                                        + position, R.id.class));
                                if (userList.size() != 0 && position <= userList.size()) {
                                    ImageLoaderUtils.loadWithError(ChatActivity.this, userList.get(index).getHeadUrl(), headView);
                                    headView.setVisibility(View.VISIBLE);
                                } else {
                                    headView.setVisibility(View.INVISIBLE);
                                }
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Resets and starts the ten-minute countdown. The gift view cannot be clicked until the
     * countdown ends.
     */
    private void startGiftCountdown() {
        curRecordTime = 0;
        mRclGiftCountdownView.setClickable(false);
        mCpCircleProgress.setMaxProgress((float) maxRecordTime);
        mCpCircleProgress.setProgress(curRecordTime);
        mTvGiftCountDownStr.setText(StringUtils.getTimeByMinutes(maxRecordTime - curRecordTime));
        mHandler.removeCallbacks(updateRunnable);
        mHandler.postDelayed(updateRunnable, 1000);
        giftCountdownRunFlag = true;
    }

    /**
     * Resets the countdown display and stops the ticks.
     */
    private void stopGiftCountdown() {
        curRecordTime = 0;
        mCpCircleProgress.setMaxProgress((float) maxRecordTime);
        mCpCircleProgress.setProgress(curRecordTime);
        mTvGiftCountDownStr.setText(StringUtils.getTimeByMinutes(maxRecordTime - curRecordTime));
        mHandler.removeCallbacks(updateRunnable);
    }

    /**
     * Leaves any live room, switches to the first chat channel when there is one, and shows the
     * chat UI.
     */
    private void changeChatChannel() {
        exitLive();
        if (channelItemList.size() > 0) {
            ChannelManager.getInstance().positiveSwitchChannel(channelItemList.get(0).tag, ChannelManager.getInstance().getCurrGt());
        }

        changeChatChannelUI();
        stopGiftCountdown();
    }

    private void changeLiveChannel() {
        changeLiveChannelUI();
        startGiftCountdown();
    }

    /**
     * Chat UI: hides the anchor, like, online user and gift views, shows the chat area and channel
     * info, then applies the layout rules again.
     */
    private void changeChatChannelUI() {
        tlMenu.setCurrentTab(1);
        mRlAnchorAndAttentionView.setVisibility(View.GONE);
        liveVipZanView.setVisibility(View.GONE);
        mRlAnchorAndFansView.setVisibility(View.GONE);
        mClLiveOnlineUserView.setVisibility(View.GONE);
        mLlLiveAreaView.setVisibility(View.GONE);
        mRclGiftCountdownView.setVisibility(View.GONE);
        mLlChatAreaView.setVisibility(View.VISIBLE);
        mRlCurChannelInfo.setVisibility(View.VISIBLE);
        recordMode.changeChatMenu();
        reSetViewCoord();
    }

    private void changeLiveChannelUI() {
        tlMenu.setCurrentTab(0);
        mRlAnchorAndAttentionView.setVisibility(View.VISIBLE);
        liveVipZanView.setVisibility(View.VISIBLE);
        mClLiveOnlineUserView.setVisibility(View.VISIBLE);
        mLlLiveAreaView.setVisibility(View.VISIBLE);
        mRclGiftCountdownView.setVisibility(View.VISIBLE);
        mLlChatAreaView.setVisibility(View.GONE);
        mRlCurChannelInfo.setVisibility(View.GONE);
        recordMode.changeLiveMenu();
        reSetViewCoord();
    }

    /**
     * Moves the live and chat views with RelativeLayout rules for the current orientation. Rules
     * are changed only for views that are visible, so a view made visible later keeps its old
     * rules until the next call.
     */
    private void reSetViewCoord() {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // 横屏
            if (chatMsgView != null) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) chatMsgView.getView().getLayoutParams();
                layoutParams.topMargin = ScreenUtil.dp2px(this, 5);
                layoutParams.addRule(RelativeLayout.ABOVE, R.id.ll_bottom_menu);
            }
            // In landscape, while the live tab is selected, the gift countdown sits below the
            // action bar and to the left of the preview.
            if (tlMenu.getCurrentTab() == 0) {
                RelativeLayout.LayoutParams giftCountdownParams = (RelativeLayout.LayoutParams) mRclGiftCountdownView.getLayoutParams();
                giftCountdownParams.addRule(RelativeLayout.BELOW, R.id.actionbar);
                giftCountdownParams.addRule(RelativeLayout.LEFT_OF, R.id.rl_prew);
                giftCountdownParams.removeRule(RelativeLayout.ALIGN_END);
            }
            if (mRlAnchorAndAttentionView.getVisibility() == View.VISIBLE) {
                RelativeLayout.LayoutParams anchorAttentionParams = (RelativeLayout.LayoutParams) mRlAnchorAndAttentionView.getLayoutParams();
                anchorAttentionParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                anchorAttentionParams.removeRule(RelativeLayout.BELOW);
            }
            if (liveVipZanView.getVisibility() == View.VISIBLE) {
                RelativeLayout.LayoutParams vipZanParams = (RelativeLayout.LayoutParams) liveVipZanView.getLayoutParams();
                vipZanParams.removeRule(RelativeLayout.BELOW);
                vipZanParams.addRule(RelativeLayout.BELOW, R.id.cl_online_user);
                vipZanParams.addRule(RelativeLayout.RIGHT_OF, R.id.chat_activity_msg_recycle_view);
            }
            if (mClLiveOnlineUserView.getVisibility() == View.VISIBLE) {
                RelativeLayout.LayoutParams onlineUserParams = (RelativeLayout.LayoutParams) mClLiveOnlineUserView.getLayoutParams();
                onlineUserParams.addRule(RelativeLayout.RIGHT_OF, R.id.chat_activity_msg_recycle_view);
                onlineUserParams.removeRule(RelativeLayout.ALIGN_PARENT_END);
                onlineUserParams.topMargin = ScreenUtil.dp2px(this, 5);
            }
            if (mRlCurChannelInfo.getVisibility() == View.VISIBLE) {
                RelativeLayout.LayoutParams channelInfoParams = (RelativeLayout.LayoutParams) mRlCurChannelInfo.getLayoutParams();
                channelInfoParams.addRule(RelativeLayout.RIGHT_OF, R.id.chat_activity_msg_recycle_view);
            }
            // The anchor-and-fans view is hidden in landscape.
            mRlAnchorAndFansView.setVisibility(View.GONE);
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Portrait puts the message list 50 dp from the top and drops its rule to sit above
            // the bottom menu.
            if (chatMsgView != null) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) chatMsgView.getView().getLayoutParams();
                layoutParams.topMargin = ScreenUtil.dp2px(this, 50);
                layoutParams.removeRule(RelativeLayout.ABOVE);
            }
            if (mRclGiftCountdownView.getVisibility() == View.VISIBLE) {
                RelativeLayout.LayoutParams giftCountdownParams = (RelativeLayout.LayoutParams) mRclGiftCountdownView.getLayoutParams();
                giftCountdownParams.addRule(RelativeLayout.BELOW, R.id.back_to_current_location_image);
                giftCountdownParams.addRule(RelativeLayout.ALIGN_END, R.id.back_to_current_location_image);
                giftCountdownParams.removeRule(RelativeLayout.RIGHT_OF);
            }
            if (mRlAnchorAndAttentionView.getVisibility() == View.VISIBLE) {
                RelativeLayout.LayoutParams anchorAttentionParams = (RelativeLayout.LayoutParams) mRlAnchorAndAttentionView.getLayoutParams();
                anchorAttentionParams.addRule(RelativeLayout.BELOW, R.id.actionbar);
                anchorAttentionParams.removeRule(RelativeLayout.CENTER_HORIZONTAL);
            }
            if (liveVipZanView.getVisibility() == View.VISIBLE) {
                RelativeLayout.LayoutParams vipZanParams = (RelativeLayout.LayoutParams) liveVipZanView.getLayoutParams();
                vipZanParams.removeRule(RelativeLayout.BELOW);
                vipZanParams.addRule(RelativeLayout.BELOW, R.id.chat_activity_msg_recycle_view);
                vipZanParams.removeRule(RelativeLayout.RIGHT_OF);
            }
            if (mClLiveOnlineUserView.getVisibility() == View.VISIBLE) {
                RelativeLayout.LayoutParams onlineUserParams = (RelativeLayout.LayoutParams) mClLiveOnlineUserView.getLayoutParams();
                onlineUserParams.removeRule(RelativeLayout.RIGHT_OF);
                onlineUserParams.addRule(RelativeLayout.ALIGN_PARENT_END);
                onlineUserParams.topMargin = ScreenUtil.dp2px(this, 1);
            }
            if (mRlCurChannelInfo.getVisibility() == View.VISIBLE) {
                RelativeLayout.LayoutParams channelInfoParams = (RelativeLayout.LayoutParams) mRlCurChannelInfo.getLayoutParams();
                channelInfoParams.removeRule(RelativeLayout.RIGHT_OF);
            }
            mRlAnchorAndAttentionView.getVisibility();
        }
    }

    /**
     * Closes the lottery web panel. The countdown is restarted only if it had reached its end,
     * which is when the lottery can be opened.
     */
    public void closeLotteryView(View v) {
        removeFragment();
        mRlWebViewPanel.setVisibility(View.GONE);
        if (curRecordTime == maxRecordTime) {
            startGiftCountdown();
        }
    }

    /**
     * Opens the lottery page for the current live room in a web fragment over the screen. The
     * stored red code is keyed by account and live ID.
     */
    public void onLottery() {
        if (curLiveInfo == null || StringUtils.isEmpty(curLiveInfo.getLiveID())) {
            ToastUtils.showShortToast(this, "获取直播信息失败.");
            return;
        }
        String redCode = MtApplication.get(String.format("red_code_%s_%s", MtNetUtil.getInstance().getAccountID(), curLiveInfo.getLiveID()), "");
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) webFragment.getLayoutParams();
        // The panel takes two thirds of the screen in landscape and three quarters in portrait, so
        // 1920 x 1080 in landscape gives 1280 x 720. The "&" is encoded to %26 so that it stays
        // inside the redirect value.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            int height = ScreenUtil.getScreenHeight(getBaseContext());
            int width = ScreenUtil.getScreenWidth(getBaseContext());
            layoutParams.height = height - (height / 3);
            layoutParams.width = width - (width / 3);
            addFragment(ImMainFragmentWeb.newInstance(String.format("redirect=/lucky/drawH?redCodeID=%s%sliveID=%s", redCode, URLEncoder.encode("&"), curLiveInfo.getLiveID())), R.id.content_web);
        } else {
            int height = ScreenUtil.getScreenHeight(getBaseContext());
            int width = ScreenUtil.getScreenWidth(getBaseContext());
            layoutParams.height = height - (height / 4);
            layoutParams.width = width - (width / 4);
            addFragment(ImMainFragmentWeb.newInstance(String.format("redirect=/lucky/draw?redCodeID=%s%sliveID=%s", redCode, URLEncoder.encode("&"), curLiveInfo.getLiveID())), R.id.content_web);
        }
        mRlWebViewPanel.setVisibility(View.VISIBLE);
        mRlWebViewPanel.bringToFront();

    }

    /**
     * Built on the first tap and shown below the action bar; later taps toggle it.
     */
    private void showCommunityOptions() {

        if (communityOptionsPop == null) {
            View communityOptionsView = LayoutInflater.from(this).inflate(R.layout.layout_community_items, null, false);
            communityOptionsView.findViewById(R.id.community_item_group_community).setOnClickListener((view) -> {
                ImMainActivity.startToWeb(this, "/socIndex");
            });
            communityOptionsView.findViewById(R.id.community_item_group_league).setOnClickListener((view) -> {
                ImMainActivity.startToWeb(this, "/league");
            });
            communityOptionsView.findViewById(R.id.community_item_group_help).setOnClickListener((view) -> {
                ImMainActivity.startToWeb(this, "/seekhelp");
            });
            communityOptionsView.findViewById(R.id.community_item_group_landscape).setOnClickListener((view) -> {
                ImMainActivity.start(this);
            });

            communityOptionsPop = new PopupWindow(communityOptionsView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            //设置点击外部可以使得popupwindow消失，这一步是必须的，否则点击外部不会消失
            communityOptionsPop.setTouchable(true);
            communityOptionsPop.setOutsideTouchable(true);
            communityOptionsPop.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
            communityOptionsPop.setOnDismissListener(() -> {
            });

            communityOptionsPop.showAsDropDown(mActionBar, 0, 0, Gravity.START | Gravity.BOTTOM);
        } else {
            if (communityOptionsPop.isShowing()) {
                communityOptionsPop.dismiss();
            } else {
                communityOptionsPop.showAsDropDown(mActionBar, 0, 0, Gravity.START | Gravity.BOTTOM);
            }
        }
    }

    /**
     * Builds the emoji like popup anew on each call and places it centred above the record-mode
     * view. Nothing happens if the mode has no view.
     */
    private void showLiveVipPraisePop() {
        if (recordMode.getView() == null) {
            return;
        }
        recordMode.getView().getLocationOnScreen(zanPopAnchorLocation);
        View zanview = LayoutInflater.from(this).inflate(R.layout.view_live_vip_zan_list, null, false);
        liveVipZanRecyclerView = zanview.findViewById(R.id.recycler_zan);
        indicator = zanview.findViewById(R.id.indicator);
        // One row of five per page, so the eight emojis fill two pages.
        PagerGridLayoutManager pagerGridLayoutManager = new PagerGridLayoutManager(1, 5, PagerGridLayoutManager.HORIZONTAL);
        liveVipZanRecyclerView.setLayoutManager(pagerGridLayoutManager);
        new PagerGridSnapHelper().attachToRecyclerView(liveVipZanRecyclerView);
        mLiveVipZanAdapter = new BaseRecyclerAdapter<LiveZanItemModel>(R.layout.item_vip_zan) {
            @Override
            protected void onBindViewHolder(SmartViewHolder holder, LiveZanItemModel model, int position) {
                holder.text(R.id.tv_emoji, StringUtils.uniCodeToEmoji(model.getEmojiStr()));
                holder.setItemClick(v -> {
                    // Only users with fans type 3 can send an emoji like; other users are offered
                    // to join the fan group.
                    if (MtUserInfo.getInstance().getFansLvModel().getType() != 3) {
                        UnitedConfirmDialog.getDialog(ChatActivity.this,
                                "粉团专属",
                                "需要加入粉团才可以使用表情包",
                                "去加粉团", "暂时不用"
                                , (dialog1, which1) -> {
                                    dialog1.dismiss();
                                    showAddFansGroupView();
                                }, (dialog, which) -> {
                                    dialog.dismiss();
                                }).show();
                    } else {
                        praiseToAnchor(model.getEmojiStr());
                    }
                });
            }
        };
        // The indicator is built 100 ms after the page count is known.
        pagerGridLayoutManager.setPageListener(new PagerGridLayoutManager.PageListener() {
            @Override
            public void onPageSizeChanged(int size) {
                indicator.postDelayed(() -> {
                    indicator.createIndicators(size, 0);
                }, 100L);
            }

            @Override
            public void onPageSelect(int pageIndex) {
                indicator.animatePageSelected(pageIndex);
            }
        });
        mLiveVipZanAdapter.setOpenAnimationEnable(false);

        liveVipZanRecyclerView.setAdapter(mLiveVipZanAdapter);
        liveVipPraisePop = new PopupWindow(zanview,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        zanview.measure(0, 0);
        liveVipZanViewWidth = zanview.getMeasuredWidth();
        liveVipZanViewHeight = zanview.getMeasuredHeight();

        //设置点击外部可以使得popupwindow消失，这一步是必须的，否则点击外部不会消失
        liveVipPraisePop.setTouchable(true);
        liveVipPraisePop.setOutsideTouchable(true);
        liveVipPraisePop.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        liveVipPraisePop.setOnDismissListener(() -> {

        });

        liveVipPraisePop.showAtLocation(recordMode.getView(), Gravity.NO_GRAVITY,
                zanPopAnchorLocation[0] + recordMode.getView().getWidth() / 2 - (liveVipZanViewWidth / 2),
                zanPopAnchorLocation[1] - liveVipZanViewHeight);
        List<LiveZanItemModel> vipZanItemModels = new ArrayList<>();
        vipZanItemModels.add(new LiveZanItemModel(1, "1F44D"));
        vipZanItemModels.add(new LiveZanItemModel(1, "1F493"));
        vipZanItemModels.add(new LiveZanItemModel(1, "1F618"));
        vipZanItemModels.add(new LiveZanItemModel(1, "1F92D"));
        vipZanItemModels.add(new LiveZanItemModel(1, "1F604"));
        vipZanItemModels.add(new LiveZanItemModel(1, "1F92A"));
        vipZanItemModels.add(new LiveZanItemModel(1, "1F634"));
        vipZanItemModels.add(new LiveZanItemModel(1, "1F4A9"));
        mLiveVipZanAdapter.refresh(vipZanItemModels);
    }

    /**
     * Shows a short key message. The stub is inflated on first use, and each call cancels the
     * pending hide and posts a new one for 1.5 s later.
     */
    private void showBluetoothDevicePop(String msg) {
        if (mHandler != null) {
            JMLog.i("ccc remvoe ???");
            mHandler.removeCallbacks(dismissRunnable);
        }
        if (!mBlutoothToastInflated) {
            ViewStub viewStub = (ViewStub) findViewById(R.id.bluetooth_device_button_toast);
            viewStub.setOnInflateListener((stub, inflated) -> mBlutoothToastInflated = true);
            viewStub.inflate();
            bluetoothToastLayout = findViewById(R.id.layout_bluetooth_device_toast);
            tvBluetoothToast = findViewById(R.id.tv_bluetooth_device_toast);
            bluetoothToastLayout.setOnClickListener(v -> {
                bluetoothToastLayout.setVisibility(View.GONE);
            });
        }
        if (bluetoothToastLayout == null) {
            return;
        }
        if (bluetoothToastLayout.getVisibility() == View.GONE) {
            // 没有显示的情况下，显示
            bluetoothToastLayout.setVisibility(View.VISIBLE);
        }
        if (tvBluetoothToast != null) {
            tvBluetoothToast.setText(msg);
        }

        if (mHandler != null) {
            JMLog.i("ccc delay ???");
            mHandler.postDelayed(dismissRunnable, 1500);
        } else {
            JMLog.i("ccc run ???");
            dismissRunnable.run();
        }
    }

    @Override
    public void liveVipZan(String channelId, LiveZanModel zanModel) {
        if (views == null) {
            views = new HashMap<>(LIVE_ZAN_MAX_VIEW_COUNT);
        }
        addVipZanQ(zanModel);
    }

    /**
     * Likes are queued only while the activity is in the foreground. The loop is started only when
     * it is idle; it runs after this method returns, by which time the like has been added.
     */
    public void addVipZanQ(LiveZanModel zanModel) {
        if (!Utils.isForeground(this)) {
            return;
        }
        // 只有在空闲的时候才会启动定时任务，减少不必要的计算处理
        if (queue.size() == 0 && views.size() == 0) {
            JMLog.i("ccc  8888");
            mHandler.post(vipZanRunnable);
        }
        queue.add(zanModel);
    }

    /**
     * Handles one queued like per tick. A like whose key already has an entry bumps that entry's
     * count, for example from x 2 to x 3, and refreshes its time. With two entries shown and a new
     * key at the head, the like waits; otherwise a new entry is added.
     */
    public void refreshZanView() {
        JMLog.i("cccccccccc in");

        if (queue.size() == 0) {
            return;
        }
        // 获取是不是相同的表情
        LiveZanModel zanModel = queue.peek();
        messageViewRunnableModel = views.get(String.format("%s%s", zanModel.getAccountID(), zanModel.getZanText()));
        if (messageViewRunnableModel != null) {
            // 如果相同，就移除任务，且计数器+1
            queue.poll();
            // 重新设置计数
            messageViewRunnableModel.setZanCount(messageViewRunnableModel.getZanCount() + 1);
            messageViewRunnableModel.setOldTimeMillis(System.currentTimeMillis());
            TextView tvCount = (TextView) messageViewRunnableModel.getView().findViewById(R.id.tv_count);
            tvCount.setText(String.format("x %s", messageViewRunnableModel.getZanCount()));
            playCountPulseAnimation(tvCount);
            return;
        } else if (views.size() >= LIVE_ZAN_MAX_VIEW_COUNT) {
            // 如果大于极限，就什么也不做
            return;
        }
        // 如果落到这里，就说明队列中本来就没有相同的view
        JMLog.i("cccccccccc 1");
        // 那么提取最前面的信息，做新的显示
        LiveZanModel liveZanModel = queue.poll();
        // 初始化要显示的view
        View view = LayoutInflater.from(this).inflate(R.layout.view_vip_zan, liveVipZanView, false);
        ((TextView) view.findViewById(R.id.tv_name)).setText(liveZanModel.getSn());
        ((TextView) view.findViewById(R.id.tv_emoji)).setText(StringUtils.uniCodeToEmoji(liveZanModel.getZanText()));
        ImageView headView = (ImageView) view.findViewById(R.id.iv_head);
        ImageLoaderUtils.loadWithError(this, liveZanModel.getSh(), headView);
        // 测量view的大小，是为了显示插入动画
        view.measure(0, 0);

        // Each new entry gets a fresh transition: it slides in from the left by its measured width
        // and fades out on removal, 200 ms each.
        LayoutTransition layoutTransition = new LayoutTransition();

        //添加view时的动画
        layoutTransition.setStartDelay(LayoutTransition.APPEARING, 0L);
        layoutTransition.setAnimator(LayoutTransition.APPEARING, getAppearingAnimation(view));
        // 持续时间
        layoutTransition.setDuration(LayoutTransition.APPEARING, 200);
        //与出现动画配套 view消失时 的动画
        layoutTransition.setAnimator(LayoutTransition.DISAPPEARING, getDisappearingAnimation());
        layoutTransition.setDuration(LayoutTransition.DISAPPEARING, 200);

        liveVipZanView.setLayoutTransition(layoutTransition);

        liveVipZanView.addView(view);
        // 有成功展示的vip点赞表情
        views.put(liveZanModel.getAccountID() + liveZanModel.getZanText(), new MessageViewRunnableModel(view, System.currentTimeMillis()));

        JMLog.i("cccccccccc 2");


    }


    /**
     * The target is left null; LayoutTransition sets it to the view being added.
     */
    private Animator getAppearingAnimation(View v) {
        AnimatorSet set = new AnimatorSet();
        set.playTogether(ObjectAnimator.ofFloat(null, "translationX", -v.getMeasuredWidth(), 0));
        set.setInterpolator(new DecelerateInterpolator());
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
            }
        });
        return set;
    }

    private Animator getDisappearingAnimation() {
        AnimatorSet set = new AnimatorSet();
        set.playTogether(
                ObjectAnimator.ofFloat(null, "Alpha", 1, 0));
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
            }
        });
        return set;

    }

    // 文字放大动画
    private void playCountPulseAnimation(View view) {
        AnimatorSet set = new AnimatorSet();
        set.playTogether(
                ObjectAnimator.ofFloat(null, "scaleX", 1.3f, 0.6f, 1),
                ObjectAnimator.ofFloat(null, "scaleY", 1.3f, 0.6f, 1)
        );
        // 设置动画监听
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {

            }
        });
        // The count grows to 1.3 times its size, shrinks to 0.6 and returns to normal size within
        // 300 ms.
        set.setTarget(view);
        set.setDuration(300);
        set.start();
    }

    private void initPersonalInfo() {
    }

    private void initRtmp() {
    }

    private void initWebView() {
    }

    @Override
    public void closeCard(String cn, String reason) {
    }

    @Override
    public int getWebViewVisibleStatus() {
        return -1;
    }

    @Override
    public void hiddenWebView() {

    }

    @Override
    public void liveSelect() {
    }

    @Override
    public void sendWebMessage(JSONObject jsonObject) {

    }

    @Override
    public void showDriverModeSwitcher() {
    }

    @Override
    public void showWebView() {

    }

    /**
     * One recorded segment; startTime and duration are in seconds.
     */
    private static class Video {
        long duration;
        String path;
        long startTime;
    }

    /**
     * One snapshot in a GIF batch; uploadGif treats timestamp as milliseconds.
     */
    private class PicInfo {
        String path;
        long timestamp;

        public PicInfo(String path, long timestamp) {
            this.path = path;
            this.timestamp = timestamp;
        }
    }

    /**
     * Map marker callbacks. Closing either popup lets the map fragment update its markers.
     */
    private class UserInfoListener implements MapExhibitionFragment.UserInfoListener {

        @Override
        public void showUserInfo(String gn) {
            new UserInfoPop() {
                @Override
                protected void popDismiss() {
                    mapFragment.changMarker();
                }
            }.showPopupWindow(ChatActivity.this, rootLayout, gn);
        }

        /**
         * Shows the SOS popup and looks up the address for the user's SOS position twice, at once
         * and again after one second; each result replaces the location text.
         */
        @Override
        public void showSosInfo(final String gn) {
            sosPop = new UserSosPop() {
                @Override
                protected void popDismiss() {
                    mapFragment.changMarker();
                }
            };
            sosPop.showPopupWindow(ChatActivity.this, rootLayout, gn);
            BaseInfo baseInfo = QNManager.getInstance().getSosUser(gn);
            if (baseInfo != null) {
                latlngToAddress(((SosInfo) baseInfo.msgObj).lat, ((SosInfo) baseInfo.msgObj).lng);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        latlngToAddress(((SosInfo) baseInfo.msgObj).lat, ((SosInfo) baseInfo.msgObj).lng);
                    }
                }, 1000);
            }
        }
    }

    /**
     * Channel info popup callbacks: a tag opens that user's info, and the "all" action opens the
     * user list.
     */
    private class PopChannelListClickListener implements ChannelInfoPop.OnClickListener {
        @Override
        public void onClick(String tag) {
            if (!StringUtils.isEmpty(tag)) {
                new UserInfoPop().showPopupWindow(ChatActivity.this, rootLayout, tag);
            }
        }

        @Override
        public void onAll() {
            new PopUserListView().showPopupWindow(ChatActivity.this, rootLayout);
        }
    }
}
