/*
 * Issues HTTP calls through one OkHttpClient, built once in a static initializer with 30-second
 * connect, write and read timeouts, redirects followed, and an interceptor that can reroute every
 * call. Public methods build a Request through CommonRequest and pass it to one of three senders.
 * One is asynchronous and hands the response to a CommonCallback, one blocks and parses the body
 * into a JsonUtils.Result, and one blocks and returns the raw body string. downloadFile and
 * download instead stream the body to a file or a byte array.
 */
package org.cyridor.commonlibrary.net;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.cyridor.commonlibrary.JMCLLog;
import org.cyridor.commonlibrary.json.JsonUtils;

public class CommonClient {
    /**
     * Shared by every call, so all requests reuse one connection pool and the settings below.
     */
    private static OkHttpClient mOkHttpClient;
    private static final int TIME_OUT = 30;


    static {
        //Time out setting
        OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder();
        okHttpClientBuilder.connectTimeout(TIME_OUT, TimeUnit.SECONDS);
        okHttpClientBuilder.writeTimeout(TIME_OUT, TimeUnit.SECONDS);
        okHttpClientBuilder.readTimeout(TIME_OUT, TimeUnit.SECONDS);
        okHttpClientBuilder.followRedirects(true);

        // The socket factory and trust manager from HttpsUtils decide which server certificates
        // HTTPS calls accept.
        okHttpClientBuilder.sslSocketFactory(HttpsUtils.initSSLSocketFactory(), HttpsUtils.initTrustManager());

        // With the setting cyridor.backend=http://127.0.0.1:PORT every request goes to that server
        // instead, with its path and query unchanged (README: the backend replacement).
        okHttpClientBuilder.addInterceptor(chain -> {
            // The property is read on each request, so setting or clearing it takes effect without
            // rebuilding the client; HttpUrl.get throws on a malformed value, failing that call.
            String backend = System.getProperty("cyridor.backend");
            if (backend == null) {
                return chain.proceed(chain.request());
            }
            HttpUrl base = HttpUrl.get(backend);
            // Only scheme, host and port are swapped: with a property giving scheme http and port
            // 8080, an https request on port 443 to /a?b=1 keeps /a?b=1 but goes out over http on
            // port 8080 to the property's host.
            return chain.proceed(chain.request().newBuilder()
                    .url(chain.request().url().newBuilder().scheme(base.scheme()).host(base.host()).port(base.port()).build())
                    .build());
        });

        mOkHttpClient = okHttpClientBuilder.build();
    }

    private static void sendRequest(Request request, CommonCallback callback) {
        JMCLLog.d("Request info:" + "\n"
                + "request:" + "\n"
                + "\t\t" + (request.toString()) + "\n"
                + "header:" + "\n"
                + "\t\t" + (request.headers().toString()));
        // enqueue returns at once; OkHttp later calls the callback's onResponse or onFailure off
        // the calling thread.
        mOkHttpClient.newCall(request).enqueue(callback);
    }

