package org.cyridor.oauth.ui;

/**
 * Pairs the bind-phone screen with the presenter that sends its code and registration requests.
 */
public interface UserInfoThirdContract {
    interface View {
        void loginSuccess();

        void loginFail(String msg);
    }

    interface Presenter {
        void getCodeForCodeLogin(String mobile);

        void wechatBindMobileRegister(String openid, String mobile, String verifyCode, String nickname, String sex,
                                      String headPicUrl, String wxUnionid, String wxAccessToken,
                                      String wxRefreshToken, String wxAccessTokenExpired);
    }
}
