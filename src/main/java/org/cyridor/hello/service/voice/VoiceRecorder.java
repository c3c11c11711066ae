package org.cyridor.hello.service.voice;

import com.cyridor.library.StringUtils;
import com.cyridor.library.file.FileUtils;
import com.cyridor.library.log.JMLog;
import com.cyridor.library.oss.OssSaver;
import com.cyridor.library.profile.MtNetUtil;
import com.cyridor.library.voice.Recorder;
import com.cyridor.library.yun.AppProfile;
import com.cyridor.library.yun.MtUserInfo;
import com.cyridor.library.yun.gps.TracingGpsInfo;
import com.cyridor.library.yun.gps.TracingRoute;
import com.cyridor.library.yun.net.data.Send.CommonSendingMsg;
import com.cyridor.library.yun.net.data.Send.VoiceBody;
import com.cyridor.library.yun.util.MediaUtils;

import org.cyridor.commonlibrary.json.GsonUtils;
import org.cyridor.commonlibrary.pool.AppExecutors;
import org.cyridor.hello.MtApplication;
import org.cyridor.hello.service.ServiceChannelView;
import org.cyridor.hello.util.VoiceManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Records a voice message in a service channel and sends it to the channel group once the
 * recording is quit.
 */
public class VoiceRecorder implements ServiceChannelView.Message {

    private static volatile VoiceRecorder instance;

    private ServiceChannelView.View view;

    private VoiceRecorder() {
    }

    public static VoiceRecorder getInstance() {
        if (instance == null) {
            synchronized (VoiceRecorder.class) {
                if (instance == null) {
                    instance = new VoiceRecorder();
                }
            }
        }
        return instance;
    }

    public void setView(ServiceChannelView.View view) {
        this.view = view;
    }

    @Override
    public void startRecord() {
        String dir = FileUtils.getAppCacheDir(MtApplication.getInstance(), "voice");
        VoiceManager.getInstance().record(dir + File.separator + System.currentTimeMillis() / 1000 + ".aac",
                new Recorder.OnRecordErrorListener() {
                    @Override
                    public void onError() {
                        JMLog.e("service record err");
                        stopView();
                    }

                    @Override
                    public void onCameraCompat() {
                        JMLog.e("service record camera compat");
                        stopView();
                    }
                });
        if (view != null) {
            view.record();
        }
    }

    private void stopView() {
        AppExecutors.getInstance().mainThread().post(new Runnable() {
            @Override
            public void run() {
                if (view != null) {
                    view.stopRecord();
                }
            }
        });
    }

    /**
     * Stops the recording and sends it as a groupVoice message to the given channel.
     */
    @Override
    public void quitRecord(final String channelId) {
        final String path = VoiceManager.getInstance().stopRecord();
        if (view != null) {
            view.stopRecord();
        }
        if (StringUtils.isEmpty(path)) {
            return;
        }
        AppExecutors.getInstance().networkIO().execute(new Runnable() {
            @Override
            public void run() {
                int duration = MediaUtils.voiceDuration(path, 7);
                String url = OssSaver.getInstance().sync(path);
                if (StringUtils.isEmpty(url)) {
                    JMLog.e("oss save err");
                    return;
                }
                VoiceBody voiceBody = new VoiceBody();
                VoiceBody.VoiceURL voiceURL = voiceBody.new VoiceURL();
                voiceURL.setIdx(1);
                voiceURL.setUrl(url);
                voiceURL.setVl(duration);
                List<VoiceBody.VoiceURL> voiceUrls = new ArrayList<>();
                voiceUrls.add(voiceURL);
                voiceBody.setVu(voiceUrls);
                voiceBody.setVt("aac");
                TracingGpsInfo gpsInfo = TracingRoute.requestPicLocation();
                voiceBody.setLa(gpsInfo.getLat());
                voiceBody.setLo(gpsInfo.getLon());
                voiceBody.setSn(MtUserInfo.getInstance().getName());
                voiceBody.setSh(MtUserInfo.getInstance().getImageUrl());

                CommonSendingMsg<VoiceBody> msg = new CommonSendingMsg<>();
                msg.setOpt("group_msg");
                msg.setFromUser(MtNetUtil.getInstance().getAccountID());
                msg.setToGroup(channelId);
                msg.setHoldTime(0);
                msg.setMsgType("groupVoice");
                msg.setMsgObj(voiceBody);
                AppProfile.getInstance().send(GsonUtils.gsonString(msg));
            }
        });
    }
}
