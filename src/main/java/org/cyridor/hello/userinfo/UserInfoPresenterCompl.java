/*
 * Runs nickname checks and profile updates on a network executor thread through NetWrapper and
 * reports each outcome to the view on the UI thread. One shared instance holds the view set by
 * setUserInfoContractView. That setter must be called before either request, with a view that is
 * an Activity, because each result casts the view to Activity to call runOnUiThread.
 */
package org.cyridor.hello.userinfo;

import android.app.Activity;

import com.cyridor.library.yun.net.http.request.NetWrapper;

import org.cyridor.commonlibrary.json.JsonUtils;
import org.cyridor.commonlibrary.pool.AppExecutors;

public class UserInfoPresenterCompl implements UserInfoContract.Presenter {
    /**
     * Held by the shared instance, so the view set most recently receives every later callback.
     */
    UserInfoContract.View userInfoView;

    public void setUserInfoContractView(UserInfoContract.View userInfoContractView) {
        this.userInfoView = userInfoContractView;
    }

    private static UserInfoPresenterCompl INSTANCE;

    /**
     * Synchronized lazy creation of the shared presenter.
     */
    public static synchronized UserInfoPresenterCompl getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new UserInfoPresenterCompl();
        }
        return INSTANCE;
    }

    @Override
    public void CheckNickName(String nickName) {
        AppExecutors.getInstance().networkIO().execute(new Runnable() {
            @Override
            public void run() {
                // Runs on the network thread; only the view callbacks below are posted back to the
                // UI thread.
                JsonUtils.Result result = NetWrapper.checkNickName(nickName);
                // Code "0" means the nickname is unique, "-1" gives no callback at all, and any
                // other code reports it as not unique.
                if ("0".equals(result.code)) {
                    ((Activity) userInfoView).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            userInfoView.NickNameIsOnly();
                        }
                    });
                } else if ("-1".equals(result.code)) {
                    // "-1": no view callback
                } else {
                    ((Activity) userInfoView).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            userInfoView.NickNameNotOnly();
                        }
                    });
                }
            }
        });
    }

    @Override
    public void UpdateUserInfo(String area, String headPic, String nickName, String sex) {
        AppExecutors.getInstance().networkIO().execute(new Runnable() {
            @Override
            public void run() {
                JsonUtils.Result result = NetWrapper.updateUserInfo(area, headPic, nickName, sex);
                // Code "0" reports success; "-1" and every other code both report failure through
                // SubminFail.
                if ("0".equals(result.code)) {
                    ((Activity) userInfoView).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            userInfoView.SubminSuccess();
                        }
                    });
                } else if ("-1".equals(result.code)) {
                    ((Activity) userInfoView).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            userInfoView.SubminFail();
                        }
                    });
                } else {
                    ((Activity) userInfoView).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            userInfoView.SubminFail();
                        }
                    });
                }

            }
        });
    }
}
