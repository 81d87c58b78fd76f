/*
 * Fills a polygon with parallel flight lines. First it finds the highest and lowest intercept over
 * the vertices. Then it steps down from the top by caLineGap; for each step it intersects every
 * edge with the line and keeps the two intersections that are furthest apart along the line.
 * Points are appended to the caller's list, which is not cleared first.
 */
package com.ellatia.anank.kmap.utils.mission;

import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Polygon;

import java.util.List;

/**
 * 多边形内的往返（割草机）航线计算
 * 以多边形的经纬度（x = 经度, y = 纬度）计算：航线为 纬度 = slope * 经度 + c，
 * 相邻航线的截距 c 相差 caLineGap，第一条为截距最大的一条，依次递减；
 * 每条航线取与多边形边界最外侧的两个交点，方向交替（a0, b0, b1, a1, a2, b2, ...），
 * 结果写入构造时传入的列表。
 */
public class CalWayPointUtils {
    private List<LatLng> lwaypointList;

    public CalWayPointUtils(Polygon polygon, double headAngel, double slope, double caLineGap, List<LatLng> lwaypointList) {
        this.lwaypointList = lwaypointList;
        List<LatLng> points = polygon.getPoints();
        int n = points.size();
        // !(gap > 0) also catches NaN, since every comparison with NaN is false.
        if (!(caLineGap > 0)) {
            return;//间距非正（或非数）时不生成航线
        }
        double cMax = -Double.MAX_VALUE;
        double cMin = Double.MAX_VALUE;
        for (LatLng p : points) {
            // Each vertex's own intercept; the min and max bound which lines can cut the polygon.
            // An empty polygon leaves cMax < cMin, so no line is made.
            double c = p.latitude - slope * p.longitude;
            cMax = Math.max(cMax, c);
            cMin = Math.min(cMin, c);
        }
        boolean forward = true;
        // Lines run strictly inside (cMin, cMax). Example: the unit square with slope 0 and gap
        // 0.4 gives c = 0.6 and 0.2, and stops at -0.2.
        for (int k = 1; cMax - k * caLineGap > cMin; k++) {
            double c = cMax - k * caLineGap;
            LatLng a = null, b = null;
            double sa = Double.MAX_VALUE, sb = -Double.MAX_VALUE;
            for (int i = 0; i < n; i++) {
                LatLng p = points.get(i);
                LatLng q = points.get((i + 1) % n);
                // Signed distances of the edge ends from the line; a vertex exactly on the line
                // counts as not above it.
                double fp = p.latitude - slope * p.longitude - c;
                double fq = q.latitude - slope * q.longitude - c;
                if ((fp > 0) == (fq > 0)) {
                    continue;//该边不与航线相交
                }
                // The signs differ here, so fp - fq is never zero; t in [0, 1] is where the edge
                // meets the line.
                double t = fp / (fp - fq);
                double x = p.longitude + t * (q.longitude - p.longitude);
                double y = p.latitude + t * (q.latitude - p.latitude);
                // Projection onto the line direction (1, slope), used only to order points. In the
                // square example, c = 0.6 yields a at longitude 0 and b at longitude 1.
                double s = x + slope * y;//沿航线方向的位置
                if (s < sa) {
                    sa = s;
                    a = new LatLng(y, x);
                }
                if (s > sb) {
                    sb = s;
                    b = new LatLng(y, x);
                }
            }
            if (a == null) {
                continue;
            }
            // Direction alternates: the square gives (0.6,0),(0.6,1), then (0.2,1),(0.2,0) as
            // (lat, lon).
            lwaypointList.add(forward ? a : b);
            lwaypointList.add(forward ? b : a);
            forward = !forward;
        }
    }

    public List<LatLng> getLwaypointList() {
        return lwaypointList;
    }
}
