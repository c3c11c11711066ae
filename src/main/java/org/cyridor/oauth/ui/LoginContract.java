/*
 * Declares the two sides of the login screen's view–presenter pair: the presenter starts account
 * and verification-code requests, and the view receives their outcomes.
 */
package org.cyridor.oauth.ui;

public interface LoginContract {
    /**
     * Outcome callbacks. All three code requests answer through getCodeSuccess, and a password
     * reset answers through pwsChangeSuccess.
     */
    interface View{
        void loginSuccess();
        void loginFail(String msg);
        void thirdLoginFail();

        void getCodeSuccess();

        void pwsChangeSuccess();
    }
    interface Presenter {
        void normalLogin(String phone, String psw);
        void codeLogin(String phone, String code);
        void thirdLogin();

        void registerAccount(String mobile, String password, String verifyCode);

        void thirdCheckMobile(String account);

        void createNewPassword(String mobile,String password, String verifyCode);

        void getCodeForCodeLogin(String mobile);//验证码登录获取验证码
        void getCodeForRegisterAccount(String mobile);//注册新账户获取验证码
        void getCodeForCreateNewPassword(String mobile);//重置密码获取验证码
    }
}
