/*
 * AndroidX Fragment base that forwards onStart, onResume, onPause and onStop to each registered
 * BasePresenter, after the superclass call, in registration order.
 */
package org.cyridor.commonlibrary.aty;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

public class BaseSupportFragment extends Fragment {
    private ArrayList<BasePresenter> presenterList = new ArrayList<>();

    /**
     * A presenter already in the list by equals is not added again, so it receives each callback
     * once.
     */
    protected void initBasePresenter(BasePresenter basePresenter){
        if(!presenterList.contains(basePresenter))
            presenterList.add(basePresenter);
    }

    /**
     * Removes the first equal entry; that presenter then stops receiving lifecycle calls from this
     * fragment.
     */
    protected void releaseBasePresenter(BasePresenter basePresenter){
        if(!presenterList.isEmpty()){
            presenterList.remove(basePresenter);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        if(!presenterList.isEmpty()){
            for(BasePresenter presenter : presenterList){
                presenter.start();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if(!presenterList.isEmpty()){
            for(BasePresenter presenter : presenterList){
                presenter.resume();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if(!presenterList.isEmpty()){
            for(BasePresenter presenter : presenterList){
                presenter.pause();
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        if(!presenterList.isEmpty()){
            for(BasePresenter presenter : presenterList){
                presenter.stop();
            }
        }
    }
}
