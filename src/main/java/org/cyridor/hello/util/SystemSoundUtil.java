package org.cyridor.hello.util;

import android.content.Context;

import com.cyridor.library.log.JMLog;
import com.cyridor.library.voice.SoundPlayUtils;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.cyridor.hello.R;

/**
 * Loads the app's tip sounds, which VoiceManager plays by number (playTip(8) and so on), into
 * SoundPlayUtils. A tip is the raw resource named tip_&lt;number&gt;, e.g. R.raw.tip_8; numbers
 * without such a resource stay silent.
 */
public class SystemSoundUtil {

    private static final String TIP_PREFIX = "tip_";
    private static volatile SystemSoundUtil instance;

    private SystemSoundUtil() {
    }

    public static SystemSoundUtil getInstance() {
        if (instance == null) {
            synchronized (SystemSoundUtil.class) {
                if (instance == null) {
                    instance = new SystemSoundUtil();
                }
            }
        }
        return instance;
    }

    public void init(Context context) {
        Map<Integer, Integer> sounds = new HashMap<>();
        for (Field field : R.raw.class.getFields()) {
            String name = field.getName();
            if (!name.startsWith(TIP_PREFIX)) {
                continue;
            }
            try {
                sounds.put(Integer.parseInt(name.substring(TIP_PREFIX.length())), field.getInt(null));
            } catch (NumberFormatException | IllegalAccessException e) {
                JMLog.w("SystemSoundUtil skips " + name);
            }
        }
        SoundPlayUtils.getInstance().init(context.getApplicationContext(), sounds);
    }
}
