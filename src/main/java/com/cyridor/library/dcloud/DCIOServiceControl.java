/*
 * Runs the start-up sequence on background daemon threads, driven by the shared status in
 * DCWorkControl. init sets the status to 1 and starts a boot-config loop that retries every
 * initTimeGap ms until a stored or freshly fetched MirrTalk ID raises the status to 4. That step
 * starts a login loop, which moves the status to 5 and retries every 10 s until a parsed login
 * reply raises it to 8; DCMlcp.init then runs if the network is up. destroy sets a flag that both
 * loops check, interrupts their sleeps and tears down DCMlcp.
 */
package com.cyridor.library.dcloud;

import android.content.Context;

import com.cyridor.library.dcloud.data.response.DCRspLogin;
import com.cyridor.library.dcloud.data.response.DCRspMirrTalkID;
import com.cyridor.library.dcloud.gps.DCGps;
import com.cyridor.library.dcloud.net.DCMlcp;
import com.cyridor.library.dcloud.net.http.DCNetWrapper;
import com.cyridor.library.dcloud.param.DCBootConfig;
import com.cyridor.library.dcloud.param.DCParameterConfig;
import com.cyridor.library.dcloud.param.DCWorkControl;
import com.cyridor.library.dcloud.util.DCNetUtil;
import com.cyridor.library.dcloud.util.DCStrUtil;
import com.cyridor.library.log.JMLog;
import com.cyridor.library.profile.MtDeviceInfoUtil;

import org.cyridor.commonlibrary.json.GsonUtils;
import org.cyridor.commonlibrary.json.JsonUtils;

/**
 * 这个类需要实现互动云的总启动流程
 */

public class DCIOServiceControl {
    /**
     * Set by init and read by both worker threads for network checks and config setup.
     */
    private Context context = null;
    private final DCGps dcGps = null;

    private Thread initBootConfigThread = null;
    private Runnable initBootConfigRunnable = null;

    private Thread initLoginThread = null;
    private Runnable initLoginRunnable = null;

    /**
     * Stop flag read by both loops; set by destroyThread and cleared on each init.
     */
    private boolean destroyDCIO = false;
    /**
     * Sleep between boot-config attempts in ms; initDCBootConfig drops it to 1000 on an empty IMEI
     * and nothing raises it again, so every later retry also runs each second.
     */
    private int initTimeGap = 10000;

    public DCIOServiceControl() {
        super();
    }

    /**
     * Status 1 is set even for a null ct, in which case no thread starts and the status stays at
     * 1.
     */
    public void init(Context ct) {

        DCWorkControl.setWorkStatus(1);
        this.context = ct;

        if (null != context) {
            initBootConfigThread();
        } else {
            JMLog.w("DCIOServiceControl init err : null context");
        }

    }

    /**
     * A later init starts fresh threads, since destroyThread nulls the thread fields and init
     * clears the flag.
     */
    public void destroy() {
        JMLog.i("DCIOServiceControl destroy");
        destroyThread();
        DCMlcp.destroy();
    }

    private boolean isDestroyDCIO() {
        return destroyDCIO;
    }

    private void setDestroyDCIO(boolean flag) {
        destroyDCIO = flag;
    }

    private void startNewStatus() {
        if (!isDestroyDCIO()) {
            if (DCNetUtil.isNetworkAvailable(context)) {
                DCMlcp.init(context);
            } else {
                DCWorkControl.setWorkStatus(14);
            }
        }
    }

