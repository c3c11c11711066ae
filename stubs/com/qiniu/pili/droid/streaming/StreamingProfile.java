// Stand-in for PLDroidMediaStreaming (not served by any registry): plain Java in the SDK's package with only the members the app calls.
package com.qiniu.pili.droid.streaming;

import java.net.URI;
import java.net.URISyntaxException;

public class StreamingProfile {

    private String publishUrl;
    private boolean quicEnable;
    private int audioQuality;

    /** Keeps the URL once it parses as a URI. */
    public void setPublishUrl(String url) throws URISyntaxException {
        if (url != null) new URI(url);
        this.publishUrl = url;
    }

    public void setQuicEnable(boolean enable) {
        this.quicEnable = enable;
    }

    public void setAudioQuality(int quality) {
        this.audioQuality = quality;
    }

    String getPublishUrl() {
        return publishUrl;
    }

    /** Stream status passed to StreamStatusCallback. */
    public static class StreamStatus {
    }
}
