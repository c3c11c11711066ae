/*
 * Data holder that pairs a drawable resource id with a caption, one per row of ChannelListAdapter.
 */
package org.cyridor.hello.chat.popupwindw;

public class ChannelBean {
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
