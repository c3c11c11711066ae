/*
 * Keeps one long-lived TCP link to a message server and reports its state and traffic through
 * SocketCallback. startConnect runs connect() on a new thread. connect() waits for a network,
 * opens the socket and starts a sender thread that drains the outgoing byte queue and a receiver
 * thread that pushes incoming lines into a bounded queue. It then queues a JSON "connect"
 * handshake and starts a 40-second resend timer. Lines are parsed on a pooled executor: while the
 * handshake is pending they count as login replies, and afterwards as commands, pushed messages,
 * error responses or kick-off notices. A successful login starts the heartbeat; I/O failures call
 * reconnect(), token errors go through RefreshToken first, and close() stops everything.
 */
package com.cyridor.library.yun.net.socket;

import android.content.Context;
import android.net.ConnectivityManager;

import com.cyridor.library.log.JMLog;
import com.cyridor.library.profile.MtNetUtil;
import com.cyridor.library.yun.MirrtalkIO;
import com.cyridor.library.yun.gps.TracingGpsInfo;
import com.cyridor.library.yun.gps.TracingRoute;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import org.cyridor.commonlibrary.json.GsonUtils;
import org.cyridor.commonlibrary.json.JsonUtils;
import org.cyridor.commonlibrary.pool.AppExecutors;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 在RTC登录服务器之后，启动AliveSocket
 *
 * 异常：
 * 服务器异常，原因有很多，断网/网络异常/被挤下线/重复登录/服务器问题等
 * 报错信息通过，onErr返回.故在onErr要处理异常
 *
 */
public final class AliveSocket {

    /**
     * Keys and "opt" values used in outgoing packets and server pushes; CONN_LOGIN and CONN_HEART
     * are the two opt values that genData writes.
     */
    private final static String CONN_LOGIN = "connect";
    private final static String CONN_HEART = "heart";
    private final static String BREAK_OFF_TYPE = "breakoffType";
    private final static String BREAK_OFF_HINT = "hint";
    private final static String BREAK_OFF= "breakoff";
    private final static String OPT_MSG = "opt";
    private final static String FROM_USER = "fromUser";
    private final static String ACCOUNT_ID = "accountID";
    private final static String MSG_TOKEN = "msgToken";
    private final static String GROUP_ID = "groupID";
    private final static String MSG_TYPE = "msgType";
    /**
     * A login reply with this code, or with ME01000, makes parseLogin refresh the token and
     * reconnect instead of reporting onDisconnect.
     */
    private final static String MSGTOKEN_EXPIRED = "ME01040";
    /**
     * handleErr maps each server ME01xxx code to one of these ints before passing it to onErr.
     */
    public final static int CB_ERR_ARGUMENT = 128;               // ME01000缺少必要参数
    public final static int CB_NO_THIS_USER = 129;               // ME01001账号不存在
    public final static int CB_ERR_SIGN = 130;                   // ME01002会话密钥匹配失败
    public final static int CB_ERR_MSG_TOKEN = 131;              // ME01003安全令牌匹配失败
    public final static int CB_NULL_OBJECT = 132;                // ME01004对象不存在（如群组）
    public final static int CB_USER_IS_OFFLINE = 133;            // ME01005被转发用户不在线
    public final static int CB_ERR_CHANNEL = 134;                // ME01006频道不存在
    public final static int CB_NO_USER_IN_THIS_CHANNEL = 135;    // ME01007用户不在该频道
    /**
     * parseJson passes these as the err argument of onErr: 0 for a plain reply that carries
     * ERRORCODE, and 1 to 3 for breakoffType 1 to 3.
     */
    public final static int TYPE_GENERAL_RESP = 0;               // 常规返回值
    public final static int TYPE_ACCOUNT_EXCEPTION = 2;          // 账号异常
    public final static int TYPE_RELOGIN = 1;                    // 需要重新登录
    public final static int TYPE_UPDATE_APP = 3;                 // 需要更新APP
    /**
     * writeSocket writes a packet in chunks no larger than this; for example, 2500 bytes go out as
     * 1024, 1024 and 452.
     */
    private static final int MAX_OUTPUT_BUFFER = 1024;           // 发送的最大缓存
    /**
     * connect sets both socket buffers to six times this value, which is 24576 bytes.
     */
    private static final int SOCKET_READ_MAX_INPUT_BUFFER = 1024 * 4;// 接受的最大缓存
    private static final String RESPONSE_MSG = "ERRORCODE";
    private final static String NO_THIS_USER = "ME01001";
    private final static String ERR_ARGUMENT = "ME01000";
    private final static String ERR_SIGN = "ME01002";
    private final static String ERR_MSG_TOKEN = "ME01003";
    private final static String ERR_CHANNEL = "ME01006";
    private final static String USER_IS_OFFLINE = "ME01005";
    private final static String NO_USER_IN_THIS_CHANNEL = "ME01007";
    private final static String NULL_OBJECT = "ME01004";

