/*
 * Abstract plain Activity base whose onCreate runs a fixed template: scaling, lifecycle state,
 * collector registration and screen size capture. It then calls the subclass hooks setContentView,
 * initViews, initListeners, initRegister and initData in that order. It records a lifecycle state
 * number at each stage and reports resume, stop and destroy to ActivityCollector. On stop and
 * destroy it calls visible() or gone() depending on a flag shared by all instances.
 */
package org.cyridor.commonlibrary.aty;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;

public abstract class MtBaseActivity extends Activity {

    // ================ 活动生命周期 START ================
    /** 生命状态：无 */
    public static final int ACTIVITY_LIFE_NONE = 0;
    /** 生命状态：创建 */
    public static final int ACTIVITY_LIFE_CREATE = 1;
    /** 生命状态：继续 */
    public static final int ACTIVITY_LIFE_RESUME = 2;
    /** 生命状态：暂停 */
    public static final int ACTIVITY_LIFE_PAUSE = 3;
    /** 生命状态：停止 */
    public static final int ACTIVITY_LIFE_STOP = 4;
    /** 生命状态：销毁 */
    public static final int ACTIVITY_LIFE_DESTROY = 5;

    /* 当前活动生命周期状态 */
    protected int activityLife = ACTIVITY_LIFE_NONE;    // 设置当前活动生命周期变量为：无
    // ================ 活动生命周期 END ================

    /* 当Activity被系统回收后重新展现到前台，系统能够将当前Activity的store数据恢复到savedInstanceState对象中，
     *  这个对象会作为onCreate函数的参数之一传入。
     *  需要注意的是如果是用户退出了该Activity（Activity.finish()）或者是用户通过BACK KEY退出的情况
     *  下，系统不会将该Activity的状态保存到savedInstanceState对象中。
     */
    protected Bundle savedInstanceState;

    /* 当前activity为栈顶activity时， 该值标识activity是否可见 */
    private static boolean isVisible = false;
    // 活动窗口宽高
    protected int screenWidth;
    protected int screenHeight;

    /**
     * Called when the activity is first created.
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AtyHelper.setScale(this);

        // The state is already CREATE when the subclass hooks below run.
        setActivityLife(ACTIVITY_LIFE_CREATE);

        // Stored so the argument-less hooks can read restored state; null when the activity is
        // created fresh.
        this.savedInstanceState = savedInstanceState;
        ActivityCollector.getInstance().addActivity(this);
        // 初始化通用属性
        initCommonAttr();
        // Runs after the screen size is captured, in a fixed order ending with initData.
        setContentView();
        initViews();
        initListeners();
        initRegister();
        initData();


    }

    @Override
    protected void onStart() {
        super.onStart();
        // isVisible is static, so every MtBaseActivity shares it: any instance's onStart clears it
        // and any onPause sets it.
        MtBaseActivity.isVisible = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Unlike BaseActivity, no showing flag is set here, so collector tips and deferred updates
        // are not switched on while this activity is in front.
        ActivityCollector.getInstance().onResume(this);
        setActivityLife(ACTIVITY_LIFE_RESUME);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MtBaseActivity.isVisible = true;
        setActivityLife(ACTIVITY_LIFE_PAUSE);
    }

    @Override
    protected void onStop() {
        super.onStop();
        ActivityCollector.getInstance().onStop(this);

        // Trace with two MtBaseActivity screens: A pauses (flag true), B starts (false), A stops,
        // so A gets gone(). Sending the app to the background pauses and stops A with no start
        // between, so A gets visible().
        if(MtBaseActivity.isVisible) {
            visible();
        }else {
            gone();
        }
        setActivityLife(ACTIVITY_LIFE_STOP);
    }

    /**
     * 界面可见时候
     */
    protected void visible(){

    }

    /**
     * 界面隐藏的时候
     */
    protected void gone(){

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if(MtBaseActivity.isVisible) {
            visible();
        }else {
            gone();
        }

        setActivityLife(ACTIVITY_LIFE_DESTROY);

        // Removed last, after gone() or visible() and the DESTROY state.
        ActivityCollector.getInstance().removeActivity(this);
    }

    /**
     * 初始化通用属性
     */
    private void initCommonAttr() {
        // Pixel size of the default display, read once per instance before the subclass hooks.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        setScreenWidth(dm.widthPixels);
        setScreenHeight(dm.heightPixels);
    }

    abstract protected void initViews();
    abstract protected void initRegister();
    abstract protected void initData();

    abstract protected void setContentView();

    /**
     * 设置监听器
     */
    abstract protected void initListeners();

    /**
     * @return the screenWidth
     */
    protected int getScreenWidth() {
        return screenWidth;
    }

    /**
     * @param screenWidth the screenWidth to set
     */
    private void setScreenWidth(int screenWidth) {
        this.screenWidth = screenWidth;
    }

    /**
     * @return the screenHeight
     */
    protected int getScreenHeight() {
        return screenHeight;
    }

    /**
     * @param screenHeight the screenHeight to set
     */
    private void setScreenHeight(int screenHeight) {
        this.screenHeight = screenHeight;
    }

    /**
     * 获取当前活动生命周期状态。<br>
     *
     * @return int 生命周期状态：
     * 0：无（默认） <br>
     * 1：创建 <br>
     * 2：继续 <br>
     * 3：暂停 <br>
     * 4：停止 <br>
     * 5：销毁 <br>
     */
    protected int getActivityLife() {
        return activityLife;
    }

    /**
     * 设置当前活动生命周期状态。
     *
     * @param life
     */
    private void setActivityLife(int life) {
        this.activityLife = life;
    }

}
