/*
 * Drives a voice chat screen: it listens for channel content and stateless events while resumed,
 * plays incoming voice messages one at a time, records and uploads the user's own voice, and sends
 * like or dislike votes. The shared field currVoiceInfo carries a playStatus that decides whether
 * a new voice may start and whether a recording may cut one off. Completion, failure, dislike and
 * recording paths call ChannelManager.playOver so the channel can move on. Work done on the
 * network executor or in player callbacks posts view updates back through the main-thread
 * executor.
 */
package org.cyridor.hello.chat;

import android.content.Context;
import android.media.AudioManager;

import com.cyridor.library.StringUtils;
import com.cyridor.library.file.FileUtils;
import com.cyridor.library.gps.Gps;
import com.cyridor.library.liveStream.StreamerWrapper;
import com.cyridor.library.log.JMLog;
import com.cyridor.library.oss.OssSaver;
import com.cyridor.library.profile.MtNetUtil;
import com.cyridor.library.voice.AudioFocusUtil;
import com.cyridor.library.voice.MtVolumeUtil;
import com.cyridor.library.voice.Player;
import com.cyridor.library.voice.Recorder;
import com.cyridor.library.yun.AppProfile;
import com.cyridor.library.yun.MtUserInfo;
import com.cyridor.library.yun.channel.ChannelManager;
import com.cyridor.library.yun.channel.EventChannelContent;
import com.cyridor.library.yun.channel.EventStateless;
import com.cyridor.library.yun.channel.Observable;
import com.cyridor.library.yun.channel.ObserverChannelContent;
import com.cyridor.library.yun.channel.ObserverStateless;
import com.cyridor.library.yun.channel.QNManager;
import com.cyridor.library.yun.channel.bean.VoiceInfo;
import com.cyridor.library.yun.gps.TracingRoute;
import com.cyridor.library.yun.net.http.request.NetWrapper;
import com.cyridor.library.yun.util.MediaUtils;
import com.cyridor.library.yun.web.WebMessage;

import org.cyridor.commonlibrary.json.JsonUtils;
import org.cyridor.commonlibrary.pool.AppExecutors;
import org.cyridor.hello.chat.utils.VoiceMsgGen;
import org.cyridor.hello.util.StateData;
import org.cyridor.hello.util.VoiceManager;
import org.json.JSONObject;

public class ChatPresenter implements ChatContract.Presenter, ObserverChannelContent, ObserverStateless {

    /**
     * Recording limit in milliseconds (7000 = 7 s), handed to showRecordView when a normal
     * recording starts.
     */
    public static final int DEFAULT_RECORD_TIME = 7000;
    /**
     * Limit for a long recording (30000 = 30 s), used only through startLongRecord.
     */
    public static final int LONG_RECORD_TIME = 30000;

    /**
     * Read by startRecord only when it calls showRecordView; startLongRecord changes it just for
     * the length of one call.
     */
    private int recordTime = DEFAULT_RECORD_TIME;

    /**
     * Both subscription objects are built once, on the first resume, and then registered again on
     * each later resume.
     */
    private EventChannelContent event = null;
    private EventStateless eventStateless = null;

    /**
     * Static, so it is shared by every presenter instance; set in startRecord only when a
     * Bluetooth connection is reported, and recordOver touches it only if it is non-null.
     */
    private static AudioManager audioManager = null;
    /**
     * resume installs the GPS speed listener only while this is false; the listener sets it back
     * to true after it fires.
     */
    private boolean hasTipDriveSpeed = true;
    /**
     * True from resume until pause, so the focus-loss tip is shown only while the screen is
     * active.
     */
    private boolean shouldTipAudioFocus = true;

    private final ChatContract.View mChatView;

    /**
     * The view is also cast to Context in startRecord, so it must be a Context implementation.
     */
    public ChatPresenter(ChatContract.View chatView) {
        mChatView = chatView;
    }

