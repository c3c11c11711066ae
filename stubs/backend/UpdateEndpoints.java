// Replacement for the app's update server (org.cyridor.update.MtUpdateService): the update list and the package download, offering what a test gave it.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.Headers;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Proxy;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * GET /update/getUpdateList answers the offered version as the one-element list MtUpdateService
 * reads (versionNumber, versionName, updateInfo, apkName = the package's URL, fileSize, ...), or
 * a failure when nothing is offered; GET /update/package/&lt;name&gt; answers the offered package.
 * Packages are text: Backend writes every answer as UTF-8. After breakOff() the list points the
 * package at a second server on 127.0.0.1 that breaks off: it announces the whole package as one
 * chunk, sends half of it and closes the connection (the JDK's HttpURLConnection, like Android's,
 * then fails the read; a short body under a larger Content-Length would only end early here).
 * <p>
 * MtUpdateService talks through java.net.URL connections, not CommonClient, so the setting
 * cyridor.backend does not reach it there. This class therefore also sends http and https URLs of
 * the app's hosts (under .example) to the address in cyridor.backend, path and query unchanged, as
 * CommonClient does for its requests; every other URL keeps the JDK's own handler. So the
 * pictures that Glide loads from the object store's addresses reach it too.
 */
public final class UpdateEndpoints implements Backend.Endpoints {
    static final String NO_UPDATE = "ME03001";
    private static final String PACKAGE_PATH = "/update/package/";

    private static Integer versionNumber;
    private static String versionName;
    private static String notes;
    private static String packageName;
    private static String content;
    private static int packageRequests;
    private static boolean breakOff;
    private static ServerSocket breakingServer;

    UpdateEndpoints() {
        try {
            // made before the factory is set, they keep the JDK's handlers for other hosts
            URL jdkHttps = new URL("https://localhost/");
            URL jdkHttp = new URL("http://localhost/");
            URL.setURLStreamHandlerFactory(protocol -> "https".equals(protocol) ? new ToBackend(jdkHttps)
                    : "http".equals(protocol) ? new ToBackend(jdkHttp) : null);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Offers this version with its notes and package; the list answers it from now on. */
    public static synchronized void offer(int number, String name, String updateNotes, String packageText) {
        versionNumber = number;
        versionName = name;
        notes = updateNotes;
        packageName = "hello-" + name + ".apk";
        content = packageText;
        packageRequests = 0;
        breakOff = false;
    }

    /** Until the next offer, the offered package's download breaks off halfway. */
    public static synchronized void breakOff() {
        breakOff = true;
    }

    /** How many times the offered package was asked for since it was offered. */
    public static synchronized int packageRequests() {
        return packageRequests;
    }

    @Override
    public String answer(Backend backend, String path, Headers h, JsonObject body) {
        synchronized (UpdateEndpoints.class) {
            if (path.equals("/update/getupdatelist")) {
                return list();
            }
            if (path.startsWith(PACKAGE_PATH)) {
                if (versionNumber == null || !path.equals(PACKAGE_PATH + packageName.toLowerCase(Locale.ROOT))) {
                    return Backend.fail(NO_UPDATE, "没有此安装包");
                }
                packageRequests++;
                return content;
            }
            return null;
        }
    }

    private static String list() {
        if (versionNumber == null) {
            return Backend.fail(NO_UPDATE, "暂无更新");
        }
        JsonObject v = new JsonObject();
        v.addProperty("appName", "hello");
        v.addProperty("apkName", (breakOff ? breakingServer() : "https://updates.example") + PACKAGE_PATH + packageName);
        v.addProperty("packageName", "org.cyridor.hello");
        v.addProperty("flag", "false");
        v.addProperty("updateInfo", notes);
        v.addProperty("patchName", "");
        v.addProperty("fileSize", String.valueOf(content.getBytes(StandardCharsets.UTF_8).length));
        v.addProperty("forceInstall", "false");
        v.addProperty("versionNumber", String.valueOf(versionNumber));
        v.addProperty("versionName", versionName);
        JsonArray list = new JsonArray();
        list.add(v);
        return Backend.ok(list);
    }

    /** The address of the server that breaks off every download (started once). */
    private static String breakingServer() {
        if (breakingServer == null) {
            try {
                breakingServer = new ServerSocket(0, 0, InetAddress.getLoopbackAddress());
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            Thread t = new Thread(UpdateEndpoints::breakOffDownloads, "backend-update-breaking");
            t.setDaemon(true);
            t.start();
        }
        return "http://127.0.0.1:" + breakingServer.getLocalPort();
    }

    private static void breakOffDownloads() {
        while (true) {
            try (Socket s = breakingServer.accept()) {
                BufferedReader request = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
                for (String line = request.readLine(); line != null && !line.isEmpty(); line = request.readLine()) {
                    // the request's headers
                }
                byte[] whole;
                synchronized (UpdateEndpoints.class) {
                    packageRequests++;
                    whole = content.getBytes(StandardCharsets.UTF_8);
                }
                OutputStream out = s.getOutputStream();
                out.write(("HTTP/1.1 200 OK\r\nContent-Type: application/vnd.android.package-archive\r\n"
                        + "Transfer-Encoding: chunked\r\n\r\n" + Integer.toHexString(whole.length) + "\r\n")
                        .getBytes(StandardCharsets.US_ASCII));
                out.write(whole, 0, whole.length / 2);
                out.flush();
            } catch (IOException e) {
                // that client is gone; serve the next
            }
        }
    }

    /** http(s): the app's hosts go to cyridor.backend when it is set, the rest to the JDK's handler. */
    private static final class ToBackend extends URLStreamHandler {
        private final URL jdk;

        ToBackend(URL jdk) {
            this.jdk = jdk;
        }

        @Override
        protected URLConnection openConnection(URL u) throws IOException {
            return openConnection(u, null);
        }

        @Override
        protected URLConnection openConnection(URL u, Proxy p) throws IOException {
            String backend = System.getProperty("cyridor.backend");
            URL target = backend != null && u.getHost().endsWith(".example")
                    ? new URL(backend + u.getFile())
                    : new URL(jdk, u.toExternalForm());
            return p == null ? target.openConnection() : target.openConnection(p);
        }

        @Override
        protected int getDefaultPort() {
            return jdk.getDefaultPort();
        }
    }
}
