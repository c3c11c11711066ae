/*
 * Abstract activity base that records a lifecycle stage, the display size in pixels and the
 * creation bundle, then runs setup steps in a fixed order for subclasses. onCreate registers with
 * ActivityCollector and measures the screen. It then calls initLayout, initViews, initListeners,
 * initData and initExtras in that order, so initViews can use width, height and the content set in
 * initLayout. On stop and destroy it broadcasts a show or hide chat-view action, chosen by a
 * paused flag shared by all instances.
 */
package org.cyridor.hello;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;

import org.cyridor.commonlibrary.aty.ActivityCollector;

import org.cyridor.hello.report.ErrReportUtils;
import org.cyridor.hello.util.ViewHelper;

public abstract class MtBaseActivity extends Activity {
    public int width, height;//宽和高
    /**
     * Static and shared by every instance of every subclass: onPause sets it and onStart clears
     * it, whichever activity runs them.
     */
    public static boolean isPaused = false;
    public static final int ACTIVITY_LIFE_NONE = 0;
    public static final int ACTIVITY_LIFE_CREATE = 1;
    public static final int ACTIVITY_LIFE_RESUME = 2;
    public static final int ACTIVITY_LIFE_PAUSE = 3;
    public static final int ACTIVITY_LIFE_STOP = 4;
    public static final int ACTIVITY_LIFE_DESTROY = 5;

    /**
     * Starts as NONE, becomes CREATE in onCreate, then RESUME, PAUSE, STOP or DESTROY as those
     * callbacks run; onStart records no stage.
     */
    public int lifeState = ACTIVITY_LIFE_NONE;


    public int getLifeState() {
        return lifeState;
    }

    private void setLifeState(int lifeState) {
        this.lifeState = lifeState;
    }

    private void initScreenSize(){

        DisplayMetrics dm = new DisplayMetrics();

        // The metrics' widthPixels and heightPixels become width and height, for example 1080 and
        // 1920.
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);

        setWidth( dm.widthPixels);
        setHeight(dm.heightPixels) ;

    }

    public int getHeight() {
        return height;
    }

    private void setHeight(int height) {
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    private void setWidth(int width) {
        this.width = width;
    }

    public Bundle savedState;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewHelper.setScale(this);

        ErrReportUtils.UMStart(this);

        setLifeState(ACTIVITY_LIFE_CREATE);

        // Kept so subclasses can read the restore bundle inside the init hooks; it is null on a
        // fresh launch.
        savedState = savedInstanceState;

        ActivityCollector.getInstance().addActivity(this);

        initScreenSize();
        initLayout();
        initViews();
        initListeners();
        initData();
        initExtras();

    }

    public abstract void initLayout() ;

    public abstract void initViews() ;

    public abstract void initListeners() ;

    public abstract void initData();

    public abstract void initExtras();


    @Override
    public void onDestroy() {
        super.onDestroy();

        if(isPaused){
            showChatView();
        }else{
            hideChatView();
        }
        setLifeState(ACTIVITY_LIFE_DESTROY);
        ActivityCollector.getInstance().removeActivity(this);



    }

    @Override
    public void onPause() {
        super.onPause();
        isPaused = true;
        setLifeState(ACTIVITY_LIFE_PAUSE);

    }

    @Override
    public void onResume() {
        super.onResume();

        ActivityCollector.getInstance().onResume(this);
        setLifeState(ACTIVITY_LIFE_RESUME);



    }

    @Override
    public void onStart() {
        super.onStart();
        isPaused = false;

    }

    @Override
    public void onStop() {
        super.onStop();
        ActivityCollector.getInstance().onStop(this);
        // Because isPaused is static, this choice follows whichever activity last paused or
        // started, not only this one.
        if(isPaused){
            showChatView();
        }else{
            hideChatView();
        }
        setLifeState(ACTIVITY_LIFE_STOP);

    }

    public void hideChatView() {
        Intent intent = new Intent("android.intent.action.ACTION_GONE_CHAT_VIEW");
        sendBroadcast(intent);
    }

    public void showChatView() {
        Intent intent = new Intent("android.intent.action.ACTION_VISIBLE_CHAT_VIEW");
        sendBroadcast(intent);
    }


}
