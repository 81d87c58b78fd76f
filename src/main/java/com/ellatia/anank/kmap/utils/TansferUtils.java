/*
 * Converts coordinates with latitude always first, passing the parameters to GPSTranslateGuide in
 * the order each of its methods expects.
 */
package com.ellatia.anank.kmap.utils;

import com.amap.api.maps2d.model.LatLng;

/**
 * 坐标换算的另一组入口（纬度在前），交给 GPSTranslateGuide 计算。
 */
public class TansferUtils {

    /**
     * GCJ-02 -> WGS-84
     */
    public static LatLng gcj02_To_Gps84(double lat, double lon) {
        // gcj2GPS wants longitude first, hence the swap.
        return GPSTranslateGuide.gcj2GPS(lon, lat);
    }

    /**
     * WGS-84 -> GCJ-02
     */
    public static LatLng transformFromWGSToGCJ(LatLng wgLoc) {
        return GPSTranslateGuide.transform2Mars(wgLoc.latitude, wgLoc.longitude);
    }
}
