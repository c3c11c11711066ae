package org.cyridor.hello;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.webkit.WebView;

import androidx.exifinterface.media.ExifInterface;
import androidx.recyclerview.widget.RecyclerView;

import com.cyridor.library.yun.web.MtCommunityWebMessage;

import java.io.File;
import java.net.URLDecoder;
import java.util.List;

import backend.Backend;
import backend.ImSocket;

import org.cyridor.hello.cropper.cutter.CutterEditActivity;
import org.cyridor.hello.imchat.chatdetail.activity.ImChatActivity;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

/** Pictures the user picks: for the web tab (system picker, then cropped or compressed and handed to the page) and in a chat (the gallery picker). */
@RunWith(BackendRunner.class)
public class PictureTest {
    /** Signs in, lets the page ask for a photo (checkPhotos) and picks this file in the picker. */
    private static Activity pickForThePage(String mobile, JSONObject ask, File picture) throws Exception {
        Backend.start().addAccount(mobile, "photo123");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        Activity main = StartRun.follow(StartRun.signIn(StartRun.signedOutStart(), mobile, "photo123"));
        MtCommunityWebMessage.getInstance().checkPhotos(ask.toString());
        Intent picker = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, picker.getAction());
        shadowOf(main).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(StartRun.inMediaStore(picture)));
        return main;
    }

    /** The web tab's page (X5 runs on the system WebView here). */
    private static ShadowWebView page(Activity main) {
        com.tencent.smtt.sdk.WebView x5 = main.findViewById(R.id.web_view);
        return shadowOf((WebView) x5.getView());
    }

    /** The picture the page got through photoCallback(...), decoded; asserts code "0". */
    private static byte[] handedToThePage(Activity main) throws Exception {
        String js = page(main).getLastEvaluatedJavascript();
        JSONObject answer = new JSONObject(js.substring("javascript:photoCallback(".length(), js.length() - 1));
        assertEquals("0", answer.getString("code"));
        String data = answer.getString("data");
        return Base64.decode(data.substring(data.indexOf(',') + 1), Base64.DEFAULT);
    }

    @Test
    public void pickedPictureIsTurnedAndCroppedToTheAskedSize() throws Exception {
        JSONObject ask = new JSONObject().put("type", "base64").put("image_type", "jpeg").put("title", "封面")
                .put("cropping", true).put("width", 300).put("heigth", 200);
        Activity main = pickForThePage("13800000041", ask, StartRun.picture("wide.png", 640, 480));

        Intent crop = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(CutterEditActivity.class.getName(), crop.getComponent().getClassName());
        CutterEditActivity cutter = Robolectric.buildActivity(CutterEditActivity.class, crop).setup().visible().get();
        StartRun.awaitDone(() -> cutter.findViewById(R.id.cutter_edit_body).getWidth() > 0);
        cutter.findViewById(R.id.cutter_edit_rotate).performClick();
        cutter.findViewById(R.id.cutter_edit_submit).performClick();

        assertTrue(cutter.isFinishing());
        String path = shadowOf(cutter).getResultIntent().getStringExtra("path");
        Bitmap cropped = BitmapFactory.decodeFile(path);
        assertEquals(300, cropped.getWidth());
        assertEquals(200, cropped.getHeight());

        // back on the web tab the page gets the cropped picture, and the crop file is gone
        shadowOf(main).receiveResult(crop, shadowOf(cutter).getResultCode(), shadowOf(cutter).getResultIntent());
        byte[] jpeg = handedToThePage(main);
        assertEquals(300, BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getWidth());
        assertFalse(new File(path).exists());
    }

    @Test
    public void bigPictureIsCompressedUnderTheLimit() throws Exception {
        File big = StartRun.picture("big.png", 1000, 800);
        assertTrue(big.length() > 1024 * 1024);
        JSONObject ask = new JSONObject().put("type", "base64").put("image_type", "jpeg").put("compression", true);
        Activity main = pickForThePage("13800000042", ask, big);

        StartRun.awaitDone(() -> page(main).getLastEvaluatedJavascript() != null);
        byte[] jpeg = handedToThePage(main);
        assertTrue(jpeg.length <= 500 * 1024);
        assertEquals((byte) 0xD8, jpeg[1]);
        Bitmap bitmap = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        assertEquals(1000, bitmap.getWidth());
        assertEquals(800, bitmap.getHeight());
    }

    @Test
    public void photoPickedInTheChatIsTurnedAsItsExifSays() throws Exception {
        Backend backend = Backend.start();
        Backend.Account a = backend.addAccount("13800000457", "photo123");
        Backend.Account b = backend.addAccount("13800000458", "photo123");
        ImSocket.get().befriend(a.accountID, b.accountID);
        // a photo the phone took held sideways: stored 320x240, its EXIF says "turn 90° clockwise"
        File photo = StartRun.picture("sideways.jpg", 320, 240);
        ExifInterface exif = new ExifInterface(photo.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        StartRun.inMediaStore(photo);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        Activity main = StartRun.signInFresh(a.mobile, "photo123");
        ImChatActivity.start(main, b.accountID, b.nickname, false, false);
        Activity chat = StartRun.follow(main);
        chat.findViewById(R.id.rlPhoto).performClick();
        Intent ask = shadowOf(chat.getApplication()).getNextStartedActivity();
        Activity picker = StartRun.open(ask);
        RecyclerView grid = picker.findViewById(com.luck.picture.lib.R.id.picture_recycler);
        StartRun.awaitDone(() -> grid.getChildCount() == 1);
        grid.getChildAt(0).findViewById(com.luck.picture.lib.R.id.btnCheck).performClick();
        picker.findViewById(com.luck.picture.lib.R.id.picture_tv_ok).performClick();
        StartRun.awaitDone(picker::isFinishing);
        shadowOf(chat).receiveResult(ask, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        // the friend gets the picture upright: 240 wide, 320 high
        StartRun.awaitDone(() -> ImSocket.get().heldFor(b.accountID).size() == 1);
        List<String> held = ImSocket.get().heldFor(b.accountID);
        String url = URLDecoder.decode(held.get(0).replaceAll(".*\\|fu=([^&]*).*", "$1"), "UTF-8");
        byte[] sent = StartRun.download(url);
        Bitmap upright = BitmapFactory.decodeByteArray(sent, 0, sent.length);
        assertEquals(240, upright.getWidth());
        assertEquals(320, upright.getHeight());
    }
}
