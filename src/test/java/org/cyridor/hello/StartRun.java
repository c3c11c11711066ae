package org.cyridor.hello;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Writer;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import android.media.audiofx.Visualizer;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import backend.Backend;

import com.cyridor.library.profile.MtNetUtil;
import com.cyridor.library.yun.AppProfile;
import com.cyridor.library.yun.PersistenceProfile;

import org.cyridor.hello.chat.ChatActivity;

import androidx.test.platform.app.InstrumentationRegistry;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowVisualizer;

/**
 * The start run (README): the program in its host, from its launcher, with the backend
 * replacement started. It follows the screens the program opens, prints the one it reached and
 * writes its screenshot to target/start-screen.png. With -Dstart.mobile=... and
 * -Dstart.password=... it signs that account (created in the backend) in first.
 */
@RunWith(BackendRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartRun {
    @Test
    public void start() throws Exception {
        Backend backend = Backend.start();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity screen = follow(Robolectric.buildActivity(AdActivity.class, launch).setup().get());
        String mobile = System.getProperty("start.mobile");
        if (mobile != null) {
            String password = System.getProperty("start.password", "start123");
            backend.addAccount(mobile, password);
            screen = follow(signIn(screen, mobile, password));
        }
        System.out.println("Screen: " + screen.getClass().getName());
        for (String text : texts(screen.getWindow().getDecorView())) {
            System.out.println("  " + text);
        }
        View root = screen.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    /** Runs the main looper and opens the screens the program starts until it rests (2 s). */
    static Activity follow(Activity from) throws Exception {
        Activity current = from;
        for (int quiet = 0; quiet < 20; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(current.getApplication()).getNextStartedActivity();
            if (next == null) {
                quiet++;
                Thread.sleep(100);
            } else if (next.getComponent() == null) {
                System.out.println("Outside the app: " + next);
            } else {
                quiet = 0;
                // the screen left behind is paused, then stopped, and destroyed when it finished
                Instrumentation system = InstrumentationRegistry.getInstrumentation();
                Activity left = current;
                boolean resumed = stageOf(left) == Stage.RESUMED;
                if (resumed) {
                    system.callActivityOnPause(left);
                }
                current = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
                if (resumed) {
                    system.callActivityOnStop(left);
                }
                if (left.isFinishing() && stageOf(left) != Stage.DESTROYED) {
                    system.callActivityOnDestroy(left);
                }
            }
        }
        return current;
    }

    private static Stage stageOf(Activity activity) {
        return ActivityLifecycleMonitorRegistry.getInstance().getLifecycleStageOf(activity);
    }

    /** Types the account into the sign-in screen and signs in by password. */
    static Activity signIn(Activity signIn, String mobile, String password) {
        ((EditText) signIn.findViewById(org.cyridor.oauth.R.id.input_phone)).setText(mobile);
        ((EditText) signIn.findViewById(org.cyridor.oauth.R.id.imput_password)).setText(password);
        signIn.findViewById(org.cyridor.oauth.R.id.login_register).performClick();
        return signIn;
    }

    /**
     * Signs the account in from a cold start, no one signed in before and the previous test's chat
     * socket closed, and returns the main screens.
     */
    static Activity signInAfresh(String mobile, String password) throws Exception {
        AppProfile.getInstance().stopAlive();
        PersistenceProfile.getInstance().clear(MtApplication.getInstance());
        MtNetUtil.getInstance().setAccountID(null);
        MtNetUtil.getInstance().setAccessToken(null);
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        return follow(signIn(follow(Robolectric.buildActivity(AdActivity.class, launch).setup().get()), mobile, password));
    }

    /**
     * Signs the account in afresh, with the policy accepted as the user did once, and opens the
     * driving screen the way the user does: Back on the main screens.
     */
    static ChatActivity openChat(String mobile, String password) throws Exception {
        Activity main = signInAfresh(mobile, password);
        PersistenceProfile.getInstance().setPolicy(main, "true");
        main.onBackPressed();
        return (ChatActivity) follow(main);
    }

    /** Runs the main looper until the condition holds, up to 10 s. */
    static boolean await(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(100);
        }
        return false;
    }

    static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    /**
     * Another account of the backend replacement, signed in over HTTP and on its own chat socket,
     * speaking the socket's line frames as AliveSocket does: what the app's user hears from and
     * sends to a second driver in the channel.
     */
    static final class Peer implements Closeable {
        final Backend.Account account;
        private final String tokenCode;
        private final Socket socket;
        private final Writer out;
        private final LinkedBlockingQueue<String> frames = new LinkedBlockingQueue<>();

        /** Signs the account in, with its nickname set, and logs its chat socket in. */
        Peer(String mobile, String password, String nickname) throws IOException {
            this(mobile, password);
            post("/account/modifyUserInfo", Map.of("accountID", account.accountID, "tokenCode", tokenCode),
                    Map.of("nickName", nickname));
        }

        /** Signs the account in and logs its chat socket in. */
        Peer(String mobile, String password) throws IOException {
            Backend backend = Backend.start();
            account = backend.addAccount(mobile, password);
            JsonObject signIn = post("/api/checkLogin", Map.of(),
                    Map.of("username", mobile, "password", Backend.passwordHash(password)));
            JsonObject login = post("/login", Map.of("accountID", account.accountID,
                    "accessToken", signIn.get("accessToken").getAsString()), Map.of());
            tokenCode = login.get("tokenCode").getAsString();
            socket = new Socket("127.0.0.1", backend.chatPort());
            out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
            Thread reader = new Thread(() -> {
                try (BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8))) {
                    for (String line; (line = in.readLine()) != null; ) {
                        frames.add(line);
                    }
                } catch (IOException ignored) {
                    // closed
                }
            });
            reader.setDaemon(true);
            reader.start();
            send(Map.of("opt", "connect", "accountID", account.accountID,
                    "msgToken", login.getAsJsonObject("chat").get("chatMsgToken").getAsString()));
            frame("ERRORCODE");
        }

        /** Moves into the channel as the app does (/channel/changeChannel). */
        void join(String channelID) throws IOException {
            post("/channel/changeChannel", Map.of("accountID", account.accountID, "tokenCode", tokenCode),
                    Map.of("accountID", account.accountID, "channelID", channelID));
        }

        /** Joins a radio channel as the app does (/api/channel/joinRIChannel). */
        void joinRadio(String channelID) throws IOException {
            post("/api/channel/joinRIChannel", Map.of("accountID", account.accountID, "tokenCode", tokenCode),
                    Map.of("channelID", channelID));
        }

        /** A message to the channel, in the shape the app sends (opt group_msg). */
        void sendToChannel(String channelID, String msgType, Object msgObj) throws IOException {
            send(Map.of("opt", "group_msg", "fromUser", account.accountID, "toGroup", channelID,
                    "msgType", msgType, "msgObj", msgObj));
        }

        /** A message to one account, in the shape the app sends (opt 2more): calls and their states. */
        void sendTo(String accountID, String msgType, Object msgObj) throws IOException {
            send(Map.of("opt", "2more", "fromUser", account.accountID, "toUser", accountID, "holdTime", 60,
                    "msgType", msgType, "msgObj", msgObj));
        }

        /** The next frame received that contains the text, waiting up to 10 s; null if none came. */
        String frame(String contains) {
            long end = System.currentTimeMillis() + 10000;
            try {
                for (long left; (left = end - System.currentTimeMillis()) > 0; ) {
                    String f = frames.poll(left, TimeUnit.MILLISECONDS);
                    if (f != null && f.contains(contains)) {
                        return f;
                    }
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            return null;
        }

        /** The object stored at the address (the store answers it base64 in its JSON answer). */
        byte[] download(String url) throws IOException {
            String content = post(new URL(url).getPath(), Map.of(), Map.of()).get("content").getAsString();
            return java.util.Base64.getDecoder().decode(content);
        }

        private synchronized void send(Object frame) throws IOException {
            out.write(new Gson().toJson(frame) + "\n");
            out.flush();
        }

        private static JsonObject post(String path, Map<String, String> headers, Map<String, String> body) throws IOException {
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + Backend.start().httpPort() + path).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            headers.forEach(c::setRequestProperty);
            try (OutputStream os = c.getOutputStream()) {
                os.write(new Gson().toJson(body).getBytes(StandardCharsets.UTF_8));
            }
            String answer = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            JsonObject o = JsonParser.parseString(answer).getAsJsonObject();
            if (!"0".equals(o.get("ERRORCODE").getAsString())) {
                throw new IOException(path + ": " + answer);
            }
            return o.getAsJsonObject("RESULT");
        }

        @Override
        public void close() throws IOException {
            socket.close();
        }
    }

    /**
     * The device's visualizer ranges, which Robolectric's ShadowVisualizer leaves native (null and
     * 0): the capture sizes and rate a phone reports, for screens that draw the playing voice.
     */
    @Implements(Visualizer.class)
    public static class DeviceVisualizer extends ShadowVisualizer {
        @Implementation
        protected static int[] getCaptureSizeRange() {
            return new int[]{128, 1024};
        }

        @Implementation
        protected static int getMaxCaptureRate() {
            return 20000;
        }
    }
}
