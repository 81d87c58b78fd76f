/*
 * Single obstacle indicator driven by setDistance rather than by update. A distance strictly
 * between 0 and 6 shows the icon, text and warning image. The icon level is LEVEL_2 below 3 and
 * LEVEL_1 from 3 up. Any other distance hides them.
 */
package dji.ui.internal;

import android.support.annotation.IdRes;
import android.support.annotation.MainThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import dji.common.flightcontroller.ObstacleDetectionSector;
import dji.common.flightcontroller.ObstacleDetectionSectorWarning;

public class ObstacleSingleDistanceView extends ObstacleDistanceView {
    private ImageView iconImage;
    private ImageView warningImage;

    private int level;
    private boolean inRange;

    public ObstacleSingleDistanceView(@IdRes int iconImageView, @IdRes int distanceTextView, @IdRes int warningImageView, View parentView) {
        iconImage = (ImageView) parentView.findViewById(iconImageView);
        this.distanceText = (TextView) parentView.findViewById(distanceTextView);
        warningImage = (ImageView) parentView.findViewById(warningImageView);
    }

    @MainThread
    @Override
    public void hideAll() {
        iconImage.setVisibility(View.GONE);
        distanceText.setVisibility(View.GONE);
        warningImage.setVisibility(View.GONE);
    }

    @MainThread
    private void showContent() {
        iconImage.setVisibility(View.VISIBLE);
        distanceText.setVisibility(View.VISIBLE);
        warningImage.setVisibility(View.VISIBLE);
    }

    @Override
    public void update(ObstacleDetectionSector[] sectors) {
        // empty implementation
    }

    @Override
    public void setDistance(double distance) {
        super.setDistance(distance);
        // The range check uses the raw value passed in, before unit conversion. Example: 2.5 is in
        // range at LEVEL_2, 4.0 is in range at LEVEL_1, and 6.0 or 0 is out of range.
        if (distance <= 0.0
                || distance >= 6.0) {
            // When out of range, level keeps its last in-range value.
            inRange = false;
        } else {
            inRange = true;
            if (distance < 3.0) {
                level = ObstacleDetectionSectorWarning.LEVEL_2.value();
            } else {
                level = ObstacleDetectionSectorWarning.LEVEL_1.value();
            }
        }
    }

    @MainThread
    @Override
    public void updateText() {
        super.updateText();
        // The level is applied even when the views are about to be hidden.
        iconImage.setImageLevel(level);
        if (inRange) {
            showContent();
        } else {
            hideAll();
        }
    }
}
