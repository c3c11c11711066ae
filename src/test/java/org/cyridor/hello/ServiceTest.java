package org.cyridor.hello;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import backend.Backend;
import backend.ServiceEndpoints;

import com.baidu.mapapi.map.Marker;
import com.cyridor.library.voice.Recorder;
import com.cyridor.library.yun.net.http.request.NetWrapper;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.cyridor.hello.service.MoreChatActivity;
import org.cyridor.hello.service.ServiceAddServieType;
import org.cyridor.hello.service.ServiceChannelActivity;
import org.cyridor.hello.service.ServiceChatActivity;
import org.cyridor.hello.service.ServiceMapLocationActivity;
import org.cyridor.hello.service.ServiceMoreUserActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/** The service screens of the older variant: service types, service channels, their chat and map. */
@RunWith(BackendRunner.class)
public class ServiceTest {

    /** The first view under root whose text is the text, or null. */
    private static View withText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Whether one of the players started on the address. */
    private static boolean plays(List<ShadowMediaPlayer> players, String url) {
        return players.stream().anyMatch(p -> p.getState() == ShadowMediaPlayer.State.STARTED
                && DataSource.toDataSource(url).equals(p.getDataSource()));
    }

    private static Intent nextStarted(Activity from) {
        return shadowOf(from.getApplication()).getNextStartedActivity();
    }

