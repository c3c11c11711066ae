package org.cyridor.hello.postmessage.bean;

import org.cyridor.commonlibrary.json.GsonUtils;

/**
 * One uploaded file of a post: style "pic" for an image, "vdo" for a video with its thumbnail as
 * picUrl. toString gives the JSON object, so a list of these prints as the JSON array the post
 * request sends.
 */
public class FileBean {
    private String picUrl;
    private String videoUrl;
    private String style;

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public void setStyle(String style) {
        this.style = style;
    }

    @Override
    public String toString() {
        return GsonUtils.gsonString(this);
    }
}
