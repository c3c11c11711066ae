package org.cyridor.hello;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyridor.library.file.FileUtils;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import backend.Backend;
import backend.ImSocket;

import org.cyridor.hello.imchat.chatdetail.activity.ImChatActivity;
import org.cyridor.hello.imchat.chatdetail.widget.RecordButton;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.util.ReflectionHelpers;

@RunWith(BackendRunner.class)
public class ImChatTest {

    /** Opens the message tab of the main screens. */
    private static Activity messageTab(Activity main) {
        main.findViewById(R.id.im_main_item_chat).performClick();
        return main;
    }

    private static List<String> messageList(Activity main) {
        return StartRun.texts(main.findViewById(R.id.im_main_msg_fragment_rv));
    }

    /** Opens the chat of the message list's first conversation. */
    private static Activity openFirstConversation(Activity main) throws Exception {
        RecyclerView list = main.findViewById(R.id.im_main_msg_fragment_rv);
        list.getChildAt(1).performClick();
        return StartRun.follow(main);
    }

    private static void type(Activity chat, String text) {
        ((EditText) chat.findViewById(R.id.activity_im_chat_et_text_msg)).setText(text);
    }

    private static List<String> chatTexts(Activity chat) {
        return StartRun.texts(chat.findViewById(R.id.activity_im_chat_msg_rv));
    }

