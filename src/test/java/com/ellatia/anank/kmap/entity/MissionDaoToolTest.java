/*
 * Exercises the two mission DAO tools against the application's DAO session. Each save helper runs
 * in one transaction: it deletes the old children stored for the name, inserts the mission row,
 * and inserts children linked by the new row's id. The tests then check that saving a name again
 * leaves one mission under it holding only the new children, that each name is listed once, that
 * children load ordered by their order field however they were inserted, and that polygon names
 * are split by the multi-line flag.
 */
package com.ellatia.anank.kmap.entity;

import com.ellatia.anank.kmap.MApplication;
import com.ellatia.anank.kmap.entity.daoTool.PolygonMissionDaoTool;
import com.ellatia.anank.kmap.entity.daoTool.TapFlyMissionDaoTool;
import com.ellatia.anank.kmap.entity.polygonMissionEntity.PolygonMissionEntity;
import com.ellatia.anank.kmap.entity.polygonMissionEntity.PolygonVerEntity;
import com.ellatia.anank.kmap.entity.polygonMissionEntity.PolygonWayPointEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/** Saves, replaces and loads missions the way the presenters' saveMission and reloadMission do. */
@RunWith(RobolectricTestRunner.class)
public class MissionDaoToolTest {

    /**
     * Altitude is 10 per waypoint, so the loaded mission's altitude shows which save it came from.
     */
    private static void saveTapFly(final TapFlyMissionDaoTool tool, final String name, final double... lats) {
        MApplication.getInstance().getDaoSession().runInTx(new Runnable() {
            @Override
            public void run() {
                // The old waypoints for the name are deleted before the insert, so a repeated save
                // cannot add to them.
                tool.deleteWPByTaskName(name);
                TapFlyMissionEntity mission = new TapFlyMissionEntity();
                mission.setTaskName(name);
                mission.setAltitude(lats.length * 10);
                // The id returned by insert links each waypoint to this mission row.
                long id = tool.insert(mission);
                List<TapFlyWayPointEntity> wps = new ArrayList<>();
                for (int i = 0; i < lats.length; i++) {
                    TapFlyWayPointEntity wp = new TapFlyWayPointEntity();
                    wp.setLatitude(lats[i]);
                    wp.setLongitude(116.4);
                    wp.setOrder(i);
                    wp.setTapFlyMissionId(id);
                    wps.add(wp);
                }
                // stored in reverse so that the loaded list must come back sorted by order
                java.util.Collections.reverse(wps);
                tool.insertWPList(wps);
            }
        });
    }

    @Test
    public void tapFlyMissionIsSavedReplacedAndLoaded() {
        TapFlyMissionDaoTool tool = new TapFlyMissionDaoTool();
        saveTapFly(tool, "a", 39.1, 39.2);
        saveTapFly(tool, "b", 39.5, 39.6);
        saveTapFly(tool, "a", 39.3, 39.4, 39.7);

        // "a", saved twice, is listed once, so the mission row is replaced and not duplicated.
        assertArrayEquals(new String[]{"a", "b"}, tool.getAllTaskNameStr());
        TapFlyMissionEntity a = tool.getOneByTaskName("a");
        // 30 = 3 × 10 shows the third save is the one loaded; its three waypoints come back by
        // order even though they were inserted in reverse.
        assertEquals(30f, a.getAltitude(), 0);
        List<TapFlyWayPointEntity> wps = a.getWayPointList();
        assertEquals(3, wps.size());
        assertEquals(39.3, wps.get(0).getLatitude(), 1e-9);
        assertEquals(39.7, wps.get(2).getLatitude(), 1e-9);
        assertEquals(2, tool.getOneByTaskName("b").getWayPointList().size());
        // An unknown name gives null.
        assertEquals(null, tool.getOneByTaskName("c"));
    }

    @Test
    public void polygonMissionIsSavedReplacedAndLoadedPerKind() {
        final PolygonMissionDaoTool tool = new PolygonMissionDaoTool();
        // "p" is saved twice with the multi-line flag and "old" once without it, so each flag
        // value lists only its own names.
        save(tool, "p", true, 4);
        save(tool, "old", false, 3);
        save(tool, "p", true, 5);

        assertArrayEquals(new String[]{"p"}, tool.getAllTaskNameStr(true));
        assertArrayEquals(new String[]{"old"}, tool.getAllTaskNameStr(false));
        PolygonMissionEntity p = tool.getOneByTaskName("p");
        // Five vertices and five waypoints come from the second save of "p" alone, and the last
        // waypoint's order of 4 shows the list is ordered.
        assertEquals(5, p.getPolygonVerList().size());
        assertEquals(5, p.getWayPointList().size());
        assertEquals(4, p.getWayPointList().get(4).getOrder());
        // Both names come back, "old" before "p", although "p" was saved first.
        assertEquals(Arrays.asList("old", "p"), tool.getAllTaskName());
    }

    private static void save(final PolygonMissionDaoTool tool, final String name, final boolean multi, final int n) {
        MApplication.getInstance().getDaoSession().runInTx(new Runnable() {
            @Override
            public void run() {
                // Both child tables are cleared for the name; without the vertex delete the five
                // vertices would be joined by the four from the first save.
                tool.deleteWPByTaskName(name);
                tool.deleteVerByTaskName(name);
                PolygonMissionEntity mission = new PolygonMissionEntity();
                mission.setTaskName(name);
                mission.setIsMultiLine(multi);
                long id = tool.insert(mission);
                List<PolygonWayPointEntity> wps = new ArrayList<>();
                List<PolygonVerEntity> vers = new ArrayList<>();
                for (int i = 0; i < n; i++) {
                    PolygonWayPointEntity wp = new PolygonWayPointEntity();
                    wp.setOrder(i);
                    wp.setPolygonMissionId(id);
                    wps.add(wp);
                    PolygonVerEntity ver = new PolygonVerEntity();
                    ver.setOrder(i);
                    ver.setPolygonMissionId(id);
                    vers.add(ver);
                }
                // Each insertOrReplaceInTx writes its list inside the outer runInTx transaction.
                MApplication.getInstance().getDaoSession().getPolygonWayPointEntityDao().insertOrReplaceInTx(wps);
                MApplication.getInstance().getDaoSession().getPolygonVerEntityDao().insertOrReplaceInTx(vers);
            }
        });
    }
}
