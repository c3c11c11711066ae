/*
 * A screen that completes a WeChat sign-in by binding a mobile number. It takes the third-party
 * account details from the launching Intent, lets the user request a verification code, and then
 * submits the number, the code and those details in one register request. onCreate registers it as
 * the view of the shared UserInfoThirdPresenterCompl, which calls loginSuccess or loginFail on the
 * UI thread. A 60-second CountDownTimer, tracked by isCountDown, throttles code requests and is
 * cancelled in onDestroy.
 */
package org.cyridor.oauth.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import org.cyridor.commonlibrary.pool.AppExecutors;
import org.cyridor.oauth.JMConfiguration;
import org.cyridor.oauth.R;
import org.cyridor.oauth.utils.JMUserUtil;

public class UserInfoThirdActivity extends AppCompatActivity implements View.OnClickListener,UserInfoThirdContract.View{

    /**
     * True from the moment a countdown starts until onFinish; while it is true, taps on the code
     * button are ignored.
     */
    private boolean isCountDown = false;
    private CountDownTimer countDownTimer;

    private TextView tv_code, tv_enter;
    private EditText et_input_phone, et_input_code;
    private String inputPhone, inputCode;

    private Context context;
    private String sexInfo;
    /**
     * Copied from Intent extras in onCreate and sent unchanged with the bind request; any extra
     * that is missing stays null.
     */
    private String openid, access_token, refresh_token, nickname, headPicUrl, unionid;
    private int sex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jma_activity_user_info_third);
        Intent intent = getIntent();
        openid = intent.getStringExtra("openid");
        access_token = intent.getStringExtra("access_token");
        refresh_token = intent.getStringExtra("refresh_token");
        nickname = intent.getStringExtra("nickname");
        headPicUrl = intent.getStringExtra("headPicUrl");
        // A missing "sex" extra defaults to 0. Only 1 maps to "1"; every other value, such as 0 or
        // 2, is sent as "0".
        sex = intent.getIntExtra("sex", 0);
        if (sex == 1) {
            sexInfo = "1";
        } else {
            sexInfo = "0";
        }
        unionid = intent.getStringExtra("unionid");

        // Registering here lets results of a bind request started on this screen reach this
        // instance. The presenter holds it only weakly.
        UserInfoThirdPresenterCompl.getInstance().setUserInfoThirdContractView(this);
        context = this;
        et_input_phone = findViewById(R.id.input_phone);
        et_input_code = findViewById(R.id.input_code);

        tv_code = findViewById(R.id.code_text);
        tv_code.setOnClickListener(this);
        tv_enter = findViewById(R.id.enter_text);
        tv_enter.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.code_text) {
            if (isCountDown) return;
            // The number is checked before any request is sent, so an empty or invalid number
            // neither sends a request nor starts the countdown.
            inputPhone = et_input_phone.getText().toString().trim();
            if (inputPhone.equals("")) {
                Toast.makeText(context, "手机号不能为空！", Toast.LENGTH_SHORT).show();
                return;
            }
            if (!JMLoginActivity.isMobile(inputPhone)) {
                Toast.makeText(context, "手机号不符合规则，请重新输入！", Toast.LENGTH_SHORT).show();
                return;
            }
            if (!isCountDown) {
                // The presenter does not report this request's result back to the screen, so the
                // countdown starts whether or not a code was actually sent.
                UserInfoThirdPresenterCompl.getInstance().getCodeForCodeLogin(inputPhone);

                // Runs 60000 ms in all, with a tick every 1000 ms.
                countDownTimer = new CountDownTimer(60000L, 1000L) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Seconds are rounded down and zero-padded below ten. For example,
                                // 8700 ms left gives 8, shown as 08.
                                long second = millisUntilFinished / 1000;
                                if (second <= 9) {
                                    tv_code.setText(" 0" + second + "s后重发 ");
                                } else {
                                    tv_code.setText(" " + second + "s后重发 ");
                                }
                            }
                        });
                    }

                    @Override
                    public void onFinish() {
                        // Clearing the flag re-enables the button, and the label goes back to its
                        // initial request text.
                        isCountDown = false;
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                tv_code.setText("获取验证码");
                            }
                        });

                    }
                };
                countDownTimer.start();
                // Set right after start on the same UI thread as the click, so no second tap can
                // be handled between the two.
                isCountDown = true;
            }

        } else if (v.getId() == R.id.enter_text) {
            // Both fields are read again here, so a number edited after the code was requested is
            // the one that gets submitted.
            inputPhone = et_input_phone.getText().toString().trim();
            inputCode = et_input_code.getText().toString().trim();
            if (inputPhone.equals("") || inputCode.equals("")) {
                Toast.makeText(this, "账号或验证码不能为空！", Toast.LENGTH_SHORT).show();
            } else {
                if (!JMLoginActivity.isMobile(inputPhone)) {
                    Toast.makeText(this, "手机号码不符合规则，请检查后重新输入！", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Both the number and the code must pass JMLoginActivity's format checks before
                // the request is sent. The token-expiry argument is passed as null.
                if (!JMLoginActivity.isCode(inputCode)) {
                    Toast.makeText(this, "验证码格式有误，请检查后重新输入！", Toast.LENGTH_SHORT).show();
                    return;
                }
                //在这里去连接去进行注册然后登录
                UserInfoThirdPresenterCompl.getInstance().wechatBindMobileRegister(openid,inputPhone,inputCode,nickname,sexInfo
                ,headPicUrl,unionid,access_token,refresh_token,null);
            }
        }
    }


    /**
     * Posted to the main thread. The configured auth callback receives this activity and the login
     * info that JMUserUtil stored during the bind request. If no callback is set, nothing happens
     * and the screen stays open.
     */
    @Override
    public void loginSuccess() {
        AppExecutors.getInstance().mainThread().post(new Runnable() {
            @Override
            public void run() {
                if (JMConfiguration.getInstance().getAuthCallback() != null) {
                    JMConfiguration.getInstance().getAuthCallback().onSucc(UserInfoThirdActivity.this, JMUserUtil.getInstance().getNewLoginInfo());
                }
            }
        });
    }

    /**
     * Shows the presenter's text, which is either a fixed failure message or a network-error
     * message.
     */
    @Override
    public void loginFail(String msg) {
        Toast.makeText(this,msg,Toast.LENGTH_SHORT).show();
    }

    /**
     * Cancelling the timer stops further ticks from writing to tv_code after the activity is
     * destroyed.
     */
    @Override
    protected void onDestroy() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

}
