/*
 * Base for voice kinds ranked by the integer getPrior returns, compared with inclusive
 * less-or-equal and greater-or-equal checks.
 */
package com.cyridor.library.voice;

public abstract class BaseVoice {
    static final int TIP = 2;
    static final int TTS = 3;
    static final int PLAY = 4;
    static final int RECORD = 5;

    boolean lessOrEqual(BaseVoice voice) {
        return getPrior() <= voice.getPrior();
    }

    boolean greaterOrEqual(BaseVoice voice) {
        return getPrior() >= voice.getPrior();
    }

    abstract int getPrior();
}
