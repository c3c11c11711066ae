/*
 * Adapts OkHttp's Callback to the library's listener. Transport errors, non-2xx statuses, missing
 * or empty bodies and any exception while reading or parsing all become a CommonException passed
 * to the listener's onFailure. A non-empty body goes to the subclass's parse, together with the
 * request tag read as an int. The listener may be null, in which case failures are only logged.
 */
package org.cyridor.commonlibrary.net;

import android.text.TextUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.cyridor.commonlibrary.JMCLLog;

public abstract class CommonCallback implements Callback {
    protected CommonDataListener mListener;
    private static final String UNKNOWN_CAUSE = "cust_unknown_cause:-1";
    private static final String UNKNOWN_MSG = "cust_unknown_msg:-1";

    public CommonCallback(CommonDataListener<?> listener) {
        this.mListener = listener;
    }


    @Override
    public void onFailure(Call call, IOException e) {
        if (null != mListener) {
            // The placeholders keep cause and message non-null when the IOException carries none,
            // so the CommonException always gets two strings.
            String cause = e.getCause() != null ? e.getCause().toString() : UNKNOWN_CAUSE;
            String msg = e.getMessage() != null ? e.getMessage() : UNKNOWN_MSG;
            mListener.onFailure(new CommonException(cause, msg));
        }
        e.printStackTrace();
    }

    /**
     * Called only with a non-empty body; a subclass turns it into data for mListener, and anything
     * it throws is reported as a failure by the generic catch below.
     */
    public abstract void parse(int type, String result);


    @Override
    public void onResponse(Call call, Response response) {

        if (!response.isSuccessful()) {
            JMCLLog.w("onResponse err: " + "\n"
                    + "\t" + "tag: " + call.request().tag() + "\n"
                    + "\t" + "code: " + response.code() + "\n"
                    + "\t" + "msg: " + response.message());
            if (null != mListener) {
                mListener.onFailure(new CommonException(call.request().tag() + "---" + response.code(), response.message()));
            }
            // Closing releases the connection, since the body is never read on this path.
            response.close();
            return;
        }

        ResponseBody body = response.body();
        if (body == null) {
            JMCLLog.w("onResponse null body: " + "\n"
                    + "\t" + "tag: " + call.request().tag() + "\n"
                    + "\t" + "code: " + response.code() + "\n"
                    + "\t" + "msg: " + response.message());

            if (null != mListener) {
                mListener.onFailure(new CommonException(call.request().tag() + "---" + response.code(), response.message()));
            }
            return;
        }
        try {
            // The tag must be an Integer: any other type or a null tag throws here, falls to the
            // generic catch and reaches the listener as a failure.
            int type = (int) call.request().tag();
            // string() reads the whole body into memory and closes it; a read error lands in the
            // IOException branch.
            String result = body.string();
            if (!TextUtils.isEmpty(result)) {
                JMCLLog.d("Response:" + "\n"
                        + "\t\t" + result);
                parse(type, result);
            } else {
                JMCLLog.w("onResponse null result: " + "\n"
                        + "\t" + "tag: " + type + "\n"
                        + "\t" + "code: " + response.code() + "\n"
                        + "\t" + "msg: " + response.message());
                if (null != mListener) {
                    mListener.onFailure(new CommonException(call.request().tag() + "---" + response.code(), response.message()));
                }
            }
        } catch (IOException e) {
            JMCLLog.w("onResponse IO ex: " + "\n"
                    + "\t" + "tag: " + call.request().tag() + "\n"
                    + "\t" + "cause: " + e.getCause() + "\n"
                    + "\t" + "msg: " + e.getMessage());
            e.printStackTrace();
            if (null != mListener) {
                mListener.onFailure(new CommonException(call.request().tag() + "---" + response.code(), response.message()));
            }
        } catch (Exception e) {
            JMCLLog.w("onResponse ex: " + "\n"
                    + "\t" + "tag: " + call.request().tag() + "\n"
                    + "\t" + "cause: " + e.getCause() + "\n"
                    + "\t" + "msg: " + e.getMessage());
            e.printStackTrace();
            if (null != mListener) {
                // Every failure reports the request tag and HTTP status rather than the
                // exception's own text, e.g. tag 3 with status 200 gives cause "3---200".
                mListener.onFailure(new CommonException(call.request().tag() + "---" + response.code(), response.message()));
            }
        }
    }
}
