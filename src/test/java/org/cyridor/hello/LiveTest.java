package org.cyridor.hello;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.cyridor.library.profile.MtNetUtil;
import com.cyridor.library.yun.AppProfile;
import com.cyridor.library.yun.PersistenceProfile;
import com.cyridor.library.yun.channel.ChannelManager;
import com.cyridor.library.yun.channel.Observable;
import com.cyridor.library.yun.net.socket.status.SocketStatusManager;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import backend.Backend;
import backend.LiveEndpoints;

import org.cyridor.hello.chat.ChatActivity;
import org.cyridor.hello.chat.utils.RepeatUtils;
import org.cyridor.hello.cropper.cutter.CutterEditActivity;
import org.cyridor.hello.live.AnchorAuthActivity;
import org.cyridor.hello.live.LiveAnchorHomeActivity;
import org.cyridor.hello.live.LiveOpenReadyActivity;
import org.cyridor.hello.live.QnLiveActivity;
import org.cyridor.hello.live.dialog.LiveSafeCheckDialog;
import org.cyridor.hello.service.ChatService2;
import org.cyridor.hello.view.dialog.LoadingDialog;
import org.cyridor.hello.view.taglayout.TagFlowLayout;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Live streams: becoming an anchor, going live, the live room as viewer and anchor, coins. */
@RunWith(BackendRunner.class)
public class LiveTest {
    private static final Intent LAUNCH = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    private static final String ID_NUMBER = "11010519491231002X";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Backend backend;
    /** The screens a test opens, closed after it (their polls and channels would outlive it). */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        backend = Backend.start();
        // singletons outlive a test: start as a fresh process, with no channels, observers, recent
        // taps or "please wait" dialog left from the last test's screens
        ChannelManager.getInstance().removeByGt("rt");
        ChannelManager.getInstance().removeByGt("hz");
        Observable.getInstance().clear();
        RepeatUtils.clear();
        Field loading = LoadingDialog.class.getDeclaredField("INSTANCE");
        loading.setAccessible(true);
        loading.set(null, null);
    }

    @Test
    public void applyingAsAnchorFilesTheApplicationTheServerReviews() throws Exception {
        Backend.Account me = backend.addAccount("13900000101", "anchor101");
        signIn("13900000101", "anchor101");
        ChatActivity chat = open(ChatActivity.class, null);
        settle();

        chat.findViewById(R.id.iv_anchor_main).performClick();
        Intent next = started(chat, AnchorAuthActivity.class);
        AnchorAuthActivity auth = open(AnchorAuthActivity.class, next);
        pick(auth, (View) auth.findViewById(R.id.iv_card_front).getParent(), photo("front.jpg"));
        pick(auth, (View) auth.findViewById(R.id.iv_card_back).getParent(), photo("back.jpg"));
        // each side shows once its upload, off the main thread, has come back
        assertTrue(until(() -> auth.findViewById(R.id.iv_card_front).getVisibility() == View.VISIBLE
                && auth.findViewById(R.id.iv_card_back).getVisibility() == View.VISIBLE));
        ((EditText) auth.findViewById(R.id.ed_name)).setText("王大力");
        ((EditText) auth.findViewById(R.id.ed_id_code)).setText(ID_NUMBER);
        click(auth, "提交认证");

        assertTrue(until(auth::isFinishing));
        Map<String, String> record = LiveEndpoints.anchorRecord(me.accountID);
        assertEquals("2", record.get("state"));
        assertEquals("王大力", record.get("name"));
        assertEquals(ID_NUMBER, record.get("cardID"));
        assertTrue(record.get("idfront").endsWith("userAuthenticationPic/" + me.accountID + "/live/" + me.accountID + "_idcard_front.jpg"));
        assertTrue(record.get("idback").endsWith(me.accountID + "_idcard_back.jpg"));

        // asking again while the application is in review
        chat.findViewById(R.id.iv_anchor_main).performClick();
        assertTrue(until(() -> toasts().contains("认证审核中!")));
    }

    @Test
    public void anAnchorApplicationNeedsAValidIdNumberAndBothPictures() throws Exception {
        Backend.Account me = backend.addAccount("13900000102", "anchor102");
        signIn("13900000102", "anchor102");
        AnchorAuthActivity auth = open(AnchorAuthActivity.class, null);
        ((EditText) auth.findViewById(R.id.ed_name)).setText("王大力");

        ((EditText) auth.findViewById(R.id.ed_id_code)).setText("110105194912310021");
        click(auth, "提交认证");
        assertTrue(toasts().contains("身份证号不合法"));

        // a few seconds later (the screen refuses a repeat within three), with only one side
        RepeatUtils.clear();
        ((EditText) auth.findViewById(R.id.ed_id_code)).setText(ID_NUMBER);
        pick(auth, (View) auth.findViewById(R.id.iv_card_front).getParent(), photo("front.jpg"));
        click(auth, "提交认证");
        assertTrue(until(() -> toasts().contains("认证失败,请检查身份证照片")));
        assertFalse(auth.isFinishing());
        assertEquals("3", LiveEndpoints.anchorRecord(me.accountID).get("state"));
        // and no live without being an anchor
        assertEquals("ME03001", LiveEndpoints.request(me.accountID, "/api/live/startLive", "title", "路况", "liveCover", "c.jpg"));
    }

    @Test
    public void preparingALiveAndStartingItStreamsToTheAddressTheServerGave() throws Exception {
        Backend.Account me = backend.addAccount("13900000103", "anchor103");
        LiveEndpoints.approve(me.accountID);
        signIn("13900000103", "anchor103");
        LiveOpenReadyActivity ready = open(LiveOpenReadyActivity.class, null);

        // the cover: picked from the gallery, then cropped
        pick(ready, (View) ready.findViewById(R.id.rl_select_cover).getParent(), photo("cover.jpg"));
        ShadowActivity.IntentForResult crop = startedForResult(ready);
        assertEquals(CutterEditActivity.class.getName(), crop.intent.getComponent().getClassName());
        CutterEditActivity cutter = open(CutterEditActivity.class, crop.intent);
        cutter.findViewById(R.id.cutter_edit_submit).performClick();
        assertTrue(cutter.isFinishing());
        shadowOf(ready).receiveResult(crop.intent, Activity.RESULT_OK, shadowOf(cutter).getResultIntent());
        assertEquals(View.VISIBLE, ready.findViewById(R.id.img_cover).getVisibility());

        ((EditText) ready.findViewById(R.id.ed_live_title)).setText("京港澳路况");
        ((TagFlowLayout) ready.findViewById(R.id.tag_flow)).getChildAt(0).performClick();
        click(ready, "开始直播");

        Intent home = started(ready, LiveAnchorHomeActivity.class);
        Map<String, String> live = LiveEndpoints.openLive(me.accountID);
        assertEquals("京港澳路况", live.get("title"));
        assertEquals("路况", live.get("topic"));
        assertTrue(live.get("cover").startsWith("http://img.carlink.example/images/lives/cover/"));
        assertEquals(live.get("pushStreamUrl"), home.getStringExtra("pushStreamUrl"));
        assertEquals(live.get("liveID"), home.getStringExtra("liveID"));

        LiveAnchorHomeActivity anchor = open(LiveAnchorHomeActivity.class, home);
        // ready, the screen starts streaming a second later
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(until(() -> toasts().contains(anchor.getString(R.string.string_state_streaming))));

        // ending it from the menu closes the live
        anchor.findViewById(R.id.tv_more).performClick();
        shown(R.id.btn_quit_live).findViewById(R.id.btn_quit_live).performClick();
        assertTrue(anchor.isFinishing());
        closeScreens();
        assertTrue(until(() -> LiveEndpoints.openLive(me.accountID).isEmpty()));
    }

    @Test
    public void theStreamingScreenStreamsTheLiveAndEndingItShowsTheLivesFigures() throws Exception {
        Backend.Account me = backend.addAccount("13900000104", "anchor104");
        LiveEndpoints.approve(me.accountID);
        signIn("13900000104", "anchor104");
        QnLiveActivity qn = open(QnLiveActivity.class, null);

        click(qn, "创建直播");
        assertTrue(until(() -> text(qn, R.id.ed_url_text).length() > 0));
        Map<String, String> live = LiveEndpoints.openLive(me.accountID);
        assertEquals(live.get("pushStreamUrl"), text(qn, R.id.ed_url_text));
        assertEquals(live.get("pullStreamUrl"), text(qn, R.id.ed_pull_text));
        click(qn, "开始推流");
        assertTrue(until(() -> text(qn, R.id.tv_status).equals(qn.getString(R.string.string_state_streaming))));

        // someone watched and liked it five times
        Backend.Account viewer = backend.addAccount("13900000105", "viewer105");
        enter(viewer, live);
        assertEquals("0", LiveEndpoints.request(viewer.accountID, "/api/live/zan", "liveID", live.get("liveID"),
                "anchorID", me.accountID, "zanText", "", "zanCount", 5));
        click(qn, "关闭直播");
        assertTrue(until(() -> toasts().stream().anyMatch(t -> t.contains("\"watchTotal\":1") && t.contains("\"revZanTotal\":5"))));
        assertTrue(LiveEndpoints.openLive(me.accountID).isEmpty());
    }

    @Test
    public void aViewerJoinsTheLiveFromTheChannelSeesWhoIsOnlineAndLikesIt() throws Exception {
        Map<String, String> live = liveBy("13900000111", "老王");
        Backend.Account other = backend.addAccount("13900000112", "viewer112");
        enter(other, live);
        Backend.Account me = backend.addAccount("13900000113", "viewer113");
        me.nickname = "小张";
        signIn("13900000113", "viewer113");
        chatOn();
        ChatActivity chat = open(ChatActivity.class, null);

        assertTrue(until(() -> LiveEndpoints.viewers(live.get("liveID")).contains(me.accountID)
                && text(chat, R.id.tv_online_count).equals("2")
                && chat.findViewById(R.id.img_online_user3).getVisibility() == View.INVISIBLE));
        assertTrue(until(() -> StartRun.texts(chat.getWindow().getDecorView()).contains("欢迎来到老王的直播间")));
        assertEquals("老王", text(chat, R.id.chat_live_title_iv));
        assertEquals(View.VISIBLE, chat.findViewById(R.id.img_online_user1).getVisibility());
        assertEquals(View.VISIBLE, chat.findViewById(R.id.img_online_user2).getVisibility());

        // three quick likes go out together
        for (int i = 0; i < 3; i++) chat.findViewById(R.id.tv_anchor_praise).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(until(() -> "3".equals(LiveEndpoints.openLive(live.get("anchorID")).get("zanTotal"))));
        assertTrue(until(() -> StartRun.texts(chat.getWindow().getDecorView()).stream().anyMatch(t -> t.contains("小张 给 陪伴员"))));
    }

    @Test
    public void joiningTheFansGroupSpendsItsFeeFromTheBalanceAndIsRefusedWhenTheBalanceIsShort() throws Exception {
        Map<String, String> live = liveBy("13900000121", "老王");
        String anchorID = live.get("anchorID");
        Backend.Account me = backend.addAccount("13900000122", "viewer122");
        LiveEndpoints.credit(me.accountID, 20);
        signIn("13900000122", "viewer122");
        ChatActivity chat = open(ChatActivity.class, null);
        TextView follow = chat.findViewById(R.id.btn_live_follow);
        assertTrue(until(() -> LiveEndpoints.viewers(live.get("liveID")).contains(me.accountID)
                && text(chat, R.id.chat_live_title_iv).equals("老王") && follow.getTag() != null));

        follow.performClick();
        assertTrue(until(() -> "加粉团".contentEquals(follow.getText())));
        assertEquals(201, LiveEndpoints.fanStatus(anchorID, me.accountID));

        // 20 coins: refused, and the recharge sheet opens on the balance
        follow.performClick();
        assertTrue(until(() -> text(shown(R.id.tv_price_desc), R.id.tv_price_desc).equals("支付 " + LiveEndpoints.FANS_FEE + "乐点/月 加入粉团")));
        shown(R.id.tv_price_desc).findViewById(R.id.tv_price_desc).performClick();
        // the recharge sheet's balance and packages have come before it is closed
        assertTrue(until(() -> toasts().contains("余额不足") && shown(R.id.tv_balance) != null
                && text(shown(R.id.tv_balance), R.id.tv_balance).equals("余额：20")
                && ((RecyclerView) shown(R.id.tv_balance).findViewById(R.id.recyclerview)).getAdapter().getItemCount() == 3));
        assertEquals(201, LiveEndpoints.fanStatus(anchorID, me.accountID));
        shown(R.id.btn_cancel).findViewById(R.id.btn_cancel).performClick();

        // with 50 coins it joins and the fee is taken
        LiveEndpoints.credit(me.accountID, 30);
        assertTrue(until(() -> "加粉团".contentEquals(follow.getText())));
        follow.performClick();
        assertTrue(until(() -> text(shown(R.id.tv_price_desc), R.id.tv_price_desc).startsWith("支付 ")));
        shown(R.id.tv_price_desc).findViewById(R.id.tv_price_desc).performClick();
        assertTrue(until(() -> "粉团".contentEquals(follow.getText())));
        assertEquals(301, LiveEndpoints.fanStatus(anchorID, me.accountID));
        assertEquals(20, LiveEndpoints.coins(me.accountID));
    }

    @Test
    public void theAnchorsPageShowsWhoIsOnlineItsFansAndBossesAndTheRoomsLikes() throws Exception {
        Backend.Account me = backend.addAccount("13900000131", "anchor131");
        me.nickname = "老王";
        LiveEndpoints.approve(me.accountID);
        signIn("13900000131", "anchor131");
        chatOn();
        Map<String, String> live = liveOf(me);
        Backend.Account passer = viewer("13900000132", "路人", live);
        Backend.Account fan = viewer("13900000133", "粉丝", live);
        Backend.Account boss = viewer("13900000134", "大哥", live);
        joinFans(fan, live, 1);
        joinFans(boss, live, LiveEndpoints.BOSS_VALUE / LiveEndpoints.FANS_FEE);
        LiveAnchorHomeActivity page = open(LiveAnchorHomeActivity.class, home(live));

        assertTrue(until(() -> text(page, R.id.tv_online_count).equals("3")
                && ((RecyclerView) page.findViewById(R.id.recycler_fans)).getAdapter().getItemCount() == 1));
        assertEquals(View.VISIBLE, page.findViewById(R.id.img_online_user1).getVisibility());
        assertEquals(View.INVISIBLE, page.findViewById(R.id.img_online_user2).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.img_boss_user1).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.img_boss_user2).getVisibility());

        // a like from the room
        assertEquals("0", LiveEndpoints.request(passer.accountID, "/api/live/zan", "liveID", live.get("liveID"),
                "anchorID", me.accountID, "zanText", "", "zanCount", 2));
        assertTrue(until(() -> StartRun.texts(page.getWindow().getDecorView()).stream().anyMatch(t -> t.contains("路人 给 你"))));

        // the fans group's name: at most four characters
        page.findViewById(R.id.tv_more).performClick();
        shown(R.id.btn_fans_group_brand).findViewById(R.id.btn_fans_group_brand).performClick();
        EditText name = shown(R.id.ed_fans_group_name).findViewById(R.id.ed_fans_group_name);
        name.setText("老王的车队");
        shown(R.id.ed_fans_group_name).findViewById(R.id.btn_submit).performClick();
        assertTrue(ShadowToast.showedToast("最多输入四位数,保存失败"));
        name.setText("老王车队");
        shown(R.id.ed_fans_group_name).findViewById(R.id.btn_submit).performClick();
        assertTrue(until(() -> "老王车队".equals(LiveEndpoints.anchorRecord(me.accountID).get("fansTitle"))));
    }

    @Test
    public void theCoinLotterySwitchFollowsWhatTheServerKeeps() throws Exception {
        Backend.Account me = backend.addAccount("13900000135", "anchor135");
        LiveEndpoints.approve(me.accountID);
        signIn("13900000135", "anchor135");
        Map<String, String> live = liveOf(me);
        LiveAnchorHomeActivity page = open(LiveAnchorHomeActivity.class, home(live));
        settle();

        page.findViewById(R.id.tv_more).performClick();
        shown(R.id.btn_coin_lottery).findViewById(R.id.btn_coin_lottery).performClick();
        settle();
        shown(R.id.switchView).findViewById(R.id.switchView).performClick();
        assertTrue(until(() -> "1".equals(LiveEndpoints.anchorRecord(me.accountID).get("openLedian")) && toasts().contains("设置成功")));
        shown(R.id.switchView).findViewById(R.id.iv_close).performClick();

        // opened again, the switch shows it on: the next tap turns it off
        page.findViewById(R.id.tv_more).performClick();
        shown(R.id.btn_coin_lottery).findViewById(R.id.btn_coin_lottery).performClick();
        settle();
        shown(R.id.switchView).findViewById(R.id.switchView).performClick();
        assertTrue(until(() -> "0".equals(LiveEndpoints.anchorRecord(me.accountID).get("openLedian"))));

        // only the anchor sets it
        Backend.Account viewer = viewer("13900000136", "小李", live);
        assertEquals("ME03003", LiveEndpoints.request(viewer.accountID, "/api/live/setOpenLedian", "liveID", live.get("liveID"),
                "anchorID", me.accountID, "openLedian", 1));
        assertEquals("0", LiveEndpoints.anchorRecord(me.accountID).get("openLedian"));
    }

    @Test
    public void aViewerAnswersTheAnchorsSafetyRollCallAndAnUnansweredOneCountsAsLate() throws Exception {
        Map<String, String> live = liveBy("13900000141", "老王");
        String liveID = live.get("liveID");
        Backend.Account me = backend.addAccount("13900000142", "viewer142");
        signIn("13900000142", "viewer142");
        chatOn();
        ChatActivity chat = open(ChatActivity.class, null);
        assertTrue(until(() -> StartRun.texts(chat.getWindow().getDecorView()).contains("欢迎来到老王的直播间")));

        assertEquals("0", LiveEndpoints.request(live.get("anchorID"), "/api/live/safeCheck", "liveID", liveID,
                "accountID", live.get("anchorID"), "holdTime", 30));
        assertTrue(until(() -> ShadowDialog.getLatestDialog() instanceof LiveSafeCheckDialog && ShadowDialog.getLatestDialog().isShowing()));
        Dialog roll = ShadowDialog.getLatestDialog();
        assertEquals("安全点名", text(roll, R.id.tv_title));
        roll.findViewById(R.id.rl_submit).performClick();
        assertTrue(until(() -> !roll.isShowing() && toasts().contains("点到成功")));
        assertEquals(Integer.valueOf(1), LiveEndpoints.safeCheckAnswers(liveID).get(0).get(me.accountID));

        // the next roll call, a while later (the dialog drops a report within two seconds of the last), runs out
        RepeatUtils.clear();
        assertEquals("0", LiveEndpoints.request(live.get("anchorID"), "/api/live/safeCheck", "liveID", liveID,
                "accountID", live.get("anchorID"), "holdTime", 15));
        assertTrue(until(() -> ShadowDialog.getLatestDialog() != roll && ShadowDialog.getLatestDialog().isShowing()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        assertTrue(until(() -> LiveEndpoints.safeCheckAnswers(liveID).get(1).containsKey(me.accountID)));
        assertEquals(Integer.valueOf(2), LiveEndpoints.safeCheckAnswers(liveID).get(1).get(me.accountID));
    }

    @Test
    public void rechargingThroughWeChatPayLeavesTheBalanceUntilTheOrderIsPaid() throws Exception {
        Backend.Account me = backend.addAccount("13900000151", "viewer151");
        LiveEndpoints.credit(me.accountID, 20);
        signIn("13900000151", "viewer151");
        ChatActivity chat = open(ChatActivity.class, null);
        settle();

        chat.findViewById(R.id.tv_recharge).performClick();
        assertTrue(until(() -> shown(R.id.tv_balance) != null && text(shown(R.id.tv_balance), R.id.tv_balance).equals("余额：20")
                && ((RecyclerView) shown(R.id.tv_balance).findViewById(R.id.recyclerview)).getAdapter().getItemCount() == 3));
        shown(R.id.tv_balance).findViewById(R.id.btn_submit).performClick();

        assertTrue(until(() -> LiveEndpoints.orders(me.accountID).size() == 1));
        Map<String, String> order = LiveEndpoints.orders(me.accountID).get(0);
        assertEquals("600", order.get("price"));
        assertEquals("60", order.get("coins"));
        assertEquals("false", order.get("paid"));
        shown(R.id.tv_balance).findViewById(R.id.ll_refresh_balance).performClick();
        settle();
        assertEquals("余额：20", text(shown(R.id.tv_balance), R.id.tv_balance));
        assertEquals(20, LiveEndpoints.coins(me.accountID));
    }

    @After
    public void closeScreens() {
        for (int i = screens.size() - 1; i >= 0; i--) {
            ActivityController<?> screen = screens.remove(i);
            if (!screen.get().isDestroyed()) screen.pause().stop().destroy();
        }
    }

    // ---- helpers ----

    /** Starts the screen (with the intent that starts it, if any) and keeps it to close after the test. */
    private <T extends Activity> T open(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        screens.add(controller);
        return controller.get();
    }

    /** An approved anchor (on another device) with a live just started; the map adds anchorID. */
    private Map<String, String> liveBy(String mobile, String nickname) {
        Backend.Account anchor = backend.addAccount(mobile, "anchor" + mobile);
        anchor.nickname = nickname;
        LiveEndpoints.approve(anchor.accountID);
        return liveOf(anchor);
    }

    /** The anchor's live, started from its other device. */
    private static Map<String, String> liveOf(Backend.Account anchor) {
        assertEquals("0", LiveEndpoints.request(anchor.accountID, "/api/live/startLive", "title", "路况直播",
                "liveCover", "http://img.carlink.example/cover.jpg", "topic", "路况"));
        Map<String, String> live = LiveEndpoints.openLive(anchor.accountID);
        live.put("anchorID", anchor.accountID);
        return live;
    }

    /** Someone in the live's room, from their own device. */
    private Backend.Account viewer(String mobile, String nickname, Map<String, String> live) {
        Backend.Account a = backend.addAccount(mobile, "viewer" + mobile);
        a.nickname = nickname;
        enter(a, live);
        return a;
    }

    private static void enter(Backend.Account a, Map<String, String> live) {
        assertEquals("0", LiveEndpoints.request(a.accountID, "/api/live/enterLiving", "liveID", live.get("liveID"),
                "channelID", live.get("channel")));
    }

    private static void joinFans(Backend.Account a, Map<String, String> live, int months) {
        LiveEndpoints.credit(a.accountID, months * LiveEndpoints.FANS_FEE);
        for (int i = 0; i < months; i++) {
            assertEquals("0", LiveEndpoints.request(a.accountID, "/api/live/fans", "liveID", live.get("liveID"),
                    "anchorID", live.get("anchorID"), "autoRenewal", false));
        }
    }

    /** How the anchor's page is opened for the live (LiveOpenReadyActivity, ChatActivity's reconnect). */
    private static Intent home(Map<String, String> live) {
        return new Intent(RuntimeEnvironment.getApplication(), LiveAnchorHomeActivity.class)
                .putExtra("pushStreamUrl", live.get("pushStreamUrl"))
                .putExtra("liveID", live.get("liveID"))
                .putExtra("channelID", live.get("channel"));
    }

    /** The newest showing dialog that holds this view, or null. */
    private static Dialog shown(int id) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing() && dialogs.get(i).findViewById(id) != null) return dialogs.get(i);
        }
        return null;
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String text(Dialog dialog, int id) {
        return dialog == null ? "" : ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** A fresh cold start signed in with this account (StartTest), reaching the main screens, the policy accepted once. */
    private static Activity signIn(String mobile, String password) throws Exception {
        PersistenceProfile.getInstance().clear(MtApplication.getInstance());
        MtNetUtil.getInstance().setAccountID(null);
        MtNetUtil.getInstance().setAccessToken(null);
        Activity start = StartRun.follow(Robolectric.buildActivity(AdActivity.class, LAUNCH).setup().get());
        Activity main = StartRun.follow(StartRun.signIn(start, mobile, password));
        PersistenceProfile.getInstance().setPolicy(main, "true");
        return main;
    }

    /**
     * Chat switched on, as the home screen's chat switch does (ChatService2): the chat socket
     * connects as the signed-in account (a socket of an earlier test's account is closed first;
     * closing drops its callback, so its state is set here).
     */
    private static void chatOn() throws InterruptedException {
        AppProfile.getInstance().stopAlive();
        SocketStatusManager.getInstance().setDisconnected("chat");
        Robolectric.buildService(ChatService2.class).create().startCommand(0, 1);
        assertTrue(until(() -> SocketStatusManager.getInstance().getChatStatus() >= SocketStatusManager.CONNECTED
                && SocketStatusManager.getInstance().getChatStatus() != SocketStatusManager.RECONNECTING));
    }

    /** A JPEG the gallery would hand back. */
    private File photo(String name) throws Exception {
        File file = folder.newFile(name);
        ImageIO.write(new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB), "jpg", file);
        return file;
    }

    /** Taps the view that opens the gallery and picks the file there. */
    private static void pick(Activity screen, View opener, File file) {
        opener.performClick();
        ShadowActivity.IntentForResult pick = startedForResult(screen);
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    /** The screen of this class that the screen starts (others it starts meanwhile are passed over). */
    private static Intent started(Activity screen, Class<? extends Activity> wanted) throws InterruptedException {
        Intent[] found = new Intent[1];
        assertTrue(until(() -> {
            for (Intent next; (next = shadowOf(screen).getNextStartedActivity()) != null; ) {
                if (next.getComponent() != null && next.getComponent().getClassName().equals(wanted.getName())) found[0] = next;
            }
            return found[0] != null;
        }));
        return found[0];
    }

    /** The activity the screen started for a result. */
    private static ShadowActivity.IntentForResult startedForResult(Activity screen) {
        shadowOf(screen).getNextStartedActivity();
        return shadowOf(screen).getNextStartedActivityForResult();
    }

    /** Taps the visible view with this text. */
    private static void click(Activity screen, String text) {
        View view = withText(screen.getWindow().getDecorView(), text);
        assertTrue("no view " + text, view != null);
        view.performClick();
    }

    private static View withText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                View found = withText(((android.view.ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The texts of every toast shown so far. */
    private static List<String> toasts() {
        List<String> out = new ArrayList<>();
        for (Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
            if (toast.getView() != null) out.addAll(StartRun.texts(toast.getView()));
        }
        return out;
    }

    /** Runs the main looper (and its clock) while network calls answer, until done (10 s at most). */
    private static boolean until(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (done.getAsBoolean()) return true;
            Thread.sleep(50);
        }
        return false;
    }

    /** Lets the calls a screen starts with answer. */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }
}
