/*
 * Keeps a GPS reporting socket open through the MLCP library and rebuilds it with a fresh token
 * when it fails. init opens the connection with the server settings from the login response, and
 * MLCPCallback reacts to status events by sending a login frame on connect and a GPS or empty
 * frame on each heart event. Read, write and heart errors and network changes call reConnectMlcp,
 * which closes the socket and starts a daemon thread that fetches a new token over HTTP and then
 * calls init again. All state is static, and progress is reported through DCWorkControl status
 * numbers.
 */
package com.cyridor.library.dcloud.net;

import android.content.Context;

import com.cyridor.library.dcloud.data.response.DCRspGpsToken;
import com.cyridor.library.dcloud.gps.DCGps;
import com.cyridor.library.dcloud.net.http.DCNetWrapper;
import com.cyridor.library.dcloud.param.DCBootConfig;
import com.cyridor.library.dcloud.param.DCConstants;
import com.cyridor.library.dcloud.param.DCParameterConfig;
import com.cyridor.library.dcloud.param.DCWorkControl;
import com.cyridor.library.dcloud.util.DCByteUtil;
import com.cyridor.library.dcloud.util.DCGsonUtil;
import com.cyridor.library.dcloud.util.DCNetUtil;
import com.cyridor.library.dcloud.util.DCNumUtil;
import com.cyridor.library.dcloud.util.DCStrUtil;
import com.cyridor.library.log.JMLog;

import org.fenberex.mlcp.MLCP;
import org.fenberex.mlcp.interfaces.MLCPInterface;
import org.cyridor.commonlibrary.json.JsonUtils;

/**
 * 镜通推送
 */
public class DCMlcp {

    /**
     * One-byte action codes placed after the two-byte header: shake carries the login payload,
     * heart an empty frame, and send a GPS status.
     */
    private static final byte[] MTTPS_ACTION_SHAKE = {0x00};
    private static final byte[] MTTPS_ACTION_HEART = {0x01};
    private static final byte[] MTTPS_ACTION_SEND = {0x02};
    private static final byte[] MTTPSHeader = {0x10, 0x00};

    /**
     * Null between destroy and init; init builds a new one only when this is null, so a repeated
     * init does not open a second connection.
     */
    private static MLCP mlcp = null;
    /**
     * Last status passed to the callback; sendData only writes when it is at least
     * MLCP_SOCKET_CONNECTED.
     */
    private static int mlcpStatus = MLCP.MLCP_SOCKET_NOT_CONNECT;

    /**
     * Volatile because destroy and getGpsToken replace it from other threads; the loop compares
     * itself to this field, so only the newest thread keeps running.
     */
    private static volatile Thread getGpsTokenThread = null;

    /**
     * Saved by init and used by the token thread for the network check and for the later init
     * call.
     */
    private static Context context = null;

    /**
     * While either flag is true the callback ignores every event; init clears both.
     */
    private static boolean reConnectMlcp = false;
    private static boolean destroyMlcp = false;

