/*
 * Wraps one socket message: Build splits a header string on ':' into an array and parses a body of
 * '&'-joined key=value pairs into a map with URL-decoded values, then build() hands both to final
 * fields. Getters read fixed header positions 1 to 6 and return "-1" when a position is missing.
 * isValidate() must run first, because it fills the bit mask that every validateXxx() checks.
 * Until it has run, or when it returns false, they all return false.
 */
package com.cyridor.library.yun.net.socket.status;

import android.text.TextUtils;

import com.cyridor.library.StringUtils;

import java.util.HashMap;
import java.util.Map;

/*
 *
 * socket 消息解析工具类
 *
 * */
public class MsgArray {

    /**
     * Bit i stands for header index i; isValidate() sets it when that item is non-empty.
     */
    private static final byte validation_position_0 = 1 << 0;
    private static final byte validation_position_1 = 1 << 1;
    private static final byte validation_position_2 = 1 << 2;
    private static final byte validation_position_3 = 1 << 3;
    private static final byte validation_position_4 = 1 << 4;
    private static final byte validation_position_5 = 1 << 5;
    private static final byte validation_position_6 = 1 << 6;

    private static final String CUSTOM_ERR = "-1";

    /**
     * Raw body as passed to Build.body(); stays null when that body was null or empty.
     */
    private final String bodyStr;
    private final Map<String, String> body;
    private final String[] array;

    /**
     * Bit mask filled by isValidate(); bits are only ever added, never cleared.
     */
    private byte validation = 0;

    private MsgArray(Build build) {
        bodyStr = build.bodyStr;
        array = build.header;
        body = build.body;
    }

    /**
     * 检查消息数组必须得以校验通过后才能使用数组中的取值
     *
     * @return true 校验成功 false 校验失败
     */
    public boolean isValidate() {
        // With fewer than seven items no bit is set, so every validateXxx() stays false even for
        // items that do exist.
        if (null == array || array.length < 7) {
            return false;
        }
        for (int i = 0; i < 7; i++) {
            if (!TextUtils.isEmpty(array[i])) {
                validation |= (1 << i);
            }
        }
        return true;
    }

    /**
     * @param index 数组的下标取值 范围0~6
     * @return 找不到或者数组为NULL返回 -1
     */
    private String getItem(int index) {
        // An out-of-range index or absent array yields the "-1" marker instead of an exception,
        // indistinguishable from a header item that really reads "-1".
        if (null != array && array.length > index) {
            return array[index];
        }
        return CUSTOM_ERR;
    }

    /**
     * 根据传进来的判定位取对应的数组数
     *
     * @param item 某个位置的校验位 如 {@code validation_position_0} {@code validation_position_1}
     * @return true 校验成功 false 校验失败
     * @see MsgArray#isValidate()
     */
    private boolean validateItem(int item) {
        // Example: items 1, 2 and 4 non-empty give validation 0b10110 (22); validateTime passes 8,
        // and 8 & 22 is 0, so it returns false.
        return (item & this.validation) != 0;
    }

    /**
     * 接收端类型
     * <p>0.不定义接收端</p>
     * <p>1.终端，包括android、ios、pc等</p>
     * <p>2.云摄像机设备</p>
     */
    public String getReceiverType() {
        return getItem(1);
    }

    public boolean validateReceiverType() {
        return this.validateItem(validation_position_1);
    }


    /**
     * 媒体消息类型：
     * <p>1.文本，2.语音，3.视频</p>
     */
    public String getType() {
        return getItem(2);
    }

    public boolean validateType() {
        return this.validateItem(validation_position_2);
    }

    /**
     * 服务器收到客户端消息的时间
     */
    public double getTime() {
        return StringUtils.strToDouble(getItem(3));
    }

    public boolean validateTime() {
        return this.validateItem(validation_position_3);
    }

    /**
     * 消息的发送者，一般只包括用户id
     */
    public String getSender() {
        return getItem(4);
    }

    public boolean validateSender() {
        return this.validateItem(validation_position_4);
    }

    /**
     * 消息的接收者，一般只包括用户id、群id
     */
    public String getReceiver() {
        return getItem(5);
    }

    public boolean validateReceiver() {
        return this.validateItem(validation_position_5);
    }

    /**
     * 消息的id
     */
    public String getMsgId() {
        return getItem(6);
    }

    public boolean validateMsgId() {
        return this.validateItem(validation_position_6);
    }

    /**
     * @return http or others 请求返回的body
     * <p>like："errorcode=ME00010"</p>
     */
    public String getResponse() {
        return bodyStr;
    }

    /**
     * @return http or others 请求返回的body
     * <p>like："errorcode=ME00010"</p>
     */
    public Map<String, String> getResponseMap() {
        return body;
    }

    @Override
    public String toString() {
        // Each header item is followed by a space, then the raw body; a null body prints as
        // "null".
        StringBuilder builder = new StringBuilder();
        if (null != this.array) {
            for (String itemStr : this.array) {
                builder.append(itemStr).append(" ");
            }
        }
        builder.append(this.bodyStr);
        return builder.toString();
    }

    public static class Build {
        /**
         * header
         */
        private String[] header;
        /**
         * errorcode=ME00010&bbb=aaa
         */
        private Map<String, String> body;
        private String bodyStr;

        public Build() {
        }

        public Build header(String header) {
            // String.split drops trailing empty fields, so "a:b:c:d:e:f:" gives six items and
            // isValidate() fails; a null header throws NullPointerException.
            this.header = header.split(":");
            return this;
        }

        public Build body(String body) {
            Map<String, String> map = new HashMap<>();
            // An empty body leaves bodyStr null and the map empty rather than null.
            if (TextUtils.isEmpty(body)) {
                this.body = map;
                return this;
            }
            bodyStr = body;
            String[] bodyArr = body.split("&");
            if (bodyArr.length > 0) {
                for (String str : bodyArr) {
                    if (null == str) {
                        continue;
                    }
                    String[] itemArr = str.split("=");
                    // A pair needs exactly one '=' with non-empty sides: "k=" and "k=a=b" are
                    // dropped, and a repeated key keeps its last value.
                    if (itemArr.length == 2 && !TextUtils.isEmpty(itemArr[0])
                            && !TextUtils.isEmpty(itemArr[1])) {
                        String val = StringUtils.urlDecode(itemArr[1]);
                        if (val != null) {
                            map.put(itemArr[0], val);
                        }
                    }
                }
            }
            this.body = map;
            return this;
        }

        /**
         * Without body() the map is null; without header() the array is null, so isValidate()
         * returns false and getters return "-1".
         */
        public MsgArray build() {
            return new MsgArray(this);
        }

    }

}
