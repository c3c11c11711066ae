/*
 * Drives the phone sign-in screen and its four modes (password login, SMS-code login,
 * registration, password reset) as one state machine over shared views, handing each validated
 * submission to the LoginPresenter singleton. The presenter is given this activity at creation and
 * calls back through the LoginContract.View methods near the end. It also runs the WeChat sign-in
 * chain: a code read in onResume goes through getCode, getUserInfo, downHeadPic, regByAccount and
 * startWebActivity, switching between a background executor and the main-thread handler. The gate
 * before work starts is the policy screen first, then a runtime permission request, with a
 * settings recheck after each resume.
 */
package org.cyridor.hello.login;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import androidx.appcompat.app.AlertDialog;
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyridor.library.image.ImageLoaderUtils;
import com.cyridor.library.yun.PersistenceProfile;
import com.cyridor.library.yun.net.http.request.NetWrapper;

import lib.utils.core.StringUtils;
import lib.utils.core.executor.AppExecutors;
import lib.utils.core.init.AppInitializer;
import lib.utils.core.image.ImageUtils;
import lib.utils.core.log.DebugLog;
import lib.utils.core.permission.PermissionUtils;
import lib.permission.rx.request.core.PermissionRequester;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.core.base.login.LoginPresenter;
import app.core.base.login.SpUtils;
import app.core.base.token.TokenUtils;

import org.cyridor.hello.BaseActivity;
import org.cyridor.hello.MtApplication;
import org.cyridor.hello.R;
import org.cyridor.hello.chat.customview.PolicyDiaActivity;
import org.cyridor.hello.imchat.ImMainActivity;
import org.cyridor.hello.userinfo.UserInfoActivity;
import org.cyridor.hello.userinfoThird.UserInfoThirdActivity;
import org.cyridor.hello.view.dialog.LoadingDialog;
import org.cyridor.hello.web.WebActivity;
import org.json.JSONObject;

/**
 * Every mode change is made by toggling visibility and text on the same views, so each transition
 * must set every view that differs between modes.
 */
public class JMLoginActivity extends BaseActivity implements View.OnClickListener, LoginContract.View {
    /**
     * Holds only the most recent resend countdown; closeCountDownTimer cancels it but leaves
     * isCountDown and the button label as they are.
     */
    public CountDownTimer countDownTimer;

    /**
     * Values held in current_state; onClick and verifyData branch on them and do nothing, or
     * reject, for any other value.
     */
    public static final int NORMAL_LOGIN = 1;
    public static final int CODE_LOGIN = 2;
    public static final int REGISTER_ACCOUNT = 3;
    public static final int CREATE_NEWPASSWORD = 4;

    /**
     * Starts as NORMAL_LOGIN, matching the layout that onCreate shows before any click.
     */
    public int current_state = 1;

    public TextView tv_switch_state;
    public TextView tv_code_login;
    public TextView tv_forget_password;
    public TextView tv_login_title;
    public EditText et_input_phone;
    public EditText et_input_password;
    public EditText et_input_code;
    public TextView tv_login_text;
    public LinearLayout ly_login_register;
    public LinearLayout lin_third_login;
    public TextView tv_code;
    public View v_code_line;
    public RelativeLayout rl_code_view;
    public RelativeLayout rl_forget_layout;
    public View v_password_line;
    public TextView tv_jishuzhichi;
    /**
     * True from GetCodeSuccess until the timer's onFinish or PwsChangeSuccess; while true, taps on
     * the code button are ignored.
     */
    public boolean isCountDown = false;

    /**
     * Trimmed copies of the three input fields, taken on each submit tap and read later by
     * verifyData.
     */
    public String inputPhone;
    public String inputPassword;
    public String inputCode;

    /**
     * Set to this activity in onCreate; toasts, the countdown and image saving all use it.
     */
    public Context context;

