package org.cyridor.hello;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.viewpager.widget.ViewPager;

import com.cyridor.library.profile.MtNetUtil;
import com.cyridor.library.yun.PersistenceProfile;

import backend.Backend;

import org.cyridor.hello.chat.ChatActivity;
import org.cyridor.hello.imchat.ImMainActivity;
import org.cyridor.oauth.ui.JMLoginActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(BackendRunner.class)
public class StartTest {
    private static final Intent LAUNCH = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);

    private static Activity coldStart() throws Exception {
        return StartRun.follow(Robolectric.buildActivity(AdActivity.class, LAUNCH).setup().get());
    }

    @Test
    public void coldStartWithNoOneSignedInShowsSignIn() throws Exception {
        Backend.start();
        // a fresh install: no account held (singletons outlive a test, preferences don't)
        PersistenceProfile.getInstance().clear(MtApplication.getInstance());
        MtNetUtil.getInstance().setAccountID(null);
        MtNetUtil.getInstance().setAccessToken(null);
        assertTrue(coldStart() instanceof JMLoginActivity);
    }

    @Test
    public void signedInStartsReachTheMainTabsAndBackOpensChat() throws Exception {
        Backend.Account account = Backend.start().addAccount("13800000011", "drive123");
        Activity main = StartRun.signInFresh("13800000011", "drive123");

        assertTrue(main instanceof ImMainActivity);
        assertEquals(account.accountID, MtNetUtil.getInstance().getAccountID());
        assertEquals(account.tokenCode, MtNetUtil.getInstance().getTokenCode());
        ViewPager pager = main.findViewById(R.id.no_scroll_view_pager);
        assertEquals(3, pager.getAdapter().getCount());

        // the next cold start goes straight to the main screens
        assertTrue(coldStart() instanceof ImMainActivity);

        main.onBackPressed();
        Intent chat = shadowOf(main.getApplication()).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertTrue(main.isFinishing());
    }
}
