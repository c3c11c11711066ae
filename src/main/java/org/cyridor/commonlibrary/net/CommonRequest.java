package org.cyridor.commonlibrary.net;

import java.util.HashMap;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.cyridor.commonlibrary.json.GsonUtils;
import org.cyridor.commonlibrary.sign.SignUtils;

/**
 * Builds CommonClient's requests; each carries its type as the tag that the callbacks read.
 */
public final class CommonRequest {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private CommonRequest() {
    }

    private static Request.Builder builder(String url, Map<String, String> headers, int type) {
        Request.Builder builder = new Request.Builder().url(url).tag(type);
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                if (header.getValue() != null) {
                    builder.addHeader(header.getKey(), header.getValue());
                }
            }
        }
        return builder;
    }

    public static Request createDownloadRequest(String url) {
        return new Request.Builder().url(url).get().build();
    }

    public static Request createGetRequest(String url, RequestParams params, int type) {
        HttpUrl.Builder urlBuilder = HttpUrl.get(url).newBuilder();
        if (params != null) {
            for (Map.Entry<String, String> param : params.urlParams.entrySet()) {
                urlBuilder.addQueryParameter(param.getKey(), param.getValue());
            }
        }
        return new Request.Builder().url(urlBuilder.build()).tag(type).get().build();
    }

    public static Request createGetRequestWithNullBody(String url, Map<String, String> header, int type) {
        return builder(url, header, type).get().build();
    }

    public static Request createPostRequest(String url, Map<String, String> headers, String body, int type) {
        return builder(url, headers, type).post(RequestBody.create(JSON, body == null ? "" : body)).build();
    }

    public static Request createPostRequestWithNullBody(String url, Map<String, String> header, int type) {
        return builder(url, header, type).post(RequestBody.create(JSON, "")).build();
    }

    /**
     * Signs the headers and the body's fields together with signWith; the sign goes in the headers.
     */
    public static Request signAndCreatePostRequest(String url, Map<String, String> header, Map<String, Object> body, int type, String signWith) {
        Map<String, String> signed = new HashMap<>(header);
        for (Map.Entry<String, Object> field : body.entrySet()) {
            signed.put(field.getKey(), String.valueOf(field.getValue()));
        }
        Map<String, String> headers = new HashMap<>(header);
        headers.put(SignUtils.SIGN, SignUtils.genAndPutSign(signed, signWith).get(SignUtils.SIGN));
        return createPostRequest(url, headers, GsonUtils.gsonString(body), type);
    }
}
