/*
 * Pairs a presenter, which requests verification codes and submits the phone binding, with a view
 * that is told whether login failed or succeeded.
 */
package org.cyridor.hello.userinfoThird;

import androidx.annotation.NonNull;

public interface UserInfoThirdContract {

    interface Presenter {

        void GetCodeForCodeLogin(@NonNull String phone);

        void WXBindMobileRegister(@NonNull String opendId,@NonNull String phone, @NonNull String code,String nickname,String sex,String headImg,String unionId,String accessToken,String refreshToken,String sys_parame);

    }

    interface View {

        void LoginFail(String error);

        void LoginSuccess();

    }
}
