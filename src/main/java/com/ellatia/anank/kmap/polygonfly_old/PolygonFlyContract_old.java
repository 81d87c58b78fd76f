/*
 * Declares a second presenter/view pair for polygon flight with the same mission, drawing, saving
 * and sight actions as PolygonFlyContract. The differences are in its members: this Presenter adds
 * addPolygonVer(Marker) and has an initDraw with no arguments. Its View has no setRadioChecked and
 * no getProjection. The View again provides context, location, preferences and the mission name,
 * and draws the markers, lines and polygons that the presenter builds.
 */
package com.ellatia.anank.kmap.polygonfly_old;

import android.content.Context;

import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.Polygon;
import com.amap.api.maps2d.model.PolygonOptions;
import com.amap.api.maps2d.model.Polyline;
import com.amap.api.maps2d.model.PolylineOptions;
import com.ellatia.anank.kmap.BasePresenter;
import com.ellatia.anank.kmap.BaseView;
import com.ellatia.anank.kmap.entity.polygonMissionEntity.PolygonMissionEntity;

import dji.sdk.mission.waypoint.WaypointMissionOperatorListener;

import java.util.Map;

public interface PolygonFlyContract_old {
    interface Presenter extends BasePresenter{

        /**
         * Receives a map marker for the polygon; only the signature is declared here.
         */
        void addPolygonVer(Marker marker);

        void startMission();

        void pauseMission();

        void resumeMission();

        void stopMission();

        void calWaypoint();

        void uploadMission();

        void addCenterMarker();

        void clearMarker();

        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);

        void drawPolygon();

        void saveMissionThread(final String missionName, final boolean saveOnly);

        double getLineGap();

        void initFlightController();

        void startGoHome();

        void addWayPointListener(WaypointMissionOperatorListener listener);

        void removeWayPointListener(WaypointMissionOperatorListener listener);

        /**
         * Takes no starting distance, so any initial spacing must come from the presenter's own
         * state.
         */
        void initDraw();

        PolygonMissionEntity reloadMission(String missionName);

        void getDir(int dir);

        void getParameter(Map<Object, Object> mapParameters);

        void foreSight();

        void backSight();

        void leftSight();

        void rightSight();

        void downSight();

    }

    interface View extends BaseView<Presenter>{

        Object getSharedPreference(String key, Object object);

        void putSharedPreference(String key, Object object);

        Context getContext();

        String getMissionName();

        Marker drawMarker(final MarkerOptions markerOptions);

        Polyline drawLine(final PolylineOptions polylineOptions);

        /**
         * Returns the drawn polygon so the caller can keep a handle to it.
         */
        Polygon addPolygon(PolygonOptions polygonOptions);

        LatLng getPhoneLocation();

        void initUI();

        void invalidate();

        void initListener();

        void removeDroneMarker(Marker marker);

        void addDroneMarker(LatLng dronePOS, float yaw);

        void updateDronePOS(String s);

        void updateFlyTime(String s);

        void updateLineDis(String s);

        void updateMissionCompletePercent(float percent);

        /**
         * Returns an int direction value that the presenter can read back from the view.
         */
        int getDirValue();

        void updateFlyArea(String s);

        void updatePhotoInterval(String s);

        void showDialog(String dialogContent, int maxProgress, int progress);

        void hideDialog();

    }
}
