/*
 * Converts a point in China from WGS-84 to GCJ-02 and checks that it moves between 200 and 1000
 * metres. It also checks that both conversion classes agree, and that each class's reverse
 * conversion brings the point back within a metre.
 */
package com.ellatia.anank.kmap.utils;

import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.model.LatLng;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** WGS-84 <-> GCJ-02 through both entry classes. */
public class CoordinateTest {

    @Test
    public void chinaPointShiftsAndComesBack() {
        LatLng wgs = new LatLng(39.9087, 116.3975);
        LatLng gcj = GPSTranslateGuide.transform2Mars(wgs.latitude, wgs.longitude);
        float shift = AMapUtils.calculateLineDistance(wgs, gcj);
        assertTrue("shift " + shift, shift > 200 && shift < 1000);
        assertEquals(0, AMapUtils.calculateLineDistance(gcj, TansferUtils.transformFromWGSToGCJ(wgs)), 0.01);

        // The two reverse conversions take their arguments in opposite order: longitude first
        // here, latitude first below.
        assertTrue(AMapUtils.calculateLineDistance(wgs, GPSTranslateGuide.gcj2GPS(gcj.longitude, gcj.latitude)) < 1);
        assertTrue(AMapUtils.calculateLineDistance(wgs, TansferUtils.gcj02_To_Gps84(gcj.latitude, gcj.longitude)) < 1);
    }
}