    /**
     * Blocks until the response arrives or a timeout fires. The HTTP status is not checked, so any
     * body, including one from an error status, is parsed by JsonUtils.getResult; an IOException
     * or a null body yields a default Result with code "-1".
     */
    private static JsonUtils.Result sendRequest(Request request) {
        JMCLLog.d("Sync Request info:" + "\n"
                + "request:" + "\n"
                + "\t\t" + (request.toString()) + "\n"
                + "header:" + "\n"
                + "\t\t" + (request.headers().toString()));
        try {
            Response response = mOkHttpClient.newCall(request).execute();
            ResponseBody body = response.body();
            if (null != body) {
                String result = body.string();
                JMCLLog.d("Sync Respo nse :\n" +
                        "\ttypes :" + request.tag() + "\n"
                        + "\tresult :" + result);
                return JsonUtils.getResult(result);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return new JsonUtils.Result();
    }

    /**
     * Blocks like the Result variant but returns the body text unparsed, or null when the call
     * fails or has no body; the status is not checked.
     */
    private static String sendRawRequest(Request request) {
        JMCLLog.d("Sync Request info:" + "\n"
                + "request:" + "\n"
                + "\t\t" + (request.toString()) + "\n"
                + "header:" + "\n"
                + "\t\t" + (request.headers().toString()));

        String result = null;
        try {
            Response response = mOkHttpClient.newCall(request).execute();
            ResponseBody body = response.body();
            if (null != body) {
                result = body.string();
                JMCLLog.d("Sync Response :\n" +
                        "\ttype :" + request.tag() + "\n"
                        + "\tresult :" + result);
                return result;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Copies the body to filePath in 4096-byte chunks and returns true only after the whole stream
     * is written. Statuses other than 200 and 201, a null body or an IOException give false, and
     * an IOException partway can leave a partly written file.
     */
    public static boolean downloadFile(String url, String filePath) {
        Request request = CommonRequest.createDownloadRequest(url);
        InputStream is = null;
        byte[] buf = new byte[4096];
        int len = 0;
        FileOutputStream fos = null;
        try {
            Response response = mOkHttpClient.newCall(request).execute();
            if (response == null || (response.code() != 200 && response.code() != 201)) {
                if (response != null) response.close();
                return false;
            }
            ResponseBody body = response.body();
            if (body == null) return false;
            is = body.byteStream();
            fos = new FileOutputStream(new File(filePath));
            // read returns -1 only at the end of the stream, and only the len bytes it filled are
            // written.
            while ((len = is.read(buf)) != -1) {
                fos.write(buf, 0, len);
            }
            fos.flush();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            // Runs on every exit path; a close failure is only logged and does not change the
            // returned value.
            try {
                if (null != fos) {
                    fos.close();
                }
                if (null != is) {
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same flow as downloadFile, but it collects the body in memory and returns null instead of
     * false, so the whole body must fit in the heap.
     */
    public static byte[] download(String url) {
        Request request = CommonRequest.createDownloadRequest(url);
        InputStream is = null;
        byte[] buf = new byte[4096];
        int len = 0;
        ByteArrayOutputStream baos = null;
        try {
            Response response = mOkHttpClient.newCall(request).execute();
            if (response == null || (response.code() != 200 && response.code() != 201)) {
                if (response != null) response.close();
                return null;
            }
            ResponseBody body = response.body();
            if (body == null) return null;
            is = body.byteStream();
            baos = new ByteArrayOutputStream();
            while ((len = is.read(buf)) != -1) {
                baos.write(buf, 0, len);
            }
            baos.flush();
            return baos.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                if (null != baos) {
                    baos.close();
                }
                if (null != is) {
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * These blocking wrappers return a JsonUtils.Result; the overloads that take a CommonCallback
     * return at once and deliver through it.
     */
    public static JsonUtils.Result getRequestWithParam(String url, RequestParams params, int type) {
        return sendRequest(CommonRequest.createGetRequest(url, params, type));
    }

    public static JsonUtils.Result postRequest(String url, Map<String, String> headers, String body, int type) {
        return sendRequest(CommonRequest.createPostRequest(url, headers, body, type));
    }

    public static void postRequest(String url, Map<String, String> headers, String body, int type, CommonCallback cb) {
        sendRequest(CommonRequest.createPostRequest(url, headers, body, type), cb);
    }

    /**
     * The map body and signWith both go to CommonRequest.signAndCreatePostRequest, which builds
     * the request.
     */
    public static JsonUtils.Result postRequest(String url, Map<String, String> header, Map<String, Object> body, int type, String signWith) {
        return sendRequest(CommonRequest.signAndCreatePostRequest(url, header, body, type, signWith));
    }

    public static void postRequest(String url, Map<String, String> header, Map<String, Object> body, int type, String signWith, CommonCallback cb) {
        sendRequest(CommonRequest.signAndCreatePostRequest(url, header, body, type, signWith), cb);
    }

    public static JsonUtils.Result getRequestWithNullBody(String url, Map<String, String> header, int type) {
        return sendRequest(CommonRequest.createGetRequestWithNullBody(url, header, type));
    }

    public static JsonUtils.Result postRequestWithNullBody(String url, Map<String, String> header, int type) {
        return sendRequest(CommonRequest.createPostRequestWithNullBody(url, header, type));
    }

    public static void postRequestWithNullBodyWithCb(String url, Map<String, String> header, int type, CommonCallback cb) {
        sendRequest(CommonRequest.createPostRequestWithNullBody(url, header, type), cb);
    }

    /**
     * Builds the request with the same CommonRequest factory as the downloads and returns the body
     * unparsed.
     */
    public static String rawGetRequest(String url) {
        return sendRawRequest(CommonRequest.createDownloadRequest(url));
    }

    public static String rawPostRequest(String url, Map<String, String> header, String body, int type) {
        return sendRawRequest(CommonRequest.createPostRequest(url, header, body, type));
    }
}
