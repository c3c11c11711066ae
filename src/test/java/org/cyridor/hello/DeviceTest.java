package org.cyridor.hello;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.cyridor.library.file.FileUtils;
import com.cyridor.library.gps.Gps;
import com.cyridor.library.yun.PersistenceProfile;
import com.cyridor.library.yun.gps.TracingRoute;
import com.cyridor.library.yun.net.NetworkReceiver;
import com.cyridor.library.yun.web.MtCommunityWebMessage;
import com.dordevel.ffadsdk.AdViews.Splash.FFSplashAdListener;
import com.dordevel.ffadsdk.AdViews.Splash.FFSplashManager;
import com.google.common.util.concurrent.Uninterruptibles;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import backend.Backend;
import backend.DeviceEndpoints;

import org.cyridor.hello.chat.ChatActivity;
import org.cyridor.hello.report.ErrReportUtils;
import org.cyridor.hello.thirdAd.activity.SplashActivity;
import org.cyridor.hello.util.StateData;
import org.cyridor.hello.util.VoiceManager;
import org.cyridor.hello.util.bluetooth.AbsBlueToothControl;
import org.cyridor.hello.util.bluetooth.BlueToothUtils;
import org.cyridor.hello.util.bluetooth.BluetoothDeviceSetting;
import org.cyridor.oauth.ui.JMLoginActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(BackendRunner.class)
public class DeviceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void backend() {
        Backend.start();
    }

    /**
     * Signs in on a phone where the permissions were granted and the policy accepted before, and
     * goes back from the main screens to the voice channels (ChatActivity), which start GPS.
     */
    private ChatActivity openChat(String mobile) throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION);
        // the GPS and Bluetooth receivers of an earlier test's app are gone with it
        Gps.getInstance().stop();
        try {
            AbsBlueToothControl.getInstance().unregister(app);
        } catch (IllegalArgumentException notHere) {
            // registered with that app, not this one: now marked unregistered
        }
        Backend.start().addAccount(mobile, "drive123");
        Activity main = StartRun.signedIn(mobile, "drive123");
        PersistenceProfile.getInstance().setPolicy(app, "1");
        main.onBackPressed();
        return (ChatActivity) StartRun.follow(main);
    }

    private Location fix(double lat, double lon) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        fix.setSpeed(12f);
        fix.setBearing(90f);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        return fix;
    }

    private void pressKey(int keyCode) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600)); // presses are 500 ms apart at least
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aLocationFixReachesTheAppsPositionAndTrack() throws Exception {
        openChat("13800000041");
        assertTrue(Gps.getInstance().isGpsRunning());

        long second = fix(31.2304, 121.4737).getTime() / 1000;

        assertFalse(Gps.getInstance().isLongTimeNoGPS());
        assertEquals(31.2304, Gps.getInstance().getLatestLat(), 1e-9);
        assertEquals(121.4737, Gps.getInstance().getLatestLon(), 1e-9);
        assertEquals(31.2304, StateData.getLatitude(), 1e-9);
        assertEquals(31.2304, TracingRoute.requestPicLocation().getLat(), 1e-9);
        Map<String, Object> last = TracingRoute.getGpsList(second, second).get(0);
        assertEquals(121.4737, (double) last.get("E"), 1e-9);
        assertEquals(43, last.get("V")); // 12 m/s in km/h
    }

    @Test
    public void aConnectedRemoteKeyStartsAndStopsARecording() throws Exception {
        VoiceManager.getInstance().stopRecord();
        ChatActivity chat = openChat("13800000042");
        fix(31.2304, 121.4737);

        // the key device (its name says it is one of the app's) connects; the phone can take a
        // voice from it outside calls
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        shadowOf(audio).setIsBluetoothScoAvailableOffCall(true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        BluetoothDevice key = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(key).setName("JM-C1 key");
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, key));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("JM-C1 key", AbsBlueToothControl.getInstance().getConnectName());
        assertTrue(StateData.getBluetoothConnect());
        // the car's audio coming and going leaves the key's link alone
        BluetoothDevice radio = ShadowBluetoothDevice.newInstance("00:11:22:33:44:77");
        shadowOf(radio).setName("Car Audio");
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, radio));
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, radio));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(StateData.getBluetoothConnect());
        assertTrue(AbsBlueToothControl.getInstance().getDeviceState());

        // a media button broadcast with no key in it is passed over
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(VoiceManager.getInstance().isRecording());

        pressKey(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        assertTrue(VoiceManager.getInstance().isRecording());
        assertTrue(StartRun.texts(chat.getWindow().getDecorView()).contains("发送"));
        // the voice goes through the key device
        assertTrue(audio.isBluetoothScoOn());

        pressKey(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        assertFalse(VoiceManager.getInstance().isRecording());
        assertFalse(audio.isBluetoothScoOn());

        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, key));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(StateData.getBluetoothConnect());
        assertFalse(AbsBlueToothControl.getInstance().getDeviceState());
    }

    @Test
    public void theAdapterTurnedOnTakesTheVoiceToBluetoothAndTurnedOffGivesItBack() {
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        shadowOf(audio).setIsBluetoothScoAvailableOffCall(true);
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        BlueToothUtils.getInstance().registerStateReceiver(screen);
        try {
            app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(audio.isBluetoothScoOn());
            app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(audio.isBluetoothScoOn());
        } finally {
            BlueToothUtils.getInstance().unregisterStateReceiver(screen);
        }
    }

    private void plugHeadset(boolean in) {
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", in ? 1 : 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aHeadsetPluggedInAndOutSwitchesTheSoundRoute() throws Exception {
        openChat("13800000043");
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        audio.setSpeakerphoneOn(true);

        plugHeadset(true);
        assertFalse(audio.isSpeakerphoneOn());
        // no Bluetooth device: back to the speaker
        plugHeadset(false);
        assertTrue(audio.isSpeakerphoneOn());
        assertFalse(audio.isBluetoothScoOn());

        // a Bluetooth headset connected that takes voice outside calls: the sound goes to it
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setProfileConnectionState(BluetoothProfile.HEADSET, BluetoothProfile.STATE_CONNECTED);
        shadowOf(audio).setIsBluetoothScoAvailableOffCall(true);
        audio.setSpeakerphoneOn(false);
        plugHeadset(true);
        plugHeadset(false);
        assertTrue(audio.isBluetoothScoOn());
        assertEquals(AudioManager.MODE_IN_CALL, audio.getMode());
        assertFalse(audio.isSpeakerphoneOn());
    }

    @Test
    public void theDevicePopListsTheKeysPairedBeforeAndNoOtherDevice() throws Exception {
        ChatActivity chat = openChat("13800000044");
        BluetoothDevice key = ShadowBluetoothDevice.newInstance("00:11:22:33:44:66");
        shadowOf(key).setName("JM-C1 key");
        shadowOf(key).setBondState(BluetoothDevice.BOND_BONDED);
        BluetoothDevice radio = ShadowBluetoothDevice.newInstance("00:11:22:33:44:77");
        shadowOf(radio).setName("Car Audio");
        shadowOf(radio).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(new HashSet<>(List.of(key, radio)));

        // the drawer's device setting
        chat.findViewById(R.id.tv_device_setting).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog pop = ShadowDialog.getLatestDialog();
        assertTrue(pop instanceof BluetoothDeviceSetting);
        List<String> listed = StartRun.await(() -> {
            List<String> texts = StartRun.texts(pop.getWindow().getDecorView());
            return texts.contains("名称 : JM-C1 key  不在范围") ? texts : null;
        });
        assertNotNull(listed);
        assertTrue(listed.contains("地址 : 00:11:22:33:44:66"));
        assertTrue(listed.stream().anyMatch(t -> t.endsWith("以前连接过")));
        assertFalse(listed.stream().anyMatch(t -> t.contains("Car Audio")));
        pop.dismiss();
    }

    /** The WebView the main screens' web tab runs on (the X5 view's system fallback). */
    private static WebView webTab(Activity main) {
        return (WebView) ((com.tencent.smtt.sdk.WebView) main.findViewById(R.id.web_view)).getChildAt(0);
    }

    /** What the web tab's page calls the app through ("android"). */
    private static MtCommunityWebMessage bridge(Activity main) {
        return (MtCommunityWebMessage) shadowOf(webTab(main)).getJavascriptInterface("android");
    }

    private static long weChatRefusals() {
        return ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10").stream()
                .filter(l -> l.msg.contains("sendReq failed for wechat app signature check failed")).count();
    }

    @Test
    public void aPageAndAPictureSharedToWeChatFindNoWeChat() throws Exception {
        Backend.start().addAccount("13800000045", "drive123");
        // the shared picture is one the backend stores, so its address answers it
        try (StartRun.Peer other = new StartRun.Peer("13800004501", "other123")) {
            other.store("https://img.example/cover.png", java.nio.file.Files.readAllBytes(StartRun.picture("cover.png", 8, 8).toPath()));
        }
        Activity main = StartRun.signedIn("13800000045", "drive123");
        MtCommunityWebMessage page = bridge(main);

        page.wechat_share_page("https://img.example/cover.png", 1, "https://car.carlink.example/post/7", "限行提醒", "明日尾号限行");
        assertEquals(1, weChatRefusals());
        page.wechat_share_img("https://img.example/cover.png", 0, "share-img-1");
        assertNotNull(StartRun.await(() -> weChatRefusals() == 2));

        // WeChat never answers (its entry screen is never started), so no share result waits for the page
        assertTrue(WechatBridge.getTransactionMap().isEmpty());
    }

    @Test
    public void aRewardOrFullScreenAdWithNoAdTellsThePageItFailed() throws Exception {
        Backend.start().addAccount("13800000046", "drive123");
        Activity main = StartRun.signedIn("13800000046", "drive123");
        MtCommunityWebMessage page = bridge(main);
        WebView web = webTab(main);
        int counted = DeviceEndpoints.adStats().size();

        String reward = "{\"reward_name\":\"互助金\",\"reward_amount\":\"10\",\"extra\":\"task-46\"}";
        page.cyridor_webGeneralController("showRewardVideo", reward);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:web_advertCallBack('" + reward + "', 'Error')", shadowOf(web).getLastLoadedUrl());

        String full = "{\"style\":\"2\",\"leagueID\":\"7\"}";
        page.cyridor_webGeneralController("showFullScreen", full);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:web_advertCallBack('" + full + "', 'Error')", shadowOf(web).getLastLoadedUrl());
        // no ad was closed: the main screens are not opened again, and nothing is counted
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(main.isFinishing());
        assertEquals(counted, DeviceEndpoints.adStats().size());

        // an interstitial needs its style and league
        page.cyridor_webGeneralController("showInteraction", "{\"leagueID\":\"7\"}");
        assertTrue(ShadowLog.getLogsForTag("JM_AD").stream().anyMatch(l -> l.msg.equals("style 不可为空")));
    }

    @Test
    public void aSplashAdClickIsCountedOnceThenUpdatedWhenTheAdCloses() throws Exception {
        StartRun.noOneSignedIn();
        Robolectric.buildActivity(AdActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        Intent splash = shadowOf(app).getNextStartedActivity();
        SplashActivity ad = Robolectric.buildActivity(SplashActivity.class, splash).setup().get();
        // the ad service's hand on the splash: no ad service serves here, so the test clicks
        Field manager = SplashActivity.class.getDeclaredField("ffsplash");
        Field listenerField = FFSplashManager.class.getDeclaredField("listener");
        manager.setAccessible(true);
        listenerField.setAccessible(true);
        FFSplashAdListener splashListener = (FFSplashAdListener) listenerField.get(manager.get(ad));
        int before = DeviceEndpoints.adStats().size();

        splashListener.onAdClick();
        Map<String, String> stat = StartRun.await(() -> DeviceEndpoints.adStats().size() > before
                && ShadowLog.getLogsForTag("JM_AD").stream().anyMatch(l -> l.msg.equals("run: " + (before + 1)))
                ? DeviceEndpoints.adStats().get(before) : null);
        assertNotNull(stat);
        assertEquals("1", stat.get("clickEvent"));
        assertEquals("csj", stat.get("type"));
        assertEquals("3", stat.get("style"));

        // the close after the click updates that record instead of counting another showing
        splashListener.onAdClose();
        assertNotNull(StartRun.await(() -> "1".equals(DeviceEndpoints.adStats().get(before).get("updates"))));
        assertEquals(before + 1, DeviceEndpoints.adStats().size());
        assertEquals("1", DeviceEndpoints.adStats().get(before).get("clickEvent"));
    }

    @Test
    public void losingAndRegainingTheNetworkIsSeen() {
        List<Integer> seen = new ArrayList<>();
        NetworkReceiver.setOnStatusListener(seen::add);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);

        shadowOf(cm).clearAllNetworks();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();

        shadowOf(cm).addNetwork(ShadowNetwork.newInstance(7), ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();

        NetworkReceiver.setOnStatusListener(null);
        assertEquals(List.of(NetworkReceiver.NET_UNKNOWN, NetworkReceiver.NET_WIFI), seen);
    }

    @Test
    public void spokenTextCompletesThroughTheEngineButNotWhileAVoicePlays() throws Exception {
        List<String> done = new ArrayList<>();
        VoiceManager.TTSListener listener = new VoiceManager.TTSListener() {
            @Override
            public void onTtsComplete(String tag) {
                done.add(tag);
            }

            @Override
            public void onTtsError(String tag) {
                done.add("error " + tag);
            }

            @Override
            public void onStop(String tag) {
            }

            @Override
            public void onPause(String tag) {
            }

            @Override
            public void onResume(String tag) {
            }
        };
        StartRun.coldStart(); // the start readies the speech engine
        VoiceManager.getInstance().stopPlay();
        VoiceManager.getInstance().addTtsListener(listener);
        try {
            VoiceManager.getInstance().setPlaying(true);
            VoiceManager.getInstance().ttsText("前方拥堵", false, VoiceManager.TTS_FROM_WEB);
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(done.isEmpty());

            VoiceManager.getInstance().setPlaying(false);
            VoiceManager.getInstance().ttsText("前方拥堵", false, VoiceManager.TTS_FROM_WEB);
            shadowOf(Looper.getMainLooper()).idle();
            // a flushed text is spoken under its own text
            VoiceManager.getInstance().ttsText("切换到频道", true, VoiceManager.TTS_FROM_USER_ACTION);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(List.of("web", "aa切换到频道"), done);

            // a text cached before plays from its file; stopped while it plays, it does not complete
            String cached = "前方右转";
            java.nio.file.Files.write(new File(FileUtils.getAppCacheDir(app, "baiduTTS"), "aa" + cached + ".pcm").toPath(), new byte[32000]);
            app.getSharedPreferences("voice", Context.MODE_PRIVATE).edit().putString("aa" + cached, "1").commit();
            done.clear();
            AtomicReference<Thread> player = new AtomicReference<>();
            CountDownLatch stopped = new CountDownLatch(1);
            ShadowAudioTrack.OnAudioDataWrittenListener playing = (track, data, format) -> {
                player.set(Thread.currentThread());
                Uninterruptibles.awaitUninterruptibly(stopped); // the sound takes its time
            };
            ShadowAudioTrack.addAudioDataListener(playing);
            try {
                VoiceManager.getInstance().ttsText(cached, true, VoiceManager.TTS_FROM_USER_ACTION);
                StartRun.until(player::get);
                VoiceManager.getInstance().stopTts();
            } finally {
                stopped.countDown();
                ShadowAudioTrack.removeAudioDataListener(playing);
            }
            assertTrue(StartRun.untilTrue(() -> !player.get().isAlive()));
            assertEquals(List.of(), done);
        } finally {
            VoiceManager.getInstance().removeTtsListener(listener);
        }
    }

    @Test
    public void aCrashIsReportedThenHandedToThePreviousHandler() throws Exception {
        List<Throwable> previous = new ArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> previous.add(e));
        try {
            // the reports start as MtApplication starts them, over what the process had before
            ErrReportUtils.init(app, "UMENG_APP_KEY_PLACEHOLDER", "cyridor", 0, "UMENG_MESSAGE_SECRET_PLACEHOLDER");
            IllegalStateException crash = new IllegalStateException("boom");
            Thread worker = new Thread(() -> {
                throw crash;
            }, "worker");
            worker.start();
            worker.join();

            assertEquals(1, previous.size());
            assertSame(crash, previous.get(0));
            assertTrue(ShadowLog.getLogsForTag("JM_Report").stream()
                    .anyMatch(l -> l.msg.equals("crash in worker: java.lang.IllegalStateException: boom")));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    @Test
    public void theSplashWithNoAdGoesOnToSignIn() throws Exception {
        StartRun.noOneSignedIn();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity launcher = Robolectric.buildActivity(AdActivity.class, launch).setup().get();
        Intent splash = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());

        Activity ad = Robolectric.buildActivity(SplashActivity.class, splash).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // no ad: the splash closes and the start goes on
        assertTrue(ad.isFinishing());
        Intent next = shadowOf(app).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(JMLoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(launcher.isFinishing());
    }
}
