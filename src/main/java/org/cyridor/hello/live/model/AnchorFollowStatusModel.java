/*
 * Holds a set of integer follow and fan values, and decodes a packed fan status number into a
 * FansModel. formatFansStatus reads the decimal digits of the number: the first digit becomes the
 * type, the rest become the level, and the whole number is kept as fansLv. The pairs
 * getfTime/getFTime and setfTime/setFTime read and write the same fTime field, so either spelling
 * sees the other's changes.
 */
package org.cyridor.hello.live.model;

public class AnchorFollowStatusModel {

    private int fTime;//关注时间
    private int fansValue;
    private int fansLv;
    private int fansTime;
    private int bossTime;

    public int getfTime() {
        return fTime;
    }

    public void setfTime(int fTime) {
        this.fTime = fTime;
    }

    public int getFansValue() {
        return fansValue;
    }

    public void setFansValue(int fansValue) {
        this.fansValue = fansValue;
    }

    public int getFansLv() {
        return fansLv;
    }

    public void setFansLv(int fansLv) {
        this.fansLv = fansLv;
    }

    /**
     * Same field as getfTime above; both accessor spellings share one value.
     */
    public int getFTime() {
        return fTime;
    }

    public void setFTime(int fTime) {
        this.fTime = fTime;
    }

    public int getFansTime() {
        return fansTime;
    }

    public void setFansTime(int fansTime) {
        this.fansTime = fansTime;
    }

    public int getBossTime() {
        return bossTime;
    }

    public void setBossTime(int bossTime) {
        this.bossTime = bossTime;
    }


    public static class FansModel{

        private int fansLv;//粉丝等级
        private int type;//类型
        private int lv;//等级

        public FansModel() {
        }

        /**
         * Parameter order is (type, lv, fansLv), which differs from the field declaration order,
         * so callers must pass the packed number last.
         */
        public FansModel(int type, int lv,int fansLv) {
            this.type = type;
            this.lv = lv;
            this.fansLv = fansLv;

        }

        public int getFansLv() {
            return fansLv;
        }

        public void setFansLv(int fansLv) {
            this.fansLv = fansLv;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public int getLv() {
            return lv;
        }

        public void setLv(int lv) {
            this.lv = lv;
        }
    }

    // First digit is the type, the remaining digits are the level
    public static FansModel formatFansStatus(int fansStatus){

        // Inputs of 100 or less, including zero and negatives, give type 0, lv 0 and fansLv 0.
        // Example: 2015 becomes "2015", so type 2, lv 15, fansLv 2015. For 101 the tail "01"
        // parses to lv 1. A number with more digits leaves a longer tail, so lv has no fixed
        // range.
        if(fansStatus > 100){
            String numStr = String.valueOf(fansStatus);

            return new FansModel(Integer.parseInt(numStr.substring(0, 1)),Integer.parseInt(numStr.substring(1, numStr.length())),fansStatus);
        }else {

            return new FansModel(0,0,0);

        }

    }
}
