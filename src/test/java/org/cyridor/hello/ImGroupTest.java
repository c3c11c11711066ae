package org.cyridor.hello;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;
import java.util.Map;
import java.util.Set;

import backend.Backend;
import backend.ImSocket;

import org.cyridor.hello.imchat.chatdetail.activity.ImChatActivity;
import org.cyridor.hello.imchat.relationship.AddGroupActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

@RunWith(BackendRunner.class)
public class ImGroupTest {

    /** The row of the list that shows the text, scrolled into view. */
    private static View row(RecyclerView list, String text) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            if (holder != null && StartRun.texts(holder.itemView).contains(text)) {
                return holder.itemView;
            }
        }
        throw new AssertionError("no row " + text + " in " + StartRun.texts(list));
    }

    @Test
    public void aGroupMadeFromFriendsIsRenamedSavedAndItsMessagesReachTheMembers() throws Exception {
        Backend backend = Backend.start();
        Backend.Account owner = backend.addAccount("13800000301", "group123");
        Backend.Account mia = backend.addAccount("13800000302", "group123");
        Backend.Account max = backend.addAccount("13800000303", "group123");
        owner.nickname = "Olga";
        mia.nickname = "Mia";
        max.nickname = "Max";
        ImSocket.get().befriend(owner.accountID, mia.accountID);
        ImSocket.get().befriend(owner.accountID, max.accountID);

        // Olga picks both friends and makes a group, then writes to it
        Activity main = StartRun.signInFresh(owner.mobile, "group123");
        AddGroupActivity.startForCreate(main);
        Activity pick = StartRun.follow(main);
        RecyclerView friends = pick.findViewById(R.id.activity_add_group_recycle_view);
        assertTrue(StartRun.until(() -> StartRun.texts(friends).containsAll(List.of("Mia", "Max"))));
        row(friends, "Mia").findViewById(R.id.add_group_item_checkbox).performClick();
        row(friends, "Max").findViewById(R.id.add_group_item_checkbox).performClick();
        pick.findViewById(R.id.activity_add_group_right).performClick();
        Activity chat = StartRun.follow(pick);
        assertTrue(chat instanceof ImChatActivity);
        Map<String, String> groups = ImSocket.get().groupsOf(owner.accountID);
        assertEquals(1, groups.size());
        String gid = groups.keySet().iterator().next();
        assertEquals(Set.of(owner.accountID, mia.accountID, max.accountID), Set.copyOf(ImSocket.get().members(gid)));
        ((EditText) chat.findViewById(R.id.activity_im_chat_et_text_msg)).setText("hi all");
        chat.findViewById(R.id.activity_im_chat_btn_send).performClick();
        assertTrue(StartRun.until(() -> ImSocket.get().heldFor(mia.accountID).toString().contains("t=hi+all")
                && ImSocket.get().heldFor(max.accountID).toString().contains("t=hi+all")));

        // in the chat's settings she names it and saves it to her contacts
        chat.findViewById(R.id.activity_im_chat_right).performClick();
        Activity settings = StartRun.follow(chat);
        RecyclerView options = settings.findViewById(R.id.activity_im_setting_rv);
        row(options, "群聊名称").performClick();
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.im_setting_change_dia_new_content)).setText("Road Trip");
        rename.findViewById(R.id.im_setting_change_dia_confirm).performClick();
        assertTrue(StartRun.until(() -> "Road Trip".equals(ImSocket.get().groupsOf(owner.accountID).get(gid))));
        assertTrue(StartRun.until(() -> StartRun.texts(options).contains("Road Trip")));
        row(options, "保存到通讯录").findViewById(R.id.activity_im_setting_item_toggle_toggle).performClick();
        StartRun.follow(settings);
        settings.onBackPressed();
        StartRun.follow(settings);
        chat.findViewById(R.id.activity_im_chat_back).performClick();
        Activity contacts = ImFriendTest.contacts(StartRun.follow(chat));
        row(contacts.findViewById(R.id.activity_contact_list), "群组").performClick();
        Activity mine = StartRun.follow(contacts);
        assertTrue(StartRun.until(() -> ImFriendTest.rows(mine, R.id.activity_my_group_recycler_view).contains("Road Trip")));

        // Mia finds the group and its message when she signs in
        mine.onBackPressed();
        StartRun.follow(mine).onBackPressed();
        Activity miaMain = StartRun.switchAccount(StartRun.follow(contacts), mia.mobile, "group123");
        miaMain.findViewById(R.id.im_main_item_chat).performClick();
        RecyclerView list = miaMain.findViewById(R.id.im_main_msg_fragment_rv);
        assertTrue(StartRun.until(() -> StartRun.texts(list).containsAll(List.of("Road Trip", "hi all"))));
        row(list, "Road Trip").performClick();
        Activity miaChat = StartRun.follow(miaMain);
        assertTrue(StartRun.until(() -> StartRun.texts(miaChat.findViewById(R.id.activity_im_chat_msg_rv)).contains("hi all")));
    }
}
