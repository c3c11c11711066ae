/*
 * Holds one grid entry: a drawable resource id and the label text shown with it, defaulting to 0
 * and null until set.
 */
package com.cyridor.library.share;

public class NavigationBean {
    private int Image;
    private String Text;

    public int getImage() {
        return Image;
    }

    public void setImage(int image) {
        Image = image;
    }

    public String getText() {
        return Text;
    }

    public void setText(String text) {
        Text = text;
    }
}
