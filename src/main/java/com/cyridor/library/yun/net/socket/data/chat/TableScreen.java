/*
 * Card display payload of public fields, several with their own notes, plus a toString that prints
 * every field.
 */
package com.cyridor.library.yun.net.socket.data.chat;

public class TableScreen {
    /**
     * 图片地址
     */
    public String imgURL;

    /**
     * 图片宽
     */
    public int width;

    /**
     * 图片高
     */
    public int height;

    /**
     * 背景色
     */
    public String bgColor;

    /**
     * 卡片停留时间
     */
    public int holdTime;

    /**
     * 卡片是否允许关闭
     */
    public boolean allowClose;

    /**
     * 语音地址
     */
    public String voiceURL;

    /**
     * msgText and the three fields below it are printed last by toString.
     */
    public String msgText;

    public String dn;

    public String pp;

    public String op;

    /**
     * Ints and the boolean print bare and strings print in single quotes, so a null string shows
     * as 'null'.
     */
    @Override
    public String toString() {
        return "TableScreen{" +
                "imgURL='" + imgURL + '\'' +
                ", width=" + width +
                ", height=" + height +
                ", bgColor='" + bgColor + '\'' +
                ", holdTime=" + holdTime +
                ", allowClose=" + allowClose +
                ", voiceURL='" + voiceURL + '\'' +
                ", msgText='" + msgText + '\'' +
                ", dn='" + dn + '\'' +
                ", pp='" + pp + '\'' +
                ", op='" + op + '\'' +
                '}';
    }
}
