/*
 * Turns a JSON response string into fields: getResult reads the ERRORCODE and RESULT strings into
 * a Result, and getMsg reads the msg string. Both fall back to defaults instead of throwing when
 * the input is empty or cannot be parsed.
 */
package org.cyridor.commonlibrary.json;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public final class JsonUtils {
    /**
     * 需要check的返回值码
     */
    private static final String ERROR_CODE = "ERRORCODE";
    private static final String RESULT = "RESULT";
    private static final String MSG = "msg";

    public static Result getResult(String resp) {
        Result parseResult = new Result();
        if (TextUtils.isEmpty(resp)) return parseResult;
        try {
            JSONObject jObj = new JSONObject(resp);
            // Code is set before msg, so if RESULT is missing the Result keeps the parsed code
            // while msg stays "unknown".
            parseResult.code = jObj.getString(ERROR_CODE);
            parseResult.msg = jObj.getString(RESULT);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return parseResult;
    }

    public static String getMsg(String resp) {
        if (TextUtils.isEmpty(resp)) {
            return "";
        }
        try {
            JSONObject jObj = new JSONObject(resp);
            if (jObj.has(MSG)) {
                return jObj.getString(MSG);
            }
            return "";
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static class Result {
        /**
         * The defaults "-1" and "unknown" mark a response that was empty or could not be parsed.
         */
        public String code = "-1";
        public String msg = "unknown";
    }
}
