package org.cyridor.hello;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.cyridor.library.gps.Gps;
import com.cyridor.library.liveStream.StreamerWrapper;
import com.cyridor.library.liveStream.radio.radio.FragmentRadio;
import com.cyridor.library.liveStream.radio.stream.FragmentStream;
import com.cyridor.library.yun.channel.QNManager;
import com.cyridor.library.yun.channel.RadioManager;
import com.cyridor.library.profile.MtNetUtil;
import com.cyridor.library.voice.Player;
import com.cyridor.library.yun.AppProfile;
import com.cyridor.library.yun.PersistenceProfile;
import com.cyridor.library.yun.channel.bean.ChannelMsgItem;
import com.cyridor.library.yun.net.http.request.UrlConstant;
import com.cyridor.library.voice.Recorder;
import com.google.gson.JsonObject;
import com.tencent.smtt.sdk.WebView;
import com.google.gson.JsonParser;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import backend.Backend;
import backend.ChatEndpoints;
import backend.LiveEndpoints;
import backend.SignInEndpoints;

import org.cyridor.commonlibrary.aty.ActivityCollector;
import org.cyridor.hello.chat.ChatActivity;
import org.cyridor.hello.chat.history.HistoryActivity;
import org.cyridor.hello.chat.dialog.TabScreenDialog;
import org.cyridor.hello.chat.policy.PolicyDiaActivity;
import org.cyridor.hello.chat.qnchat.RoomActivity;
import org.cyridor.hello.chat.sweepstake.LotteryActivity;
import org.cyridor.hello.util.VoiceManager;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The driving screen: its voice channel, with a second driver on the backend's chat socket. */
@RunWith(BackendRunner.class)
public class ChatTest {
    /** A new account in channel 10000 opens the road radio from the driving screen's more pop. */
    private static Activity roadRadio(String mobile) throws Exception {
        Backend.start().addAccount(mobile, "drive123");
        ChatActivity chat = StartRun.openChat(mobile, "drive123");
        assertTrue(StartRun.untilTrue(() -> shows(chat.getWindow().getDecorView(), "频道10000")));
        chat.findViewById(R.id.rl_more).performClick();
        shadowOf(chat.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.item_more_tv_road_condition_radio).performClick();
        return StartRun.follow(chat);
    }

    private static boolean shows(View view, String text) {
        return StartRun.texts(view).contains(text);
    }

    /** The messages the driving screen's list holds (its adapter's items, shown or scrolled away). */
    private static List<ChannelMsgItem> listed(ChatActivity chat) {
        RecyclerView list = chat.findViewById(R.id.chat_activity_msg_recycle_view);
        return list.getAdapter() == null ? List.of() : new ArrayList<>(ReflectionHelpers.<List<ChannelMsgItem>>getField(list.getAdapter(), "mMsgList"));
    }

    /** The text of the last tip the app showed (its tips are toasts with their own view). */
    private static String lastTip() {
        Toast tip = ShadowToast.getLatestToast();
        return tip == null || tip.getView() == null ? null : String.join("", StartRun.texts(tip.getView()));
    }

    @Test
    public void openingTheDrivingScreenJoinsTheChannelAndListsWhoIsOnline() throws Exception {
        try (StartRun.Peer other = new StartRun.Peer("13800000102", "other123")) {
            other.join("10000");
            Backend.Account me = Backend.start().addAccount("13800000101", "drive123");
            ChatActivity chat = StartRun.openChat("13800000101", "drive123");

            View screen = chat.getWindow().getDecorView();
            assertTrue(StartRun.untilTrue(() -> shows(screen, "频道10000")));
            assertTrue(Backend.start().channelMembers("10000").contains(me.accountID));

            chat.findViewById(R.id.pull_down).performClick();
            PopupWindow pop = shadowOf(chat.getApplication()).getLatestPopupWindow();
            assertTrue(StartRun.texts(pop.getContentView()).contains("13800000102"));
        }
    }

    @Test
    public void aDriverInTheChannelIsShownAsTheServerHoldsThemAndCanBeReported() throws Exception {
        try (StartRun.Peer other = new StartRun.Peer("13800000121", "other123", "大刘")) {
            other.join("10000");
            Backend.start().addAccount("13800000120", "drive123");
            ChatActivity chat = StartRun.openChat("13800000120", "drive123");
            assertTrue(StartRun.untilTrue(() -> shows(chat.getWindow().getDecorView(), "频道10000")));

            // the channel pop shows drivers of the channel (up to four, the other driver among
            // them when it is alone); a driver's info pop shows the profile the server holds
            chat.findViewById(R.id.pull_down).performClick();
            View channelPop = shadowOf(chat.getApplication()).getLatestPopupWindow().getContentView();
            View slot = channelPop.findViewById(R.id.pull_down_user_list_first);
            String shown = (String) slot.getTag();
            Backend.Account driver = Backend.start().account(shown);
            assertTrue(Backend.start().channelMembers("10000").contains(shown));
            assertTrue(StartRun.texts(slot).contains(driver.nickname));
            slot.performClick();
            View infoPop = shadowOf(chat.getApplication()).getLatestPopupWindow().getContentView();
            assertTrue(StartRun.untilTrue(() -> driver.nickname.equals(((TextView) infoPop.findViewById(R.id.tv_remind_title)).getText().toString())));

            // report them as a fraud
            infoPop.findViewById(R.id.tv_report).performClick();
            View report = shadowOf(chat.getApplication()).getLatestPopupWindow().getContentView();
            report.findViewById(R.id.report_fraudulent).performClick();
            report.findViewById(R.id.confirm_report).performClick();
            assertTrue(StartRun.untilTrue(() -> "已提交举报信息".equals(lastTip())));
            assertTrue(ChatEndpoints.tipOffsAgainst(shown).contains(MtNetUtil.getInstance().getAccountID() + ":0"));
        }
    }

