// Stand-in for PLDroidMediaStreaming (not served by any registry): plain Java in the SDK's package with only the members the app calls.
package com.qiniu.pili.droid.streaming;

import java.nio.ByteBuffer;

public interface AudioSourceCallback {

    void onAudioSourceAvailable(ByteBuffer buffer, int size, long timestampNs, boolean eof);
}
