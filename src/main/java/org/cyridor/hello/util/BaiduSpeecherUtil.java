/*
 * Wraps a speech synthesizer in one shared instance that speaks text either by synthesis or by
 * replaying a cached PCM file. initialTts must run first: it builds the message handler, the voice
 * parameters, the init config and the synthesizer. Until then, and again after release, speak,
 * setVolume, pause, resume and release return without doing anything. speak records in
 * playingCachedPcm which path it took, and stopSpeak reads that flag to stop the matching player.
 */
package org.cyridor.hello.util;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import com.baidu.tts.chainofresponsibility.logger.LoggerProxy;
import com.baidu.tts.client.SpeechSynthesizer;
import com.baidu.tts.client.TtsMode;
import com.cyridor.library.StringUtils;
import com.cyridor.library.file.FileUtils;
import com.cyridor.library.log.JMLog;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.cyridor.hello.MtApplication;
import org.cyridor.hello.util.baiduspeecher.contrlo.InitConfig;
import org.cyridor.hello.util.baiduspeecher.contrlo.MySyntherizer;
import org.cyridor.hello.util.baiduspeecher.listener.CompleteListener;
import org.cyridor.hello.util.baiduspeecher.listener.FileSaveListener;
import org.cyridor.hello.util.baiduspeecher.util.GetPcm;
import org.cyridor.hello.util.baiduspeecher.util.OfflineResource;

public class BaiduSpeecherUtil {

	
	/**
	 * Created lazily by getInstance, which is synchronized so that concurrent first calls all get
	 * the same object.
	 */
	private static BaiduSpeecherUtil INSTANCE;
	private static final String TAG = "MessageListener";
	
	// TtsMode.MIX; 离在线融合，在线优先； TtsMode.ONLINE 纯在线； TtsMode.OFFLINE 纯离线合成，需要下载资源
	protected TtsMode ttsMode = TtsMode.ONLINE;

	
	// 离线发音选择
	protected String offlineVoice = "M";
	
