package org.cyridor.hello;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager2.widget.ViewPager2;

import com.androidkun.xtablayout.XTabLayout;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.cyridor.library.gps.Gps;
import com.cyridor.library.profile.MtNetUtil;
import com.cyridor.library.yun.PersistenceProfile;
import com.cyridor.library.yun.gps.TracingRoute;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import backend.Backend;
import backend.HomeEndpoints;

import org.cyridor.hello.chat.ChatActivity;
import org.cyridor.hello.chat.WebShopActivity;
import org.cyridor.hello.chat.model.TrafficJamMediaModel;
import org.cyridor.hello.chat.myactivity.CrowdPointActivity;
import org.cyridor.hello.chat.myactivity.DrivingLoggerHallActivity;
import org.cyridor.hello.chat.myactivity.FreightRecordHallActivity;
import org.cyridor.hello.chat.myactivity.RoadDetailActivity;
import org.cyridor.hello.chat.myactivity.UserMediaActivity;
import org.cyridor.hello.chat.myfragment.BaseFragmentStatePagerAdapter;
import org.cyridor.hello.chat.myfragment.TuijianFragment;
import org.cyridor.hello.imchat.ImMainActivity;
import org.cyridor.hello.service.ServiceMapLocationActivity;
import org.cyridor.hello.service.model.ServiceUserInfo;
import org.cyridor.hello.util.StateData;
import org.cyridor.hello.util.Utils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(BackendRunner.class)
public class HomeTest {
    private static final Intent LAUNCH = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);

    /** No one signed in (singletons outlive a test, preferences don't). */
    private static void signedOut() {
        PersistenceProfile.getInstance().clear(MtApplication.getInstance());
        MtNetUtil.getInstance().setAccountID(null);
        MtNetUtil.getInstance().setAccessToken(null);
    }

    /** A new account signed in from a cold start: the main screens, on the home tab. */
    private static Activity signedIn(String mobile) throws Exception {
        Backend.start().addAccount(mobile, "drive123");
        signedOut();
        Activity start = StartRun.follow(Robolectric.buildActivity(AdActivity.class, LAUNCH).setup().get());
        return StartRun.follow(StartRun.signIn(start, mobile, "drive123"));
    }

    /** The device's last known position, location allowed. */
    private static void standAt(LatLng at) {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(at.latitude);
        fix.setLongitude(at.longitude);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    /** Runs the main looper (and its clock) until the condition holds; answers come on other threads. */
    private static void until(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 50 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A phone that has not located itself yet: the driving screen's permissions granted, its GPS
     * track (a singleton an earlier test may have started) stopped and without a fix.
     */
    private static LocationManager noFixYet() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Gps.getInstance().stop();
        TracingRoute.requestPicLocation().reset();
        return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    }

    private static Location fix(String provider, double lat, double lng) {
        Location fix = new Location(provider);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setTime(System.currentTimeMillis());
        return fix;
    }

    /** The map of the driving screen's map fragment (its view is made in code). */
    private static MapView chatMap(Activity chat) throws InterruptedException {
        StartRun.untilTrue(() -> chat.findViewById(R.id.map_chat) != null);
        return (MapView) ((ViewGroup) chat.findViewById(R.id.map_chat)).getChildAt(0);
    }

    /** Taps the point on the map until a pop shows the text in the view (its marker comes from other threads). */
    private static boolean tapUntilShown(MapView map, LatLng at, int id, String text) throws InterruptedException {
        BooleanSupplier shown = () -> {
            PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            return pop != null && pop.isShowing() && pop.getContentView().findViewById(id) != null
                    && text.equals(text(pop.getContentView(), id));
        };
        until(() -> {
            StartRun.tapMarker(map, at);
            return shown.getAsBoolean();
        });
        return shown.getAsBoolean();
    }

    private static Intent nextStarted(Activity from) {
        return shadowOf(from.getApplication()).getNextStartedActivity();
    }

    private static LatLng mean(LatLng... points) {
        double lat = 0;
        double lng = 0;
        for (LatLng p : points) {
            lat += p.latitude;
            lng += p.longitude;
        }
        return new LatLng(lat / points.length, lng / points.length);
    }

    private static RecyclerView rows(Fragment page) {
        return page.getView().findViewById(R.id.jm_recycleview);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** What the web view inside the app's X5 web view last loaded. */
    private static String loaded(View x5) {
        return shadowOf((WebView) ((com.tencent.smtt.sdk.WebView) x5).getView()).getLastLoadedUrl();
    }

    @Test
    public void recommendedTabShowsTheVideosTheServerHolds() throws Exception {
        Backend backend = Backend.start();
        HomeEndpoints.get().clear();
        Backend.Account author = backend.addAccount("13800000301", "film123");
        long now = System.currentTimeMillis() / 1000;
        HomeEndpoints.get().addVideo(author.accountID, "https://media.carchat.example/v/older.mp4", "长江路", 45, 2, now - 600);
        long newest = HomeEndpoints.get().addVideo(author.accountID, "https://media.carchat.example/v/newest.mp4", "黄河路", 60, 2, now - 60);

        Activity main = signedIn("13800000302");
        ViewPager2 feed = main.findViewById(R.id.viewpager2);
        until(() -> feed.getAdapter().getItemCount() == 2);
        assertEquals(2, feed.getAdapter().getItemCount());
        View first = ((RecyclerView) feed.getChildAt(0)).getLayoutManager().findViewByPosition(0);
        assertEquals("13800000301", text(first, R.id.tv_remind_title));
        assertEquals("#黄河路　#自动拍摄　#车速60km/h", text(first, R.id.tv_tip));

        // a tap on the heart likes the video: the server holds the like, the page shows its count
        first.findViewById(R.id.rl_like).performClick();
        until(() -> "1".equals(text(first, R.id.tv_like_count)));
        assertEquals("1", text(first, R.id.tv_like_count));
        assertEquals(List.of(MtNetUtil.getInstance().getAccountID()), HomeEndpoints.get().likes(newest));
    }

    @Test
    public void recommendedTabLoadsTheNextPageAtItsLastVideo() throws Exception {
        Backend backend = Backend.start();
        HomeEndpoints.get().clear();
        Backend.Account author = backend.addAccount("13800000321", "film123");
        long now = System.currentTimeMillis() / 1000;
        for (int i = 1; i <= 12; i++) {
            HomeEndpoints.get().addVideo(author.accountID, "https://media.carchat.example/v/" + i + ".mp4", "路" + i, 40, 2, now - 60 * i);
        }
        Activity main = signedIn("13800000322");
        ViewPager2 feed = main.findViewById(R.id.viewpager2);
        until(() -> feed.getAdapter().getItemCount() == 10);
        assertEquals(10, feed.getAdapter().getItemCount());

        // swiping up page by page: reaching the tenth, the last loaded, asks for the ones after it
        for (int i = 1; i <= 9; i++) {
            feed.setCurrentItem(i, false);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        until(() -> feed.getAdapter().getItemCount() == 12);
        assertEquals(12, feed.getAdapter().getItemCount());
        feed.setCurrentItem(10, false);
        shadowOf(Looper.getMainLooper()).idle();
        View eleventh = ((RecyclerView) feed.getChildAt(0)).getLayoutManager().findViewByPosition(10);
        assertEquals("#路11　#自动拍摄　#车速40km/h", text(eleventh, R.id.tv_tip));
    }

    @Test
    public void recommendedTabRefusedOnceLoadsOnTheNextPull() throws Exception {
        Backend backend = Backend.start();
        HomeEndpoints.get().clear();
        Backend.Account author = backend.addAccount("13800000325", "film123");
        long now = System.currentTimeMillis() / 1000;
        HomeEndpoints.get().addVideo(author.accountID, "https://media.carchat.example/v/r1.mp4", "路1", 40, 2, now - 60);
        Activity main = signedIn("13800000326");
        ViewPager2 feed = main.findViewById(R.id.viewpager2);
        until(() -> feed.getAdapter().getItemCount() == 1);
        SwipeRefreshLayout.OnRefreshListener pull = ReflectionHelpers.getField(ReflectionHelpers.getField(main, "mainFragment"), "tuijianFragment");

        // a pull the server refuses (the session has ended), then one it answers
        Backend.Account me = backend.accountByMobile("13800000326");
        String tokenCode = me.tokenCode;
        String accessToken = me.accessToken;
        synchronized (backend) {
            me.tokenCode = "ended";
            me.accessToken = "ended";
        }
        pull.onRefresh();
        StartRun.until(() -> StartRun.threadsIn(f -> f.getClassName().startsWith(TuijianFragment.class.getName() + "$")) == 0);
        shadowOf(Looper.getMainLooper()).idle();
        synchronized (backend) {
            me.tokenCode = tokenCode;
            me.accessToken = accessToken;
        }
        HomeEndpoints.get().addVideo(author.accountID, "https://media.carchat.example/v/r2.mp4", "路2", 40, 2, now - 30);
        pull.onRefresh();
        until(() -> feed.getAdapter().getItemCount() == 2);
        assertEquals(2, feed.getAdapter().getItemCount());
    }

    @Test
    public void recommendedTabHoldsTheBulletCommentsOfTheVideoPlayingOnly() throws Exception {
        Backend backend = Backend.start();
        HomeEndpoints.get().clear();
        Backend.Account author = backend.addAccount("13800000323", "film123");
        long now = System.currentTimeMillis() / 1000;
        for (int i = 1; i <= 3; i++) {
            long mid = HomeEndpoints.get().addVideo(author.accountID, "https://media.carchat.example/v/b" + i + ".mp4", "路" + i, 40, 2, now - 60 * i);
            HomeEndpoints.get().addBarrage(mid, 3, "第" + i + "个视频的弹幕");
        }
        Activity main = signedIn("13800000324");
        ViewPager2 feed = main.findViewById(R.id.viewpager2);
        Map<Integer, List<String>> bullets = ReflectionHelpers.getField(ReflectionHelpers.getField(
                ReflectionHelpers.getField(main, "mainFragment"), "tuijianFragment"), "barrageMap");
        until(() -> List.of("第1个视频的弹幕").equals(bullets.get(3)));

        // on to the second video and at once to the third: the backend answers nothing while the
        // test holds it, so the second's comments come after the third has started
        synchronized (HomeEndpoints.get()) {
            feed.setCurrentItem(1, false);
            shadowOf(Looper.getMainLooper()).idle();
            feed.setCurrentItem(2, false);
            shadowOf(Looper.getMainLooper()).idle();
            StartRun.until(() -> StartRun.threadsIn(f -> f.getMethodName().equals("getMediaBarrage")) == 2);
        }
        // both answers taken in by the feed's background tasks
        StartRun.until(() -> StartRun.threadsIn(f -> f.getClassName().startsWith(TuijianFragment.class.getName() + "$")) == 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("第3个视频的弹幕"), bullets.get(3));
    }

    @Test
    public void crowdTabMarksTheReportsOfTheShownAreaNearOnesAsOne() throws Exception {
        Backend backend = Backend.start();
        HomeEndpoints.get().clear();
        Backend.Account driver = backend.addAccount("13800000311", "film123");
        long now = System.currentTimeMillis() / 1000;
        // GPS positions: two reports a few metres apart, one 200 m east, one in another city
        HomeEndpoints.get().addReport(driver.accountID, "黄河路", 30.2800, 120.1500, 3, 8, now - 60, "https://media.carchat.example/j/1.mp4");
        HomeEndpoints.get().addReport(driver.accountID, "黄河路", 30.2801, 120.1501, 1, 25, now - 120, "https://media.carchat.example/j/2.mp4");
        HomeEndpoints.get().addReport(driver.accountID, "黄河路", 30.2800, 120.1520, 0, 55, now - 180, "https://media.carchat.example/j/3.mp4");
        HomeEndpoints.get().addReport(driver.accountID, "长江路", 31.2300, 121.4700, 2, 5, now - 60, "https://media.carchat.example/j/4.mp4");
        LatLng near1 = Utils.conversionCoordinates(30.2800, 120.1500);
        LatLng near2 = Utils.conversionCoordinates(30.2801, 120.1501);
        LatLng east = Utils.conversionCoordinates(30.2800, 120.1520);
        standAt(near1);

        Activity main = signedIn("13800000312");
        ((XTabLayout) main.findViewById(R.id.xTablayout)).getTabAt(1).select();
        MapView map = main.findViewById(R.id.mapView);
        until(() -> map.getMap().getMapStatus().zoom == 16f);
        assertEquals(near1.latitude, map.getMap().getMapStatus().target.latitude, 1e-9);
        main.findViewById(R.id.tv_search).performClick();
        until(() -> !ShadowDialog.getLatestDialog().isShowing());

        // the two near reports share one marker, which opens both as a crowd point
        StartRun.tapMarker(map, mean(near1, near2));
        Intent crowd = nextStarted(main);
        assertEquals(CrowdPointActivity.class.getName(), crowd.getComponent().getClassName());
        List<TrafficJamMediaModel> both = crowd.getParcelableArrayListExtra("traffics");
        assertEquals(List.of(8, 25), List.of(both.get(0).getMeanSpeed(), both.get(1).getMeanSpeed()));
        // the one to the east keeps its own marker, which opens its road
        StartRun.tapMarker(map, east);
        Intent road = nextStarted(main);
        assertEquals(RoadDetailActivity.class.getName(), road.getComponent().getClassName());
        assertEquals(55, ((TrafficJamMediaModel) road.getParcelableExtra("model")).getMeanSpeed());

        // zoomed out, all three come within reach of each other: one marker
        map.getMap().setMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().zoom(13).build()));
        shadowOf(Looper.getMainLooper()).idle();
        StartRun.tapMarker(map, mean(near1, near2, east));
        List<TrafficJamMediaModel> all = nextStarted(main).getParcelableArrayListExtra("traffics");
        assertEquals(3, all.size());
    }

    @Test
    public void crowdPointOpensItsRoadWithAllTheRoadsReports() throws Exception {
        Backend backend = Backend.start();
        HomeEndpoints.get().clear();
        Backend.Account driver = backend.addAccount("13800000331", "film123");
        long now = System.currentTimeMillis() / 1000;
        HomeEndpoints.get().addReport(driver.accountID, "珠江路", 30.2800, 120.1500, 3, 8, now - 60, "https://media.carchat.example/j/5.mp4");
        HomeEndpoints.get().addReport(driver.accountID, "珠江路", 30.2801, 120.1501, 1, 25, now - 120, "https://media.carchat.example/j/6.mp4");
        HomeEndpoints.get().addReport(driver.accountID, "珠江路", 30.2900, 120.1600, 0, 55, now - 180, "https://media.carchat.example/j/7.mp4");
        HomeEndpoints.get().addReport(driver.accountID, "淮河路", 30.2800, 120.1500, 0, 60, now - 60, "https://media.carchat.example/j/8.mp4");
        Activity main = signedIn("13800000332");

        // the crowd point as the map hands it on: the two reports of its marker
        ArrayList<TrafficJamMediaModel> marker = new ArrayList<>();
        for (int[] congestionAndSpeed : new int[][]{{3, 8}, {1, 25}}) {
            TrafficJamMediaModel m = new TrafficJamMediaModel();
            m.setRoadName("珠江路");
            m.setSlat(30.2800);
            m.setSlng(120.1500);
            m.setCongestion(congestionAndSpeed[0]);
            m.setMeanSpeed(congestionAndSpeed[1]);
            m.setMtime((int) now - 60);
            marker.add(m);
        }
        Activity point = Robolectric.buildActivity(CrowdPointActivity.class,
                new Intent(main, CrowdPointActivity.class).putParcelableArrayListExtra("traffics", marker)).setup().get();
        RecyclerView list = point.findViewById(R.id.dd_recycleview);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(List.of("珠江路", "拥堵", "8km/h"), StartRun.texts(list.getChildAt(0)).subList(0, 3));
        assertEquals(List.of("珠江路", "缓行", "25km/h"), StartRun.texts(list.getChildAt(1)).subList(0, 3));
        list.getChildAt(1).performClick();

        // the road: every report of it the server holds, by congestion, numbered on the map
        Activity detail = Robolectric.buildActivity(RoadDetailActivity.class, nextStarted(point)).setup().get();
        BaseFragmentStatePagerAdapter tabs = (BaseFragmentStatePagerAdapter) ((ViewPager) detail.findViewById(R.id.vp_road_detail)).getAdapter();
        until(() -> rows(tabs.getItem(2)).getAdapter().getItemCount() > 0);
        assertEquals("珠江路", text(detail.getWindow().getDecorView(), R.id.tv_title));
        assertEquals(List.of("拥堵", "缓行", "畅通"), List.of(tabs.getPageTitle(0), tabs.getPageTitle(1), tabs.getPageTitle(2)));
        assertEquals(List.of(1, 1, 1), List.of(rows(tabs.getItem(0)).getAdapter().getItemCount(),
                rows(tabs.getItem(1)).getAdapter().getItemCount(), rows(tabs.getItem(2)).getAdapter().getItemCount()));
        assertEquals("55km/h", text(rows(tabs.getItem(2)).getChildAt(0), R.id.tv_speed));
        MapView map = detail.findViewById(R.id.mapView);
        LatLng newest = Utils.conversionCoordinates(30.2800, 120.1500);
        assertEquals(newest.longitude, map.getMap().getMapStatus().target.longitude, 1e-9);

        // a tap on a row of a list shows its place on the map
        rows(tabs.getItem(2)).getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        LatLng clear = Utils.conversionCoordinates(30.2900, 120.1600);
        assertEquals(clear.longitude, map.getMap().getMapStatus().target.longitude, 1e-9);
        assertEquals(20f, map.getMap().getMapStatus().zoom, 0f);
    }

    @Test
    public void drawerOpensTheHallsAndTheShop() throws Exception {
        Backend.start();
        Activity main = signedIn("13800000341");

        main.findViewById(R.id.view_backup).performClick();
        Intent hallIntent = nextStarted(main);
        assertEquals(FreightRecordHallActivity.class.getName(), hallIntent.getComponent().getClassName());
        Activity hall = Robolectric.buildActivity(FreightRecordHallActivity.class, hallIntent).setup().get();
        hall.findViewById(R.id.rl_card_record).performClick();
        // the main screens come back on their web page, which goes to the insurance route once loaded
        Activity web = Robolectric.buildActivity(ImMainActivity.class, nextStarted(hall)).setup().get();
        assertEquals(2, ((ViewPager) web.findViewById(R.id.no_scroll_view_pager)).getCurrentItem());
        WebView page = (WebView) ((com.tencent.smtt.sdk.WebView) web.findViewById(R.id.web_view)).getView();
        shadowOf(page).getWebChromeClient().onProgressChanged(page, 100);
        assertEquals("javascript:web_redirectToUrl('/cargoInsSign')", shadowOf(page).getLastEvaluatedJavascript());

        main.findViewById(R.id.view_driving_logger).performClick();
        Activity logger = Robolectric.buildActivity(DrivingLoggerHallActivity.class, nextStarted(main)).setup().get();
        logger.findViewById(R.id.tv_start).performClick();
        assertEquals(ChatActivity.class.getName(), nextStarted(logger).getComponent().getClassName());
        assertTrue(logger.isFinishing());

        // the shop signs the account's mobile in with a token from the server and opens its page
        main.findViewById(R.id.tv_shop).performClick();
        Intent shopIntent = nextStarted(main);
        assertEquals("13800000341", shopIntent.getStringExtra(WebShopActivity.KEY_SHOP_PHONENUMBER));
        Activity shop = Robolectric.buildActivity(WebShopActivity.class, shopIntent).setup().get();
        View x5 = shop.findViewById(R.id.x5Webview);
        until(() -> loaded(x5) != null);
        String token = HomeEndpoints.get().storeToken("13800000341");
        assertEquals("http://127.0.0.1:" + Backend.start().httpPort() + "/store/login?token=" + token, loaded(x5));
    }

    @Test
    public void userMediaScreenHasItsVideoPostAndLikeTabs() {
        Activity media = Robolectric.buildActivity(UserMediaActivity.class).setup().get();
        XTabLayout tabs = media.findViewById(R.id.user_xtablayout);
        assertEquals(3, tabs.getTabCount());
        assertEquals(List.of("视频", "帖子", "喜欢"), List.of(tabs.getTabAt(0).getText(), tabs.getTabAt(1).getText(), tabs.getTabAt(2).getText()));
    }

    @Test
    public void roadAndShopSayWhyTheServerRefusesSomeoneNotSignedIn() throws Exception {
        Backend.start();
        signedOut();
        TrafficJamMediaModel road = new TrafficJamMediaModel();
        road.setRoadName("黄河路");
        Activity detail = Robolectric.buildActivity(RoadDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RoadDetailActivity.class).putExtra("model", road)).setup().get();
        // the app's own toast (a view) shows the server's answer as it came
        until(() -> ShadowToast.getLatestToast() != null);
        assertTrue(text(ShadowToast.getLatestToast().getView(), R.id.tv_alarm_text).contains("安全令牌匹配失败"));
        assertEquals(0, rows(((BaseFragmentStatePagerAdapter) ((ViewPager) detail.findViewById(R.id.vp_road_detail)).getAdapter()).getItem(0)).getAdapter().getItemCount());

        Activity shop = Robolectric.buildActivity(WebShopActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WebShopActivity.class).putExtra(WebShopActivity.KEY_SHOP_PHONENUMBER, "13800000351")).setup().get();
        until(() -> "身份信息初始化错误，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("身份信息初始化错误，请稍后再试", ShadowToast.getTextOfLatestToast());
        assertNull(loaded(shop.findViewById(R.id.x5Webview)));
        assertNull(HomeEndpoints.get().storeToken("13800000351"));
    }

    @Test
    public void navigationPopOpensTheChosenMapAppAtTheMembersPosition() throws Exception {
        // a member of the service channel, as the channel's user-state message stored him
        ServiceUserInfo member = new ServiceUserInfo();
        member.setAccountId("2000042");
        member.setChannelId("svc-nav");
        member.setUserName("老张");
        member.setUserHead("");
        member.setLat("31.2304");
        member.setLng("121.4737");
        member.save();
        PackageInfo amap = new PackageInfo();
        amap.packageName = "com.autonavi.minimap";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(amap);

        Activity map = Robolectric.buildActivity(ServiceMapLocationActivity.class,
                new Intent().putExtra("channel_id", "svc-nav")).setup().get();
        until(() -> ((ServiceMapLocationActivity) map).markers.containsKey("2000042"));
        StartRun.tapMarker(((ServiceMapLocationActivity) map).mapView,
                ((ServiceMapLocationActivity) map).markers.get("2000042").getPosition());

        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        RecyclerView apps = pop.getContentView().findViewById(R.id.navigation_rec);
        assertEquals(List.of("高德地图", "百度地图", "腾讯地图"), StartRun.texts(apps));

        // Baidu's map is not installed: the pop says so and opens nothing
        apps.getChildAt(1).findViewById(R.id.channel_image).performClick();
        assertEquals("尚未安装百度地图", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted(map));

        apps.getChildAt(0).findViewById(R.id.channel_image).performClick();
        Intent open = nextStarted(map);
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("com.autonavi.minimap", open.getPackage());
        String route = open.getData().toString();
        assertTrue(route, route.startsWith("androidamap://route?") && route.contains("&dlat=31.2304&dlon=121.4737&"));
    }

    @Test
    public void drivingMapPlacesTheChannelsDriversAndHelpCallsAroundWhereIAm() throws Exception {
        LocationManager location = noFixYet();
        try (StartRun.Peer wang = new StartRun.Peer("13800000361", "other123", "老王");
             StartRun.Peer li = new StartRun.Peer("13800000362", "other123", "老李");
             StartRun.Peer zhao = new StartRun.Peer("13800000363", "other123", "老赵")) {
            wang.join("10000");
            li.join("10000");
            zhao.join("10000");
            Backend.start().addAccount("13800000364", "drive123");
            ChatActivity chat = StartRun.openChat("13800000364", "drive123");
            MapView map = chatMap(chat);
            until(() -> Gps.getInstance().isGpsRunning());

            // the phone's GPS fix: the map follows the track, converted to the map's coordinates
            shadowOf(location).simulateLocation(fix(LocationManager.GPS_PROVIDER, 30.2790, 120.1490));
            LatLng me = Utils.conversionCoordinates(30.2790, 120.1490);
            until(() -> map.getMap().getMapStatus().target.longitude == me.longitude);
            assertEquals(me.longitude, map.getMap().getMapStatus().target.longitude, 1e-9);
            assertEquals(me.latitude, map.getMap().getMapStatus().target.latitude, 1e-9);

            // the drivers' positions, as their devices send them to the channel, become their markers
            long now = System.currentTimeMillis() / 1000;
            wang.sendToChannel("10000", "mygps", Map.of("accountID", wang.account.accountID, "N", 30.2810, "E", 120.1510, "T", now));
            li.sendToChannel("10000", "mygps", Map.of("accountID", li.account.accountID, "N", 30.2700, "E", 120.1400, "T", now));
            assertTrue(tapUntilShown(map, Utils.conversionCoordinates(30.2810, 120.1510), R.id.tv_remind_title, "老王"));
            assertTrue(tapUntilShown(map, Utils.conversionCoordinates(30.2700, 120.1400), R.id.tv_remind_title, "老李"));

            // a call for help gets its own marker, which shows the caller and the trouble
            zhao.sendToChannel("10000", "sos", Map.of("accountID", zhao.account.accountID, "nickName", "老赵",
                    "headPic", "", "phone", "13800000363", "content", "爆胎了", "lat", 30.2750, "lng", 120.1450, "holdTime", -1));
            assertTrue(tapUntilShown(map, Utils.conversionCoordinates(30.2750, 120.1450), R.id.popup_sos_nickname, "老赵"));
            assertEquals("爆胎了", text(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), R.id.popup_sos_desc));
            // the tapped call for help stays on the map: a second tap shows it again
            shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();
            StartRun.tapMarker(map, Utils.conversionCoordinates(30.2750, 120.1450));
            assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        }
    }

    @Test
    public void drivingMapWithoutAGpsFixStartsWhereTheAppLastWasAndTakesTheNetworkFix() throws Exception {
        LocationManager location = noFixYet();
        // where an earlier screen of this run (the crowd tab's single fix) last located the phone
        StateData.setLocation(31.2304, 121.4737);
        Backend.start().addAccount("13800000371", "drive123");
        ChatActivity chat = StartRun.openChat("13800000371", "drive123");
        MapView map = chatMap(chat);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(31.2304, map.getMap().getMapStatus().target.latitude, 0);
        assertEquals(121.4737, map.getMap().getMapStatus().target.longitude, 0);

        // no track fix: the map asks the location client, whose network fix comes in the map's own coordinates
        shadowOf(location).simulateLocation(fix(LocationManager.NETWORK_PROVIDER, 30.2900, 120.1600));
        until(() -> map.getMap().getMapStatus().target.latitude == 30.2900);
        assertEquals(30.2900, map.getMap().getMapStatus().target.latitude, 0);
        assertEquals(120.1600, map.getMap().getMapStatus().target.longitude, 0);
        assertEquals(0, TracingRoute.requestPicLocation().getLat(), 0);
        assertEquals(30.2900, StateData.getLatitude(), 0);
    }
}
