/*
 * Collects the constants the app shares: broadcast action strings for camera, recording, SOS,
 * control status and ACC events, integer message codes, login type flags, numeric error codes,
 * callback codes, a key string and two agreement page addresses. None of it computes anything.
 * Senders and receivers agree only by comparing these exact strings and numbers, so changing a
 * value breaks any side that still uses the old one.
 */
package org.cyridor.hello.param;

public class MtConstants {

    public static final int ACTIVITY_POP_NONE = 0x00;//主页面不弹任何页面


    //视频
    public static final String ACTION_MT_COMMAND_VOICE = "android.intent.action.ACTION_MT_COMMAND_VOICE";// 返回聊天语音
    /**
     * Actions are matched on the string value, not the constant name, so where the two differ the
     * string is what counts.
     */
    public static final String ACTION_MT_COMPLETE_RECORD = "android.intent.action.ACTION_MT_COMPLETE_RECORD";// 视频录制完成
    public static final String ACTION_MT_TAKE_PICTURE = "android.intent.action.ACTION_MT_TAKE_PICTURE";// 返回聊天拍照事件
    public static final String ACTION_MT_RECORD_VIDEO = "android.intent.action.ACTION_MT_RECORD_VIDEO";// 返回聊天录像事件
    public static final String ACTION_MT_START_RECORD = "android.intent.action.ACTION_MT_START_RECORD";// 视频开始录制
    public static final String ACTION_MT_OPEN_SOS = "android.intent.action.ACTION_MT_OPEN_SOS";// sos打开
    public static final String ACTION_MT_CLOSE_SOS = "android.intent.action.ACTION_MT_CLOSE_SOS";// sos关闭
    public static final String ACTION_MT_PREPARE_RECORD = "android.intent.action.ACTION_MT_PREPARE_RECORD";// 返回视频录制准备事件
    public static final String ACTION_MT_CLOSE_CONNECT = "android.intent.action.ACTION_MT_CLOSE_CONNECT";// 关闭控件
    /**
     * These three use a com.zw prefix instead of the android.intent.action prefix that most
     * actions here use, so match them by their exact text.
     */
    public static final String ACTION_MT_WM_STOP_RECORDE = "com.zw.wm.recording.stop";  // 发送关闭循环录制
    public static final String ACTION_MT_DVR_STOP_RECORDE = "com.zw.dvr.recording.stop";// 发送关闭定时录制
    public static final String ACTION_MT_DVR_START_RECORDE = "com.zw.dvr.recording.start";// 发送开始定时录制
    public static final String ACTION_MT_PLEASE_OPEN_SUBCAMERA = "android.intent.action.PLEASE_OPEN_SUBCAMERA";
    //视频拍照、录像、点击聊天区域拍照发送的action
    public static final String ACTION_MT_POST_PICTURE = "android.intent.action.ACTION_MT_POST_PICTURE";
    public static final String ACTION_MT_POST_VIDEO = "android.intent.action.ACTION_MT_POST_VIDEO";


    //更新控件状态
    public static final String ACTION_MT_TIME = "time";// 时间
    /**
     * The string reads GET_CONNECT_STATUS, not GET_CONNECTED_STATUS.
     */
    public static final String ACTION_MT_GET_CONNECTED_STATUS = "android.intent.action.ACTION_MT_GET_CONNECT_STATUS";// 发送查询是否连接控件的广播
    /**
     * The string reads CONTROL_STATUS, not COMMAND_STATUS. It is also a different action from
     * ACTION_MT_COMMAND_GET_STATUS_RETURN, although both carry the same note.
     */
    public static final String ACTION_MT_COMMAND_STATUS = "android.intent.action.ACTION_MT_CONTROL_STATUS";// 返回控件状态广播
    /**
     * The string reads CONTROL_LINKED, not COMMAND_LINKED.
     */
    public static final String ACTION_MT_COMMAND_LINKED = "android.intent.action.ACTION_MT_CONTROL_LINKED";// 返回连接状态广播
    public static final String ACTION_MT_COMMAND_LEFT = "android.intent.action.ACTION_MT_COMMAND_LEFT";// 左灯
    public static final String ACTION_MT_COMMAND_RIGHT = "android.intent.action.ACTION_MT_COMMAND_RIGHT";// 右灯
    public static final String ACTION_MT_COMMAND_PLAY = "android.intent.action.ACTION_MT_COMMAND_PLAY";// play
    public static final String ACTION_MT_COMMAND_PHOTO = "android.intent.action.ACTION_MT_COMMAND_PHOTO";// 拍照
    public static final String ACTION_MT_COMMAND_TURN_LEFT = "android.intent.action.ACTION_MT_COMMAND_TURN_LEFT";// 左转
    public static final String ACTION_MT_COMMAND_TURN_RIGHT = "android.intent.action.ACTION_MT_COMMAND_TURN_RIGHT";// 右转
    public static final String ACTION_MT_COMMAND_SLEEP_IN = "android.intent.action.ACTION_MT_COMMAND_SLEEP_IN";// 休眠
    public static final String ACTION_MT_COMMAND_SLEEP_OUT = "android.intent.action.ACTION_MT_COMMAND_SLEEP_OUT";// 启动
    public static final String ACTION_MT_COMMAND_GET_STATUS = "android.intent.action.ACTION_MT_COMMAND_GET_STATUS";// 发送查询控件状态的广播
    public static final String ACTION_MT_COMMAND_GET_STATUS_RETURN = "android.intent.action.ACTION_MT_COMMAND_GET_STATUS_RETURN";// 返回控件状态广播


