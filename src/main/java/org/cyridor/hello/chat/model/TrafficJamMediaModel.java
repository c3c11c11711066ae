/*
 * Parcelable record of thirty-two media and road fields, read and written through plain getters
 * and setters so it can be passed between Android components. writeToParcel flattens every field
 * into a Parcel in one fixed sequence, and the Parcel constructor reads them back in that same
 * sequence, so the two lists must always be edited together. CREATOR is the entry point Android
 * uses to reach that constructor. With the no-argument constructor, numeric fields start at 0 and
 * String fields at null.
 */
package org.cyridor.hello.chat.model;

import android.os.Parcel;
import android.os.Parcelable;

public class TrafficJamMediaModel implements android.os.Parcelable {

    private String murl;
    /**
     * mid is the only long field, so it is written with writeLong and must be read with readLong;
     * an int call on either side would misalign every later value.
     */
    private long mid;
    private String accountID;
    //1:视频 2:报警50，51，
    private int mtype;
    private int muse;
    private int cameraNo;
    private int cityCode;
    /**
     * countyCode is a String while cityCode is an int, so these neighbouring fields go through
     * different Parcel calls.
     */
    private String countyCode;
    private int sgid;
    private int roadRootID;
    /**
     * slat and slng are the only doubles and travel as a pair through writeDouble and readDouble,
     * in this order.
     */
    private double slat;
    private double slng;
    private int speed;
    private int dir;
    private int alt;
    private String roadName;
    /**
     * mtime is an int on both sides of the Parcel, so it only holds values within int range.
     */
    private int mtime;
    private String ok;  //摄像头编号
    private String ot;  //摄像头类型
    private String imei;
    private int roadStartTime;
    private int roadEndTime;
    private int maxSpeed;
    private int minSpeed;
    private int meanSpeed;
    private int altitudeDiff;
    private int brakes;
    private int speedUp;
    /**
     * directionDiff is a String, unlike the int statistics around it, so it goes through
     * writeString and readString.
     */
    private String directionDiff;
    private int congestion;
    private String nickName;
    private String avatar;
    public String getMurl() {
        return murl;
    }

    public void setMurl(String murl) {
        this.murl = murl;
    }

    public long getMid() {
        return mid;
    }

    public void setMid(long mid) {
        this.mid = mid;
    }

    public String getAccountID() {
        return accountID;
    }

    public void setAccountID(String accountID) {
        this.accountID = accountID;
    }

    public int getMtype() {
        return mtype;
    }

    public void setMtype(int mtype) {
        this.mtype = mtype;
    }

    public int getMuse() {
        return muse;
    }

    public void setMuse(int muse) {
        this.muse = muse;
    }

    public int getCameraNo() {
        return cameraNo;
    }

    public void setCameraNo(int cameraNo) {
        this.cameraNo = cameraNo;
    }

    public int getCityCode() {
        return cityCode;
    }

    public void setCityCode(int cityCode) {
        this.cityCode = cityCode;
    }

    public String getCountyCode() {
        return countyCode;
    }

    public void setCountyCode(String countyCode) {
        this.countyCode = countyCode;
    }

    public int getSgid() {
        return sgid;
    }

    public void setSgid(int sgid) {
        this.sgid = sgid;
    }

    public int getRoadRootID() {
        return roadRootID;
    }

    public void setRoadRootID(int roadRootID) {
        this.roadRootID = roadRootID;
    }

    public double getSlat() {
        return slat;
    }

    public void setSlat(double slat) {
        this.slat = slat;
    }

    public double getSlng() {
        return slng;
    }

    public void setSlng(double slng) {
        this.slng = slng;
    }

