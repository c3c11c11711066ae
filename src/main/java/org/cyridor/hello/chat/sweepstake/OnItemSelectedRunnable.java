/*
 * Reports LoopView's current getSelectedItem to its onItemSelectedListener, so the callback can be
 * posted instead of called directly.
 */
package org.cyridor.hello.chat.sweepstake;

final class OnItemSelectedRunnable implements Runnable {

    final LoopView loopview;

    OnItemSelectedRunnable(LoopView loopview) {
        this.loopview = loopview;
    }

    @Override
    public final void run() {
        loopview.onItemSelectedListener.onItemSelected(loopview.getSelectedItem());
    }

}
