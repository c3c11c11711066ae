package org.cyridor.hello;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyridor.library.profile.MtNetUtil;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.io.InputStream;
import java.net.URL;

import backend.Backend;
import backend.SignInEndpoints;

import org.cyridor.hello.imchat.ImMainActivity;
import org.cyridor.oauth.R;
import org.cyridor.oauth.ui.JMLoginActivity;
import org.cyridor.oauth.ui.UserInfoThirdActivity;
import org.cyridor.oauth.ui.WebActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The sign-in module's jobs, each from its screen: code sign-in, register, reset, WeChat binding, terms. */
@RunWith(BackendRunner.class)
public class SignInTest {
    private static JMLoginActivity signInScreen() {
        return Robolectric.buildActivity(JMLoginActivity.class).setup().get();
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** Types the mobile, asks for a code and returns the one the backend sent to it. */
    private static String askCode(Activity screen, Backend backend, String mobile) throws Exception {
        type(screen, R.id.input_phone, mobile);
        screen.findViewById(R.id.code_text).performClick();
        return StartRun.until(() -> backend.lastVerifyCode(mobile));
    }

    private static Boolean latestToastIs(String text) {
        return text.equals(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void signInWithAnSmsCode() throws Exception {
        Backend backend = Backend.start();
        Backend.Account account = backend.addAccount("13800000021", "drive123");
        JMLoginActivity screen = signInScreen();
        screen.findViewById(R.id.code_login).performClick();

        // no number: the screen refuses before asking the server
        screen.findViewById(R.id.code_text).performClick();
        assertTrue(StartRun.until(() -> latestToastIs("手机号不能为空！")));

        type(screen, R.id.input_code, askCode(screen, backend, "13800000021"));
        screen.findViewById(R.id.login_register).performClick();
        assertTrue(StartRun.follow(screen) instanceof ImMainActivity);
        assertEquals(account.accountID, MtNetUtil.getInstance().getAccountID());
        assertEquals(account.tokenCode, MtNetUtil.getInstance().getTokenCode());
    }

    @Test
    public void registerWithACodeThenSignInWithThePassword() throws Exception {
        Backend backend = Backend.start();
        JMLoginActivity screen = signInScreen();
        screen.findViewById(R.id.tv_switch_state).performClick();
        String code = askCode(screen, backend, "13800000022");
        type(screen, R.id.imput_password, "newdrive1");
        type(screen, R.id.input_code, code);
        screen.findViewById(R.id.login_register).performClick();
        assertTrue(StartRun.follow(screen) instanceof ImMainActivity);
        Backend.Account account = backend.accountByMobile("13800000022");
        assertEquals(account.accountID, MtNetUtil.getInstance().getAccountID());

        // the number can't register twice
        JMLoginActivity again = signInScreen();
        again.findViewById(R.id.tv_switch_state).performClick();
        type(again, R.id.input_phone, "13800000022");
        again.findViewById(R.id.code_text).performClick();
        assertTrue(StartRun.until(() -> latestToastIs("该手机号已注册")));

        assertTrue(StartRun.follow(StartRun.signIn(signInScreen(), "13800000022", "newdrive1")) instanceof ImMainActivity);
        assertEquals(account.accountID, MtNetUtil.getInstance().getAccountID());
    }

    @Test
    public void resetThePasswordWithACodeThenOnlyTheNewOneSignsIn() throws Exception {
        Backend backend = Backend.start();
        Backend.Account account = backend.addAccount("13800000023", "old12345");
        JMLoginActivity screen = signInScreen();
        screen.findViewById(R.id.forget_password).performClick();
        String code = askCode(screen, backend, "13800000023");
        type(screen, R.id.imput_password, "new12345");
        type(screen, R.id.input_code, code);
        screen.findViewById(R.id.login_register).performClick();
        assertTrue(StartRun.until(() -> latestToastIs("密码修改成功，请重新登录")));

        assertSame(screen, StartRun.follow(StartRun.signIn(screen, "13800000023", "old12345")));
        assertTrue(latestToastIs("密码错误"));
        assertTrue(StartRun.follow(StartRun.signIn(screen, "13800000023", "new12345")) instanceof ImMainActivity);
        assertEquals(account.accountID, MtNetUtil.getInstance().getAccountID());
    }

    /** What WeChat does when its user answers the sign-in request: it opens the app's WXEntryActivity with the answer. */
    private static void weChatAnswers(Activity screen, String code) throws Exception {
        SendAuth.Resp answer = new SendAuth.Resp();
        answer.transaction = WechatCodeUtil.WECHAT_TRANSACTION_LOGIN;
        answer.code = code;
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = screen.getPackageName();
        args.content = "weixin://sendresp";
        args.bundle = new Bundle();
        answer.toBundle(args.bundle);
        args.bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.send(screen, args);
    }

    @Test
    public void weChatSignInBindsAMobileWithACode() throws Exception {
        Backend backend = Backend.start();
        Activity screen = StartRun.signedOutStart();
        View weChat = screen.findViewById(R.id.thirdlogin_layout);
        assertEquals(View.VISIBLE, weChat.getVisibility());
        weChat.performClick();

        // an empty code changes nothing
        weChatAnswers(screen, "");
        assertSame(screen, StartRun.follow(screen));
        // a code WeChat's server refuses (used or expired) is told, and the loading no longer blocks the screen
        weChatAnswers(screen, "used-code");
        assertSame(screen, StartRun.follow(screen));
        assertTrue(StartRun.until(() -> latestToastIs("微信登录失败,请稍后重试")));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        weChatAnswers(screen, SignInEndpoints.weChatCode("oWx0000024", "路上的风"));
        // the exchange and the profile are asked in turn on the network threads
        Activity[] at = {screen};
        Activity bind = StartRun.until(() -> (at[0] = StartRun.follow(at[0])) instanceof UserInfoThirdActivity ? at[0] : null);
        type(bind, R.id.input_code, askCode(bind, backend, "13800000024"));
        bind.findViewById(R.id.enter_text).performClick();

        Activity main = StartRun.follow(bind);
        assertTrue(main instanceof ImMainActivity);
        Backend.Account account = backend.accountByMobile("13800000024");
        assertEquals("oWx0000024", account.wxAccount);
        assertEquals("路上的风", account.nickname);
        assertEquals(account.accountID, MtNetUtil.getInstance().getAccountID());

        // the avatar the app sent (WeChat's user has none: the default icon) shows on the driving screen
        Bitmap sent;
        try (InputStream in = new URL(account.headPic).openStream()) {
            sent = BitmapFactory.decodeStream(in);
        }
        ImageView avatar = StartRun.drivingScreen(main).findViewById(org.cyridor.hello.R.id.circle_view);
        // (the placeholder and the error icon are shapes; Glide scales the picture to the view, keeping its proportions)
        assertTrue(StartRun.untilTrue(() -> {
            Bitmap shown = avatar.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) avatar.getDrawable()).getBitmap() : null;
            return shown != null && shown.getWidth() * sent.getHeight() == shown.getHeight() * sent.getWidth();
        }));
    }

    @Test
    public void theTermsAndPrivacyLinksOpenTheirPages() throws Exception {
        Backend.start();
        JMLoginActivity screen = signInScreen();
        TextView links = screen.findViewById(R.id.yinsitiaokuan);
        String[][] pages = {{"《用户协议》", "SYS_USER_AGREEMENT_URL", "用户协议"}, {"《隐私条款》", "SYS_PRIVACY_POLICY_URL", "隐私条款"}};
        for (String[] page : pages) {
            tap(links, links.getText().toString().indexOf(page[0]) + 2);
            Intent opened = shadowOf(screen).getNextStartedActivity();
            assertEquals(WebActivity.class.getName(), opened.getComponent().getClassName());
            WebActivity web = Robolectric.buildActivity(WebActivity.class, opened).setup().get();
            assertEquals(page[2], ((TextView) web.findViewById(R.id.actionbar_title)).getText().toString());
            WebView view = web.findViewById(R.id.web_info);
            assertEquals(SignInEndpoints.parameter(page[1]), StartRun.until(() -> shadowOf(view).getLastLoadedUrl()));
        }
    }

    /** What the link movement does when a finger lifts over the character at offset: the first link there is clicked. */
    private static void tap(TextView view, int offset) {
        ((Spanned) view.getText()).getSpans(offset, offset, ClickableSpan.class)[0].onClick(view);
    }
}
