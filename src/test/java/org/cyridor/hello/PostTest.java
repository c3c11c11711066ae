package org.cyridor.hello;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyridor.library.yun.net.http.request.NetWrapper;
import com.cyridor.library.yun.web.MtCommunityWebMessage;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import backend.Backend;
import backend.PostEndpoints;

import org.cyridor.hello.postmessage.ChooseMapActivity;
import org.cyridor.hello.postmessage.ChooseTypeActivity;
import org.cyridor.hello.postmessage.PostMessageActivity;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowToast;

@RunWith(BackendRunner.class)
public class PostTest {
    /** The phone's GPS reports a fix at that place now. */
    private static void fix(Context context, double latitude, double longitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
    }

    /** Signs the account in, gives the phone a GPS fix and opens the post screen as the web page does. */
    private static PostMessageActivity openPostScreen(String mobile) throws Exception {
        Backend.start().addAccount(mobile, "post123");
        PostEndpoints.addType("road", "路况", 1, true);
        PostEndpoints.addType("chat", "闲聊", 2, true);
        PostEndpoints.addType("old", "旧版", 3, false);
        Activity main = StartRun.follow(StartRun.signIn(StartRun.signedOutStart(), mobile, "post123"));
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        fix(main, 31.2304, 121.4737);

        // the page asks the server for the posting types and hands them to createPosting
        String types = NetWrapper.getPostingTypeList().msg;
        JSONObject page = new JSONObject().put("imageOrVideo", "image").put("messageList", types)
                .put("redirect", "/circle").put("initLeague", "7");
        MtCommunityWebMessage.getInstance().cyridor_webGeneralController("createPosting", page.toString());
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(PostMessageActivity.class.getName(), open.getComponent().getClassName());
        PostMessageActivity post = Robolectric.buildActivity(PostMessageActivity.class, open).setup().get();
        TextView typeText = post.findViewById(R.id.type_text);
        StartRun.awaitDone(() -> "路况".equals(typeText.getText().toString()));
        return post;
    }

    @Test
    public void postsTextPicturesTypeAndPlace() throws Exception {
        PostMessageActivity post = openPostScreen("13800000031");
        String accountID = Backend.start().accountByMobile("13800000031").accountID;

        // pick two pictures in the system picker
        RecyclerView pictures = post.findViewById(R.id.image_selected_recyclerview);
        pictures.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.image_add).performClick();
        Intent picker = shadowOf(post).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        File first = StartRun.picture("road1.png", 640, 480);
        File second = StartRun.picture("road2.png", 300, 400);
        Intent picked = new Intent();
        ClipData clip = ClipData.newRawUri("", StartRun.inMediaStore(first));
        clip.addItem(new ClipData.Item(StartRun.inMediaStore(second)));
        picked.setClipData(clip);
        shadowOf(post).receiveResult(picker, Activity.RESULT_OK, picked);
        StartRun.awaitDone(() -> pictures.getChildCount() == 3);
        assertEquals(3, pictures.getAdapter().getItemCount());

