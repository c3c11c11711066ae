package org.cyridor.hello.postmessage.bean;

import android.net.Uri;

/**
 * A picked image or video: its file path and the Uri the picker returned. An empty path marks the
 * add tile.
 */
public class ImageSelectedBean {
    private String imagePath;
    private Uri imageUri;

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public Uri getImageUri() {
        return imageUri;
    }

    public void setImageUri(Uri imageUri) {
        this.imageUri = imageUri;
    }
}