    @Override
    public void start() {
        // Runs on the network executor; the listener is set before requestFocus so that focus
        // callbacks reach mAudioStateListener.
        AppExecutors.getInstance().networkIO().execute(new Runnable() {
                                                           @Override
                                                           public void run() {
                                                               AudioFocusUtil.setAudioStateListener(mAudioStateListener);
                                                               AudioFocusUtil.requestFocus();
                                                           }
                                                       }
        );
    }

    @Override
    public void resume() {
        // Replaced on every resume and removed again in pause, so web bridge calls reach the view
        // only while it is active.
        WebMessage.getInstance().setWebMessageListener(new SendWebMessage());
        if (event == null) {
            // Routes the four content types to update on this presenter.
            event = new EventChannelContent.Builder()
                    .observerCurr(this)
                    .type(EventChannelContent.TYPE_CHANNEL_VOICE)
                    .type(EventChannelContent.TYPE_CHANNEL_RADIO_URL)
                    .type(EventChannelContent.TYPE_CHANNEL_VOICE_TIP)
                    .type(EventChannelContent.TYPE_LOTTERY)
                    .notifyOnBackground()
                    .build();
        }
        // pause unregisters this same object, so it has to be registered again each time.
        Observable.getInstance().register(event);
        event.notifyBeforeData();
        if (eventStateless == null) {
            // These two stateless types are delivered to newMsg.
            eventStateless = new EventStateless.Builder()
                    .type(EventStateless.TYPE_LIVE_SELECT)
                    .type(EventStateless.TYPE_LIVE_JOIN)
                    .observer(this)
                    .notifyOnBackground()
                    .build();
        }
        Observable.getInstance().register(eventStateless);
        eventStateless.notifyBeforeData();
        if (!hasTipDriveSpeed) {
            TracingRoute.setSpeedListener(gpsSppedListener);
        }
        shouldTipAudioFocus = true;
    }

    @Override
    public void pause() {
        // Clearing the flag first keeps a focus loss that happens during teardown from showing a
        // tip.
        shouldTipAudioFocus = false;
        TracingRoute.setSpeedListener(null);
        Observable.getInstance().unregister(event);
        Observable.getInstance().unregister(eventStateless);
        VoiceManager.getInstance().stopPlay();
        // Without this, a voice left marked PLAYING would make update skip every later voice once
        // the screen resumes.
        if (currVoiceInfo != null && currVoiceInfo.playStatus == VoiceInfo.PLAY_STATUS_PLAYING) {
            currVoiceInfo.playStatus = VoiceInfo.PLAY_STATUS_OVER;
        }
        WebMessage.getInstance().removeListener();
    }

    @Override
    public void stop() {

    }

    @Override
    public void newMsg(int type) {
        // The live-select flag is cleared before the view is told, so it fires once; the live-join
        // flag is not cleared, so each join event notifies the view again.
        if (type == EventStateless.TYPE_LIVE_SELECT && QNManager.getInstance().isLiveSelect()) {
            QNManager.getInstance().setLiveSelect(false);
            mChatView.liveSelect();
        } else if (type == EventStateless.TYPE_LIVE_JOIN && QNManager.getInstance().isLiveJoin()) {
            mChatView.liveJoin(QNManager.getInstance().getLiveJoin());
        }
    }