    private static final Runnable getGpsTokenRunnable = new Runnable() {
        @Override
        public void run() {
            // Retries every 10 s until a token is accepted. reqGpsToken sets 12 and calls init,
            // which sets 13 and ends the loop. A failure sets 11 and no network sets 10, and both
            // keep looping. destroy() ends the loop by taking the thread's place away.
            while (Thread.currentThread() == getGpsTokenThread && 12 > DCWorkControl.getWorkStatus()) {
                if (DCNetUtil.isNetworkAvailable(context)) {
                    reqGpsToken();
                } else {
                    DCWorkControl.setWorkStatus(10);
                }
                // The 10 s pause also follows a success, after which the loop condition fails
                // because init has set 13.
                try {
                    Thread.sleep(10000L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    private static boolean isDestroyMlcp() {
        return destroyMlcp;
    }

    private static void setDestroyMlcp(boolean destroyMlcp) {
        DCMlcp.destroyMlcp = destroyMlcp;
    }

    private static boolean isReConnectMlcp() {
        return reConnectMlcp;
    }

    private static void setReConnectMlcp(boolean reConnectMlcp) {
        DCMlcp.reConnectMlcp = reConnectMlcp;
    }

    /**
     * The flags are cleared and 13 is set before connecting. If the login response or its GPS
     * server is missing, the resulting exception is caught and the status becomes 15.
     */
    public static void init(Context pContext) {
        try {
            setReConnectMlcp(false);
            setDestroyMlcp(false);
            DCWorkControl.setWorkStatus(13);
            context = pContext;
            if (null == mlcp) {
                mlcp = new MLCP(pContext, DCConstants.MLCP_NAME, false);
                mlcp.setProtocolEventHandler(new MLCPCallback());
                mlcp.connect(DCParameterConfig.getDcRspLogin().getGpsServer().getUrl(), DCParameterConfig.getDcRspLogin().getGpsServer().getPort(),
                        DCParameterConfig.getDcRspLogin().getGpsServer().getHeart(),
                        DCParameterConfig.getDcRspLogin().getGpsServer().getAskTime());
            }
        } catch (Exception e) {
            JMLog.e("DCMlcp init err");
            DCWorkControl.setWorkStatus(15);
            e.printStackTrace();
        }
    }

    /**
     * Returns false only when close throws. It also ends a pending token request (reConnectMlcp
     * starts a new one after it). With mlcp null, nothing else changes.
     */
    public static boolean destroy() {
        boolean result = true;
        try {
            setDestroyMlcp(true);
            // Nulling the field stops the token loop at its next check and keeps a request still
            // in flight from calling init; it does not interrupt the sleep.
            getGpsTokenThread = null;
            if (null != mlcp) {
                mlcp.close();
                mlcp = null;
                // Reset so that sendData refuses until a new connected event arrives.
                setMlcpStatus(MLCP.MLCP_SOCKET_NOT_CONNECT);
            }
        } catch (Exception e) {
            JMLog.e("DCMlcp destroy err");
            result = false;
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Sends a 7-byte frame: header, heart action and a length of 0. It returns false when not
     * connected.
     */
    private static boolean sendGpsDataNull() {
        boolean result = false;
        try {
            result = sendData(packageMTTPSDataNull(DCMlcp.MTTPS_ACTION_HEART));
        } catch (Exception e) {
            JMLog.e("sendGpsDataNull err");
            e.printStackTrace();
        }
        return result;
    }

    private static boolean sendGpsData(byte[] data) {
        boolean result = false;
        try {
            result = sendData(packageMTTPSData(data, DCMlcp.MTTPS_ACTION_SEND));
        } catch (Exception e) {
            JMLog.e("sendGpsData err");
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Layout is 2 header bytes, 1 action byte and 4 length bytes, with no payload.
     */
    private static byte[] packageMTTPSDataNull(byte[] action) {
        byte[] lenth = DCNumUtil.intTo4Bytes(0);
        byte[] data = DCByteUtil.spliceBytes(MTTPSHeader, action);
        data = DCByteUtil.spliceBytes(data, lenth);
        return data;
    }

    /**
     * Same layout as the empty frame with the payload appended, so a 20-byte payload gives 2 + 1 +
     * 4 + 20 = 27 bytes. A null payload throws, and the callers catch this.
     */
    private static byte[] packageMTTPSData(byte[] data, byte[] action) {
        byte[] lenth = DCNumUtil.intTo4Bytes(data.length);
        byte[] send = DCByteUtil.spliceBytes(MTTPSHeader, action);
        send = DCByteUtil.spliceBytes(send, lenth);
        send = DCByteUtil.spliceBytes(send, data);
        return send;
    }

    /**
     * Locks on the class so frames from different callers are written one at a time. It returns
     * the library's send result, or false while not connected.
     */
    private static synchronized boolean sendData(byte[] data) {
        // 9 及以上表示已连接
        if (MLCP.MLCP_SOCKET_CONNECTED <= getMlcpStatus() && null != mlcp) {
            return mlcp.send(data);
        }
        return false;
    }

    private static int getMlcpStatus() {
        return mlcpStatus;
    }

    private static void setMlcpStatus(int mlcpStatus) {
        DCMlcp.mlcpStatus = mlcpStatus;
    }

    /**
     * Builds "M=<id>&A=<account>&N=<token>" in the platform default charset; a null value appears
     * as the text null. The token is the one stored by parseGpsToken.
     */
    private static byte[] packageLoginData() {
        String loginStr = "M=" + DCBootConfig.getMirrTalkID() + "&A=" + DCBootConfig.getAccountID() +
                "&N=" + DCParameterConfig.getDcRspLogin().getGpsServer().getGpsToken();
        return loginStr.getBytes();
    }

    private static boolean loginDCMLCP() {
        boolean result = false;
        try {
            result = sendData(packageMTTPSData(packageLoginData(), DCMlcp.MTTPS_ACTION_SHAKE));
            // Status 16 is set as soon as send returns, whether or not it succeeded.
            DCWorkControl.setWorkStatus(16);
        } catch (Exception e) {
            JMLog.e("loginDCMLCP err");
            e.printStackTrace();
        }
        return result;
    }

    /**
     * The status is stored before the switch so that sendData sees it, but nothing at all is
     * stored while a reconnect or destroy flag is set, because the close that follows would
     * otherwise raise fresh events.
     */
    private static class MLCPCallback implements MLCPInterface {
        @Override
        public void socketNotify(String name, int mlcpStatus, byte[] bytes) {
            if (!isReConnectMlcp() && !isDestroyMlcp()) {
                setMlcpStatus(mlcpStatus);
                switch (mlcpStatus) {
                    case MLCP.MLCP_SOCKET_NOT_CONNECT:                   //条条 初始化状态
                        JMLog.d("socketNotify MLCP_SOCKET_NOT_CONNECT ");
                        break;
                    // Disconnect and connect failure only set 15 and do not reconnect here.
                    case MLCP.MLCP_SOCKET_DISCONNECT:                    //条条 socket 断开事件
                        JMLog.d("socketNotify MLCP_SOCKET_DISCONNECT ");
                        DCWorkControl.setWorkStatus(15);
                        break;
                    case MLCP.MLCP_SOCKET_CONNECTING:                   //条条 连接中
                        JMLog.d("socketNotify MLCP_SOCKET_CONNECTING ");
                        break;
                    case MLCP.MLCP_SOCKET_CONNECT_FAILED:                       //条条 连接失败
                        JMLog.d("socketNotify MLCP_SOCKET_CONNECT_FAILED ");
                        DCWorkControl.setWorkStatus(15);
                        break;
                    case MLCP.MLCP_SOCKET_CLOSE:                             //条条  service关闭socket
                        JMLog.d("socketNotify MLCP_SOCKET_CLOSE ");
                        break;
                    case MLCP.MLCP_SOCKET_WRITE_ERR:                             //镜通 发送数据失败
                        JMLog.d("socketNotify MLCP_SOCKET_WRITE_ERR ");
                        // Write, read and heart errors all rebuild the connection through
                        // reConnectMlcp.
                        reConnectMlcp();
                        break;
                    case MLCP.MLCP_SOCKET_READ_ERR:                       //条条 读取数据失败
                        JMLog.d("socketNotify MLCP_SOCKET_READ_ERR ");
                        reConnectMlcp();
                        break;
                    case MLCP.MLCP_SOCKET_HEART_ERR:                       //镜通 心跳失败(没有应答心跳)
                        JMLog.d("socketNotify MLCP_SOCKET_HEART_ERR ");
                        reConnectMlcp();
                        break;
                    case MLCP.MLCP_SOCKET_CLIENT_CLOSE_NET_ERR:            //条条  websocket 检测网络改变，关闭sck
                        JMLog.d("socketNotify MLCP_SOCKET_CLIENT_CLOSE_NET_ERR ");
                        // Status 14 is at least 13, so the getGpsToken call inside reConnectMlcp
                        // will start a new token thread.
                        DCWorkControl.setWorkStatus(14);
                        reConnectMlcp();
                        break;

                    case MLCP.MLCP_SOCKET_CONNECTED:                       //条条  连接成功后会发此广播
                        JMLog.d("socketNotify MLCP_SOCKET_CONNECTED ");
                        // Only the connection opened under DCConstants.MLCP_NAME sends a login.
                        if (name.equals(DCConstants.MLCP_NAME)) {
                            JMLog.d("socketNotify loginDCMLCP ");
                            loginDCMLCP();
                        }
                        break;
                    case MLCP.MLCP_SOCKET_WRITE:                       //条条 成功写入数据
                        JMLog.d("socketNotify MLCP_SOCKET_WRITE ");
                        break;
                    case MLCP.MLCP_SOCKET_READ:                       //条条  从socket读取到一条信息
                        JMLog.d("socketNotify MLCP_SOCKET_READ");
                        break;
                    case MLCP.MLCP_SOCKET_HEART:                      //镜通  心跳
                        JMLog.d("socketNotify MLCP_SOCKET_HEART ");
                        if (name.equals(DCConstants.MLCP_NAME)) {
                            // Each heart event from the library is the moment GPS data gets sent.
                            sendHeartData();
                        }
                        break;
                }
            }
        }
    }

    /**
     * Sends a full status when GPS data exists and either the merge counter is 0 or it has reached
     * the server's mergeNum. With mergeNum 3, a counter of 2 sends an empty frame, while a counter
     * of 3 resets it to 0 and sends the status. Without a login response or GPS server, only a
     * counter of 0 sends data.
     */
    private static void sendHeartData() {
         /* GPS是否有更新 */
        if (DCGps.haveGpsData() &&
                (0 == DCGps.getSameGpsMergeNum() ||
                        (null != DCParameterConfig.getDcRspLogin() && null != DCParameterConfig.getDcRspLogin().getGpsServer()
                                && DCGps.getSameGpsMergeNum() >= DCParameterConfig.getDcRspLogin().getGpsServer().getMergeNum()))) {

            DCGps.setSameGpsMergeNum(0);
            sendGpsData(DCGps.packageNewStatus().getBytes());
        } else {
            sendGpsDataNull();
        }
    }

    /**
     * Blocking HTTP request 1003. It succeeds only for code "0", a non-empty msg and an accepted
     * token. init runs only if this thread is still the current token thread, so a destroy
     * meanwhile prevents the reconnect.
     */
    private static void reqGpsToken() {
        JsonUtils.Result result = DCNetWrapper.syncStart(1003);
        if (DCStrUtil.isSame("0", result.code) &&
                !DCStrUtil.isEmpty(result.msg)) {
            JMLog.i("tok suc");
            if (parseGpsToken(result.msg)) {
                DCWorkControl.setWorkStatus(12);
                if (Thread.currentThread() == getGpsTokenThread) {
                    init(context);
                }
            } else {
                DCWorkControl.setWorkStatus(11);
            }
        } else {
            DCWorkControl.setWorkStatus(11);
        }
    }

    /**
     * A token is accepted when it is non-empty and the reply's account is empty or equals this
     * device's account. It is stored in the login response for packageLoginData. Malformed JSON or
     * a missing login response returns false.
     */
    private static boolean parseGpsToken(String data) {
        boolean flag = false;
        try {
            DCRspGpsToken rspGpsToken = DCGsonUtil.getDefault().fromJson(data, DCRspGpsToken.class);
            // 账号为空或与本机账号一致时才接受令牌
            if (!DCStrUtil.isEmpty(rspGpsToken.getGpsToken()) &&
                    (DCStrUtil.isEmpty(rspGpsToken.getAcountID()) ||
                            DCStrUtil.isSame(DCBootConfig.getAccountID(), rspGpsToken.getAcountID()))) {
                DCParameterConfig.getDcRspLogin().getGpsServer().setGpsToken(rspGpsToken.getGpsToken());
                flag = true;
            }
        } catch (Exception e) {
            JMLog.e("parseMirrTalkID err");
            e.printStackTrace();
        }
        return flag;
    }

    /**
     * Starts only when the status is at least 13, as after init, a network change or login.
     * Setting 9 first makes the loop condition 12 > status true. The thread is a daemon, so it
     * does not keep the process alive.
     */
    private static void getGpsToken() {
        if (13 <= DCWorkControl.getWorkStatus()) {
            DCWorkControl.setWorkStatus(9);
            getGpsTokenThread = new Thread(getGpsTokenRunnable, "getGpsTokenThread");
            getGpsTokenThread.setDaemon(true);
            getGpsTokenThread.start();
        }
    }

    /**
     * The flag stops repeated error events from stacking reconnects, and it stays set until init
     * clears it. destroy runs first so the old socket is closed and any old token thread is
     * released before a new one starts.
     */
    private static void reConnectMlcp() {
        if (!DCMlcp.isReConnectMlcp()) {
            DCMlcp.setReConnectMlcp(true);
            destroy();
            getGpsToken();
        }
    }
}
