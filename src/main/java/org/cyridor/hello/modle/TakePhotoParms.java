package org.cyridor.hello.modle;

/**
 * Parameters the page sends with take_photo / checkPhotos (JSON, read with Gson).
 */
public class TakePhotoParms {

    private String type;
    private String file_name;
    private String image_type;
    private String title;
    private boolean compression;
    private boolean cropping;
    private boolean isLocation;
    private int width;
    private int heigth;

    public String getType() {
        return type;
    }

    public String getFile_name() {
        return file_name;
    }

    public String getImage_type() {
        return image_type;
    }

    public String getTitle() {
        return title;
    }

    public boolean isCompression() {
        return compression;
    }

    public boolean isCropping() {
        return cropping;
    }

    public boolean isIsLocation() {
        return isLocation;
    }

    public int getWidth() {
        return width;
    }

    public int getHeigth() {
        return heigth;
    }
}
