/*
 * Hosts a bottom tab bar over a three-page pager that cannot be swiped. It has four tabs: main,
 * messages, and community and mine, which both show the third (web) page and differ only in the
 * path they redirect it to. Static start helpers store a requested tab and path in static fields.
 * onResume turns the stored tab into a simulated click, and onClick then sets the tab to -1.
 * Permissions are requested on creation, and a refusal opens a dialog that either finishes the
 * activity or sends the user to settings for a recheck on resume. The web fragment hides or shows
 * the bottom bar through a callback whose work is posted via a handler that exists only while the
 * activity is not paused.
 */
package org.cyridor.hello.imchat;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.cyridor.library.permission.PermissionUtils;
import com.cyridor.library.profile.MtNetUtil;
import com.cyridor.library.yun.AppProfile;
import com.luck.picture.lib.permissions.RxPermissions;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import org.cyridor.hello.LightBarActivity;
import org.cyridor.hello.MtApplication;
import org.cyridor.hello.R;
import org.cyridor.hello.ReportBridge;
import org.cyridor.hello.chat.ChatActivity;
import org.cyridor.hello.chat.myfragment.MainFragment;
import org.cyridor.hello.util.bluetooth.BluetoothDeviceSetting;
import org.cyridor.hello.view.customview.NoScrollViewPager;

