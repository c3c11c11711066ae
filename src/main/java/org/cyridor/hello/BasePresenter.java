package org.cyridor.hello;

/**
 * Lifecycle calls that the base activities and fragments make on each presenter.
 */
public interface BasePresenter {
    void start();
    void resume();
    void stop();
    void pause();
}
