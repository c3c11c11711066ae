/*
 * Describes one channel message for display, built through the nested Builder. Callers chain
 * setters, then build() hands the builder to the private constructor, which copies each value
 * once. The owner fields, message ID and voice fields are final after that, while fansLv, msg and
 * channelMsgType stay public and mutable. ChannelMsgType tags each item with an int code from 1 to
 * 4 that getValue exposes.
 */
package com.cyridor.library.yun.channel.bean;

import android.text.Spannable;

public final class ChannelMsgItem {

    public static final class Builder {
        private String ownerAccountID;
        private String ownerPic;
        private String ownerName;
        private String msgId;
        private int voicePlaceholder;
        private String voiceUrl;
        private String duration;
        private Spannable msg;
        private ChannelMsgType msgType;
        private int fansLv;

        /**
         * Defaults apply to anything not set: voicePlaceholder is -1 and the type is DEFAULT,
         * while the strings and msg stay null and fansLv stays 0.
         */
        public Builder() {
            voicePlaceholder = -1;
            msgType = ChannelMsgType.DEFAULT;
        }

        public Builder msgType(ChannelMsgType msgType) {
            this.msgType = msgType;
            return this;
        }

        public Builder ownerAccountID(String accountID) {
            this.ownerAccountID = accountID;
            return this;
        }

        public Builder fansLv(int fansLv) {
            this.fansLv = fansLv;
            return this;
        }

        public Builder ownerPic(String pic) {
            this.ownerPic = pic;
            return this;
        }

        public Builder ownerName(String name) {
            this.ownerName = name;
            return this;
        }

        public Builder msgId(String msgid) {
            this.msgId = msgid;
            return this;
        }

        public Builder voicePlaceholder(int resid) {
            this.voicePlaceholder = resid;
            return this;
        }

        public Builder setVoiceUrl(String url) {
            this.voiceUrl = url;
            return this;
        }

        public Builder voiceDuration(String duration) {
            this.duration = duration;
            return this;
        }

        public Builder msg(Spannable msg) {
            this.msg = msg;
            return this;
        }

        /**
         * Each call makes a new item from the builder's current values, so one builder can produce
         * several items. Changing the builder afterwards leaves items already built unchanged,
         * apart from the Spannable object they share.
         */
        public ChannelMsgItem build() {
            return new ChannelMsgItem(this);
        }

    }


    public final String ownerAccountID;
    public final String ownerPic;
    public final String ownerName;
    public final String msgId;
    public final int voicePlaceholder;
    public final String voiceUrl;
    public final String duration;

    /**
     * 粉丝级别
     */
    public int fansLv;

    /**
     * 消息展示项，如果是文本消息则是文本形式，如果是语音消息，则是可点击形式
     */
    public Spannable msg;

    /**
     * 当前消息实体的类型
     */
    public ChannelMsgType channelMsgType;

    /**
     * The builder's msgType lands in channelMsgType; every other value maps to the field of the
     * same name.
     */
    private ChannelMsgItem(Builder builder) {
        this.ownerAccountID = builder.ownerAccountID;
        this.ownerPic = builder.ownerPic;
        this.ownerName = builder.ownerName;
        this.msgId = builder.msgId;
        this.voicePlaceholder = builder.voicePlaceholder;
        this.voiceUrl = builder.voiceUrl;
        this.duration = builder.duration;
        this.msg = builder.msg;
        this.channelMsgType = builder.msgType;
        fansLv = builder.fansLv;
    }


    public enum ChannelMsgType {

        /** 默认: 发言 */
        DEFAULT(1),
        /** 关注 */
        LIVE_FOLLOW(2),
        /** 点赞 */
        LIVE_ZAN(3),
        /** 用户状态改变通知 */
        USER_STATE(4);

        private final int value;

        private ChannelMsgType(int value) {
            this.value = value;
        }

        /**
         * Returns the fixed code: DEFAULT 1, LIVE_FOLLOW 2, LIVE_ZAN 3, USER_STATE 4.
         */
        public int getValue() {
            return value;
        }

    }

}
