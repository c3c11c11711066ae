/*
 * AppCompatActivity base with the same collector registration, showing-flag updates and
 * BasePresenter forwarding as BaseActivity, without the IBaseView helpers or fragment animations.
 * Fragments are keyed by simple class name: a new one replaces a container's content and pushes a
 * back-stack entry, an existing one is popped back to. Back presses unwind that stack before the
 * activity closes.
 */
package org.cyridor.commonlibrary.aty;

import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;

public class BaseCompatActivity extends AppCompatActivity {
    /**
     * Same duplicate rule as BaseActivity: add once by equals, remove the first match.
     */
    private ArrayList<BasePresenter> presenterList = new ArrayList<>();

    public void initBasePresenter(BasePresenter basePresenter){
        if(!presenterList.contains(basePresenter))
            presenterList.add(basePresenter);
    }

    protected void releaseBasePresenter(BasePresenter basePresenter){
        if(!presenterList.isEmpty()){
            presenterList.remove(basePresenter);
        }
    }

    protected ImageView iv_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AtyHelper.setScale(this);
        // Registering lets ActivityCollector treat this activity as current, finish it in bulk and
        // count it for the listener; onDestroy undoes it.
        ActivityCollector.getInstance().addActivity(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if(!presenterList.isEmpty()){
            for(BasePresenter presenter : presenterList){
                presenter.start();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(!presenterList.isEmpty()){
            for(BasePresenter presenter : presenterList){
                presenter.resume();
            }
        }
        ActivityCollector.getInstance().onResume(this);
        ActivityCollector.getInstance().setCurrIsShowing(true);
    }

    @Override
    protected void onPause() {
        // Cleared before super.onPause, so tips posted while switching screens are dropped until
        // the next onResume sets it again.
        ActivityCollector.getInstance().setCurrIsShowing(false);
        super.onPause();
        if(!presenterList.isEmpty()){
            for(BasePresenter presenter : presenterList){
                presenter.pause();
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        ActivityCollector.getInstance().onStop(this);
        if(!presenterList.isEmpty()){
            for(BasePresenter presenter : presenterList){
                presenter.stop();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityCollector.getInstance().removeActivity(this);
    }

    /**
     * 添加fragment org.cyridor.commonlibrary.R.id.content
     * @param fragment
     */
    public void addFragment(Fragment fragment) {
        if (fragment != null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            String simpleName = fragment.getClass().getSimpleName();
            // Replacing adds a back-stack entry named after the class; popBackStackImmediate with
            // flag 0 keeps that entry and discards those above it.
            if (getSupportFragmentManager().findFragmentByTag(simpleName) == null) {
                transaction.replace(getFragmentContentId(), fragment, simpleName).addToBackStack(simpleName).commitAllowingStateLoss();
            } else {
                getSupportFragmentManager().popBackStackImmediate(simpleName, 0);
            }
        }
    }

    /**
     * The tag lookup spans the whole fragment manager, so a fragment of the same class in a
     * different container causes a pop instead of a replace into fragmentContentId.
     */
    public void addFragment(Fragment fragment, int fragmentContentId) {
        if (fragment != null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            String simpleName = fragment.getClass().getSimpleName();
            if (getSupportFragmentManager().findFragmentByTag(simpleName) == null) {
                transaction.replace(fragmentContentId, fragment, simpleName).addToBackStack(simpleName).commitAllowingStateLoss();
            } else {
                getSupportFragmentManager().popBackStackImmediate(simpleName, 0);
            }
        }
    }

    protected void removeFragment(){
        getSupportFragmentManager().popBackStack();
    }

    @Override
    public void onBackPressed() {
        int count = getSupportFragmentManager().getBackStackEntryCount();
        // Pops one fragment per press; the first fragment added is on the stack too, so the
        // container is emptied before the activity closes.
        if(count > 0){
            removeFragment();
        }else {
            super.onBackPressed();
        }
    }

    protected int getFragmentContentId() {
        return android.R.id.content;
    }
}
