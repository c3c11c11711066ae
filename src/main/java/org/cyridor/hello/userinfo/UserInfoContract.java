/*
 * Pairs the presenter calls for nickname checks and profile updates with the view callbacks that
 * report each outcome.
 */
package org.cyridor.hello.userinfo;

public interface UserInfoContract {
    interface  Presenter{
        void CheckNickName(String nickName);
        void UpdateUserInfo(String area,String headPic,String nickName,String sex);
    }
    interface  View{
        void NickNameIsOnly();
        void NickNameNotOnly();
        void SubminSuccess();
        void SubminFail();
    }
}