    private void closeCountDownTimer() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    /**
     * Dispatches every registered click by view id; mode buttons rewrite the shared views, and the
     * submit and code buttons read the inputs and call the presenter for the current mode.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.switch_state) {
            // The mode switch link moves from either login mode to registration, and from
            // registration or reset back to password login.
            if (current_state == NORMAL_LOGIN || current_state == CODE_LOGIN) {
                //--- 立即注册
                current_state = REGISTER_ACCOUNT;
                clearInput();    //--- 清空输入框
                tv_login_title.setText("立即注册");
                rl_code_view.setVisibility(View.VISIBLE);
                v_code_line.setVisibility(View.VISIBLE);
                rl_forget_layout.setVisibility(View.GONE);
                et_input_password.setVisibility(View.VISIBLE);
                v_password_line.setVisibility(View.VISIBLE);
                et_input_password.setHint("设置密码");
                tv_login_text.setText("注册");
                // The two font colours split the link into grey text and a highlighted action
                // word.
                tv_switch_state.setText(Html.fromHtml("<font color='#AAAAAA'>已有账号，</font><font color='#FFC224'>返回登录</font>"));

            } else if (current_state == REGISTER_ACCOUNT || current_state == CREATE_NEWPASSWORD) {
                //--- 返回登录
                current_state = NORMAL_LOGIN;
                clearInput();    //--- 清空输入框
                tv_login_title.setText("手机账户登录");
                rl_code_view.setVisibility(View.GONE);
                v_code_line.setVisibility(View.GONE);
                rl_forget_layout.setVisibility(View.VISIBLE);
                et_input_password.setVisibility(View.VISIBLE);
                v_password_line.setVisibility(View.VISIBLE);
                et_input_password.setHint("密码");
                tv_login_text.setText("登录");
                tv_switch_state.setText(Html.fromHtml("<font color='#AAAAAA'>没有云途账号？</font><font color='#FFC224'>立即注册</font>"));
            }

        } else if (view.getId() == R.id.thirdlogin_layout) {
            //--- WeChat Login
            LoginPresenter.getInstance().ThirdLogin();

        } else if (view.getId() == R.id.code_login) {
            // The SMS-login toggle only acts in the two login modes; in registration or reset mode
            // it does nothing.
            if (current_state == NORMAL_LOGIN) {
                //--- 手机验证登录
                current_state = CODE_LOGIN;
                clearInput();   //--- 清空输入框
                tv_login_title.setText("手机验证登录");
                rl_code_view.setVisibility(View.VISIBLE);
                v_code_line.setVisibility(View.VISIBLE);
                // SMS-code login needs no password, so the field and its underline are hidden.
                et_input_password.setVisibility(View.GONE);
                v_password_line.setVisibility(View.GONE);
                tv_code_login.setText("手机账号登录");

            } else if (current_state == CODE_LOGIN) {
                //--- 手机账号登录
                current_state = NORMAL_LOGIN;
                clearInput();   //--- 清空输入框
                tv_login_title.setText("手机账户登录");
                rl_code_view.setVisibility(View.GONE);
                v_code_line.setVisibility(View.GONE);
                et_input_password.setVisibility(View.VISIBLE);
                v_password_line.setVisibility(View.VISIBLE);
                et_input_password.setHint("密码");
                tv_code_login.setText("手机验证登录");
            }

        } else if (view.getId() == R.id.forget_password) {
            //--- 忘记密码
            current_state = CREATE_NEWPASSWORD;
            // A reset needs phone, SMS code and new password, so the code row and password field
            // are both shown.
            clearInput();    //--- 清空输入框
            tv_login_title.setText("设置新密码");
            rl_code_view.setVisibility(View.VISIBLE);
            v_code_line.setVisibility(View.VISIBLE);
            rl_forget_layout.setVisibility(View.GONE);
            tv_login_text.setText("确认");
            et_input_password.setVisibility(View.VISIBLE);
            v_password_line.setVisibility(View.VISIBLE);
            et_input_password.setHint("设置新密码");
            tv_switch_state.setText(Html.fromHtml("<font color='#AAAAAA'>记起密码了，</font><font color='#FFC224'>返回登录</font>"));

        } else if (view.getId() == R.id.login_register) {
            //--- 登录/注册/设置新密码
            inputPhone = et_input_phone.getText().toString().trim();
            // The fields are trimmed, so an entry of only spaces becomes "" and fails the empty
            // check in verifyData.
            inputPassword = et_input_password.getText().toString().trim();
            inputCode = et_input_code.getText().toString().trim();
            // The dialog is shown before validation, so each branch below closes it again when
            // verifyData rejects the input.
            LoadingDialog.getInstance().initLoadingDialogAndShow(this, "正在登录中……");
            if (current_state == NORMAL_LOGIN) {
                if (verifyData()) {
                    LoginPresenter.getInstance().NormalLogin(inputPhone, inputPassword);
                } else {
                    LoadingDialog.getInstance().close();
                }
            } else if (current_state == CODE_LOGIN) {
                if (verifyData()) {
                    LoginPresenter.getInstance().CodeLogin(inputPhone, inputCode);
                } else {
                    LoadingDialog.getInstance().close();
                }
            } else if (current_state == REGISTER_ACCOUNT) {
                if (verifyData()) {
                    LoginPresenter.getInstance().RegisterAccount(inputPhone, inputPassword, inputCode);
                } else {
                    LoadingDialog.getInstance().close();
                }
            } else if (current_state == CREATE_NEWPASSWORD) {
                if (verifyData()) {
                    LoginPresenter.getInstance().CreateNewPassword(inputPhone, inputPassword, inputCode);
                } else {
                    LoadingDialog.getInstance().close();
                }
            }

        } else if (view.getId() == R.id.code_text) {
            //--- 消息验证码
            if (isCountDown) {
                // Blocks new code requests while the 60-second resend timer is still running.
                return;
            }

            inputPhone = et_input_phone.getText().toString().trim();
            // The phone number is checked here on its own, because requesting a code needs only
            // the number.
            if (inputPhone.equals("")) {
                Toast.makeText(context, "手机号不能为空！", Toast.LENGTH_SHORT).show();
                return;
            }
            if (!isMobile(inputPhone)) {
                Toast.makeText(context, "手机号不符合规则，请重新输入！", Toast.LENGTH_SHORT).show();
                return;
            }

            // Password login has no branch here, so a code tap in that mode sends nothing.
            if (!isCountDown) {
                if (current_state == CODE_LOGIN) {
                    LoginPresenter.getInstance().GetCodeForCodeLogin(inputPhone);

                } else if (current_state == REGISTER_ACCOUNT) {
                    LoginPresenter.getInstance().GetCodeForRegisterAccount(inputPhone);

                } else if (current_state == CREATE_NEWPASSWORD) {
                    LoginPresenter.getInstance().GetCodeForCreateNewpassword(inputPhone);
                }
            }
        }
    }

    /**
     * Binds the views, wires this activity as their click listener and registers it with the
     * presenter, so the presenter callbacks can reach the views bound here.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        LoginPresenter.getInstance().attachView(this);
        context = this;
        tv_switch_state = findViewById(R.id.switch_state);
        tv_switch_state.setText(Html.fromHtml("<font color='#AAAAAA'>没有云途账号？</font><font color='#FFC224'>立即注册</font>"));
        tv_switch_state.setOnClickListener(this);
        tv_code_login = findViewById(R.id.code_login);
        tv_code_login.setOnClickListener(this);
        tv_forget_password = findViewById(R.id.forget_password);
        tv_forget_password.setOnClickListener(this);
        tv_login_title = findViewById(R.id.login_title);
        et_input_phone = findViewById(R.id.input_phone);
        rl_code_view = findViewById(R.id.code_view);
        v_code_line = findViewById(R.id.code_line);
        et_input_password = findViewById(R.id.imput_password);
        et_input_code = findViewById(R.id.input_code);
        v_password_line = findViewById(R.id.password_line);
        rl_forget_layout = findViewById(R.id.forget_layout);
        ly_login_register = findViewById(R.id.login_register);
        ly_login_register.setOnClickListener(this);
        tv_login_text = findViewById(R.id.login_text);
        tv_code = findViewById(R.id.code_text);
        tv_code.setOnClickListener(this);

        lin_third_login = findViewById(R.id.thirdlogin_layout);
        lin_third_login.setOnClickListener(this);

        // LinkMovementMethod is needed for the clickable spans built by getClickableHtml to react
        // to taps.
        tv_jishuzhichi = findViewById(R.id.yinsitiaokuan);
        tv_jishuzhichi.setMovementMethod(LinkMovementMethod.getInstance());
        // The href values are the keys passed to WebActivity in the "tag" extra when a link is
        // tapped.
        CharSequence clickableHtml = getClickableHtml("点击登录注册即代表您同意并接受<a href=\"SYS_USER_AGREEMENT_URL\" >《用户协议》</a>和<a href=\"SYS_PRIVACY_POLICY_URL\">《隐私条款》</a>");
        tv_jishuzhichi.setText(clickableHtml);

        // When no policy consent is stored, the permission request waits until PolicyDiaActivity
        // returns with request code 1 and a true "result"; otherwise it runs at once.
        if (TextUtils.isEmpty(PersistenceProfile.getInstance().getPolicy(getApplicationContext()))) {
            startActivityForResult(new Intent(this, PolicyDiaActivity.class), 1);
        } else {
            requirePermission();
        }

    }

    /**
     * Subscription from the permission request, kept so onDestroy can dispose it.
     */
    public Disposable disposable;

