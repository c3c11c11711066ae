package com.cyridor.library.voice.recorder;

public interface AacRecorderCallback {

    /**
     * Called on the timer thread after the automatic stop at about 7 seconds.
     */
    void recordComplete();

    void recordDB(int DB);

    /**
     * Receives the path reported by OssSaver once the upload is saved.
     */
    void saveSucc(String path);

}
