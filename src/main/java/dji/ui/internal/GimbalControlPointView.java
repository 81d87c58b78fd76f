/*
 * Maps a drag from a touch-down point to gimbal speed commands, with visual feedback. showControl
 * records the origin and shows the images. Each onMove updates the move image and the arrow and
 * stores the offset from the origin as velocityX/velocityY. The first move starts a 50 ms interval
 * that reads those fields and sends rotations. stopPolling cancels the interval and zeroes the
 * velocities. When the gimbal reports no yaw capability, horizontal movement is ignored
 * everywhere.
 */
package dji.ui.internal;

import android.content.Context;
import android.os.Vibrator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import dji.common.error.DJIError;
import dji.common.gimbal.CapabilityKey;
import dji.common.gimbal.Rotation;
import dji.common.gimbal.RotationMode;
import dji.common.util.CommonCallbacks;
import dji.common.util.DJIParamCapability;
import dji.log.DJILog;
import dji.sdk.base.BaseProduct;
import dji.sdk.gimbal.Gimbal;
import dji.sdk.sdkmanager.DJISDKManager;
import dji.thirdparty.rx.Observable;
import dji.thirdparty.rx.Subscription;
import dji.ui.R;

import java.util.concurrent.TimeUnit;

/**
 * On-screen joystick for the gimbal. Touch-down shows the point, dragging sets a speed, and a 50
 * ms poll turns that speed into SPEED-mode rotations until hideControl stops it.
 */
public class GimbalControlPointView extends FrameLayout {
    private Subscription pollSubscription;
    /**
     * Offsets in pixels from the touch-down point, not per-move deltas. Holding the finger still
     * keeps the same speed. They are written by onMove and read by the interval callback.
     */
    private float velocityY;
    private float touchDownX;
    private float velocityX;
    private float touchDownY;
    private ImageView pointImage;
    private ImageView moveImage;
    private ImageView arrowImage;
    /**
     * Taken from the arrow image size on showControl. It sets the arrow's show threshold, alpha
     * and scale.
     */
    private int pointWidth = 0;
    private int pointHeight = 0;
    private Vibrator vibrator;
    private Gimbal gimbal;
    /**
     * Built once with SPEED mode and reused, with only yaw and pitch replaced on each call.
     */
    private Rotation.Builder rotationBuilder;

    public GimbalControlPointView(Context context) {
        super(context);
        initViews(context);
    }

    private void updateArrow(float x, float y) {
        float xWithoutDirection = 0;
        if (isYawSupported()) {
            xWithoutDirection = x - touchDownX;
        }
        float yWithoutDirection = y - touchDownY;
        float dist = (float) Math.sqrt(xWithoutDirection * xWithoutDirection + yWithoutDirection * yWithoutDirection);
        // The 0.7 power compresses the distance. For example, a 100 px drag gives about 25 px.
        // With a 40 px arrow width that passes the 24 px (0.6 × 40) threshold below. Alpha becomes
        // about 25/40/3 ≈ 0.21, and scale becomes 1 + 25/400 ≈ 1.06.
        float narrowed = (float) Math.pow(dist, 0.7);
        // The dist < 1 check also protects the divisions by dist and narrowed that follow.
        if (narrowed < pointWidth * 0.6f || dist < 1) {
            arrowImage.setVisibility(GONE);
            return;
        }
        arrowImage.setVisibility(VISIBLE);
        float diminish = narrowed / dist;
        float arrowCenterWithoutDirectionX = xWithoutDirection * diminish;
        float arrowCenterWithoutDirectionY = yWithoutDirection * diminish;
        float arrowLeftTop = touchDownX + arrowCenterWithoutDirectionX - pointWidth / 2;
        float arrowTopLeft = touchDownY + arrowCenterWithoutDirectionY - pointHeight / 2;
        arrowImage.setX(arrowLeftTop);
        arrowImage.setY(arrowTopLeft);
        // alpha
        arrowImage.setAlpha(Math.min(0.7f, narrowed / pointWidth / 3));
        // rotation
        double angle = Math.asin(arrowCenterWithoutDirectionY / narrowed);
        if (arrowCenterWithoutDirectionX < 0) {
            angle = Math.PI - angle;
        }
        angle = Math.toDegrees(angle);
        arrowImage.setRotation((float) angle);
        // scale
        float scale = (float) (1 + Math.min(0.5, narrowed / pointWidth / 10.0));
        arrowImage.setScaleX(scale);
        arrowImage.setScaleY(scale);
    }

