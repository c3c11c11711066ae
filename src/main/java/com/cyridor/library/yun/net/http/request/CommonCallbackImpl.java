/*
 * Turns a raw response into a typed callback. parse extracts code and msg with JsonUtils and
 * reports any code other than "0" through the listener's onError. Otherwise it converts msg into a
 * map, list or bean depending on the request type and passes that to onSuccess. The listener is
 * handed to the parent CommonCallback in the constructor and read back as mListener.
 */
package com.cyridor.library.yun.net.http.request;

import com.cyridor.library.log.JMLog;
import com.cyridor.library.yun.net.data.login.MtLoginInfo;
import com.cyridor.library.yun.net.http.response.AccountResult;
import com.cyridor.library.yun.net.http.response.GetChannels;
import com.cyridor.library.yun.net.http.response.UserInfo;

import org.cyridor.commonlibrary.json.GsonUtils;
import org.cyridor.commonlibrary.json.JsonUtils;
import org.cyridor.commonlibrary.net.CommonCallback;
import org.cyridor.commonlibrary.net.CommonDataListener;

public class CommonCallbackImpl extends CommonCallback {
    private final static String SUCCESS_CODE = "0";

    /**
     * Package-private, so only classes in this request package can create it.
     */
    CommonCallbackImpl(CommonDataListener<?> listener) {
        super(listener);
    }

    @Override
    public void parse(int TYPE, String body) {
        final JsonUtils.Result result = JsonUtils.getResult(body);
        // The constant is the receiver of equals, so a null code counts as an error instead of
        // throwing.
        if (!SUCCESS_CODE.equals(result.code)) {
            JMLog.d("error: " + "\n" +
                    "\ttypes: " + TYPE + "\n" +
                    "\tcode: " + result.code + "\n" +
                    "\tmsg: " + result.msg);
            mListener.onError(result.code, result.msg);
            return;
        }
        // Types 7 and 8 yield maps, 10 and 11 single beans, 5 a list of GetChannels, and 22 and 23
        // an AccountResult.
        switch (TYPE) {
            case 7:
                mListener.onSuccess(GsonUtils.gsonToMaps(result.msg, Object.class));
                break;
            case 10:
                mListener.onSuccess(GsonUtils.gsonToBean(result.msg, UserInfo.class));
                break;
            case 11:
                mListener.onSuccess(GsonUtils.gsonToBean(result.msg, MtLoginInfo.class));
                break;
            case 5:
                mListener.onSuccess(GsonUtils.jsonToList(result.msg, GetChannels.class));
                break;
            case 8:
                mListener.onSuccess(GsonUtils.gsonToMaps(result.msg, Object.class));
                break;
            case 22:
            case 23:
                mListener.onSuccess(GsonUtils.gsonToBean(result.msg, AccountResult.class));
                break;
            // A successful reply for an unlisted type is only logged; the listener receives
            // neither onSuccess nor onError.
            default:
                JMLog.e("parse: err types: " + "\n" +
                        "\ttypes: " + TYPE + "\n" +
                        "\tcode: " + result.code + "\n" +
                        "\tmsg: " + result.msg);
                break;
        }
    }
}
