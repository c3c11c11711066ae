/*
 * Shows a popup anchored to the bottom of a given view that describes one community user, and
 * fills it in asynchronously. showPopupWindow inflates the layout, keeps its views in fields,
 * wires the close, report, GPS and dismiss handlers, shows the window, and then calls getInfo.
 * getInfo fetches the profile on the network executor and posts the texts and the head picture
 * back to the main thread. mAccountID is the account currently on display: replaceDate changes it
 * and fetches again while the window is open, and the click handlers read it at click time, so
 * they follow that change. onUserGps and popDismiss are empty protected hooks for subclasses.
 */
package org.cyridor.hello.chat.popupwindw;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cyridor.library.StringUtils;
import com.cyridor.library.image.ImageLoaderUtils;
import com.cyridor.library.yun.channel.bean.CommunityUserInfo;
import com.cyridor.library.yun.net.http.request.NetWrapper;

import java.util.Calendar;

import org.cyridor.commonlibrary.aty.ActivityCollector;
import org.cyridor.commonlibrary.json.GsonUtils;
import org.cyridor.commonlibrary.json.JsonUtils;
import org.cyridor.commonlibrary.pool.AppExecutors;
import org.cyridor.hello.MtApplication;
import org.cyridor.hello.R;
import org.cyridor.hello.chat.customview.ChatChooiceReportView;
import org.cyridor.hello.chat.customview.TextDrawable;
import org.cyridor.hello.view.customview.CircleImageView;
import org.cyridor.hello.view.customview.city.Code2Str;

public class UserInfoPop {
    private TextDrawable tvReport;
    private TextDrawable tvUserGps;
    /**
     * Becomes true after the window is shown; only hidePopupWindow sets it back to false.
     */
    private boolean hasShow = false;
    private PopupWindow mPopWindow;
    private TextView tvPopNickname;
    private TextView tvPopDescription;
    private TextView tvPopSexAndAge;
    private TextView tvCityName;
    private CircleImageView ivPopHeadpic;
    /**
     * Shown in the description view whenever the fetched sign is empty.
     */
    private static final String DEFAULT_SIGN = "这个人太懒了，没有添加签名";
    private TextView tvTelePhoto;
    /**
     * Read by the report and GPS handlers when they are clicked, not when they are created, so
     * replaceDate also redirects them.
     */
    private String mAccountID;

