/*
 * Shows a row of feature cards on a dashcam-style home screen, where each card either toggles a
 * feature or opens another screen. initLayout reads the saved flags from the MtUserInfo singleton,
 * and initViews turns the parallel title, hint and icon arrays into per-card maps and then into
 * MtCardView children of the gallery. bindCardClick sends each tap either to a handler message or
 * to another activity. The handler flips the matching flag, redraws that card by its gallery
 * position and writes the flags back to MtUserInfo. The share toggle goes through a background
 * StatusUpdateThread that posts to the server before messaging the handler, and a static
 * self-reference lets other screens and the Home-key receiver close this one.
 */
package org.cyridor.hello;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import androidx.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextClock;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.cyridor.library.image.ImageLoaderUtils;
import com.cyridor.library.permission.PermissionListener;
import com.cyridor.library.profile.MtNetUtil;
import com.cyridor.library.yun.MtUserInfo;
import com.cyridor.library.yun.net.http.request.BodyGen;
import com.cyridor.library.yun.net.http.request.HeaderGen;
import org.cyridor.commonlibrary.json.JsonUtils;
import com.cyridor.library.yun.util.MtAppUtil;

import org.cyridor.commonlibrary.json.GsonUtils;
import org.cyridor.hello.util.LaunchSettings;
import com.cyridor.library.StringUtils;
import org.cyridor.commonlibrary.net.CommonClient;
import com.cyridor.library.permission.PermissionUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.cyridor.hello.util.SettingsStore;
import org.cyridor.update.VersionU;

import org.cyridor.hello.camera.CameraWrapper;
import org.cyridor.hello.service.ChatService2;
import org.cyridor.hello.service.RecorderService;
import org.cyridor.hello.view.MtCardView;

public class MtMainActivity extends MtBaseActivity implements CameraWrapper.CamOpenOverCallback {

    /**
     * Set in initLayout and cleared by finishActivity or by onDestroy, so the static
     * finishActivity closes whichever instance is currently showing.
     */
    public static MtMainActivity currentActivity;

    public TextClock clock;

    /**
     * Placeholder title used both in the initial titles array at indexSettings and whenever the
     * user name is empty.
     */
    public static final String UNKNOWN_TEXT = "未知";

    public static String url = "https://car.service-one.example/device/setStatus";

    public LinearLayout gallery;
    public FrameLayout frameGrid;

    /**
     * Holds the layout params of the last card built, because initCards overwrites it on every
     * pass of its loop.
     */
    public ViewGroup.LayoutParams cardParams;

    /**
     * One map per card in titles order, keyed "image", "title" and "hite"; initCards reads these
     * maps and rewrites some "hite" entries.
     */
    public List<Map<String, Object>> cardData;

    /**
     * Set just before the settings or scanner screen starts, so onStop does not finish this
     * activity; onStop resets it after each stop.
     */
    public boolean launchingActivity;
    public boolean openYun;
    public boolean record;
    public boolean sos;
    public boolean needHelp;
    public boolean autorun;
    public boolean report;
    public boolean chat;
    public boolean comment;

    /**
     * Sharing state read from MtUserInfo: 2 draws the share card as open, while 1 and 0 both draw
     * it as closed. StatusUpdateThread switches 2 to 1 and any other value to 2.
     */
    public int status = 0;

    /**
     * Text that handler message 39 shows as a toast; it is written from the background thread as
     * well as the main thread, always before 39 is sent.
     */
    public String message;

    /**
     * Non-null while a share-status request is running; a tap on the share card starts a thread
     * only when this is null, and the thread clears it when run ends.
     */
    public StatusUpdateThread modifiedThread;

    public MtUserInfo userInfo = MtUserInfo.getInstance();

