package com.cyridor.library.yun.net.oss;

import android.content.Context;
import android.util.Base64;

import com.cyridor.library.StringUtils;
import com.cyridor.library.log.JMLog;
import com.cyridor.library.yun.net.http.request.HeaderGen;
import com.cyridor.library.yun.util.MtAppUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.cyridor.commonlibrary.json.GsonUtils;
import org.cyridor.commonlibrary.json.JsonUtils;
import org.cyridor.commonlibrary.net.CommonClient;

/**
 * The object store. An object is written by posting its content (base64) to its own address,
 * STORE + object key, and is read from that address afterwards. The post may carry a message
 * body that the store hands on once the object is saved.
 */
public final class Saver {
    /**
     * 文件服务器
     */
    public static final String STORE = "http://img.carlink.example/";
    /**
     * Request type of an upload; its header is the signed one with the token code.
     */
    private static final int TYPE_UPLOAD = 102;

    private static volatile Saver instance;

    private Context context;

    private Saver() {
    }

    public static Saver getInstance() {
        if (instance == null) {
            synchronized (Saver.class) {
                if (instance == null) {
                    instance = new Saver();
                }
            }
        }
        return instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Blocks until the store answers. Returns the object's address, or null when there is no
     * network, the file cannot be read or the store refuses it.
     */
    public String put(String objectKey, String filePath) {
        return put(objectKey, filePath, null);
    }

    /**
     * As put(objectKey, filePath), handing msgBody (JSON) on with the object when not null.
     */
    public String put(String objectKey, String filePath, String msgBody) {
        if (context != null && !MtAppUtil.isNetworkAvailable(context)) {
            JMLog.w("oss: no network");
            return null;
        }
        byte[] content = read(filePath);
        if (content == null) {
            JMLog.e("oss: can't read " + filePath);
            return null;
        }
        Map<String, Object> body = new HashMap<>();
        body.put("objectKey", objectKey);
        body.put("content", Base64.encodeToString(content, Base64.NO_WRAP));
        if (!StringUtils.isEmpty(msgBody)) {
            body.put("msgBody", msgBody);
        }
        String url = STORE + objectKey;
        JsonUtils.Result result = CommonClient.postRequest(url, HeaderGen.gen(TYPE_UPLOAD),
                GsonUtils.gsonString(body), TYPE_UPLOAD);
        if (!"0".equals(result.code)) {
            JMLog.e("oss: save err " + result.code + " " + result.msg);
            return null;
        }
        JMLog.i("oss: saved " + objectKey);
        return url;
    }

    private static byte[] read(String filePath) {
        if (StringUtils.isEmpty(filePath)) {
            return null;
        }
        File file = new File(filePath);
        if (!file.isFile()) {
            return null;
        }
        byte[] content = new byte[(int) file.length()];
        try (FileInputStream in = new FileInputStream(file)) {
            int offset = 0;
            while (offset < content.length) {
                int n = in.read(content, offset, content.length - offset);
                if (n < 0) {
                    break;
                }
                offset += n;
            }
            return content;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
