/*
 * Keeps a list of presenters and passes its start, resume, pause and stop callbacks to each one,
 * in the order they were added. When created, it runs ViewHelper.setScale and
 * ErrReportUtils.UMStart and then registers with the shared ActivityCollector. It unregisters when
 * destroyed. It also reports resume and stop to the collector and sets the collector's showing
 * flag on each side of pause and resume.
 */
package org.cyridor.hello;

import android.app.Activity;
import android.os.Bundle;

import org.cyridor.commonlibrary.aty.ActivityCollector;

import java.util.ArrayList;

import org.cyridor.hello.report.ErrReportUtils;
import org.cyridor.hello.util.ViewHelper;

public class BaseActivity extends Activity {

    /**
     * Registered presenters; the contains check keeps each one in the list at most once, compared
     * with equals.
     */
    public ArrayList<BasePresenter> presenterList = new ArrayList<>();

    public void initBasePresenter(BasePresenter presenter) {
        if (!presenterList.contains(presenter)) {
            presenterList.add(presenter);
        }
    }

    /**
     * A presenter that was never added, or an empty list, leaves the list unchanged.
     */
    public void releaseBasePresenter(BasePresenter presenter) {
        if (!presenterList.isEmpty()) {
            presenterList.remove(presenter);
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
        // The showing flag is cleared before super.onPause, while onResume sets it only after
        // super and every presenter have run.
        ActivityCollector.getInstance().setCurrIsShowing(false);
        super.onPause();
        if (!presenterList.isEmpty()) {
            for (BasePresenter presenter : presenterList) {
                presenter.pause();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!presenterList.isEmpty()) {
            for (BasePresenter presenter : presenterList) {
                presenter.resume();
            }
        }
        ActivityCollector.getInstance().onResume(this);
        ActivityCollector.getInstance().setCurrIsShowing(true);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!presenterList.isEmpty()) {
            for (BasePresenter presenter : presenterList) {
                presenter.start();
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        ActivityCollector.getInstance().onStop(this);
        if (!presenterList.isEmpty()) {
            for (BasePresenter presenter : presenterList) {
                presenter.stop();
            }
        }
    }
}
