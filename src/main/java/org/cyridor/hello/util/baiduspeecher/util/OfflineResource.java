package org.cyridor.hello.util.baiduspeecher.util;

import com.cyridor.library.log.JMLog;

import java.io.File;
import java.io.IOException;

import org.cyridor.hello.MtApplication;

/**
 * 离线合成资源的位置：文本模型和声学模型放在应用files目录下的baiduTTS里。
 * 模型文件本身不随应用提供。
 */
public class OfflineResource {

    public static final String VOICE_FEMALE = "F";
    public static final String VOICE_MALE = "M";
    public static final String VOICE_DUYY = "Y";
    public static final String VOICE_DUXY = "X";

    private static final String TEXT_FILENAME = "bd_etts_text.dat";

    private String textFilename;
    private String modelFilename;

    /**
     * @param voiceType 离线发音人：F 女声，M 男声，Y 度丫丫，X 度逍遥
     * @throws IOException 存放目录无法创建时
     */
    public OfflineResource(String voiceType) throws IOException {
        File dir = new File(MtApplication.getInstance().getFilesDir(), "baiduTTS");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("can't create dir " + dir.getAbsolutePath());
        }
        String model;
        if (VOICE_MALE.equals(voiceType)) {
            model = "bd_etts_speech_male.dat";
        } else if (VOICE_FEMALE.equals(voiceType)) {
            model = "bd_etts_speech_female.dat";
        } else if (VOICE_DUXY.equals(voiceType)) {
            model = "bd_etts_speech_duxy.dat";
        } else if (VOICE_DUYY.equals(voiceType)) {
            model = "bd_etts_speech_duyy.dat";
        } else {
            throw new RuntimeException("voice type is not in list");
        }
        textFilename = new File(dir, TEXT_FILENAME).getAbsolutePath();
        modelFilename = new File(dir, model).getAbsolutePath();
        JMLog.d("OfflineResource text:" + textFilename + " model:" + modelFilename);
    }

    public String getTextFilename() {
        return textFilename;
    }

    public String getModelFilename() {
        return modelFilename;
    }
}
