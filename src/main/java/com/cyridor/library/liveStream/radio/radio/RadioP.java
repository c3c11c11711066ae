/*
 * Drives the radio screen. start and stop register and unregister an EventRadio observer whose
 * name events update the view. resume fetches the radio list when RadioManager has none and
 * installs this presenter as the list listener until pause. startRecord pauses the live stream,
 * may open Bluetooth SCO and records an AAC file into the cache. recordOver must follow it, since
 * it reads the shared pauseByRecord flag and the static audioManager to undo those steps.
 * recordOver then uploads the file on a network thread and sends it as a voice message to the
 * current channel.
 */
package com.cyridor.library.liveStream.radio.radio;

import android.content.Context;
import android.media.AudioManager;

import com.cyridor.library.StringUtils;
import com.cyridor.library.file.FileUtils;
import com.cyridor.library.liveStream.StreamerWrapper;
import com.cyridor.library.liveStream.radio.RadioStreamSimu;
import com.cyridor.library.log.JMLog;
import com.cyridor.library.oss.OssSaver;
import com.cyridor.library.voice.Recorder;
import com.cyridor.library.yun.AppProfile;
import com.cyridor.library.yun.MtUserInfo;
import com.cyridor.library.yun.channel.EventRadio;
import com.cyridor.library.yun.channel.Observable;
import com.cyridor.library.yun.channel.ObserverRadio;
import com.cyridor.library.yun.channel.RadioManager;
import com.cyridor.library.yun.channel.bean.VoiceInfo;
import com.cyridor.library.yun.net.http.request.NetWrapper;
import com.cyridor.library.yun.net.http.response.LKData;
import com.cyridor.library.yun.net.http.response.RadioList;

import java.util.List;

import org.cyridor.commonlibrary.aty.ActivityCollector;
import org.cyridor.commonlibrary.json.GsonUtils;
import org.cyridor.commonlibrary.json.JsonUtils;
import org.cyridor.commonlibrary.pool.AppExecutors;
import org.cyridor.hello.chat.utils.VoiceMsgGen;
import org.cyridor.hello.util.StateData;
import org.cyridor.hello.util.VoiceManager;

/**
 * Most callbacks from RadioManager and the observer are passed straight to the view, each guarded
 * by a null check on the view reference set in the constructor.
 */
public class RadioP implements IContractRadio.Presenter, ObserverRadio, RadioManager.RadioListChangeListener {
    /**
     * Value handed to view.showRecordView for an ordinary recording. startLongRecord replaces it
     * with LONG_RECORD_TIME for one call only.
     */
    private static final int DEFAULT_RECORD_TIME = 7000;
    private final IContractRadio.View view;
    /**
     * Created once in start and reused afterwards, so stop unregisters the same object that start
     * registered.
     */
    private EventRadio eventRadio = null;
    private int recordTime = DEFAULT_RECORD_TIME;
    /**
     * True when the live stream should be resumed after recording. It is set in startRecord and
     * cleared only in recordOver, so a second startRecord without recordOver leaves it true.
     */
    private boolean pauseByRecord = false;
    /**
     * Static, so it is shared by every instance. It stays null until a recording starts with
     * Bluetooth connected, and it is then kept so recordOver can switch SCO off again.
     */
    private static AudioManager audioManager;
    private static final int LONG_RECORD_TIME = 30000;

    public RadioP(IContractRadio.View view) {
        this.view = view;
    }

    @Override
    public void start() {
        if (null == eventRadio) {
            eventRadio = new EventRadio.Builder()
                    .observer(this)
                    .type(EventRadio.TYPE_RADIO_NAME)
                    .type(EventRadio.TYPE_RADIO_LOGO)
                    .type(EventRadio.TYPE_RADIO_DESC)
                    .notifyOnUi()
                    .build();
        }
        // Registration comes before notifyBeforeData so that anything that call delivers reaches
        // this observer.
        Observable.getInstance().register(eventRadio);
        eventRadio.notifyBeforeData();
    }

    @Override
    public void resume() {
        // Fetches the list only when RadioManager has none. Code "0" parses the list, "-1" shows a
        // network tip and any other code shows a generic failure tip. An empty or unparsable list
        // leaves RadioManager untouched and shows no tip.
        if (!RadioManager.getInstance().hasRadioList()) {
            AppExecutors.getInstance().networkIO().execute(new Runnable() {
                @Override
                public void run() {
                    JsonUtils.Result result = NetWrapper.syncRequest(210);
                    if ("0".equals(result.code)) {
                        List<RadioList> radioLists = GsonUtils.jsonToList(result.msg, RadioList.class);
                        if (radioLists != null && !radioLists.isEmpty()) {
                            RadioManager.getInstance().init(radioLists);
                        }
                    } else if ("-1".equals(result.code)) {
                        ActivityCollector.getInstance().showCurrTip("网络异常，获取电台列表失败");
                    } else {
                        ActivityCollector.getInstance().showCurrTip("初始化电台列表失败");
                    }
                }
            });
        }
        // pause clears this listener, so list callbacks reach the view only between resume and
        // pause.
        RadioManager.getInstance().setRadioListener(this);
    }

