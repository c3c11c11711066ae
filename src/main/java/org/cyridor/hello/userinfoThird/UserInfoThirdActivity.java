/*
 * Binds a phone number to a third-party sign-in. onCreate copies the profile and tokens from the
 * launching Intent, attaches this activity to LoginApi as its view, and wires both buttons to
 * onClick. The code button checks the phone, asks LoginApi for a verification code and starts a
 * 60-second countdown, during which codeSending blocks further requests. The enter button checks
 * the phone and the code, then submits them with the stored profile through WXBindMobileRegister.
 * LoginFail and LoginSuccess are the View callbacks that handle the outcome, and onDestroy cancels
 * any running countdown.
 */
package org.cyridor.hello.userinfoThird;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cyridor.library.yun.util.ActivityCollector;

import lib.base.app.login.LoginApi;

import org.cyridor.hello.BaseActivity;
import org.cyridor.hello.R;
import org.cyridor.hello.imchat.ImMainActivity;
import org.cyridor.hello.login.JMLoginActivity;

public class UserInfoThirdActivity extends BaseActivity implements View.OnClickListener, UserInfoThirdContract.View {

    private TextView codeButton;
    private TextView enterButton;
    private EditText phoneInput;
    private EditText codeInput;
    private CountDownTimer countDownTimer;
    private String phone;
    private String code;
    private Context context;
    /**
     * True from the moment a code is requested until the countdown's onFinish, so only one request
     * can be in flight per 60-second window.
     */
    private boolean codeSending = false;

    private String openId;
    private String accessToken;
    private String refreshToken;
    private String nickname;
    private String headPicUrl;
    private int sex;
    /**
     * Derived from sex in onCreate: "1" only when the extra is 1, otherwise "0", which includes a
     * missing extra, since that defaults to 0.
     */
    private String sexCode;
    private String unionId;



    @Override
    public void LoginFail(String error) {
        Toast.makeText(this,error,Toast.LENGTH_SHORT).show();
    }

    @Override
    public void LoginSuccess() {
        // Opens the chat main screen, closes this screen, and asks ActivityCollector to close the
        // JMLoginActivity that led here.
        ImMainActivity.start(this);
        this.finish();
        ActivityCollector.getInstance().finishActivity(JMLoginActivity.class);
    }


    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.code_text) {

            // Taps while the countdown runs are ignored.
            if (codeSending) {
                return;
            }

            phone = phoneInput.getText().toString().trim();
            if ("".equals(phone)) {
                Toast.makeText(context, "手机号不能为空！", Toast.LENGTH_SHORT).show();
            } else if (!JMLoginActivity.isMobile(phone)) {
                Toast.makeText(context, "手机号不符合规则，请重新输入！", Toast.LENGTH_SHORT).show();
            } else if (!codeSending) {
                // The flag is set right after the request and before the timer is built, so a
                // quick second tap already hits the early return.
                LoginApi.getInstance().GetCodeForCodeLogin(phone);
                codeSending=true;
                // Counts down 60000 ms in 1000 ms steps, and the button label shows the whole
                // seconds left.
                countDownTimer = new CountDownTimer(60000, 1000) {
                    @Override
                    public void onTick(final long millisUntilFinished) {
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Integer division truncates: 9500 ms gives 9, which is padded to
                                // "09", while 15000 ms gives 15 and is shown as is.
                                if (millisUntilFinished / 1000 <= 9) {
                                    codeButton.setText(" " + "0" + millisUntilFinished / 1000 + "s后重发 ");
                                } else {
                                    codeButton.setText(" " + millisUntilFinished / 1000 + "s后重发 ");
                                }

                            }
                        });

                    }

                    @Override
                    public void onFinish() {
                        // Clearing the flag re-enables the code button. The label is reset to its
                        // initial text on the UI thread.
                        codeSending = false;
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                codeButton.setText("获取验证码");
                            }
                        });

                    }
                }.start();
            }
        } else if (view.getId() == R.id.enter_text) {


            phone = phoneInput.getText().toString().trim();
            code = codeInput.getText().toString().trim();
            if ("".equals(phone) || "".equals(code)) {
                Toast.makeText(this, "账号或验证码不能为空！", Toast.LENGTH_SHORT).show();
            } else if (!JMLoginActivity.isMobile(phone)) {
                Toast.makeText(this, "手机号码不符合规则，请检查后重新输入！", Toast.LENGTH_SHORT).show();
            } else if (!JMLoginActivity.isCode(code)) {
                Toast.makeText(this, "验证码格式有误，请检查后重新输入！", Toast.LENGTH_SHORT).show();
            } else {

                // The final sys_parame argument is passed as null. Profile fields that were
                // missing from the Intent are passed as null too.
                LoginApi.getInstance().WXBindMobileRegister(openId,phone,code,nickname,sexCode,headPicUrl,unionId,accessToken,refreshToken,null);

            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info_third);
        // getStringExtra yields null for any key the sender did not supply.
        Intent getDate = getIntent();
        openId = getDate.getStringExtra("openid");
        accessToken = getDate.getStringExtra("access_token");
        refreshToken = getDate.getStringExtra("refresh_token");
        nickname = getDate.getStringExtra("nickname");
        headPicUrl = getDate.getStringExtra("headPicUrl");
        sex = getDate.getIntExtra("sex",0);
        if (sex==1){
            sexCode = "1";
        }else {
            sexCode = "0";
        }
        unionId = getDate.getStringExtra("unionid");



        // Registers this activity as the view that LoginApi reports results to.
        LoginApi.getInstance().attachView(this);
        // Kept so the countdown callbacks can show toasts and cast it to Activity for
        // runOnUiThread.
        context = this;
        phoneInput = findViewById(R.id.input_phone);
        codeInput = findViewById(R.id.input_code);
        codeButton = findViewById(R.id.code_text);
        codeButton.setOnClickListener(this);
        enterButton = findViewById(R.id.enter_text);
        enterButton.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        // Stops the ticks, so no later callback writes to the button of a destroyed activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        super.onDestroy();
    }

}