    /** Signs the account in and opens the chat of the provider the way its row on the service screen does. */
    private static ServiceChatActivity consult(String mobile, String spID, String name) throws Exception {
        Backend.start().addAccount(mobile, "drive123");
        StartRun.signedIn(mobile, "drive123");
        // chosen earlier on the service-type screen (see the first test)
        assertEquals("0", NetWrapper.addUserServeList(spID).code);
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ServiceChatActivity.class)
                .putExtra("groupId", spID).putExtra("tiitle", name);
        return Robolectric.buildActivity(ServiceChatActivity.class, open).setup().get();
    }

    @Test
    public void chosenServiceTypesAreListedUnderTheirTitleOnTheServiceScreen() throws Exception {
        String tow = ServiceEndpoints.addProvider("road-1", "道路救援", "拖车", "0", 31.0, 121.0);
        String tyre = ServiceEndpoints.addProvider("road-1", "道路救援", "补胎", "0", 31.0, 121.0);
        ServiceEndpoints.addProvider("road-1", "道路救援", "送油", "0", 31.0, 121.0);
        ServiceEndpoints.addProvider("wash-1", "汽车美容", "洗车", "0", 31.0, 121.0);
        Backend.Account me = Backend.start().addAccount("13800000401", "drive123");
        StartRun.signedIn(me.mobile, "drive123");

        Activity types = Robolectric.buildActivity(ServiceAddServieType.class,
                new Intent().putExtra("channel_id", "road-1")).setup().get();
        RecyclerView list = types.findViewById(R.id.activity_service_type);
        assertEquals(List.of("拖车", "补胎", "送油"), StartRun.until(() -> StartRun.texts(list).size() == 3 ? StartRun.texts(list) : null));
        // two chosen; the third chosen and then taken back
        for (String name : List.of("拖车", "补胎", "送油", "送油")) {
            ((View) withText(list, name).getParent()).performClick();
        }
        types.findViewById(R.id.bt_actionbar_right_text).performClick();
        assertTrue(types.isFinishing());
        StartRun.until(() -> ServiceEndpoints.chosen(me.accountID).size() == 2);
        assertEquals(Set.of(tow, tyre), new HashSet<>(ServiceEndpoints.chosen(me.accountID)));

        Activity services = Robolectric.buildActivity(ServiceChannelActivity.class).setup().get();
        View rows = services.findViewById(R.id.lin_root);
        List<String> shown = StartRun.until(() -> StartRun.texts(rows).size() == 3 ? StartRun.texts(rows) : null);
        // (the two were added one request each, in either order)
        assertEquals("道路救援", shown.get(0));
        assertEquals(Set.of("拖车", "补胎"), new HashSet<>(shown.subList(1, 3)));
    }

    @Test
    public void aServiceTheServerRefusesIsToldAsNotActivated() throws Exception {
        ServiceEndpoints.addProvider("road-7", "道路救援", "拖车七号", "0", 31.0, 121.0);
        Backend.Account me = Backend.start().addAccount("13800000461", "drive123");
        StartRun.signedIn(me.mobile, "drive123");
        Activity types = Robolectric.buildActivity(ServiceAddServieType.class,
                new Intent().putExtra("channel_id", "road-7")).setup().get();
        RecyclerView list = types.findViewById(R.id.activity_service_type);
        ((View) StartRun.until(() -> withText(list, "拖车七号")).getParent()).performClick();
        // the account was signed in elsewhere meanwhile: this session's token is refused
        me.accessToken = "renewed";
        me.tokenCode = "renewed";

        types.findViewById(R.id.bt_actionbar_right_text).performClick();
        assertTrue(types.isFinishing());
        assertTrue(StartRun.untilTrue(() -> "客服激活失败，请重新尝试！".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(ServiceEndpoints.chosen(me.accountID).isEmpty());
    }

    @Test
    public void aServiceOpensItsChannelWithTheAgentAndAVoiceInItReachesHim() throws Exception {
        List<ShadowMediaPlayer> players = new CopyOnWriteArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        try (StartRun.Peer agent = new StartRun.Peer("13800000412", "agent123", "救援小王")) {
            String tow = ServiceEndpoints.addProvider("road-2", "道路救援", "拖车", agent.account.accountID, 31.2304, 121.4737);
            Backend.Account me = Backend.start().addAccount("13800000411", "drive123");
            StartRun.signedIn(me.mobile, "drive123");
            assertEquals("0", NetWrapper.addUserServeList(tow).code);

            // the service screen's row opens the service's channel
            Activity services = Robolectric.buildActivity(ServiceChannelActivity.class).setup().get();
            View row = StartRun.until(() -> withText(services.findViewById(R.id.lin_root), "拖车"));
            ((View) row.getParent()).performClick();
            ServiceChatActivity chat = (ServiceChatActivity) Robolectric.buildActivity(ServiceChatActivity.class,
                    nextStarted(services)).setup().get();
            StartRun.until(() -> ServiceEndpoints.members(me.accountID, tow).size() == 2 && !chat.channelId.isEmpty());
            assertEquals(List.of(agent.account.accountID, me.accountID), ServiceEndpoints.members(me.accountID, tow));
            assertTrue(agent.frame("userState").contains(me.accountID));
            // the agent is listed beside the user, and his coming in is told in the chat
            StartRun.until(() -> StartRun.texts(chat.serviceListRecyclerView).containsAll(List.of("救援小王", "客服")));
            StartRun.until(() -> StartRun.texts(chat.chatRecyclerView).contains("救援小王  进入频道"));

            // a voice: tap to record, speak, tap to send
            chat.findViewById(R.id.lin_voice).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            String file = ReflectionHelpers.getField(Recorder.getInstance(), "currRecordingPath");
            byte[] spoken = "ADTS frames of the driver's question".getBytes(StandardCharsets.UTF_8);
            Files.write(Paths.get(file), spoken);
            chat.findViewById(R.id.lin_voice).performClick();

            String frame = agent.frame("groupVoice");
            JsonObject voice = JsonParser.parseString(frame).getAsJsonObject();
            assertEquals(me.accountID, voice.get("fromUser").getAsString());
            assertEquals(chat.channelId, voice.get("groupID").getAsString());
            String url = voice.getAsJsonObject("msgObj").getAsJsonArray("vu").get(0).getAsJsonObject().get("url").getAsString();
            assertArrayEquals(spoken, StartRun.download(url));
            // the channel hands it back to the user: shown as his own, and tapped it plays
            StartRun.until(() -> chat.chatRecyclerView.getChildCount() == 2
                    && chat.chatRecyclerView.getChildAt(1).findViewById(R.id.voice_right).getVisibility() == View.VISIBLE);
            chat.chatRecyclerView.getChildAt(1).findViewById(R.id.voice_content_right).performClick();
            assertTrue(StartRun.untilTrue(() -> plays(players, url)));
        }
    }

    @Test
    public void aMessageInTheChannelChangesTheChatsListsOnTheUiThread() throws Exception {
        try (StartRun.Peer agent = new StartRun.Peer("13800000472", "agent123", "救援小周")) {
            String tow = ServiceEndpoints.addProvider("road-8", "道路救援", "拖车八号", agent.account.accountID, 31.2304, 121.4737);
            ServiceChatActivity chat = consult("13800000471", tow, "拖车八号");
            StartRun.until(() -> chat.userList.size() == 2 && !chat.channelId.isEmpty());
            int before = chat.chatMessages.size();

            agent.sendToChannel(chat.channelId, "groupText", Map.of("text", "到了", "sn", "救援小周", "sh", ""));
            // the message reaches the screen on the service thread, which hands it to the UI thread
            for (int i = 0; i < 300 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
                Thread.sleep(100);
            }
            assertEquals(before, chat.chatMessages.size());
            StartRun.until(() -> chat.chatMessages.size() == before + 1);
        }
    }

    @Test
    public void theChannelsAgentIsOnTheMapAndTheChosenMapAppNavigatesToHim() throws Exception {
        try (StartRun.Peer agent = new StartRun.Peer("13800000422", "agent123", "救援小赵")) {
            String tow = ServiceEndpoints.addProvider("road-3", "道路救援", "拖车", agent.account.accountID, 31.2304, 121.4737);
            ServiceChatActivity chat = consult("13800000421", tow, "拖车");
            StartRun.until(() -> chat.userList.size() == 2 && !chat.channelId.isEmpty());
            PackageInfo amap = new PackageInfo();
            amap.packageName = "com.autonavi.minimap";
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(amap);

            chat.findViewById(R.id.pos_lin).performClick();
            ServiceMapLocationActivity map = (ServiceMapLocationActivity) Robolectric.buildActivity(
                    ServiceMapLocationActivity.class, nextStarted(chat)).setup().get();
            String id = agent.account.accountID;
            StartRun.until(() -> map.markers.containsKey(id));
            assertEquals(1, map.markers.size());
            StartRun.tapMarker(map.mapView, map.markers.get(id).getPosition());

            PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            RecyclerView apps = pop.getContentView().findViewById(R.id.navigation_rec);
            assertEquals("高德地图", StartRun.texts(apps.getChildAt(0)).get(0));
            apps.getChildAt(0).findViewById(R.id.channel_image).performClick();
            Intent open = nextStarted(map);
            assertEquals("com.autonavi.minimap", open.getPackage());
            String route = open.getData().toString();
            assertTrue(route, route.contains("&dlat=31.2304&dlon=121.4737&"));
        }
    }

    @Test
    public void theMembersMarkersArePlacedOnTheUiThread() throws Exception {
        try (StartRun.Peer agent = new StartRun.Peer("13800000482", "agent123", "救援小吴")) {
            String tow = ServiceEndpoints.addProvider("road-9", "道路救援", "拖车九号", agent.account.accountID, 31.2304, 121.4737);
            ServiceChatActivity chat = consult("13800000481", tow, "拖车九号");
            StartRun.until(() -> chat.userList.size() == 2 && !chat.channelId.isEmpty());
            chat.findViewById(R.id.pos_lin).performClick();
            ActivityController<ServiceMapLocationActivity> opened = Robolectric.buildActivity(
                    ServiceMapLocationActivity.class, nextStarted(chat));
            ServiceMapLocationActivity map = opened.get();
            // the screen's markers, noting the threads that place them
            Set<Thread> placers = ConcurrentHashMap.newKeySet();
            map.markers = new HashMap<String, Marker>() {
                @Override
                public Marker put(String key, Marker value) {
                    placers.add(Thread.currentThread());
                    return super.put(key, value);
                }
            };
            opened.setup();
            StartRun.until(() -> map.markers.containsKey(agent.account.accountID));
            assertEquals(Set.of(Looper.getMainLooper().getThread()), placers);
        }
    }

    @Test
    public void theOpenedChannelIsAmongTheUsersGroupsAndReopensWithItsMembers() throws Exception {
        try (StartRun.Peer agent = new StartRun.Peer("13800000442", "agent123", "救援小钱")) {
            String tow = ServiceEndpoints.addProvider("road-5", "道路救援", "拖车五号", agent.account.accountID, 31.2304, 121.4737);
            ServiceChatActivity first = consult("13800000441", tow, "拖车五号");
            StartRun.until(() -> first.userList.size() == 2 && !first.channelId.isEmpty());
            first.finish();

            Activity services = Robolectric.buildActivity(ServiceChannelActivity.class).setup().get();
            RecyclerView groups = services.findViewById(R.id.group_list);
            ((View) StartRun.until(() -> withText(groups, "拖车五号")).getParent()).performClick();
            Intent reopen = StartRun.until(() -> nextStarted(services));
            ServiceChatActivity chat = (ServiceChatActivity) Robolectric.buildActivity(ServiceChatActivity.class, reopen).setup().get();
            assertEquals(first.channelId, chat.channelId);
            // the agent, as the channel told of him, is listed at once
            assertTrue(StartRun.until(() -> StartRun.texts(chat.serviceListRecyclerView)).contains("救援小钱"));

            // no join notice this time: the agent's voice is the first row, and tapped it plays
            List<ShadowMediaPlayer> players = new CopyOnWriteArrayList<>();
            ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
            String url = "http://img.carlink.example/v/agent.aac";
            agent.sendToChannel(chat.channelId, "groupVoice", Map.of("vt", "aac", "sn", "救援小钱", "sh", "",
                    "vu", List.of(Map.of("idx", 1, "url", url, "vl", "2"))));
            View row = StartRun.until(() -> chat.chatRecyclerView.getChildCount() == 1 ? chat.chatRecyclerView.getChildAt(0) : null);
            assertEquals(View.VISIBLE, row.findViewById(R.id.voice_left).getVisibility());
            row.findViewById(R.id.voice_content).performClick();
            assertTrue(StartRun.untilTrue(() -> plays(players, url)));
        }
    }

    @Test
    public void leavingTheChannelTellsTheAgentAndForgetsItHere() throws Exception {
        try (StartRun.Peer agent = new StartRun.Peer("13800000452", "agent123", "救援小李")) {
            String tow = ServiceEndpoints.addProvider("road-6", "道路救援", "拖车六号", agent.account.accountID, 31.2304, 121.4737);
            ServiceChatActivity chat = consult("13800000451", tow, "拖车六号");
            StartRun.until(() -> chat.userList.size() == 2 && !chat.channelId.isEmpty());
            String me = chat.userList.get(0).getAccountId();
            Activity kept = Robolectric.buildActivity(MoreChatActivity.class).setup().get();
            assertTrue(StartRun.until(() -> StartRun.texts(kept.findViewById(R.id.group_list))).contains("拖车六号"));

            chat.findViewById(R.id.bt_actionbar_right).performClick();
            Activity more = Robolectric.buildActivity(ServiceMoreUserActivity.class, nextStarted(chat)).setup().get();
            assertTrue(StartRun.until(() -> StartRun.texts(more.findViewById(R.id.service_list_recyclerView))).contains("救援小李"));
            more.findViewById(R.id.tuichupindao).performClick();
            StartRun.until(more::isFinishing);
            assertEquals(ServiceChannelActivity.class.getName(), nextStarted(more).getComponent().getClassName());
            assertEquals(List.of(agent.account.accountID), ServiceEndpoints.members(me, tow));
            assertTrue(agent.frame("\"st\":0").contains(me));
            Activity groups = Robolectric.buildActivity(MoreChatActivity.class).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(!StartRun.texts(groups.findViewById(R.id.group_list)).contains("拖车六号"));
        }
    }

    @Test
    public void endingTheGroupDissolvesTheChannelAndForgetsItHere() throws Exception {
        try (StartRun.Peer agent = new StartRun.Peer("13800000492", "agent123", "救援小郑")) {
            String tow = ServiceEndpoints.addProvider("road-10", "道路救援", "拖车十号", agent.account.accountID, 31.2304, 121.4737);
            ServiceChatActivity chat = consult("13800000491", tow, "拖车十号");
            StartRun.until(() -> chat.userList.size() == 2 && !chat.channelId.isEmpty());
            String me = chat.userList.get(0).getAccountId();

            chat.findViewById(R.id.bt_actionbar_right).performClick();
            Activity more = Robolectric.buildActivity(ServiceMoreUserActivity.class, nextStarted(chat)).setup().get();
            more.findViewById(R.id.jieshuqunliao).performClick();
            StartRun.until(more::isFinishing);
            assertEquals(ServiceChannelActivity.class.getName(), nextStarted(more).getComponent().getClassName());
            assertTrue(ServiceEndpoints.members(me, tow).isEmpty());
            Activity groups = Robolectric.buildActivity(MoreChatActivity.class).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(!StartRun.texts(groups.findViewById(R.id.group_list)).contains("拖车十号"));
        }
    }

    @Test
    public void aServiceNotChosenDoesNotOpenAndAnUnknownOneCannotBeChosen() throws Exception {
        try (StartRun.Peer agent = new StartRun.Peer("13800000432", "agent123", "救援小孙")) {
            String tow = ServiceEndpoints.addProvider("road-4", "道路救援", "拖车", agent.account.accountID, 31.2304, 121.4737);
            Backend.Account me = Backend.start().addAccount("13800000431", "drive123");
            StartRun.signedIn(me.mobile, "drive123");
            assertTrue(!"0".equals(NetWrapper.addUserServeList("sp-none").code));

            Activity chat = Robolectric.buildActivity(ServiceChatActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                    ServiceChatActivity.class).putExtra("groupId", tow).putExtra("tiitle", "拖车")).setup().get();
            StartRun.until(chat::isFinishing);
            assertEquals("连接失败，请重新尝试！", ShadowToast.getTextOfLatestToast());
            assertTrue(ServiceEndpoints.members(me.accountID, tow).isEmpty());
            assertTrue(ServiceEndpoints.chosen(me.accountID).isEmpty());
        }
    }
}