    @Override
    public void pause() {
        RadioManager.getInstance().setRadioListener(null);
    }

    @Override
    public void stop() {
        Observable.getInstance().unregister(eventRadio);
    }


    @Override
    public void initData() {
        // Request 213 runs on a network thread. On code "0" a parsed LKData goes to
        // RadioManager.initRank. Any other code, or an unparsable body, leaves the ranks unchanged
        // and shows no tip.
        AppExecutors.getInstance().networkIO().execute(new Runnable() {
            @Override
            public void run() {
                JsonUtils.Result result = NetWrapper.syncRequest(213);
                if ("0".equals(result.code)) {
                    LKData lkData = GsonUtils.gsonToBean(result.msg, LKData.class);
                    if (lkData != null) {
                        RadioManager.getInstance().initRank(lkData);
                    }
                } else if ("-1".equals(result.code)) {

                }
            }
        });
    }


    @Override
    public void startLongRecord(boolean pauseAl) {
        // record time only applies to this recording, then falls back to the default
        recordTime = LONG_RECORD_TIME;
        // startRecord reads recordTime synchronously when it calls showRecordView, so restoring
        // the default right after it returns is enough. The default is restored even when
        // startRecord returns early.
        startRecord(pauseAl);
        recordTime = DEFAULT_RECORD_TIME;
    }

    @Override
    public void startRecord(boolean pauseAl) {
        JMLog.i("start record al" + pauseAl);
        if (VoiceManager.getInstance().isRecording()) {
            // already recording: started again too fast
            view.earlyFinishRecord();
            return;
        }
        // Casts the view to Context, so the View implementation must also be a Context. A null
        // path skips recording and shows a tip.
        String cachePath = FileUtils.getAppCacheDir((Context) view, "voice");
        if (cachePath != null) {
            // Short-circuit: when pauseAl is true the streamer's pause is not called and the flag
            // is still set. The flag is set only if the caller says the stream is paused or
            // pause() returns true.
            if (pauseAl || StreamerWrapper.getInstance().getStreamer().pause()) {
                pauseByRecord = true;
            }
            // Stops any voice playback before recording starts.
            VoiceManager.getInstance().stopPlay();
            if (StateData.getBluetoothConnect()) {
                audioManager = (AudioManager) ((Context) view).getSystemService(Context.AUDIO_SERVICE);
                if (null != audioManager) {
                    if (!audioManager.isBluetoothScoAvailableOffCall()) {
                        //如果系统不支持录音（未连接蓝牙耳机、设备不支持等）
                        JMLog.d("系统不支持蓝牙录音");
                    } else {
                        //系统支持录音
                        JMLog.d("系统支持蓝牙录音");
                        // Issues both calls once; SCO connects asynchronously without blocking
                        // this thread.
                        //开启开启蓝牙耳机语音功能的开关
                        audioManager.setBluetoothScoOn(true);
                        //打开和耳机的语音传输
                        audioManager.startBluetoothSco();
                    }
                }
            }
            // The file name is the cache path joined, with no separator added, to whole seconds
            // since the epoch, for example 12345678 ms gives "12345.aac". Two recordings in the
            // same second therefore share a name.
            VoiceManager.getInstance().record(cachePath + (System.currentTimeMillis() / 1000) + ".aac", new Recorder.OnRecordErrorListener() {
                @Override
                public void onError() {
                    // Hops to the main thread before calling the view.
                    AppExecutors.getInstance().mainThread().post(new Runnable() {
                        @Override
                        public void run() {
                            if (view != null) {
                                view.dismissRecordView();
                                view.showTip("录音失败");

                            }
                        }
                    });

                }

                @Override
                public void onCameraCompat() {

                }
            });
            // The record view is shown only after record has been called on VoiceManager.
            view.showRecordView(recordTime);
        } else {
            view.showTip("创建录音文件失败");
        }

    }

