package org.cyridor.hello.service.model;

/**
 * A service type (customer service) of a channel that the user can select.
 */
public class ServiceTypeItem {

    private String id;
    private String name;
    private String avatar;
    private boolean selected;
    private String channelId;
    private String textColor;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getChannelId() {
        return channelId;
    }

    public String getTextColor() {
        return textColor;
    }
}
