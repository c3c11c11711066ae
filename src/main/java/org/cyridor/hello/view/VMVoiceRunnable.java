package org.cyridor.hello.view;

import android.media.MediaPlayer;
import android.util.Log;

import com.cyridor.library.voice.recorder.AacRecorder;
import com.cyridor.library.voice.recorder.AacRecorderCallback;
import com.cyridor.library.yun.util.MtAppUtil;

import org.cyridor.hello.MtApplication;
import org.cyridor.hello.R;
import org.cyridor.hello.service.RecorderService;
import org.cyridor.hello.util.MediaPlayerUtil;

public class VMVoiceRunnable implements Runnable {
    private static final String TAG = "VMVoiceRunnable";


    private AacRecorder aacRecorder = null;
    /**
     * This is static, so it is shared by all instances. It is set only when this run stopped
     * RecorderService, and it tells recordComplete to restart the service once.
     */
    private static boolean isResum = false;
    @Override
    public void run() {
        if(MtAppUtil.isServiceRunning(MtApplication.getInstance(), RecorderService.class.getName())){
            isResum = true;
            RecorderService.stopService(MtApplication.getInstance());
        }
        // The recorder is built once per instance and reused on later runs.
        if(aacRecorder == null){
            aacRecorder = new AacRecorder(MtApplication.getInstance(), new AacRecorderCallback() {
                @Override
                public void recordComplete() {
                    if(isResum){
                        isResum = false;
                        RecorderService.startService(MtApplication.getInstance());
                    }
                    Log.i(TAG,"record audio ok");
                    MediaPlayerUtil.startMedia(MtApplication.getInstance(), 4, R.raw.record_end, null);

                }

                @Override
                public void saveSucc(String ali) {
                    Log.i(TAG,"send ali ok -----"+ali);
                }

                @Override
                public void recordDB(int DB) {

                }
            });
        }

        // Recording starts only after the start tone finishes playing. The end tone plays in
        // recordComplete.
        MediaPlayerUtil.startMedia(MtApplication.getInstance(), 4, R.raw.record_start, new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                Log.i(TAG,"start record ------");
                aacRecorder.startAACRecorder();
            }
        });
    }
}
