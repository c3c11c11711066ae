/*
 * Hosts the main screen: a two-page ViewPager with a matching XTabLayout, inside a DrawerLayout
 * whose start-side sidebar holds the user's avatar, nickname and menu entries that open
 * activities, web pages or a recharge dialog. onCreateView looks up the views, sizes the sidebar
 * and builds the two child fragments. It then calls initEvent to wire the listeners and initData
 * to attach the pager adapter and fill the profile header, and both need those views already
 * found. Pager swiping is switched off whenever a tab other than the first is selected. A drag
 * that never moves the pager opens the drawer instead. The host supplies a visibility check and a
 * device-settings callback through setters, and the first page's fragment reads that visibility
 * check on demand.
 */
package org.cyridor.hello.chat.myfragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.androidkun.xtablayout.XTabLayout;
import com.cyridor.library.image.ImageLoaderUtils;
import com.cyridor.library.profile.MtNetUtil;
import com.cyridor.library.yun.MtUserInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.cyridor.commonlibrary.aty.BaseSupportFragment;
import org.cyridor.commonlibrary.pool.AppExecutors;
import org.cyridor.hello.R;
import org.cyridor.hello.chat.WebShopActivity;
import org.cyridor.hello.chat.myactivity.DrivingLoggerHallActivity;
import org.cyridor.hello.chat.myactivity.FreightRecordHallActivity;
import org.cyridor.hello.chat.utils.ScreenInfoUtils;
import org.cyridor.hello.imchat.ImContract;
import org.cyridor.hello.imchat.ImMainActivity;
import org.cyridor.hello.live.RechargeCoinView;
import org.cyridor.hello.util.WebViewUtils;
import org.cyridor.hello.view.customview.CircleImageView;
import org.cyridor.hello.view.customview.NoScrollViewPager;

public class MainFragment extends BaseSupportFragment implements ImContract.View {


    private static MainFragment mainFragment;
    /**
     * Set in both onAttach overloads and cleared in onDetach; the recharge dialog, the shop intent
     * and avatar loading all read it, so they rely on the fragment being attached.
     */
    private Context context;

    /**
     * Stores the callback for the sidebar's device-setting entry; leaving it null is allowed
     * because the click handler checks for null.
     */
    public void setBltClickListener(BltClickListener mBltClickListener) {
        this.mBltClickListener = mBltClickListener;
    }

    private BltClickListener mBltClickListener;

    public static MainFragment newInstance() {
        if (mainFragment == null) {
            mainFragment = new MainFragment();
        }
        return new MainFragment();
    }

