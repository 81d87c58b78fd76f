/*
 * Static helpers that look up the connected DJI product and its modules (camera, gimbal, flight
 * controller, simulator, links) through the SDK manager. Every lookup goes back through
 * getProductInstance, so each answer reflects the product connected at that moment rather than a
 * cached object. The is...Available checks chain from product to module, and each later check only
 * dereferences what the earlier one in its && chain has already shown to be non-null. The GPS
 * getters assume a flight controller is present.
 */
package com.ellatia.anank.kmap.utils;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import dji.common.flightcontroller.GPSSignalLevel;
import dji.keysdk.KeyManager;
import dji.sdk.base.BaseProduct;
import dji.sdk.camera.Camera;
import dji.sdk.flightcontroller.FlightController;
import dji.sdk.flightcontroller.Simulator;
import dji.sdk.gimbal.Gimbal;
import dji.sdk.products.Aircraft;
import dji.sdk.products.HandHeld;
import dji.sdk.sdkmanager.DJISDKManager;

public class DroneUtils {

    /**
     * Only a holder for the last lookup; it is overwritten on every getProductInstance call, so
     * other methods never read it directly.
     */
    private static BaseProduct mProduct;

    /**
     * Connect product for data communication.
     *
     * @return
     */
    public static synchronized BaseProduct getProductInstance() {
        // The SDK is asked on every call, so a product that has been replaced is not kept, and a
        // product that is no longer connected counts as none.
        mProduct = DJISDKManager.getInstance().getProduct();
        if (null != mProduct && !mProduct.isConnected()) {
            mProduct = null;
        }

        return mProduct;
    }

    public static synchronized KeyManager getKeyManager() {
        return DJISDKManager.getInstance().getKeyManager();
    }

    public static synchronized Aircraft getAircraftInstance() {
        // The connection check runs first so the cast below only applies to a product already seen
        // to be an Aircraft; otherwise null is returned.
        if (!isAircraftConnected()) return null;
        return (Aircraft) getProductInstance();
    }

    public static synchronized HandHeld getHandHeldInstance() {
        if (!isHandHeldConnected()) return null;
        return (HandHeld) getProductInstance();
    }
    public static boolean isAircraftConnected() {
        // Each getProductInstance call queries the SDK again, so this check and the instanceof
        // test below each fetch the product.
        return getProductInstance() != null && getProductInstance() instanceof Aircraft;
    }

    public static boolean isHandHeldConnected() {
        return getProductInstance() != null && getProductInstance() instanceof HandHeld;
    }

    public static synchronized Camera getCameraInstance() {

        // No product gives null here, and a product that is neither an Aircraft nor a HandHeld
        // also ends with null, because neither branch below runs.
        if (getProductInstance() == null) return null;

        Camera camera = null;

        if (getProductInstance() instanceof Aircraft){
            camera = getProductInstance().getCamera();

        }else if (getProductInstance() instanceof HandHeld){
            camera = getProductInstance().getCamera();
        }

        return camera;
    }

    public static synchronized Gimbal getGimbalInstance() {

        if (getProductInstance() == null) return null;

        return getProductInstance().getGimbal();
    }

    /**
     * Get flight controller.
     *
     * @return
     */
    @Nullable
    public static FlightController getFlightController() {
        FlightController flightController = null;

        Aircraft aircraft = getAircraftInstance();

        if (aircraft != null) {
            flightController = aircraft.getFlightController();
        }

        return flightController;
    }

    /**
     * Get simulator module.
     *
     * @return
     */
    @Nullable
    public static Simulator getSimulator(){

        // The availability check runs first, so getFlightController is only dereferenced when an
        // aircraft with a flight controller was found.
        return isFlightControllerAvailable() ? getFlightController().getSimulator() : null;
    }

    public static boolean isProductModuleAvailable() {
        return (null != getProductInstance());
    }

    public static boolean isAircraft() {
        return getProductInstance() instanceof Aircraft;
    }

    public static boolean isHandHeld() {
        return getProductInstance() instanceof HandHeld;
    }

    public static boolean isCameraModuleAvailable() {
        return isProductModuleAvailable() && (null != getProductInstance().getCamera());
    }

    public static boolean isPlaybackAvailable() {
        return isCameraModuleAvailable() && (null != getProductInstance().getCamera().getPlaybackManager());
    }

    public static boolean isMediaManagerAvailable() {
        return isCameraModuleAvailable() && (null != getProductInstance().getCamera().getMediaManager());
    }

    public static boolean isRemoteControllerAvailable() {
        // isAircraft is checked before getAircraftInstance is dereferenced, because that method
        // returns null for any non-aircraft product.
        return isProductModuleAvailable() && isAircraft() && (null != getAircraftInstance().getRemoteController());
    }

    public static boolean isFlightControllerAvailable() {
        return isProductModuleAvailable() && isAircraft() && (null != getAircraftInstance().getFlightController());
    }

    public static boolean isCompassAvailable() {
        // The && chain stops at the first false, so the compass is only read after the flight
        // controller has been seen to exist.
        return isFlightControllerAvailable() && isAircraft() && getAircraftInstance().getFlightController().getCompass() != null;
    }

    public static boolean isFlightLimitationAvailable() {
        return isFlightControllerAvailable() && isAircraft();
    }

    public static boolean isGimbalModuleAvailable() {
        return isProductModuleAvailable() && (null != getProductInstance().getGimbal());
    }

    public static boolean isAirlinkAvailable() {
        return isProductModuleAvailable() && (null != getProductInstance().getAirLink());
    }

    public static boolean isWiFiLinkAvailable() {
        return isAirlinkAvailable() && (null != getProductInstance().getAirLink().getWiFiLink());
    }

    public static boolean isLightbridgeLinkAvailable() {
        return isAirlinkAvailable() && (null != getProductInstance().getAirLink().getLightbridgeLink());
    }

    public static GPSSignalLevel getGPSLevel() {

        // getFlightController returns null without an aircraft, so callers are expected to check
        // isFlightControllerAvailable before calling this or getGPSCount.
        return getFlightController().getState().getGPSSignalLevel();
    }

    /**
     * 获取GPS卫星数量
     * @return GPS卫星数量
     */
    @NonNull
    public static Integer getGPSCount() {

        return getFlightController().getState().getSatelliteCount();
    }
}
