/*
 * Drives the device's command loop and its uploads. init stores the context, starts a 5-second
 * timer that queues "local" capture messages by distance travelled and per-hour interval and
 * counts GPS loss, then starts a thread that polls the quiet and message lists about once a second
 * and hands commands to the listener. A Handler turns numeric message codes into listener GPS
 * callbacks or, for 57, opens the keep-alive socket. exit stops the loop, closes the socket,
 * clears both lists and cancels the timer. The static methods map server error codes to listener
 * errors or a forced logout, and pad and upload picture and video files off the caller's thread.
 */
package com.cyridor.library.yun;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;

import com.cyridor.library.StringUtils;
import com.cyridor.library.gps.Gps;
import com.cyridor.library.image.WebpUtil;
import com.cyridor.library.log.MtLogUtil;
import com.cyridor.library.profile.MtNetUtil;
import com.cyridor.library.yun.gps.MtGPSUtil;
import com.cyridor.library.yun.gps.MtGpsPOIAndCurr;
import com.cyridor.library.yun.gps.TracingGpsInfo;
import com.cyridor.library.yun.gps.TracingRoute;
import com.cyridor.library.yun.interfaces.OnCMDReceiveListener;
import com.cyridor.library.yun.media.MtMsgList;
import com.cyridor.library.yun.media.MtQuietList;
import com.cyridor.library.yun.net.data.MtMsgBody;
import com.cyridor.library.yun.net.http.request.HeaderGen;
import com.cyridor.library.yun.net.oss.Sender;
import com.cyridor.library.yun.net.socket.AliveSocket;
import com.cyridor.library.yun.net.socket.CommandSocketImpl;
import com.cyridor.library.yun.net.socket.data.command.MsgInfo;
import com.cyridor.library.yun.util.MtPadDataUtil;
import com.cyridor.library.yun.util.MtSystemUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.cyridor.commonlibrary.aty.ActivityCollector;
import org.cyridor.commonlibrary.json.JsonUtils;
import org.cyridor.commonlibrary.net.CommonClient;
import org.cyridor.hello.JMLogin;
import org.cyridor.hello.MtApplication;

public class MirrtalkIO
{
    public static       Context              context           = null;
    private static      ExecutorService      threadPool        = null;
    private static      OnCMDReceiveListener onReceiveListener = null;

    /**
     * Counts 5-second ticks of GPS loss. Notices go out at count 0 and 60, and the count wraps at
     * 119, so after the first notice they come 60 ticks (300 s) then 59 ticks (295 s) apart.
     */
    private static final int    MAX_NO_GPS_COUNT = 119;
    private static final int    NO_GPS_COUNT = 60;
    private static final long   DEFAULT_TIME = 5 * 1000;
    private static final double MIN_DEFAULT_SPEED = 10.0;
    private static final double MAX_DEFAULT_DISTANCE = 5000;
    /**
     * A cap on timeCount in ticks: 240 × 5 s is 20 minutes.
     */
    private static final int    MAX_DEFAULT_COUNT = 240 ;
    /**
     * Time interval in ticks used when no per-hour schedule is set: 24 × 5 s = 120 s.
     */
    private static final int    MAX_DEFAULT_TIMECOUNT = 24 ;

    /**
     * Timer ticks since a local capture was last queued. checkGps, checkTime or the 240-tick cap
     * reset it.
     */
    private int                 timeCount = 0;
    private MtGpsPOIAndCurr     strPOICurr ;
    private Timer               localCMDtimer = null;
    private TimerTask           localTimerTask = null;
    private AliveSocket         socket = new AliveSocket();
    private boolean             isRun = true ;
    private boolean             isConnect = false ;
    /**
     * Counts consecutive receive-loop passes that found a lock held.
     */
    private int                 errorLockCount ;
    private final static int MAX_ERROR_LOCK = 20 ;
    /**
     * Static, so it applies to every upload. When false, a single-file picture upload goes through
     * send instead of multiSend.
     */
    private static boolean      deleteFileFlag = true;

