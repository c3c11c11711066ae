package org.cyridor.hello;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.cyridor.library.file.FileUtils;
import com.cyridor.library.gps.Gps;
import com.cyridor.library.profile.MtNetUtil;
import com.cyridor.library.yun.PersistenceProfile;
import com.cyridor.library.yun.channel.Observable;
import com.cyridor.library.yun.net.http.request.UrlConstant;
import com.cyridor.library.yun.web.MtCommunityWebMessage;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.nio.file.Files;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import backend.Backend;

import org.cyridor.hello.chat.ChatActivity;
import org.cyridor.hello.imchat.ImMainActivity;
import org.cyridor.hello.imchat.relationship.FriendDetailActivity;
import org.cyridor.hello.imchat.scan.ScanerActivity;
import org.cyridor.hello.postmessage.ChooseMapActivity;
import org.cyridor.hello.postmessage.PostMessageActivity;
import org.cyridor.oauth.ui.JMLoginActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * The community/mine tab (ImMainFragmentWeb) and the page's calls into the app. No page script
 * runs here, so a test calls the object the tab added as "android", as the page would.
 */
@RunWith(BackendRunner.class)
public class WebTabTest {

    /** Signs in (all permissions granted) and returns the main screens, the web tab loaded. */
    private static Activity signedIn(String mobile) throws Exception {
        // no one signed in; earlier tests' tabs, never paused here, would still take the page address
        Observable.getInstance().clear();
        PersistenceProfile.getInstance().clear(MtApplication.getInstance());
        MtNetUtil.getInstance().setAccountID(null);
        MtNetUtil.getInstance().setAccessToken(null);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        Backend.start().addAccount(mobile, "drive123");
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity start = StartRun.follow(Robolectric.buildActivity(AdActivity.class, launch).setup().get());
        Activity main = StartRun.follow(StartRun.signIn(start, mobile, "drive123"));
        assertTrue(main instanceof ImMainActivity);
        // the address reaches the tab from the event thread
        assertTrue(StartRun.untilTrue(() -> shadowOf(page(main)).getLastLoadedUrl() != null));
        return main;
    }

    /** The WebView the X5 view runs on (its system fallback). */
    private static WebView page(Activity main) {
        com.tencent.smtt.sdk.WebView x5 = main.findViewById(R.id.web_view);
        return (WebView) x5.getChildAt(0);
    }

    private static MtCommunityWebMessage bridge(Activity main) {
        return (MtCommunityWebMessage) shadowOf(page(main)).getJavascriptInterface("android");
    }

    private static Intent started(Activity main) {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(main.getApplication()).getNextStartedActivity();
    }

    @Test
    public void tabLoadsTheCommunityPageForTheAccountAndOpensTheRoute() throws Exception {
        Activity main = signedIn("13800000031");
        Backend.Account account = Backend.start().accountByMobile("13800000031");
        WebView page = page(main);
        assertEquals(UrlConstant.COMMUNITY_URL, shadowOf(page).getLastLoadedUrl());
        Map<String, String> headers = shadowOf(page).getLastAdditionalHttpHeaders();
        assertEquals(account.accountID, headers.get("accountID"));
        assertEquals(account.tokenCode, headers.get("tokenCode"));
        assertNotNull(headers.get("sign"));

        // another screen asks for the community tab at a route; this one goes to the background
        ImMainActivity.startToWeb(main, "/myTrack");
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        Activity again = StartRun.follow(main);
        WebView next = page(again);
        assertEquals(UrlConstant.COMMUNITY_URL, shadowOf(next).getLastLoadedUrl());
        shadowOf(next).getWebChromeClient().onProgressChanged(next, 100);
        assertEquals("javascript:web_redirectToUrl('/myTrack')", shadowOf(next).getLastEvaluatedJavascript());
    }

