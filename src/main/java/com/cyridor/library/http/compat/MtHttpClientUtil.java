/*
 * Reads one named string field out of a JSON response text. Both methods parse the whole text
 * again on every call.
 */
package com.cyridor.library.http.compat;

import org.json.JSONObject;

public class MtHttpClientUtil {

    public synchronized static String parseResultInfo(String value) {
        String result = null;
        try {
            JSONObject jsonObject = new JSONObject(value);
            // getString throws when the key is absent, so a missing "RESULT" or an unparsable
            // input gives null after the stack trace is printed.
            result = jsonObject.getString("RESULT");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public synchronized static String parseErrorCodeInfo(String value) {
        String result = null;
        try {
            JSONObject jsonObject = new JSONObject(value);
            result = jsonObject.getString("ERRORCODE");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

}
