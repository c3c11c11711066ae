/*
 * Plain holder of five public strings, with a toString that prints each as name='value', so a null
 * field prints as 'null' inside the quotes.
 */
package com.cyridor.library.yun.net.socket.data.chat;

public final class C2C {
    public String gt;
    public String gID;
    public String newgID;
    public String ol;
    public String tip;

    @Override
    public String toString() {
        return "C2C{" +
                "gt='" + gt + '\'' +
                ", gID='" + gID + '\'' +
                ", newgID='" + newgID + '\'' +
                ", ol='" + ol + '\'' +
                ", tip='" + tip + '\'' +
                '}';
    }
}
