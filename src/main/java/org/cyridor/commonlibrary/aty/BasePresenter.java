/*
 * Lifecycle callbacks invoked on registered presenters by the base activities and fragments.
 */
package org.cyridor.commonlibrary.aty;

public interface BasePresenter {
    void start();

    void resume();

    void pause();

    void stop();
}
