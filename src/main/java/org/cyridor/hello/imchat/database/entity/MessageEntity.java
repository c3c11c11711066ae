/*
 * Holds one message: sender, receiver, type and content, plus local paths, size, dimensions,
 * duration and url for media.
 */
package org.cyridor.hello.imchat.database.entity;

public class MessageEntity {
    public String mid;

    public String sender;

    public String receiver;

    public int msgType;

    public String content;
    public long size;//文件大小

    public int preview;

    public double mTime;

    public String thumbPath;//缩略图本地地址

    public String path;//本地文件地址

    public int height;
    public int width;
    public long duration;
    public String url;

    public int status;

    public int receiverType;

    /**
     * Equality uses mid alone, so two copies of the same message match in list operations even if
     * their status differs.
     */
    @Override
    public boolean equals(Object obj) {
        if(obj instanceof MessageEntity){
            MessageEntity entity=(MessageEntity)obj;
            return entity.mid.equals(mid);
        }
        return false;
    }
}
