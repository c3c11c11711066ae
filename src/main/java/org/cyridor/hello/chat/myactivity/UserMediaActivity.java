/*
 * Profile media screen with three fixed tabs for videos, posts and likes, each a fragment in a
 * ViewPager tied to an XTabLayout. onCreate looks up the views and allocates both lists before
 * initData fills them. checkUserMediaResult reads a JSON reply and shows its msg as a toast when
 * ERRORCODE is absent or not "0".
 */
package org.cyridor.hello.chat.myactivity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.androidkun.xtablayout.XTabLayout;

import java.util.ArrayList;
import java.util.List;

import org.cyridor.hello.R;
import org.cyridor.hello.chat.myfragment.BaseFragmentStatePagerAdapter;
import org.cyridor.hello.chat.myfragment.UserLikeFragment;
import org.cyridor.hello.chat.myfragment.UserTieziFragment;
import org.cyridor.hello.chat.myfragment.UserVedioFragment;
import org.cyridor.hello.util.ToastUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class UserMediaActivity extends AppCompatActivity {

    private XTabLayout xTablayout;
    private List<Fragment> fragmentList; // ViewPager的数据源
    private List<String> mTitleList; // 页卡标题集合
    private ViewPager user_viewpager;
    private UserVedioFragment userVedioFragment;
    private UserTieziFragment userTieziFragment;
    private UserLikeFragment userLikeFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_media);
        xTablayout = (XTabLayout) findViewById(R.id.user_xtablayout);
        user_viewpager = (ViewPager) findViewById(R.id.user_viewpager);
        fragmentList = new ArrayList<>();
        mTitleList = new ArrayList<>();

        initData();
    }

    private void initData() {

        // Titles pair with fragments by index, so this order has to match the adds to fragmentList
        // below.
        mTitleList.clear();
        mTitleList.add("视频");
        mTitleList.add("帖子");
        mTitleList.add("喜欢");

        // 给TabLayout设置tab布局模式 此模式下Tab均分后一直处于占屏状态且无法滑动
        xTablayout.setTabMode(XTabLayout.MODE_FIXED);

        // Creation order does not matter here; tab order comes from the order of the adds to
        // fragmentList.
        userLikeFragment = new UserLikeFragment();
        userTieziFragment = new UserTieziFragment();
        userVedioFragment = new UserVedioFragment();

        fragmentList.add(userVedioFragment);
        fragmentList.add(userTieziFragment);
        fragmentList.add(userLikeFragment);
        // 设置适配器
        user_viewpager.setAdapter(new BaseFragmentStatePagerAdapter(getSupportFragmentManager(), fragmentList, mTitleList));
        xTablayout.setupWithViewPager(user_viewpager);
    }



    private void checkUserMediaResult(String msg) {
        try {
            JSONObject jb = new JSONObject(msg);
            // Code "0" shows nothing. A reply with no msg key also shows nothing, and malformed
            // JSON only prints the stack trace.
            if (jb.has("ERRORCODE") && jb.getString("ERRORCODE").equals("0")) {
            } else if (jb.has("msg")) {
                ToastUtils.showShortToast(UserMediaActivity.this, jb.getString("msg"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }
}
