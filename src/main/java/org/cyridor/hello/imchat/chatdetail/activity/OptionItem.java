/*
 * Holds one option row: a title, an optional extra string, a type, an action code taken from the
 * ACTION constants and a toggle flag. Items are made through Builder, and rebuild() copies an
 * item's values back into a new Builder so a changed copy can be built while the original stays as
 * it is.
 */
package org.cyridor.hello.imchat.chatdetail.activity;

public final class OptionItem {
    /**
     * Default action code for every new Builder that does not set one.
     */
    static final int ACTION_NONE = -1;
    static final int CANCEL_NONE = -1;
    static final int ACTION_GOTO_CHANGE_GROUP_NAME = 0;
    static final int ACTION_GOTO_QR_CODE = 1;
    static final int ACTION_GOTO_NOTICE = 2;
    static final int ACTION_GOTO_CHAT_HISTORY = 3;
    static final int ACTION_TOGGLE_MUTE = 4;
    static final int ACTION_SAVE_GROUP = 5;
    static final int ACTION_CHANGE_MY_GROUP_NAME = 6;
    static final int ACTION_SHOW_NAME = 7;
    static final int ACTION_REPORT = 8;
    static final int ACTION_CLEAR_HISTORY = 9;
    static final int ACTION_DELETE_GROUP = 10;
    static final int ACTION_TO_TOP = 11;//聊天置顶
    /**
     * Set only by the constructor from a Builder.
     */
    String title, extra;
    int type , actionType;
    boolean isToggle;

    OptionItem(Builder builder){
        this.title = builder.title;
        this.extra = builder.extra;
        this.type = builder.type;
        this.isToggle = builder.isToggle;
        actionType = builder.actionType;
    }

    /**
     * Returns a Builder preloaded with all five values of this item.
     */
    Builder rebuild(){return new Builder(this);}

    //builder-----------------------------------------------------------------------------------------------
    static class Builder{
        private String title, extra;
        private int type, actionType;
        private boolean isToggle;//是否有toggle操作

        /**
         * Only actionType gets a default; type stays 0 and the strings stay null.
         */
        Builder(){
            this.actionType = ACTION_NONE;
        }

        Builder(OptionItem item){
            this.title = item.title;
            this.extra = item.extra;
            this.type = item.type;
            this.isToggle = item.isToggle;
            this.actionType = item.actionType;
        }

        /**
         * Leaves extra unchanged, so a builder made by rebuild() keeps the old extra.
         */
        Builder item(String title, int type){
            this.title = title;
            this.type = type;
            return this;
        }

        Builder item(String title, String extra, int type){
            this.title = title;
            this.extra = extra;
            this.type = type;
            return this;
        }

        Builder title(String title){
            this.title = title;
            return this;
        }

        Builder extra(String extra){
            this.extra = extra;
            return this;
        }

        Builder type(int type){
            this.type = type;
            return this;
        }

        Builder actionType(int actionType){
            this.actionType = actionType;
            return this;
        }

        Builder isToggle(boolean isToggle){
            this.isToggle = isToggle;
            return this;
        }

        /**
         * Each call returns a new item, so one builder can produce several.
         */
        OptionItem build(){
            return new OptionItem(this);
        }
    }
}