    @Override
    public void recordOver() {
        JMLog.i("record over p");
        // An empty path skips the upload. The Bluetooth and stream cleanup below still runs.
        String path = VoiceManager.getInstance().stopRecord();
        // SCO is turned off only while Bluetooth is still reported connected. audioManager itself
        // is kept.
        if (audioManager != null && StateData.getBluetoothConnect()) {
            //关闭蓝牙耳机
            audioManager.setBluetoothScoOn(false);
            //关闭SCO
            audioManager.stopBluetoothSco();
        }
        if (!StringUtils.isEmpty(path)) {
            JMLog.i("record succ");
            VoiceManager.getInstance().playTip(8);
            // The channel is checked here so no upload starts without a channel. It is checked
            // again after the upload, because the channel may change while the upload runs.
            if (!StringUtils.isEmpty(RadioManager.getInstance().getChannelId())) {
                AppExecutors.getInstance().networkIO().execute(new Runnable() {
                    @Override
                    public void run() {
                        // Blocking upload on the network thread. An empty URL is treated as
                        // failure and nothing is sent.
                        String ossUrl = OssSaver.getInstance().sync(path);
                        if (StringUtils.isEmpty(ossUrl)) {
                            AppExecutors.getInstance().mainThread().post(new Runnable() {
                                @Override
                                public void run() {
                                    if (view != null) {
                                        JMLog.e("oss save err");
                                        view.showTip("语音发送失败");
                                    }
                                }
                            });
                            return;
                        }
                        if (!StringUtils.isEmpty(RadioManager.getInstance().getChannelId())) {
                            // The voice message carries the uploaded URL, the user's name and
                            // image URL, and the current channel id.
                            AppProfile.getInstance().send(VoiceMsgGen.packageRadioVoiceMsg(
                                    ossUrl,
                                    MtUserInfo.getInstance().getName(),
                                    MtUserInfo.getInstance().getImageUrl(),
                                    RadioManager.getInstance().getChannelId()));
                        } else {
                            AppExecutors.getInstance().mainThread().post(new Runnable() {
                                @Override
                                public void run() {
                                    if (view != null) {
                                        view.showTip("未发现频道，语音发送失败");
                                    }
                                }
                            });
                        }
                    }
                });
            }
        }

        // Clearing the flag first makes the stream resume only once per pause caused by recording.
        if (pauseByRecord) {
            pauseByRecord = false;
            StreamerWrapper.getInstance().getStreamer().resume();
        }
        RadioStreamSimu.getInstance().checkNeedResume();
    }

    @Override
    public void like(String accountId, String msgID) {
        // Sends a star with value "1" for the given account and message in the current radio type
        // and channel. Unlike the recording error paths, likeSucc and likeFail are called here on
        // the network thread, not the main thread.
        AppExecutors.getInstance().networkIO().execute(new Runnable() {
            @Override
            public void run() {
                JsonUtils.Result result = NetWrapper.star(RadioManager.getInstance().getRadioType(),
                        RadioManager.getInstance().getChannelId(), accountId, msgID, "1");
                if (view != null) {
                    if ("0".equals(result.code)) {
                        view.likeSucc();
                    } else {
                        view.likeFail();
                    }
                }
            }
        });
    }

    @Override
    public void update(int event, String id, String data) {
        // Only TYPE_RADIO_NAME events with non-empty data reach the view. Logo and description
        // events, though registered in start, are ignored here.
        if (view != null && !StringUtils.isEmpty(data) && event == EventRadio.TYPE_RADIO_NAME) {
            if (!StringUtils.isEmpty(data) && view != null) {
                view.radioName(data);
            }
        }
    }

    @Override
    public void init(List<VoiceInfo> list) {
        if (view != null) {
            view.init(list);
        }
    }

    @Override
    public void add(List<VoiceInfo> list) {
        if (view != null) {
            view.add(list);
        }
    }

    @Override
    public void add(VoiceInfo item) {
        if (view != null) {
            view.add(item);
        }
    }

    @Override
    public void remove(VoiceInfo item) {
        if (view != null) {
            view.remove(item);
        }
    }

    @Override
    public void removeAll(List<VoiceInfo> list) {
        if (view != null) {
            view.removeAll(list);
        }
    }

    @Override
    public void changeCurr(VoiceInfo item) {
        if (view != null) {
            view.changeCurr(item);
        }
    }

    @Override
    public void rank(LKData data) {
        if (view != null) {
            view.helpSum(data.helpNum);
            view.newRoad(data.newInfo);

            view.dayUpload(data.uploadNum);
            view.likeNum(data.getZan);

            view.upload(data.myUpload);
            view.dayRank(data.myDayRank);
            view.monthRank(data.myMonthRank);
        }
    }

    /**
     * The single-value callbacks below update one counter each, with the same mapping as rank.
     */
    @Override
    public void likeNum(int num) {
        if (view != null) {
            view.likeNum(num);
        }
    }

    @Override
    public void upload(int num) {
        if (view != null) {
            view.upload(num);
        }
    }

    @Override
    public void dayRank(int num) {
        if (view != null) {
            view.dayRank(num);
        }
    }

    @Override
    public void monthRank(int num) {
        if (view != null) {
            view.monthRank(num);
        }
    }

    @Override
    public void helpNum(int num) {
        if (view != null) {
            view.helpSum(num);
        }
    }

    @Override
    public void newRoadInfo(int num) {
        if (view != null) {
            view.newRoad(num);
        }
    }

    /**
     * Forwarded so the view can end its refresh state.
     */
    @Override
    public void freshOver() {
        if (view != null) {
            view.freshOver();
        }
    }
}
