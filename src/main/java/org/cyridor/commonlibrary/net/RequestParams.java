package org.cyridor.commonlibrary.net;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The query parameters of a GET request.
 */
public class RequestParams {
    final Map<String, String> urlParams = new LinkedHashMap<>();

    public RequestParams(Map<String, String> source) {
        if (source != null) {
            urlParams.putAll(source);
        }
    }
}
