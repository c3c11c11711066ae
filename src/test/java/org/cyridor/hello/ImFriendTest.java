package org.cyridor.hello;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;
import java.util.List;

import backend.Backend;
import backend.ImSocket;

import org.cyridor.hello.imchat.chatdetail.activity.ImChatActivity;
import org.cyridor.hello.imchat.chatdetail.activity.ImReportActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

@RunWith(BackendRunner.class)
public class ImFriendTest {

    /** The contact list, opened from the message tab of the main screens. */
    static Activity contacts(Activity main) throws Exception {
        main.findViewById(R.id.im_main_item_chat).performClick();
        main.findViewById(R.id.im_main_msg_fragment_contact).performClick();
        return StartRun.follow(main);
    }

    static List<String> rows(Activity screen, int list) {
        return StartRun.texts(screen.findViewById(list));
    }

    @Test
    public void aFriendRequestWaitsUntilTheOtherSideAcceptsThenBothListTheFriend() throws Exception {
        Backend backend = Backend.start();
        Backend.Account a = backend.addAccount("13800000201", "friend123");
        Backend.Account b = backend.addAccount("13800000202", "friend123");
        a.nickname = "Alice";
        b.nickname = "Bob";

        // Alice finds Bob by his mobile and asks him
        Activity main = StartRun.signInFresh(a.mobile, "friend123");
        main.findViewById(R.id.im_main_item_chat).performClick();
        main.findViewById(R.id.im_main_msg_fragment_add).performClick();
        Activity search = StartRun.follow(main);
        ((EditText) search.findViewById(R.id.et_search)).setText(b.mobile);
        search.findViewById(R.id.search_action).performClick();
        Activity detail = StartRun.follow(search);
        RecyclerView profile = detail.findViewById(R.id.activity_friend_detail_recycler);
        assertTrue(StartRun.untilTrue(() -> StartRun.texts(profile).containsAll(List.of("Bob", "添加好友"))));
        profile.getChildAt(1).performClick();
        Activity ask = StartRun.follow(detail);
        ask.findViewById(R.id.activity_add_detail_right).performClick();
        assertTrue(StartRun.untilTrue(() -> ImSocket.get().requested(a.accountID, b.accountID)));
        assertTrue(StartRun.follow(ask) == detail);
        assertFalse(ImSocket.get().areFriends(a.accountID, b.accountID));
        assertTrue(StartRun.texts(profile).contains("添加好友"));

        // Bob sees the request among the verify messages and accepts it
        Activity bMain = StartRun.switchAccount(main, b.mobile, "friend123");
        Activity bContacts = contacts(bMain);
        assertTrue(StartRun.untilTrue(() -> rows(bContacts, R.id.activity_contact_list).containsAll(List.of("新的朋友", "1"))));
        assertFalse(rows(bContacts, R.id.activity_contact_list).contains("Alice"));
        ((RecyclerView) bContacts.findViewById(R.id.activity_contact_list)).getChildAt(0).performClick();
        Activity verify = StartRun.follow(bContacts);
        RecyclerView requests = verify.findViewById(R.id.activity_verify_msg_recycle_view);
        assertTrue(StartRun.untilTrue(() -> StartRun.texts(requests).containsAll(List.of("Alice", "我是 Alice"))));
        Thread.sleep(600); // the list takes no tap in its first half second
        requests.getChildAt(0).findViewById(R.id.verify_msg_item_agree).performClick();
        assertTrue(StartRun.untilTrue(() -> ImSocket.get().areFriends(a.accountID, b.accountID)));
        assertTrue(StartRun.texts(requests).contains("已同意"));
        verify.onBackPressed();
        StartRun.follow(verify).onBackPressed();
        Activity bContactsAgain = contacts(StartRun.follow(bContacts));
        assertTrue(StartRun.untilTrue(() -> rows(bContactsAgain, R.id.activity_contact_list).contains("Alice")));

        // and Alice, back, has Bob among her contacts; his detail starts a chat with him
        bContactsAgain.onBackPressed();
        Activity aMain = StartRun.switchAccount(StartRun.follow(bContactsAgain), a.mobile, "friend123");
        Activity aContacts = contacts(aMain);
        assertTrue(StartRun.untilTrue(() -> rows(aContacts, R.id.activity_contact_list).contains("Bob")));
        ((RecyclerView) aContacts.findViewById(R.id.activity_contact_list)).getChildAt(2).performClick();
        Activity bobDetail = StartRun.follow(aContacts);
        RecyclerView bobProfile = bobDetail.findViewById(R.id.activity_friend_detail_recycler);
        assertTrue(StartRun.untilTrue(() -> StartRun.texts(bobProfile).containsAll(List.of("Bob", "发消息"))));
        bobProfile.getChildAt(1).performClick();
        Activity chat = StartRun.follow(bobDetail);
        assertTrue(chat instanceof ImChatActivity);
        assertEquals("Bob", ((TextView) chat.findViewById(R.id.activity_im_chat_center)).getText().toString());
    }

    @Test
    public void theSearchTakesOnlyTheMobileOfAnAccount() throws Exception {
        Backend.Account a = Backend.start().addAccount("13800000211", "friend123");
        Activity main = StartRun.signInFresh(a.mobile, "friend123");
        main.findViewById(R.id.im_main_item_chat).performClick();
        main.findViewById(R.id.im_main_msg_fragment_add).performClick();
        Activity search = StartRun.follow(main);
        EditText input = search.findViewById(R.id.et_search);

        input.setText("bob");
        search.findViewById(R.id.search_action).performClick();
        assertEquals("不是一个手机号", ShadowToast.getTextOfLatestToast());

        input.setText("13800000219");
        search.findViewById(R.id.search_action).performClick();
        assertTrue(StartRun.untilTrue(() -> "未找到该用户".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(StartRun.follow(search) == search);
    }

    @Test
    public void aFriendIsReportedFromHisDetailWithAReason() throws Exception {
        Backend backend = Backend.start();
        Backend.Account a = backend.addAccount("13800000221", "friend123");
        Backend.Account b = backend.addAccount("13800000222", "friend123");
        b.nickname = "Bert";
        ImSocket.get().befriend(a.accountID, b.accountID);
        Activity main = StartRun.signInFresh(a.mobile, "friend123");
        StartRun.until(() -> StartRun.friendsHeld().contains(b.accountID));
        Activity contacts = contacts(main);
        assertTrue(StartRun.untilTrue(() -> rows(contacts, R.id.activity_contact_list).contains("Bert")));
        ((RecyclerView) contacts.findViewById(R.id.activity_contact_list)).getChildAt(2).performClick();
        Activity detail = StartRun.follow(contacts);
        assertTrue(StartRun.untilTrue(() -> rows(detail, R.id.activity_friend_detail_recycler).contains("发消息")));

        // the more button's menu: report
        detail.findViewById(R.id.activity_friend_detail_right).performClick();
        RecyclerView menu = shadowOf(detail.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.activity_friend_detail_pop_rv);
        StartRun.follow(detail);
        assertEquals(List.of("举报", "加入黑名单", "删除好友"), StartRun.texts(menu));
        menu.getChildAt(0).performClick();
        Activity report = StartRun.follow(detail);
        assertTrue(report instanceof ImReportActivity);

        // no reason chosen: refused; one chosen: sent, and the screen closes
        report.findViewById(R.id.report_user_submit).performClick();
        assertEquals("至少选择一项", ShadowToast.getTextOfLatestToast());
        report.findViewById(R.id.report_user_2).performClick();
        report.findViewById(R.id.report_user_submit).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        assertTrue(StartRun.follow(report) == detail);
    }
}