    /**
     * The three arrays are parallel and indexed by the index constants below. Entry 7 is replaced
     * by the user name in initLayout, and buildCardData reads icons and hints at every titles
     * index, so all three need the same length.
     */
    public String[] titles = {"云记录", "共享前窗", "开启语聊", "录音证据",
            "一键报警", "违章举报", "语音评论", UNKNOWN_TEXT, "示例应用手机端", "返回行车记录仪"};

    public String[] hints = {"自动记录上传途径照片", "开放您的摄像头给道客", "开启语聊服务，可以和周围的车主进行语聊",
             "开启录音证据，将录音实时保存到云端", "将声音和位置实时发送到云端", "开启违章举报按钮，拍摄违章行为获取奖励。（各地不同）", "主动拍照完成后，是否允许录音评论", "",
            "云记录查看，社交分享", "快速返回到行车记录仪进行拍摄"};

    /**
     * The 0 at indexSettings is stored in that card's map, but the settings card draws the avatar
     * instead of the map's image.
     */
    public Integer[] icons = {R.drawable.yun, R.drawable.unopen_equipment, R.drawable.group_chat, R.drawable.record,
            R.drawable.sos, R.drawable.close_record, R.drawable.police_video, 0,R.drawable.phoneapp, R.drawable.goback};

    public ImageView avatar;

    public RelativeLayout titleLayout;

    /**
     * Scratch map refilled and handed to SettingsStore.save on each onPause.
     */
    public HashMap<String, Object> state = new HashMap<>();

    // 卡片索引
    public final int indexCloud = 0;
    /**
     * Each index is both a position in the arrays and a child position in gallery; the handler
     * cases rely on this through getChildAt.
     */
    public final int indexShare = 1;
    public final int indexChat = 2;
    public final int indexRecord = 3;
    public final int indexSos = 4;
    public final int indexPoliceVideo = 5;
    public final int indexComment = 6;
    public final int indexSettings = 7;
    public final int indexPhone = 8;
    public final int indexBack = 9;
    public final int indexPolice = 10;