    private void startPolling() {
        pollSubscription = Observable.interval(50, TimeUnit.MILLISECONDS)
                .subscribe(tick -> {
                    // Dividing by 16 means a drag under 16 px on both axes sends nothing. Example:
                    // 80 px right and 32 px up gives yaw 5 and pitch 2; y is negated so dragging
                    // up is positive pitch.
                    float vx = velocityX / 16;
                    float vy = -velocityY / 16;
                    if (Math.abs(vx) >= 1 || Math.abs(vy) >= 1) {
                        rotateGimbal(vx, vy);
                    }
                });
    }

    private void rotateGimbal(float x, float y) {
        // An axis that is exactly zero is passed as Float.MAX_VALUE rather than 0.
        float yaw = (x == 0 ? Float.MAX_VALUE : x);
        float pitch = y == 0 ? Float.MAX_VALUE : y;
        Rotation rotation = rotationBuilder
                .yaw(yaw)
                .pitch(pitch)
                .build();

        Gimbal gimbal = getGimbalInstance();
        if (gimbal != null) {
            // A failed rotation is only logged. The next tick sends a new command anyway.
            gimbal.rotate(rotation, new CommonCallbacks.CompletionCallback() {
                @Override
                public void onResult(DJIError djiError) {
                    if (djiError != null) {
                        DJILog.d("GimbalControlPoint", "Gimbal rotation failed: " + djiError);
                    }
                }
            });
        }
    }

    private boolean isYawSupported() {
        Gimbal g = getGimbalInstance();
        // Without a gimbal or capability data, yaw is treated as supported.
        boolean result = true;
        if (g != null && g.getCapabilities() != null) {
            DJIParamCapability adjustYaw = g.getCapabilities().get(CapabilityKey.ADJUST_YAW);
            result = adjustYaw.isSupported();
        }
        return result;
    }

    private Gimbal getGimbalInstance() {
        // The first non-null gimbal is cached. While none is found, every call looks it up again.
        if (gimbal == null) {
            if (DJISDKManager.getInstance() != null) {
                BaseProduct product = DJISDKManager.getInstance().getProduct();
                if (product != null) {
                    gimbal = product.getGimbal();
                }
            }
        }
        return gimbal;
    }

    public void hideControl() {
        // Hides the views and stops the rotations.
        stopPolling();
        // Polling is stopped even when the control is already hidden.
        if (isShowing()) {
            pointImage.setVisibility(GONE);
            moveImage.setVisibility(GONE);
            arrowImage.setVisibility(GONE);
        }
    }

    public void showControl(float x, float y) {
        pointImage.setX(x - pointImage.getWidth() / 2f);
        pointImage.setY(y - pointImage.getHeight() / 2f);

        moveImage.setX(x - moveImage.getWidth() / 2f);
        moveImage.setY(y - moveImage.getHeight() / 2f);
        pointImage.setVisibility(VISIBLE);
        moveImage.setVisibility(VISIBLE);

        touchDownX = x;
        touchDownY = y;

        // Read only while still zero, so a call made before the arrow is laid out (width 0) is
        // retried on the next showControl.
        if (pointWidth == 0) {
            pointWidth = arrowImage.getWidth();
            pointHeight = arrowImage.getHeight();
        }
        // start vibration
        vibrator.vibrate(100);
    }

    public void initViews(Context context) {
        inflate(context, R.layout.gimbal_control_point, this);
        pointImage = (ImageView) findViewById(R.id.gimbal_control_point);
        moveImage = (ImageView) findViewById(R.id.gimbal_control_move);
        arrowImage = (ImageView) findViewById(R.id.gimbal_control_arrow);
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        gimbal = getGimbalInstance();
        rotationBuilder = new Rotation.Builder().mode(RotationMode.SPEED);
    }

    public void onMove(float x, float y) {
        // set move point
        if (isYawSupported()) {
            moveImage.setX(x - moveImage.getWidth() / 2f);
        }
        moveImage.setY(y - moveImage.getHeight() / 2f);

        // update arrow
        updateArrow(x, y);

        // start polling the gimbal speed on the first move
        if (pollSubscription == null) {
            // pollSubscription is null again after stopPolling, so each touch sequence starts its
            // own interval.
            startPolling();
        }

        if (isYawSupported()) {
            velocityX = x - touchDownX;
        } else {
            velocityX = 0;
        }
        velocityY = y - touchDownY;
    }

    public boolean isShowing() {
        return pointImage.getVisibility() == VISIBLE;
    }

    public void stopPolling() {
        if (pollSubscription != null && !pollSubscription.isUnsubscribed()) {
            pollSubscription.unsubscribe();
            // Clearing the reference lets the next onMove start a new interval. Zeroing the
            // velocities stops any tick that is already running from sending a stale speed.
            pollSubscription = null;
        }
        velocityX = 0;
        velocityY = 0;
    }
}
