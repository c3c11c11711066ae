/*
 * Holds back a subclass's one-time load until the fragment has its activity created and is marked
 * visible to the user, whichever comes last. onLazyLoad then runs at most once per view, and
 * onDestroyView resets both flags so a recreated view loads again.
 */
package org.cyridor.hello.chat.myfragment;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

public abstract class BaseLazyFragment extends Fragment {
    protected boolean isLazyLoaded = false;
    private boolean isPrepared = false;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        isPrepared = true;
        lazyLoad();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            lazyLoad();
        }
    }

    private void lazyLoad() {
        if (getUserVisibleHint() && isPrepared && !isLazyLoaded) {
            showFirstLoading();
            onLazyLoad();
            isLazyLoaded = true;
        } else if (isLazyLoaded) {
            stopLoad();
        }
    }

    protected void showFirstLoading(){};

    protected abstract void onLazyLoad();

    protected void stopLoad(){};

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        isLazyLoaded = false;
        isPrepared = false;
    }
}
