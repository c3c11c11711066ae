/*
 * Declares an empty View contract and a Presenter contract that adds nothing to BasePresenter.
 */
package org.cyridor.hello.chat.qnchat;

import org.cyridor.commonlibrary.aty.BasePresenter;

public interface IQNContract {
    interface View {

    }

    interface Presenter extends BasePresenter {

    }
}