    public MainFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        context = null;
    }

    private DrawerLayout drawerLayout;
    private NoScrollViewPager main_viewpager;
    private View ll_sheet_switch;
    private CircleImageView circle_view;
    private TextView tv_nickname;
    private View view_backup;
    private View view_big_road;
    private View view_drving_logger;
    private View tv_logout;
    private View tv_setting;
    private View tv_my_wallet;
    private View tv_invite_friend;
    private View tv_about;
    private View leftSidebarView;
    private View tv_shop;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.fragment_main, container, false);
        xTablayout = (XTabLayout) inflate.findViewById(R.id.xTablayout);
        main_viewpager = (NoScrollViewPager) inflate.findViewById(R.id.main_viewpager);
        drawerLayout = (DrawerLayout) inflate.findViewById(R.id.dl_main);
        leftSidebarView = inflate.findViewById(R.id.navigation_view);
        ll_sheet_switch = inflate.findViewById(R.id.ll_sheet_switch);
        view_backup = inflate.findViewById(R.id.view_backup);
        view_big_road = inflate.findViewById(R.id.view_big_road);
        view_drving_logger = inflate.findViewById(R.id.view_driving_logger);
        tv_logout = inflate.findViewById(R.id.tv_logout);
        tv_setting = inflate.findViewById(R.id.tv_setting);
        tv_my_wallet = inflate.findViewById(R.id.tv_my_wallet);
        tv_recharge = inflate.findViewById(R.id.tv_recharge);
        tv_invite_friend = inflate.findViewById(R.id.tv_invite_friend);
        tv_about = inflate.findViewById(R.id.tv_about);
        tv_shop = inflate.findViewById(R.id.tv_shop);
        circle_view = (CircleImageView) inflate.findViewById(R.id.circle_view);
        tv_nickname = (TextView) inflate.findViewById(R.id.tv_nickname);
        // New lists are made on every view creation because initData appends to fragmentList
        // without clearing it; reusing an old list would stack extra pages.
        fragmentList = new ArrayList<>();
        mTitleList = new ArrayList<>();
        tuijianFragment = new TuijianFragment();
        // The lambda reads mainFragmentVisible when it is called, not now, so the host may call
        // setMainFragmentVisible after this. It reports true only when that callback is set and
        // says visible and the pager shows page 0; any null gives false.
        tuijianFragment.setVisibleState(() -> mainFragmentVisible != null && mainFragmentVisible.isVisible() && main_viewpager != null && main_viewpager.getCurrentItem() == 0);
        inflate.findViewById(R.id.tv_device_setting).setOnClickListener(v -> {
            // The drawer is closed before the host callback runs, so whatever the callback opens
            // is not covered by the sidebar.
            drawerLayout.closeDrawers();
            if (mBltClickListener != null) mBltClickListener.onClick();
        });
        dudianFragment = new DudianFragment();
        ViewGroup.LayoutParams layoutParams = leftSidebarView.getLayoutParams();
        int windowWidth = ScreenInfoUtils.getWindowWidth(getActivity());
        // Leaves a tenth of the window uncovered, using integer division: a 1080 px window gives
        // 1080 - 108 = 972 px, and 1085 px gives 1085 - 108 = 977 px.
        layoutParams.width = windowWidth - windowWidth / 10;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        leftSidebarView.setLayoutParams(layoutParams);
        // Page 0 is shown first, so swiping starts enabled to match the tab rule applied in
        // onTabSelected.
        main_viewpager.setNoScroll(false);
        initEvent();
        initData();
        return inflate;
    }

    private List<Fragment> fragmentList;
    private List<String> mTitleList;
    private BaseFragmentStatePagerAdapter mainViewPagerFmAdapter = null;
    private DudianFragment dudianFragment;
    private TuijianFragment tuijianFragment;
    private XTabLayout xTablayout;
    private View tv_recharge;
    private MainFragmentVisible mainFragmentVisible;

    private void initEvent() {
        // Turns a drag that cannot move the pager into opening the drawer. A gesture that settles
        // with every reported offset at zero counts as one.
        main_viewpager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            // True until a nonzero offset is seen during the current gesture; reset to true each
            // time the pager goes idle.
            private boolean firstOffset = true;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (positionOffset != 0) {
                    firstOffset = false;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if(state == ViewPager.SCROLL_STATE_IDLE){
                    // Only a gesture with no real movement reaches here, because any movement sets
                    // firstOffset to false. A real page change therefore never opens the drawer.
                    if (firstOffset) {
                        drawerLayout.openDrawer(Gravity.START);
                    }
                    firstOffset = true;
                }
            }
        });
        view_backup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), FreightRecordHallActivity.class);
                startActivity(intent);
            }
        });
        view_big_road.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImMainActivity.startToWebInfo(getActivity(), "/daluka");
            }
        });
        view_drving_logger.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), DrivingLoggerHallActivity.class);
                startActivity(intent);
            }
        });
        tv_logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebViewUtils.clearAllActivity(getActivity());
            }
        });
        tv_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImMainActivity.startToWebInfo(getActivity(), "/personalInfo");
            }
        });
        // Uses the attached context instead of getActivity(); a click after onDetach would pass
        // null.
        tv_recharge.setOnClickListener(v -> new RechargeCoinView().show(context));
        tv_my_wallet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImMainActivity.startToWeb(getActivity(), "/myWallet");
            }
        });
        tv_invite_friend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImMainActivity.startToWeb(getActivity(), "/invite");
            }
        });
        tv_about.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImMainActivity.startToWebInfo(getActivity(), "/about");
            }
        });
        tv_shop.setOnClickListener(view -> {
            Intent intent = new Intent(context, WebShopActivity.class);
            // Hands the mobile number from MtNetUtil to the shop page under the extra key
            // "key_ph".
            intent.putExtra("key_ph", MtNetUtil.getInstance().getMobile());
            startActivity(intent);
        });

        ll_sheet_switch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.openDrawer(Gravity.START);
            }
        });
        xTablayout.addOnTabSelectedListener(new XTabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(XTabLayout.Tab tab) {
                // Swiping is allowed only while tab 0 is selected; selecting tab 1 locks the
                // pager, so the user leaves it through the tabs.
                main_viewpager.setNoScroll(tab.getPosition() != 0);
                main_viewpager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(XTabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(XTabLayout.Tab tab) {
                // Tapping the already selected tab refreshes the first page's feed. This happens
                // whichever tab is reselected, because the position is not checked.
                tuijianFragment.inRefresh();
                tuijianFragment.getNewMedia(true);
            }
        });

        // After two seconds, nudges the sidebar once as a visual hint that it can be pulled out.
        AppExecutors.getInstance().mainThread().postDelayed(new Runnable() {
            @Override
            public void run() {
                startValueAnimatorAnim();
            }
        }, 2 * 1000);
    }

    /**
     * Slides the sidebar 200 px right and back once. Repeat count 1 with REVERSE mode gives one
     * forward and one return pass of 1000 ms each. The overshoot interpolator makes it pass its
     * target slightly before it settles.
     */
    public void startValueAnimatorAnim() {
        TranslateAnimation translateAnimation = new TranslateAnimation(0, 200, 0, 0);
        translateAnimation.setDuration(1000);
        translateAnimation.setInterpolator(new OvershootInterpolator());
        translateAnimation.setRepeatCount(1);
        translateAnimation.setRepeatMode(Animation.REVERSE);
        // Made visible before animating so the movement can be seen.
        leftSidebarView.setVisibility(View.VISIBLE);
        leftSidebarView.startAnimation(translateAnimation);
    }


    private void initData() {
        // Titles and fragments are paired by index, so tab i shows fragmentList.get(i). A new tab
        // needs an entry in both lists at the same position.
        mTitleList.clear();
        mTitleList.add("推荐");
        mTitleList.add("堵点");
        xTablayout.setTabMode(XTabLayout.MODE_FIXED);
        fragmentList.add(tuijianFragment);
        fragmentList.add(dudianFragment);
        // The child fragment manager is used because the pages are nested inside this fragment.
        mainViewPagerFmAdapter = new BaseFragmentStatePagerAdapter(getChildFragmentManager(), fragmentList, mTitleList);
        main_viewpager.setAdapter(mainViewPagerFmAdapter);
        xTablayout.setupWithViewPager(main_viewpager);
        // The avatar is loaded only for a non-empty URL; otherwise circle_view keeps whatever the
        // layout gives it.
        if (!TextUtils.isEmpty(MtUserInfo.getInstance().getImageUrl()))
            ImageLoaderUtils.loadWithError(context, MtUserInfo.getInstance().getImageUrl(), circle_view);
        // A missing or empty name becomes an empty string, so the view never shows the text
        // "null".
        tv_nickname.setText(TextUtils.isEmpty(MtUserInfo.getInstance().getName()) ? "" : MtUserInfo.getInstance().getName());
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * tuijianFragment is created in onCreateView, so before then this does nothing.
     */
    public void pauseMedia() {
        if (tuijianFragment != null)
            tuijianFragment.pauseMedia();
    }

    /**
     * Supplies the check that the first page's visible-state lambda calls; until it is set, that
     * page always counts as not visible.
     */
    public void setMainFragmentVisible(MainFragmentVisible mainFragmentVisible) {
        this.mainFragmentVisible = mainFragmentVisible;
    }

    @Override
    public void error(String method, int code) {

    }

    @Override
    public void newMsg(String method, int action, Map<String, String> map) {

    }

    /**
     * Implemented by the host to say whether this fragment is on screen; only the first page's
     * visible-state check calls it.
     */
    public interface MainFragmentVisible {
        boolean isVisible();
    }

    /**
     * Callback for the sidebar's device-setting entry; it runs after the drawer has been closed.
     */
    public interface BltClickListener {
        void onClick();
    }
}