    @Test
    public void voicesFromAnotherDriverArriveAndArePlayedInOrder() throws Exception {
        List<ShadowMediaPlayer> players = new CopyOnWriteArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        String first = "http://img.carlink.example/voices/first.aac";
        String second = "http://img.carlink.example/voices/second.aac";
        try (StartRun.Peer other = new StartRun.Peer("13800000104", "other123")) {
            other.join("10000");
            Backend.start().addAccount("13800000103", "drive123");
            ChatActivity chat = StartRun.openChat("13800000103", "drive123");
            View screen = chat.getWindow().getDecorView();
            assertTrue(StartRun.untilTrue(() -> shows(screen, "频道10000")));

            other.sendToChannel("10000", "groupVoice", voice("老王", first, "2"));
            other.sendToChannel("10000", "groupVoice", voice("老王", second, "2"));
            // both are listed as they arrive; the first plays, the second waits its turn
            assertTrue(StartRun.untilTrue(() -> !players.isEmpty() && players.get(0).getState() == ShadowMediaPlayer.State.STARTED));
            assertTrue(StartRun.untilTrue(() -> listed(chat).stream().filter(m -> first.equals(m.voiceUrl) || second.equals(m.voiceUrl)).count() == 2));
            assertEquals(DataSource.toDataSource(first), players.get(0).getDataSource());
            assertEquals(1, players.size());

            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
            assertTrue(StartRun.untilTrue(() -> players.size() == 2 && players.get(1).getState() == ShadowMediaPlayer.State.STARTED));
            assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
            assertEquals(DataSource.toDataSource(second), players.get(1).getDataSource());
        }
    }

    @Test
    public void holdingTheSpeakButtonRecordsUploadsAndSendsTheVoice() throws Exception {
        try (StartRun.Peer other = new StartRun.Peer("13800000106", "other123")) {
            other.join("10000");
            Backend.Account me = Backend.start().addAccount("13800000105", "drive123");
            ChatActivity chat = StartRun.openChat("13800000105", "drive123");
            assertTrue(StartRun.untilTrue(() -> shows(chat.getWindow().getDecorView(), "频道10000")));

            View speak = chat.findViewById(R.id.normal_bottom_voice);
            // a recording the recorder wrote nothing to is not sent: there is no file to upload
            speak.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
            speak.dispatchTouchEvent(MotionEvent.obtain(0, 500, MotionEvent.ACTION_UP, 10, 10, 0));
            assertTrue(StartRun.untilTrue(() -> "语音发送失败".equals(lastTip())));

            // press and hold: recording starts after 300 ms
            speak.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
            assertTrue(VoiceManager.getInstance().isRecording());
            // speak: what the recorder's encoder writes to its file (Robolectric's MediaRecorder writes nothing)
            String file = ReflectionHelpers.getField(Recorder.getInstance(), "currRecordingPath");
            byte[] spoken = "ADTS frames of the driver's voice".getBytes(StandardCharsets.UTF_8);
            Files.write(Paths.get(file), spoken);
            // release
            speak.dispatchTouchEvent(MotionEvent.obtain(0, 500, MotionEvent.ACTION_UP, 10, 10, 0));
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(VoiceManager.getInstance().isRecording());

            // the other driver gets the voice, at the address the upload answered, which serves it back
            String frame = other.frame("groupVoice");
            JsonObject voice = JsonParser.parseString(frame).getAsJsonObject();
            assertEquals(me.accountID, voice.get("fromUser").getAsString());
            String url = voice.getAsJsonObject("msgObj").getAsJsonArray("vu").get(0).getAsJsonObject().get("url").getAsString();
            assertTrue(url, url.startsWith("http://img.carlink.example/voices/") && url.endsWith(".aac"));
            assertArrayEquals(spoken, StartRun.download(url));
            // the channel hands the voice back to its sender too: listed as sent, not played
            assertTrue(StartRun.untilTrue(() -> listed(chat).stream().anyMatch(m -> me.accountID.equals(m.ownerAccountID)
                    && "我 发送了一条语音".equals(String.valueOf(m.msg)))));
            assertEquals(null, ReflectionHelpers.getField(Player.getInstance(), "mPlayer"));
        }
    }

