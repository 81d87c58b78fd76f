/*
 * Builds real AMap polygons under Robolectric and runs CalWayPointUtils over them with a line
 * slope and gap. Each test checks the way points: how many there are, which line each lies on, and
 * which end, so that consecutive lines run in opposite directions.
 */
package com.ellatia.anank.kmap.utils.mission;

import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Polygon;
import com.amap.api.maps2d.model.PolygonOptions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CalWayPointUtilsTest {

    /** A real AMap polygon from points given as (longitude, latitude) pairs. */
    private static Polygon polygon(double... xy) {
        MapView mapView = new MapView(RuntimeEnvironment.getApplication());
        // onCreate runs before getMap so the view has a map to add the polygon to.
        mapView.onCreate(null);
        PolygonOptions options = new PolygonOptions();
        for (int i = 0; i < xy.length; i += 2) {
            options.add(new LatLng(xy[i + 1], xy[i]));
        }
        return mapView.getMap().addPolygon(options);
    }

    private static List<LatLng> route(Polygon polygon, double slope, double gap) {
        List<LatLng> list = new ArrayList<>();
        // The angle goes in as atan(slope) next to the slope itself, and the util must fill and
        // return the caller's own list.
        assertSame(list, new CalWayPointUtils(polygon, Math.atan(slope), slope, gap, list).getLwaypointList());
        return list;
    }

    @Test
    public void rotatedRectangleGivesAlternatingLinesAlongItsLongSide() {
        double t = Math.toRadians(30), cos = Math.cos(t), sin = Math.sin(t), l = 0.005, w = 0.00225;
        double[] xy = new double[8];
        int[][] corners = {{-1, -1}, {1, -1}, {1, 1}, {-1, 1}};
        for (int i = 0; i < 4; i++) {
            xy[2 * i] = 120 + corners[i][0] * l * cos - corners[i][1] * w * sin;
            xy[2 * i + 1] = 30 + corners[i][0] * l * sin + corners[i][1] * w * cos;
        }
        double slope = Math.tan(t), gap = 0.001 / cos, cMax = xy[5] - slope * xy[4];
        List<LatLng> list = route(polygon(xy), slope, gap);
        assertEquals(8, list.size());//宽 0.0045，间距 0.001：四条线
        for (int i = 0; i < 8; i++) {//LatLng 保留 6 位小数
            LatLng p = list.get(i);
            // Point i lies on line i/2 + 1 counted down from the top edge; for example, points 2
            // and 3 lie at cMax - 2 * gap.
            assertEquals(cMax - (i / 2 + 1) * gap, p.latitude - slope * p.longitude, 2e-6);
            double along = (p.longitude - 120) * cos + (p.latitude - 30) * sin;
            // Points 0 and 3 sit at the -l end and points 1 and 2 at +l, so the first line runs
            // forward and the second runs back.
            assertEquals(i % 4 == 0 || i % 4 == 3 ? -l : l, along, 3e-6);
        }
    }

    @Test
    public void concavePolygonTakesEachLinesOutermostCrossings() {
        // U shape 0.003 wide and high, notch from x 0.001 to 0.002 down to y 0.001
        double[] u = {0, 0, 3, 0, 3, 3, 2, 3, 2, 1, 1, 1, 1, 3, 0, 3};
        for (int i = 0; i < u.length; i++) {
            u[i] = (i % 2 == 0 ? 120 : 30) + u[i] / 1000;
        }
        List<LatLng> list = route(polygon(u), 0, 0.0009);
        // Lines fall at y 0.0021, 0.0012 and 0.0003. The first two also cross the notch walls, yet
        // only the outer x 0 and 3 are kept.
        double[] x = {0, 3, 3, 0, 0, 3};
        assertEquals(6, list.size());
        for (int i = 0; i < 6; i++) {
            assertEquals(120 + x[i] / 1000, list.get(i).longitude, 3e-6);
            assertEquals(30.003 - (i / 2 + 1) * 0.0009, list.get(i).latitude, 3e-6);
        }
    }

    @Test
    public void gapWiderThanPolygonOrNotPositiveGivesNoLines() {
        Polygon square = polygon(120, 30, 120.001, 30, 120.001, 30.001, 120, 30.001);
        // At slope 0.2 the square's intercepts span 0.001 + 0.2 * 0.001 = 0.0012, so a 0.0013 gap
        // fits no line. Zero, negative, NaN and infinite gaps must also give an empty list.
        for (double gap : new double[]{0.0013, 0, -0.0001, Double.NaN, Double.POSITIVE_INFINITY}) {
            assertTrue(route(square, 0.2, gap).isEmpty());
        }
    }
}