    /**
     * Asks for audio, storage and both location permissions as one request; the consumer receives
     * one Boolean for the set.
     */
    private void requirePermission() {
        PermissionRequester requester = new PermissionRequester(this);
        disposable = requester.request(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean granted) {
                if (granted) {
                    // AppInitializer.init runs on the disk IO executor, off the main thread, and
                    // only after the whole set is granted.
                    AppExecutors.getInstance().diskIO().execute(new Runnable() {
                        @Override
                        public void run() {
                            DebugLog.info("per ok i f");
                            AppInitializer.init();
                        }
                    });
                } else {
                    // A refusal leads to the non-cancelable dialog, whose only choices are to
                    // leave or open settings.
                    showMissingPermissionDialog();
                }
            }
        });
    }

    /**
     * Handles only request code 1 with RESULT_OK; any other result, or a false "result" extra,
     * never asks for permissions.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1 && resultCode == RESULT_OK) {
            boolean result = data.getBooleanExtra("result", false);
            if (result) {
                requirePermission();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        closeCountDownTimer();
        // Disposing stops a permission result that arrives after destruction from reaching the
        // consumer and its dialog.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    /**
     * Turns HTML into text with tappable links; if the HTML holds no links, it returns the raw
     * input string with literal "\n" and "\r" sequences turned into real line breaks.
     */
    private CharSequence getClickableHtml(String html) {
        Spanned spannedHtml;
        // FROM_HTML_MODE_COMPACT needs API 24 (N); older devices use the single-argument fromHtml.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            spannedHtml = Html.fromHtml(html, Html.FROM_HTML_MODE_COMPACT);
        } else {
            spannedHtml = Html.fromHtml(html);
        }
        SpannableStringBuilder clickableHtmlBuilder =
                new SpannableStringBuilder(spannedHtml);
        // The builder is a mutable copy, so spans can be added to it while spannedHtml keeps the
        // originals.
        URLSpan[] urls =
                clickableHtmlBuilder.getSpans(0, spannedHtml.length(),
                        URLSpan.class);
        if (urls.length == 0) {
            return html.replace("\\n", "\n").replace("\\r", "\r");
        }
        // Each link span gets a matching clickable span over the same text range.
        for (final URLSpan span : urls) {
            setLinkClickable(clickableHtmlBuilder, span);
        }
        return clickableHtmlBuilder;
    }

    /**
     * Adds a ClickableSpan over the URLSpan's range with the same flags, so taps on that text open
     * WebActivity.
     */
    private void setLinkClickable(final SpannableStringBuilder clickableHtmlBuilder, final URLSpan urlSpan) {
        int start = clickableHtmlBuilder.getSpanStart(urlSpan);
        int end = clickableHtmlBuilder.getSpanEnd(urlSpan);
        int flags = clickableHtmlBuilder.getSpanFlags(urlSpan);
        ClickableSpan clickableSpan = new ClickableSpan() {
            public void onClick(View view) {
                // The raw href is passed on unchanged, e.g. "SYS_PRIVACY_POLICY_URL" for the
                // second link in onCreate.
                String url = urlSpan.getURL();
                Intent intent = new Intent();
                intent.setClass(JMLoginActivity.this, WebActivity.class);
                intent.putExtra("tag", url);
                startActivity(intent);
            }

            // Draws the link text in blue with no underline.
            public void updateDrawState(TextPaint ds) {
                ds.setColor(Color.BLUE);
                ds.setUnderlineText(false);
            }
        };
        clickableHtmlBuilder.setSpan(clickableSpan, start, end, flags);
    }

    /**
     * Closing the dialog here means a loading dialog never stays up while the activity is paused,
     * e.g. while the user is in app settings.
     */
    @Override
    public void onPause() {
        super.onPause();
        LoadingDialog.getInstance().close();
    }

    /**
     * Handles two kinds of return: a pending WeChat code left in TokenUtils, and coming back from
     * app settings after the permission dialog.
     */
    @Override
    public void onResume() {
        super.onResume();

        String token = TokenUtils.getToken();
        if (!StringUtils.isEmpty(token)) {
            // The stored code is cleared before use, so a later resume does not send the same code
            // again.
            TokenUtils.setToken(null);
            LoadingDialog.getInstance().initLoadingDialogAndShow(this, "正在登录中……");
            String getCodeRequest = getCodeRequest(token);
            getCode(getCodeRequest);
        }
        // recheck is set only by the dialog's "open settings" button, so this check runs only on a
        // return from settings.
        if (recheck) {
            if (!PermissionUtils.checkPermissions(JMLoginActivity.this, new String[]{
                    Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION,})) {
                showMissingPermissionDialog();
            } else {
                // Once all four permissions are held, the check stops running on later resumes.
                recheck = false;
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Final background step of WeChat sign-in: reads the local avatar file named by headimgurl,
     * encodes it, then passes the profile to startWebActivity.
     */
    private void regByAccount(final String openid, final String nickname,
                              final int sex, final String accessToken, final String refreshToken) {
        AppExecutors.getInstance().diskIO().execute(new Runnable() {
            @Override
            public void run() {
                // Stays null when headimgurl is null or the file cannot be opened, and the flow
                // goes on without an avatar.
                String headImage = null;
                try {
                    if (headimgurl != null) {
                        headImage = encodeImage(headimgurl);
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                // Runs on the executor thread, so startWebActivity and the presenter call it makes
                // are reached off the main thread.
                startWebActivity(openid, nickname, sex, headImage, accessToken, refreshToken);
            }
        });
    }

    /**
     * Percent-encodes with UTF-8 as form encoding, e.g. "a b&c" gives "a+b%26c"; if encoding
     * throws, the input is returned unchanged.
     */
    private String urlEnodeUTF8(String str) {
        String result = str;
        try {
            result = URLEncoder.encode(str, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public String access_token;
    public String refresh_token;
    public String openid;
    public String unionid;
    /**
     * Template whose APPID, SECRET and CODE placeholders getCodeRequest fills in to exchange an
     * authorization code for tokens.
     */
    public String GetCodeRequest = "https://api.weixin.qq.com/sns/oauth2/access_token?" +
            "appid=APPID&secret=SECRET&code=CODE&grant_type=authorization_code";

    /**
     * Replaces the placeholders in order, so text inserted for CODE, done last, is never scanned
     * by the other replacements.
     */
    private String getCodeRequest(String code) {
        String result = null;
        result = GetCodeRequest.replace("APPID",
                urlEnodeUTF8(MtApplication.WX_APPID));
        result = result.replace("SECRET",
                urlEnodeUTF8(MtApplication.WX_AppSecret));
        result = result.replace("CODE", urlEnodeUTF8(code));
        return result;
    }

    /**
     * Key under which getCode saves the openid in SpUtils.
     */
    public String OPENID = "openid";
    public String get_user_info_url;
    /**
     * Created with no Looper argument while the activity is built, so it posts to the main thread;
     * background steps use it to reach the UI.
     */
    public Handler mHandler = new Handler();
    /**
     * Holds the remote avatar URL from getUserInfo, then after downHeadPic the local file path of
     * the saved bitmap; regByAccount reads it as a file path.
     */
    public String headimgurl;
    public String nickname;
    public int sex;
    /**
     * Base64 PNG of the avatar, forwarded by ThirdLoginFail under the "headPicUrl" key.
     */
    public String headimgBase64;
    public String GetUserInfo =
            "https://api.weixin.qq.com/sns/userinfo?access_token=ACCESS_TOKEN&openid=OPENID";

    /**
     * Builds the profile request from the userinfo template using the encoded token and openid.
     */
    private String getUserInfo(String access_token, String openid) {
        String result = null;
        result = GetUserInfo.replace("ACCESS_TOKEN",
                urlEnodeUTF8(access_token));
        result = result.replace("OPENID", urlEnodeUTF8(openid));
        return result;
    }

    /**
     * Runs on the disk IO executor: fetches the token response, keeps its four fields, then
     * fetches the profile on the same thread.
     */
    private void getCode(String codeRequest) {
        AppExecutors.getInstance().diskIO().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String result = null;
                    // Despite its name, this call is used for both the token exchange and the
                    // profile request.
                    result = NetWrapper.getWeixinUserInfo(codeRequest);
                    if (!StringUtils.isEmpty(result)) {
                        JSONObject object = new JSONObject(result);
                        // getString throws if any key is missing, e.g. when the response is an
                        // error object, and the catch below reports it through onThirdLoginError.
                        access_token = object.getString("access_token");
                        refresh_token = object.getString("refresh_token");
                        openid = object.getString("openid");
                        unionid = object.getString("unionid");

                        // Saves the openid before the profile request, so it is stored even if
                        // that request fails.
                        SpUtils.put(JMLoginActivity.this, OPENID, openid);
                        get_user_info_url = getUserInfo(access_token, openid);
                        getUserInfo(get_user_info_url, openid, access_token, refresh_token);
                    } else {
                        onThirdLoginError();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    onThirdLoginError();
                }
            }
        });
    }

    /**
     * Posted through mHandler because callers run on the executor, while dialog and toast calls
     * belong on the main thread.
     */
    private void onThirdLoginError() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                LoadingDialog.getInstance().close();
                Toast.makeText(JMLoginActivity.this, "系统异常,请稍后再试", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Decodes the image file at path, writes it as PNG, and returns it as Base64 with the line
     * breaks that Base64.DEFAULT inserts removed, giving one line.
     */
    public String encodeImage(String path) throws FileNotFoundException {
        String encodedImage = null;
        FileInputStream in = new FileInputStream(path);
        Bitmap bm;
        try {
            bm = BitmapFactory.decodeStream(in);
        } finally {
            // The stream is closed whether or not decoding throws; a close failure is only logged.
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.PNG, 40, baos);  //压缩率
        byte[] b = baos.toByteArray();
        encodedImage = Base64.encodeToString(b, Base64.DEFAULT).replaceAll("\n", "");
        return encodedImage;
    }

    /**
     * Fetches and parses the profile on the caller's thread, then posts downHeadPic to the main
     * thread; an empty URL or empty response ends the chain with no callback.
     */
    private void getUserInfo(String get_user_info_url,
                             final String openid, final String accessToken,
                             final String refreshToken) {
        String result = null;
        try {
            if (!StringUtils.isEmpty(get_user_info_url)) {
                result = NetWrapper.getWeixinUserInfo(get_user_info_url);
                if (!StringUtils.isEmpty(result)) {
                    JSONObject object = new JSONObject(result);
                    DebugLog.log("headimgurl response: " + object.toString());
                    // Overwrites the openid field with the one in the profile response, which
                    // downHeadPic then reads.
                    this.openid = object.getString("openid");
                    nickname = object.getString("nickname");
                    headimgurl = object.getString("headimgurl");
                    sex = 1;
                    // Maps the reported sex to a flag: 1 stays 1, any other value, e.g. 2 or 0,
                    // becomes 0.
                    if (1 == object.getInt("sex")) {
                        sex = 1;
                    } else {
                        sex = 0;
                    }

                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            downHeadPic(JMLoginActivity.this.openid, accessToken, refreshToken);
                        }
                    });
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            onThirdLoginError();
        }
    }

    /**
     * Turns the avatar URL into a local file path in headimgurl, falling back to the app logo,
     * then always continues to regByAccount.
     */
    private void downHeadPic(final String openid, final String accessToken, final String refreshToken) {
        // An empty URL means the profile has no avatar, so the logo is saved and used without any
        // download.
        if (headimgurl.equals("")) {
            useDefault();
            regByAccount(this.openid, nickname, sex, accessToken, refreshToken);
            return;
        }

        DebugLog.log("headimgurl run: " + headimgurl);

        ImageLoaderUtils.loadImage(MtApplication.getInstance(), headimgurl, new ImageLoaderUtils.OnCompleted() {
            @Override
            public void onComplete(Bitmap resource) {
                // The field switches from remote URL to local path here; an empty saved path falls
                // back to the logo.
                headimgurl = ImageUtils.saveBitmap(context, resource);
                if (TextUtils.isEmpty(headimgurl)) {
                    useDefault();
                }
                regByAccount(JMLoginActivity.this.openid, nickname, sex, accessToken, refreshToken);
            }

            @Override
            public void onError() {
                // On a failed download the logo is used, so sign-in goes on.
                useDefault();
                regByAccount(JMLoginActivity.this.openid, nickname, sex, accessToken, refreshToken);
            }
        });
    }

    /**
     * Saves the launcher logo to local storage and stores its path in headimgurl for encoding.
     */
    private void useDefault() {
        Bitmap defaultbitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.logo);
        headimgurl = ImageUtils.saveBitmap(context, defaultbitmap);
    }

    /**
     * Saves the WeChat profile into fields, then asks the presenter to check the openid;
     * ThirdLoginFail later reads these fields.
     */
    private void startWebActivity(String openid, String nickname, int sex,
                                  String headimgBase64, String access_token, String refresh_token) {
        this.openid = openid;
        this.nickname = nickname;
        this.sex = sex;
        this.headimgBase64 = headimgBase64;
        this.access_token = access_token;
        this.refresh_token = refresh_token;
        LoginPresenter.getInstance().ThirdCheckMoblie(openid);
    }

    /**
     * Set when the user leaves for app settings from the permission dialog; read and cleared in
     * onResume.
     */
    public boolean recheck;

    /**
     * Non-cancelable, so back or an outside tap cannot dismiss it; the user must exit or open
     * settings.
     */
    private void showMissingPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("需要允许必要的权限才可继续");
        // 拒绝, 退出应用
        builder.setNegativeButton("退出",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
        builder.setPositiveButton("打开权限",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Raised before opening settings so the next onResume checks the
                        // permissions again.
                        recheck = true;
                        PermissionUtils.openAppSettings(JMLoginActivity.this);
                    }
                });
        builder.setCancelable(false);
        builder.create().show();
    }

    /**
     * Starts a 60-second resend countdown on the code button, ticking every second, and blocks new
     * requests until it ends.
     */
    @Override
    public void GetCodeSuccess() {
        countDownTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Whole seconds left, rounded down, e.g. 42500 ms gives 42.
                        long time = millisUntilFinished / 1000;
                        // Single digits get a leading zero so the label keeps two digits, e.g. 8
                        // shows as " 08s后重发 ".
                        if (time <= 9) {
                            tv_code.setText(" 0" + time + "s后重发 ");
                        } else {
                            tv_code.setText(" " + time + "s后重发 ");
                        }

                    }
                });
            }

            @Override
            public void onFinish() {
                // Cleared on finish so the code button accepts taps again.
                isCountDown = false;
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tv_code.setText("获取验证码");
                    }
                });
            }
        }.start();
        // Set after start(), which is still before any tick is delivered to this thread.
        isCountDown = true;
    }

    /**
     * Stops any countdown and closes the dialog, then lets the presenter decide via
     * CheckUserisFull whether to open the chat or the profile page.
     */
    @Override
    public void LoginSuccess() {
        closeCountDownTimer();
        LoadingDialog.getInstance().close();
        LoginPresenter.getInstance().CheckUserisFull();
    }

    /**
     * Finishes this activity after opening the chat, so back does not return to the login screen.
     */
    @Override
    public void InterChatPage() {
        ImMainActivity.start(this);
        finish();
    }

    /**
     * Unlike InterChatPage, this activity stays in the back stack.
     */
    @Override
    public void IntentUserInfoPage() {
        Intent intent = new Intent(this, UserInfoActivity.class);
        startActivity(intent);
    }

    /**
     * Shows the presenter's reason as given.
     */
    @Override
    public void LoginFail(String reason) {
        LoadingDialog.getInstance().close();
        Toast.makeText(this, reason, Toast.LENGTH_SHORT).show();
    }

    /**
     * Resets the countdown and code button, then puts the screen back in password-login mode with
     * the same view settings as the return-to-login branch of onClick.
     */
    @Override
    public void PwsChangeSuccess() {
        //--- 进入登录页，并请求用户输入
        tv_code.setText("获取验证码");
        isCountDown = false;
        closeCountDownTimer();
        LoadingDialog.getInstance().close();
        Toast.makeText(this, "密码修改成功，请重新登录", Toast.LENGTH_SHORT).show();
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
        tv_switch_state.setText(Html.fromHtml("<font color='#AAAAAA'>没有云途账号？</font><font color='#FFC224'>立即注册</font>"));
    }

    /**
     * Opens the third-party profile page with the WeChat data kept by getCode and
     * startWebActivity.
     */
    @Override
    public void ThirdLoginFail() {
        Intent intent = new Intent(this, UserInfoThirdActivity.class);
        intent.putExtra("openid", openid);
        intent.putExtra("nickname", nickname);
        // Despite the "headPicUrl" key, this carries the Base64 image data.
        intent.putExtra("headPicUrl", headimgBase64);
        intent.putExtra("sex", sex);
        intent.putExtra("unionid", unionid);
        intent.putExtra("access_token", access_token);
        intent.putExtra("refresh_token", refresh_token);
        startActivity(intent);
    }


    /**
     * Matches 11 digits starting with 1 and then a digit from 3 to 9, e.g. "13812345678" passes
     * and "12812345678" fails.
     */
    public static boolean isMobile(String str) {
        Pattern pattern = null;
        Matcher m = null;
        boolean b = false;
        pattern = Pattern.compile("^[1][3456789][0-9]{9}$"); // 验证手机号
        m = pattern.matcher(str);
        b = m.matches();
        return b;
    }

    /**
     * Accepts 6 to 20 ASCII letters or digits; "abc123" passes, while "abc12" and "abc 123" fail.
     */
    public static boolean isPassword(String str) {
        Pattern pattern = null;
        Matcher m = null;
        boolean b = false;
        pattern = Pattern.compile("^[0-9A-Za-z]{6,20}$");
        m = pattern.matcher(str);
        b = m.matches();
        return b;
    }

    /**
     * Accepts exactly six ASCII digits, e.g. "012345"; five or seven digits fail.
     */
    public static boolean isCode(String str) {
        Pattern pattern = null;
        Matcher m = null;
        boolean b = false;
        pattern = Pattern.compile("^[0-9]{6}$");
        m = pattern.matcher(str);
        b = m.matches();
        return b;
    }

    /**
     * Checks the trimmed inputs for the current mode in a fixed order, toasts only the first
     * failure and returns false; any mode other than the four returns false.
     */
    private boolean verifyData() {
        if (current_state == NORMAL_LOGIN) {
            // The empty check comes first because the regex checks below would each show a less
            // specific message.
            if (inputPhone.equals("") || inputPassword.equals("")) {
                Toast.makeText(this, "账号或密码不能为空！", Toast.LENGTH_SHORT).show();
                return false;
            }
            if (!isMobile(inputPhone)) {
                Toast.makeText(this, "手机号码不符合规则，请检查后重新输入！", Toast.LENGTH_SHORT).show();
                return false;
            }
            if (!isPassword(inputPassword)) {
                Toast.makeText(this, "密码为8至20位字母或数字，请检查后充新输入！", Toast.LENGTH_SHORT).show();
                return false;
            }
            return true;

        } else if (current_state == CODE_LOGIN) {
            if (inputPhone.equals("") || inputCode.equals("")) {
                Toast.makeText(this, "账号或验证码不能为空！", Toast.LENGTH_SHORT).show();
                return false;
            }
            if (!isMobile(inputPhone)) {
                Toast.makeText(this, "手机号码不符合规则，请检查后重新输入！", Toast.LENGTH_SHORT).show();
                return false;
            }
            if (!isCode(inputCode)) {
                Toast.makeText(this, "验证码格式有误，请检查后重新输入！", Toast.LENGTH_SHORT).show();
                return false;
            }
            return true;

        } else if (current_state == REGISTER_ACCOUNT) {
            // The empty check covers phone and password only, and the code is checked by format
            // further down.
            if (inputPhone.equals("") || inputPassword.equals("")) {
                Toast.makeText(this, "账号、密码或验证码不能为空！", Toast.LENGTH_SHORT).show();
                return false;
            }
            if (!isMobile(inputPhone)) {
                Toast.makeText(this, "手机号码不符合规则，请检查后重新输入！", Toast.LENGTH_SHORT).show();
                return false;
            }
            if (!isPassword(inputPassword)) {
                Toast.makeText(this, "密码为8至20位字母或数字，请检查后充新输入！", Toast.LENGTH_SHORT).show();
                return false;
            }
            if (!isCode(inputCode)) {
                Toast.makeText(this, "验证码格式有误，请检查后重新输入！", Toast.LENGTH_SHORT).show();
                return false;
            }
            return true;

        } else if (current_state == CREATE_NEWPASSWORD) {
            if (inputPhone.equals("") || inputPassword.equals("")) {
                Toast.makeText(this, "账号、密码或验证码不能为空！", Toast.LENGTH_SHORT).show();
                return false;
            }
            if (!isMobile(inputPhone)) {
                Toast.makeText(this, "手机号码不符合规则，请检查后重新输入！", Toast.LENGTH_SHORT).show();
                return false;
            }
            if (!isPassword(inputPassword)) {
                Toast.makeText(this, "密码为8至20位字母或数字，请检查后充新输入！", Toast.LENGTH_SHORT).show();
                return false;
            }
            if (!isCode(inputCode)) {
                Toast.makeText(this, "验证码格式有误，请检查后重新输入！", Toast.LENGTH_SHORT).show();
                return false;
            }
            return true;
        }
        // Reached only when current_state is outside the four mode values.
        return false;
    }

    /**
     * The phone field is left alone, so the number carries over when the user switches modes.
     */
    private void clearInput() {
        et_input_code.setText("");
        et_input_password.setText("");
    }
}
