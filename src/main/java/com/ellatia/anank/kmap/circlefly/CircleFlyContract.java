/*
 * Contract between the circle-fly screen and its presenter. The view draws the drone, one centre
 * marker and the circle, and reports the finishing action. The presenter turns map gestures and
 * button presses into mission and home-return calls.
 */
package com.ellatia.anank.kmap.circlefly;

import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.ellatia.anank.kmap.BasePresenter;
import com.ellatia.anank.kmap.BaseView;

import java.util.Map;

public interface CircleFlyContract {

    interface View extends BaseView<Presenter> {

        void addDroneMarker(LatLng latLng,double droneHeading);

        Marker drawMarker(MarkerOptions markerOptions);

        void circle();

        String getFinishedAction();
    }

    interface Presenter extends BasePresenter {

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);

        MarkerOptions markerOption(LatLng point);

        void mapClick(LatLng latLng);

        void initFlightController();

        void startHotMission();

        void stopHotMissoin();

        void pauseHotMission();

        void resumeHotMission();

        void startGoHome();

        /**
         * Receives every setting together as one map of named values, keyed by strings.
         */
        void getParameter(Map<Object,Object> missionPra);

        void configDronePra();
    }


}
