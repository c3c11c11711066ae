/*
 * The AndroidX Fragment version of the presenter-holding base. Presenters added once each through
 * addPresenter receive start, resume, pause and stop in the order they were added, right after the
 * matching super call.
 */
package org.cyridor.hello;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

public class BaseSupportFragment extends Fragment {

    public ArrayList<BasePresenter> presenters = new ArrayList<>();

    public void addPresenter(BasePresenter presenter) {
        if (!presenters.contains(presenter)) {
            presenters.add(presenter);
        }
    }

    /**
     * Removes by equals; an absent presenter or an empty list changes nothing.
     */
    public void releasePresenter(BasePresenter presenter) {
        if (!presenters.isEmpty()) {
            presenters.remove(presenter);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        if (!presenters.isEmpty()) {
            for (BasePresenter presenter : presenters) {
                presenter.start();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (!presenters.isEmpty()) {
            for (BasePresenter presenter : presenters) {
                presenter.resume();
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        if (!presenters.isEmpty()) {
            // Stopped presenters stay registered, so a later onStart starts them again; only
            // releasePresenter drops one.
            for (BasePresenter presenter : presenters) {
                presenter.stop();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (!presenters.isEmpty()) {
            for (BasePresenter presenter : presenters) {
                presenter.pause();
            }
        }
    }

}
