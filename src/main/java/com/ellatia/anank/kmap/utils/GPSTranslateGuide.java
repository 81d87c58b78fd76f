/*
 * Converts coordinates one way in closed form and the other way by iteration. Both directions
 * share delta, which turns two polynomial-and-sine series into a shift in degrees using the
 * ellipsoid radii at that latitude.
 */
package com.ellatia.anank.kmap.utils;

import com.amap.api.maps2d.model.LatLng;

/**
 * WGS-84（GPS、飞行器）与 GCJ-02（高德地图，“火星坐标”）之间的换算。
 * 中国境外的点两种坐标相同，原样返回。
 */
public class GPSTranslateGuide {
    private static final double PI = Math.PI;
    // 克拉索夫斯基椭球长半轴与偏心率平方
    private static final double A = 6378245.0;
    private static final double EE = 0.00669342162296594323;

    /**
     * WGS-84 -> GCJ-02，参数纬度在前。
     */
    public static LatLng transform2Mars(double wgLat, double wgLon) {
        // Example: (48.85, 2.35) has longitude below 72.004, so it comes back unchanged.
        if (outOfChina(wgLat, wgLon)) {
            return new LatLng(wgLat, wgLon);
        }
        double[] d = delta(wgLat, wgLon);
        return new LatLng(wgLat + d[0], wgLon + d[1]);
    }

    /**
     * GCJ-02 -> WGS-84，参数经度在前。迭代求逆，误差远小于一米。
     */
    public static LatLng gcj2GPS(double gcjLon, double gcjLat) {
        // outOfChina takes latitude first, so the arguments are swapped back here.
        if (outOfChina(gcjLat, gcjLon)) {
            return new LatLng(gcjLat, gcjLon);
        }
        double lat = gcjLat;
        double lon = gcjLon;
        // Fixed-point iteration: each pass evaluates the shift at the current WGS-84 guess and
        // subtracts it from the fixed GCJ-02 input; the first guess is the GCJ-02 point itself.
        for (int i = 0; i < 5; i++) {
            double[] d = delta(lat, lon);
            lat = gcjLat - d[0];
            lon = gcjLon - d[1];
        }
        return new LatLng(lat, lon);
    }

    private static double[] delta(double lat, double lon) {
        // Both series are evaluated on coordinates offset from a fixed reference point, not on raw
        // degrees.
        double dLat = transformLat(lon - 105.0, lat - 35.0);
        double dLon = transformLon(lon - 105.0, lat - 35.0);
        double radLat = lat / 180.0 * PI;
        double magic = Math.sin(radLat);
        magic = 1 - EE * magic * magic;
        double sqrtMagic = Math.sqrt(magic);
        // Turns the north shift into degrees using the meridian radius A(1-EE)/(1-EE·sin²φ)^1.5,
        // where magic·sqrtMagic is that denominator.
        dLat = (dLat * 180.0) / ((A * (1 - EE)) / (magic * sqrtMagic) * PI);
        // Turns the east shift into degrees using the parallel's radius A/sqrt(1-EE·sin²φ)·cos φ.
        dLon = (dLon * 180.0) / (A / sqrtMagic * Math.cos(radLat) * PI);
        return new double[]{dLat, dLon};
    }

    private static boolean outOfChina(double lat, double lon) {
        // A rectangle in degrees, not a border outline: any point inside the box is shifted.
        return lon < 72.004 || lon > 137.8347 || lat < 0.8293 || lat > 55.8271;
    }

    private static double transformLat(double x, double y) {
        double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * PI) + 20.0 * Math.sin(2.0 * x * PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(y * PI) + 40.0 * Math.sin(y / 3.0 * PI)) * 2.0 / 3.0;
        ret += (160.0 * Math.sin(y / 12.0 * PI) + 320 * Math.sin(y * PI / 30.0)) * 2.0 / 3.0;
        return ret;
    }

    private static double transformLon(double x, double y) {
        double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * PI) + 20.0 * Math.sin(2.0 * x * PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(x * PI) + 40.0 * Math.sin(x / 3.0 * PI)) * 2.0 / 3.0;
        ret += (150.0 * Math.sin(x / 12.0 * PI) + 300.0 * Math.sin(x / 30.0 * PI)) * 2.0 / 3.0;
        return ret;
    }
}