public class ImMainActivity extends LightBarActivity implements View.OnClickListener {
    /**
     * Requested on creation and again before the Bluetooth settings dialog opens; each request's
     * subscriber receives a single Boolean for the whole set.
     */
    static final String[] PERMISSIONS = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ?
            new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION} :
            new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
    /**
     * Page indices in the pager; the mine tab uses the literal 3 as its tab index but displays
     * page ITEM_WEB.
     */
    private static final int ITEM_MAIN = 0;
    private static final int ITEM_MSG = ITEM_MAIN + 1;
    private static final int ITEM_WEB = ITEM_MSG + 1;
    /**
     * Static so the start helpers can set it before an instance exists; it holds the pending web
     * path for the community or mine tab and is cleared once a tab click consumes it.
     */
    private static String action;
    /**
     * Tab to select on the next onResume: 0 main, 1 messages, 2 community, 3 mine, -1 none; no
     * case matches -1, so nothing is clicked.
     */
    private static int position;
    /**
     * Set when the user chooses to open settings from the permission dialog; while true, onResume
     * checks the permissions again.
     */
    private boolean recheck;
    private ImageView communityIv;
    MainFragment mainFragment;
    ImMainFragmentWeb imMainFragmentWeb;
    ImMainFragmentMsg imMainFragmentMsg;
    private RelativeLayout im_main_v_msg,im_main_v_community,im_main_v_mine,im_main_v_main;
    private View im_main_v_driving;
    private NoScrollViewPager mVpMain;
    private ImageView msgIv;
    private ImageView mainIv;
    private TextView tv_community;
    private TextView tv_main;
    private TextView tv_message;
    private TextView tv_mine;
    private ImageView mineIv;
    private ConstraintLayout layout;
    private ConstraintLayout rootLayout;

    /**
     * Nulled in onPause and recreated in onResume, so hideBottom and showBottom post nothing while
     * paused.
     */
    private Handler mHandler = new Handler();
    private boolean activityOnPaused = false;
    /**
     * Lets MainFragment ask whether it is on screen: true only when the activity is not paused and
     * the pager shows page 0.
     */
    final MainFragment.MainFragmentVisible mainFragmentVisible = () -> {
        if (!activityOnPaused) {
            if (null != mVpMain) {
                return mVpMain.getCurrentItem() == ITEM_MAIN;
            }
        }
        return false;
    };

    /**
     * Leaves position and action as they are, so the next resume selects whatever tab is still
     * stored.
     */
    public static void start(Context context) {
        if (context == null) {
            return;
        }
        context.startActivity(new Intent(context, ImMainActivity.class));
    }

    public static void startToIm(Context context) {
        if (context == null) {
            return;
        }
        start(context, ITEM_MSG,null);
    }

    public static void startToWeb(Context context, String urlAction) {
        if (context == null) {
            return;
        }
        start(context, ITEM_WEB, urlAction);
    }

    public static void startToWebInfo(Context context,String urlAction){
        if (context == null) {
            return;
        }
        // Tab 3 is the mine tab; urlAction becomes the path it loads, or "/home" when empty.
        start(context, 3, urlAction);
    }

    public static void start(Context context, int pos,String act) {
        if (context == null) {
            return;
        }
        // Page 0 with a non-empty path hands the path straight to ImMainFragmentWeb.setAction and
        // keeps the stored tab and path. Every other call stores both: start(ctx, 2, "/x") sets
        // position 2 and action "/x", and the next onResume clicks community, which redirects to
        // "/x".
        if (pos == ITEM_MAIN && !TextUtils.isEmpty(act)) {
            ImMainFragmentWeb.setAction(act);
        } else {
            position = pos;
            action = act;
        }
        context.startActivity(new Intent(context, ImMainActivity.class));
    }
    Disposable disposable;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_im_main);
        ReportBridge.ustart(getApplicationContext());
        // initView must run first, because initViewPager uses the pager field it assigns.
        initView();
        initViewPager();
        requirePermission();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        activityOnPaused = false;
        // The handler is dropped in onPause, so it is rebuilt here before the web fragment can
        // request bottom-bar changes.
        if (null == mHandler) {
            mHandler = new Handler();
        }

        // Runs only after a return from settings; this check omits CAMERA, and any of the four
        // still missing reopens the dialog.
        if (recheck) {
            if (PermissionUtils.hasPermission(this, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)) {
                recheck = false;
            } else {
                showMissingPermissionDialog();
            }
        }
        // Replays the pending tab as a click; because onClick sets position to -1, later resumes
        // select nothing until a start helper stores a tab again.
        switch (position) {
            case ITEM_MAIN:
                if (null != im_main_v_main) {
                    im_main_v_main.callOnClick();
                }
                break;
            case ITEM_MSG:
                if (null != im_main_v_msg) {
                    im_main_v_msg.callOnClick();
                }
                break;
            case ITEM_WEB:
                // Makes sure the community click below sees a web fragment, so its path goes to
                // redirectTo or setAction instead of being dropped.
                imMainFragmentWeb = imMainFragmentWeb == null ? ImMainFragmentWeb.newInstance() : imMainFragmentWeb;
                if (null != im_main_v_community) {
                    im_main_v_community.callOnClick();
                }
                break;
            case 3:
                imMainFragmentWeb = imMainFragmentWeb == null ? ImMainFragmentWeb.newInstance() : imMainFragmentWeb;
                if (null != im_main_v_mine) {
                    im_main_v_mine.callOnClick();
                }
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        activityOnPaused = true;
        if (null != mHandler) {
            // Drops any pending show or hide posts; with the field null, new ones are skipped
            // until onResume.
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // disposable holds only the subscription assigned last, either the startup request or the
        // latest Bluetooth request.
        if(null!=disposable&&!disposable.isDisposed()){
            disposable.dispose();
        }
    }

    @Override
    public void onBackPressed() {
        // The web page gets the first chance at back; if its onKeyDown returns true, the press is
        // consumed.
        if (mVpMain.getCurrentItem() == ITEM_WEB && imMainFragmentWeb != null && imMainFragmentWeb.onKeyDown()) {
            return;
        }
        // Depending on MtNetUtil's isKliklli flag, back either sends the user to the home screen
        // and keeps this activity, or opens ChatActivity and finishes this one.
        if (MtNetUtil.getInstance().isKliklli()) {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addCategory(Intent.CATEGORY_HOME);
            startActivity(intent);
        } else {
            startActivity(new Intent(this,ChatActivity.class));
            finish();
        }
    }

    private void requirePermission(){
        disposable = new RxPermissions(this).request(PERMISSIONS).subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean granted) throws Exception {
                        // When every permission is granted, GPS is started with the application
                        // context; otherwise the permission dialog is shown.
                        if (granted) {
                            AppProfile.getInstance().startGps(MtApplication.getInstance());
                        } else {
                            showMissingPermissionDialog();
                        }
                    }
                });
    }
    /**
     * 显示提示信息
     */
    final void showMissingPermissionDialog() {
        // Not cancelable, so the user must choose: exit finishes the activity, and settings sets
        // recheck so onResume verifies the permissions on return.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("需要允许必要的权限才可继续");
        builder.setNegativeButton("退出", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        builder.setPositiveButton("打开权限", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                recheck = true;
                PermissionUtils.gotoSetting(ImMainActivity.this);
            }
        });
        builder.setCancelable(false);
        builder.create().show();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Any click other than the main tab, including the driving button, pauses MainFragment's
        // media playback.
        if(id!= R.id.im_main_item_main){//暂停音频播放
            if(null!=mainFragment){
                mainFragment.pauseMedia();
            }
        }
        if (id == R.id.im_main_item_main) {
            resetTabTextColors();
            if (position != ITEM_MAIN) {
                position = ITEM_MAIN;
            }
            tv_main.setTextColor(getResources().getColor(R.color.white));
            // position is ITEM_MAIN here, so page 0 is shown.
            mVpMain.setCurrentItem(position);
        } else if (id == R.id.im_main_item_chat) {
            resetTabTextColors();
            if (position != ITEM_MSG) {
                position = ITEM_MSG;
            }
            tv_message.setTextColor(getResources().getColor(R.color.white));
            mVpMain.setCurrentItem(position);
        } else if (id == R.id.rtv_main_item_driving) {
            // Opens ChatActivity without changing the tab or colours, and discards any pending
            // path.
            startActivity(new Intent(this, ChatActivity.class));
            action = null;
        } else if (id == R.id.im_main_item_community) {
            resetTabTextColors();
            if (position != ITEM_WEB) {
                position = ITEM_WEB;
            }
            tv_community.setTextColor(getResources().getColor(R.color.white));
            // The pager moves to the web page even if the fragment field is still null; in that
            // case the path is not delivered and is cleared below.
            mVpMain.setCurrentItem(ITEM_WEB);
            if (imMainFragmentWeb != null) {
                // An empty path defaults to "/socIndex"; when redirectTo returns false, the path
                // is stored through the static setAction for the fragment to use later.
                action = TextUtils.isEmpty(action) ? "/socIndex" : action;
                if (!imMainFragmentWeb.redirectTo(action)) {
                    ImMainFragmentWeb.setAction(action);
                }
            }
            action = null;
        } else if (id == R.id.im_main_item_mine) {
            resetTabTextColors();
            if (position != 3) {
                position = 3;
            }
            tv_mine.setTextColor(getResources().getColor(R.color.white));
            // The mine tab shows the same web page as community; only its default path, "/home",
            // differs.
            mVpMain.setCurrentItem(ITEM_WEB);
            if (imMainFragmentWeb != null) {
                action = TextUtils.isEmpty(action) ? "/home" : action;
                if (!imMainFragmentWeb.redirectTo(action)) {
                    ImMainFragmentWeb.setAction(action);
                }
            }
            action = null;
        }
        // Cleared after every click, so a later onResume does not replay this tab.
        position = -1;
    }

    private void resetTabTextColors() {
        tv_main.setTextColor(getResources().getColor(R.color.graywhite));
        tv_message.setTextColor(getResources().getColor(R.color.graywhite));
        tv_community.setTextColor(getResources().getColor(R.color.graywhite));
        tv_mine.setTextColor(getResources().getColor(R.color.graywhite));
    }

    private void initView() {
        layout=findViewById(R.id.im_main_v_bottom_layout);
        rootLayout=findViewById(R.id.im_main_root_layout);
        im_main_v_main = findViewById(R.id.im_main_item_main);
        im_main_v_msg = findViewById(R.id.im_main_item_chat);
        im_main_v_driving =  findViewById(R.id.rtv_main_item_driving);
        im_main_v_community = findViewById(R.id.im_main_item_community);
        im_main_v_mine = findViewById(R.id.im_main_item_mine);
        mVpMain = findViewById(R.id.no_scroll_view_pager);

        mainIv = findViewById(R.id.im_main_item_main_iv);
        msgIv = findViewById(R.id.im_main_item_chat_iv);
        communityIv = findViewById(R.id.im_main_item_community_iv);
        mineIv = findViewById(R.id.im_main_item_mine_iv);

        tv_main = findViewById(R.id.im_main_item_main_tv);
        tv_message = findViewById(R.id.im_main_item_chat_tv);
        tv_community = findViewById(R.id.im_main_item_community_tv);
        tv_mine = findViewById(R.id.im_main_item_mine_tv);

        im_main_v_main.setOnClickListener(this);
        im_main_v_msg.setOnClickListener(this);
        im_main_v_driving.setOnClickListener(this);
        im_main_v_community.setOnClickListener(this);
        im_main_v_mine.setOnClickListener(this);
    }

    private void initViewPager() {
        // With three pages and a limit of 3, every page stays alive once created, so switching
        // tabs does not recreate fragments.
        mVpMain.setOffscreenPageLimit(3);
        mVpMain.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // FragmentPagerAdapter calls this only when the fragment manager has no fragment
                // for the page yet; the web page reuses the instance preset in onResume if there
                // is one.
                switch (position) {
                    case ITEM_MAIN:
                        MainFragment fragment = MainFragment.newInstance();
                        fragment.setMainFragmentVisible(mainFragmentVisible);
                        return fragment;
                    case ITEM_MSG:
                        return ImMainFragmentMsg.newInstance();
                    case ITEM_WEB:
                        if (null == imMainFragmentWeb) {
                            return ImMainFragmentWeb.newInstance();
                        } else {
                            return imMainFragmentWeb;
                        }
                }
                return null;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                switch (position) {
                    case ITEM_MAIN:
                        mainFragment = (MainFragment) super.instantiateItem(container, position);
                        // The Bluetooth button requests the permissions again and replaces
                        // disposable; if all are granted, the Bluetooth device settings dialog is
                        // shown.
                        mainFragment.setBltClickListener(() -> {
                            RxPermissions rxPermissions = new RxPermissions(ImMainActivity.this);
                            disposable =rxPermissions
                                    .request(PERMISSIONS)
                                    .subscribe(new Consumer<Boolean>() {
                                        @Override
                                        public void accept(Boolean granted) throws Exception {
                                            if (granted) {
                                                new BluetoothDeviceSetting(ImMainActivity.this).show();
                                            } else {
                                                showMissingPermissionDialog();
                                            }
                                        }
                                    });

                        });
                        return mainFragment;
                    case ITEM_MSG:
                        imMainFragmentMsg = (ImMainFragmentMsg) super.instantiateItem(container, position);
                        return imMainFragmentMsg;
                    case ITEM_WEB:
                        // The first time, the attached instance is kept. Later calls re-attach the
                        // bottom-bar callback to the kept instance and return whatever super
                        // provides.
                        if (null == imMainFragmentWeb) {
                            imMainFragmentWeb = (ImMainFragmentWeb) super.instantiateItem(container, position);
                            imMainFragmentWeb.setImMainCb(bottomBarCallback);
                            return imMainFragmentWeb;
                        } else {
                            imMainFragmentWeb.setImMainCb(bottomBarCallback);
                            return super.instantiateItem(container, position);
                        }
                    default:
                        break;
                }
                return super.instantiateItem(container, position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                super.destroyItem(container, position, object);
            }

            @Override
            public int getCount() {
                // Three pages serve four tabs, because community and mine share page ITEM_WEB.
                return 3;
            }
        });

        mVpMain.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Swiping is turned off, so only tab clicks change the page.
        mVpMain.setNoScroll(true);
    }

    /**
     * Given to the web fragment in instantiateItem, so the page can hide or show the bottom bar.
     */
    final ImMainFragmentWeb.ImMainCallback bottomBarCallback = new ImMainFragmentWeb.ImMainCallback() {
        @Override
        public void show() {
            ImMainActivity.this.showBottom();
        }

        @Override
        public void hide() {
            ImMainActivity.this.hideBottom();
        }

    };
    private void hideBottom() {
        // Reads the handler once into a local, so onPause nulling the field between the check and
        // the post cannot cause a null dereference.
        Handler handler = mHandler;
        if (null != handler) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Checked when the post runs, not when it is queued, so a hide that arrives
                    // after the user leaves the web page does nothing.
                    if (mVpMain.getCurrentItem() == ITEM_WEB) {
                        if (null != layout) {
                            layout.setVisibility(View.GONE);
                        }
                        if (null != im_main_v_driving) {
                            im_main_v_driving.setVisibility(View.GONE);
                        }
                    }
                }
            });
        }
    }

    private void showBottom() {
        // Like hideBottom: the handler is read once, and the bar is restored only if the web page
        // is still current when the post runs.
        Handler handler = mHandler;
        if (null != handler) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (mVpMain.getCurrentItem() == ITEM_WEB) {
                        if (null != layout) {
                            layout.setVisibility(View.VISIBLE);
                        }
                        if (null != im_main_v_driving) {
                            im_main_v_driving.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });
        }
    }
}
