package org.cyridor.hello.service.model;

import org.cyridor.hello.service.db.EntityQuery;

/**
 * A chat group (service channel) the user has opened, stored through EntityQuery.
 */
public class ChatGroupEntity {

    private String channelId;
    private String title;
    private int status;
    private int type;

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void save() {
        EntityQuery.save(this);
    }
}
