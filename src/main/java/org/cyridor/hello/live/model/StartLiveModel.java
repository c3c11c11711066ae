/*
 * Carries the start-live reply: session id, push and pull stream addresses, channel and a
 * new-session flag. It implements Parcelable so it can be passed through an Android Parcel.
 * writeToParcel and the Parcel constructor must handle the fields in the same order, and CREATOR
 * rebuilds instances through that constructor.
 */
package org.cyridor.hello.live.model;

import android.os.Parcel;
import android.os.Parcelable;

public class StartLiveModel implements Parcelable {

    private String liveID;
    private String pushStreamUrl;
    private String pullStreamUrl;
    private String liveChannel;
    private boolean isNew;

    public String getLiveID() {
        return liveID;
    }

    public void setLiveID(String liveID) {
        this.liveID = liveID;
    }

    public String getPushStreamUrl() {
        return pushStreamUrl;
    }

    public void setPushStreamUrl(String pushStreamUrl) {
        this.pushStreamUrl = pushStreamUrl;
    }

    public String getPullStreamUrl() {
        return pullStreamUrl;
    }

    public void setPullStreamUrl(String pullStreamUrl) {
        this.pullStreamUrl = pullStreamUrl;
    }

    public String getLiveChannel() {
        return liveChannel;
    }

    public void setLiveChannel(String liveChannel) {
        this.liveChannel = liveChannel;
    }

    public boolean isIsNew() {
        return isNew;
    }

    public void setIsNew(boolean isNew) {
        this.isNew = isNew;
    }

    public StartLiveModel() {
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is liveID, pushStreamUrl, pullStreamUrl, liveChannel, then isNew. The Parcel
        // constructor reads in exactly this order, so adding or reordering a field means changing
        // both places.
        dest.writeString(this.liveID);
        dest.writeString(this.pushStreamUrl);
        dest.writeString(this.pullStreamUrl);
        dest.writeString(this.liveChannel);
        // The boolean is stored as one byte, 1 for true and 0 for false, and any nonzero byte
        // reads back as true.
        dest.writeByte(this.isNew ? (byte) 1 : (byte) 0);
    }

    /**
     * Reads values positionally, mirroring writeToParcel; a mismatch would assign strings to the
     * wrong fields.
     */
    protected StartLiveModel(Parcel in) {
        this.liveID = in.readString();
        this.pushStreamUrl = in.readString();
        this.pullStreamUrl = in.readString();
        this.liveChannel = in.readString();
        this.isNew = in.readByte() != 0;
    }

    /**
     * Android looks up this public static CREATOR field when unparceling; newArray only allocates
     * an array of nulls of the given size.
     */
    public static final Creator<StartLiveModel> CREATOR = new Creator<StartLiveModel>() {
        @Override
        public StartLiveModel createFromParcel(Parcel source) {
            return new StartLiveModel(source);
        }

        @Override
        public StartLiveModel[] newArray(int size) {
            return new StartLiveModel[size];
        }
    };
}
