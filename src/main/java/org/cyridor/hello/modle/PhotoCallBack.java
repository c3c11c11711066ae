/*
 * Bundles a code, a message, a data string, location info and a title, each fixed once by the
 * constructor.
 */
package org.cyridor.hello.modle;

public class PhotoCallBack {

    private String code;
    private String msg;
    private String data;
    private String locationInfo;
    private String title;

    public PhotoCallBack(String code, String msg, String data, String locationInfo, String title) {
        this.code = code;
        this.msg = msg;
        this.data = data;
        this.locationInfo = locationInfo;
        this.title = title;
    }
}
