/*
 * Gimbal helpers in two styles: instance methods cache the gimbal found through DroneUtils and
 * test its capabilities, while the static rotate methods build a DJI Rotation and send it to
 * whatever gimbal DroneUtils returns at call time. The single-axis methods all funnel through
 * rotateGimbal, filling the axes they do not control with Float.MAX_VALUE.
 */
package com.ellatia.anank.kmap.utils;

import dji.common.error.DJIError;
import dji.common.gimbal.CapabilityKey;
import dji.common.gimbal.Rotation;
import dji.common.gimbal.RotationMode;
import dji.common.util.CommonCallbacks;
import dji.common.util.DJIParamCapability;
import dji.sdk.gimbal.Gimbal;

public class GimbalUtils {
    public Gimbal gimbal = null;
    int currentGimbalId = 0;

    /**
     * The gimbal is looked up only while the cached field is null, so once one is found the same
     * object is returned on later calls.
     */
    private Gimbal getGimbalInstance() {
        if (gimbal == null) {
            initGimbal();
        }
        return gimbal;
    }

    void initGimbal() {
        if (DroneUtils.isGimbalModuleAvailable()) {
            gimbal = DroneUtils.getGimbalInstance();
        }
    }

    /**
     * Returns false when there is no gimbal, no capability map, no entry for the key, or an entry
     * that reports unsupported; only a present, supported entry gives true.
     */
    boolean isFeatureSupported(CapabilityKey key) {
        DJIParamCapability capability;
        boolean isSupported = false;
        Gimbal gimbal = getGimbalInstance();
        if (gimbal != null) {
            capability = null;
            if (gimbal.getCapabilities() != null) {
                capability = gimbal.getCapabilities().get(key);
            }

            if (capability != null && capability.isSupported()) {
                isSupported = true;
            }
        }
        return isSupported;
    }

    //使用参数配置命令控制云台运动
    private static void sendRotateGimbalCommand(Rotation rotation) {

        // Uses a fresh lookup rather than any cached instance, and does nothing when no gimbal is
        // available.
        Gimbal gimbal = DroneUtils.getGimbalInstance();

        if (gimbal != null) {
            // The completion callback is empty, so rotation failures are not reported to the
            // caller.
            gimbal.rotate(rotation, new CommonCallbacks.CompletionCallback() {

                @Override
                public void onResult(DJIError djiError) {

                }
            });
        }
    }

    /**
     * 全参数命令
     *
     * @param rotationMode
     * @param pitch
     * @param yaw
     * @param roll
     */
    public static void rotateGimbal(RotationMode rotationMode, Float pitch, Float yaw, Float roll) {
        // Every rotation uses the chosen mode and a time value of 2.0; the three angles are
        // applied as given.
        Rotation.Builder builder = new Rotation.Builder().mode(rotationMode).time(2.0);

        builder.pitch(pitch)
                .yaw(yaw)
                .roll(roll);

        sendRotateGimbalCommand(builder.build());

    }

    /**
     * 俯仰控制命令
     *
     * @param rotationMode
     * @param pitch
     */
    public static void rotateGimbalByPitch(RotationMode rotationMode, Float pitch) {
        // Float.MAX_VALUE is the value the DJI Rotation API uses to mean no rotation on an axis,
        // so only pitch is commanded; the yaw and roll variants below do the same for their axis.
        rotateGimbal(rotationMode, pitch, Float.MAX_VALUE, Float.MAX_VALUE);
    }

    /**
     * 航向控制命令
     *
     * @param rotationMode
     * @param yaw
     */
    public static void rotateGimbalByYaw(RotationMode rotationMode, Float yaw) {
        rotateGimbal(rotationMode, Float.MAX_VALUE, yaw, Float.MAX_VALUE);
    }

    /**
     * 横滚控制命令
     *
     * @param rotationMode
     * @param roll
     */
    public static void rotateGimbalByRoll(RotationMode rotationMode, Float roll) {
        rotateGimbal(rotationMode, Float.MAX_VALUE, Float.MAX_VALUE, roll);
    }
}
