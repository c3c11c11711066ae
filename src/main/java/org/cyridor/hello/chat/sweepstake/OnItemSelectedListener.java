/*
 * Callback that receives the index of the chosen LoopView item.
 */
package org.cyridor.hello.chat.sweepstake;

public interface OnItemSelectedListener {

    void onItemSelected(int index);
}