    /**
     * Does nothing for an empty account ID. Every call builds a new PopupWindow and view set and
     * overwrites the fields; the true constructor flag makes the window focusable.
     */
    public  void showPopupWindow(final Activity activity, final View layout, String accountID) {
        if (StringUtils.isEmpty(accountID)) {
            return;
        }
        // The sex/age, city and phone labels all use this one rounded drawable as their
        // background.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(5);
        drawable.setColor(Color.parseColor("#335D638E"));
        View view = LayoutInflater.from(activity).inflate(R.layout.item_pop_useinfo, null);
        mPopWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
        mPopWindow.setContentView(view);
        mPopWindow.setAnimationStyle(R.style.contextMenuAnimButtom);
        //info
        tvPopNickname = (TextView) view.findViewById(R.id.tv_remind_title);
        tvPopDescription = (TextView) view.findViewById(R.id.tv_rank);
        tvPopSexAndAge = (TextView) view.findViewById(R.id.tv_sex_age);
        tvPopSexAndAge.setBackground(drawable);
        tvCityName = (TextView) view.findViewById(R.id.tv_province);
        tvCityName.setBackground(drawable);
        tvTelePhoto = (TextView) view.findViewById(R.id.tv_telephoto);
        tvTelePhoto.setBackground(drawable);

        tvReport = (TextDrawable) view.findViewById(R.id.tv_report);

        tvUserGps = (TextDrawable) view.findViewById(R.id.tv_user_hi);
        // headpic
        ivPopHeadpic = (CircleImageView) view.findViewById(R.id.pop_userinfo_head);

        // Dismissals from the close button and from hidePopupWindow both reach popDismiss through
        // this listener.
        mPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                popDismiss();
            }
        });
        tvUserGps.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onUserGps(mAccountID);
            }
        });
        tvReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds a new report view on each click for whatever account is current at that
                // moment.
                new ChatChooiceReportView(mAccountID).show(activity, layout);
        }
        });
        view.findViewById(R.id.iv_hide).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopWindow.dismiss();
            }
        });
        // The window appears before any data arrives, so the labels keep their layout defaults
        // until getInfo posts its results.
        mPopWindow.showAtLocation(layout, Gravity.BOTTOM, 0, 0);
        hasShow = true;
        // Stored before the fetch starts so that the handlers and the request refer to the same
        // account.
        mAccountID = accountID;
        getInfo(accountID);
    }

    protected void onUserGps(String accountID) {

    }


    /**
     * Result code "0" means msg holds the profile JSON, "-1" shows a network error tip, and any
     * other code shows a generic failure tip. A profile that does not parse to a bean is dropped
     * without a tip.
     */
    private void getInfo(final String accountID) {
        AppExecutors.getInstance().networkIO().execute(new Runnable() {
            @Override
            public void run() {
                JsonUtils.Result userCommunityInfo = NetWrapper.getUserCommunityInfo(accountID);
                if ("0".equals(userCommunityInfo.code)) {
                    final CommunityUserInfo info = GsonUtils.gsonToBean(userCommunityInfo.msg, CommunityUserInfo.class);
                    if (info == null) {
                        return;
                    }
                    String ageText = "";
                    if (!StringUtils.isEmpty(info.birthday)) {
                        // The year is the text before the first hyphen of the birthday. A year of
                        // "0000" is skipped, so the popup shows no age.
                        String year = info.birthday.substring(0, info.birthday.indexOf("-"));
                        if (!"0000".equals(year)) {
                            try {
                                // Subtracts the birth year from the current calendar year and
                                // ignores month and day, so a birthday later in the year still
                                // counts as a full year.
                                int age = Calendar.getInstance().get(Calendar.YEAR) - Integer.valueOf(year);
                                ageText = age + "岁";
                            } catch (NumberFormatException e) {
                                // A year that is not numeric leaves ageText empty, and only the
                                // sex part is shown.
                                e.printStackTrace();
                            }
                        }
                    }
                    final String cityName = Code2Str.code2Name(MtApplication.getInstance(), info.cityCode, "-");
                    // A sex of 3 adds no label, 0 adds the female label, and any other value adds
                    // the male label. The age follows, so sex 0 with no usable birthday gives only
                    // the female label and its two spaces.
                    final String sex = (info.sex == 3 ? "" : info.sex == 0 ? "女  " : "男  ") + ageText;
                    // Results are applied only when the returned account matches the requested
                    // one; otherwise nothing is updated.
                    if (!StringUtils.isEmpty(info.accountID) && info.accountID.equals(accountID)) {
                        // The view updates are posted because this code runs on the network
                        // thread.
                        AppExecutors.getInstance().mainThread().post(new Runnable() {
                            @Override
                            public void run() {
                                if (tvPopNickname != null) {
                                    tvPopNickname.setText(info.nickName);
                                }
                                // An empty city name keeps whatever text the label already has.
                                if (!TextUtils.isEmpty(cityName)) {
                                    tvCityName.setText(cityName);
                                }
                                if (tvPopDescription != null) {
                                    tvPopDescription.setText(StringUtils.isEmpty(info.sign) ? DEFAULT_SIGN : info.sign);
                                }
                                if (tvPopSexAndAge != null) {
                                    tvPopSexAndAge.setText(sex);
                                }
                                if (ivPopHeadpic != null) {
                                    ImageLoaderUtils.loadWithError(MtApplication.getInstance(), info.headPic, ivPopHeadpic);
                                }
                            }
                        });
                    }
                } else if ("-1".equals(userCommunityInfo.code)) {
                    //网络异常
                    ActivityCollector.getInstance().showCurrTip("网络异常，请稍后再试");
                } else {
                    ActivityCollector.getInstance().showCurrTip("获取信息失败");
                }
            }
        });

    }

    /**
     * Does nothing unless the popup is open. It reuses the existing window and only reloads its
     * contents.
     */
    public void replaceDate(Context context, String accountID) {
        if (hasShow && mPopWindow != null) {
            mAccountID = accountID;
            getInfo(accountID);
        }
    }

    /**
     * 隐藏窗口
     */
    public  void hidePopupWindow(Context context) {

        // A second call does nothing. Nulling mPopWindow also makes replaceDate a no-op until the
        // popup is shown again.
        if (hasShow) {
            if (mPopWindow != null) {
                mPopWindow.dismiss();
                hasShow = false;
                mPopWindow = null;
            }
        }
    }

    /**
     * Called on every dismissal of the window; empty here.
     */
    protected void popDismiss() {

    }

    private void reportUser() {


    }

}
