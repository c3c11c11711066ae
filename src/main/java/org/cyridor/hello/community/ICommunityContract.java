/*
 * Pairs a view receiving the community page URL with a BasePresenter-based presenter.
 */
package org.cyridor.hello.community;

import org.cyridor.commonlibrary.aty.BasePresenter;

public interface ICommunityContract {

    interface View {
        void onPageAddress(String url);
    }

    interface Presenter extends BasePresenter {

    }

}
