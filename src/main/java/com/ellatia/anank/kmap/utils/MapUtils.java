/*
 * Map helpers for the AMap 2D view: marker bitmaps, the live drone marker, coordinate checks,
 * route length and flight time, polygon area, a Miller projection and the bearing between two
 * points. The only shared state is the drone marker and its reused options, which are touched only
 * inside runnables posted to the main-thread handler. The other methods are pure calculations on
 * the values passed in.
 */
package com.ellatia.anank.kmap.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.text.TextPaint;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.Polygon;
import com.ellatia.anank.kmap.R;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;

/**
 * 地图相关工具类
 */

public class MapUtils {
    /**
     * Holds the marker currently on the map so each update can remove it before adding the new
     * one, keeping a single drone icon visible.
     */
    private static Marker mapDroneMarker;
    private static Handler mUIHandler = new Handler(Looper.getMainLooper());
    private static MarkerOptions droneMarkerOptions = new MarkerOptions();

    /**
     * 生成返回状态标记点
     *
     * @param text 标记上显示的文本
     * @return 绘制完文本的Bitmap
     */
    public static Bitmap getBitMap(int text, Context context) {
        Resources resources = context.getResources();
        // The decoded resource is copied as a mutable ARGB_8888 bitmap because a Canvas can only
        // draw onto a mutable bitmap.
        Bitmap src = BitmapFactory.decodeResource(resources, R.drawable.marker_test)
                .copy(Bitmap.Config.ARGB_8888, true);
        src = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight());
        Canvas canvas = new Canvas(src);
        TextPaint paint = new TextPaint();
        paint.setAntiAlias(true);
        paint.setColor(Color.rgb(226, 138, 34));
        paint.setTextSize(35);
        paint.setFakeBoldText(true);
        paint.setTextAlign(Paint.Align.CENTER);
        // The text is centred horizontally at 19/40 of the width and its baseline placed at 11/20
        // of the height, using integer division; for an 80x100 bitmap that is (38, 55).
        canvas.drawText(String.valueOf(text), canvas.getWidth() * 19 / 40,
                canvas.getHeight() * 11 / 20, paint);
        return src;
    }

    /**
     * 检查坐标是否合理 WGS84坐标系
     *
     * @param latLng
     * @return
     */
    public static boolean checkGPSCoordination(LatLng latLng) {
        double latitude = latLng.latitude;
        double longitude = latLng.longitude;
        // Both ranges are open, so a latitude of exactly 90 or a longitude of exactly 180 fails,
        // and a point with either coordinate at 0, such as (0, 30), is also rejected.
        return (latitude > -90 && latitude < 90 && longitude > -180 && longitude < 180) && (latitude != 0d && longitude != 0d);
    }

    /**
     * 根据航线长度计算飞行时间，自定义速度，单位m，可能有精度问题
     *
     * @param disSum 航线总长度，单位m
     * @return
     */
    public static float getFlyTime(float disSum, float fly_speed) {
        // fly_speed must be non-zero: a zero speed gives an infinite quotient, which the
        // BigDecimal constructor rejects with NumberFormatException.
        float flyTime = disSum / fly_speed;
        BigDecimal b = new BigDecimal(flyTime);
        // Rounds half up to two decimals, for example 1000 m at 3 m/s gives 333.333 and returns
        // 333.33.
        return b.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
    }

    /**
     * 根据经纬度和角度信息在地图上显示代表飞机的Marker
     *
     * @param aMap
     * @param latLng
     */
    public static void addDroneMarker(final AMap aMap, final LatLng latLng, final double droneHeading) {
        // One shared MarkerOptions is reused. Its fields are set, and the marker swapped, on the
        // main thread, so each posted update reads the position it was given.
        mUIHandler.post(new Runnable() {
            @Override
            public void run() {
                droneMarkerOptions.position(latLng).anchor(0.5f, 0.5f).zIndex(-9.f).icon(BitmapDescriptorFactory.fromResource(R.drawable.aircraft1));
                if (mapDroneMarker != null) {
                    mapDroneMarker.remove();
                }
                try {
                    mapDroneMarker = aMap.addMarker(droneMarkerOptions);
                    // The heading is negated before it is applied, so a heading of 30 sets a
                    // rotate angle of -30.
                    mapDroneMarker.setRotateAngle((float) -droneHeading);
                } catch (Exception e) {
                    // A marker added before the rotation failed is removed, so it is not left behind.
                    if (mapDroneMarker != null) {
                        mapDroneMarker.remove();
                    }
                    mapDroneMarker = aMap.addMarker(droneMarkerOptions);
                }
            }
        });
    }

    public static float calLineDis(List<LatLng> latLngs, double sumLineDis) {
        LatLng beginLatLng;
        LatLng endLatLng;
        // With fewer than two points j is 0 or -1, the loop does not run, and the result is 0.
        int j = latLngs.size() - 1;
        float sum_wayDis = 0;
        for (int i = 0; i < j; i++) {
            beginLatLng = latLngs.get(i);
            endLatLng = latLngs.get(i + 1);
            sum_wayDis += AMapUtils.calculateLineDistance(beginLatLng, endLatLng);

        }
        sumLineDis = sum_wayDis;
        // The result is rounded to one decimal, for example 1234.56 m becomes 1234.6. The format
        // always writes a point, which parseFloat reads, whatever the device locale.
        DecimalFormat df = new DecimalFormat("##.#", DecimalFormatSymbols.getInstance(Locale.US));
        return (Float.parseFloat(df.format(sum_wayDis)));
    }

    /**
     * 计算多边形面积
     * @param mPolygon 多边形对象
     * @return 面积，单位平方米
     */
    public static float calPolygonArea(Polygon mPolygon) {
        float m_areaOfPolygon;
        List<LatLng> points = mPolygon.getPoints();
        // A polygon needs at least three points to have an area; fewer points, or no point list,
        // gives 0.
        if (points != null && points.size() >= 3) {
            double area = 0.00;
            //每度经纬度对应的赤道弧长（米）
            double metersPerDegree = 111319.49079327357;
            // Each point is paired with the next, and (i + 1) % j wraps the last point back to the
            // first to close the ring.
            int j = points.size();
            for (int i = 0; i < j; i++) {
                LatLng latLng1 = points.get(i % j);
                LatLng latLng2 = points.get((i + 1) % j);
                //投影到平面坐标（米），经度方向按纬度余弦缩放
                double x1 = latLng1.longitude * metersPerDegree * Math.cos(latLng1.latitude * 0.017453292519943295);
                double y1 = latLng1.latitude * metersPerDegree;
                double x2 = latLng2.longitude * metersPerDegree * Math.cos(latLng2.latitude * 0.017453292519943295);
                double y2 = latLng2.latitude * metersPerDegree;
                //鞋带公式累加
                area += x1 * y2 - x2 * y1;
            }

            m_areaOfPolygon = (float) Math.abs(area / 2.0);
        } else {
            m_areaOfPolygon = 0;
        }
        return m_areaOfPolygon;
    }

    /**
     * 将经纬度坐标转换为米勒投影平面坐标
     *
     * @param lat 系统纬度坐标
     * @param lon 系统经度坐标
     * @return 横纵坐标
     */
    public static double[] WGS2Millier(double lat, double lon) {
        // W is the projected width and H half of it, so x runs over 0..W from longitude -180 to
        // 180.
        double L = 4.009534279004721E07;
        double W = L;
        double H = L / 2;
        double mill = 2.3;
        double x = lon * Math.PI / 180;
        double y = lat * Math.PI / 180;
        // Miller's formula for the vertical axis; latitude 0 gives tan(pi/4) = 1 and y = 0, so (0,
        // 0) maps to the centre (W/2, H/2).
        y = 1.25 * Math.log(Math.tan(0.25 * Math.PI + 0.4 * y));
        x = (W / 2) + (W / (2 * Math.PI)) * x;
        y = (H / 2) - (H / (2 * mill)) * y;
        double[] temp = new double[2];
        temp[0] = x;
        temp[1] = y;
        return temp;
    }

    /**
     * 根据两点的经纬度坐标计算方位角的几何算法
     *
     * @return
     */
    public static double computeAzimuth(LatLng la1, LatLng la2) {
        double latitude1 = la1.latitude;
        double longitude1 = la1.longitude;

        double latitude2 = la2.latitude;
        double longitude2 = la2.longitude;

        double angle = 0.0;

        // Coordinates are scaled by 360000 and cast to int so the equality and ordering tests
        // below compare positions at a resolution of 1/360000 degree instead of exact doubles.
        int iLat1 = (int) (0.5 + latitude1 * 360000);
        int iLat2 = (int) (0.5 + latitude2 * 360000);

        int iLng1 = (int) (0.5 + longitude1 * 360000);
        int iLng2 = (int) (0.5 + longitude2 * 360000);

        latitude1 = Math.toRadians(latitude1);
        longitude1 = Math.toRadians(longitude1);
        latitude2 = Math.toRadians(latitude2);
        longitude2 = Math.toRadians(longitude2);

        // The same point gives 0, and points on the same scaled longitude give 0 when the second
        // is north or level and 180 when it is south.
        if ((iLat1 == iLat2) && (iLng1 == iLng2)) {
            angle = 0;
        } else if ((iLng1 == iLng2)) {
            if (iLat1 > iLat2) {
                angle = 180;
            }
        } else {
            // c is the angular distance between the points from the spherical law of cosines; it
            // is used as the divisor when solving for the bearing with asin.
            double c = Math.acos(Math.sin(latitude2) * Math.sin(latitude1)
                    + Math.cos(latitude2) * Math.cos(latitude1)
                    * Math.cos(longitude2 - longitude1));
            // Rounding can carry the ratio just past ±1 for two points at the same latitude, so it
            // is kept within asin's range.
            double A = Math.asin(Math.max(-1, Math.min(1, Math.cos(latitude2) * Math.sin(longitude2 - longitude1)
                    / Math.sin(c))));

            angle = (Math.toDegrees(A));
            // A north-eastward bearing keeps A as it is; an eastward one at equal scaled latitude
            // matches no branch and also keeps A, close to 90.
            if (iLat2 > iLat1 && iLng2 > iLng1) {

            } else if (iLat2 < iLat1 && iLng2 < iLng1) {
                // asin only returns -90..90, so the quadrant is rebuilt from the signs of the
                // coordinate differences. Southward bearings become 180 - A, and north-westward
                // and due-west ones become 360 + A.
                angle = 180 - angle;
            } else if (iLat2 < iLat1 && iLng2 > iLng1) {
                angle = 180 - angle;
            } else if (iLat2 >= iLat1 && iLng2 < iLng1) {
                angle = 360 + angle;
            }
        }
        return angle;
    }

}
