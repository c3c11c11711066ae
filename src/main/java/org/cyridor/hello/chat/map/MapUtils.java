/*
 * Chooses a map zoom level from how far tracked users are from the device's own position. getZoom
 * adds or moves a user and reads the own position from StateData. The larger of the latitude and
 * longitude gaps becomes the distance, and maxDistance keeps the largest value seen.
 * getZoomForRemove drops a user and measures the remaining users against the origin stored by the
 * last getZoom. getRealZoom turns a distance into a level from 16 down to 10, and getOffset maps a
 * level to an offset.
 */
package org.cyridor.hello.chat.map;

import java.util.ArrayList;
import java.util.List;

import org.cyridor.hello.util.StateData;

public class MapUtils {

    /**
     * Updated only inside getZoom, so getZoomForRemove measures against the position read on the
     * last getZoom call, or against 0,0 before any such call.
     */
    private double originalLatitude = 0.0;
    private double originalLongitude = 0.0;

    private double maxLatitude = 0.0;
    private double maxLongitude = 0.0;
    private double minLatitude = 0.0;
    private double minLongitude = 0.0;

    private MapInfoBean mapInfoBean;
    private List<MapInfoBean> mapInfoBeanList;

    private double maxLatDistance = 0.0;
    private double maxLonDistance = 0.0;
    /**
     * Only getZoom raises this value. Neither initBean, destoryBean nor getZoomForRemove resets
     * it, so the zoom from getZoom never moves back in.
     */
    private double maxDistance = 0.0;

    /**
     * Resets the list only. maxDistance and the origin keep their values.
     */
    public void initBean() {
        mapInfoBeanList = new ArrayList<>();
        mapInfoBean = new MapInfoBean();
    }

    /**
     * Afterwards getZoom starts a new list, and getZoomForRemove finds nothing, so it returns
     * getRealZoom(0), which is 16.
     */
    public void destoryBean() {
        mapInfoBeanList = null;
        mapInfoBean = null;
    }

    /******************
     * @param userId 用户ID
     * @desc 删除行为，重新定位自己的极值
     *******************/
    public int getZoomForRemove(String userId) {
        List<MapInfoBean> rebuiltList = new ArrayList<>();
        MapInfoBean mapInfoBeanTemp;
        double distance = 0.0;
        // With a null or empty list, distance stays 0, the result is 16 and the list becomes
        // empty.
        if (mapInfoBeanList != null && mapInfoBeanList.size() > 0) {
            for (MapInfoBean mapInfoBean : mapInfoBeanList) {
                if (!mapInfoBean.getAccountID().equals(userId)) {

                    double latOffset = Math.abs(mapInfoBean.getLatitude() - originalLatitude);
                    double lonOffset = Math.abs(mapInfoBean.getLongitude() - originalLongitude);
                    double currentDistance;
                    // The distance is the larger gap on either axis. For example, a latitude gap
                    // of 0.01 and a longitude gap of 0.03 give 0.03.
                    if (compareDouble(latOffset, lonOffset)) {
                        currentDistance = Math.abs(mapInfoBean.getLatitude() - originalLatitude);
                    } else {
                        currentDistance = Math.abs(mapInfoBean.getLongitude() - originalLongitude);
                    }
                    // Keeps the largest gap among the remaining users. Ties leave distance
                    // unchanged.
                    if (!compareDouble(distance, currentDistance)) {
                        distance = currentDistance;
                    }
                    // Survivors are copied into new beans, and the result replaces the list. Every
                    // entry whose id equals userId is removed.
                    mapInfoBeanTemp = new MapInfoBean();
                    mapInfoBeanTemp.setAccountID(mapInfoBean.getAccountID());
                    mapInfoBeanTemp.setLatitude(mapInfoBean.getLatitude());
                    mapInfoBeanTemp.setLongitude(mapInfoBean.getLongitude());
                    rebuiltList.add(mapInfoBeanTemp);
                }
            }
        }
        mapInfoBeanList = rebuiltList;
        return getRealZoom(distance);
    }