        // choose the type "闲聊" from the server's list
        post.findViewById(R.id.type_rel).performClick();
        Intent typeIntent = shadowOf(post).getNextStartedActivityForResult().intent;
        ChooseTypeActivity chooseType = Robolectric.buildActivity(ChooseTypeActivity.class, typeIntent).setup().get();
        RecyclerView typeList = chooseType.findViewById(R.id.type_list_recyclerview);
        StartRun.awaitDone(() -> typeList.getAdapter() != null && typeList.getChildCount() > 0);
        assertEquals(2, typeList.getAdapter().getItemCount());
        // a quick second tap on "路况", before the list is laid out again, is ignored
        View road = typeList.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.type_lin);
        typeList.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.type_lin).performClick();
        road.performClick();
        chooseType.findViewById(R.id.bt_actionbar_right_text).performClick();
        shadowOf(post).receiveResult(typeIntent, shadowOf(chooseType).getResultCode(), shadowOf(chooseType).getResultIntent());
        assertEquals("闲聊", ((TextView) post.findViewById(R.id.type_text)).getText().toString());

        ((EditText) post.findViewById(R.id.input)).setText("外环绕行 #堵车#");
        post.findViewById(R.id.bt_actionbar_right_text).performClick();
        StartRun.awaitDone(post::isFinishing);

        assertEquals(0, shadowOf(post).getResultIntent().getIntExtra("code", -1));
        assertEquals("/circle", shadowOf(post).getResultIntent().getStringExtra("redirect"));
        List<PostEndpoints.Post> posts = PostEndpoints.posts(accountID);
        assertEquals(1, posts.size());
        PostEndpoints.Post held = posts.get(0);
        assertEquals("外环绕行 #堵车#", held.content);
        assertEquals("chat", held.type);
        assertEquals(2, held.typeStyle);
        assertEquals("[\"#堵车#\"]", held.topic);
        assertEquals("7", held.leagueID);
        assertEquals(31.2304, held.lat, 1e-6);
        assertEquals(121.4737, held.lon, 1e-6);
        assertEquals(2, held.pictures.size());
        int[][] sizes = {{640, 480}, {300, 400}};
        for (int i = 0; i < 2; i++) {
            byte[] stored = StartRun.download(held.pictures.get(i));
            assertEquals((byte) 0xFF, stored[0]);
            assertEquals((byte) 0xD8, stored[1]);
            Bitmap bitmap = BitmapFactory.decodeByteArray(stored, 0, stored.length);
            assertEquals(sizes[i][0], bitmap.getWidth());
            assertEquals(sizes[i][1], bitmap.getHeight());
        }
    }

    @Test
    public void screenRefusesEmptyTextAndUnreadablePicturesAndCanLeaveThePlaceOut() throws Exception {
        PostMessageActivity post = openPostScreen("13800000032");
        String accountID = Backend.start().accountByMobile("13800000032").accountID;
        View send = post.findViewById(R.id.bt_actionbar_right_text);

        send.performClick();
        assertEquals("请填写您的心情后再发布吧", ShadowToast.getTextOfLatestToast());
        ShadowBitmapFactory.setAllowInvalidImageData(false); // as a device's decoder does

        // two picked files that are no pictures: nothing is posted, and volume up leaves the screen open
        RecyclerView pictures = post.findViewById(R.id.image_selected_recyclerview);
        pictures.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.image_add).performClick();
        Intent picker = shadowOf(post).getNextStartedActivityForResult().intent;
        File notAPicture = new File(post.getExternalCacheDir(), "notes.png");
        Files.write(notAPicture.toPath(), "not a picture".getBytes());
        Uri unreadable = StartRun.inMediaStore(notAPicture);
        Intent picked = new Intent();
        picked.setClipData(ClipData.newRawUri("", unreadable));
        picked.getClipData().addItem(new ClipData.Item(unreadable));
        shadowOf(post).receiveResult(picker, Activity.RESULT_OK, picked);
        ((EditText) post.findViewById(R.id.input)).setText("只有文字");
        KeyEvent volumeUp = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP);
        post.dispatchKeyEvent(volumeUp);
        send.performClick();
        StartRun.awaitDone(() -> "选择图片失败，请重新选择".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("选择图片失败，请重新选择", ShadowToast.getTextOfLatestToast());
        assertFalse(post.isFinishing());
        assertTrue(PostEndpoints.posts(accountID).isEmpty());

        // take the files out again (tapping both deletes before a relayout removes one) and choose
        // "不显示位置" on the map screen, which a later fix does not undo
        StartRun.awaitDone(() -> pictures.getChildCount() == 3);
        View secondDelete = pictures.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.image_delete);
        pictures.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.image_delete).performClick();
        secondDelete.performClick();
        assertEquals(2, pictures.getAdapter().getItemCount());
        StartRun.awaitDone(() -> pictures.getChildCount() == 2);
        pictures.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.image_delete).performClick();
        post.findViewById(R.id.map_rel).performClick();
        Intent mapIntent = shadowOf(post).getNextStartedActivityForResult().intent;
        ChooseMapActivity map = Robolectric.buildActivity(ChooseMapActivity.class, mapIntent).setup().get();
        map.dispatchKeyEvent(volumeUp);
        assertFalse(map.isFinishing());
        map.findViewById(R.id.no_location).performClick();
        shadowOf(post).receiveResult(mapIntent, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
        fix(post, 31.24, 121.5);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("不显示位置", ((TextView) post.findViewById(R.id.map_text)).getText().toString());
        send.performClick();
        StartRun.awaitDone(post::isFinishing);

        List<PostEndpoints.Post> posts = PostEndpoints.posts(accountID);
        assertEquals(1, posts.size());
        assertEquals("只有文字", posts.get(0).content);
        assertEquals("road", posts.get(0).type);
        assertTrue(posts.get(0).pictures.isEmpty());
        assertNull(posts.get(0).lat);
    }

    @Test
    public void aPostTheServerRefusesKeepsTheScreenOpenAndCanBeSentAgain() throws Exception {
        PostMessageActivity post = openPostScreen("13800000033");
        String accountID = Backend.start().accountByMobile("13800000033").accountID;
        ((EditText) post.findViewById(R.id.input)).setText("前方施工");

        // the server closes the chosen type "路况" while the user writes, and refuses the post
        PostEndpoints.addType("road", "路况", 1, false);
        post.findViewById(R.id.bt_actionbar_right_text).performClick();
        StartRun.awaitDone(() -> "发帖失败，请重新发布".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(post.isFinishing());
        assertNull(shadowOf(post).getResultIntent());
        assertTrue(PostEndpoints.posts(accountID).isEmpty());

        // once the type is open again, the same post goes through
        PostEndpoints.addType("road", "路况", 1, true);
        post.findViewById(R.id.bt_actionbar_right_text).performClick();
        StartRun.awaitDone(post::isFinishing);
        assertEquals(0, shadowOf(post).getResultIntent().getIntExtra("code", -1));
        assertEquals("前方施工", PostEndpoints.posts(accountID).get(0).content);
    }
}
