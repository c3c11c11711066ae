/*
 * Process-wide singleton that keeps every registered activity in a list in the order they were
 * added, treating the last entry as the top of the stack. The base activities add themselves in
 * onCreate and remove themselves in onDestroy. It also remembers the last resumed activity for an
 * optional hook, and holds a showing flag that gates tips and a deferred update dialog. It counts
 * live activities that match a listener's rule, and posts bulk finishing and tip display to the
 * main thread through AppExecutors.
 */
package org.cyridor.commonlibrary.aty;

import android.app.Activity;
import android.view.Gravity;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.cyridor.commonlibrary.JMCLLog;
import org.cyridor.commonlibrary.pool.AppExecutors;

/**
 * 工具类
 */
public final class ActivityCollector {
    /**
     * Insertion order stands in for stack order: with [A, B, C], C is current and B is previous.
     */
    private List<Activity> activities;
    private AtyResumeStopHook hook;
    private ShowUpdateDialog updateAction;
    private SpecialAtyListener specialAtyListener;
    private boolean currIsShowing = false;
    /**
     * Remembers an update() request made while nothing was showing, so the next
     * setCurrIsShowing(true) can deliver it.
     */
    private boolean isDelayed = false;
    /**
     * Last activity passed to onResume; onStop clears it only when that same activity stops.
     */
    private Activity activity;
    private AtomicInteger hintCount = new AtomicInteger(0);
    private final List<Activity> hintActivities = new ArrayList<>();
    private static volatile ActivityCollector instance = null;
    private ActivityCollector(){
        if(activities == null){
            activities = new ArrayList<>();
        }
    }
    /**
     * Double-checked locking: the volatile instance field lets the unlocked first check see a
     * fully built object, and the lock ensures only one is created.
     */
    public static ActivityCollector getInstance(){
        if(instance == null){
            synchronized (ActivityCollector.class){
                if(instance == null){
                    instance = new ActivityCollector();
                }
            }
        }
        return instance;
    }

    public void setAtyHook(AtyResumeStopHook hook) {
        this.hook = hook;
    }

    public void setUpdateAction(ShowUpdateDialog updateAction) {
        this.updateAction = updateAction;
    }

    /**
     * 添加activity
     *
     * @param activity
     */
    public void addActivity(Activity activity) {
        activities.add(activity);
        if(specialAtyListener != null && specialAtyListener.onRule(activity)){
            // Only activities counted here are uncounted on remove. Activities added before
            // setSpecialAtyListener are not counted.
            hintActivities.add(activity);
            specialAtyListener.onHint(hintCount.incrementAndGet() != 0);
        }
    }

    /**
     * 移除activity
     *
     * @param activity
     */
    public void removeActivity(Activity activity) {
        activities.remove(activity);
        // Only activities counted in addActivity are uncounted here, so the counter cannot go
        // below zero. Example: two matching activities give counts 1 then 2; destroying both gives
        // 1 then 0, ending with onHint(false).
        if(hintActivities.remove(activity)){
            boolean hint = hintCount.decrementAndGet() != 0;
            if(specialAtyListener != null){
                specialAtyListener.onHint(hint);
            }
        }
    }

    /**
     * 返回栈顶的activity
     *
     * @return
     */
    public Activity currentActivity() {
        if (!activities.isEmpty()) {
            return activities.get(activities.size() - 1);
        }
        return null;
    }

    /**
     * 返回栈顶下面的activity
     *
     * @return
     */
    public Activity previousActivity() {
        if (!activities.isEmpty() && activities.size() >= 2) {
            return activities.get(activities.size() - 2);
        }
        return null;
    }

    /**
     * 结束栈顶activity
     */
    public void finishCurrentActivity() {
        if (!activities.isEmpty()) {
            finishActivity(activities.get(activities.size() - 1));
        }
    }

    /**
     * 关闭某一个activity
     *
     * @param activity
     */
    public void finishActivity(Activity activity) {
        if (activity != null) {
            if (!activities.isEmpty()) {
                // Removed at once rather than waiting for onDestroy, so currentActivity() no
                // longer returns it; the later removeActivity call still updates the hint counter.
                activities.remove(activity);
            }
            activity.finish();
        }
    }

    /**
     * 关闭某一class的activity
     *
     * @param clazz
     */
    public void finishActivity(Class<?> clazz) {
        if (activities.isEmpty())
            return;
        // Iterates a copy because finishActivity(Activity) removes from the live list, which would
        // otherwise break the iteration. Matching is by exact class, so subclasses of clazz are
        // left running.
        List<Activity> acts = new ArrayList<>(activities);
        for (Activity act : acts) {
            if (act.getClass().equals(clazz))
                finishActivity(act);
        }
    }

    /**
     * 查找某一class的activity
     *
     * @param clazz
     */
    public Activity findActivity(Class<?> clazz) {
        if (activities.isEmpty())
            return null;
        List<Activity> acts = new ArrayList<>(activities);
        for (Activity act : acts) {
            if (act.getClass().equals(clazz))
                return act;
        }
        return null;
    }