    @Override
    public void update(int type, String channel, String msg) {
        // An empty msg is dropped for every type, even voice, whose data comes from
        // ChannelManager.getCurrVoice rather than from msg.
        if (mChatView == null || StringUtils.isEmpty(msg)) {
            return;
        }

        switch (type) {
            case EventChannelContent.TYPE_CHANNEL_VOICE:
                if (mChatView == null) {
                    return;
                }
                // First gate: a voice that is still playing blocks the new one. currVoiceInfo is
                // replaced just below, before the second gate, so it changes even when the new
                // voice is then skipped.
                if (currVoiceInfo != null && currVoiceInfo.playStatus == VoiceInfo.PLAY_STATUS_PLAYING) {
                    JMLog.i("is playing or recording");
                    return;
                }
                currVoiceInfo = ChannelManager.getInstance().getCurrVoice();
                if (currVoiceInfo == null) {
                    return;
                }
                if (VoiceManager.getInstance().isRecording() || currVoiceInfo.playStatus == VoiceInfo.PLAY_STATUS_PLAYING) {
                    JMLog.i("new v is playing or recording");
                    return;
                }
                // Marked PLAYING before playback starts, so an update arriving in the meantime
                // returns at the first gate.
                currVoiceInfo.playStatus = VoiceInfo.PLAY_STATUS_PLAYING;
                if (!StringUtils.isEmpty(currVoiceInfo.voice)) {
                    // The choice is made on the suffix: "x.amr" is played locally, and any other
                    // non-empty value goes through playVoice.
                    if (currVoiceInfo.voice.endsWith(".amr")) {
                        VoiceManager.getInstance().localPlay(currVoiceInfo.voice, new PlaybackCallback());
                    } else {
                        VoiceManager.getInstance().playVoice(currVoiceInfo.voice, new PlaybackCallback());
                    }
                } else {
                    // With no audio the voice is marked FAIL and playOver is called right away, so
                    // the channel does not wait for callbacks that will never come.
                    currVoiceInfo.playStatus = VoiceInfo.PLAY_STATUS_FAIL;
                    ChannelManager.getInstance().playOver();
                }
                break;
            case EventChannelContent.TYPE_CHANNEL_RADIO_URL:
                if (!StringUtils.isEmpty(msg)) {
                    // The streamer type is checked when the posted task runs, so a switch away
                    // from RTMP before then drops the radio update.
                    AppExecutors.getInstance().mainThread().post(new Runnable() {
                        @Override
                        public void run() {
                            if (mChatView != null && StreamerWrapper.getInstance().getCurrType() == StreamerWrapper.TYPE_RTMP) {
                                mChatView.onChannelRadio(channel, msg);
                            }
                        }
                    });
                }
                break;
            case EventChannelContent.TYPE_CHANNEL_VOICE_TIP:
                try {
                    if (StringUtils.isEmpty(msg)) {
                        return;
                    }
                    // msg must be an integer tip id; for example "18" plays tip 18, while a
                    // non-numeric value is logged and ignored.
                    int resid = Integer.parseInt(msg);
                    VoiceManager.getInstance().playTip(resid);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                break;
            case EventChannelContent.TYPE_LOTTERY:
                // The view is told only when both the lottery message and the user are present.
                if (ChannelManager.getInstance().getLotteryMsg() != null && ChannelManager.getInstance().getWUser() != null && mChatView != null) {
                    mChatView.lottery();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void startLongRecord() {
        // startRecord reads recordTime synchronously, so resetting it right after the call is
        // enough, and it is reset on its early-return paths as well.
        recordTime = LONG_RECORD_TIME;
        startRecord();
        recordTime = DEFAULT_RECORD_TIME;
    }

    @Override
    public void startRecord() {
        // A record request that arrives while already recording acts as an early finish.
        if (VoiceManager.getInstance().isRecording()) {
            mChatView.earlyFinishRecord();
            return;
        }
        // Recording is refused after a long GPS gap unless the current gt is "hz" or "rt".
        if (Gps.getInstance().isLongTimeNoGPS() && !"hz".equals(ChannelManager.getInstance().getCurrGt()) && !"rt".equals(ChannelManager.getInstance().getCurrGt())) {
            mChatView.showTip("没有位置，不可以说话哟");
            return;
        }
        // A VIP voice can never be cut off. Any other voice can be cut off only after 2000 ms from
        // startPlayingTime: a voice started 1500 ms ago makes this return silently, and one
        // started 2500 ms ago is marked INTERRUPTED.
        if (currVoiceInfo != null && currVoiceInfo.playStatus == VoiceInfo.PLAY_STATUS_PLAYING) {
            if (currVoiceInfo.isVip) {
                mChatView.showTip("会员语音不可以打断哦");
                return;
            }
            long span = System.currentTimeMillis() - currVoiceInfo.startPlayingTime;
            if (span <= 2000) {
                JMLog.d("protection time");
                return;
            }
            currVoiceInfo.playStatus = VoiceInfo.PLAY_STATUS_INTERRUPTED;
        }
        // Returns null when the cache folder cannot be made, and that leads to the failure tip in
        // the else branch.
        final String path = FileUtils.getAppCacheDir((Context) mChatView, "voice");
        if (path != null) {
            // The streamer is turned down to 1 for the length of the recording; recordOver raises
            // it back to 100.
            StreamerWrapper.getInstance().getStreamer().turnVolumeTo(1);
            mChatView.dismissPlayView();
            // Stopping playback first keeps the player and the recorder from running at the same
            // time.
            VoiceManager.getInstance().stopPlay();
            // SCO is started only when a Bluetooth connection is reported and the system supports
            // SCO outside calls.
            if (StateData.getBluetoothConnect()) {
                audioManager = (AudioManager) ((Context) mChatView).getSystemService(Context.AUDIO_SERVICE);
                if (!audioManager.isBluetoothScoAvailableOffCall()) {
                    JMLog.d("系统不支持蓝牙录音");
                } else {
                    JMLog.d("系统支持蓝牙录音");
                    // SCO connects asynchronously; the calls are issued once and do not block.
                    audioManager.setBluetoothScoOn(true);
                    audioManager.startBluetoothSco();
                }
            }
            // The name uses epoch seconds, so 1234567 ms gives "1234.aac", and two recordings
            // started in the same second get the same name.
            VoiceManager.getInstance().record(path + System.currentTimeMillis() / 1000 + ".aac", new Recorder.OnRecordErrorListener() {
                @Override
                public void onError() {
                    // The error may come from another thread, so the view work is posted to the
                    // main thread; playOver lets the channel go on.
                    AppExecutors.getInstance().mainThread().post(new Runnable() {
                        @Override
                        public void run() {
                            if (mChatView != null) {
                                mChatView.dismissRecordView();
                                mChatView.showTip("录音失败");
                            }
                            ChannelManager.getInstance().playOver();
                        }
                    });
                }

                @Override
                public void onCameraCompat() {
                    if (mChatView != null) {
                        mChatView.dismissRecordView();
                        mChatView.cameraCompat();
                    }
                    ChannelManager.getInstance().playOver();
                }
            });
            recordStartTimeMillis = System.currentTimeMillis();
            // The record view is given recordTime, which is 7000 or 30000 ms.
            mChatView.showRecordView(recordTime);
        } else {
            mChatView.showTip("创建录音文件失败");
            ChannelManager.getInstance().playOver();
        }
    }

    @Override
    public void recordOver() {
        // stopRecord returns the file path; an empty path means there is nothing to upload.
        final String path = VoiceManager.getInstance().stopRecord();
        // SCO is undone only if an earlier startRecord set audioManager and Bluetooth is still
        // connected.
        if (audioManager != null && StateData.getBluetoothConnect()) {
            audioManager.setBluetoothScoOn(false);
            audioManager.stopBluetoothSco();
        }
        if (!StringUtils.isEmpty(path)) {
            JMLog.i("record succ");
            VoiceManager.getInstance().playTip(8);
            // Measuring the duration and uploading both run on the network executor, because
            // OssSaver.sync returns the URL only after it finishes.
            AppExecutors.getInstance().networkIO().execute(new Runnable() {
                @Override
                public void run() {
                    int duration = MediaUtils.voiceDuration(path, 7);
                    final String url = OssSaver.getInstance().sync(path);
                    // An empty URL counts as an upload failure and only shows a tip; otherwise the
                    // URL, duration and user name, image and fans level are packed and sent
                    // through AppProfile.
                    if (StringUtils.isEmpty(url)) {
                        AppExecutors.getInstance().mainThread().post(new Runnable() {
                            @Override
                            public void run() {
                                if (mChatView != null) {
                                    JMLog.e("oss save err");
                                    mChatView.showTip("语音发送失败");
                                }
                            }
                        });
                    } else {
                        AppProfile.getInstance().send(VoiceMsgGen.packageVoiceMsg(url, duration, MtUserInfo.getInstance().getName(), MtUserInfo.getInstance().getImageUrl(), MtUserInfo.getInstance().getFansLvModel().getFansLv()));
                    }
                }
            });
        }
        // The volume restore and playOver run at once, without waiting for the upload to finish.
        StreamerWrapper.getInstance().getStreamer().turnVolumeTo(100);
        ChannelManager.getInstance().playOver();
    }

    @Override
    public void like() {
        // Does nothing when no voice has been received yet; the vote is sent as "1" on the network
        // executor.
        if (currVoiceInfo != null) {
            SendLikeMesRunnable runnable = new SendLikeMesRunnable(currVoiceInfo.channelType, currVoiceInfo.channel, currVoiceInfo.ID, currVoiceInfo.msgID, true);
            AppExecutors.getInstance().networkIO().execute(runnable);
        }
    }

    @Override
    public void dislike() {
        // Stops playback and any recording, raises the streamer again, marks the voice
        // INTERRUPTED, sends a "0" vote and then calls playOver.
        VoiceManager.getInstance().stopPlay();
        VoiceManager.getInstance().setPlaying(false);
        VoiceManager.getInstance().stopRecord();
        StreamerWrapper.getInstance().getStreamer().graduallyUp();
        // Skipped for the same net key for which onPrepare skips raising the volume, so the raise
        // and the restore stay paired.
        if (!MtNetUtil.getInstance().getKey().equals("BYD")) {
            MtVolumeUtil.getInstance().restoreToPrevious(false);
        }

        if (currVoiceInfo != null) {
            currVoiceInfo.playStatus = VoiceInfo.PLAY_STATUS_INTERRUPTED;
            SendLikeMesRunnable runnable = new SendLikeMesRunnable(currVoiceInfo.channelType, currVoiceInfo.channel, currVoiceInfo.ID, currVoiceInfo.msgID, false);
            AppExecutors.getInstance().networkIO().execute(runnable);
        }
        ChannelManager.getInstance().playOver();
    }

    /**
     * Shared by update, startRecord, like and dislike, the focus listener and every
     * PlaybackCallback; these run on the main thread, the network executor and player callback
     * threads.
     */
    private VoiceInfo currVoiceInfo = null;
    private long recordStartTimeMillis = 0;

    //监听其他音频应用造成的音频焦点丢失
    private final AudioFocusUtil.AudioStateListener mAudioStateListener = new AudioFocusUtil.AudioStateListener() {
        // Only a gain that follows a loss seen by this listener resumes the stream and calls
        // playOver.
        private boolean pauseByLoss = false;

        @Override
        public void onAudioFocusLoss() {
            JMLog.i("focus loss");
            pauseByLoss = true;
            // Records whether the streamer was playing, so the next gain resumes it only in that
            // case.
            StreamerWrapper.getInstance().setNeedResume(StreamerWrapper.getInstance().getStreamer().isPlaying());
            StreamerWrapper.getInstance().getStreamer().pause();
            if (mChatView != null) {
                mChatView.dismissPlayView();
                mChatView.dismissRecordView();
                if (shouldTipAudioFocus) {
                    mChatView.showTip("声音焦点被其他应用占用");
                }
            }
            // Any voice or recording in progress is stopped and the voice is marked INTERRUPTED,
            // so a later update is not blocked.
            VoiceManager.getInstance().stopPlay();
            VoiceManager.getInstance().stopRecord();
            if (currVoiceInfo != null) {
                currVoiceInfo.playStatus = VoiceInfo.PLAY_STATUS_INTERRUPTED;
            }
        }

        @Override
        public void onAudioFocusGain() {
            JMLog.i("focus gain");
            if (pauseByLoss) {
                pauseByLoss = false;
                if (StreamerWrapper.getInstance().isNeedResume()) {
                    StreamerWrapper.getInstance().setNeedResume(false);
                    StreamerWrapper.getInstance().getStreamer().resume();
                }
                // The loss path does not call playOver, so it is called here to let the channel go
                // on.
                ChannelManager.getInstance().playOver();
            }
        }
    };

    /**
     * A new instance is made for each playback; every callback reads currVoiceInfo at the moment
     * it runs rather than keeping its own copy.
     */
    private class PlaybackCallback implements Player.OnPlayingListener {

        @Override
        public void onPrepare() {
            // The streamer is turned down to 20 while the voice plays; graduallyUp in onComplete
            // or onError brings it back up.
            StreamerWrapper.getInstance().getStreamer().turnVolumeTo(20);
            if (!MtNetUtil.getInstance().getKey().equals("BYD")) {
                // Raises the system volume to at least two thirds of its maximum; with a maximum
                // of 15 the floor is 10.
                MtVolumeUtil.getInstance().upperToIfCurrLesser((MtVolumeUtil.getInstance().maxValue() * 2) / 3, false);
            }
            //如果播放声音是VIP的，则需要播放相应提示
            if (currVoiceInfo != null && currVoiceInfo.isVip) {
                VoiceManager.getInstance().playTip(19);
            } else {
                VoiceManager.getInstance().playTip(18);
            }
            // currVoiceInfo is read when the posted task runs on the main thread.
            AppExecutors.getInstance().mainThread().post(new Runnable() {
                @Override
                public void run() {
                    if (mChatView != null) {
                        mChatView.showPlayView(currVoiceInfo);
                    }
                }
            });
        }

        @Override
        public void onStart() {
            if (currVoiceInfo != null) {
                // This timestamp is the start of the 2000 ms window during which startRecord
                // refuses to cut the voice off.
                currVoiceInfo.startPlayingTime = System.currentTimeMillis();
            }
        }

        @Override
        public void onComplete() {
            // Order on completion: hide the play view, mark OVER, restore both volumes, call
            // playOver, then clear the playing flag.
            AppExecutors.getInstance().mainThread().post(new Runnable() {
                @Override
                public void run() {
                    if (mChatView != null) {
                        mChatView.dismissPlayView();
                    }
                }
            });
            if (currVoiceInfo != null) {
                currVoiceInfo.playStatus = VoiceInfo.PLAY_STATUS_OVER;
            }
            StreamerWrapper.getInstance().getStreamer().graduallyUp();
            if (!MtNetUtil.getInstance().getKey().equals("BYD")) {
                MtVolumeUtil.getInstance().restoreToPrevious(false);
            }
            ChannelManager.getInstance().playOver();
            VoiceManager.getInstance().setPlaying(false);
        }

        @Override
        public void onError() {
            AppExecutors.getInstance().mainThread().post(new Runnable() {
                @Override
                public void run() {
                    if (mChatView != null) {
                        mChatView.dismissPlayView();
                    }
                }
            });
            // Same steps as onComplete, except the voice is marked FAIL.
            if (currVoiceInfo != null) {
                currVoiceInfo.playStatus = VoiceInfo.PLAY_STATUS_FAIL;
            }
            StreamerWrapper.getInstance().getStreamer().graduallyUp();
            if (!MtNetUtil.getInstance().getKey().equals("BYD")) {
                MtVolumeUtil.getInstance().restoreToPrevious(false);
            }
            ChannelManager.getInstance().playOver();
            VoiceManager.getInstance().setPlaying(false);
        }

        @Override
        public void onSystemError(String msg) {
            // Unlike the other endings, this does not call playOver; it plays the same voice again
            // with localPlay on the network executor, using a new callback.
            AppExecutors.getInstance().mainThread().post(new Runnable() {
                @Override
                public void run() {
                    if (mChatView != null) {
                        mChatView.dismissPlayView();
                    }
                }
            });
            VoiceManager.getInstance().setPlaying(false);
            AppExecutors.getInstance().networkIO().execute(new Runnable() {
                @Override
                public void run() {
                    VoiceManager.getInstance().localPlay(currVoiceInfo.voice, new PlaybackCallback());
                }
            });
        }
    }

    /**
     * Fires once: it removes itself first, then on the main thread sets hasTipDriveSpeed so that
     * later resumes do not install it again.
     */
    private final TracingRoute.SpeedListener gpsSppedListener = new TracingRoute.SpeedListener() {
        @Override
        public void speedTrigger() {
            TracingRoute.setSpeedListener(null);
            AppExecutors.getInstance().mainThread().post(new Runnable() {
                @Override
                public void run() {
                    if (mChatView != null) {
                        hasTipDriveSpeed = true;
                        mChatView.showDriverModeSwitcher();
                    }
                }
            });
        }
    };

    /**
     * Takes a copy of the voice identifiers when it is built, so a later change to currVoiceInfo
     * does not change which message gets the vote.
     */
    private class SendLikeMesRunnable implements Runnable {

        private final String channelType;
        private final String channel;
        private final String ID;
        private final String msgID;
        private final boolean isLike;

        private SendLikeMesRunnable(String channelType, String channel, String ID, String msgID, boolean isLike) {
            this.channelType = channelType;
            this.channel = channel;
            this.ID = ID;
            this.msgID = msgID;
            this.isLike = isLike;
        }

        @Override
        public void run() {
            // Blocking network call, so it runs on the network executor; isLike is sent as "1",
            // otherwise "0".
            final JsonUtils.Result res = NetWrapper.star(channelType, channel, ID, msgID, isLike ? "1" : "0");
            if (mChatView != null && "0".equals(res.code)) {
                AppExecutors.getInstance().mainThread().post(new Runnable() {
                    @Override
                    public void run() {
                        if (mChatView != null) {
                            "0".equals(res.code);
                        }
                    }
                });
            }
        }
    }

    /**
     * Passes each web bridge call straight to the view; resume installs it and pause removes it.
     */
    public class SendWebMessage implements WebMessage.WebMessageListener {

        @Override
        public void sendMessage(JSONObject jsonObject) {
            mChatView.sendWebMessage(jsonObject);
        }

        @Override
        public void startMap(String latitude, String longitude) {
            // A coordinate that cannot be parsed becomes 0.0 and is still passed to the view.
            mChatView.startOtherMap(StringUtils.tryParseDouble(latitude, 0.0), StringUtils.tryParseDouble(longitude, 0.0));
        }

        @Override
        public void showWebview() {
            mChatView.showWebView();
        }

        @Override
        public void hiddenWebview() {
            mChatView.hiddenWebView();
        }

        @Override
        public int getVisibleStatus() {
            // Returns whatever visibility value the view reports, without mapping it.
            return mChatView.getWebViewVisibleStatus();
        }

        @Override
        public void setImageFragment(String bigImageLink, String smallImageLink) {
            mChatView.setImageFragment(bigImageLink, smallImageLink);
        }

        @Override
        public void readMessage(String message, boolean isSpeak) {
            mChatView.readMessage(message, isSpeak);
        }

        @Override
        public void closeCard(String id, String type) {
            mChatView.closeCard(id, type);
        }

        @Override
        public void takePhoto(String uuid) {
            mChatView.takePhoto(uuid);
        }

        @Override
        public void recordVideo(String uuid) {
            mChatView.recordVideo(uuid);
        }
    }


}