    /**
     * Received lines that start with these prefixes go to onCmd, with true for CMD and false for
     * MSG.
     */
    public final static String CMD = "CMD";
    public final static String MSG = "MSG";

    /**
     * Both the delay before the first handshake resend and the period between resends, in
     * milliseconds.
     */
    private static final int WAIT_FOR_CONN_RESPONSE = 40000;// 等待登录反馈时间
    private static final int MAX_LIST_LENGTH = 500;// 设置最大的存储长度
    private static final int IS_TIP_OFFLINE = 4;// 提示离线的conn次数
    /**
     * Written into every outgoing packet; close() clears it, and updateMsgToken reloads it from
     * MtNetUtil.
     */
    private String accountID = null;
    /**
     * Counts handshake resends from the conn timer; reset to 0 once a successful login reply is
     * handled.
     */
    private int times = 0;
    /**
     * True from the moment connect queues the handshake until its reply is handled; parseData uses
     * it to choose between parseLogin and parseJson.
     */
    private boolean isloging = false;
    /**
     * Loop condition for the sender and receiver threads; clearing it lets both threads leave
     * their loops.
     */
    private boolean running = false;
    /**
     * Tells SendThread that sendList holds data, so it does not have to take the list lock on
     * every poll.
     */
    private boolean hasNext = false;
    private TimerTask timerTask = null;
    private TimerTask connTask = null;
    private Timer timer;
    private Timer connTimer;
    private Thread receiveThread;
    private SendThread sendThread;
    private MtNetUtil.SocketConfig socketConfig;
    /**
     * FIFO of outgoing packets. The head is only peeked, and it is removed after writeSocket
     * succeeds, so a packet stays queued until it has been written.
     */
    private List<byte[]> sendList;
    private Socket socket;
    private SocketCallback callback;
    /**
     * Supplies a fresh token; its Result.code must be "0", and its msg is parsed as a string map
     * for socketConfig.
     */
    private RefreshToken refresh;
    /**
     * Hook that updateMsgToken calls on its own thread, so updateToken may block.
     */
    public interface RefreshToken {
        JsonUtils.Result updateToken();
    }

    /**
     * One shared parse job; the parsing flag keeps more than one copy from being queued on the
     * executor.
     */
    private final ParseRunnable parser = new ParseRunnable();
    private final AtomicBoolean parsing = new AtomicBoolean(false);
    /**
     * Only one reconnect thread may run at a time; later calls return at once until the running
     * one finishes.
     */
    private final AtomicBoolean reconnecting = new AtomicBoolean(false);
    /**
     * Volatile because close() sets it on one thread while connect() loops check it on another.
     */
    private volatile boolean closed = false;

    /**
     * Scratch containers that genData reuses; they are cleared before and after each packet is
     * built.
     */
    private Map<String, Object> gps;
    private List<Map<String, Object>> list;
    private Map<String, Object> map;

    /**
     * Used only as the exit condition of connect's socket-opening loop; connect resets it to false
     * right after the loop.
     */
    private boolean isConnected = false;
    /**
     * Holds up to 200 received lines; when it is full, the receiver starts the parser and then
     * blocks on put until space frees up.
     */
    private final BlockingQueue<String> revMsg = new ArrayBlockingQueue<>(200);// 收到的消息

    /**
     * These accessors use the same instance lock as the sendList methods, so the flag updates stay
     * consistent with the list.
     */
    private synchronized boolean isSocketRunning() {
        return running;
    }
    private synchronized void setSocketRunning(boolean isRunning) {
        this.running = isRunning;
    }
    private synchronized boolean isHasNext() {
        return hasNext;
    }
    private synchronized void setHasNext(boolean isHasNext) {
        this.hasNext = isHasNext;
    }

    /**
     * Not synchronized; it is read from the parser thread and written from the connect and parser
     * threads.
     */
    private boolean isLoging() { return isloging; }
    private void setLogin(boolean login) { isloging = login; }

    private void setKeepAliveTime() {
        startTiemr();
    }