    /******************
     * @param userId TAG用户唯一标记
     * @param latitude
     * @param longitude
     * @desc 每次定位都去定位极值
     *******************/
    public int getZoom(String userId, double latitude, double longitude) {

        List<MapInfoBean> rebuiltList = new ArrayList<>();
        MapInfoBean mapInfoBeanTemp = new MapInfoBean();
        //已经有用户的缩放倍数重新定位
        if (mapInfoBeanList == null || mapInfoBeanList.size() <= 0) { //第一个用户
            mapInfoBeanTemp.setAccountID(userId);
            mapInfoBeanTemp.setLatitude(latitude);
            mapInfoBeanTemp.setLongitude(longitude);
            rebuiltList.add(mapInfoBeanTemp);
        } else {
            // Every entry is copied and the matching user gets the new position. An unknown userId
            // is appended at the end.
            boolean found = false;
            for (MapInfoBean mapInfoBean : mapInfoBeanList) {
                mapInfoBeanTemp = new MapInfoBean();
                // Every entry with this id gets the new position, and the append below happens
                // only when none matched.
                if (mapInfoBean.getAccountID().equals(userId)) { //找到自己
                    found = true;
                    mapInfoBeanTemp.setAccountID(mapInfoBean.getAccountID());
                    mapInfoBeanTemp.setLatitude(latitude);
                    mapInfoBeanTemp.setLongitude(longitude);
                    rebuiltList.add(mapInfoBeanTemp);
                } else {
                    mapInfoBeanTemp.setAccountID(mapInfoBean.getAccountID());
                    mapInfoBeanTemp.setLatitude(mapInfoBean.getLatitude());
                    mapInfoBeanTemp.setLongitude(mapInfoBean.getLongitude());
                    rebuiltList.add(mapInfoBeanTemp);
                }
            }
            if (!found) {
                mapInfoBeanTemp = new MapInfoBean();
                mapInfoBeanTemp.setAccountID(userId);
                mapInfoBeanTemp.setLatitude(latitude);
                mapInfoBeanTemp.setLongitude(longitude);
                rebuiltList.add(mapInfoBeanTemp);
            }

        }
        mapInfoBeanList = rebuiltList;
        // The origin is read fresh from StateData on every call, so it follows the last position
        // stored by LocationUtils.
        originalLatitude = StateData.getLatitude();
        originalLongitude = StateData.getLongitude();
        double distance = 0.0;
        double latOffset = Math.abs(latitude - originalLatitude);
        double lonOffset = Math.abs(longitude - originalLongitude);
        // Only the user passed in is measured, not the whole list. For example, a user at 0.02
        // latitude and 0.005 longitude from the origin gives a distance of 0.02.
        if (compareDouble(latOffset, lonOffset)) {
            distance = Math.abs(latitude - originalLatitude);
        } else {
            distance = Math.abs(longitude - originalLongitude);
        }
        if (!compareDouble(maxDistance, distance)) {
            maxDistance = distance;
        }
        // For example, if an earlier call stored 0.03 and this one measures 0.02, the zoom still
        // comes from 0.03, which gives 14.
        return getRealZoom(maxDistance);
    }

    /******************
     * @param distance
     * @return
     * @desc 将实际距离还原成级别
     *******************/
    private int getRealZoom(double distance) {

        // Scaled by 200 and then checked against rising thresholds, where each branch asks whether
        // the threshold is at least the scaled value. For example, 0.01 scales to 2.0, which is at
        // most 2.2, so the level is 16. 0.03 scales to 6.0, which passes 2.9 and fits under 8.6,
        // so the level is 14. Anything above 65.5 gives 10.
        distance = distance * 200;
        if (compareDouble(2.2, distance)) {
            return 16;
        } else if (compareDouble(2.9, distance)) {
            return 15;
        } else if (compareDouble(8.6, distance)) {
            return 14;
        } else if (compareDouble(16.5, distance)) {
            return 13;
        } else if (compareDouble(33.5, distance)) {
            return 12;
        } else if (compareDouble(65.5, distance)) {
            return 11;
        } else if (compareDouble(131.1, distance)) {
            return 10;
        } else {
            return 10;
        }
    }

    /******************
     * @param one
     * @param two
     * @return one大于或等于two时为true
     * @desc 比较大小
     *******************/
    private boolean compareDouble(double one, double two) {
        // Double.compareTo orders NaN above every value and -0.0 below 0.0. The two branches that
        // return true together mean one is greater than or equal to two.
        Double doubleOne = new Double(one);
        Double doubleTwo = new Double(two);
        int result = doubleOne.compareTo(doubleTwo); //0：相等，1：大于，-1小于

        if (result > 0) {
            return true;
        } else if (result >= 0) {
            return true;
        } else {
            return false;
        }
    }

    //地图坐标偏移处理
    public float getOffset(int level) {
//        10	0.05
//        11	0.04
//        12	0.02
//        13	0.01
//        14	0.005
//        15	0.002
//        16	0.001
//        10以下	0
        if (level == 10)
            return (float) 0.05;

        // Exact matches only. Each level from 10 to 16 has its own value.
        if (level == 11)
            return (float) 0.04;

        if (level == 12)
            return (float) 0.02;

        if (level == 13)
            return (float) 0.01;

        if (level == 14)
            return (float) 0.005;

        if (level == 15)
            return (float) 0.002;

        if (level == 16)
            return (float) 0.001;

        // Any level outside 10 to 16, including values above 16, returns 0.
        return 0;
    }
}
