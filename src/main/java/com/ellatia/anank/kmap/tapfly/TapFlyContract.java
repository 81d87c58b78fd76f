package com.ellatia.anank.kmap.tapfly;

import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.Polyline;
import com.amap.api.maps2d.model.PolylineOptions;
import com.ellatia.anank.kmap.BasePresenter;
import com.ellatia.anank.kmap.BaseView;
import com.ellatia.anank.kmap.entity.TapFlyMissionEntity;

import dji.sdk.mission.waypoint.WaypointMissionOperatorListener;

import java.util.Map;

/**
 * Contract for the tap-fly screen. The View draws markers, lines and dialogs and shows mission
 * figures as ready-made strings. The Presenter owns the mission actions and marker edits the View
 * forwards to it.
 */
public interface TapFlyContract {

    //Presenter和View需要继承
    interface View extends BaseView<Presenter> {

        void initUI();

        void initListener();

        /**
         * 将拍点状态更新到UI
         * @param state 拍点状态
         */
        void updateWayPointState(String state);

        /**
         * 将获取到的航线信息更新到UI
         * @param allLineDis 总航线长度 m
         */
        void updateLineDis(String allLineDis);

        /**
         * 将航时更新到UI
         */
        void updateFlyTime(String flyTime);

        /**
         * 将获取到的无人机位置信息更新到UI
         * @param droneCoord 无人机位置
         */
        void updateDronePOS(String droneCoord);

        /**
         * 将相机拍摄间隔更新到UI
         * @param photoInterval 两次拍照间隔
         */
        void updatePhotoInterval(String photoInterval);
        /**
        * 以下为Marker相关方法
         */
        /**
         * 为地图添加无人机位置实时更新
         *
         * @param dronePos 无人机位置，heading 无人机朝向
         */
        void addDroneMarker(LatLng dronePos, double heading);

        /**
         * view添加Marker到Map
         * @param markerOption
         * @return Marker
         */
        Marker addMarker2Map(MarkerOptions markerOption);
        /**
         * 设置新任务
         */
        void setNewMission();
        /**
         * 更新前一次任务航点名
         */
        void updateLastMission(String missionName);

        /**
         * Returns the added line so the caller can keep a handle on it, as addMarker2Map does for
         * markers.
         */
        Polyline addPolyline2Map(PolylineOptions polylineOptions);

        /**
         * 返回手机所在位置LatLng，用于设置地图起始位置
         */
        LatLng getPhoneLocation();

        /**
         * 在SharePreference中添加数据
         *
         * @param name      存储的标签
         * @param val       存储的值
         */
        void putSharedPreference(String name, Object val);

        /**
         * 显示提示框
         * @param msg 提示消息
         * @param maxProgress the number of waypoints to upload
         * @param progress the number uploaded so far
         */
        void showDialog(String msg, int maxProgress, int progress);

        /**
         * 关闭提示框
         */
        void hideDialog();
    }

    /**
     * Mission control, file and marker operations. downloadMission takes a task name.
     * reloadMission takes a task name and returns the loaded entity. uploadMission's flag
     * chooses photos (true) or video (false) for the mission. addWayPointListener and
     * removeWayPointListener should be called in pairs with the same listener.
     */
    interface Presenter extends BasePresenter {

        //加入航点状态监控
        void addWayPointListener(WaypointMissionOperatorListener listener);
        //去除航点状态监控
        void removeWayPointListener(WaypointMissionOperatorListener listener);
        //获取航点数量
        int getWayPointCount();
        //获取飞行参数信息
        void getParameter(Map<Object, Object> map);
        //开始任务
        void startMission();
        //暂停任务
        void pauseMission();
        //继续任务
        void resumeMission();
        //停止任务
        void stopMission();
        //返回起点
        void startGoHome();
        //飞行器初始化
        void initFlightController();
        //上传任务
        void uploadMission(boolean isShootPhoto);
        //下载任务
        void downloadMission(String taskName);
        //保存任务
        void saveMissionThread(String taskName, boolean saveOnly);
        //重加载任务
        TapFlyMissionEntity reloadMission(String taskName);
        //地图点击添加点
        void mapClick(LatLng latLng);
        //Marker开始拖动
        void onMarkerDragStart(Marker marker);
        //绘制航带基线
        void drawTrackLine(Marker marker);
        //删除点Marker
        void deleteMarker(Marker marker);
        //清除地图标记点
        void clearMarker();
    }
}
