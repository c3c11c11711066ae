package org.cyridor.hello;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import androidx.viewpager.widget.ViewPager;

import com.cyridor.library.profile.MtNetUtil;

import backend.Backend;

import org.cyridor.commonlibrary.aty.ActivityCollector;

import org.cyridor.hello.chat.ChatActivity;
import org.cyridor.hello.imchat.ImMainActivity;
import org.cyridor.oauth.ui.JMLoginActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(BackendRunner.class)
public class StartTest {
    @Test
    public void coldStartWithNoOneSignedInShowsSignIn() throws Exception {
        Backend.start();
        StartRun.noOneSignedIn();
        assertTrue(StartRun.coldStart() instanceof JMLoginActivity);
    }

    @Test
    public void signedInStartsReachTheMainTabsAndBackOpensChat() throws Exception {
        Backend.Account account = Backend.start().addAccount("13800000011", "drive123");
        Activity main = StartRun.signedIn("13800000011", "drive123");

        assertTrue(main instanceof ImMainActivity);
        assertEquals(account.accountID, MtNetUtil.getInstance().getAccountID());
        assertEquals(account.tokenCode, MtNetUtil.getInstance().getTokenCode());
        ViewPager pager = main.findViewById(R.id.no_scroll_view_pager);
        assertEquals(3, pager.getAdapter().getCount());

        // the next cold start goes straight to the main screens
        assertTrue(StartRun.coldStart() instanceof ImMainActivity);

        main.onBackPressed();
        Intent chat = shadowOf(main.getApplication()).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void afterSigningOutTheLauncherLeadsToSignIn() throws Exception {
        Backend.start().addAccount("13800000012", "drive123");
        Activity main = StartRun.signedIn("13800000012", "drive123");
        main.findViewById(R.id.tv_logout).performClick();
        assertTrue(StartRun.follow(main) instanceof JMLoginActivity);
        assertTrue(StartRun.coldStart() instanceof JMLoginActivity);
    }

    @Test
    public void aPushTappedWhileClosedOpensTheWebTabOnItsRouteOnceStarted() throws Exception {
        Backend.start().addAccount("13800000013", "drive123");
        StartRun.signedIn("13800000013", "drive123");
        ActivityCollector.getInstance().finishActivity(ImMainActivity.class);
        UMActivity push = Robolectric.buildActivity(UMActivity.class).setup().get();
        push.onMessage(new Intent().putExtra("body", "{\"extra\":{\"type\":\"web\",\"action\":\"/news/2077\"}}"));

        Activity main = StartRun.follow(push);
        assertTrue(main instanceof ImMainActivity);
        assertEquals(2, ((ViewPager) main.findViewById(R.id.no_scroll_view_pager)).getCurrentItem());
        WebView web = (WebView) ((com.tencent.smtt.sdk.WebView) main.findViewById(R.id.web_view)).getView();
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().contains("web_redirectToUrl('/news/2077')"));
    }
}
