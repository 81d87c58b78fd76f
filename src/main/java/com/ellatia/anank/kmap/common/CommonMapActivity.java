/*
 * Shares map and phone-location handling across map screens. A subclass calls initMap after
 * setContentView; from then on every lifecycle callback here is forwarded to the MapView. Each
 * onResume (re)starts location: it asks for permission once if needed, registers for GPS and
 * network updates, and replays the newest cached fix at once. onPause removes the updates again.
 * Each fix passes through onLocationChanged, which converts it, stores it and hands it on, so
 * screens get a position without waiting for a fresh fix.
 */
package com.ellatia.anank.kmap.common;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.ellatia.anank.kmap.tapfly.PhoneLoc;
import com.ellatia.anank.kmap.utils.GPSTranslateGuide;

/**
 * 各地图界面的基类：initMap 初始化高德 MapView（并转发它的生命周期）和 aMap；
 * 界面可见时从系统定位服务取得手机位置，换算为地图的 GCJ-02 坐标后存入 phoneLatLng
 * 并交给 PhoneLoc（由它通知界面）。
 */
public class CommonMapActivity extends Activity implements LocationListener {
    /**
     * Request code for the permission dialog; no result callback is handled here, and the next
     * onResume retries instead.
     */
    private static final int REQUEST_LOCATION = 1;

    protected MapView mapView;
    protected AMap aMap;
    /**
     * 手机位置（GCJ-02），尚未定位时为 null
     */
    protected LatLng phoneLatLng;
    private LocationManager locationManager;
    /**
     * Set on the first request and never cleared, so a denied user is not asked again in the same
     * activity instance.
     */
    private boolean permissionRequested;

    /**
     * setContentView 之后调用。
     */
    protected void initMap(Bundle savedInstanceState, int mapViewId) {
        // Needs the content view already set, otherwise findViewById returns null and the cast
        // call fails.
        mapView = (MapView) findViewById(mapViewId);
        mapView.onCreate(savedInstanceState);
        aMap = mapView.getMap();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // mapView stays null when a subclass never called initMap, so every forwarding call is
        // guarded.
        if (mapView != null)
            mapView.onResume();
        startLocation();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mapView != null)
            mapView.onPause();
        // Null until location was started with permission; removeUpdates drops this listener for
        // both providers at once.
        if (locationManager != null)
            locationManager.removeUpdates(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mapView != null)
            mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mapView != null)
            mapView.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mapView != null)
            mapView.onLowMemory();
    }

    private boolean hasLocationPermission() {
        // Either fine or coarse permission is enough; below Android 6.0 permissions are granted at
        // install, so the check passes.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 请求 GPS 与网络定位，并先用最近一次的定位结果；6.0 以上未授权时先申请权限。
     */
    @SuppressLint("MissingPermission")
    private void startLocation() {
        if (!hasLocationPermission()) {
            // 只申请一次；授权后回到界面时 onResume 再次调用本方法
            if (!permissionRequested) {
                permissionRequested = true;
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_LOCATION);
            }
            // Without permission nothing is registered, and phoneLatLng keeps its old value (null
            // on first start).
            return;
        }
        if (locationManager == null)
            locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        Location last = null;
        // Only providers the device has are used; a missing one is skipped instead of making
        // requestLocationUpdates throw.
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (!locationManager.getAllProviders().contains(provider))
                continue;
            // At most one update every 2000 ms per provider, and only after a move of at least 1
            // m; both providers feed the same listener.
            locationManager.requestLocationUpdates(provider, 2000, 1, this);
            Location location = locationManager.getLastKnownLocation(provider);
            // Keeps the newest cached fix by timestamp, e.g. GPS at time 100 and network at time
            // 250 gives the network fix.
            if (location != null && (last == null || location.getTime() > last.getTime()))
                last = location;
        }
        if (last != null)
            onLocationChanged(last);
    }

    @Override
    public void onLocationChanged(Location location) {
        // The system gives WGS-84, while the AMap map uses GCJ-02, so the fix is converted before
        // it is stored or drawn.
        phoneLatLng = GPSTranslateGuide.transform2Mars(location.getLatitude(), location.getLongitude());
        PhoneLoc.getInstance().setPhoneLatLng(phoneLatLng);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
