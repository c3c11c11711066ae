/*
 * Runs a phone-number sign-in screen with four modes chosen by current_state: password login,
 * SMS-code login, registration and password reset. It also offers an optional WeChat sign-in.
 * onClick switches modes by rewriting titles, hints and field visibility. On submit it checks the
 * inputs locally, then hands them to the LoginPresenterCompl singleton, which answers through the
 * LoginContract.View callbacks at the end of the class. The WeChat path starts when
 * WechatResultHandler delivers an authorization code: the code is exchanged for tokens, the
 * profile is fetched, the avatar is saved to a file and Base64-encoded, and the openid goes to the
 * presenter, with work moving between the network executor and the main thread.
 */
package org.cyridor.oauth.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.regex.Pattern;

import org.cyridor.commonlibrary.net.CommonClient;
import org.cyridor.commonlibrary.pool.AppExecutors;
import org.cyridor.oauth.JMConfiguration;
import org.cyridor.oauth.R;
import org.cyridor.oauth.log.ALog;
import org.cyridor.oauth.net.NetWrapper;
import org.cyridor.oauth.utils.BitmapUtils;
import org.cyridor.oauth.utils.JMUserUtil;
import org.cyridor.oauth.utils.WechatResultHandler;
import org.cyridor.oauth.utils.WechatResultListener;

/**
 * 登录Activity
 */
public class JMLoginActivity extends AppCompatActivity implements View.OnClickListener, LoginContract.View {

    /**
     * Values of current_state. Each names one of four arrangements of the same views, and both the
     * submit branch and the get-code branch of onClick dispatch on them.
     */
    private static final int NORMAL_LOGIN = 1;
    private static final int CODE_LOGIN = 2;
    private static final int REGISTER_ACCOUNT = 3;
    private static final int CREATE_NEWPASSWORD = 4;
    /**
     * Starts at NORMAL_LOGIN to match the initial texts set in onCreate. The layout is never
     * rebuilt, so every mode change must also rewrite the affected views by hand.
     */
    private int current_state = NORMAL_LOGIN;

    /**
     * Static so callers can configure the screen before launching it. onCreate applies slogan and
     * logo once, so later changes reach only activities created afterwards. A null or empty value
     * keeps the layout's own content.
     */
    private static String slogan;
    private static Drawable logo;
    private TextView tv_code_login, tv_login_title, tv_switch_state, tv_login_text, tv_code;
    private EditText et_input_phone, et_input_password, et_input_code;
    private RelativeLayout rl_code_view, rl_forget_layout;
    private View v_code_line, v_password_line;
    private String inputPhone, inputPassword, inputCode;

    /**
     * Read only in onCreate to show or hide the third-party login row. It defaults to false.
     */
    private static boolean enableWechat;
    /**
     * Profile and token values gathered along the WeChat chain. They are written on background
     * threads and later read by thirdLoginFail, which forwards them as intent extras.
     */
    private String nickname, headimgurl, openid, unionid, access_token, refresh_token;
    private int sex;

    private Context context;
    private CountDownTimer countDownTimer;//倒计时计时器
    boolean isCountDown = false;//判断是否正在进行验证码倒计时

    // 获取access_token
    private String accessTokenUrlTemplate = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=" +
            "APPID&secret=SECRET&code=CODE&grant_type=authorization_code";
    // 获取用户个人信息
    private String userInfoUrlTemplate = "https://api.weixin.qq.com/sns/userinfo?" +
            "access_token=ACCESS_TOKEN&openid=OPENID";
    /**
     * Holds the user-info URL built from the token response. The two templates above contain
     * uppercase placeholders that getCodeRequest and getUserInfoUrl replace with URL-encoded
     * values.
     */
    private String get_user_info_url;

    /**
     * Created while the activity is constructed on the main thread, so it is bound to the main
     * looper. Background work posts UI updates and the avatar step through it.
     */
    private final Handler mHandler = new Handler();
    /**
     * Base64 PNG of the saved avatar, set in checkThirdAccount and passed on as the headPicUrl
     * extra.
     */
    private String headimgBase64;

    /**
     * Static configuration setters; each affects only activities whose onCreate runs after the
     * call.
     */
    public static void setSlogan(String slogan){
        JMLoginActivity.slogan = slogan;
    }
    public static void setLogo(Drawable logo){
        JMLoginActivity.logo = logo;
    }
    /**
     * Takes effect at the next onCreate, which decides whether the WeChat row is shown.
     */
    public static void enableWechat(boolean enable){
        JMLoginActivity.enableWechat = enable;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jma_activity_login);