    /**
     * Add element to list
     * @param date byte []
     */
    private synchronized void addToList(byte[] date) {
        // Created lazily, because cleanList sets the list to null.
        if (sendList == null) {
            sendList = new ArrayList<>();
        }
        sendList.add(date);
        // Raising the flag after the add makes the sender pick the packet up on its next 100 ms
        // cycle.
        setHasNext(true);
    }

    /**
     * read element from list
     * @return byte []
     */
    private synchronized byte[] getFromList() {
        // Returns the head without removing it; removeSendedElement drops it only after a
        // successful write.
        if (sendList != null && sendList.size() > 0) {
            return sendList.get(0);
        }
        return null;
    }

    /**
     *
     * @return ture -> success
     */
    private synchronized boolean removeSendedElement() {
        // Returns true only if a packet was removed. The flag is cleared once the list is empty,
        // and a null list is replaced by an empty one, which returns false.
        boolean isRemove = false;
        if (sendList != null) {
            if (sendList.size() > 0) {
                sendList.remove(0);
                isRemove = true;
            }
            if (sendList.size() == 0) {
                setHasNext(false);
            }
        } else {
            sendList = new ArrayList<>();
        }
        return isRemove;
    }

    // 获取Socket新消息
    private synchronized void setSocketReceiveList() {
        // Submits the parser only when lines are waiting and no parse is running. Lines that
        // arrive just as a parse finishes are handled on the receiver's next call, which comes
        // every cycle of about 200 ms.
        if (!revMsg.isEmpty() && parsing.compareAndSet(false, true)) {
            AppExecutors.getInstance().networkIO().execute(parser);
        }
    }

    private class ParseRunnable implements Runnable {
        @Override
        public void run() {
            // The flag is cleared only after the queue has been drained, so a new parse job can be
            // submitted from then on.
            parseData();
            parsing.set(false);
        }
    }

    private void parseData() {
        String msg;
        // poll does not block, so the job ends as soon as the queue is empty.
        while ((msg = revMsg.poll()) != null) {

            if (isLoging()) {
                // 登录返回值，方便判断
                JMLog.i("alive conn return: login");
                parseLogin(msg);
            } else {
                parseJson(msg);
            }
        }
    }

