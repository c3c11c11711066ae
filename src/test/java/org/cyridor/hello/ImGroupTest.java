package org.cyridor.hello;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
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
import org.robolectric.shadows.ShadowToast;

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
    public void aGroupMadeFromFriendsIsRenamedGrownAndLeftAndItsMessagesReachTheMembers() throws Exception {
        Backend backend = Backend.start();
        Backend.Account owner = backend.addAccount("13800000301", "group123");
        Backend.Account mia = backend.addAccount("13800000302", "group123");
        Backend.Account max = backend.addAccount("13800000303", "group123");
        Backend.Account ned = backend.addAccount("13800000304", "group123");
        owner.nickname = "Olga";
        mia.nickname = "Mia";
        max.nickname = "Max";
        ned.nickname = "Ned";
        ImSocket.get().befriend(owner.accountID, mia.accountID);
        ImSocket.get().befriend(owner.accountID, max.accountID);
        ImSocket.get().befriend(owner.accountID, ned.accountID);

        // Olga picks both friends and makes a group, then writes to it
        Activity main = StartRun.signInFresh(owner.mobile, "group123");
        StartRun.until(() -> StartRun.friendsHeld().containsAll(List.of(mia.accountID, max.accountID, ned.accountID)));
        AddGroupActivity.startForCreate(main);
        Activity pick = StartRun.follow(main);
        RecyclerView friends = pick.findViewById(R.id.activity_add_group_recycle_view);
        assertTrue(StartRun.until(() -> StartRun.texts(friends).containsAll(List.of("Mia", "Max", "Ned"))));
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

        // she invites Ned, the one friend not in it yet; the member list shows him
        ViewGroup faces = row(options, "查看全部").findViewById(R.id.activity_im_setting_item_header_users);
        faces.getChildAt(faces.getChildCount() - 1).performClick();
        Activity invite = StartRun.follow(settings);
        assertTrue(invite + " after " + faces.getChildCount() + " faces", invite instanceof AddGroupActivity);
        RecyclerView others = invite.findViewById(R.id.activity_add_group_recycle_view);
        assertTrue(StartRun.until(() -> StartRun.texts(others).contains("Ned")));
        assertFalse(StartRun.texts(others).contains("Mia"));
        row(others, "Ned").findViewById(R.id.add_group_item_checkbox).performClick();
        invite.findViewById(R.id.activity_add_group_right).performClick();
        assertTrue(StartRun.until(() -> ImSocket.get().members(gid).contains(ned.accountID)));
        assertTrue(StartRun.until(() -> "邀请已发送".equals(ShadowToast.getTextOfLatestToast())));
        invite.onBackPressed();
        StartRun.follow(invite);
        row(options, "查看全部").findViewById(R.id.activity_im_setting_item_header_tv_more).performClick();
        Activity members = StartRun.follow(settings);
        assertTrue(StartRun.until(() -> ImFriendTest.rows(members, R.id.activity_im_group_user_list_recycle_view)
                .containsAll(List.of("Olga", "Mia", "Max", "Ned"))));
        members.onBackPressed();
        StartRun.follow(members);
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

        // she leaves it from its settings (the app has no way for the owner to take a member out)
        miaChat.findViewById(R.id.activity_im_chat_right).performClick();
        Activity miaSettings = StartRun.follow(miaChat);
        leave(miaSettings);
        assertTrue(StartRun.until(() -> !ImSocket.get().members(gid).contains(mia.accountID)));
        Activity miaBack = StartRun.follow(miaSettings);

        // Olga, back, is told; the member list no longer has Mia; she, the owner, may not leave
        Activity olgaMain = StartRun.switchAccount(miaBack, owner.mobile, "group123");
        olgaMain.findViewById(R.id.im_main_item_chat).performClick();
        RecyclerView olgaList = olgaMain.findViewById(R.id.im_main_msg_fragment_rv);
        assertTrue(StartRun.until(() -> StartRun.texts(olgaList).contains("Mia 退出了群聊")));
        row(olgaList, "Road Trip").performClick();
        Activity olgaChat = StartRun.follow(olgaMain);
        olgaChat.findViewById(R.id.activity_im_chat_right).performClick();
        Activity olgaSettings = StartRun.follow(olgaChat);
        RecyclerView olgaOptions = olgaSettings.findViewById(R.id.activity_im_setting_rv);
        assertTrue(StartRun.until(() -> StartRun.texts(olgaOptions).contains("查看全部")));
        row(olgaOptions, "查看全部").findViewById(R.id.activity_im_setting_item_header_tv_more).performClick();
        Activity left = StartRun.follow(olgaSettings);
        assertTrue(StartRun.until(() -> ImFriendTest.rows(left, R.id.activity_im_group_user_list_recycle_view)
                .containsAll(List.of("Olga", "Max", "Ned"))));
        assertFalse(ImFriendTest.rows(left, R.id.activity_im_group_user_list_recycle_view).contains("Mia"));
        left.onBackPressed();
        StartRun.follow(left);
        leave(olgaSettings);
        assertTrue(StartRun.until(() -> "请先转移群组管理权限".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(ImSocket.get().members(gid).contains(owner.accountID));
    }

    /** The settings' last row, "删除并退出", confirmed. */
    private static void leave(Activity settings) {
        row(settings.findViewById(R.id.activity_im_setting_rv), "删除并退出").performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.im_setting_dia_confirm).performClick();
    }
}