    @Test
    public void pageOpensChatTheComposerAndThePicker() throws Exception {
        Activity main = signedIn("13800000032");
        MtCommunityWebMessage bridge = bridge(main);

        bridge.gotoChat();
        assertEquals(ChatActivity.class.getName(), started(main).getComponent().getClassName());

        bridge.cyridor_postMssage("#路况#", 1, "[\"1000007\"]", "", 0, "image", 9, 0, 0, 0, 0);
        Intent post = started(main);
        assertEquals(PostMessageActivity.class.getName(), post.getComponent().getClassName());
        Bundle values = post.getExtras();
        assertEquals("#路况#", values.getString("initText"));
        assertEquals("1", values.getString("initLeague"));
        assertEquals("[\"1000007\"]", values.getString("messageType"));
        Activity composer = Robolectric.buildActivity(PostMessageActivity.class, post).setup().get();
        assertEquals("#路况#", ((EditText) composer.findViewById(R.id.input)).getText().toString());

        bridge.cyridor_choosePhoto("avatar", 3);
        Intent picker = started(main);
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        assertTrue(picker.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
    }

    @Test
    public void pageOpensAUsersDetail() throws Exception {
        Backend.Account other = Backend.start().addAccount("13800000039", "drive123");
        other.nickname = "Vera";
        Activity main = signedIn("13800000038");

        // as after the page read a scanned friend code, or a tap on a user
        bridge(main).userDetail(other.accountID);
        Activity detail = StartRun.follow(main);
        assertTrue(detail instanceof FriendDetailActivity);
        assertTrue(StartRun.untilTrue(() -> StartRun.texts(detail.findViewById(R.id.activity_friend_detail_recycler))
                .containsAll(List.of("Vera", "添加好友"))));
    }

    @Test
    public void takenPhotoGoesBackToThePageAndSoDoesACancel() throws Exception {
        // the only test here that uses the camera's FileProvider, whose roots stay cached per JVM
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Activity main = signedIn("13800000033");
        WebView page = page(main);
        MtCommunityWebMessage bridge = bridge(main);
        String parms = "{\"type\":\"base64\",\"image_type\":\"jpg\",\"title\":\"车损\"}";

        bridge.take_photo(parms);
        Intent camera = started(main);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("org.cyridor.hello.jiamaprovider", output.getAuthority());
        // the camera writes its picture where it was told (the provider's "external" root)
        Files.write(new File(Environment.getExternalStorageDirectory(), output.getPath().substring("/external/".length())).toPath(),
                "jpeg".getBytes(StandardCharsets.US_ASCII));
        shadowOf(main).receiveResult(camera, Activity.RESULT_OK, new Intent());
        JsonObject photo = photoCallback(page);
        assertEquals("0", photo.get("code").getAsString());
        assertEquals("车损", photo.get("title").getAsString());
        assertEquals("data:image/jpg;base64,anBlZw==", photo.get("data").getAsString().trim());

        bridge.take_photo(parms);
        shadowOf(main).receiveResult(started(main), Activity.RESULT_CANCELED, null);
        photo = photoCallback(page);
        assertEquals("1", photo.get("code").getAsString());
        assertEquals("取消拍照", photo.get("msg").getAsString());
    }

    private static JsonObject photoCallback(WebView page) {
        String js = shadowOf(page).getLastEvaluatedJavascript();
        assertTrue(js, js.startsWith("javascript:photoCallback(") && js.endsWith(")"));
        return JsonParser.parseString(js.substring(25, js.length() - 1)).getAsJsonObject();
    }

    @Test
    public void scannedCodeGoesBackToThePageAndSoDoesAFailure() throws Exception {
        Activity main = signedIn("13800000037");
        WebView page = page(main);
        MtCommunityWebMessage bridge = bridge(main);

        bridge.scanCode();
        Intent scan = started(main);
        assertEquals(ScanerActivity.class.getName(), scan.getComponent().getClassName());
        Activity scanner = Robolectric.buildActivity(ScanerActivity.class, scan).setup().get();
        ((EditText) scanner.findViewById(R.id.activity_scaner_content)).setText("group:42");
        scanner.findViewById(R.id.activity_scaner_confirm).performClick();
        shadowOf(main).receiveResult(scan, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        assertEquals("javascript:scan('group:42')", shadowOf(page).getLastEvaluatedJavascript());

        // the user leaves the scanner without a code
        bridge.scanCode();
        scan = started(main);
        scanner = Robolectric.buildActivity(ScanerActivity.class, scan).setup().get();
        scanner.findViewById(R.id.activity_scaner_back).performClick();
        shadowOf(main).receiveResult(scan, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.tv_alarm_text);
        assertEquals("扫描失败", toast.getText().toString());
        assertTrue(shadowOf(page).getLastEvaluatedJavascript().startsWith("javascript:scan('{\"code\":\"1\",\"msg\":\"扫描失败\""));
    }

    @Test
    public void pageAsksForThePositionAndTheGeneralController() throws Exception {
        Gps.getInstance().stop(); // not still listening to an earlier test's location service
        Activity main = signedIn("13800000034");
        MtCommunityWebMessage bridge = bridge(main);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.2345678);
        fix.setLongitude(121.4567891);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) main.getSystemService(Activity.LOCATION_SERVICE)).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();

