package org.cyridor.hello.postmessage.bean;

/**
 * One posting type of the messageList JSON (key, value, style, status, typeSon) and whether it is
 * the chosen one.
 */
public class PostingTypeBean {
    private String key;
    private String value;
    private int style;
    private int status;
    private String typeSon;
    private boolean selete;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public int getStyle() {
        return style;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTypeSon(String typeSon) {
        this.typeSon = typeSon;
    }

    public boolean isSelete() {
        return selete;
    }

    public void setSelete(boolean selete) {
        this.selete = selete;
    }
}
