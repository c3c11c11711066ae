/*
 * Displays a full-size overlay inside a caller-supplied ConstraintLayout, holding a tab strip over
 * a pager with two fragments, and removes it again. show inflates the layout, installs a slide
 * animation on the parent, adds the overlay and then builds the pager. dismiss removes the overlay
 * and releases the held activity. The isAdded flag and the mainLayout reference together keep the
 * overlay from being added twice, so show and dismiss are meant to alternate on the same parent.
 */
package org.cyridor.hello.live;

import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.androidkun.xtablayout.XTabLayout;
import com.cyridor.library.profile.MtNetUtil;

import java.util.ArrayList;
import java.util.List;

import org.cyridor.hello.R;
import org.cyridor.hello.chat.myfragment.BaseFragmentStatePagerAdapter;
import org.cyridor.hello.util.ViewHelper;

public class SafeCheckView {


    private FragmentActivity activity;
    private List<Fragment> fragmentList;
    private ConstraintLayout mainLayout = null;
    private XTabLayout xTablayout;
    private ViewPager viewPager;
    private boolean isAdded = false;
    private String liveID;
    private List<String> mTitleList;


    public void show(String liveID, FragmentActivity activity, ConstraintLayout parent) {
        // Both guards are reset by dismiss, so a later show inflates a fresh overlay.
        if (!isAdded && mainLayout == null) {
            this.activity = activity;
            ViewHelper.setScale(activity);
            mainLayout = (ConstraintLayout) LayoutInflater.from(activity).inflate(R.layout.view_anchor_safe_check, null, false);
            this.liveID = liveID;
            // A tap on the overlay root dismisses it, unless a child view consumes the click
            // first.
            mainLayout.setOnClickListener(v -> dismiss(activity, parent));
            LayoutTransition layoutTransition = new LayoutTransition();
            // The animators move the parent itself, not the overlay. With a 600 px tall parent it
            // rises from 600 to 0 over 200 ms. The height is read now, so a parent that has not
            // been laid out yet gives 0 and no visible slide.
            layoutTransition.setAnimator(LayoutTransition.APPEARING, ObjectAnimator.ofFloat(parent, "translationY", parent.getHeight(), 0f));//出现动画
            layoutTransition.setAnimator(LayoutTransition.DISAPPEARING, ObjectAnimator.ofFloat(parent, "translationY", 0f, parent.getHeight()));
            layoutTransition.setDuration(200);
            // The transition stays on the parent, so the removeView in dismiss plays the
            // disappearing slide as well.
            parent.setLayoutTransition(layoutTransition);
            ConstraintLayout.LayoutParams lp = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            lp.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
            parent.addView(mainLayout, lp);
            // initView needs mainLayout inflated and liveID set, so it runs after both.
            initView();
            isAdded = true;
        }
    }

    private void initView() {
        xTablayout = mainLayout.findViewById(R.id.x_tab_layout);
        viewPager = mainLayout.findViewById(R.id.view_pager);
        fragmentList = new ArrayList<>();
        mTitleList = new ArrayList<>();
        mTitleList.clear();
        mTitleList.add("新的点到");
        mTitleList.add("历史点到");
        // The first page receives the current account ID from MtNetUtil, and the second receives
        // an empty second argument.
        fragmentList.add(LiveSafeCheckItemOneFragment.newInstance(liveID, MtNetUtil.getInstance().getAccountID()));
        fragmentList.add(LiveSafeCheckItemTwoFragment.newInstance(liveID, ""));
        viewPager.setOffscreenPageLimit(0);
        // The pages live in the activity's support FragmentManager, so the activity must still be
        // alive here.
        viewPager.setAdapter(new BaseFragmentStatePagerAdapter(activity.getSupportFragmentManager(), fragmentList, mTitleList));
        xTablayout.addOnTabSelectedListener(new XTabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(XTabLayout.Tab tab) {

            }

            @Override
            public void onTabUnselected(XTabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(XTabLayout.Tab tab) {

            }
        });
        // setupWithViewPager builds the tabs from the adapter's titles, so it must come after
        // setAdapter.
        xTablayout.setupWithViewPager(viewPager);
    }

    /**
     * act is not read. parent must be the layout given to show. The call does nothing when the
     * overlay is not shown.
     */
    public void dismiss(Activity act, ConstraintLayout parent) {
        if (isAdded) {
            if (mainLayout != null) {
                parent.removeView(mainLayout);
                mainLayout = null;
                isAdded = false;
                this.activity = null;
            }
        }
    }
}