	public static synchronized BaiduSpeecherUtil getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new BaiduSpeecherUtil();
		}
		return INSTANCE;
	}
	
	protected MySyntherizer synthesizer;

	private Handler mainHandler;
	
	/**
	 * Set true only at the end of initialTts and back to false in release, so the same instance
	 * can be initialized again after a release.
	 */
	private boolean hasInited = false;

	/**
	 * 初始化引擎，需要的参数均在InitConfig类里
	 */
	public void initialTts() {
		// A repeated call is ignored, so the handler and synthesizer are built only once per
		// init/release cycle.
		if(hasInited){
			return ;
		}
		
		// The no-argument Handler binds to the Looper of the calling thread, so initialTts must
		// run on a thread that has one. Each message is passed to handle, which does nothing here
		// but can be overridden in a subclass.
		mainHandler= new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                BaiduSpeecherUtil.this.handle(msg);
            }

        };
        
        // speak looks for cached files in a directory with this same "baiduTTS" name, so the two
        // names must stay in step.
        String cachePath = FileUtils.getAppCacheDir(MtApplication.getInstance().getApplicationContext(), "baiduTTS");
        
        LoggerProxy.printable(false);// 关闭logcat中的日志打印
        FileSaveListener initListener = new FileSaveListener(mainHandler, cachePath);
        
        // appId appKey secretKey 网站上您申请的应用获取。注意使用离线合成功能的话，需要应用中填写您app的包名。包名在build.gradle中获取。
		Map<String, String> params = getParams();
		InitConfig initConfig = new InitConfig("YOUR_APP_ID", "YOUR_API_KEY", "YOUR_SECRET_KEY", ttsMode, params, initListener);
		
		// The synthesizer gets the application context rather than an Activity, plus the same
		// handler that the file listener uses.
		synthesizer = new MySyntherizer(MtApplication.getInstance().getApplicationContext(), initConfig, mainHandler);

		// Set only after the synthesizer is built, so if construction throws, the flag stays false
		// and every guarded call stays a no-op.
		hasInited = true;
	}



	/**
     * 处理MessageListener收到的消息
     * 
     * @param msg
     */
    protected void handle(Message msg) {
    }

	/**
	 * Builds the SDK parameters as strings: speaker 0, volume raised to 9, and speed and pitch
	 * left at 5. Mix mode is set to high-speed synthesis.
	 */
	private Map<String, String> getParams() {
		Map<String, String> params = new HashMap<String, String>();
		// 以下参数均为选填
		// 设置在线发声音人： 0 普通女声（默认） 1 普通男声 2 特别男声 3 情感男声<度逍遥> 4 情感儿童声<度丫丫>
		params.put(SpeechSynthesizer.PARAM_SPEAKER, "0");
		// 设置合成的音量，0-9 ，默认 5
		params.put(SpeechSynthesizer.PARAM_VOLUME, "9");
		// 设置合成的语速，0-9 ，默认 5
		params.put(SpeechSynthesizer.PARAM_SPEED, "5");
		// 设置合成的语调，0-9 ，默认 5
		params.put(SpeechSynthesizer.PARAM_PITCH, "5");
		
		params.put(SpeechSynthesizer.PARAM_MIX_MODE, SpeechSynthesizer.MIX_MODE_HIGH_SPEED_SYNTHESIZE);
		return params;
	}
	
	/**
	 * If copying the resource fails, the error is logged and null is returned, so callers must
	 * handle null.
	 */
	private OfflineResource createOfflineResource(String voiceType) {
        OfflineResource offlineResource = null;
        try {
        	offlineResource = new OfflineResource(voiceType);
        } catch (IOException e) {
            // IO 错误自行处理
            e.printStackTrace();
            JMLog.d(TAG + "[error]:copy files from assets failed." + e.getMessage());
        }
        return offlineResource;
    }
	
	/**
	 * This is true after a speak that plays a cached PCM file, and false after any other speak.
	 * stopSpeak reads it to choose between the PCM player and the synthesizer.
	 */
	private boolean playingCachedPcm = true;
    /**
     * When isRandom is true, "aa"+text is used as the utterance id and the cache is consulted. For
     * example, text "hi" with the flag "1" and an existing file plays baiduTTS/aahi.pcm. If the
     * flag is "1" but the file or the cache directory is missing, it falls back to synthesis under
     * id "aahi". When isRandom is false, the cache is skipped and name is used as the id.
     */
    public void speak(String text, boolean isRandom, String name) {
    	if(!hasInited){
    		return;
    	}
    	
    	if(isRandom) {
    		SharedPreferences spf = MtApplication.getInstance().getSharedPreferences("voice",Activity.MODE_PRIVATE);
    		// "aa"+text serves as preference key, utterance id and file name. A missing key
    		// defaults to "0", which is treated as not cached.
    		String cachedFlag = spf.getString("aa"+text, "0");
    		// Only the exact string "1" counts as cached. Any other stored value goes to
    		// synthesis.
    		if(cachedFlag.equals("1")) {//已经缓存好了
    			JMLog.d(TAG + " \u8bed\u97f3\u6587\u4ef6\u5df2\u5b58\u5728");
    			playingCachedPcm = true;
    			String path  = FileUtils.getAppCacheDir(MtApplication.getInstance(), "baiduTTS");
    			String filePath = null;
    			if(!StringUtils.isEmpty(path)) {
    				 filePath = path+File.separator+"aa"+text+".pcm";
    			}

    			if(filePath!=null&&fileIsExists(filePath)) {
    				GetPcm.getInstance().startPlayPCM(filePath);
    			}else {
    				// The flag is cleared again before falling back, so stopSpeak will stop the
    				// synthesizer and not the PCM player.
    				playingCachedPcm = false;
    				int result = synthesizer.speak(text, "aa"+text);
        	        checkResult(result, "speak");
    			}
    		}else {
    			playingCachedPcm = false;
    			JMLog.d(TAG + " \u8bed\u97f3\u6587\u4ef6\u4e0d\u5b58\u5728");
    			int result = synthesizer.speak(text, "aa"+text);
    	        checkResult(result, "speak");
        		
    		}
    
    	}else {
    		playingCachedPcm = false;
    		// The caller's name is passed as the utterance id, unchanged.
    		int result = synthesizer.speak(text, name);
            checkResult(result, "speak");
    	}


    }
	
	
    /**
     * Any exception, including the one a null path raises in File's constructor, yields false.
     */
    public boolean fileIsExists(String strFile)
    {
        try
        {
            File f=new File(strFile);
            if(!f.exists())
            {
                return false;
            }

        }
        catch (Exception e)
        {
            return false;
        }

        return true;
    }

    /**
     * Zero means success. Any other code is only logged, so speak never throws or retries because
     * of it.
     */
    private void checkResult(int result, String method) {
        if (result != 0) {
            JMLog.d(TAG + " error code :" + result + " method:" + method
                    + ", \u9519\u8bef\u7801\u6587\u6863:http://yuyin.baidu.com/docs/tts/122 ");
        }
    }

    public void setVolume(int value) {
    	if(!hasInited){
    		return;
    	}
        //含义：0.0f为最小音量，1.0f为最大音量。
        float number = value;
        // The same value is applied to both the left and the right channel.
        synthesizer.setStereoVolume(number, number);
    }

    public void pause() {
    	if(!hasInited){
    		return;
    	}
    	synthesizer.pause();
       
    }

    public void resume() {
    	if(!hasInited){
    		return;
    	}
    	synthesizer.resume();
		        
    }

    public void stopSpeak() {
    	// playingCachedPcm is checked before hasInited, so cached PCM playback can be stopped even after
    	// release.
    	if(playingCachedPcm) {
    		GetPcm.getInstance().stopPlay();
    	}else {
    		if(!hasInited){
        		return;
        	}

            synthesizer.stop();
    	}
    	
    }

    public void release() {
    	if(!hasInited){
    		return;
    	}
        // After release the old synthesizer object remains in the field, but with the flag false
        // no method reaches it until initialTts builds a new one.
        synthesizer.release();
        hasInited = false;
    }



    /**
     * Registers one listener with both playback paths, so completion is reported whether the text
     * was synthesized or a cached PCM file was played.
     */
    public void setCompleteListener(CompleteListener mCompleteListener) {
    	FileSaveListener.setCompleteListener(mCompleteListener);
    	GetPcm.getInstance().setCompleteListener(mCompleteListener);
	}


}