    public int getSpeed() {
        return speed;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public int getDir() {
        return dir;
    }

    public void setDir(int dir) {
        this.dir = dir;
    }

    public int getAlt() {
        return alt;
    }

    public void setAlt(int alt) {
        this.alt = alt;
    }

    public String getRoadName() {
        return roadName;
    }

    public void setRoadName(String roadName) {
        this.roadName = roadName;
    }

    public int getMtime() {
        return mtime;
    }

    public void setMtime(int mtime) {
        this.mtime = mtime;
    }

    public String getOk() {
        return ok;
    }

    public void setOk(String ok) {
        this.ok = ok;
    }

    public String getOt() {
        return ot;
    }

    public void setOt(String ot) {
        this.ot = ot;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public int getRoadStartTime() {
        return roadStartTime;
    }

    public void setRoadStartTime(int roadStartTime) {
        this.roadStartTime = roadStartTime;
    }

    public int getRoadEndTime() {
        return roadEndTime;
    }

    public void setRoadEndTime(int roadEndTime) {
        this.roadEndTime = roadEndTime;
    }

    public int getMaxSpeed() {
        return maxSpeed;
    }

    public void setMaxSpeed(int maxSpeed) {
        this.maxSpeed = maxSpeed;
    }

    public int getMinSpeed() {
        return minSpeed;
    }

    public void setMinSpeed(int minSpeed) {
        this.minSpeed = minSpeed;
    }

    public int getMeanSpeed() {
        return meanSpeed;
    }

    public void setMeanSpeed(int meanSpeed) {
        this.meanSpeed = meanSpeed;
    }

    public int getAltitudeDiff() {
        return altitudeDiff;
    }

    public void setAltitudeDiff(int altitudeDiff) {
        this.altitudeDiff = altitudeDiff;
    }

    public int getBrakes() {
        return brakes;
    }

    public void setBrakes(int brakes) {
        this.brakes = brakes;
    }

    public int getSpeedUp() {
        return speedUp;
    }

    public void setSpeedUp(int speedUp) {
        this.speedUp = speedUp;
    }

    public String getDirectionDiff() {
        return directionDiff;
    }

    public void setDirectionDiff(String directionDiff) {
        this.directionDiff = directionDiff;
    }

    public int getCongestion() {
        return congestion;
    }

    public void setCongestion(int congestion) {
        this.congestion = congestion;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    /**
     * Returns 0 because the object carries only strings and primitives, no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes all thirty-two fields in declaration order. Null Strings are allowed because
     * writeString records null and readString gives null back. The flags argument is not used.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A value is tied to its field on the reading side only by its position in this sequence,
        // so a new field must go at the same index here and in the Parcel constructor.
        dest.writeString(this.murl);
        dest.writeLong(this.mid);
        dest.writeString(this.accountID);
        dest.writeInt(this.mtype);
        dest.writeInt(this.muse);
        dest.writeInt(this.cameraNo);
        dest.writeInt(this.cityCode);
        dest.writeString(this.countyCode);
        dest.writeInt(this.sgid);
        dest.writeInt(this.roadRootID);
        dest.writeDouble(this.slat);
        dest.writeDouble(this.slng);
        dest.writeInt(this.speed);
        dest.writeInt(this.dir);
        dest.writeInt(this.alt);
        dest.writeString(this.roadName);
        dest.writeInt(this.mtime);
        dest.writeString(this.ok);
        dest.writeString(this.ot);
        dest.writeString(this.imei);
        dest.writeInt(this.roadStartTime);
        dest.writeInt(this.roadEndTime);
        dest.writeInt(this.maxSpeed);
        dest.writeInt(this.minSpeed);
        dest.writeInt(this.meanSpeed);
        dest.writeInt(this.altitudeDiff);
        dest.writeInt(this.brakes);
        dest.writeInt(this.speedUp);
        dest.writeString(this.directionDiff);
        dest.writeInt(this.congestion);
        dest.writeString(this.nickName);
        // avatar is the last value written, so it must also be the last one read.
        dest.writeString(this.avatar);
    }

    /**
     * Used to build the object field by field with setters; every number starts at 0 and every
     * String at null.
     */
    public TrafficJamMediaModel() {
    }

    /**
     * Restores an instance by reading values in exactly the order writeToParcel wrote them; a
     * Parcel written in any other order would put values into the wrong fields.
     */
    protected TrafficJamMediaModel(Parcel in) {
        // Example: murl comes first because writeToParcel wrote it first, then mid as a long, then
        // accountID as a String.
        this.murl = in.readString();
        this.mid = in.readLong();
        this.accountID = in.readString();
        this.mtype = in.readInt();
        this.muse = in.readInt();
        this.cameraNo = in.readInt();
        this.cityCode = in.readInt();
        this.countyCode = in.readString();
        this.sgid = in.readInt();
        this.roadRootID = in.readInt();
        this.slat = in.readDouble();
        this.slng = in.readDouble();
        this.speed = in.readInt();
        this.dir = in.readInt();
        this.alt = in.readInt();
        this.roadName = in.readString();
        this.mtime = in.readInt();
        this.ok = in.readString();
        this.ot = in.readString();
        this.imei = in.readString();
        this.roadStartTime = in.readInt();
        this.roadEndTime = in.readInt();
        this.maxSpeed = in.readInt();
        this.minSpeed = in.readInt();
        this.meanSpeed = in.readInt();
        this.altitudeDiff = in.readInt();
        this.brakes = in.readInt();
        this.speedUp = in.readInt();
        this.directionDiff = in.readString();
        this.congestion = in.readInt();
        this.nickName = in.readString();
        this.avatar = in.readString();
    }

    /**
     * The Parcelable contract requires this field under the exact name CREATOR; Android looks it
     * up to rebuild instances from a Parcel.
     */
    public static final Creator<TrafficJamMediaModel> CREATOR = new Creator<TrafficJamMediaModel>() {
        @Override
        public TrafficJamMediaModel createFromParcel(Parcel source) {
            return new TrafficJamMediaModel(source);
        }

        @Override
        public TrafficJamMediaModel[] newArray(int size) {
            return new TrafficJamMediaModel[size];
        }
    };
}