    @Test
    public void aTextAPictureAndAVoiceSentToAFriendReachItsMessageListAndChat() throws Exception {
        Backend backend = Backend.start();
        Backend.Account a = backend.addAccount("13800000101", "chat123");
        Backend.Account b = backend.addAccount("13800000102", "chat123");
        ImSocket.get().befriend(a.accountID, b.accountID);

        Activity main = StartRun.signInFresh(a.mobile, "chat123");
        ImChatActivity.start(main, b.accountID, b.nickname, false, false);
        Activity chat = StartRun.follow(main);
        type(chat, "hello there");
        chat.findViewById(R.id.activity_im_chat_btn_send).performClick();
        // a picture from the gallery picker
        chat.findViewById(R.id.rlPhoto).performClick();
        Intent picker = shadowOf(chat.getApplication()).getNextStartedActivity();
        File png = new File(FileUtils.picDir(), "road.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        LocalMedia picture = new LocalMedia(png.getPath(), 0, false, 0, 0, 1);
        picture.setCompressPath(png.getPath());
        picture.setWidth(8);
        picture.setHeight(6);
        shadowOf(chat).receiveResult(picker, Activity.RESULT_OK, PictureSelector.putIntentResult(new java.util.ArrayList<>(List.of(picture))));
        // a voice: hold the talk button, speak for a second, let go
        chat.findViewById(R.id.activity_im_chat_iv_text_audio_switcher).performClick();
        RecordButton talk = chat.findViewById(R.id.activity_im_chat_btn_audio_msg);
        talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // what the recorder's encoder writes to its file (Robolectric's MediaRecorder writes nothing)
        byte[] spoken = "ADTS frames of a voice".getBytes(StandardCharsets.UTF_8);
        Files.write(Path.of((String) ReflectionHelpers.getField(talk, "mFile")), spoken);
        Thread.sleep(1100);
        talk.dispatchTouchEvent(MotionEvent.obtain(0, 1100, MotionEvent.ACTION_UP, 10, 10, 0));
        assertTrue(StartRun.untilTrue(() -> ImSocket.get().heldFor(b.accountID).size() == 3));
        List<String> held = ImSocket.get().heldFor(b.accountID);
        assertTrue(held.get(0).endsWith("|t=hello+there"));
        assertTrue(held.get(1).startsWith("MSG:P:I:") && held.get(1).contains("|fu="));
        assertTrue(held.get(2).startsWith("MSG:P:S:") && held.get(2).contains("&vl=1&"));
        String voice = URLDecoder.decode(held.get(2).replaceAll(".*\\|vu=([^&]*)&.*", "$1"), StandardCharsets.UTF_8);
        assertArrayEquals(spoken, StartRun.download(voice));

        // the sender's own list holds the conversation; its chat comes back from the local store
        chat.findViewById(R.id.activity_im_chat_back).performClick();
        Activity list = messageTab(StartRun.follow(chat));
        assertTrue(StartRun.untilTrue(() -> messageList(list).contains("[语音]")));
        Activity again = openFirstConversation(list);
        assertTrue(StartRun.untilTrue(() -> chatTexts(again).contains("hello there")));
        again.findViewById(R.id.activity_im_chat_back).performClick();

        // the friend signs in: the three messages wait in its list, unread, and show in its chat
        Activity bMain = messageTab(StartRun.switchAccount(StartRun.follow(again), b.mobile, "chat123"));
        assertTrue(StartRun.untilTrue(() -> messageList(bMain).containsAll(List.of(a.nickname, "[语音]", "3"))));
        Activity bChat = openFirstConversation(bMain);
        assertTrue(StartRun.untilTrue(() -> chatTexts(bChat).containsAll(List.of("hello there", "1\""))));
        // the picture is fetched from the address it was stored at and shown, not the placeholder
        assertTrue(StartRun.untilTrue(() -> {
            ImageView shown = bChat.findViewById(R.id.activity_im_chat_item_image_receive_content);
            Bitmap bitmap = shown != null && shown.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) shown.getDrawable()).getBitmap() : null;
            return bitmap != null && bitmap.getWidth() == 8 && bitmap.getHeight() == 6;
        }));
        assertTrue(ImSocket.get().heldFor(b.accountID).isEmpty());
    }

    @Test
    public void anEarlierPageOfALongConversationLoadsWhenScrolledToItsTop() throws Exception {
        Backend backend = Backend.start();
        Backend.Account a = backend.addAccount("13800000111", "chat123");
        Backend.Account b = backend.addAccount("13800000112", "chat123");
        ImSocket.get().befriend(a.accountID, b.accountID);
        Activity main = StartRun.signInFresh(a.mobile, "chat123");
        ImChatActivity.start(main, b.accountID, b.nickname, false, false);
        Activity chat = StartRun.follow(main);
        for (int i = 1; i <= 45; i++) {
            final int sent = i;
            type(chat, "message " + i);
            chat.findViewById(R.id.activity_im_chat_btn_send).performClick();
            assertTrue(StartRun.untilTrue(() -> ImSocket.get().heldFor(b.accountID).size() == sent));
        }
        chat.findViewById(R.id.activity_im_chat_back).performClick();
        Activity list = messageTab(StartRun.follow(chat));
        assertTrue(StartRun.untilTrue(() -> messageList(list).contains("message 45")));

        Activity again = openFirstConversation(list);
        RecyclerView rv = again.findViewById(R.id.activity_im_chat_msg_rv);
        // one page of 40 after the loading row
        assertTrue(StartRun.untilTrue(() -> rv.getAdapter().getItemCount() == 41));
        assertFalse(chatTexts(again).contains("message 5"));
        rv.smoothScrollToPosition(0);
        assertTrue(StartRun.untilTrue(() -> rv.getAdapter().getItemCount() == 46));
        rv.scrollToPosition(1);
        assertTrue(StartRun.untilTrue(() -> chatTexts(again).contains("message 1")));
    }

    @Test
    public void anEmptyTextIsNotSentAndANonFriendRefusesMessages() throws Exception {
        Backend backend = Backend.start();
        Backend.Account a = backend.addAccount("13800000121", "chat123");
        Backend.Account stranger = backend.addAccount("13800000122", "chat123");
        Activity main = StartRun.signInFresh(a.mobile, "chat123");
        ImChatActivity.start(main, stranger.accountID, stranger.nickname, false, false);
        Activity chat = StartRun.follow(main);
        RecyclerView rv = chat.findViewById(R.id.activity_im_chat_msg_rv);
        EditText input = chat.findViewById(R.id.activity_im_chat_et_text_msg);

        // nothing typed: no send button, and the keyboard's send does nothing
        assertEquals(View.GONE, chat.findViewById(R.id.activity_im_chat_btn_send).getVisibility());
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);
        StartRun.follow(chat);
        assertEquals(1, rv.getAdapter().getItemCount());

        // to someone who is not a friend the server refuses it, and the chat says why
        type(chat, "are you there");
        assertEquals(View.VISIBLE, chat.findViewById(R.id.activity_im_chat_btn_send).getVisibility());
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);
        assertTrue(StartRun.untilTrue(() -> chatTexts(chat).contains("你还不是对方的好友")));
        assertTrue(chatTexts(chat).contains("are you there"));
        assertTrue(ImSocket.get().heldFor(stranger.accountID).isEmpty());
    }
}