    @Test
    public void historyListsTheChannelsEarlierVoicesAndPlaysOne() throws Exception {
        String earlier = "http://img.carlink.example/voices/earlier.aac";
        try (StartRun.Peer other = new StartRun.Peer("13800000108", "other123")) {
            other.join("10000");
            other.sendToChannel("10000", "groupVoice", voice("小李", earlier, "2"));
            other.sendToChannel("10000", "groupText", Map.of("sn", "小李", "txt", "前方拥堵"));
            assertTrue(other.frame("groupText") != null);
            Backend.start().addAccount("13800000107", "drive123");
            ChatActivity chat = StartRun.openChat("13800000107", "drive123");
            assertTrue(StartRun.untilTrue(() -> shows(chat.getWindow().getDecorView(), "频道10000")));

            // (the driving screen's list has no history button: ChatMsgView's opener sits in the
            // portrait list, which ChatActivity does not use)
            Activity history = StartRun.open(new Intent(chat, HistoryActivity.class));
            RecyclerView list = history.findViewById(R.id.activity_history_recycle);
            // the voice is listed (text messages are not), and a tap plays it
            assertTrue(StartRun.untilTrue(() -> list.getAdapter().getItemCount() > 0));
            // the newest are last: the user scrolls down to them
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            assertTrue(StartRun.untilTrue(() -> StartRun.texts(list).stream().anyMatch(t -> t.startsWith("小李  "))));
            View item = null;
            for (int i = 0; i < list.getChildCount(); i++) {
                if (StartRun.texts(list.getChildAt(i)).get(0).startsWith("小李  ")) item = list.getChildAt(i);
            }
            item.findViewById(R.id.history_item_other_iv_msg).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            MediaPlayer player = ReflectionHelpers.getField(Player.getInstance(), "mPlayer");
            assertEquals(DataSource.toDataSource(earlier), shadowOf(player).getDataSource());
            assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());

            // once it has played to its end, a tap on the same row plays it again
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
            assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
            item.findViewById(R.id.history_item_other_iv_msg).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            MediaPlayer again = ReflectionHelpers.getField(Player.getInstance(), "mPlayer");
            assertTrue("the second tap played nothing", again != null);
            assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(again).getState());
        }
    }

    @Test
    public void thePolicyScreenComesFirstListsThePermissionsAndOpensItsPages() throws Exception {
        Backend.start().addAccount("13800000109", "drive123");
        Activity main = StartRun.signInFresh("13800000109", "drive123");
        main.onBackPressed();
        Activity policy = StartRun.follow(main);
        assertTrue(policy instanceof PolicyDiaActivity);
        List<String> texts = StartRun.texts(policy.getWindow().getDecorView());
        assertTrue(texts.containsAll(List.of("麦克风", "相机", "位置信息")));

        // Back does not leave it
        policy.onBackPressed();
        assertFalse(policy.isFinishing());

        // the privacy link opens the page the server names
        TextView desc = policy.findViewById(R.id.policy_desc);
        Spanned text = (Spanned) desc.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals("《隐私政策》", text.subSequence(text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString());
        links[0].onClick(desc);
        Activity page = StartRun.follow(policy);
        assertTrue(StartRun.texts(page.getWindow().getDecorView()).contains("隐私条款"));
        WebView web = page.findViewById(R.id.web_info);
        assertTrue(StartRun.untilTrue(() -> SignInEndpoints.parameter("SYS_PRIVACY_POLICY_URL").equals(web.getUrl())));

        // agreeing stores the choice and answers the driving screen
        policy.findViewById(R.id.policy_confirm).performClick();
        assertTrue(policy.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(policy).getResultCode());
        assertTrue(shadowOf(policy).getResultIntent().getBooleanExtra("result", false));
        assertTrue(StartRun.untilTrue(() -> "true".equals(PersistenceProfile.getInstance().getPolicy(policy))));
    }

    @Test
    public void aLotteryFrameOpensTheDrawWhichLandsOnTheWinner() throws Exception {
        try (StartRun.Peer host = new StartRun.Peer("13800000111", "other123")) {
            host.join("10000");
            Backend.start().addAccount("13800000110", "drive123");
            ChatActivity chat = StartRun.openChat("13800000110", "drive123");
            assertTrue(StartRun.untilTrue(() -> shows(chat.getWindow().getDecorView(), "频道10000")));

            host.sendToChannel("10000", "lottery", Map.of("lotTitle", "周末抽奖", "lotDesc", "油卡一张",
                    "openTime", 2, "groupID", "10000", "lotID", "lot1", "winAccountID", host.account.accountID));
            assertTrue(StartRun.untilTrue(() -> shadowOf(chat).peekNextStartedActivity() != null));
            Activity lottery = StartRun.follow(chat);
            assertTrue(lottery instanceof LotteryActivity);
            assertTrue(StartRun.texts(lottery.getWindow().getDecorView()).containsAll(List.of("周末抽奖", "油卡一张")));
            View winner = lottery.findViewById(R.id.luck_gay);
            assertEquals(View.GONE, winner.getVisibility());

            // the wheel turns for the open time, then shows who the draw chose
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            assertEquals(View.VISIBLE, winner.getVisibility());
            assertEquals("13800000111", ((TextView) lottery.findViewById(R.id.luck_gay_name)).getText().toString());
        }
    }

    @Test
    public void aTableScreenFrameShowsTheCardAndItsLinkOpensThePage() throws Exception {
        try (StartRun.Peer host = new StartRun.Peer("13800000113", "other123")) {
            host.join("10000");
            Backend.Account me = Backend.start().addAccount("13800000112", "drive123");
            // on the main screens, signed in: the chat socket has joined the channel
            Activity main = StartRun.signInFresh("13800000112", "drive123");
            assertTrue(StartRun.untilTrue(() -> Backend.start().channelMembers("10000").contains(me.accountID)));

            host.sendToChannel("10000", "tableScreen", Map.of("imgURL", "http://img.carlink.example/ads/spring.png",
                    "width", 450, "height", 600, "allowClose", true, "holdTime", 3, "dn", "/activity/spring", "pp", "p1"));
            assertTrue(StartRun.untilTrue(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof TabScreenDialog)));
            Dialog card = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof TabScreenDialog).findFirst().get();
            assertTrue(card.isShowing());
            assertTrue(StartRun.texts(card.getWindow().getDecorView()).contains("3秒后可关闭"));

            // its link: the card closes and the main screens' web tab opens the card's page (the
            // first running web tab takes it: screens that earlier tests in this JVM left running
            // count too, so all the app's open screens are looked at)
            card.findViewById(R.id.ad_main_iv).performClick();
            assertFalse(card.isShowing());
            String page = UrlConstant.TABLE_SCREEN_URL + "&dn=/activity/spring&pp=p1&msgID=";
            List<Activity> open = ReflectionHelpers.getField(ActivityCollector.getInstance(), "activities");
            assertTrue(StartRun.untilTrue(() -> open.stream().map(a -> (WebView) a.findViewById(R.id.web_view))
                    .anyMatch(web -> web != null && web.getUrl() != null && web.getUrl().startsWith(page))));
        }
    }

    @Test
    public void aTableScreenCardTappedOnTheDrivingScreenOpensItsPageInTheWebTab() throws Exception {
        try (StartRun.Peer host = new StartRun.Peer("13800002204", "other123")) {
            host.join("10000");
            // on the driving screen: Back on the main screens closed them
            Backend.start().addAccount("13800002203", "drive123");
            ChatActivity chat = StartRun.openChat("13800002203", "drive123");
            assertTrue(StartRun.untilTrue(() -> shows(chat.getWindow().getDecorView(), "频道10000")));

            host.sendToChannel("10000", "tableScreen", Map.of("imgURL", "http://img.carlink.example/ads/autumn.png",
                    "width", 300, "height", 400, "allowClose", true, "holdTime", 2, "dn", "/activity/autumn", "pp", "p7"));
            assertTrue(StartRun.untilTrue(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof TabScreenDialog && d.isShowing())));
            ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof TabScreenDialog && d.isShowing()).findFirst().get()
                    .findViewById(R.id.ad_main_iv).performClick();
            // the main screens open anew on the web tab, which loads the card's page
            Activity main = StartRun.follow(chat);
            WebView web = main.findViewById(R.id.web_view);
            String page = UrlConstant.TABLE_SCREEN_URL + "&dn=/activity/autumn&pp=p7&msgID=";
            assertTrue(StartRun.untilTrue(() -> web.getUrl() != null && web.getUrl().startsWith(page)));
        }
    }

    @Test
    public void aCallInOpensTheVideoRoomAndHangingUpTellsTheCaller() throws Exception {
        try (StartRun.Peer caller = new StartRun.Peer("13800000115", "other123")) {
            Backend.Account me = Backend.start().addAccount("13800000114", "drive123");
            ChatActivity chat = StartRun.openChat("13800000114", "drive123");
            assertTrue(StartRun.untilTrue(() -> shows(chat.getWindow().getDecorView(), "频道10000")));
            shadowOf(chat.getApplication()).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.RECORD_AUDIO, Manifest.permission.MODIFY_AUDIO_SETTINGS);

            caller.sendTo(me.accountID, "callin", Map.of("fromUser", caller.account.accountID, "toUser", me.accountID,
                    "nickName", "老张", "head", "", "appId", "qnapp", "roomName", "room-115", "roomToken", "token-115",
                    "reason", "前方事故求助", "userList", List.of(Map.of("userId", caller.account.accountID, "nickName", "老张", "head", ""))));
            assertTrue(StartRun.untilTrue(() -> shadowOf(chat).peekNextStartedActivity() != null));
            Activity room = StartRun.follow(chat);
            assertTrue(room instanceof RoomActivity);
            assertTrue(StartRun.texts(room.getWindow().getDecorView()).containsAll(List.of("老张", "前方事故求助")));

            // answering joins the room and tells the caller (state 1); hanging up tells it 2 and leaves
            room.findViewById(R.id.bottom_call_ok_button).performClick();
            JsonObject answered = JsonParser.parseString(caller.frame("callstate")).getAsJsonObject();
            assertEquals(1, answered.getAsJsonObject("msgObj").get("st").getAsInt());
            assertEquals("room-115", answered.getAsJsonObject("msgObj").get("roomName").getAsString());
            assertTrue(StartRun.untilTrue(() -> room.findViewById(R.id.disconnect_button) != null));
            room.findViewById(R.id.disconnect_button).performClick();
            JsonObject hungUp = JsonParser.parseString(caller.frame("callstate")).getAsJsonObject();
            assertEquals(2, hungUp.getAsJsonObject("msgObj").get("st").getAsInt());
            assertEquals(me.accountID, hungUp.get("fromUser").getAsString());
            assertTrue(room.isFinishing());
        }
    }

    @Test
    public void theRoadRadioListsItsReportsAndPlaysThemInTurn() throws Exception {
        List<ShadowMediaPlayer> players = new CopyOnWriteArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        String older = "http://img.carlink.example/voices/jam-older.aac";
        String newer = "http://img.carlink.example/voices/jam-newer.aac";
        try (StartRun.Peer reporter = new StartRun.Peer("13800000117", "other123")) {
            reporter.joinRadio("900001");
            int expires = (int) (System.currentTimeMillis() / 1000) + 86400;
            reporter.sendToChannel("900001", "roadInfo", Map.of("riid", "r1", "sn", "老刘", "roadVoice", older, "invalidTime", expires));
            assertTrue(reporter.frame("jam-older") != null);
            Thread.sleep(1100);
            reporter.sendToChannel("900001", "roadInfo", Map.of("riid", "r2", "sn", "老刘", "roadVoice", newer, "invalidTime", expires));
            assertTrue(reporter.frame("jam-newer") != null);

            Activity radio = roadRadio("13800000116");
            assertTrue(radio instanceof FragmentRadio);

            // the station's reports are listed and played newest first, then the next
            assertTrue(StartRun.untilTrue(() -> StartRun.texts(radio.getWindow().getDecorView()).contains("路况电台")));
            assertTrue(StartRun.untilTrue(() -> !players.isEmpty() && players.get(0).getState() == ShadowMediaPlayer.State.STARTED));
            assertEquals(DataSource.toDataSource(newer), players.get(0).getDataSource());
            RecyclerView list = radio.findViewById(R.id.chat_list);
            assertTrue(StartRun.untilTrue(() -> list.getAdapter().getItemCount() == 2));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
            assertTrue(StartRun.untilTrue(() -> players.size() == 2 && players.get(1).getState() == ShadowMediaPlayer.State.STARTED));
            assertEquals(DataSource.toDataSource(older), players.get(1).getDataSource());

            // a tap on a report plays it; a second tap on it, past the 1 s guard (on the wall clock), stops it
            Runnable tapOlder = () -> list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.radio_item_voice_content_iv).performClick();
            tapOlder.run();
            assertTrue(StartRun.untilTrue(() -> players.size() == 3 && players.get(2).getState() == ShadowMediaPlayer.State.STARTED));
            assertEquals(DataSource.toDataSource(older), players.get(2).getDataSource());
            Thread.sleep(1100);
            tapOlder.run();
            assertEquals(ShadowMediaPlayer.State.END, players.get(2).getState());
        }
    }

    @Test
    public void theRoadRadioGoesOnFromWhereItWasAfterTheStreamView() throws Exception {
        List<ShadowMediaPlayer> players = new CopyOnWriteArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        // the station's player and queue as on a fresh start, and no chat socket of an earlier
        // test's account (which would hear the reports live): all outlive a test
        AppProfile.getInstance().stopAlive();
        StreamerWrapper.getInstance().switchStreamer(0);
        RadioManager.getInstance().quitRadio(null);
        String[] reports = {"http://img.carlink.example/voices/ring-a.aac", "http://img.carlink.example/voices/ring-b.aac",
                "http://img.carlink.example/voices/ring-c.aac"};
        try (StartRun.Peer reporter = new StartRun.Peer("13800000125", "other123")) {
            reporter.joinRadio("900001");
            int expires = (int) (System.currentTimeMillis() / 1000) + 86400;
            for (int i = 0; i < reports.length; i++) {
                if (i > 0) Thread.sleep(1100);
                reporter.sendToChannel("900001", "roadInfo", Map.of("riid", "ring" + i, "sn", "老刘", "roadVoice", reports[i], "invalidTime", expires));
                assertTrue(reporter.frame("ring-") != null);
            }
            Activity radio = roadRadio("13800000124");

            // newest first: c, then b
            assertTrue(StartRun.untilTrue(() -> !players.isEmpty() && players.get(0).getState() == ShadowMediaPlayer.State.STARTED));
            assertEquals(DataSource.toDataSource(reports[2]), players.get(0).getDataSource());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
            assertTrue(StartRun.untilTrue(() -> players.size() == 2 && players.get(1).getState() == ShadowMediaPlayer.State.STARTED));
            assertEquals(DataSource.toDataSource(reports[1]), players.get(1).getDataSource());

            // to the stream view: the report stops; back to the list: it goes on with a, not c again
            radio.findViewById(R.id.radio_title_more).performClick();
            Activity stream = StartRun.follow(radio);
            assertTrue(stream instanceof FragmentStream);
            assertTrue(radio.isFinishing());
            assertTrue(StartRun.untilTrue(() -> players.get(1).getState() != ShadowMediaPlayer.State.STARTED));
            stream.findViewById(R.id.stream_title_more).performClick();
            Activity again = StartRun.follow(stream);
            assertTrue(again instanceof FragmentRadio);
            assertTrue(StartRun.untilTrue(() -> players.size() == 3 && players.get(2).getState() == ShadowMediaPlayer.State.STARTED));
            assertEquals(DataSource.toDataSource(reports[0]), players.get(2).getDataSource());
        }
    }

    @Test
    public void aRoadReportSpokenOnTheRadioReachesTheOtherDriversWithWhereItWasSaid() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION);
        // the GPS of an earlier test's app is gone with it
        Gps.getInstance().stop();
        try (StartRun.Peer listener = new StartRun.Peer("13800000127", "other123")) {
            listener.joinRadio("900001");
            Backend.Account me = Backend.start().addAccount("13800000126", "drive123");
            ChatActivity chat = StartRun.openChat("13800000126", "drive123");
            assertTrue(StartRun.untilTrue(() -> shows(chat.getWindow().getDecorView(), "频道10000")));
            // where the car is
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(30.5728);
            fix.setLongitude(104.0668);
            fix.setTime(System.currentTimeMillis());
            shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
            chat.findViewById(R.id.rl_more).performClick();
            shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.item_more_tv_road_condition_radio).performClick();
            Activity radio = StartRun.follow(chat);

            // hold the speak button, speak, release
            View speak = radio.findViewById(R.id.speak_button);
            speak.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
            assertTrue(VoiceManager.getInstance().isRecording());
            String file = ReflectionHelpers.getField(Recorder.getInstance(), "currRecordingPath");
            Files.write(Paths.get(file), "ADTS frames: jam at the bridge".getBytes(StandardCharsets.UTF_8));
            speak.dispatchTouchEvent(MotionEvent.obtain(0, 500, MotionEvent.ACTION_UP, 10, 10, 0));
            shadowOf(Looper.getMainLooper()).idle();

            // the other driver on the road radio gets the report, uploaded, with where it was said
            JsonObject report = JsonParser.parseString(listener.frame(me.accountID)).getAsJsonObject();
            assertEquals("roadInfo", report.get("msgType").getAsString());
            JsonObject info = report.getAsJsonObject("msgObj");
            assertEquals(30.5728, info.get("la").getAsDouble(), 1e-9);
            assertEquals(104.0668, info.get("lo").getAsDouble(), 1e-9);
            assertArrayEquals("ADTS frames: jam at the bridge".getBytes(StandardCharsets.UTF_8), StartRun.download(info.get("roadVoice").getAsString()));
        }
    }

    @Test
    public void anSosFromAnotherDriverIsMarkedOnTheMapAndItsPopShowsTheCall() throws Exception {
        try (StartRun.Peer other = new StartRun.Peer("13800000129", "other123")) {
            other.join("10000");
            Backend.start().addAccount("13800000128", "drive123");
            ChatActivity chat = StartRun.openChat("13800000128", "drive123");
            assertTrue(StartRun.untilTrue(() -> shows(chat.getWindow().getDecorView(), "频道10000")));

            other.sendToChannel("10000", "sos", Map.of("accountID", other.account.accountID, "nickName", "老孙",
                    "content", "车坏在匝道口", "phone", "13800000129", "lat", 30.6598, "lng", 104.0633, "holdTime", 600));
            MapView map = (MapView) ((ViewGroup) chat.findViewById(R.id.map_chat)).getChildAt(0);
            List<Overlay> overlays = ReflectionHelpers.getField(map.getMap(), "overlays");
            Marker sos = StartRun.until(() -> overlays.stream().filter(o -> o instanceof Marker && o.getExtraInfo() != null
                    && "SOS".equals(o.getExtraInfo().getString("SOS"))).map(o -> (Marker) o).findFirst().orElse(null));
            assertEquals(other.account.accountID, sos.getExtraInfo().getString("account_id"));
            // at the caller's place (the map's coordinates are shifted from GPS by a few hundred metres)
            assertEquals(30.6598, sos.getPosition().latitude, 0.01);
            assertEquals(104.0633, sos.getPosition().longitude, 0.01);

            // a tap on the marker shows who calls, what for and how to reach them
            StartRun.tapMarker(map, sos.getPosition());
            View pop = shadowOf(chat.getApplication()).getLatestPopupWindow().getContentView();
            assertTrue(StartRun.texts(pop).containsAll(List.of("老孙", "车坏在匝道口", "联系电话:  13800000129")));

            // a look at the road radio and back: the call, valid for ten minutes, is still marked
            chat.findViewById(R.id.rl_more).performClick();
            shadowOf(chat.getApplication()).getLatestPopupWindow().getContentView()
                    .findViewById(R.id.item_more_tv_road_condition_radio).performClick();
            Activity radio = StartRun.follow(chat);
            radio.onBackPressed();
            assertEquals(chat, StartRun.follow(radio));
            assertTrue("the SOS left the map", StartRun.untilTrue(() -> overlays.stream().anyMatch(o -> o instanceof Marker
                    && o.getExtraInfo() != null && "SOS".equals(o.getExtraInfo().getString("SOS")))));
            StartRun.tapMarker(map, sos.getPosition());
            assertTrue(StartRun.texts(shadowOf(chat.getApplication()).getLatestPopupWindow().getContentView()).contains("车坏在匝道口"));
        }
    }

    @Test
    public void aCallOutLeftBeforeItsTokenRequestFailsShowsNoErrorAfterwards() throws Exception {
        try (StartRun.Peer other = new StartRun.Peer("13800002209", "other123")) {
            other.join("10000");
            Backend.start().addAccount("13800002208", "drive123");
            ChatActivity chat = StartRun.openChat("13800002208", "drive123");
            assertTrue(StartRun.untilTrue(() -> shows(chat.getWindow().getDecorView(), "频道10000")));
            shadowOf(chat.getApplication()).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.RECORD_AUDIO, Manifest.permission.MODIFY_AUDIO_SETTINGS);
            other.sendToChannel("10000", "sos", Map.of("accountID", other.account.accountID, "nickName", "老孙", "callRoom", "room-209",
                    "content", "车坏在匝道口", "phone", "13800002209", "lat", 30.6598, "lng", 104.0633, "holdTime", 600));
            assertTrue(StartRun.untilTrue(() -> QNManager.getInstance().getSosUser(other.account.accountID) != null));

            // a call out to them, left before the backend (which answers nothing while the test
            // holds it) answers its token request; it holds no call token, so the request fails
            Activity room;
            synchronized (Backend.start()) {
                RoomActivity.start(chat, "type_call_out", true, true, other.account.accountID);
                room = StartRun.open(shadowOf(chat.getApplication()).getNextStartedActivity());
                room.onBackPressed();
            }
            assertEquals(chat, StartRun.follow(room));
            StartRun.until(() -> StartRun.threadsIn(f -> f.getClassName().startsWith(RoomActivity.class.getName() + "$")) == 0);
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> StartRun.texts(d.getWindow().getDecorView()).contains("呼叫失败")));
        }
    }

    /**
     * A phone's recorder, which refuses to stop (RuntimeException) when no audio was captured
     * yet, as when it is stopped right after it started; Robolectric's stops quietly.
     */
    @Implements(MediaRecorder.class)
    public static class PhoneMediaRecorder extends ShadowMediaRecorder {
        @Implementation
        @Override
        protected void stop() {
            File out = new File(getOutputPath());
            if (!out.isFile() || out.length() == 0) {
                throw new RuntimeException("stop failed.");
            }
            super.stop();
        }
    }

    @Test
    @Config(shadows = PhoneMediaRecorder.class)
    public void aRecordingStoppedAtOnceIsDroppedAndNothingIsSent() throws Exception {
        try (StartRun.Peer other = new StartRun.Peer("13800000131", "other123")) {
            other.join("10000");
            Backend.start().addAccount("13800000130", "drive123");
            ChatActivity chat = StartRun.openChat("13800000130", "drive123");
            assertTrue(StartRun.untilTrue(() -> shows(chat.getWindow().getDecorView(), "频道10000")));
            int tips = ShadowToast.shownToastCount();

            // a tap starts speaking, a second tap at once ends it: nothing was captured
            View speak = chat.findViewById(R.id.normal_bottom_voice);
            speak.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
            speak.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 10, 10, 0));
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(VoiceManager.getInstance().isRecording());
            speak.dispatchTouchEvent(MotionEvent.obtain(0, 200, MotionEvent.ACTION_DOWN, 10, 10, 0));
            speak.dispatchTouchEvent(MotionEvent.obtain(0, 300, MotionEvent.ACTION_UP, 10, 10, 0));
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(VoiceManager.getInstance().isRecording());

            // the recording is dropped without a word: nothing uploaded, nothing sent to the channel
            assertEquals(null, other.frame("groupVoice"));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(tips, ShadowToast.shownToastCount());

            // the next one, spoken, goes out as usual
            speak.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
            String file = ReflectionHelpers.getField(Recorder.getInstance(), "currRecordingPath");
            Files.write(Paths.get(file), "ADTS frames".getBytes(StandardCharsets.UTF_8));
            speak.dispatchTouchEvent(MotionEvent.obtain(0, 500, MotionEvent.ACTION_UP, 10, 10, 0));
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(other.frame("groupVoice") != null);
        }
    }

    @Test
    public void takenOutOfTheChannelTheDriverTakesTheRecommendedOneAndSeesItsNameAndDrivers() throws Exception {
        try (StartRun.Peer first = new StartRun.Peer("13800000133", "other123");
             StartRun.Peer second = new StartRun.Peer("13800000134", "other123")) {
            first.join("20000");
            second.join("20000");
            Backend.Account me = Backend.start().addAccount("13800000132", "drive123");
            ChatActivity chat = StartRun.openChat("13800000132", "drive123");
            View screen = chat.getWindow().getDecorView();
            assertTrue(StartRun.untilTrue(() -> shows(screen, "频道10000")));

            // the channel's keeper takes the driver out: the screen says so and recommends the
            // busiest channel the server holds
            ChatEndpoints.removeFromChannel(me.accountID);
            assertTrue(StartRun.untilTrue(() -> String.valueOf(lastTip()).contains("您已被移除\"频道10000\"频道")));
            assertFalse(Backend.start().channelMembers("10000").contains(me.accountID));
            assertTrue(StartRun.untilTrue(() -> chat.findViewById(R.id.tv_recommend_channel_name) != null
                    && ((TextView) chat.findViewById(R.id.tv_recommend_channel_name)).getText().toString().trim().equals("频道20000")));

            // taking it: the server moves the driver there, and the screen shows its name and drivers
            chat.findViewById(R.id.tv_recommend_confirm).performClick();
            assertTrue(StartRun.untilTrue(() -> Backend.start().channelMembers("20000").contains(me.accountID)));
            assertTrue(StartRun.untilTrue(() -> shows(screen, "频道20000") && !shows(screen, "频道10000")));
            assertTrue(StartRun.untilTrue(() -> {
                chat.findViewById(R.id.pull_down).performClick();
                return StartRun.texts(shadowOf(chat.getApplication()).getLatestPopupWindow().getContentView())
                        .containsAll(List.of("13800000133", "13800000134"));
            }));
        }
    }

    @Test
    public void framesWithoutWhatTheyNeedChangeNothing() throws Exception {
        List<ShadowMediaPlayer> players = new CopyOnWriteArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        String good = "http://img.carlink.example/voices/good.aac";
        try (StartRun.Peer other = new StartRun.Peer("13800000119", "other123")) {
            other.join("10000");
            Backend.Account me = Backend.start().addAccount("13800000118", "drive123");
            ChatActivity chat = StartRun.openChat("13800000118", "drive123");
            View screen = chat.getWindow().getDecorView();
            assertTrue(StartRun.untilTrue(() -> shows(screen, "频道10000")));

            // a voice message without a file, a lottery without a winner, a call without its users
            other.sendToChannel("10000", "groupVoice", Map.of("vt", "aac", "sn", "老周", "vu", List.of()));
            other.sendToChannel("10000", "lottery", Map.of("lotTitle", "抽奖", "openTime", 2, "groupID", "10000", "lotID", "lot2"));
            other.sendTo(me.accountID, "callin", Map.of("nickName", "老周", "appId", "qnapp", "roomName", "room-119", "roomToken", "t"));
            // then a proper voice: it is the only one listed and played, and no screen opened
            other.sendToChannel("10000", "groupVoice", voice("老周", good, "2"));
            assertTrue(StartRun.untilTrue(() -> !players.isEmpty() && players.get(0).getState() == ShadowMediaPlayer.State.STARTED));
            assertEquals(DataSource.toDataSource(good), players.get(0).getDataSource());
            assertTrue(StartRun.untilTrue(() -> listed(chat).stream().filter(m -> other.account.accountID.equals(m.ownerAccountID)).count() == 1));
            assertEquals(good, listed(chat).stream().filter(m -> other.account.accountID.equals(m.ownerAccountID)).findFirst().get().voiceUrl);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
            assertEquals(null, shadowOf(chat).peekNextStartedActivity());
        }
    }

    @Test
    public void textLikesAndGiftsFromOthersAreListedAndTheGiftButtonIsNotOpenYet() throws Exception {
        try (StartRun.Peer other = new StartRun.Peer("13800000123", "other123", "老杨")) {
            other.join("10000");
            Backend.Account me = Backend.start().addAccount("13800000122", "drive123");
            me.nickname = "小陈";
            ChatActivity chat = StartRun.openChat("13800000122", "drive123");
            assertTrue(StartRun.untilTrue(() -> shows(chat.getWindow().getDecorView(), "频道10000")));

            // (the driving screen has no text box: channel text, likes and gifts come from others)
            other.sendToChannel("10000", "groupText", Map.of("sn", "老杨", "text", "前方三公里拥堵"));
            other.sendToChannel("10000", "zan", Map.of("fromAccountID", other.account.accountID, "un", "老杨",
                    "tun", "小陈", "toAccountID", me.accountID));
            other.sendToChannel("10000", "giftinfo", Map.of("userID", other.account.accountID, "un", "老杨", "gt", "鲜花", "gn", 2));
            // the channel's message list shows them as they arrive, the like and the gift as the app words them
            List<String> shown = List.of("老杨 前方三公里拥堵", "老杨 给 小陈点了1个 [img]", "老杨 送了2鲜花");
            assertTrue(StartRun.untilTrue(() -> StartRun.texts(chat.findViewById(R.id.chat_activity_msg_recycle_view)).containsAll(shown)));

            // the gift button sits on the live tab: with the other driver on air, it says it is not open yet
            LiveEndpoints.approve(other.account.accountID);
            assertEquals("0", LiveEndpoints.request(other.account.accountID, "/api/live/startLive", "title", "路况直播",
                    "liveCover", "http://img.carlink.example/cover.jpg", "topic", "路况"));
            try {
                ((ViewGroup) chat.findViewById(R.id.tl_menu)).getChildAt(0).performClick();
                View gift = chat.findViewById(R.id.tv_gift);
                assertTrue(StartRun.untilTrue(gift::isShown));
                gift.performClick();
                assertTrue(StartRun.untilTrue(() -> "功能未开放".equals(lastTip())));
                // the room's answers arrive while the screen is open (late, they would load pictures into a closed one)
                assertTrue(StartRun.untilTrue(() -> "老杨".equals(((TextView) chat.findViewById(R.id.chat_live_title_iv)).getText().toString())
                        && chat.findViewById(R.id.btn_live_follow).getTag() != null
                        && chat.findViewById(R.id.img_online_user1).getVisibility() == View.VISIBLE));
            } finally {
                LiveEndpoints.request(other.account.accountID, "/api/live/closeLive",
                        "liveID", LiveEndpoints.openLive(other.account.accountID).get("liveID"));
            }
        }
    }

    @Test
    public void framesOneDriverSendsTogetherAreEachListedOnce() throws Exception {
        try (StartRun.Peer other = new StartRun.Peer("13800002202", "other123", "胖哥")) {
            other.join("10000");
            Backend.Account me = Backend.start().addAccount("13800002201", "drive123");
            ChatActivity chat = StartRun.openChat("13800002201", "drive123");
            assertTrue(StartRun.untilTrue(() -> shows(chat.getWindow().getDecorView(), "频道10000")));

            // back to back: the app handles them together, several in one millisecond
            other.sendToChannel("10000", "zan", Map.of("fromAccountID", other.account.accountID, "un", "胖哥",
                    "tun", "小周", "toAccountID", me.accountID));
            List<String> sent = new ArrayList<>(List.of("胖哥 给 小周点了1个 [img]"));
            for (int i = 1; i <= 4; i++) {
                other.sendToChannel("10000", "groupText", Map.of("sn", "胖哥", "text", "G15出口第" + i + "辆车"));
                other.sendToChannel("10000", "giftinfo", Map.of("userID", other.account.accountID, "un", "胖哥", "gt", "跑车", "gn", i));
                sent.addAll(List.of("胖哥 G15出口第" + i + "辆车", "胖哥 送了" + i + "跑车"));
            }
            assertTrue(StartRun.untilTrue(() -> listed(chat).stream().filter(m -> other.account.accountID.equals(m.ownerAccountID)).count() == sent.size()));
            // each is listed once, in the order sent
            assertEquals(sent, listed(chat).stream().filter(m -> other.account.accountID.equals(m.ownerAccountID))
                    .map(m -> String.valueOf(m.msg)).collect(Collectors.toList()));
        }
    }

    @Test
    public void aRoadReportLeftBehindWhenTheDriverLooksElsewhereDoesNotHoldUpTheNext() throws Exception {
        Backend.start().addAccount("13800002205", "drive123");
        ChatActivity chat = StartRun.openChat("13800002205", "drive123");
        assertTrue(StartRun.untilTrue(() -> shows(chat.getWindow().getDecorView(), "频道10000")));
        // a road report, then, within its eight seconds, a look at the road radio and back
        chat.findViewById(R.id.rl_more).performClick();
        shadowOf(chat.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.item_more_tv_road_condition_report).performClick();
        assertTrue(StartRun.untilTrue(() -> "正在拍摄路况视频".equals(lastTip())));
        chat.findViewById(R.id.rl_more).performClick();
        shadowOf(chat.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.item_more_tv_road_condition_radio).performClick();
        Activity radio = StartRun.follow(chat);
        radio.onBackPressed();
        assertEquals(chat, StartRun.follow(radio));

        // the next report is taken, not turned away as one still recording
        chat.findViewById(R.id.rl_more).performClick();
        shadowOf(chat.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.item_more_tv_road_condition_report).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("正在拍摄路况视频", lastTip());
    }

    @Test
    public void anOutgoingCallToADriverNoLongerCallingForHelpJoinsTheRoomAlreadyHeld() throws Exception {
        try (StartRun.Peer caller = new StartRun.Peer("13800002207", "other123")) {
            Backend.Account me = Backend.start().addAccount("13800002206", "drive123");
            ChatActivity chat = StartRun.openChat("13800002206", "drive123");
            assertTrue(StartRun.untilTrue(() -> shows(chat.getWindow().getDecorView(), "频道10000")));
            shadowOf(chat.getApplication()).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.RECORD_AUDIO, Manifest.permission.MODIFY_AUDIO_SETTINGS);
            // a call in, turned down: its room and token stay with the app
            caller.sendTo(me.accountID, "callin", Map.of("fromUser", caller.account.accountID, "toUser", me.accountID,
                    "nickName", "老张", "head", "", "appId", "qnapp", "roomName", "room-207", "roomToken", "token-207",
                    "reason", "", "userList", List.of(Map.of("userId", caller.account.accountID, "nickName", "老张", "head", ""))));
            assertTrue(StartRun.untilTrue(() -> shadowOf(chat).peekNextStartedActivity() != null));
            Activity callIn = StartRun.follow(chat);
            callIn.findViewById(R.id.bottom_call_cancel_button).performClick();
            assertEquals(chat, StartRun.follow(callIn));

            // a call out to a driver whose call for help is no longer on record joins that room
            RoomActivity.start(chat, "type_call_out", true, true, caller.account.accountID);
            Activity room = StartRun.follow(chat);
            assertTrue(room instanceof RoomActivity);
            assertTrue(StartRun.untilTrue(() -> ReflectionHelpers.<Boolean>getField(room, "mIsJoinedRoom")));
        }
    }

    /** A voice message as the app packs it (VoiceMsgGen): one uploaded file and its length. */
    private static Map<String, Object> voice(String name, String url, String seconds) {
        return Map.of("vt", "aac", "sn", name, "sh", "", "la", 30.5, "lo", 114.3,
                "vu", List.of(Map.of("idx", 1, "url", url, "vl", seconds)));
    }

    @Test
    public void refusedTheAnchorCheckAndTheLiveListTakeTheirWaitDialogDown() throws Exception {
        Backend.Account me = Backend.start().addAccount("13800037101", "drive123");
        ChatActivity chat = StartRun.openChat("13800037101", "drive123");
        assertTrue(StartRun.untilTrue(() -> shows(chat.getWindow().getDecorView(), "频道10000")));
        // the server no longer takes the session: its requests are refused
        synchronized (Backend.start()) {
            me.tokenCode = "ended";
            me.accessToken = "ended";
        }
        // "我要开播" in the channel panel
        chat.findViewById(R.id.btn_change_channel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        chat.findViewById(R.id.iv_anchor_main).performClick();
        Dialog checking = ShadowDialog.getLatestDialog();
        assertTrue(checking.isShowing());
        assertTrue(StartRun.untilTrue(() -> !checking.isShowing()));
        // the live tab
        ((ViewGroup) chat.findViewById(R.id.tl_menu)).getChildAt(0).performClick();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading != checking && loading.isShowing());
        assertTrue(StartRun.untilTrue(() -> !loading.isShowing()));
    }

    @Test
    public void theLikeOverlayGoesOnAfterTheDriverLooksElsewhereAndALikeLeftAsTheLiveIsLeftIsDropped() throws Exception {
        Backend.Account anchor = Backend.start().addAccount("13800037103", "other123");
        anchor.nickname = "老马";
        Backend.Account fan = Backend.start().addAccount("13800037104", "other123");
        Backend.start().addAccount("13800037102", "drive123");
        ChatActivity chat = StartRun.openChat("13800037102", "drive123");
        assertTrue(StartRun.untilTrue(() -> shows(chat.getWindow().getDecorView(), "频道10000")));
        LiveEndpoints.approve(anchor.accountID);
        assertEquals("0", LiveEndpoints.request(anchor.accountID, "/api/live/startLive", "title", "路况直播",
                "liveCover", "http://img.carlink.example/cover.jpg", "topic", "路况"));
        Map<String, String> live = LiveEndpoints.openLive(anchor.accountID);
        try {
            // the driving screen is the one the user looks at
            ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
            task.topActivity = chat.getComponentName();
            shadowOf((ActivityManager) chat.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(List.of(task));
            ((ViewGroup) chat.findViewById(R.id.tl_menu)).getChildAt(0).performClick();
            assertTrue(StartRun.untilTrue(() -> "老马".equals(((TextView) chat.findViewById(R.id.chat_live_title_iv)).getText().toString())));

            // a fan's emoji like is shown; the driver looks at the road radio and comes back: it goes 2 s after it came
            LiveEndpoints.credit(fan.accountID, LiveEndpoints.FANS_FEE);
            assertEquals("0", LiveEndpoints.request(fan.accountID, "/api/live/enterLiving", "liveID", live.get("liveID"), "channelID", live.get("channel")));
            assertEquals("0", LiveEndpoints.request(fan.accountID, "/api/live/fans", "liveID", live.get("liveID"), "anchorID", anchor.accountID, "autoRenewal", false));
            assertEquals("0", LiveEndpoints.request(fan.accountID, "/api/live/zan", "liveID", live.get("liveID"),
                    "anchorID", anchor.accountID, "zanText", "1F44D", "zanCount", 1));
            ViewGroup overlay = chat.findViewById(R.id.ll_vip_zan_view);
            assertTrue(StartRun.untilTrue(() -> overlay.getChildCount() == 1));
            chat.findViewById(R.id.rl_more).performClick();
            shadowOf(chat.getApplication()).getLatestPopupWindow().getContentView()
                    .findViewById(R.id.item_more_tv_road_condition_radio).performClick();
            Activity radio = StartRun.follow(chat);
            radio.onBackPressed();
            assertEquals(chat, StartRun.follow(radio));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
            assertEquals(0, overlay.getChildCount());

            // a like, and at once back to the voice channel: the like finds no live to go to
            chat.findViewById(R.id.tv_anchor_praise).performClick();
            ((ViewGroup) chat.findViewById(R.id.tl_menu)).getChildAt(1).performClick();
            assertTrue(StartRun.untilTrue(() -> ReflectionHelpers.getField(chat, "curLiveInfo") == null));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
            assertEquals("当前没有收听直播哦", lastTip());
            assertEquals("1", LiveEndpoints.openLive(anchor.accountID).get("zanTotal"));
        } finally {
            LiveEndpoints.request(anchor.accountID, "/api/live/closeLive", "liveID", live.get("liveID"));
        }
    }
}
