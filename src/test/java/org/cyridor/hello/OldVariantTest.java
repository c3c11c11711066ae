package org.cyridor.hello;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import androidx.viewpager.widget.ViewPager;

import backend.Backend;

import org.cyridor.commonlibrary.aty.ActivityCollector;
import org.cyridor.hello.imchat.ImMainActivity;
import org.cyridor.hello.report.ErrReportUtils;
import org.cyridor.oauth.ui.JMLoginActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** The screens of the older variant: push clicks, the car home and its settings. */
@RunWith(BackendRunner.class)
public class OldVariantTest {
    private static final String PUSH = "{\"extra\":{\"type\":\"web\",\"action\":\"/x\"}}";

    private static Activity signedIn(String mobile) throws Exception {
        return signedIn(Backend.start().addAccount(mobile, "drive123"));
    }

    private static Activity signedIn(Backend.Account account) throws Exception {
        return StartRun.signedIn(account.mobile, "drive123");
    }

    private static Intent pushClick(String body) throws Exception {
        UMActivity push = Robolectric.buildActivity(UMActivity.class).setup().get();
        push.onMessage(new Intent().putExtra("body", body));
        assertTrue(push.isFinishing());
        return shadowOf(push.getApplication()).getNextStartedActivity();
    }

    @Test
    public void pushClickWithARouteOpensTheMainScreenOnItOrGoesThroughTheLauncher() throws Exception {
        Activity main = signedIn("13800000031");
        assertTrue(main instanceof ImMainActivity);

        // the main screen is active: it comes up on the web page, which is sent to the route
        Intent next = pushClick(PUSH);
        assertEquals(ImMainActivity.class.getName(), next.getComponent().getClassName());
        Activity routed = Robolectric.buildActivity(ImMainActivity.class, next).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(2, ((ViewPager) routed.findViewById(R.id.no_scroll_view_pager)).getCurrentItem());
        WebView web = (WebView) ((com.tencent.smtt.sdk.WebView) routed.findViewById(R.id.web_view)).getView();
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().contains("web_redirectToUrl('/x')"));

        // the app is not running: the launcher opens and the route waits in the delay
        ActivityCollector.getInstance().finishActivity(ImMainActivity.class);
        next = pushClick(PUSH);
        assertEquals(AdActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("web", ErrReportUtils.getDelayType());
        assertEquals("/x", ErrReportUtils.getDelayAction());
    }

    @Test
    public void malformedPushClearsAnOlderRoute() throws Exception {
        ActivityCollector.getInstance().finishActivity(ImMainActivity.class);
        ErrReportUtils.setDelayType("web");
        ErrReportUtils.setDelayAction("/x");
        assertEquals(AdActivity.class.getName(), pushClick("not json").getComponent().getClassName());
        assertNull(ErrReportUtils.getDelayType());
        assertNull(ErrReportUtils.getDelayAction());
    }

    @Test
    public void carHomeShowsTheStatusAndItsSettingsOpenTheirScreensAndSignOut() throws Exception {
        signedIn("13800000032");
        com.cyridor.library.yun.MtUserInfo.getInstance().setOpenYun(true);
        Activity home = Robolectric.buildActivity(MtMainActivity.class).setup().get();
        android.view.ViewGroup cards = home.findViewById(R.id.id_gallery);
        assertTrue(StartRun.texts(cards.getChildAt(0)).contains("自动将记录仪影像保存到云端"));
        assertTrue(StartRun.texts(cards.getChildAt(1)).contains("其他道客远程使用记录仪需要您的确认"));
        assertTrue(StartRun.texts(cards.getChildAt(7)).contains("13800000032"));

        cards.getChildAt(7).performClick();
        Intent next = shadowOf(home.getApplication()).getNextStartedActivity();
        assertEquals(MtSetActivity.class.getName(), next.getComponent().getClassName());
        Activity set = Robolectric.buildActivity(MtSetActivity.class, next).setup().get();
        set.findViewById(R.id.itb_user).performClick();
        assertEquals(MtPersonableActivity.class.getName(), shadowOf(set).getNextStartedActivity().getComponent().getClassName());
        set.findViewById(R.id.itb_product).performClick();
        assertEquals(MtAboutActivity.class.getName(), shadowOf(set).getNextStartedActivity().getComponent().getClassName());

        set.findViewById(R.id.itb_close).performClick();
        assertTrue(StartRun.follow(set) instanceof JMLoginActivity);
        assertTrue(home.isFinishing());
        assertTrue(android.text.TextUtils.isEmpty(com.cyridor.library.yun.PersistenceProfile.getInstance().getAccountID(set)));
    }

