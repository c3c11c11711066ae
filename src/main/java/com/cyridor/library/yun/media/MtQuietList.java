/*
 * Holds messages whose action type contains "quiet" in a static queue of at most 30, dropping the
 * oldest when full. It hands a message out only when the device's current position and heading
 * match the sender's. suitable() fetches one local fix from TracingRoute and scans oldest first.
 * compare parses the sender's lon, lat and bearing, and then latAndLon checks distance and bearing
 * checks heading. The first message that passes both is removed and returned.
 */
package com.cyridor.library.yun.media;

import android.util.Log;

import com.cyridor.library.StringUtils;
import com.cyridor.library.yun.gps.MtGPSUtil;
import com.cyridor.library.yun.gps.TracingGpsInfo;
import com.cyridor.library.yun.gps.TracingRoute;
import com.cyridor.library.yun.net.socket.data.command.MsgInfo;

import java.util.ArrayList;

/**
 * 自动应答处理队列
 */
public class MtQuietList {
    private static ArrayList<MsgInfo> quietList = new ArrayList<>();
    private static final int MAX_LIST_SIZE = 30;

    /**
     * 本条信息是否为 quiet 类型，是则加入队列
     *
     * @return 是否被安静的
     */
    public static boolean quiet(MsgInfo info) {
        if (info == null) return false;
        MsgInfo.MsgObject obj = info.getMsgObject();
        // Messages without a MsgObject, or without "quiet" in the action type, are left to the
        // caller, signalled by false.
        if (obj == null || !isActionType(obj.getActionType())) return false;
        // add list
        addList(info);
        return true;
    }

    private static void addList(MsgInfo pf) {
        if (quietList.size() >= MAX_LIST_SIZE) {
            quietList.remove(0);
        }
        quietList.add(pf);
    }

    private static boolean isActionType(String actionType) {
        return !StringUtils.isEmpty(actionType) && actionType.contains("quiet");
    }

    private static boolean compare(MsgInfo.MsgObject msg, TracingGpsInfo tgi) {
        if (msg != null) {
            // Expects numeric strings; a message whose fields do not parse never matches.
            try {
                double lon = Double.parseDouble(msg.getFromUserLon());
                double lat = Double.parseDouble(msg.getFromUserLat());
                // The action number field carries the sender's bearing; -1 there accepts any local
                // heading.
                float bearing = Float.parseFloat(msg.getActionNum());
                // 经纬度和方向角
                return (latAndLon(lon, lat, tgi) && bearing(bearing, tgi));
            } catch (NumberFormatException | NullPointerException e) {
                return false;
            }
        }
        return false;
    }

    private static boolean latAndLon(double lon, double lat, TracingGpsInfo tgi) {
        // A sender at 0,0 is treated as having no fix and matches anywhere, before the local fix
        // is even looked at.
        if (lon == 0 && lat == 0) {
            // 直播端获取不到gps
            return true;
        }
        if (tgi.getLat() == 0 && tgi.getLon() == 0) {
            // 本地gps获取不到
            return false;
        }
        double distance = MtGPSUtil.CalculateTwoPointsDistance(lon, lat, tgi.getLon(), tgi.getLat());
        // 误差范围通过 gps速度 来实现
        return distance <= tgi.getSpeed() + 50;
    }

    private static boolean bearing(float msgBearing, TracingGpsInfo tgi) {
        Log.i("MtLogUtil", "角度" + tgi.getBearing());
        if (msgBearing == -1) return true;
        // 角度的误差范围
        int scopeError = 30;
        // The difference is taken around the circle, so it is at most 30 with local bearing at least
        // 1. For example, msgBearing 90 accepts 60 to 120, and msgBearing 5 accepts 335 to 35.
        return tgi.getBearing() >= 1 && Math.abs((msgBearing - tgi.getBearing() + 540) % 360 - 180) <= scopeError;
    }

    /**
     * 这里计算方向角度误差范围 && 经纬度误差范围 返回并移除第一个满足条件的信息
     */
    public static MsgInfo suitable() {
        MsgInfo mi = null;
        TracingGpsInfo tgi = TracingRoute.requestPicLocation();
        for (MsgInfo msg : quietList) {
            // lon lat bearing
            if (compare(msg.getMsgObject(), tgi)) {
                // Removing and breaking at once keeps the for-each from stepping on after the list
                // changed, which would throw ConcurrentModificationException.
                mi = quietList.remove(quietList.indexOf(msg));
                break;
            }
        }
        return mi;
    }

    /**
     * 队列长度
     */
    public static int getListSize() {
        return quietList.size();
    }

    /**
     * 获取指定位置的对象
     */
    public static MsgInfo get(int position) {
        // An index outside 0 to size-1 throws IndexOutOfBoundsException.
        return quietList.get(position);
    }

    /**
     * 移除指定位置的对象
     */
    public static MsgInfo remove(int position) {
        // Returns null only when the queue is empty; a bad index on a non-empty queue still
        // throws.
        return !quietList.isEmpty() ? quietList.remove(position) : null;
    }

    /**
     * 清空quietList 队列
     */
    public static void clearList() {
        if (!quietList.isEmpty()) quietList.clear();
    }
}
