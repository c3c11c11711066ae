/*
 * Holds title, description and ID strings plus an int openTime as public fields, with no behavior.
 */
package com.cyridor.library.yun.net.socket.data.chat;

public class Lottery {
    public String lotTitle;
    public String lotDesc;
    public int openTime;
    public String groupID;
    public String winAccountID;
    public String lotID;
    public String bgm;
}