        // Registers this activity as the presenter's view before any click can reach the
        // presenter, so results come back to the current instance.
        LoginPresenterCompl.getInstance().setLoginContractView(this);
        context = this;
        tv_code_login = (TextView) findViewById(R.id.code_login);
        tv_login_title = (TextView) findViewById(R.id.login_title);
        et_input_phone = (EditText) findViewById(R.id.input_phone);
        rl_code_view = (RelativeLayout) findViewById(R.id.code_view);
        v_code_line = findViewById(R.id.code_line);
        tv_switch_state = (TextView) findViewById(R.id.tv_switch_state);
        et_input_password = (EditText) findViewById(R.id.imput_password);
        et_input_code = (EditText) findViewById(R.id.input_code);
        v_password_line = findViewById(R.id.password_line);
        rl_forget_layout = (RelativeLayout) findViewById(R.id.forget_layout);
        tv_login_text = (TextView) findViewById(R.id.login_text);
        tv_code = (TextView) findViewById(R.id.code_text);
        // Initial switch-link text for NORMAL_LOGIN; the same markup is reapplied whenever the
        // screen returns to password login.
        tv_switch_state.setText(Html.fromHtml("<font color='#AAAAAA'>没有加马账号？</font><font color='#FFC224'>立即注册</font>"));

        ImageView logoImage = findViewById(R.id.logo_img);
        TextView tv_slogan = findViewById(R.id.slogan_text);
        if(!TextUtils.isEmpty(slogan)){
            tv_slogan.setText(slogan);
        }
        if(logo!=null){
            logoImage.setBackground(logo);
        }
        LinearLayout ll_third_login = findViewById(R.id.thirdlogin_layout);
        // INVISIBLE rather than GONE keeps the row's space in the layout, and no click listener is
        // attached when the feature is off.
        if(enableWechat){
            ll_third_login.setVisibility(View.VISIBLE);
            ll_third_login.setOnClickListener(this);
        }else{
            ll_third_login.setVisibility(View.INVISIBLE);
        }

        tv_switch_state.setOnClickListener(this);
        tv_code_login.setOnClickListener(this);
        tv_code.setOnClickListener(this);
        findViewById(R.id.forget_password).setOnClickListener(this);
        findViewById(R.id.login_register).setOnClickListener(this);
        TextView fw_tx = findViewById(R.id.yinsitiaokuan);
        // LinkMovementMethod is needed so the ClickableSpans built by getClickableHtml receive
        // taps.
        fw_tx.setMovementMethod(LinkMovementMethod.getInstance());
        String content = "点击登录注册即代表您同意并接受<a href=\"SYS_USER_AGREEMENT_URL\" >《用户协议》</a>和<a href=\"SYS_PRIVACY_POLICY_URL\">《隐私条款》</a>";
        fw_tx.setText(getClickableHtml(content));