    /**
     * 退出所有activity
     */
    public void removeAll() {
        // The copy is taken when the runnable runs; activities stay in the list until their own
        // onDestroy removes them, and ones already finishing are skipped.
        AppExecutors.getInstance().mainThread().post(new Runnable() {
            @Override
            public void run() {
                List<Activity> acts = new ArrayList<>(activities);
                for (Activity act : acts) {
                    if(!act.isFinishing()){
                        act.finish();
                    }
                }

            }
        });
    }


    /**
     * Finishes every other activity not already finishing, runs the optional action on the kept
     * activity, then finishes that one too; with no activity given or registered, it only logs.
     */
    public void removeAllAndGoto(Activity activity, final String tip, AdditionALAction additionALAction){
        List<Activity> acts = new ArrayList<>(activities);
        Activity ac = activity == null ? currentActivity() : activity;
        if(ac == null){
            JMCLLog.i("could't find a context do this");
            return;
        }
        for (Activity act : acts) {
            if(ac.equals(act)){
                continue;
            }
            if(act.isFinishing()){
                continue;
            }
            act.finish();
        }
        if(additionALAction != null){
            additionALAction.execute(ac);
        }
        ac.finish();
        if(tip == null){
            return;
        }
        // After 3000 ms the tip goes to whichever activity is current then, and only if one is
        // showing.
        AppExecutors.getInstance().mainThread().postDelayed(new Runnable() {
            @Override
            public void run() {
                showCurrTip(tip);
            }
        }, 3000);
    }

    /**
     * 当前activity提示框
     * @param text
     */
    public void showCurrTip(final String text){
        AppExecutors.getInstance().mainThread().post(new Runnable() {
            @Override
            public void run() {
                // Checked when the runnable runs, not when posted; null or empty text is ignored
                // by showMessageView.
                if(currIsShowing && currentActivity() != null){
                    ChatChangeModeTopTextView.showMessageView(currentActivity(), text);
                }
            }
        });
    }

    /**
     * 当前activity普通提示框
     * @param text
     */
    public void showNormalCurrTip(final String text){
        AppExecutors.getInstance().mainThread().post(new Runnable() {
            @Override
            public void run() {
                if(currIsShowing){
                    Activity currA = currentActivity();
                    if(currA != null) {
                        Toast toast = Toast.makeText(currA.getApplicationContext(), text, Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 30);
                        toast.show();
                    }
                }
            }
        });
    }

    public boolean isCurrIsShowing() {
        return currIsShowing;
    }

    public void setCurrIsShowing(boolean currIsShowing) {
        this.currIsShowing = currIsShowing;
        // Delivers a deferred update once something shows; if the list is empty, isDelayed stays
        // set for a later call.
        if(currIsShowing && isDelayed){
            if(currentActivity() != null){
                isDelayed = false;
                showUpdateDialog();
            }
        }
    }

    /**
     * Example: called between screens, it only sets isDelayed; the next base activity's onResume
     * then shows the dialog.
     */
    public void update(){
        if(currIsShowing && currentActivity() != null){
            showUpdateDialog();
        }else{
            isDelayed = true;
        }
    }

    private void showUpdateDialog(){
        if(updateAction != null){
            updateAction.show();
        }
    }

    /**
     * True only when the last resumed activity is still remembered and neither finishing nor
     * destroyed; onStop of that activity makes this false.
     */
    public boolean ensureActivityState(){
        if(activity == null){
            return false;
        }
        if(activity.isFinishing()){
            return false;
        }
        return !activity.isDestroyed();
    }

    public void onResume(Activity currAty){
        if(hook != null){
            // The hook receives the previously resumed activity (null at first, or after it
            // stopped) before the field is replaced with currAty.
            hook.onResume(activity, currAty);
        }
        activity = currAty;
    }


    public void onStop(Activity currAty){
        if(activity != null){
            // Cleared before the hook runs, so it gets null when the remembered activity stops;
            // when A's onStop follows B's onResume it gets B and A.
            if(activity.equals(currAty)){
                activity = null;
            }
        }
        if(hook != null){
            hook.onStop(activity, currAty);
        }
    }

    public void setSpecialAtyListener(SpecialAtyListener specialAtyListener) {
        this.specialAtyListener = specialAtyListener;
    }

    public interface AtyResumeStopHook{
        void onResume(Activity oldResumeActivity, Activity currResumeActivity);
        void onStop(Activity currResumeActivity, Activity currStopActivity);
    }

    public interface SpecialAtyListener{
        //如果满足 则添加规则
        boolean onRule(Activity activity);
        //参数表示是否仍有满足规则的界面
        void onHint(boolean hint);
    }

    public interface ShowUpdateDialog{
        void show();
    }

    @FunctionalInterface
    public interface AdditionALAction{
        void execute(Activity activity);
    }
}