    /**
     * Reads the stream to its end and closes it. The bytes are decoded with the default charset,
     * or decoded again as gb2312 when the text mentions "gb2312" and not "utf-8". Returns null on
     * IOException.
     */
    private String readInputStream(InputStream inputStream){
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        byte[] data = new byte[1024];
        int count = -1;
        try {
            while ((count = inputStream.read(data)) != -1) {
                byteArrayOutputStream.write(data, 0, count);
            }
            inputStream.close();
            data = null;
            byte[] res = byteArrayOutputStream.toByteArray();
            byteArrayOutputStream.close();
            String temp = new String(res);
            if (temp.contains("utf-8")) {
                return temp;
            }
            if (temp.contains("gb2312")) {
                return new String(res, "gb2312");
            }
            return temp;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    private void parseLogin(String resp) {
        // A reply has arrived, so the handshake resend timer is stopped before the reply is
        // examined.
        cleanConnTask();
        cleanConnTimer();
        try {
            JSONObject object = new JSONObject(resp);
            // A reply without ERRORCODE, or one that is not JSON, throws JSONException and leads
            // to reconnect() in the catch.
            String errCode = object.getString(RESPONSE_MSG);
            if ("0".equals(errCode)) {
                if (isLoging()) {
                    // Repeats the timer cleanup and resets the resend counter on a pooled thread.
                    AppExecutors.getInstance().networkIO().execute(new Runnable() {
                        @Override
                        public void run() {
                            cleanConnTimer();
                            times = 0;
                            cleanConnTask();
                        }
                    });

                    // Later lines are now routed to parseJson.
                    setLogin(false);
                }
                // Starts the heartbeat; its first packet is queued immediately, because the timer
                // delay is 0.
                setKeepAliveTime();
                JMLog.i("cbmsg: "+"conn& shake hands succ");
                if (callback != null) {
                    JMLog.i("conn callback is not null.");
                    callback.onConnected();
                }
            } else {
                // 告知外界，让外界自己实现重连机制
                JMLog.w("login err");
                // Login was rejected: the socket is closed and both queues are emptied before
                // anything else is done.
                setLogin(false);
                closeSocket();
                cleanList();
                // For these two codes a new token is fetched on a separate thread and a reconnect
                // follows. Any other code only gives onDisconnect, so reconnecting is left to the
                // caller.
                if (ERR_ARGUMENT.equals(errCode) || MSGTOKEN_EXPIRED.equals(errCode)) {
                    // token过期
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            updateMsgToken();
                        }
                    }).start();
                } else {
                    if (callback != null) {
                        callback.onDisconnect();
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            JMLog.i("login exception");
            setLogin(false);
            // A reply that cannot be parsed is treated like a broken connection.
            reconnect();
        }
    }

    /**
     * Asks the hook for a token. On code "0", the parsed map is handed to socketConfig. If
     * socketConfig accepts it, accountID is reloaded and connect runs on a new thread, reporting
     * onReconnecting or onDisconnect. A non-"0" code goes to handleErr, and a null hook is only
     * logged, with no callback.
     */
    private void updateMsgToken() {
        if (refresh != null) {
            JsonUtils.Result result = refresh.updateToken();
            if ("0".equals(result.code)) {
                Map<String, String> maps = GsonUtils.gsonToMaps(result.msg, String.class);
               if (socketConfig.refreshMsgToken(maps)) {
                   JMLog.i("update msgToken");
                   accountID = MtNetUtil.getInstance().getAccountID();
                   new Thread(new Runnable() {
                       @Override
                       public void run() {
                           if (connect()) {
                               if (callback != null) {
                                   callback.onReconnecting();
                               }
                           } else {
                               if (callback != null) {
                                   callback.onDisconnect();
                               }
                           }
                       }
                   }).start();
               } else if (callback != null) {
                   callback.onDisconnect();
               }
            } else {
                handleErr(result.code, result.msg);
            }
        } else {
            JMLog.w("null refresh");
        }
    }

    /**
     * 服务器主动推送消息
     * @param resp String
     */
    private void parseJson(String resp) {
        // The order of checks matters. CMD and MSG prefixes go first; with a null callback they
        // fall through to the later checks.
        try {
            // 自定义信息
            if (resp.startsWith(CMD)) {
                if (callback != null) {
                    callback.onCmd(resp, true);
                    return;
                }
            }
            if (resp.startsWith(MSG)) {
                if (callback != null) {
                    callback.onCmd(resp, false);
                    return;
                }
            }
            // A substring test: lines without "opt" anywhere are reported only if they contain
            // ERRORCODE, passing the whole line as msg; all other such lines are dropped.
            if (!resp.contains(OPT_MSG)) {
                // 接收到一般消息
                if (resp.contains(RESPONSE_MSG)) {
                    // 返回值
                    doErrCb(TYPE_GENERAL_RESP,resp);
                }
                return;
            }
            JSONObject object = new JSONObject(resp);
            String opt = object.getString(OPT_MSG);
            // A kick-off notice. Types 1 to 3 are only reported through onErr. Any other type
            // tears down the heartbeat, socket and queues, then refreshes the token and
            // reconnects.
            if (BREAK_OFF.equals(opt)) {
                // 被踢
                JMLog.i("break off");
                int type = object.getInt(BREAK_OFF_TYPE);
                switch (type) {
                case 1:
                    // 可以接收的异常
                    doErrCb(TYPE_RELOGIN, object.getString(BREAK_OFF_HINT));
                    break;
                case 2:
                    // 账号异常
                    doErrCb(TYPE_ACCOUNT_EXCEPTION, object.getString(BREAK_OFF_HINT));
                    break;
                case 3:
                    // 提示新版本 更新app
                    doErrCb(TYPE_UPDATE_APP, object.getString(BREAK_OFF_HINT));
                    break;
                default:
                    cleanTimerTask();
                    cleanTimer();
                    closeSocket();
                    cleanList();
                    // 防止在事件通知线程中出现线程阻塞
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            updateMsgToken();
                        }
                    }).start();
                    break;
                }
            } else {
                // Any other opt value is treated as a chat message; fromUser and msgType must be
                // present, or the line is dropped in the catch.
                String fromUser = object.getString(FROM_USER);
                String msgType = object.getString(MSG_TYPE);
                if (callback != null) {
                    callback.onMsg(msgType, fromUser, resp);
                }
            }
        } catch (Exception e) {
            JMLog.i("a err msg: " + resp);
            e.printStackTrace();
        }
    }

    /**
     * Codes without a mapping are only logged, and no callback is made.
     */
    private void handleErr(String errCode, String msg) {
        JMLog.i("has a err: " + errCode + ", " + msg);
        if (ERR_ARGUMENT.equals(errCode)) {
            doErrCb(CB_ERR_ARGUMENT, msg);
        } else if (NO_THIS_USER.equals(errCode)) {
            doErrCb(CB_NO_THIS_USER, msg);
        } else if (ERR_SIGN.equals(errCode)) {
            doErrCb(CB_ERR_SIGN, msg);
        } else if (ERR_MSG_TOKEN.equals(errCode)) {
            doErrCb(CB_ERR_MSG_TOKEN, msg);
        } else if (NULL_OBJECT.equals(errCode)) {
            doErrCb(CB_NULL_OBJECT, msg);
        } else if (USER_IS_OFFLINE.equals(errCode)) {
            doErrCb(CB_USER_IS_OFFLINE, msg);
        } else if (ERR_CHANNEL.equals(errCode)){
            doErrCb(CB_ERR_CHANNEL, msg);
        } else if (NO_USER_IN_THIS_CHANNEL.equals(errCode)){
            doErrCb(CB_NO_USER_IN_THIS_CHANNEL, msg);
        } else {
            JMLog.i("no such err code");
        }
    }

    private void doErrCb(int err, String msg) {
        if (callback != null) {
            callback.onErr(err, msg);
        } else {
            JMLog.i("callback is null");
        }
    }

    /**
     * True if Wi-Fi or mobile data is connected. It is also true when no context is set, so
     * connect does not wait.
     */
    private boolean hasNetwork() {
        if (MirrtalkIO.context != null) {
            ConnectivityManager cm = (ConnectivityManager) MirrtalkIO.context.getSystemService(Context.CONNECTIVITY_SERVICE);
            Boolean isWifiNetWork = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null && cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected();
            Boolean isGPRSNetWork = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null && cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnected();
            JMLog.i("wifi: " + isWifiNetWork + "  mobile: " + isGPRSNetWork);
            return(isWifiNetWork | isGPRSNetWork);
        }
        return true;
    }

    /**
     *
     * @return ture： 成功
     */
    private boolean connect() {
        // Returns false without a config. Otherwise it returns false only when closed, when an
        // argument is missing, or when the address is invalid.
        if (socketConfig == null) {
            JMLog.i("null config");
            return false;
        }

        String ip = socketConfig.getServer();
        int port = socketConfig.getPort();
        String token = socketConfig.getMsgToken();

        // 发送首次握手消息
        if (sendList == null) {
            // List未创建，则创建
            sendList = new ArrayList<>();
        } else {
            // 有数据，则需要清除
            if (sendList.size() > 0) {
                sendList.clear();
            }
        }

        // Polls for a network every 5 s and returns only if a required argument is missing. An
        // interrupt ends the waiting, and the code goes on to the connect attempt.
        try {
            while (! hasNetwork()) {
                if (ip == null || port < 0 || accountID == null || token == null) {
                    JMLog.i("null arg, return.");
                    return false;
                }
                Thread.sleep(5000);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // 开始尝试连接
        while (!isConnected) {
            try {
                Thread.sleep(500);
                if (closed) {
                    return false;
                }

                if (socket == null) {
                    if (ip != null && port >= 0) {
                        socket = new Socket(ip, port);
                        socket.setReceiveBufferSize(SOCKET_READ_MAX_INPUT_BUFFER * 6);
                        socket.setSendBufferSize(SOCKET_READ_MAX_INPUT_BUFFER * 6);
                        isConnected = true;
                        JMLog.d("soc succ: " + ip + ":" + port);
                    } else {
                        JMLog.w("url or port is null");
                        // An invalid address shuts the whole object down, which also drops the
                        // callback.
                        close();
                        return false;
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                JMLog.i("conn exception: "+ip+":"+port);
                try {
                    Thread.sleep(5000);
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // Reset so that the next call to connect enters the loop again.
        isConnected = false;
        // close() was called while the socket was opening, so the new socket is released.
        if (closed) {
            closeSocket();
            return false;
        }

        // 发送后，利用timer控制执行时间
        if (socket != null) {
            // The running flag is set before the threads start, because both loops exit as soon as
            // they see it false.
            setSocketRunning(true);
            startSendThread();
            startReceiveThread();
        }

        // 开始发送握手数据
        setLogin(true);
        JMLog.i("send alive conn msg.");
        addToList(genData(CONN_LOGIN));

        if (isLoging()) {
            // 未收到登录反馈时定时重发握手数据
            startConnTimer();
        }

        return true;
    }


    /**
     * Tears down and reconnects on a new thread, so that the failing sender or receiver thread
     * that called this is not blocked. The timers are stopped first, so no heartbeat or handshake
     * is queued for the dying socket. The finally block releases the flag even if connect throws.
     */
    private synchronized void reconnect() {
        // 执行重连，前提就是网络保证正常，才能执行重连操作
        JMLog.i("reconnect");
        if (!reconnecting.compareAndSet(false, true)) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                cleanConnTask();
                cleanTimerTask();
                cleanConnTimer();
                cleanTimer();
                closeSocket();
                cleanList();
                if (connect()) {
                    if (callback != null) {
                        callback.onReconnecting();
                    }
                } else {
                    if (callback != null) {
                        callback.onDisconnect();
                    }
                }
                } finally {
                    reconnecting.set(false);
                }
            }
        }).start();
    }

    /**
     *
     * @param msg 直接发送需要发送的指令实体
     */
    public void send(String msg) {
        // The text is encoded with the default charset and queued behind earlier packets;
        // writeSocket adds the newline that ends it.
        addToList(msg.getBytes());
    }

    /**
     * Reuses the three scratch containers, creating any that do not exist yet.
     */
    private void clearData() {
        if (map == null) {
            map = new LinkedHashMap<>();
        } else {
            map.clear();
        }
        if (list == null) {
            list = new ArrayList<>();
        } else {
            list.clear();
        }
        if (gps == null) {
            gps = new LinkedHashMap<>();
        } else {
            gps.clear();
        }

    }

    /**
     * 生成发送的数据
     * @param cmd String
     * @return byte []
     */
    private byte[] genData(String cmd) {
        // Builds one JSON packet with keys opt, accountID, msgToken (if a config is set) and
        // timestamp in seconds, in insertion order. A heartbeat adds "gps" as a one-element array
        // of T, N, E, V, D and A. A handshake adds flat lat and lon.
        clearData();
        map.put(OPT_MSG, cmd);
        map.put(ACCOUNT_ID, this.accountID);
        if (this.socketConfig == null) {
            JMLog.e("err : null msg token");
        } else {
            map.put(MSG_TOKEN, this.socketConfig.getMsgToken());
        }
        map.put("timestamp", System.currentTimeMillis() / 1000);
        // This local variable hides the gps field, so the field is reached through this.gps in the
        // lines below.
        TracingGpsInfo gps = TracingRoute.requestPicLocation();
        if (CONN_HEART.equals(cmd)) {
            this.gps.put("T", gps.getTime());
            this.gps.put("N", gps.getLat());
            this.gps.put("E", gps.getLon());
            this.gps.put("V", gps.getSpeed());
            this.gps.put("D", gps.getBearing());
            this.gps.put("A", gps.getAltitude());
            list.add(this.gps);
            map.put("gps", list);
        } else if (CONN_LOGIN.equals(cmd)) {
            map.put("lat", gps.getLat());
            map.put("lon", gps.getLon());
        }

        String temp = GsonUtils.gsonString(map);
        // Cleared after serialization, so the reused containers keep nothing between packets.
        clearData();
        return temp.getBytes();
    }

    /*
     *启动socket 发送多线程
     */
    private class SendThread extends Thread {
        @Override
        public void run() {
            // Polls every 100 ms and sends at most one packet per cycle. A failed write is not
            // removed here; writeSocket has already started a reconnect.
            while (isSocketRunning()) {
                if (isHasNext()) {
                    if (writeSocket(getFromList())) {
                        // 成功则移除首发指令，并设置发送成功
                        removeSendedElement();
                    }
                }
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    JMLog.i("Send err: " + e.toString());
                }
            }
        }
    }

    private void startReceiveThread() {
        // A thread is created only when none is recorded; closeSocket clears the references, so
        // each new connection gets fresh threads.
        if (receiveThread == null) {
            receiveThread = new Thread(receiveRunnable, "receiveRunnable");// 安卓：命名线程方式.
            receiveThread.setDaemon(true);
            receiveThread.start();
        }
    }

    /*
     * 开启发送
     */
    private void startSendThread() {
        // Same rule as the receiver: closeSocket sets this to null, so the next connect creates a
        // new thread.
        if (sendThread == null) {
            sendThread = new SendThread();
            sendThread.setDaemon(true);
            sendThread.start();
        }
    }

    /**
     * Returns true only after the whole packet and its newline have been flushed. A null socket or
     * null data returns false and leaves the packet queued. An IOException stops the loops and
     * starts a reconnect.
     */
    private synchronized boolean writeSocket(byte [] dataArray) {
        try {
            if (socket != null) {
                OutputStream os = socket.getOutputStream();
                if (dataArray != null) {
                    int totalSend = dataArray.length;/*Total send byte*/
                    int perSendByte = MAX_OUTPUT_BUFFER;/*Limit send byte*/
                    int alSended = 0;
                    int willSendByte = 0;

                    while(alSended != totalSend) {

                        // Sends a full chunk or what is left; for example, 1500 bytes go out as
                        // 1024 and then 476.
                        willSendByte = perSendByte < totalSend - alSended ? perSendByte: totalSend - alSended;

                        os.write(dataArray, alSended, willSendByte);
                        alSended += willSendByte;
                    }
                    // 关键点：需要并加上 \n回车
                    os.write("\n".getBytes());
                    os.flush();
                    return true;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            JMLog.i("send err");
            setSocketRunning(false);
            reconnect();
            return false;
        }
        return false;
    }

    /**
     * Reads only the bytes already available, in buffers of length bytes, then splits them into
     * lines. A line cut off at the end of the available data comes back as a partial line.
     */
    private synchronized ArrayList<String> input2Byte(InputStream is, int length) {

        ArrayList<String> a = new ArrayList<>();
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] data = new byte [length];
            int readBytes = 0;
            while (is.available() >  0) {
                readBytes = is.read(data);
                baos.write(data, 0, readBytes);
            }
            baos.flush();
            data = null;
            data = baos.toByteArray();

            BufferedReader dis = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(data)));
            String rs = null;
            while ((rs = dis.readLine()) != null) {
                a.add(rs);
            }

        } catch (IOException e) {
            JMLog.e(""+ e);
            e.printStackTrace();
        }
        return a;
    }

    /**
     * One shared runnable. Its is and br fields outlive a thread, so the finally block sets them
     * to null, and the next thread then fetches the stream of the new socket.
     */
    private final Runnable receiveRunnable = new Runnable() {

        private InputStream is = null;
        private BufferedReader br = null;
        String line = null;
        @Override
        public void run() {
            try {

                // The loop ends when the socket reference is cleared or running is cleared; each
                // pass ends with a 200 ms sleep.
                while (socket != null && isSocketRunning()) {
                    if (is == null) {
                        is = socket.getInputStream();
                        if (is != null) {
                            br = new BufferedReader(new InputStreamReader(is));
                        }
                    }
                    if (is != null && br != null) {
                        // Drains every line that is ready. When readLine returns null at end of
                        // stream, the inner loop ends, but the outer loop keeps going until the
                        // running flag changes.
                        while (is.available() > 0  || br.ready()) {
                            line = br.readLine();
                            if (line != null) {
                                // The queue is full: the parser is started, there is a 500 ms
                                // pause, and then put blocks until the parser has made room.
                                if (! revMsg.offer(line)) {
                                    setSocketReceiveList();
                                    JMLog.w("wait ... ");
                                    Thread.sleep(500);
                                    revMsg.put(line);
                                }
                            } else {
                                break;
                            }
                        }
                        setSocketReceiveList();
                    } else {
                        JMLog.w("reinit is");
                        is = socket.getInputStream();
                        if (is != null) {
                            br = new BufferedReader(new InputStreamReader(is));
                        }
                    }
                    Thread.sleep(200);
                }
            } catch (Exception e) {
                e.printStackTrace();
                JMLog.e("rec err: " + e.toString());
                try {
                    if (is != null) {
                        JMLog.i("close 1");
                        is.close();
                        is = null;
                    }
                    if (br != null) {
                        JMLog.i("close 2");
                        br.close();
                        br = null;
                    }
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
                setSocketRunning(false);
                reconnect();
            } finally {
                try {
                    if (is != null) {
                        JMLog.i("close 3");
                        is.close();
                        is = null;
                    }
                    if (br != null) {
                        JMLog.i("close 4");
                        br.close();
                        br = null;
                    }
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
    };

    /**
     * 心跳数据包
     */
    private void startTiemr() {
        // Creates the task and the timer only when they are absent, so repeated login successes do
        // not add a second schedule. The period is getHeart() seconds; for example, 30 gives a
        // heartbeat every 30000 ms, with the first one sent at once.
        JMLog.i("start heart task");
        if (timerTask == null) {
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    JMLog.d("alive heart msg");
                    addToList(genData(CONN_HEART));
                }
            };
        }

        if (timer == null) {
            timer = new Timer();
            timer.schedule(timerTask, 0, socketConfig.getHeart() * 1000);
        }
    }

    /**
     * conn msg时间间隔
     */
    private void startConnTimer() {
        // Resends the handshake 40 s after connect and then every 40 s until parseLogin cancels
        // it, counting the resends in times.
        JMLog.i("start conn task");
        if (connTask == null) {
            connTask = new TimerTask() {

                @Override
                public void run() {
                    JMLog.i("conn times: "+times);
                    if (times != IS_TIP_OFFLINE) {
                        addToList(genData(CONN_LOGIN));
                    } else {
                        addToList(genData(CONN_LOGIN));
                    }

                    times++;
                }
            };
        }
        if (connTimer == null && connTask != null) {
            connTimer = new Timer();
            connTimer.schedule(connTask, WAIT_FOR_CONN_RESPONSE, WAIT_FOR_CONN_RESPONSE);
        }
    }

    /**
     * A cancelled Timer cannot schedule again, so the reference is set to null, and startTiemr
     * then builds a new one.
     */
    private void cleanTimer() {
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }

    /**
     * A cancelled TimerTask cannot be scheduled again, so it is set to null to force startTiemr to
     * create a new one.
     */
    private void cleanTimerTask() {
        JMLog.i("clean heart task");
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }

    private void cleanConnTimer() {
        if (connTimer != null) {
            connTimer.cancel();
            connTimer.purge();
            connTimer = null;
        }
    }

    private void cleanConnTask() {
        JMLog.i("clean conn task");
        if (connTask != null) {
            connTask.cancel();
            connTask = null;
        }
    }

    /**
     * Drops both unsent packets and received lines that were not parsed yet. addToList recreates
     * the send list when needed.
     */
    private void cleanList() {
        if (sendList != null) {
            sendList.clear();
            sendList = null;
        }
        setHasNext(false);
        revMsg.clear();
    }

    /**
     * The running flag is cleared first so both loops stop. The 500 ms pause lets them finish
     * their current sleep before they are interrupted. Setting the thread references to null makes
     * the next connect start new threads.
     */
    private void closeSocket() {

        JMLog.i("close socket");
        setSocketRunning(false);

        try {
            if (sendThread != null && receiveThread != null) {
                Thread.sleep(500);
                sendThread.interrupt();
                receiveThread.interrupt();
            }
        } catch (Exception e) {
            e.printStackTrace();
            sendThread = null;
            receiveThread = null;
        }
        sendThread = null;
        receiveThread = null;



        try {
            if (socket != null) {
                socket.close();
                socket = null;
            }
        } catch (IOException e) {
            e.printStackTrace();
            JMLog.i("close socket" + e);
        } finally {
            // If close failed, one more attempt is made; the reference is set to null either way.
            if (socket != null && ! socket.isClosed()) {
                try {
                    socket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            socket = null;
        }
    }

    /**
     * closed is set first, so connect loops on other threads give up. The timers are stopped
     * before the socket, so nothing more gets queued. The callback is dropped, so no further
     * events are reported. startConnect can reopen the object later.
     */
    public void close() {
        JMLog.i("exit alive socket");
        closed = true;
        cleanConnTask();
        cleanTimerTask();
        cleanConnTimer();
        cleanTimer();
        cleanList();
        closeSocket();
        receiveThread = null;
        sendThread = null;
        if (callback != null) {
            callback = null;
        }
        accountID = null;
        JMLog.i("exit");
    }

    /**
     * 启动登录服务器
     * @param id   String
     * @param cb   SocketCallback
     * @param config SocketConfig
     */
    public void startConnect(final String id, SocketCallback cb, MtNetUtil.SocketConfig config, RefreshToken refreshToken) {
        // onConnecting is reported here on the calling thread and again from the worker thread
        // when connect succeeds. closed is reset, so a previous close() does not stop this
        // attempt.
        JMLog.i("Alive socket start connect");
        if (cb == null) {
            JMLog.i("callback is null");
        } else {
            cb.onConnecting();
        }
        closed = false;
        callback = cb;
        accountID = id;
        socketConfig = config;
        refresh = refreshToken;
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (connect()) {
                    if (callback != null) {
                        callback.onConnecting();
                    }

                } else {
                    if (callback != null) {
                        callback.onDisconnect();
                    }
                }
            }
        }).start();
    }
}