    @Override
    @TargetApi(17)
    public void initLayout() {
        // initViews reads the flags and the settings title set here, so this has to run before it.
        setContentView(R.layout.activity_mt_main_frame);

        titleLayout = (RelativeLayout) findViewById(R.id.rlt_title);

        ViewGroup.LayoutParams params = titleLayout.getLayoutParams();

        // The title bar gets a tenth of the inherited height field, and initCards subtracts the
        // same tenth when sizing cards.
        params.height = height / 10;

        clock = (TextClock) findViewById(R.id.clock_main);

        // Despite the 24-hour setter, the pattern is 12-hour with AM/PM, e.g. 3:05 PM.
        clock.setFormat24Hour("h:mm a");

        openYun = userInfo.isOpenYun();

        status = userInfo.getStatus();

        autorun = userInfo.isAutorun();

        report = userInfo.isReport();

        titles[indexSettings] = StringUtils.isEmpty(userInfo.getName()) ? UNKNOWN_TEXT : userInfo.getName();

        // Recording shows as on only when autorun is set; with autorun off the saved record flag
        // is ignored and record starts false.
        if (!autorun) {
            record = false;
        } else {
            record = userInfo.isRecord();
        }
        sos = userInfo.isSOS();

        chat = userInfo.isChat();

        needHelp = userInfo.isNeedHelp();

        comment = userInfo.isComment();

        currentActivity = this;

        // Registered here and unregistered in onDestroy; the receiver closes every tracked screen
        // when Home is pressed.
        registerReceiver(homeKeyReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
    }

    @Override
    public void initExtras() {
    }

    @Override
    public void initViews() {

        TextView version = (TextView) findViewById(R.id.tv_ver_main);
        version.setText(VersionU.getVersionName(this));

        TextView IMEI = (TextView) findViewById(R.id.tv_imei_main);

        // With an empty IMEI the label keeps its layout text.
        if(!StringUtils.isEmpty(MtNetUtil.getInstance().getImei())) {
            IMEI.setText("DeviceID "+ MtNetUtil.getInstance().getImei());
        }

        // cardData must exist before initCards, which indexes it for every card.
        cardData = buildCardData();

        initCards();

        refreshFrameView();
    }

    @Override
    public void initListeners() {

    }

    @Override
    public void initData() {

    }

    public void onClick(View v) {

    }

    /**
     * Background request that flips the device sharing status on the server. It toasts before and
     * after through the handler, and on success updates status and MtUserInfo and asks the main
     * thread to redraw the share card with message 36.
     */
    public class StatusUpdateThread extends Thread {

        public String imei;

        public StatusUpdateThread(String imei) {
            this.imei = imei;
        }

        @Override
        public void run() {

            message = "正在请求，请稍等...";
            // Message 39 only shows message as a toast; sending it here gives feedback before the
            // blocking request starts.
            handler.sendEmptyMessage(39);

            // Falls back to MtNetUtil's IMEI when the thread was built with an empty one.
            if (StringUtils.isEmpty(imei)) {
                imei = MtNetUtil.getInstance().getImei();
            }

            int newStatus;
            // Worked values: status 2 gives 1, while status 1 or 0 gives 2.
            switch (status) {
                case 2:
                    newStatus = 1;
                    break;
                default:
                    newStatus = 2;
                    break;
            }

            // Blocking POST on this worker thread; the headers and the JSON body are both built
            // from newStatus, and the final 13 is passed to CommonClient as is.
            JsonUtils.Result result = CommonClient.postRequest("https://car.service-two.example/device/setStatus",
                    HeaderGen.getModifiyDeviceStatusHeader(newStatus), GsonUtils.gsonString(
                    BodyGen.getModifiyDeviceStatusBody(newStatus)), 13);

            // On failure parseResult has already put an error text in message, so the toast at the
            // end shows it, and status stays unchanged.
            if (parseResult(result)) {

                status = newStatus;

                userInfo.setStatus(status);

                message = getString(R.string.modified_ok);

                // Views may only be touched on the main thread, so the share card redraw is handed
                // to the handler as message 36.
                handler.sendEmptyMessage(36);

            }

            // Sent on both success and failure; on success message holds the modified_ok text.
            handler.sendEmptyMessage(39);

            // Clearing the field lets the next tap on the share card start a fresh request.
            modifiedThread = null;
        }
    }

    /**
     * Returns true only for code "0". A code of "-1" sets message to the request_error resource,
     * and any other code, null included, uses the server's msg as message.
     */
    private boolean parseResult(JsonUtils.Result result) {

        if ("0".equals(result.code)) {
            return true;
        } else if ("-1".equals(result.code)) {
            message = getString(R.string.request_error);
        } else {
            message = result.msg;
        }
        return false;
    }

    /**
     * 根据车卡内容视图内容显示卡片（视图）
     */
    private void initCards() {

        // Cards are appended to this container in index order.
        gallery = (LinearLayout) findViewById(R.id.id_gallery);

        for (int i = 0; i < cardData.size(); i++) {
            int cardHeight = 0;
            MtCardView itemLayout = new MtCardView(this);
            // Worked example: with height 800 and dip2px returning 80 for 40dp, 800 - 80 - 80 =
            // 640, so the card is 640 high and 384 wide.
            cardHeight = height - height / 10 - MtAppUtil.dip2px(this, 40.0F);

            // The params object is taken from the card and edited in place.
            cardParams = itemLayout.getParams();

            cardParams.width = (int) (cardHeight * 0.6);// 宽,像素单位
            cardParams.height = cardHeight;// 高

            // This is cardData's own map, so the "hite" values put below change cardData as well.
            Map<String, Object> maps = cardData.get(i);

            switch (i) {
                case indexCloud:
                    if (openYun) {
                        itemLayout.setIconImageResource(R.drawable.open);
                        itemLayout.setImageResource(R.drawable.yun);
                        maps.put("hite", "自动将记录仪影像保存到云端");
                    } else {
                        itemLayout.setIconImageResource(R.drawable.close);
                        itemLayout.setImageResource(R.drawable.close_yun);
                        maps.put("hite", "云端存储未开启");
                    }
                    break;
                case indexShare:
                    // Status 2 shows open, 1 and 0 show the same closed look, and any other value
                    // leaves the card's defaults with the array hint.
                    if (status == 2) {
                        itemLayout.setIconImageResource(R.drawable.open);
                        itemLayout.setImageResource(R.drawable.open_equipment);
                        maps.put("hite", "其他道客可以远程使用您的记录仪");
                    }
                    if (status == 1) {
                        itemLayout.setIconImageResource(R.drawable.close);
                        itemLayout.setImageResource(R.drawable.unopen_equipment);
                        maps.put("hite", "其他道客远程使用记录仪需要您的确认");
                    }
                    if (status == 0) {
                        itemLayout.setIconImageResource(R.drawable.close);
                        itemLayout.setImageResource(R.drawable.unopen_equipment);
                        maps.put("hite", "其他道客远程使用记录仪需要您的确认");
                    }
                    break;
                case indexChat:
                    itemLayout.setImageResource(R.drawable.group_chat);
                    if (chat) {
                        itemLayout.setIconImageResource(R.drawable.open);
                    } else {
                        itemLayout.setIconImageResource(R.drawable.close);
                    }
                    break;
                case indexRecord:

                    // Only the record card gets the autorun checkbox, placed below llt_card_btn
                    // inside the card's rlt_main.
                    View checkBoxLayout = getLayoutInflater().inflate(R.layout.layout_check_box, null);

                    CheckBox cb = (CheckBox) checkBoxLayout.findViewById(R.id.cb);

                    RelativeLayout.LayoutParams checkBoxParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

                    checkBoxParams.addRule(RelativeLayout.BELOW, R.id.llt_card_btn);

                    RelativeLayout rlt_main = (RelativeLayout) itemLayout.findViewById(R.id.rlt_main);

                    rlt_main.addView(checkBoxLayout, checkBoxParams);

                    // The listener is set before setChecked, so restoring autorun=true also passes
                    // through it and just writes the same value back.
                    cb.setOnCheckedChangeListener(new AutorunSwitchListener());

                    if (autorun) {
                        cb.setChecked(true);
                    }

                    if (record) {
                        itemLayout.setIconImageResource(R.drawable.open);
                    } else {
                        itemLayout.setIconImageResource(R.drawable.close);
                    }
                    itemLayout.setImageResource(R.drawable.record);
                    break;
                case indexSos:
                    if (sos) {
                        itemLayout.setIconImageResource(R.drawable.open);
                    } else {
                        itemLayout.setIconImageResource(R.drawable.close);
                    }
                    itemLayout.setImageResource(R.drawable.sos);
                    break;
                case indexComment:
                    if (comment) {
                        itemLayout.setIconImageResource(R.drawable.open);
                    } else {
                        itemLayout.setIconImageResource(R.drawable.close);
                    }
                    itemLayout.setImageResource(R.drawable.close_record);
                    break;
                case indexPoliceVideo:
                    if (report) {
                        itemLayout.setIconImageResource(R.drawable.open);
                    } else {
                        itemLayout.setIconImageResource(R.drawable.close);
                    }
                    itemLayout.setImageResource(R.drawable.police_video);
                    break;
                case indexSettings:
                    itemLayout.setIconImageResource(R.drawable.set);
                    itemLayout.setText("设置");

                    // An empty local path means the avatar is loaded from imageUrl; otherwise the
                    // file is decoded, and a null decode keeps the card's default image.
                    if (StringUtils.isEmpty(userInfo.getPath())) {
                        avatar = itemLayout.getIV();
                        ImageLoaderUtils.loadImageView(this, userInfo.getImageUrl(), avatar);
                    } else {
                        Bitmap avatarBitmap = BitmapFactory.decodeFile(userInfo.getPath());
                        if (avatarBitmap != null) {
                            itemLayout.setImageBitmap(avatarBitmap);
                        }
                    }
                    break;
                case indexPolice:
                    itemLayout.setImageResource(R.drawable.police);
                    break;
                case indexPhone:
                case indexBack:
                    // These two cards take their picture from the map's "image" entry, so that
                    // entry must be an Integer for the cast.
                    itemLayout.setImageResource((Integer) maps.get("image"));
                    break;
                default:
                    break;

            }
            // The + "" turns a null title or hint into the text "null" instead of passing null to
            // the card.
            String title = (String) maps.get("title");
            String hint = (String) maps.get("hite");
            itemLayout.setTitleText(title + "");
            itemLayout.setHintText(hint + "");
            // Adding before binding keeps child i of gallery equal to card i, which the handler's
            // getChildAt calls depend on.
            gallery.addView(itemLayout);
            bindCardClick(itemLayout, i);
        }
    }

    private void initFrameView() {

        frameGrid = (FrameLayout) findViewById(R.id.frame_grid);

    }

    /**
     * Only looks up frame_grid; no card or other view is redrawn here.
     */
    private void refreshFrameView() {
        frameGrid = (FrameLayout) findViewById(R.id.frame_grid);
    }

    /**
     * Builds one map per title, reading icons and hints at the same index, so a shorter icons or
     * hints array throws ArrayIndexOutOfBoundsException.
     */
    private List<Map<String, Object>> buildCardData() {
        List<Map<String, Object>> list = new ArrayList<>();
        for (int i = 0; i < titles.length; i++) {
            Map<String, Object> map = new HashMap<>();
            map.put("image", icons[i]);
            map.put("title", titles[i]);
            map.put("hite", hints[i]);
            list.add(map);
        }
        return list;
    }

    /**
     * Only updates the autorun field; it reaches MtUserInfo with the other flags after the next
     * handler message, and SettingsStore in onPause.
     */
    public class AutorunSwitchListener implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                autorun = true;
            } else {
                autorun = false;
            }
        }

    }

    /**
     * Created without a Looper, so it binds to the thread that builds the activity and every card
     * update runs there. Codes: 36 share redraw, 39 toast, 41 cloud, 49 record, 51 sos, 54
     * comment, 55 report, 56 chat.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 36:
                    // Only draws the status that the worker thread already set; it does not change
                    // it.
                    MtCardView shareCard = (MtCardView) gallery.getChildAt(indexShare);
                    if (status == 2) {
                        shareCard.setIconImageResource(R.drawable.open);
                        shareCard.setImageResource(R.drawable.open_equipment);
                        shareCard.setHintText("其他道客可以远程使用您的记录仪");
                    }
                    if (status == 1) {
                        shareCard.setIconImageResource(R.drawable.close);
                        shareCard.setImageResource(R.drawable.unopen_equipment);
                        shareCard.setHintText("其他道客远程使用记录仪需要您的确认");
                    }
                    if (status == 0) {
                        shareCard.setIconImageResource(R.drawable.close);
                        shareCard.setImageResource(R.drawable.unopen_equipment);
                        shareCard.setHintText("其他道客远程使用记录仪需要您的确认");
                    }
                    userInfo.setStatus(status);
                    break;
                case 39:
                    Toast.makeText(MtMainActivity.this, message, Toast.LENGTH_SHORT).show();
                    break;
                case 41:

                    MtCardView cloudCard = (MtCardView) gallery.getChildAt(indexCloud);

                    // Flips openYun and MtNetUtil's cloud flag to the opposite of the current
                    // value, and sets the icon, image and hint to match the new state.
                    if (openYun) {

                        cloudCard.setIconImageResource(R.drawable.close);

                        cloudCard.setImageResource(R.drawable.close_yun);

                        cloudCard.setHintText("云端存储未开启");

                        openYun = false;
                        MtNetUtil.getInstance().setCloudEnabled(false);

                    } else {
                        openYun = true;
                        cloudCard.setIconImageResource(R.drawable.open);
                        cloudCard.setImageResource(R.drawable.yun);
                        cloudCard.setHintText("自动将记录仪影像保存到云端");
                        MtNetUtil.getInstance().setCloudEnabled(true);
                    }

                    userInfo.setOpenYun(openYun);

                    break;
                case 49:

                    MtCardView recordCard = (MtCardView) gallery.getChildAt(indexRecord);

                    // RecorderService recording is started or stopped to match the new record
                    // value, and only the icon is redrawn.
                    if (record) {
                        record = false;
                        RecorderService.stopRecord(MtMainActivity.this);
                        recordCard.setIconImageResource(R.drawable.close);
                    } else {
                        record = true;
                        RecorderService.startRecord(MtMainActivity.this);
                        recordCard.setIconImageResource(R.drawable.open);
                    }

                    userInfo.setRecord(record);

                    break;

                case 51:
                    MtCardView sosCard = (MtCardView) gallery.getChildAt(indexSos);
                    // Turning SOS off also clears RecorderService's sos, while turning it on only
                    // changes the flag and the icon.
                    if (sos) {
                        sos = false;
                        RecorderService.setSos(false);
                        sosCard.setIconImageResource(R.drawable.close);
                    } else {
                        sos = true;
                        sosCard.setIconImageResource(R.drawable.open);
                    }

                    userInfo.setSOS(sos);
                    break;
                case 55:
                    MtCardView policeVideoCard = (MtCardView) gallery.getChildAt(indexPoliceVideo);

                    if (report) {
                        report = false;

                        policeVideoCard.setIconImageResource(R.drawable.close);

                    } else {
                        report = true;
                        policeVideoCard.setIconImageResource(R.drawable.open);
                    }

                    break;
                case 54:

                    MtCardView commentCard = (MtCardView) gallery.getChildAt(indexComment);

                    if (comment) {
                        comment = false;
                        commentCard.setIconImageResource(R.drawable.close);
                    } else {
                        comment = true;
                        commentCard.setIconImageResource(R.drawable.open);
                    }

                    break;
                case 56:
                    MtCardView chatCard = (MtCardView) gallery.getChildAt(indexChat);
                    if (chat) {
                        chat = false;
                        chatCard.setIconImageResource(R.drawable.close);
                        // The chat flag and the ChatService2 service are switched together, so the
                        // icon matches whether the service was last started or stopped.
                        stopService(new Intent(MtMainActivity.this, ChatService2.class));
                    } else {
                        chat = true;
                        chatCard.setIconImageResource(R.drawable.open);
                        startService(new Intent(MtMainActivity.this, ChatService2.class));
                    }

                    break;
                default:
                    break;
            }

            // These run after every message, 39 toasts included, which is how checkbox changes to
            // autorun reach MtUserInfo; openYun and status are stored only in their own cases.
            userInfo.setSOS(sos);

            userInfo.setRecord(record);

            userInfo.setAutorun(autorun);

            userInfo.setComment(comment);

            userInfo.setReport(report);

            userInfo.setChat(chat);

        }
    };

    /**
     * 设置卡片的点击事件
     *
     * @param view 控件
     * @param i    控件的索引
     */
    private void bindCardClick(View view, final int i) {
        // One Intent is shared by all taps on this card, and setClass replaces its target each
        // time.
        final Intent intent = new Intent();
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (i) {

                    case indexCloud:

                        handler.sendEmptyMessage(41);

                        break;
                    case indexShare:
                        if (!MtAppUtil.isNetworkAvailable(MtMainActivity.this)) {
                            message = getString(R.string.no_net);

                            handler.sendEmptyMessage(39);
                        }

                        // Taps while a request is running start nothing new.
                        if (modifiedThread == null) {
                            modifiedThread = new StatusUpdateThread(MtNetUtil.getInstance().getImei());
                            modifiedThread.start();
                        }

                        break;
                    case indexChat:
                        handler.sendEmptyMessage(56);
                        break;
                    case indexRecord:
                        handler.sendEmptyMessage(49);
                        break;
                    case indexSos:

                        handler.sendEmptyMessage(51);

                        break;
                    case indexPoliceVideo:
                        handler.sendEmptyMessage(55);
                        break;
                    case indexComment:
                        handler.sendEmptyMessage(54);
                        break;
                    case indexSettings:
                        // Marks the launch so onStop keeps this activity alive while the settings
                        // screen is open.
                        launchingActivity = true;
                        intent.setClass(MtMainActivity.this, MtSetActivity.class);
                        startActivity(intent);
                        break;
                    case indexPolice:
                        intent.setClass(MtMainActivity.this, MtPoliceWebActivity.class);
                        startActivity(intent);
                        break;
                    case indexPhone:
                        launchingActivity = true;
                        intent.setClass(MtMainActivity.this, MtScannerActivity.class);
                        startActivity(intent);
                        break;
                    case indexBack:

                        // launchTarget starts the configured target and calls finish, and then a
                        // worker thread opens the camera; cameraHasOpened later starts
                        // MtCameraActivity.
                        launchTarget();
                        new Thread() {
                            @Override
                            public void run() {
                                // The permission check runs off the main thread; on denial finish
                                // is posted to the handler so it runs on the main thread.
                                if (PermissionUtils.hasPermission(MtMainActivity.this, new String[]{Manifest.permission.CAMERA})) {
                                    CameraWrapper.getInstance().doOpenCamera(MtMainActivity.this);
                                } else {
                                    PermissionUtils.requestPermission(MtMainActivity.this, new PermissionListener() {
                                        @Override
                                        public void permissionGranted(@NonNull String[] permissions) {
                                            CameraWrapper.getInstance().doOpenCamera(MtMainActivity.this);
                                        }

                                        @Override
                                        public void permissionDenied(@NonNull final String[] permissions) {
                                            handler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    finish();
                                                }
                                            });
                                        }
                                    }, new String[]{Manifest.permission.CAMERA}, false, null);
                                }
                            }
                        }.start();
                        break;
                }
            }
        });
    }

    /**
     * 按配置启动目标应用或发送广播，然后关闭当前页面
     */
    private void launchTarget() {
        // Mode 1 launches a component by package and class, mode 2 sends a broadcast with extras
        // from a JSON string, and finish is called on every path.
        if (LaunchSettings.getLaunchMode() == 1) {
            String packageName = LaunchSettings.getTargetPackage();
            String className = LaunchSettings.getTargetClass();
            if (!StringUtils.isEmpty(packageName) && !StringUtils.isEmpty(className)) {
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                try {
                    // A class name that does not contain the package is treated as relative:
                    // package pkg with class Main gives pkg.Main, while pkg.Main stays as is.
                    String fullClassName = !className.contains(packageName) ? packageName + "." + className : className;
                    intent.setComponent(new ComponentName(packageName, fullClassName));
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // Only a missing activity is caught; the toast is queued and the activity
                    // still finishes below.
                    message = getString(R.string.no_found_activity);
                    handler.sendEmptyMessage(39);
                }
            } else {
                finish();
            }
        } else if (LaunchSettings.getLaunchMode() == 2 && !StringUtils.isEmpty(LaunchSettings.getBroadcastAction())) {
            Intent intent = new Intent();
            intent.setAction(LaunchSettings.getBroadcastAction());
            String extras = LaunchSettings.getExtrasJson();
            if (!StringUtils.isEmpty(extras)) {
                // The raw JSON goes in under cloud_key, and each top-level entry is also copied as
                // its own extra.
                intent.putExtra("cloud_key", extras);
                // Parsed into a raw HashMap; values of other types, such as nested objects, arrays
                // and numbers, which Gson by default parses as Double, are skipped by the branches
                // below.
                HashMap map = new Gson().fromJson(extras, HashMap.class);
                for (String key : (String[]) map.keySet().toArray(new String[0])) {
                    Object value = map.get(key);
                    if (value instanceof String) {
                        intent.putExtra(key, (String) map.get(key));
                    } else if (value instanceof Boolean) {
                        intent.putExtra(key, (Boolean) map.get(key));
                    } else if (value instanceof Integer) {
                        intent.putExtra(key, (Integer) map.get(key));
                    }
                }
            }
            // Sent whether or not any extras were set.
            sendBroadcast(intent);
        }
        finish();
    }

    public static void finishActivity() {

        // Finishes and forgets the tracked instance, or does nothing if none is held; onStop and
        // finishAllActivity both call this.
        if (currentActivity != null) {
            currentActivity.finish();
            currentActivity = null;
        }
    }

    public static void finishAllActivity() {

        // Each screen class keeps its own static finishActivity, and this one is closed last.
        MtAboutActivity.finishActivity();

        MtRequestActivity.finishActivity();

        MtScannerActivity.finishActivity();

        MtSetActivity.finishActivity();

        MtClauseActivity.finishActivity();

        MtPersonableActivity.finishActivity();

        finishActivity();
    }

    /** ***********************************CameraWrapper.CamOpenOverCallback***********************************************/
    @Override
    public void cameraHasOpened() {
        // Called back by CameraWrapper after doOpenCamera, which received this activity as its
        // callback.
        Intent intent = new Intent(this, MtCameraActivity.class);
        startActivity(intent);
        handler.post(new Runnable() {
            @Override
            public void run() {

            }
        });
    }

    @Override
    public void cameraIsOpen() {
        handler.post(new Runnable() {
            @Override
            public void run() {

            }
        });
    }
    /** ***********************************CameraWrapper.CamOpenOverCallback***********************************************/
    public BroadcastReceiver homeKeyReceiver = new BroadcastReceiver() {
        String SYSTEM_REASON = "reason";
        String SYSTEM_HOME_KEY = "homekey";
        String SYSTEM_RECENT_APPS = "recentapps";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(SYSTEM_REASON);
                // Only the Home reason closes the screens; other reasons, such as the recent apps
                // key, are ignored.
                if (SYSTEM_HOME_KEY.equals(reason)) {
                    finishAllActivity();
                }
            }
        }
    };
    @Override
    public void onDestroy() {

        super.onDestroy();
        unregisterReceiver(homeKeyReceiver);
        // Cleared only if it still points here, so a newer instance that set itself in initLayout
        // is kept.
        if (currentActivity == this) {
            currentActivity = null;
        }

    }
    @Override
    public void onPause() {
        super.onPause();

        // The flags are saved under the IMEI through SettingsStore; openYun and status are not in
        // this map and stay in MtUserInfo.
        if (state != null) {
            state.put("sos", sos);
            state.put("record", record);
            state.put("isNeedHelp", needHelp);
            state.put("autorun", autorun);
            state.put("comment", comment);
            state.put("report", report);
            state.put("chat", chat);
            SettingsStore.save(this, MtNetUtil.getInstance().getImei(), state);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the avatar from the current image URL each time the screen returns, so a URL
        // changed elsewhere is picked up.
        ImageLoaderUtils.loadImageView(this, MtUserInfo.getInstance().getImageUrl(), avatar);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stopping for any reason other than a marked launch, such as going to the background,
        // finishes this activity; the flag is reset for the next stop.
        if (!launchingActivity) {
            finishActivity();
        }
        launchingActivity = false;
    }
}
