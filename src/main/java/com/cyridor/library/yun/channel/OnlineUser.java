/*
 * Holds one online user's profile, map position and a list of reference strings, and carries it
 * between Android components as a Parcelable. Instances come from the Builder, whose setters drop
 * empty strings and negative counts, or from a Parcel, which must be read in the same field order
 * that writeToParcel writes. The reference list and zeroRefStartTime go together: while any
 * reference is held the time is -1, and when the builder empties the list it records the moment it
 * became empty.
 */
package com.cyridor.library.yun.channel;

import android.os.Parcel;
import android.os.Parcelable;

import com.cyridor.library.StringUtils;

import java.util.ArrayList;

final public class OnlineUser implements Parcelable {
    public String headPic;
    public String accountID;
    public String nickName;
    public String cityCode;
    /**
     * Starts as an empty string only for the no-arg constructor; the builder constructor copies
     * the builder's value, which stays null unless cityStr was given a non-empty string.
     */
    public String cityStr = "";
    public int likeCount;
    public String sex;
    public int x;
    public int y;
    public int vip;
    public double lon;
    public double lat;

    /**
     * Duplicates are allowed. A Builder made from this user holds this same list object, so its
     * addReference and removeReference change this list too.
     */
    ArrayList<String> reference = new ArrayList<>(5);
    static final long NON_NULL_REFERENCE_DEFAULT_VALUE = -1L;
    /**
     * Milliseconds since epoch at which the reference list was last empty, or -1 while it holds
     * entries; a new user has no references, so this starts at creation time.
     */
    long zeroRefStartTime = System.currentTimeMillis();

    public OnlineUser() {
    }

    OnlineUser(Builder builder) {
        headPic = builder.headPic;
        accountID = builder.accountID;
        nickName = builder.nickName;
        cityCode = builder.cityCode;
        cityStr = builder.cityStr;
        likeCount = builder.likeCount;
        sex = builder.sex;
        x = builder.x;
        y = builder.y;
        vip = builder.vip;
        lon = builder.lon;
        lat = builder.lat;
        reference = builder.reference;
        zeroRefStartTime = builder.zeroRefStartTime;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; reordering either side shifts
     * every later value into the wrong field.
     */
    protected OnlineUser(Parcel in) {
        headPic = in.readString();
        accountID = in.readString();
        nickName = in.readString();
        cityCode = in.readString();
        cityStr = in.readString();
        likeCount = in.readInt();
        sex = in.readString();
        x = in.readInt();
        y = in.readInt();
        vip = in.readInt();
        lon = in.readDouble();
        lat = in.readDouble();
        reference = in.createStringArrayList();
        zeroRefStartTime = in.readLong();
    }

    public static final Creator<OnlineUser> CREATOR = new Creator<OnlineUser>() {
        @Override
        public OnlineUser createFromParcel(Parcel in) {
            return new OnlineUser(in);
        }

        @Override
        public OnlineUser[] newArray(int size) {
            return new OnlineUser[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(headPic);
        dest.writeString(accountID);
        dest.writeString(nickName);
        dest.writeString(cityCode);
        dest.writeString(cityStr);
        dest.writeInt(likeCount);
        dest.writeString(sex);
        dest.writeInt(x);
        dest.writeInt(y);
        dest.writeInt(vip);
        dest.writeDouble(lon);
        dest.writeDouble(lat);
        dest.writeStringList(reference);
        dest.writeLong(zeroRefStartTime);
    }

    final static class Builder {
        private String headPic;
        private String accountID;
        private String nickName;
        private String cityCode;
        private String cityStr;
        private int likeCount;
        public String sex;
        private int x;
        private int y;
        private int vip;
        private double lon;
        private double lat;

        private ArrayList<String> reference = new ArrayList<>(5);
        private long zeroRefStartTime = System.currentTimeMillis();

        Builder() {

        }

        /**
         * Copies every field for editing; the reference list is assigned rather than copied, so
         * the built user and the source share one list.
         */
        Builder(OnlineUser onlineUser) {
            this.headPic = onlineUser.headPic;
            this.accountID = onlineUser.accountID;
            this.nickName = onlineUser.nickName;
            this.cityCode = onlineUser.cityCode;
            this.cityStr = onlineUser.cityStr;
            this.likeCount = onlineUser.likeCount;
            this.sex = onlineUser.sex;
            this.x = onlineUser.x;
            this.y = onlineUser.y;
            this.vip = onlineUser.vip;
            this.lon = onlineUser.lon;
            this.lat = onlineUser.lat;
            this.reference = onlineUser.reference;
            this.zeroRefStartTime = onlineUser.zeroRefStartTime;
        }

        /**
         * Like the other string setters, this keeps the previous value when given null or an empty
         * string, so a call can never clear a field.
         */
        Builder headPic(String headPic) {
            if (!StringUtils.isEmpty(headPic)) {
                this.headPic = headPic;
            }
            return this;
        }

        Builder accountID(String accountID) {
            if (!StringUtils.isEmpty(accountID)) {
                this.accountID = accountID;
            }
            return this;
        }

        Builder nickName(String nickName) {
            if (!StringUtils.isEmpty(nickName)) {
                this.nickName = nickName;
            }
            return this;
        }

        Builder cityCode(String cityCode) {
            if (!StringUtils.isEmpty(cityCode)) {
                this.cityCode = cityCode;
            }
            return this;
        }

        Builder cityStr(String cityStr) {
            if (!StringUtils.isEmpty(cityStr)) {
                this.cityStr = cityStr;
            }
            return this;
        }

        Builder sex(String sex) {
            if (!StringUtils.isEmpty(sex)) {
                this.sex = sex;
            }
            return this;
        }

        /**
         * Negative counts are ignored and keep the prior value, e.g. likeCount(7) then
         * likeCount(-3) leaves 7; vip follows the same rule.
         */
        Builder likeCount(int likeCount) {
            if (likeCount >= 0) {
                this.likeCount = likeCount;
            }
            return this;
        }

        Builder x(int x) {
            this.x = x;

            return this;
        }

        Builder y(int y) {
            this.y = y;

            return this;
        }

        Builder vip(int vip) {
            if (vip >= 0) {
                this.vip = vip;
            }


            return this;
        }

        Builder lon(double lon) {
            this.lon = lon;

            return this;
        }

        /**
         * Any add marks the user as referenced by setting the time to -1, even when the same
         * string is already in the list.
         */
        Builder addReference(String refer) {
            reference.add(refer);

            zeroRefStartTime = NON_NULL_REFERENCE_DEFAULT_VALUE;

            return this;
        }

        /**
         * Removes one occurrence only: after adding "a" twice and removing it once, one entry
         * remains and the time stays -1. Whenever the list ends up empty, even if it was already
         * empty, the zero-reference clock restarts at now.
         */
        Builder removeReference(String refer) {
            reference.remove(refer);

            if(reference.isEmpty()) {
                zeroRefStartTime = System.currentTimeMillis();
            }

            return this;
        }

        OnlineUser build() {
            return new OnlineUser(this);
        }
    }
}