    //ACC_ON、ACC_OFF的action
    public static final String ACTION_RZ_COMMAND_SLEEP_IN = "android.intent.action.ACC_OFF_KEYEVENT";
    /**
     * The RZ pair reuses the MT sleep naming: the ACC_ON key event maps to SLEEP_OUT and the
     * ACC_OFF one, just above, maps to SLEEP_IN.
     */
    public static final String ACTION_RZ_COMMAND_SLEEP_OUT = "android.intent.action.ACC_ON_KEYEVENT";
    //拍照录像发送返回的action
    public static final String ACTION_RZ_POST_PHOTO = "com.wanma.action.POST_PHOTO";
    public static final String ACTION_RZ_POST_RECORD = "com.wanma.action.POST_RECORD";

    //ACC广播
    public static final String ACTION_RL_COMMAND_ACC_ON = "com.android.rmt.ACTION_ACC_ON";
    /**
     * A second ACC on/off pair under its own prefix, separate from the RZ key events above.
     */
    public static final String ACTION_RL_COMMAND_ACC_OFF = "com.android.rmt.ACTION_ACC_OFF";

    //发送文件
    public static final String ACTION_SEND_PICTURE = "sendPicture";
    /**
     * Like sendPicture above, this is a plain short word rather than a full action name.
     */
    public static final String ACTION_SEND_VIDEO = "sendVideo";

    public static final String ACTION_GONE_CHAT_VIEW = "android.intent.action.ACTION_GONE_CHAT_VIEW";
    public static final String ACTION_VISIBLE_CHAT_VIEW = "android.intent.action.ACTION_VISIBLE_CHAT_VIEW";


    /**
     * Addresses of the service agreement page and the privacy rules page.
     */
    public static final String URL_SERVICE = "https://agree.example/agreement/serviceAgreement.html";
    public static final String URL_PRIVACY = "https://agree.example/agreement/protectionRules.html";

    /**
     * The MESSAGE_ codes are all distinct but not in order (0x27 follows 0x29, and 0x33 comes
     * last), so check a new code against the whole list, not only the last value.
     */
    public static final int MESSAGE_MT_VIDEO_WATERMASK = 0X17;// 视频水印
    public static final int MESSAGE_MT_PICTURE_WATERMASK = 0X18;// 图片水印
    public static final int MESSAGE_UPDATE_APK = 0X28;//版本更新
    public static final int MESSAGE_MT_YUN = 0x29;//发送资源消息
    public static final int MESSAGE_MT_ERROR_TOAST = 0x27;//提示错误Toast

    public static final int MESSAGE_MT_MODIFIED = 0x24;//提示预览聊天界面视频添加水印修改
    public static final int MESSAGE_MT_CLEAR = 0x2b;//消除预览界面
    public static final int MESSAGE_MT_START_IMAGE = 0x2c;
    public static final int MESSAGE_MT_TEXT = 0X2d;
    public static final int MESSAGE_MT_IMG = 0X2e;
    public static final int MESSAGE_MT_HTML = 0X2f;
    public static final int MESSAGE_MT_RECORD = 0X31;
    public static final int MESSAGE_MT_RD_RECORD = 0x34;//定时录制广播接收
    public static final int MESSAGE_MT_RD_SEND = 0x35;//定时录制广播接收
    public static final int MESSAGE_MT_COMMENT = 0x36;
    public static final int MESSAGE_MT_REPORT = 0x37;//详情
    public static final int MESSAGE_MT_CHAT = 0x38;
    public static final int MESSAGE_MT_START_LOGIN_ACTIVITY = 0x39;//加载登录界面
    public static final int MESSAGE_MT_SOS = 0x33;// SOS操作

    /**
     * Small type flags kept apart from the MESSAGE_ codes.
     */
    public static final int TYPE_RELOGIN = 0x01;//重新登录
    public static final int TYPE_ACCOUNT_EXCEPTION = 0x02;

    /**
     * Each value is the number in its name without the leading zero; for example, ERROR_CODE_01030
     * is 1030.
     */
    public static final int ERROR_CODE_01003 = 1003;
    public static final int ERROR_CODE_01004 = 1004;
    public static final int ERROR_CODE_01005 = 1005;
    public static final int ERROR_CODE_01030 = 1030;

    /**
     * The key's value is its own name in lower case.
     */
    public static final String CLOUD_KEY = "cloud_key";

    /**
     * Callback result codes, all above 0x39, the highest MESSAGE_ code, so the two sets never
     * share a value.
     */
    public static final int CB_NO_THIS_USER = 0x81;//用户不存在
    public static final int CB_ERR_MSG_TOKEN = 0x83;
    public static final int CB_USER_IS_OFFLINE = 0x85;//用户不在线
    public static final int CB_NO_USER_IN_THIS_CHANNEL = 0x87;//用户不在频道内

}
