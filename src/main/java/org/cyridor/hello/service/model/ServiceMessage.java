package org.cyridor.hello.service.model;

import org.cyridor.hello.service.db.EntityQuery;

/**
 * A message received in a service channel, stored through EntityQuery.
 */
public class ServiceMessage {

    private String groupId;
    private String type;
    private String name;
    private String head;
    private String msg;
    private String time;
    /** 1 = sent by another user, 0 = sent by the current user */
    private int fromOther;

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setHead(String head) {
        this.head = head;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setFromOther(int fromOther) {
        this.fromOther = fromOther;
    }

    public void save() {
        EntityQuery.save(this);
    }
}