    private void initLoginThread() {

        // Only a status of exactly 4 passes, and it becomes 5 at once, so a repeat call after
        // login has begun starts no second thread.
        if (4 == DCWorkControl.getWorkStatus()) {
            DCWorkControl.setWorkStatus(5);
            if (null == initLoginThread) {
                initLoginRunnable = new Runnable() {
                    @Override
                    public void run() {
                        // Ends once a parsed login reply sets 8 or destroy is requested; without
                        // network it sets 6 and waits again.
                        while (!isDestroyDCIO() && 8 > DCWorkControl.getWorkStatus()) {
                            if (DCNetUtil.isNetworkAvailable(context)) {
                                loginDCloud();
                            } else {
                                DCWorkControl.setWorkStatus(6);
                            }

                            try {
                                Thread.sleep(10 * 1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                };
                initLoginThread = new Thread(initLoginRunnable, "initLoginThread");
                initLoginThread.setDaemon(true);
                initLoginThread.start();
            }
        }
    }


    private void initBootConfigThread() {
        setDestroyDCIO(false);
        if (null == initBootConfigThread) {
            initBootConfigRunnable = new Runnable() {
                @Override
                public void run() {
                    // Ends at status 4 or higher, reached from a valid stored config or a fetched
                    // ID.
                    while (!isDestroyDCIO() && 4 > DCWorkControl.getWorkStatus()) {
                        if (initDCBootConfig()) {
                            DCWorkControl.setWorkStatus(4);
                            initLoginThread();
                        } else if (4 > DCWorkControl.getWorkStatus()) {
                            DCWorkControl.setWorkStatus(3);
                        }

                        try {
                            Thread.sleep(initTimeGap);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            };
            initBootConfigThread = new Thread(initBootConfigRunnable, "initBootConfigThread");
            initBootConfigThread.setDaemon(true);
            initBootConfigThread.start();
        }
    }

    /**
     * Interrupting wakes each thread from its sleep; the caught exception falls through to the
     * loop test, which sees the flag and exits.
     */
    private void destroyThread() {
        try {
            setDestroyDCIO(true);

            if (null != initBootConfigThread) {
                initBootConfigThread.interrupt();
                initBootConfigThread = null;
                initBootConfigRunnable = null;
            }

            if (null != initLoginThread) {
                initLoginThread.interrupt();
                initLoginThread = null;
                initLoginRunnable = null;
            }

        } catch (Exception e) {
            JMLog.e("destroyThread err");
            e.printStackTrace();
        }
    }

    /**
     * Success needs code "0", a non-empty body and a non-empty ID in the parsed reply; the ID is
     * then saved and login starts, while each other branch sets status 3.
     */
    private void requestRemoteMirrTalkID() {
        JsonUtils.Result remRetVal = DCNetWrapper.syncStart(1001);
        if (DCStrUtil.isSame("0", remRetVal.code) && !DCStrUtil.isEmpty(remRetVal.msg)) {
            JMLog.i("rem suc");
            DCRspMirrTalkID rspMirrTalkID = GsonUtils.gsonToBean(remRetVal.msg, DCRspMirrTalkID.class);
            if (null != rspMirrTalkID && !DCStrUtil.isEmpty(rspMirrTalkID.getMirrtalkID())) {
                DCBootConfig.setMirrTalkID(rspMirrTalkID.getMirrtalkID());
                DCBootConfig.saveDCBootConfig();
                JMLog.i("rem MirrTalkID OK");
                DCWorkControl.setWorkStatus(4);
                initLoginThread();
            } else {
                DCWorkControl.setWorkStatus(3);
            }
        } else {
            DCWorkControl.setWorkStatus(3);
        }
    }

    /**
     * A code other than "0", an empty body or a null parse result sets status 7, which is below 8,
     * so the login loop keeps retrying.
     */
    private void loginDCloud() {

        JsonUtils.Result dcRetVal = DCNetWrapper.syncStart(1002);
        if (DCStrUtil.isSame("0", dcRetVal.code) && !DCStrUtil.isEmpty(dcRetVal.msg)) {
            JMLog.i("dc suc");
            DCRspLogin dcRspLogin = GsonUtils.gsonToBean(dcRetVal.msg, DCRspLogin.class);
            if (null != dcRspLogin) {
                DCParameterConfig.setDcRspLogin(dcRspLogin);
                DCWorkControl.setWorkStatus(8);
                startNewStatus();
            } else {
                DCWorkControl.setWorkStatus(7);
            }
        } else {
            JMLog.w("login DC err");
            DCWorkControl.setWorkStatus(7);
        }
    }

    /**
     * Returns true only for a valid stored config; a successful fetch still returns false, and the
     * status it left (5) then ends the boot loop by its loop test.
     */
    private boolean initDCBootConfig() {

        if (DCStrUtil.isEmpty(MtDeviceInfoUtil.getInstance().getImei())) {
            JMLog.d("initDCBootConfig : err imei");
            // With no IMEI the status is left as is and retries speed up from 10 s to 1 s.
            initTimeGap = 1 * 1000;
            return false;
        }

        DCBootConfig.getDCBootConfig();

        // The stored config is valid only with an ID, the expected secret and the same IMEI
        if (!DCStrUtil.isEmpty(DCBootConfig.getMirrTalkID()) && DCStrUtil.isSame("YOUR_DCLOUD_SECRET", DCParameterConfig.getPreviousSECRET()) &&
                DCStrUtil.isSame(DCBootConfig.getImei(), MtDeviceInfoUtil.getInstance().getImei())) {
            DCWorkControl.setWorkStatus(4);
            return true;
        } else {
            // Without network status 2 is set here and, being below 4, is raised to 3 below before
            // returning.
            DCBootConfig.initSysConifg(context);
            if (DCNetUtil.isNetworkAvailable(context)) {
                requestRemoteMirrTalkID();
            } else {
                DCWorkControl.setWorkStatus(2);
            }
        }

        // Reached even after a fetched ID is saved; the status the login thread has set is then
        // kept.
        if (4 > DCWorkControl.getWorkStatus()) {
            DCWorkControl.setWorkStatus(3);
        }
        return false;
    }

}