        JsonObject gps = JsonParser.parseString(bridge.cyridor_gps()).getAsJsonObject();
        assertEquals(31.23457, gps.get("lat").getAsDouble(), 0);
        assertEquals(121.45679, gps.get("lon").getAsDouble(), 0);

        // the phone is on mobile data
        assertEquals("{\"code\":\"0\",\"result\":{\"type\":\"1\",\"msg\":\"当前网络为移动数据\"}}",
                bridge.cyridor_webGeneralController("determineNetwork", ""));
        assertEquals("{\"code\":\"0\",\"result\":\"openMap方法调用成功，正在执行\"}",
                bridge.cyridor_webGeneralController("openMap", "{\"lon\":\"121.5\",\"lag\":\"31.2\",\"zoom\":\"15\"}"));
        Intent map = started(main);
        assertEquals(ChooseMapActivity.class.getName(), map.getComponent().getClassName());
        assertEquals(31.2, map.getDoubleExtra("lag", 0), 0);
        assertEquals(15, map.getIntExtra("zoom", 0));
        assertEquals("{\"code\":\"-1\",\"result\":\"当前应用版本不存在该方法\"}",
                bridge.cyridor_webGeneralController("fly", "{}"));
    }

    @Test
    public void linksAndSharesGoToOtherAppsAndPagesStayInTheTab() throws Exception {
        Activity main = signedIn("13800000035");
        WebView page = page(main);

        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "tel:4006001234"));
        Intent dial = started(main);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4006001234", dial.getDataString());

        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "alipays://platformapi/startApp?appId=1"));
        assertEquals(Intent.ACTION_VIEW, started(main).getAction());

        // no WeChat on this phone: the pay page's own message
        shadowOf(main.getApplication()).checkActivities(true);
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "weixin://wap/pay?prepayid=1"));
        shadowOf(Looper.getMainLooper()).idle();
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("该手机没有安装微信客户端，请安装微信后重新完成支付，或换用支付宝进行支付", message.getText().toString());
        shadowOf(main.getApplication()).checkActivities(false);

        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://car.carlink.example/account/news"));
        assertEquals("https://car.carlink.example/account/news", shadowOf(page).getLastLoadedUrl());
        assertEquals(null, started(main));

        // a share goes to the WeChat SDK, which finds no WeChat to hand it to
        bridge(main).wechat_share_text("路况", 0, "share-1");
        assertTrue(ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10").stream()
                .anyMatch(log -> log.msg.contains("sendReq failed for wechat app signature check failed")));
    }

    @Test
    public void pageGetsThePictureFolderFilesAndNoOtherLocalFile() throws Exception {
        Activity main = signedIn("13800000030");
        WebView page = page(main);
        // a crop as the page is handed it (web_uploadImg), and a file of the app's own
        File crop = new File(FileUtils.picDir(), "crop_1.jpg");
        Files.write(crop.toPath(), "jpeg".getBytes(StandardCharsets.US_ASCII));
        File own = new File(main.getFilesDir(), "own.txt");
        Files.write(own.toPath(), "own".getBytes(StandardCharsets.US_ASCII));

        WebResourceResponse served = shadowOf(page).getWebViewClient().shouldInterceptRequest(page, "https://localhost/" + Uri.fromFile(crop));
        assertNotNull(served);
        assertEquals("jpeg", new String(served.getData().readAllBytes(), StandardCharsets.US_ASCII));
        assertNull(shadowOf(page).getWebViewClient().shouldInterceptRequest(page, "https://localhost/" + Uri.fromFile(own)));
    }

    @Test
    public void pageLeavesTheAppOrSignsOut() throws Exception {
        Activity main = signedIn("13800000036");
        MtCommunityWebMessage bridge = bridge(main);

        bridge.cyridor_exitActivity();
        Intent home = started(main);
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));

        bridge.cyridor_exitApp();
        assertEquals(JMLoginActivity.class.getName(), started(main).getComponent().getClassName());
        assertTrue(main.isFinishing());
    }
}
