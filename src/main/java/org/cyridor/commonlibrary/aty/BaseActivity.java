/*
 * FragmentActivity base that registers each instance with ActivityCollector from onCreate to
 * onDestroy and reports resume, stop and the showing flag to it. It forwards start, resume, pause
 * and stop to each registered BasePresenter in registration order. It implements the IBaseView
 * navigation helpers and keeps one fragment per class in android.R.id.content, with a back stack
 * that the back button unwinds first.
 */
package org.cyridor.commonlibrary.aty;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;

import org.cyridor.commonlibrary.R;

public class BaseActivity extends FragmentActivity implements IBaseView{
    /**
     * Application context captured in onCreate; the readyGo overloads taking a bundle or request
     * code build intents from it, so they depend on onCreate having run.
     */
    protected Context mContext;

    /**
     * Public so subclasses can replace the defaults chosen in onCreate before calling addFragment.
     */
    public int enterAnimRes;

    public int exitAnimRes;

    /**
     * Presenters kept in registration order and driven from this activity's lifecycle; a presenter
     * already present by equals is not added twice.
     */
    private ArrayList<BasePresenter> presenterList = new ArrayList<>();
    protected void initBasePresenter(BasePresenter basePresenter){
        if(!presenterList.contains(basePresenter))
            presenterList.add(basePresenter);
    }

    protected void releaseBasePresenter(BasePresenter basePresenter){
        if(!presenterList.isEmpty()){
            presenterList.remove(basePresenter);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getApplicationContext();
        enterAnimRes = R.anim.slide_right_in;
        exitAnimRes = R.anim.slide_left_out;
        AtyHelper.setScale(this);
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
        // Set after the collector learns of this resume, letting a deferred update dialog open
        // now.
        ActivityCollector.getInstance().setCurrIsShowing(true);
    }

    @Override
    protected void onPause() {
        // Cleared before super.onPause so tips posted from here on are dropped until another base
        // activity resumes.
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

    protected void startActivity(Class<? extends BaseActivity> cls) {
        startActivity(new Intent(this, cls));
    }

    protected void startActivityWithIntent(Intent intent) {
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityCollector.getInstance().removeActivity(this);
    }


    /**
     * Both toast overloads are empty, so nothing is shown unless a subclass overrides them.
     */
    @Override
    public void toast(int resourceId) {
    }

    @Override
    public void toast(CharSequence content){
    }


    @Override
    public void readyGo(Class<? extends BaseActivity> clazz) {
        startActivity(clazz);
    }

    @Override
    public void readyGoThenKill(Class<? extends BaseActivity> clazz) {
        readyGo(clazz);
        finish();
    }

    @Override
    public void readyGo(Class<? extends BaseActivity> clazz, Bundle bundle) {
        Intent intent = new Intent(mContext, clazz);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivityWithIntent(intent);
    }

    @Override
    public void readyGo(Class<? extends BaseActivity> clazz, int requestCode) {
        Intent intent = new Intent(mContext, clazz);
        // The result returns to this activity's onActivityResult with this request code.
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void readyGo(Class<? extends BaseActivity> clazz, Bundle bundle, int requestCode) {
        Intent intent = new Intent(mContext, clazz);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void readyGoThenKill(Class<? extends BaseActivity> clazz, Bundle bundle) {
        readyGo(clazz, bundle);
        finish();
    }

    /**
     * Tags each fragment by its simple class name. With no fragment under that tag it replaces the
     * container content and pushes a back-stack entry of that name; otherwise it pops back to the
     * existing entry, discarding entries above it, and the passed instance is not used.
     */
    public void addFragment(Fragment fragment) {
        if (fragment != null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.setCustomAnimations(enterAnimRes, exitAnimRes, enterAnimRes, exitAnimRes);
            String simpleName = fragment.getClass().getSimpleName();
            if (getSupportFragmentManager().findFragmentByTag(simpleName) == null) {
                transaction.replace(getFragmentContentId(), fragment, simpleName).addToBackStack(simpleName).commitAllowingStateLoss();
            } else {
                getSupportFragmentManager().popBackStackImmediate(simpleName, 0);
            }
        }
    }

    protected void removeFragment(){
        getSupportFragmentManager().popBackStack();
    }

    protected int getFragmentContentId() {
        return android.R.id.content;
    }

    @Override
    public void onBackPressed() {
        // Each press pops one fragment entry; the activity handles back itself only with an empty
        // back stack. Since the first added fragment is also on the stack, one press removes it
        // before the next leaves.
        int count = getSupportFragmentManager().getBackStackEntryCount();
        if(count > 0){
            removeFragment();
        }else {
            super.onBackPressed();
        }
    }
}
