/*
 * Pairs the stream screen's title callback with a BasePresenter-based presenter.
 */
package com.cyridor.library.liveStream.radio.stream;

import org.cyridor.commonlibrary.aty.BasePresenter;

public interface IStreamContract {
    interface View {

        void onGnChanged(String value);
    }

    interface Presenter extends BasePresenter {

    }
}
