/*
 * The AppCompatActivity version of BaseActivity. It holds presenters and calls start, resume,
 * pause and stop on each one in the order they were added. It reports creation, resume, stop and
 * destruction to the shared ActivityCollector. Creation also runs ViewHelper.setScale and
 * ErrReportUtils.UMStart before the activity is registered.
 */
package org.cyridor.hello;

import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;

import org.cyridor.commonlibrary.aty.ActivityCollector;

import java.util.ArrayList;

import org.cyridor.hello.report.ErrReportUtils;
import org.cyridor.hello.util.ViewHelper;

public class BaseCompatActivity extends AppCompatActivity{

    /**
     * Presenters in the order they were added; addPresenter skips any that equals one already
     * present, so each one is called once per callback.
     */
    public ArrayList<BasePresenter> presenters = new ArrayList<>();

    public void addPresenter(BasePresenter presenter){
        if(!presenters.contains(presenter)){
            presenters.add(presenter);
        }
    }

    /**
     * Removes by equals; an absent presenter or an empty list is a no-op.
     */
    public void releasePresenter(BasePresenter presenter){
        if(!presenters.isEmpty()){
            presenters.remove(presenter);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewHelper.setScale(this);
        ErrReportUtils.UMStart(this);
        ActivityCollector.getInstance().addActivity(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ActivityCollector.getInstance().removeActivity(this);
    }

    @Override
    public void onPause() {
        ActivityCollector.getInstance().setCurrIsShowing(false);
        super.onPause();
        if(!presenters.isEmpty()) {
            for (BasePresenter presenter : presenters) {
                presenter.pause();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(!presenters.isEmpty()) {
            for (BasePresenter presenter : presenters) {
                presenter.resume();
            }
        }
        // The collector hears of the resume only after every presenter has resumed, and the
        // showing flag is set last; onPause clears the flag first, before super.onPause.
        ActivityCollector.getInstance().onResume(this);
        ActivityCollector.getInstance().setCurrIsShowing(true);
    }

    @Override
    public void onStart() {
        super.onStart();
        if(!presenters.isEmpty()) {
            for (BasePresenter presenter : presenters) {
                presenter.start();
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // The collector is told of the stop before the presenters are stopped.
        ActivityCollector.getInstance().onStop(this);
        if(!presenters.isEmpty()) {
            for (BasePresenter presenter : presenters) {
                presenter.stop();
            }
        }
    }
}
