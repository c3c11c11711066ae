/*
 * Holds the currently chosen posting type (key, display value, style) and a longitude/latitude
 * pair in one shared instance. Screens and adapters read and write it between each other, and
 * values persist until overwritten.
 */
package org.cyridor.hello.postmessage;

import android.util.Log;

public class SeleteTypeInfo {
    private static SeleteTypeInfo info;
    private int typeStyle;
    private String type;
    private String value;
    private double longitude;//经度
    private double latitude;//纬度
    /**
     * Created on first call; every later call returns that same instance.
     */
    public static SeleteTypeInfo getInstance(){
        if(info==null){
            info=new SeleteTypeInfo();
        }
        return info;
    }

    public double getLo() {
        return longitude;
    }

    public void setLo(double longitude) {
        this.longitude = longitude;
    }

    public double getLa() {
        return latitude;
    }

    public void setLa(double latitude) {
        this.latitude = latitude;
    }

    public String getValue() {
        return value;
    }

    /**
     * Each new value is logged before it is stored.
     */
    public void setValue(String valueStr) {
        Log.d("myTag", "setValue: "+valueStr);
        this.value = valueStr;
    }

    public int getTypeStyle() {
        return typeStyle;
    }

    public void setTypeStyle(int typeStyle) {
        this.typeStyle = typeStyle;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
