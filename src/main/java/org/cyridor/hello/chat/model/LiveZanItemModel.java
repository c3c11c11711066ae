/*
 * Plain data holder pairing an int id with an emoji string, built either empty or with both values
 * and changed later through its setters.
 */
package org.cyridor.hello.chat.model;

public class LiveZanItemModel {
    private int id;     //赞的类型
    private String emojiStr; //赞的emoji表情

    public LiveZanItemModel(){}

    public LiveZanItemModel(int id, String emojiStr) {
        this.id = id;
        this.emojiStr = emojiStr;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getEmojiStr() {
        return emojiStr;
    }

    public void setEmojiStr(String emojiStr) {
        this.emojiStr = emojiStr;
    }
}