    /**
     * curLat and curLon are the reference point for the distance check: the fix at start or at the
     * last queued capture.
     */
    private double curLat;
    private double curLon;
    private int longTimeNoGps;

    public static void setDeleteFileFlag(boolean deleteFileFlag)
    {
        MirrtalkIO.deleteFileFlag = deleteFileFlag;
    }

    public static boolean getDeleteFileFlag()
    {
        return deleteFileFlag;
    }


    /**
     * The timer starts before the receive loop. exit nulls the timer and task, so a later call
     * builds fresh ones.
     */
    public void init(Context con)
    {
        // context is static, so this assignment is visible to every instance and to other code
        // reading MirrtalkIO.context.
        this.context = con;

        startLocalImageService();
        startReceive();
    }

    public void setOnReceiveListener(OnCMDReceiveListener listener)
    {
        onReceiveListener = listener ;
    }

    public void exit(){
        MtLogUtil.i("stop MtMirrtalkIOService");

        if(socket != null){
            socket.close();
            socket = null;
        }

        isRun = false  ;
        isConnect = false ;

        MtMsgList.clearList();
        MtQuietList.clearList();

        closeLocalTimer();
    }

    /**
     * Each pass either waits out the media/command locks or dispatches at most one command to the
     * listener, then sleeps one second.
     */
    private void startReceive(){

        new Thread(new Runnable() {
            @Override
            public void run() {
                while(isRun){
                    MsgInfo info = null;
                    boolean isLocal = false ;

                    if(MtSystemUtil.getShotStatus() || MtSystemUtil.isCMDLock() || MtSystemUtil.isWait() || MtSystemUtil.isMediaPlayLock()) {
                        errorLockCount ++ ;
                        // After 20 consecutive locked passes (about 20 s), all four locks are
                        // forced off so the loop cannot stall forever.
                        if(errorLockCount == MAX_ERROR_LOCK){
                            errorLockCount = 0 ;

                            /** 容错保护 避免一直锁住的情况 */
                            MtSystemUtil.setShotStatus(false);
                            MtSystemUtil.setCMDLock(false);
                            MtSystemUtil.setWait(false);
                            MtSystemUtil.setMediaPlayLock(false);
                        }
                    }
                    else{

                        // Any unlocked pass resets the counter, so only an unbroken run of locked
                        // passes triggers the forced release.
                        errorLockCount = 0 ;

                        /** 把已完成的拍摄任务发给service层 */
                        List<MsgInfo> finishList = MtMsgList.getMsgList();
                        if(finishList != null && finishList.size() > 0 && onReceiveListener != null){
                            onReceiveListener.onReceivePullmediaList(finishList);
                        }

                        // Quiet-list items take priority over the main message queue.
                        if(MtQuietList.getListSize() != 0){
                            //取可执行列
                            info = MtQuietList.suitable();
                        }

                        if(info == null){
                            //取队列
                            info = MtMsgList.suitable();

                            // If quiet claims the item, it is not dispatched here. The continue
                            // also skips the one-second sleep, so the next pass runs at once.
                            isLocal = MtQuietList.quiet(info);
                            if(isLocal){
                                continue;
                            }
                        }

                        if(info != null){
                            MtLogUtil.i("receive loop: " + info.toString());

                            if(onReceiveListener != null){
                                onReceiveListener.onMsgReceive(info);
                            }
                        }

                    }

                    // An interrupt is only logged; the loop keeps running until isRun is false.
                    try {
                        Thread.sleep(1000) ;

                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }

        }).start();

    }

    //本地轮询任务
    private void startLocalImageService(){
        // The reference point is seeded from the current fix, so the first distance check measures
        // from where the service started.
        MtNetUtil.getInstance().setStartLocalCMD(true);
        strPOICurr = new MtGpsPOIAndCurr();

        curLat = TracingRoute.requestPicLocation().getLat() ;
        curLon = TracingRoute.requestPicLocation().getLon() ;

        if(localCMDtimer == null){
            localCMDtimer = new Timer();
        }

        if(localTimerTask == null){
            localTimerTask = new TimerTask() {

                @Override
                public void run() {

                    if(MtNetUtil.getInstance().isStartLocalCMD()){

                        // Local captures are only considered while the flag is set, the vehicle
                        // has moved recently and GPS has located at least once.
                        if (!Gps.getInstance().isLongTimeNoMove() && Gps.getInstance().isEverLocatingSucc())
                        {
                            checkLocalCMD();
                        }
                    }

                    // Example: on the first no-GPS tick the count is 0, so code 9 is posted; 60
                    // ticks later it is posted again. Recovery resets the count, so the next loss
                    // notifies at once.
                    if (Gps.getInstance().isLongTimeNoGPS()) {
                        if (longTimeNoGps == 0 || longTimeNoGps ==  NO_GPS_COUNT) {
                            //本地通知
                            handler.sendEmptyMessage(9);
                        }
                        longTimeNoGps ++ ;
                    }else{
                        //GPS数据恢复时，重置计数
                        longTimeNoGps = 0 ;
                    }

                    if (longTimeNoGps >= MAX_NO_GPS_COUNT){
                        longTimeNoGps = 0 ;
                    }
                }

            };
        }

        // Runs immediately, then every 5 s as a fixed-delay Timer schedule on the Timer's own
        // thread.
        localCMDtimer.schedule(localTimerTask, 0, DEFAULT_TIME);
    }

    private void closeLocalTimer() {
        if (this.localCMDtimer != null) {
            this.localCMDtimer.cancel();
            localCMDtimer = null;
        }

        if (this.localTimerTask != null) {
            this.localTimerTask.cancel();
        }
        localTimerTask = null;
    }

    /**
     * checkGps runs before checkTime, so a distance trigger resets timeCount and normally stops a
     * time trigger in the same tick.
     */
    private void checkLocalCMD(){
        //检测满足的GPS位置
        timeCount ++ ;
        checkGps();

        //检测满足的时间计步
        checkTime();

        if(timeCount >= MAX_DEFAULT_COUNT){
            timeCount = 0 ;
        }
    }

    /**
     * Fills strPOICurr with the reference point as "Curr" and the new fix as "POI". When
     * mtCheckDis returns 0, it queues a capture and moves the reference point to the new fix.
     */
    private void checkGps(){
        TracingGpsInfo curr = TracingRoute.requestPicLocation();
        // At or below 10, no distance capture is considered; the time check still runs.
        if(curr.getSpeed() <= MIN_DEFAULT_SPEED){
            //速度过低，不加入拍摄
            return ;
        }

        strPOICurr.dBCurr = curLat;
        strPOICurr.dLCurr = curLon ;
        strPOICurr.dBPOI = curr.getLat();
        strPOICurr.dLPOI = curr.getLon();
        // A camera distance of 0 is treated as unset and falls back to 5000.
        strPOICurr.dDisPOI = (MtUserInfo.getInstance().getCamDis() == 0)? MAX_DEFAULT_DISTANCE : MtUserInfo.getInstance().getCamDis();

        // A zero latitude or longitude is taken as no valid fix.
        if(strPOICurr.dLPOI == 0 || strPOICurr.dBPOI == 0){
            //GPS无效
            return ;
        }

        if(MtGPSUtil.mtCheckDis(strPOICurr) == 0){
            timeCount = 0 ;
            curLat = strPOICurr.dBPOI ;
            curLon = strPOICurr.dLPOI;

            addMsgList();
        }
    }

    /**
     * -1 matches no real hour, so the first call with a schedule always looks up the current hour.
     * max is then cached until the hour changes.
     */
    private int  curHour = -1 ;
    private  int max = 0 ;
    private void checkTime(){
        Date date = new Date();
        Calendar calendar = new GregorianCalendar();
        calendar.setTime(date);
        int nowHour = calendar.get(Calendar.HOUR_OF_DAY);

        //分析时间段内的拍摄频率
        if(MtUserInfo.getInstance().getCamGap() == null || MtUserInfo.getInstance().getCamGap().isEmpty()) {
            max = MAX_DEFAULT_TIMECOUNT;
        }else{

            if(nowHour != curHour){
                // The schedule is indexed by hour 0–23, so it needs 24 numeric strings. Each entry
                // is divided by the 5-second tick and read as seconds: "60" gives 12 ticks, "23"
                // gives 4 by integer division. An entry below 5 gives 0, which fires every tick.
                max = Integer.valueOf(MtUserInfo.getInstance().getCamGap().get(nowHour)) / 5;
                curHour = nowHour ;
            }
        }

        // A time trigger also moves the distance reference to the current fix.
        if(timeCount >= max){
            timeCount = 0 ;
            //更新老的GPS点
            TracingGpsInfo info = TracingRoute.requestPicLocation();
            curLat= info.getLat() ;
            curLon= info.getLon();

            addMsgList();
        }
    }

    /**
     * Queues an empty "local" message. The receive loop later picks it from MtMsgList and passes
     * it to the listener.
     */
    private void addMsgList(){
        MsgInfo info  = new MsgInfo();
        info.setMsgType("local");
        MtMsgList.addMsgList(info);
    }

    /**
     * Created with no explicit looper, so it runs on the thread that constructed this instance.
     * Posts from the timer thread therefore reach the listener on that thread.
     */
    private final Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 9:
                    if(onReceiveListener!= null){
                        onReceiveListener.onGPSChange(9);
                    }
                    break;
                case 10:
                    if(onReceiveListener!= null){
                        onReceiveListener.onGPSChange(10);
                    }
                    break;
                case 11:
                    if(onReceiveListener!= null){
                        onReceiveListener.onGPSChange(11);
                    }
                    break;
                case 12:
                    if(onReceiveListener!= null){
                        onReceiveListener.onGPSChange(12);
                    }
                    break;
                case 13:
                    if(onReceiveListener!= null){
                        onReceiveListener.onGPSChange(13);
                    }
                    break;
                // The socket is rebuilt if exit nulled it. The token refresher posts an empty body
                // to the message-token endpoint with type-14 headers. onConnect(true) is reported
                // straight after startConnect is called, without waiting for a result.
                case 57:
                    isConnect =true ;
                    if(socket == null){
                        socket = new AliveSocket();
                    }
                    socket.startConnect(MtNetUtil.getInstance().getAccountID(), new CommandSocketImpl(), MtNetUtil.getInstance().getSocket(MtNetUtil.TAG_MSG), new AliveSocket.RefreshToken() {

                        @Override
                        public JsonUtils.Result updateToken() {
                            return CommonClient.postRequestWithNullBody("https://car-service.example/refresh/msgToken", HeaderGen.gen(14), 14);
                        }
                    });
                    if(onReceiveListener!= null){
                        onReceiveListener.onConnect(true);
                    }
                    break;
                case 66:
                    if(onReceiveListener!= null){
                        onReceiveListener.onAnonymConnect(true);
                    }
                    break;
            }
        }
    };

    /**
     * The listener is told first. The session is then torn down whatever the code: SDK builds show
     * the tip, close all activities, exit and mark the profile broken off with "T". Other builds
     * clear the profile and return to login through JMLogin::auth.
     */
    public static void error(int code, String msg){
        if(onReceiveListener != null){
            onReceiveListener.error(code, msg);
        }

        if(MtUserInfo.getInstance().isSdk()){
            ActivityCollector.getInstance().showCurrTip("您的账号在另一个设备登录");
            ActivityCollector.getInstance().removeAll();
            Initer.exit(MtApplication.getInstance());
            PersistenceProfile.getInstance().setBreakOff(MtApplication.getInstance(), "T");

        }else{
            PersistenceProfile.getInstance().clear(MtApplication.getInstance());
            ActivityCollector.getInstance().removeAllAndGoto(null, "您的账号在另一个设备登录", JMLogin::auth);
        }
    }

    /**
     * Does nothing without a listener or with an empty code. Each known code maps to a numeric
     * error and message; unknown codes produce no callback.
     */
    public static void error(String code){
        if(onReceiveListener != null){
            if(StringUtils.isEmpty(code))return;
            if("ME01030".equals(code)){
                onReceiveListener.error(1030, null);
            }

            if("ME01003".equals(code)){
                onReceiveListener.error(1003, "您的账户有异常，请重新登陆");
            }

            if("ME01004".equals(code)){
                onReceiveListener.error(1004, "您的登陆状态已过期，请重新登陆");
            }

            if("ME01005".equals(code)){
                onReceiveListener.error(1005, "您的账户有异常，请重新登陆");
            }

            if("ERROR_MIRRID".equals(code)){
                onReceiveListener.error(222, "系统初始化不完全，建议重启机器");
            }

            if("ME01025".equals(code)){
                onReceiveListener.error(1025, "网络异常，请检测您的网络");
            }

            if("ERROR_MIRRID".equals(code)){
                onReceiveListener.error(223, "视频上传失败，请重新录制");
            }
        }
    }

    /**
     * Scans every installed application. It returns the cloud package name if that package is
     * present, otherwise the default name.
     */
    public static String getPackageName(Context context){
        String curName = "org.fenberex.DCloudCoreApp";

        List<ApplicationInfo> list = context.getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);
        Iterator it = list.iterator();
        while(it.hasNext()){
            ApplicationInfo info = (ApplicationInfo)it.next();
            if("org.fenberex.cloud".equals(info.packageName)){
                curName = info.packageName;
                break ;
            }
        }

        MtLogUtil.i("curr name: "+curName);
        return curName ;
    }

    /**
     * At least one path is required: an empty array fails at filePath[0]. The lazily created
     * single-thread executor runs picture jobs one at a time, in submission order.
     */
    public static synchronized void sendPictures(final MtMsgBody info,final boolean isFrame,final String... filePath){

        if(StringUtils.isEmpty(filePath[0]) || info == null){
            throw new NullPointerException() ;
        }

        if(threadPool == null){
            threadPool = Executors.newSingleThreadExecutor();
        }

        threadPool.submit(new Runnable() {

            @Override
            public void run() {
                //填充字段数据
                MtPadDataUtil.paddingPicData((MtMsgBody.Pictures) info, filePath);

                ArrayList<MtMsgBody.PictureInfo> list = ((MtMsgBody.Pictures)info).getMl();

                String title = filePath[0];
                //图片转换为webp格式
                for (int i = 0; i < filePath.length; i++) {
                    // Converted paths overwrite the caller's array in place, so the uploader
                    // receives the webp files. Size is filled only when the metadata list has an
                    // entry at that index and the file exists.
                    if(isPicture(filePath[i])){
                        filePath[i] = WebpUtil.toWebp(filePath[i]);

                        if(filePath[i] != null && list.size()-1 >= i){
                            File file = new File(filePath[i]);
                            //补齐图片大小
                            if(file.exists() && file.isFile()){
                                list.get(i).setSz(Long.toString(file.length()));
                            }
                        }
                    }
                }

                //前端显示，不需要上传的图片
                if(!isFrame){
                    //上传到OSS
                    if(!deleteFileFlag && filePath.length == 1){
                        Sender.getInstance().send(filePath[0], info);
                    }else{
                        Sender.getInstance().multiSend(info, filePath);
                    }
                }
            }

        });


    }

    /**
     * Suffix matching is case-sensitive, so ".JPG" is not converted.
     */
    private static boolean isPicture(String path)
    {
        if(path.endsWith(".jpg"))
        {
            return true;
        }
        else if(path.endsWith(".jpeg"))
        {
            return true;
        }
        else if(path.endsWith(".png"))
        {
            return true;
        }

        return false;
    }

    /**
     * Each call starts its own thread instead of using the picture executor, so video uploads may
     * overlap each other and picture jobs. synchronized only covers the check and the thread
     * start.
     */
    public static synchronized void sendV(final MtMsgBody.Video info, final String filePath){

        if(StringUtils.isEmpty(filePath) || info == null){
            throw new NullPointerException() ;
        }

        new Thread(new Runnable() {

            @Override
            public void run() {

                //填充字段数据
                MtPadDataUtil.paddingData(filePath, info);

                //上传到OSS
                Sender.getInstance().send(filePath, info);
            }

        }).start();
    }
}