    @Test
    public void profileEditsTheNicknameAndPictureAndTheServerHoldsThem() throws Exception {
        Backend.Account account = Backend.start().addAccount("13800000033", "drive123");
        account.nickname = "Lee";
        Activity main = signedIn(account);
        shadowOf(main.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity profile = Robolectric.buildActivity(MtPersonableActivity.class).setup().get();
        android.widget.EditText name = profile.findViewById(R.id.et_name);
        assertEquals("Lee", name.getText().toString());
        name.setText("Driver Li");

        // the picture: picked from the gallery, then cropped into the file the crop was given
        profile.findViewById(R.id.img_user_per).performClick();
        Intent pick = shadowOf(profile).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        java.io.File picked = java.io.File.createTempFile("picked", ".jpg");
        android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888)
                .compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, new java.io.FileOutputStream(picked));
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(picked)));
        Intent crop = shadowOf(profile).getNextStartedActivity();
        java.io.File cropped = new java.io.File(((android.net.Uri) crop.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT)).getPath());
        java.nio.file.Files.copy(picked.toPath(), cropped.toPath());
        shadowOf(profile).receiveResult(crop, Activity.RESULT_OK, null);
        // the picture is encoded on the disk thread; wait until it has run
        java.util.concurrent.CountDownLatch encoded = new java.util.concurrent.CountDownLatch(1);
        org.cyridor.commonlibrary.pool.AppExecutors.getInstance().diskIO().execute(encoded::countDown);
        encoded.await(10, java.util.concurrent.TimeUnit.SECONDS);

        profile.findViewById(R.id.btn_sure_change).performClick();
        // the backend sets the nickname before it has stored the picture, so wait for both
        StartRun.until(() -> "Driver Li".equals(account.nickname) && !account.headPic.isEmpty());
        // the server keeps the picture sent and its address as the account's picture
        try (java.io.InputStream in = new java.net.URL(account.headPic).openStream()) {
            org.junit.Assert.assertArrayEquals(java.nio.file.Files.readAllBytes(cropped.toPath()), in.readAllBytes());
        }
        StartRun.until(() -> "Driver Li".equals(com.cyridor.library.yun.MtUserInfo.getInstance().getName()));
        StartRun.until(() -> account.headPic.equals(com.cyridor.library.yun.MtUserInfo.getInstance().getImageUrl()));
    }
    @Test
    public void profileShowsTheAccountQrCodeThatDecodesBackToItsText() throws Exception {
        Backend.Account account = Backend.start().addAccount("13800000034", "drive123");
        signedIn(account);
        Activity profile = Robolectric.buildActivity(MtPersonableActivity.class).setup().get();
        android.widget.ImageView code = profile.findViewById(R.id.iv_code);
        android.graphics.Bitmap bitmap = StartRun.until(() -> code.getDrawable() instanceof android.graphics.drawable.BitmapDrawable
                ? ((android.graphics.drawable.BitmapDrawable) code.getDrawable()).getBitmap() : null);

        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        String text = new com.google.zxing.qrcode.QRCodeReader().decode(new com.google.zxing.BinaryBitmap(
                new com.google.zxing.common.HybridBinarizer(new com.google.zxing.RGBLuminanceSource(
                        bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
        com.cyridor.library.profile.MtNetUtil net = com.cyridor.library.profile.MtNetUtil.getInstance();
        assertEquals(account.accountID + "|" + com.cyridor.library.dcloud.param.DCBootConfig.getMirrTalkID()
                + "|" + net.getImei() + "|" + net.getImsi(), text);
    }
}
