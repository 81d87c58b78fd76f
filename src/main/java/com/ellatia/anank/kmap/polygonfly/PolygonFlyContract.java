/*
 * Defines the presenter/view pair for the polygon flight screen. The Presenter takes the mission
 * actions (start, pause, resume, stop, upload, go home), computes way points, draws the polygon
 * and reacts to marker drags. It also saves and reloads missions as PolygonMissionEntity,
 * registers DJI way-point listeners, and triggers fore, back, left, right and down sight. The View
 * supplies what the presenter cannot get itself: context, mission name, phone location, map
 * projection and shared preferences. It also draws the AMap markers, lines and polygons that the
 * presenter builds, and shows status text, completion percent and a progress dialog. Both sides
 * are only declared here, so the call order depends on the implementing classes.
 */
package com.ellatia.anank.kmap.polygonfly;

import android.content.Context;

import com.amap.api.maps2d.Projection;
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

public interface PolygonFlyContract {
    interface Presenter extends BasePresenter{

        void startMission();

        void pauseMission();

        void resumeMission();

        void stopMission();

        void calWaypoint();

        void uploadMission();

        void addCenterMarker();

        void clearMarker();

        /**
         * Three drag callbacks receive the marker being moved, matching the start, move and end
         * phases of a map drag.
         */
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);

        void drawPolygon();

        /**
         * Takes the name to save under and a flag named saveOnly.
         */
        void saveMissionThread(final String missionName, final boolean saveOnly);

        double getLineGap();

        void initFlightController();

        void startGoHome();

        void addWayPointListener(WaypointMissionOperatorListener listener);

        void removeWayPointListener(WaypointMissionOperatorListener listener);

        /**
         * Takes the initial distance as an argument, unlike initDraw in PolygonFlyContract_old.
         */
        void initDraw(double initDistance);

        /**
         * Looks a stored mission up by the given name and returns it as an entity.
         */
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

        /**
         * The drawing methods return the created map object, so the presenter can keep it and
         * later move or remove it.
         */
        Marker drawMarker(final MarkerOptions markerOptions);

        Polyline drawLine(final PolylineOptions polylineOptions);

        void setRadioChecked(int dir);

        Polygon addPolygon(PolygonOptions polygonOptions);

        LatLng getPhoneLocation();

        /**
         * Exposes the map's projection for converting between screen points and LatLng.
         */
        Projection getProjection();

        void initUI();

        void invalidate();

        void initListener();

        void removeDroneMarker(Marker marker);

        void addDroneMarker(LatLng dronePOS, float yaw);

        void updateDronePOS(String s);

        void updateFlyTime(String s);

        void updateLineDis(String s);

        void updateMissionCompletePercent(float percent);

        int getDirValue();

        void updateFlyArea(String s);

        void updatePhotoInterval(String s);

        /**
         * The dialog is given a text plus a maximum and current value for its progress display.
         */
        void showDialog(String dialogContent, int maxProgress, int progress);

        void hideDialog();

    }
}