        // The code is posted to mHandler so the loading dialog and URL building run on the main
        // thread whichever thread delivers it. An empty code is ignored and no dialog appears.
        WechatResultHandler.setListener(new WechatResultListener() {
            @Override
            public void onChange(final String code) {
                if(mHandler!=null){
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if(!TextUtils.isEmpty(code)){
                                JMALoading.getInstance().initLoadingDialogAndShow(JMLoginActivity.this,"正在登录中……");
                                // Only the URL is built here; requestAccessToken moves the network
                                // call to the executor.
                                requestAccessToken(getCodeRequest(code));
                            }
                        }
                    });

                }
            }
        });
    }



    /**
     * Parses the consent text as HTML, using compact mode on API 24 and up and the legacy call
     * below that, then swaps each link span for a ClickableSpan. If the parsed text has no links,
     * it returns the original string with literal backslash-n and backslash-r turned into real
     * line breaks, not the parsed text.
     */
    private CharSequence getClickableHtml(String content) {

        Spanned spannedHtml;
        // 兼容24版本
        if (Build.VERSION.SDK_INT >= 24) {
            spannedHtml = Html.fromHtml(content, Html.FROM_HTML_MODE_COMPACT);
        } else {
            spannedHtml = Html.fromHtml(content);
        }
        SpannableStringBuilder clickableHtmlBuilder = new SpannableStringBuilder(spannedHtml);
        // Offsets are read from the builder, which copies the parsed text, so they stay valid when
        // setLinkClickable replaces spans in that same builder.
        URLSpan[] urls = clickableHtmlBuilder.getSpans(0, spannedHtml.length(),
                URLSpan.class);
        if(urls.length == 0){
            content = content.replace("\\n", "\n");
            content = content.replace("\\r", "\r");
            return content;
        }
        for (final URLSpan span : urls) {
            setLinkClickable(clickableHtmlBuilder, span);
        }
        return clickableHtmlBuilder;
    }

    /**
     * Replaces one URLSpan with a ClickableSpan over the same start, end and flags. The URLSpan is
     * removed so a tap runs only this handler, not the default link action.
     */
    private void setLinkClickable(final SpannableStringBuilder clickableHtmlBuilder,
                                  final URLSpan urlSpan) {
        int start = clickableHtmlBuilder.getSpanStart(urlSpan);
        int end = clickableHtmlBuilder.getSpanEnd(urlSpan);
        int flags = clickableHtmlBuilder.getSpanFlags(urlSpan);
        ClickableSpan clickableSpan = new ClickableSpan() {
            public void onClick(View view) {
                // The href value from the markup is passed unchanged as the tag extra for
                // WebActivity.
                String url = urlSpan.getURL();
                Intent intent = new Intent();
                intent.setClass(JMLoginActivity.this, WebActivity.class);
                intent.putExtra("tag", url);
                startActivity(intent);
            }

            // Draws links in blue without an underline, overriding the default link style.
            public void updateDrawState(TextPaint ds) {
                ds.setColor(Color.BLUE);
                ds.setUnderlineText(false);
            }
        };
        clickableHtmlBuilder.removeSpan(urlSpan);
        clickableHtmlBuilder.setSpan(clickableSpan, start, end, flags);
    }


    @Override
    protected void onStart() {
        super.onStart();
    }
    @Override
    protected void onResume() {
        super.onResume();
    }
    @Override
    protected void onPause() {
        super.onPause();
        // Closes the loading dialog whenever the screen leaves the foreground, so a dialog shown
        // for a pending request does not outlive the visible screen.
        JMALoading.getInstance().close();
    }
    @Override
    protected void onStop() {
        super.onStop();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the timer stops tick callbacks from updating tv_code after destruction.
        // Clearing the static listener drops the anonymous listener's reference to this activity.
        closeCountDownTimer();
        WechatResultHandler.setListener(null);
    }


    /**
     * One handler for every registered view, dispatching on view id. Each mode switch clears the
     * code and password fields but keeps the phone number, so the user can change mode without
     * retyping it.
     */
    @Override
    public void onClick(View view) {
        //第三方登录窗口切换（马上注册   返回登录）
        if (view.getId() == R.id.tv_switch_state) {
            // From either login mode the switch link opens registration. It shows the code row and
            // password field and hides the forgot-password row.
            if (current_state == NORMAL_LOGIN || current_state == CODE_LOGIN) {//当前显示为手机号登录 则切换为注册
                current_state = REGISTER_ACCOUNT;
                clearInput();
                tv_login_title.setText("立即注册");
                rl_code_view.setVisibility(View.VISIBLE);
                v_code_line.setVisibility(View.VISIBLE);
                rl_forget_layout.setVisibility(View.GONE);
                et_input_password.setVisibility(View.VISIBLE);
                v_password_line.setVisibility(View.VISIBLE);
                et_input_password.setHint("设置密码");
                tv_login_text.setText("注册");
                tv_switch_state.setText(Html.fromHtml("<font color='#AAAAAA'>已有账号，</font><font color='#FFC224'>返回登录</font>"));

            } else if (current_state == REGISTER_ACCOUNT || current_state == CREATE_NEWPASSWORD) {
                current_state = NORMAL_LOGIN;
                clearInput();
                tv_login_title.setText("手机账户登录");
                rl_code_view.setVisibility(View.GONE);
                v_code_line.setVisibility(View.GONE);
                rl_forget_layout.setVisibility(View.VISIBLE);
                et_input_password.setVisibility(View.VISIBLE);
                v_password_line.setVisibility(View.VISIBLE);
                et_input_password.setHint("密码");
                tv_login_text.setText("登录");
                tv_switch_state.setText(Html.fromHtml("<font color='#AAAAAA'>没有加马账号？</font><font color='#FFC224'>立即注册</font>"));
            }
        }

        //微信登陆
        else if (view.getId() == R.id.thirdlogin_layout) {
            // The activity does not start WeChat authorization itself; it delegates to a listener
            // from JMConfiguration, and the code arrives later through WechatResultHandler. With
            // no listener set, the tap does nothing.
            if(JMConfiguration.getInstance().getWechatClickListener()!=null){
                JMConfiguration.getInstance().getWechatClickListener().onWechatClicked();
            }
        }

        //手机号登录和短信登录的切换操作
        else if (view.getId() == R.id.code_login) {
            // Toggles only between the two login modes; in registration or reset this tap changes
            // nothing.
            if (current_state == NORMAL_LOGIN) {//当前显示为手机号登录 则切换为短信登录
                current_state = CODE_LOGIN;
                clearInput();
                tv_login_title.setText("手机验证登录");
                rl_code_view.setVisibility(View.VISIBLE);
                v_code_line.setVisibility(View.VISIBLE);
                et_input_password.setVisibility(View.GONE);
                v_password_line.setVisibility(View.GONE);
                tv_code_login.setText("手机账号登录");
            } else if (current_state == CODE_LOGIN) {
                current_state = NORMAL_LOGIN;
                clearInput();
                tv_login_title.setText("手机账户登录");
                rl_code_view.setVisibility(View.GONE);
                v_code_line.setVisibility(View.GONE);
                et_input_password.setVisibility(View.VISIBLE);
                v_password_line.setVisibility(View.VISIBLE);
                et_input_password.setHint("密码");
                tv_code_login.setText("手机验证登录");
            }
        }

        //忘记密码
        else if (view.getId() == R.id.forget_password) {
            // Reset mode reuses the registration layout: the code row and password field are
            // shown, with a hint asking for the new password.
            current_state = CREATE_NEWPASSWORD;;
            clearInput();
            tv_login_title.setText("设置新密码");
            rl_code_view.setVisibility(View.VISIBLE);
            v_code_line.setVisibility(View.VISIBLE);
            rl_forget_layout.setVisibility(View.GONE);
            tv_login_text.setText("确认");
            et_input_password.setVisibility(View.VISIBLE);
            v_password_line.setVisibility(View.VISIBLE);
            et_input_password.setHint("设置新密码");
            tv_switch_state.setText(Html.fromHtml("<font color='#AAAAAA'>记起密码了，</font><font color='#FFC224'>返回登录</font>"));
        }

        //登录、注册、设置新密码的操作
        else if (view.getId() == R.id.login_register) {
            // Trimmed values are stored in fields because verifyData reads them from there instead
            // of taking parameters.
            inputPhone = et_input_phone.getText().toString().trim();
            inputPassword = et_input_password.getText().toString().trim();
            inputCode = et_input_code.getText().toString().trim();

            // The dialog is shown before validation, so every failing branch must close it. After
            // a request is sent it stays open until loginFail, pwsChangeSuccess or onPause closes
            // it.
            JMALoading.getInstance().initLoadingDialogAndShow(JMLoginActivity.this, "正在登录中……");
            if (current_state == NORMAL_LOGIN) {
                if (verifyData()) {
                    LoginPresenterCompl.getInstance().normalLogin(inputPhone, inputPassword);
                } else {
                    JMALoading.getInstance().close();
                }
            } else if (current_state == CODE_LOGIN) {
                if (verifyData()) {
                    LoginPresenterCompl.getInstance().codeLogin(inputPhone, inputCode);
                } else {
                    JMALoading.getInstance().close();
                }
            } else if (current_state == REGISTER_ACCOUNT) {
                if (verifyData()) {
                    LoginPresenterCompl.getInstance().registerAccount(inputPhone, inputPassword, inputCode);
                } else {
                    JMALoading.getInstance().close();
                }
            } else if (current_state == CREATE_NEWPASSWORD) {
                if (verifyData()) {
                    LoginPresenterCompl.getInstance().createNewPassword(inputPhone, inputPassword, inputCode);
                } else {
                    JMALoading.getInstance().close();
                }

            }
        }

        //获取验证码
        else if (view.getId() == R.id.code_text) {
            // Ignores taps while the 60-second resend countdown runs. isCountDown becomes true
            // only in getCodeSuccess, after the presenter reports success.
            if (isCountDown) {
                return;
            }
            inputPhone = et_input_phone.getText().toString().trim();
            // The phone is checked here because verifyData runs only on submit.
            if(inputPhone.equals("")){
                Toast.makeText(context, "手机号不能为空！", Toast.LENGTH_SHORT).show();
                return;
            }
            if(!isMobile(inputPhone)){
                Toast.makeText(context, "手机号不符合规则，请重新输入！", Toast.LENGTH_SHORT).show();
                return;
            }
            // No request is made in NORMAL_LOGIN, where the code row is hidden.
            if (!isCountDown) {
                if (current_state == CODE_LOGIN) {
                    LoginPresenterCompl.getInstance().getCodeForCodeLogin(inputPhone);
                } else if (current_state == REGISTER_ACCOUNT) {
                    LoginPresenterCompl.getInstance().getCodeForRegisterAccount(inputPhone);
                }  else if (current_state == CREATE_NEWPASSWORD) {
                    LoginPresenterCompl.getInstance().getCodeForCreateNewPassword(inputPhone);
                }
            }
        }
    }

    /**
     * Checks the trimmed inputs for the current mode and shows a toast for the first failure. The
     * order is emptiness, phone format, password format, then code format. Registration and reset
     * test only phone and password for emptiness, so an empty code is caught by isCode instead.
     * Any other state returns false.
     */
    private boolean verifyData() {
        if (current_state == NORMAL_LOGIN) {
            if (inputPhone.equals("") || inputPassword.equals("")) {
                Toast.makeText(JMLoginActivity.this, "账号或密码不能为空！", Toast.LENGTH_SHORT).show();
                return false;
            }else if(!isMobile(inputPhone)){
                Toast.makeText(JMLoginActivity.this, "手机号码不符合规则，请检查后重新输入！", Toast.LENGTH_SHORT).show();
                return false;
            }else if(!isPassword(inputPassword)){
                Toast.makeText(JMLoginActivity.this, "密码为8至20位字母或数字，请检查后充新输入！", Toast.LENGTH_SHORT).show();
                return false;
            }
            else {
                return true;
            }
        } else if (current_state == CODE_LOGIN) {
            if (inputPhone.equals("") || inputCode.equals("")) {
                Toast.makeText(JMLoginActivity.this, "账号或验证码不能为空！", Toast.LENGTH_SHORT).show();
                return false;
            } else if(!isMobile(inputPhone)){
                Toast.makeText(JMLoginActivity.this, "手机号码不符合规则，请检查后重新输入！", Toast.LENGTH_SHORT).show();
                return false;
            }else if(!isCode(inputCode)){
                Toast.makeText(JMLoginActivity.this, "验证码格式有误，请检查后重新输入！", Toast.LENGTH_SHORT).show();
                return false;
            }
            else {
                return true;
            }
        } else if (current_state == REGISTER_ACCOUNT) {
            if (inputPhone.equals("") || inputPassword.equals("")) {
                Toast.makeText(JMLoginActivity.this, "账号、密码或验证码不能为空！", Toast.LENGTH_SHORT).show();
                return false;
            } else if(!isMobile(inputPhone)){
                Toast.makeText(JMLoginActivity.this, "手机号码不符合规则，请检查后重新输入！", Toast.LENGTH_SHORT).show();
                return false;
            }else if(!isPassword(inputPassword)){
                Toast.makeText(JMLoginActivity.this, "密码为8至20位字母或数字，请检查后充新输入！", Toast.LENGTH_SHORT).show();
                return false;
            }else if(!isCode(inputCode)){
                Toast.makeText(JMLoginActivity.this, "验证码格式有误，请检查后重新输入！", Toast.LENGTH_SHORT).show();
                return false;
            }
            else {
                return true;
            }
        } else if (current_state == CREATE_NEWPASSWORD) {
            if (inputPhone.equals("") || inputPassword.equals("")) {
                Toast.makeText(JMLoginActivity.this, "账号、密码或验证码不能为空！", Toast.LENGTH_SHORT).show();
                return false;
            } else if(!isMobile(inputPhone)){
                Toast.makeText(JMLoginActivity.this, "手机号码不符合规则，请检查后重新输入！", Toast.LENGTH_SHORT).show();
                return false;
            }else if(!isPassword(inputPassword)){
                Toast.makeText(JMLoginActivity.this, "密码为8至20位字母或数字，请检查后充新输入！", Toast.LENGTH_SHORT).show();
                return false;
            }else if(!isCode(inputCode)){
                Toast.makeText(JMLoginActivity.this, "验证码格式有误，请检查后重新输入！", Toast.LENGTH_SHORT).show();
                return false;
            }
            else {
                return true;
            }
        }

        return false;
    }


    /**
     * 判断手机号码是否合理
     *
     * @param phoneNums
     */
    public static boolean isMobile(String phoneNums) {

        // Accepts exactly 11 digits, starting with 1 and with a second digit from 3 to 9. For
        // example, 13812345678 matches, 12812345678 fails on the second digit, and a 10-digit
        // number fails on length.
        String rule = "^[1][3456789][0-9]{9}$";

        Pattern p = Pattern.compile(rule);
        return p.matcher(phoneNums).matches();

    }

    /**
     * 验证6 - 20位字母数字组合
     */
    public static boolean isPassword(String password) {
        // Accepts 6 to 20 ASCII letters or digits and nothing else: abc123 passes, abc12 is too
        // short, and abc 123 fails on the space.
        String rule = "^[0-9A-Za-z]{6,20}$";
        return Pattern.compile(rule).matcher(password).matches();
    }

    /**
     * 验证6位数字
     */
    public static boolean isCode(String code) {
        // Exactly six ASCII digits: 012345 passes, while 12345 and 1234567 fail.
        String rule = "^[0-9]{6}$";
        return Pattern.compile(rule).matcher(code).matches();
    }


    /**
     * Fills the token-exchange template with the WeChat app id, app secret and authorization code,
     * each URL-encoded. grant_type stays fixed as authorization_code.
     */
    private String getCodeRequest(String code) {
        String result = null;
        result = accessTokenUrlTemplate.replace("APPID",
                urlEnodeUTF8(WechatResultHandler.getWechatAPPID()));
        result = result.replace("SECRET",
                urlEnodeUTF8(WechatResultHandler.getWechatAppSecret()));
        result = result.replace("CODE", urlEnodeUTF8(code));
        return result;
    }

    /**
     * Returns the UTF-8 form-encoded string, so a space becomes + and & becomes %26. If encoding
     * throws, it prints the stack trace and returns the input unchanged; a null input lands in the
     * catch and comes back as null.
     */
    private String urlEnodeUTF8(String str) {
        String result = str;
        try {
            result = URLEncoder.encode(str, "UTF-8");
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Runs the token exchange on the network executor. It parses the token response, sets the code
     * in WechatResultHandler to null, builds the user-info URL and calls getUserInfo on the same
     * background thread. An empty response closes the dialog and shows a failure toast on the main
     * thread.
     */
    private void requestAccessToken(final String url){

        AppExecutors.getInstance().networkIO().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String result = NetWrapper.getWeixinUserInfo(url);
                    if (!TextUtils.isEmpty(result)){
                        // getString throws JSONException if any of the four keys is missing; that
                        // goes to the catch below, which shows the same failure toast.
                        org.json.JSONObject jsonObject = new org.json.JSONObject(result);
                        access_token = jsonObject.getString("access_token");
                        refresh_token = jsonObject.getString("refresh_token");
                        openid = jsonObject.getString("openid");
                        unionid = jsonObject.getString("unionid");
                        WechatResultHandler.setCode(null);
                        get_user_info_url = getUserInfoUrl(access_token,openid);

                        getUserInfo(get_user_info_url,openid,access_token,refresh_token);
                    }else {

                        if(mHandler!=null){
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    JMALoading.getInstance().close();
                                    Toast.makeText(JMLoginActivity.this, "微信登录失败,请稍后重试", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            JMALoading.getInstance().close();
                            Toast.makeText(JMLoginActivity.this, "微信登录失败,请稍后重试", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });



    }

    /**
     * Same substitution as getCodeRequest, applied to the user-info template with the encoded
     * token and openid.
     */
    private String getUserInfoUrl(String access_token,String openid) {
        String result = null;
        result = userInfoUrlTemplate.replace("ACCESS_TOKEN",
                urlEnodeUTF8(access_token));
        result = result.replace("OPENID",
                urlEnodeUTF8(openid));
        return result;
    }

    /**
     * Runs synchronously on the caller's background thread. It fills openid, nickname, headimgurl
     * and sex from the profile JSON, then posts downHeadPic to the main thread. An empty url or
     * empty response returns without posting anything. A network or parse exception closes the
     * dialog and shows a generic error toast.
     */
    private void getUserInfo(String url, String openid, final String access_token, final String refresh_token) {


        try {
            if (TextUtils.isEmpty(url)){
                return;
            }
            String result = NetWrapper.getWeixinUserInfo(url);
            if (!TextUtils.isEmpty(result)){
                org.json.JSONObject jsonObject = new org.json.JSONObject(result);
                ALog.d("headimgurl response: "+jsonObject.toString());
                this.openid = jsonObject.getString("openid");
                nickname = jsonObject.getString("nickname");
                headimgurl = jsonObject.getString("headimgurl");
                // Stored as 1 only when the profile value is 1; 2, 0 or any other integer becomes
                // 0.
                sex = (1==jsonObject.getInt("sex")) ? 1 : 0;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Reads the field rather than the openid parameter, because the profile
                        // response has just overwritten the field.
                        downHeadPic(JMLoginActivity.this.openid, access_token, refresh_token);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    JMALoading.getInstance().close();
                    Toast.makeText(JMLoginActivity.this, "系统异常,请稍后再试", Toast.LENGTH_SHORT).show();
                }
            });
        }

    }

    /**
     * 如果headimgurl为空使用默认的 androidstudio默认头像
     * 下载头像
     *
     * @param openid
     */
    private void downHeadPic(final String openid, final String access_token, final String refresh_token) {

        // headimgurl changes meaning in this method: it enters as the remote avatar URL and leaves
        // as the local file path returned by BitmapUtils.saveBitmap, which regByAccount then
        // reads. An empty URL skips the download and saves the bundled default icon.
        if (headimgurl.equals("")) {
            useDefault();
            // On this branch, useDefault runs on the main thread; regByAccount still moves the
            // Base64 work to the executor.
            regByAccount(openid, nickname, sex, access_token, refresh_token);

        } else {

            ALog.d("headimgurl run: "+headimgurl);
            AppExecutors.getInstance().networkIO().execute(new Runnable() {
                @Override
                public void run() {
                    // A null download, or a save that returns an empty path, falls back to the
                    // default icon, so regByAccount is reached on every branch.
                    byte[] bt = CommonClient.download(headimgurl);
                    if (bt != null) {
                        Bitmap bmp = BitmapFactory.decodeByteArray(bt, 0, bt.length);//生成位图
                        headimgurl = BitmapUtils.saveBitmap(context, bmp);//生成ImageView的URI
                        if (TextUtils.isEmpty(headimgurl)) {//设定头像为默认
                            useDefault();
                        }
                    } else {
                        useDefault();
                    }
                    regByAccount(openid, nickname, sex, access_token, refresh_token);
                }
            });
        }
    }

    /**
     * 默认头像
     */
    private void useDefault() {
        // Decodes the default_icon drawable and saves it through BitmapUtils, replacing headimgurl
        // with the saved path.
        Bitmap thumbmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.default_icon);
        headimgurl = BitmapUtils.saveBitmap(context, thumbmap);//生成ImageView的URI
    }

    /**
     * 拿到access_token与openID所有信息开始注册
     *
     * @param openid
     * @param nickname
     * @param sex
     * @param access_token
     * @param refresh_token
     */
    private void regByAccount(final String openid, final String nickname, final int sex, final String access_token,
                              final String refresh_token) {


        // Encodes the avatar file off the main thread, then hands everything to checkThirdAccount.
        // A missing file leaves the Base64 string null instead of stopping the chain.
        AppExecutors.getInstance().networkIO().execute(new Runnable() {
            @Override
            public void run() {
                String headimgString = null;
                try {
                    if (headimgurl != null) {
                        headimgString = encodeImage(headimgurl);
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                checkThirdAccount(openid, nickname, sex, headimgString, access_token, refresh_token);
            }
        });

    }


    /**
     * 先检查第三方登录手机号是否存在如果存在直接登录，不存在跳转到加马用户信息填写界面
     */
    private void checkThirdAccount(String openid, String nickname, int sex, String headimgBase64,
                                  String access_token, String refresh_token) {
        // Copies the arguments into fields before the presenter call, because thirdLoginFail
        // builds its intent from these fields.
        this.openid = openid;
        this.nickname = nickname;
        this.sex = sex;
        this.headimgBase64 = headimgBase64;
        this.access_token = access_token;
        this.refresh_token = refresh_token;
        // The answer comes back through the LoginContract.View callbacks; thirdLoginFail is the
        // one that opens UserInfoThirdActivity with the fields set above.
        LoginPresenterCompl.getInstance().thirdCheckMobile(openid);
    }

    /**
     * Reads the image file at path, re-encodes it as PNG and returns the bytes as single-line
     * Base64. The stream is closed in finally even if decoding fails, and FileNotFoundException
     * goes to the caller.
     */
    public String encodeImage(String path) throws FileNotFoundException {
        FileInputStream fis = new FileInputStream(path);
        Bitmap bm;
        try {
            bm = BitmapFactory.decodeStream(fis);
        } finally {
            try {
                fis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 40 does not reduce the output.
        bm.compress(Bitmap.CompressFormat.PNG, 40, baos); // bm is the bitmap object
        String encodeString = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
        // Base64.DEFAULT wraps its output into lines; removing the newlines gives one continuous
        // string for the intent extra.
        encodeString = encodeString.replaceAll("\n", "");
        return encodeString;
    }

    /**
     * Leaves the phone field alone so the number survives mode switches.
     */
    private void clearInput() {
        et_input_code.setText("");
        et_input_password.setText("");
    }
    /**
     * Cancelling does not reset isCountDown or the button text. Callers that need the button
     * usable again, such as pwsChangeSuccess, reset both themselves.
     */
    private void closeCountDownTimer() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }


    @Override
    public void loginSuccess() {
        // Stops the resend timer, then calls the configured auth callback on the main thread with
        // this activity and the latest login info. Nothing here closes the dialog or finishes the
        // activity.
        closeCountDownTimer();
        AppExecutors.getInstance().mainThread().post(new Runnable() {
            @Override
            public void run() {
                if(JMConfiguration.getInstance().getAuthCallback()!=null){
                    JMConfiguration.getInstance().getAuthCallback().onSucc(JMLoginActivity.this, JMUserUtil.getInstance().getNewLoginInfo());
                }
            }
        });

    }

    @Override
    public void pwsChangeSuccess() {
        // Resets the resend button so a code can be requested again at once. It then rebuilds the
        // same password-login layout as the switch link's return branch.
        tv_code.setText("获取验证码");
        isCountDown = false;
        closeCountDownTimer();
        JMALoading.getInstance().close();
        Toast.makeText(JMLoginActivity.this, "密码修改成功，请重新登录", Toast.LENGTH_SHORT).show();
        current_state = NORMAL_LOGIN;

        clearInput();
        tv_login_title.setText("手机账户登录");
        rl_code_view.setVisibility(View.GONE);
        v_code_line.setVisibility(View.GONE);
        rl_forget_layout.setVisibility(View.VISIBLE);
        et_input_password.setVisibility(View.VISIBLE);
        v_password_line.setVisibility(View.VISIBLE);
        et_input_password.setHint("密码");
        tv_login_text.setText("登录");
        tv_switch_state.setText(Html.fromHtml("<font color='#AAAAAA'>没有加马账号？</font><font color='#FFC224'>立即注册</font>"));
    }

    @Override
    public void getCodeSuccess() {
        // A 60-second countdown with one-second ticks, each showing the whole seconds left, padded
        // to two digits below 10. At 9,400 ms left, 9400 / 1000 = 9 shows 09s; at 42,000 ms it
        // shows 42s.
        countDownTimer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        long seconds = millisUntilFinished / 1000;
                        if (seconds <= 9) {
                            tv_code.setText(" " + "0" + seconds + "s" + "后重发" + " ");
                        } else {
                            tv_code.setText(" " + seconds + "s" + "后重发" + " ");
                        }
                    }
                });
            }

            @Override
            public void onFinish() {
                // Clearing the guard lets the get-code tap work again; the label is then restored
                // on the UI thread.
                isCountDown = false;
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tv_code.setText("获取验证码");
                    }
                });
            }
        }.start();
        // Set right after start(); the repeat-request guard in onClick relies on this flag.
        isCountDown = true;
    }

    @Override
    public void loginFail(String info) {
        // Closes the dialog and shows the presenter's message as it is; the current mode and
        // inputs stay unchanged.
        JMALoading.getInstance().close();
        Toast.makeText(JMLoginActivity.this, info, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void thirdLoginFail() {
        // Opens UserInfoThirdActivity with the WeChat fields collected earlier. headPicUrl carries
        // the Base64 image string, not a URL. finish removes this screen from the back stack.
        Intent intent = new Intent(JMLoginActivity.this, UserInfoThirdActivity.class);
        intent.putExtra("openid", openid);
        intent.putExtra("nickname", nickname);
        intent.putExtra("headPicUrl", headimgBase64);
        intent.putExtra("sex", sex);
        intent.putExtra("unionid", unionid);
        intent.putExtra("access_token", access_token);
        intent.putExtra("refresh_token", refresh_token);
        startActivity(intent);
        finish();
    }
}
