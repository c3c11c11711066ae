/*
 * Geometry checks between a current position and a point of interest, with longitude passed before
 * latitude throughout. Distances come from the spherical law of cosines in metres, and bearings
 * run clockwise from north in degrees. mtCheckDis reads an MtGpsPOIAndCurr, while the angle
 * helpers fold and compare headings. Each check logs through MtLogUtil and returns an int flag.
 */
package com.cyridor.library.yun.gps;

import com.cyridor.library.log.MtLogUtil;

public class MtGPSUtil {

    /**
     * 计算两点之间的距离
     */
    public static double CalculateTwoPointsDistance(double longLocationA, double latLocationA, double longLocationB,
            double latLocationB) {
        // R is the equatorial Earth radius in metres and 57.2958 is degrees per radian, so the
        // acos result in radians times R gives metres.
        double R = 6378137;
        // Identical points return 0 at once, because rounding can push the acos argument just
        // above 1 and yield NaN.
        if ((longLocationA == longLocationB) && (latLocationA == latLocationB))
            return 0;
        return R * Math.acos(Math.sin(latLocationA / 57.2958) * Math.sin(latLocationB / 57.2958)
                + Math.cos(latLocationA / 57.2958) * Math.cos(latLocationB / 57.2958)
                * Math.cos((longLocationA - longLocationB) / 57.2958));
    }

    /**
     * 根据A,B的坐标计算B相对A的角
     */
    private static double CalculateTwoPointsAngle(double dLCurr, double dBCurr, double dLPOI, double dBPOI) {
        // Near-equal longitudes give due north (0) or south (180), and near-equal latitudes give
        // due east (90) or west (270). The latter case keeps the atan division off a zero
        // denominator.
        if (Math.abs(dLCurr - dLPOI) < 0.00001) {
            if (dBPOI > dBCurr)
                return 0;
            else
                return 180;
        } else if (Math.abs(dBCurr - dBPOI) < 0.00001) {
            if (dLPOI > dLCurr)
                return 90;
            else
                return 270;
        } else {
            double dResult = Math.atan((dLPOI - dLCurr) / (dBPOI - dBCurr)) * 180 / 3.1415926;
            // atan only covers -90..90, so the quadrant is corrected. A POI to the south-east
            // turns -45 into 135, to the south-west 45 into 225, and to the north-west -45 into
            // 315.
            if (dLCurr < dLPOI && dBCurr > dBPOI) {
                dResult = dResult + 180;
            } else if (dLCurr > dLPOI && dBCurr > dBPOI) {
                dResult = dResult + 180;
            } else if (dLCurr > dLPOI && dBCurr < dBPOI) {
                dResult = dResult + 360;
            }
            return dResult;
        }

    }

    /**
     * 距离提示检测,距离有效就报
     * @return 1-有效 0-无效
     */
    public static int mtCheckDis(MtGpsPOIAndCurr poiAndCurr) {
        int iResult = 1;
        double dMaxDis = poiAndCurr.dDisPOI;
        // A limit of -1 skips the check and reports valid. Otherwise the point must be strictly
        // closer than the limit: 99.9 m under a 100 m limit passes, and 100 m fails.
        if (dMaxDis != -1) {
            double dis = CalculateTwoPointsDistance(poiAndCurr.dLCurr,
                    poiAndCurr.dBCurr,
                    poiAndCurr.dLPOI,
                    poiAndCurr.dBPOI);
            MtLogUtil.i("mtCheckDis-->dis=" + dis + ",max=" + poiAndCurr.dDisPOI);
            if (dis < poiAndCurr.dDisPOI) {
                iResult = 1;
            } else {
                iResult = 0;
            }
        }
        MtLogUtil.i("mtCheckDis-->iResult=" + iResult);
        return iResult;
    }

    /**
     * 距离和角度的关联检测：按两角度之差把距离投影后，检查是否落在[minDistance, maxDistance]内
     * @param minDistance 为-1时不做检测
     * @return 1-有效 0-无效
     */
    private static int mtCheckEdgeWithDistance(double angleC,
            double angleS,
            double distance,
            double maxDistance,
            double minDistance) {
        if (minDistance == -1)
            return 1;
        // The heading difference is folded into 0..90, so the projection never turns negative. A
        // distance of 100 with a 60 degree difference gives 50, which is valid if it lies within
        // [minDistance, maxDistance].
        double dTangle = angleC > angleS ? mtConvertAngle(angleC - angleS)
                : angleC < angleS ? mtConvertAngle(angleS - angleC) : 0;
        double dTDistance = distance * Math.cos(3.1415926 / 180 * dTangle);
        int iResult = (dTDistance >= minDistance && dTDistance <= maxDistance) ? 1 : 0;
        MtLogUtil.i("mtCheckEdgeWithDistance-->ret=" + iResult);
        return iResult;
    }

    /**
     * 检查角度
     * @return 角度在[angleS, angleE]范围内时返回0，否则返回1
     */
    private static int mtCheckEdge(double angleE, double angleS, double angle) {
        boolean matched;
        if (angleE <= 360 && angleS >= 0) {
            matched = angle >= angleS && angle <= angleE;
        } else if (angleE > 360) {
            matched = angle >= angleS && angle <= 360 || angle <= (angleE - 360) && angle >= 0;
        } else {
            // Here angleE is at most 360 and angleS is negative, so the first term is false and
            // the range wraps below zero: angleS -30 and angleE 20 match 330..360 and 0..20.
            matched = !(angleS < 0) || angle >= (angleS + 360) && angle <= 360 || angle <= angleE && angle >= 0;
        }
        return matched ? 0 : 1;
    }

    /**
     * 角度转换到[0, 90]
     */
    static double mtConvertAngle(double angle) {
        if (angle == 270 || angle == 90) {
            return 90;
        }
        if (angle == 180 || angle == 360) {
            return 0;
        }
        if (angle > 270) {
            return 360 - angle;
        }
        if (angle > 180) {
            return angle - 180;
        }
        if (angle > 90) {
            return 180 - angle;
        }
        return angle;
    }

}
