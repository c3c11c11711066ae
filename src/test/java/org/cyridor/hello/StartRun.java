package org.cyridor.hello;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.media.audiofx.Visualizer;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;

import com.cyridor.library.profile.MtNetUtil;
import com.cyridor.library.yun.AppProfile;
import com.cyridor.library.yun.PersistenceProfile;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import java.util.function.Supplier;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import backend.Backend;

import org.cyridor.hello.chat.ChatActivity;

import org.cyridor.hello.imchat.database.database.ImManager;
import org.cyridor.hello.imchat.immanager.ImMsgContainer;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowVisualizer;
import org.robolectric.util.ReflectionHelpers;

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

    /**
     * The screens follow opened, oldest first, with whether each is resumed. Like the system,
     * follow pauses and stops the screen a new one covers, destroys finished screens and resumes
     * the one a finished screen uncovers.
     */
    private static final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
    private static final Set<Activity> resumed = new HashSet<>();

    /** Runs the main looper and opens the screens the program starts until it rests (2 s). */
    static Activity follow(Activity from) throws Exception {
        Activity current = from;
        for (int quiet = 0; quiet < 20; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(current.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() == null) {
                System.out.println("Outside the app: " + next);
            } else if (next != null) {
                quiet = 0;
                if (!screens.isEmpty()) {
                    pause(screens.get(screens.size() - 1));
                }
                current = open(next);
            } else if (closeFinished()) {
                quiet = 0;
                current = screens.get(screens.size() - 1).get();
            } else {
                quiet++;
                Thread.sleep(100);
            }
        }
        return current;
    }

    /** Starts the screen the intent names, on top of the others. */
    static Activity open(Intent intent) throws ClassNotFoundException {
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
        screens.add(screen);
        resumed.add(screen.get());
        return screen.get();
    }

    private static void pause(ActivityController<? extends Activity> screen) {
        if (resumed.remove(screen.get())) {
            screen.pause().stop();
        }
    }

    /** Destroys the finished screens; true when one was and the screen left on top is resumed. */
    private static boolean closeFinished() {
        boolean any = false;
        for (ActivityController<? extends Activity> screen : new ArrayList<>(screens)) {
            if (screen.get().getApplication() != RuntimeEnvironment.getApplication()) {
                // left by an earlier test, whose application is gone
                screens.remove(screen);
                resumed.remove(screen.get());
            } else if (screen.get().isFinishing()) {
                pause(screen);
                screen.destroy();
                screens.remove(screen);
                any = true;
            }
        }
        if (!any || screens.isEmpty()) {
            return false;
        }
        ActivityController<? extends Activity> top = screens.get(screens.size() - 1);
        if (resumed.add(top.get())) {
            top.restart().resume();
        }
        return true;
    }

    /**
     * Closes every screen left open, also by an earlier test (its application is gone), once the
     * answers that reached them are handled: on a phone none would come after the process ended.
     */
    static void closeAll() {
        shadowOf(Looper.getMainLooper()).idle();
        for (ActivityController<? extends Activity> screen : screens) {
            try {
                pause(screen);
                screen.destroy();
            } catch (RuntimeException e) {
                System.out.println("Left open: " + screen.get() + " " + e);
            }
        }
        screens.clear();
        resumed.clear();
    }

    /** The launcher's cold start, followed to the screen it rests on. */
    static Activity coldStart() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), AdActivity.class);
        return follow(open(launch));
    }

    /**
     * From a fresh install (no account held, no chat socket, no IM store open, no screen of an
     * earlier test listening for IM messages, the profile read afresh from the preferences:
     * singletons outlive a test, preferences don't), signs the account in; returns the main
     * screens reached.
     */
    static Activity signInFresh(String mobile, String password) throws Exception {
        closeAll();
        freshProfile();
        // screens an earlier test dropped without closing stay registered, and the first
        // registered for a message type is the only one told of it
        ReflectionHelpers.setStaticField(ImMsgContainer.class, "instance", null);
        MtNetUtil.getInstance().setAccountID(null);
        MtNetUtil.getInstance().setAccessToken(null);
        AppProfile.getInstance().stopAlive();
        ImManager.getInstance().clear();
        return follow(signIn(coldStart(), mobile, password));
    }

    /** The profile read afresh from the preferences: it caches "not the first start" once synced. */
    private static void freshProfile() throws ReflectiveOperationException {
        Field profile = PersistenceProfile.class.getDeclaredField("instance");
        profile.setAccessible(true);
        profile.set(null, null);
    }

    /**
     * Signs the account on the main screens out with the first tab's own button and signs the
     * other account in on the sign-in screen that follows; returns the main screens reached.
     */
    static Activity switchAccount(Activity main, String mobile, String password) throws Exception {
        main.findViewById(R.id.tv_logout).performClick();
        Activity signIn = follow(main);
        // a store reopened by work still running for the account that left
        ImManager.getInstance().clear();
        // the other account signs in as on its own phone
        freshProfile();
        return follow(signIn(signIn, mobile, password));
    }

    /**
     * The friends the phone holds after the sign-in's sync (its IM store, read off the main thread
     * as Room asks): the contacts screen and the group picker read them once when they open.
     */
    static List<String> friendsHeld() throws Exception {
        java.util.concurrent.FutureTask<List<String>> read =
                new java.util.concurrent.FutureTask<>(() -> ImManager.getInstance().getDb().contactDao().loadFriends());
        new Thread(read).start();
        return read.get();
    }

    /** How many threads stand in a frame that matches: the app's background tasks in progress. */
    static long threadsIn(Predicate<StackTraceElement> frame) {
        return Thread.getAllStackTraces().values().stream().filter(s -> Arrays.stream(s).anyMatch(frame)).count();
    }

    /** Runs the main looper until the condition holds, for 15 s at most; returns whether it did. */
    static boolean untilTrue(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 150; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(100);
        }
        return false;
    }

    /** Taps the map on the marker of the point (its icon stands above the point). */
    static void tapMarker(MapView map, LatLng at) {
        Point p = map.getMap().getProjection().toScreenLocation(at);
        long t = SystemClock.uptimeMillis();
        map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y - 10, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, p.x, p.y - 10, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types the account into the sign-in screen and signs in by password. */
    static Activity signIn(Activity signIn, String mobile, String password) {
        ((EditText) signIn.findViewById(org.cyridor.oauth.R.id.input_phone)).setText(mobile);
        ((EditText) signIn.findViewById(org.cyridor.oauth.R.id.imput_password)).setText(password);
        signIn.findViewById(org.cyridor.oauth.R.id.login_register).performClick();
        return signIn;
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


    /** Runs the main looper until the value is there (not null, not false; 30 s at most, as a busy machine may take) and returns it. */
    static <T> T until(Callable<T> value) throws Exception {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T v = value.call();
            if (v != null && !Boolean.FALSE.equals(v)) {
                return v;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("not reached in 30 s");
    }


    /**
     * Runs the main looper, its clock moving on, until what gives a value (non-null, not false)
     * while the app's background threads work; null after 10 s.
     */
    static <T> T await(Supplier<T> what) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            T value = what.get();
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            Thread.sleep(100);
        }
        return null;
    }


    /** A fresh install: no account held (singletons outlive a test, preferences don't). */
    static void noOneSignedIn() {
        PersistenceProfile.getInstance().clear(MtApplication.getInstance());
        MtNetUtil.getInstance().setAccountID(null);
        MtNetUtil.getInstance().setAccessToken(null);
    }


    /** A cold start from the launcher with no one signed in. */
    static Activity signedOutStart() throws Exception {
        noOneSignedIn();
        return coldStart();
    }


    /** Runs the main looper until done holds (work on AppExecutors threads), at most 20 s. */
    static void awaitDone(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }


    /** A PNG (or, named *.jpg, JPEG) picture file of that size with random pixels (so it does not shrink much). */
    static File picture(String name, int width, int height) throws Exception {
        int[] pixels = new int[width * height];
        Random random = new Random(width * 31L + height);
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = 0xFF000000 | random.nextInt(0x1000000);
        }
        Bitmap bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        File file = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(name.endsWith(".jpg") ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }


    /**
     * The file put into the device's media store (Robolectric's), as a camera or download puts it;
     * the Uri is what the system picker hands back for it.
     */
    static Uri inMediaStore(File file) throws Exception {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        values.put(MediaStore.MediaColumns.MIME_TYPE, file.getName().endsWith(".jpg") ? "image/jpeg" : "image/png");
        values.put(MediaStore.MediaColumns.SIZE, file.length());
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        // as the device's store marks an image (Robolectric's leaves the type unset on insert)
        values.clear();
        values.put(MediaStore.Files.FileColumns.MEDIA_TYPE, MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
        resolver.update(uri, values, null, null);
        try (Cursor c = resolver.query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            c.moveToFirst();
            File stored = new File(c.getString(0));
            stored.getParentFile().mkdirs();
            Files.copy(file.toPath(), stored.toPath());
        }
        return uri;
    }


    /** The object stored at the address (the store answers it base64 in its JSON answer), or null. */
    static byte[] download(String url) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + Backend.start().httpPort()
                    + new URL(url).getPath()).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            try (OutputStream os = c.getOutputStream()) {
                os.write("{}".getBytes(StandardCharsets.UTF_8));
            }
            JSONObject answer = new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
            JSONObject result = answer.getJSONObject("RESULT");
            return result.has("content") ? java.util.Base64.getDecoder().decode(result.getString("content")) : null;
        } catch (IOException | JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Signs this account in from a fresh install; returns the screen reached. */
    static Activity signedIn(String mobile, String password) throws Exception {
        return signInFresh(mobile, password);
    }

    /**
     * Signs the account in from a fresh install, with the policy accepted as the user did once,
     * and opens the driving screen the way the user does: Back on the main screens.
     */
    static ChatActivity openChat(String mobile, String password) throws Exception {
        return drivingScreen(signInFresh(mobile, password));
    }

    /** From the main screens, with the policy accepted as the user did once: Back opens the driving screen. */
    static ChatActivity drivingScreen(Activity main) throws Exception {
        PersistenceProfile.getInstance().setPolicy(main, "true");
        main.onBackPressed();
        return (ChatActivity) follow(main);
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

        /** Puts the content into the backend's object store at the address, as the app's uploads do. */
        void store(String address, byte[] content) throws IOException {
            String path = new URL(address).getPath();
            post(path, Map.of("accountID", account.accountID, "tokenCode", tokenCode),
                    Map.of("objectKey", path.substring(1), "content", java.util.Base64.getEncoder().encodeToString(content)));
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
