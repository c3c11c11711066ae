package org.cyridor.hello.login;

import androidx.annotation.NonNull;

/**
 * Contract between the login screen and its presenter.
 */
public interface LoginContract {
    /**
     * Callbacks the presenter invokes to report results back to the screen.
     */
    interface View {

        /**
         * 验证码发送成功
         */
        void GetCodeSuccess();

        /**
         * 登录失败
         */
        void LoginFail(String s);

        /**
         * 登录成功
         */
        void LoginSuccess();

        /**
         * 进聊天页面
         */
        void InterChatPage();

        /**
         * 设置密码成功
         */
        void PwsChangeSuccess();

        /**
         * 第三方验证失败
         */
        void ThirdLoginFail();

        /**
         * 跳转到用户资料页面
         */
        void IntentUserInfoPage();
    }

    interface Presenter {

        /***
         * 通过验证码登录
         * @param phone
         * @param code
         */
        void CodeLogin(@NonNull String phone, @NonNull String code);

        /**
         * 获取验证码
         *
         * @param phone
         */
        void GetCodeForCodeLogin(@NonNull String phone);

        /**
         * 普通密码登录
         *
         * @param user     用户名
         * @param password 密码
         */
        void NormalLogin(@NonNull String user, @NonNull String password);

        /**
         * 重设密码
         *
         * @param phone
         * @param code
         * @param password
         */
        void CreateNewPassword(@NonNull String phone, @NonNull String code, @NonNull String password);

        /**
         * 重设密码时获取验证码
         *
         * @param phone
         */
        void GetCodeForCreateNewpassword(@NonNull String phone);

        /**
         * 注册时获取验证码
         *
         * @param phone
         */
        void GetCodeForRegisterAccount(@NonNull String phone);

        /**
         * 注册用户
         *
         * @param phone
         * @param code  验证码
         */
        void RegisterAccount(@NonNull String phone, @NonNull String code, @NonNull String password);

        /**
         * 自动登陆
         */
        void login();

        /**
         * 第三方账号认证
         *
         * @param loginMark 第三方登录返回的标志
         */
        void ThirdCheckMoblie(@NonNull String loginMark);

        /**
         * 第三方登陆
         */
        void ThirdLogin();

        /**
         * 检查用户资料是否完善
         */
        void CheckUserisFull();
    }
}
