package com.cyridor.library.yun.net.oss;

import com.cyridor.library.log.JMLog;
import com.cyridor.library.profile.MtNetUtil;
import com.cyridor.library.yun.MirrtalkIO;
import com.cyridor.library.yun.net.data.MtMsgBody;

import java.io.File;

import org.cyridor.commonlibrary.json.GsonUtils;

/**
 * Sends media messages: each file goes to the store (Saver) under the key
 * "<accountID>/<file name>", the key is set into the message body, and the body goes with the
 * (last) file. Calls block, so they run on the caller's worker thread.
 */
public final class Sender {

    public interface FinishListener {
        /**
         * The local file is done with (sent or failed).
         */
        void onOver(String path);
    }

    private static volatile Sender instance;

    private volatile FinishListener finishListener;

    private Sender() {
    }

    public static Sender getInstance() {
        if (instance == null) {
            synchronized (Sender.class) {
                if (instance == null) {
                    instance = new Sender();
                }
            }
        }
        return instance;
    }

    public void setFinishListener(FinishListener listener) {
        this.finishListener = listener;
    }

    /**
     * One file with its message; the file is kept.
     */
    public void send(String filePath, MtMsgBody info) {
        String key = objectKey(filePath);
        info.setObjectKey(key);
        if (Saver.getInstance().put(key, filePath, GsonUtils.gsonString(info)) == null) {
            JMLog.e("send err: " + filePath);
        }
        over(filePath);
    }

    /**
     * Several files of one message: all keys are set before the body goes with the last file, and
     * nothing more is sent once a file fails. The files are deleted afterwards when
     * MirrtalkIO.getDeleteFileFlag() says so.
     */
    public void multiSend(MtMsgBody info, String... filePath) {
        // A path may be null when its conversion failed (MirrtalkIO.sendPictures); it is skipped.
        int last = filePath.length - 1;
        while (last >= 0 && filePath[last] == null) {
            last--;
        }
        boolean ok = last >= 0;
        for (int i = 0; i <= last && ok; i++) {
            if (filePath[i] == null) {
                continue;
            }
            String key = objectKey(filePath[i]);
            info.setObjectKey(key);
            String msgBody = i == last ? GsonUtils.gsonString(info) : null;
            ok = Saver.getInstance().put(key, filePath[i], msgBody) != null;
        }
        if (!ok) {
            JMLog.e("multiSend err");
        }
        for (String path : filePath) {
            if (MirrtalkIO.getDeleteFileFlag() && path != null) {
                new File(path).delete();
            }
            over(path);
        }
    }

    private static String objectKey(String filePath) {
        return MtNetUtil.getInstance().getAccountID() + "/" + new File(filePath).getName();
    }

    private void over(String path) {
        FinishListener listener = finishListener;
        if (listener != null) {
            listener.onOver(path);
        }
    }
}
