package org.cyridor.hello.modle;

/**
 * Parameters the page sends with take_vedio (JSON, read with Gson).
 */
public class VideoInfo {

    private String videoUrl;
    private String title;

    public String getVideoUrl() {
        return videoUrl;
    }

    public String getTitle() {
        return title;
    }
}
