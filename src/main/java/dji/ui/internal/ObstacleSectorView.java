/*
 * Shows obstacle sectors in three states: inactive (everything hidden), safe (only the center
 * image) and warning (sector images, outer image and nearest distance). update only records state
 * from the sector data. updateText then applies that state to the views on the main thread, so
 * update must be followed by updateText before anything changes on screen.
 */
package dji.ui.internal;

import android.support.annotation.IdRes;
import android.support.annotation.MainThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import dji.common.flightcontroller.ObstacleDetectionSector;

public class ObstacleSectorView extends ObstacleDistanceView {
    private ImageView[] sectorImages;
    private ImageView outerImage;
    private ImageView centerImage;
    /**
     * One image level per sector, matched by index to sectorImages.
     */
    private int[] warningLevels;

    private boolean hasWarning;
    /**
     * False until the first update. Until then updateText hides everything, and hideAll sets it
     * back to false.
     */
    private boolean isActive;

    public ObstacleSectorView(@IdRes int[] sectorImageViews, @IdRes int sectorDistanceTextView,
                              @IdRes int outerImageView, @IdRes int centerImageView, View mainView) {

        sectorImages = new ImageView[sectorImageViews.length];
        for (int i = 0; i < sectorImageViews.length; i++) {
            sectorImages[i] = (ImageView) mainView.findViewById(sectorImageViews[i]);
        }
        this.distanceText = (TextView) mainView.findViewById(sectorDistanceTextView);
        outerImage = (ImageView) mainView.findViewById(outerImageView);
        centerImage = (ImageView) mainView.findViewById(centerImageView);

        warningLevels = new int[sectorImageViews.length];
    }

    @MainThread
    private void showSafeState() {
        centerImage.setVisibility(View.VISIBLE);
        distanceText.setVisibility(View.GONE);
        outerImage.setVisibility(View.GONE);
        for (ImageView sectorImage: sectorImages) {
            sectorImage.setVisibility(View.GONE);
        }
    }

    @MainThread
    private void showWarningState() {
        centerImage.setVisibility(View.GONE);
        distanceText.setVisibility(View.VISIBLE);
        outerImage.setVisibility(View.VISIBLE);
        for (ImageView sectorImage: sectorImages) {
            sectorImage.setVisibility(View.VISIBLE);
        }
    }

    private void setSafe() {
        hasWarning = false;
        isActive = true;
    }

    private void setWarning() {
        hasWarning = true;
        isActive = true;
    }

    @MainThread
    @Override
    public void hideAll() {
        isActive = false;
        centerImage.setVisibility(View.GONE);
        distanceText.setVisibility(View.GONE);
        outerImage.setVisibility(View.GONE);
        for (ImageView sectorImage : sectorImages) {
            sectorImage.setVisibility(View.GONE);
        }
    }

    @Override
    public void update(ObstacleDetectionSector[] sectors) {
        if (sectors != null && sectors.length > 0) {
            setWarning();
            // Starting at Integer.MAX_VALUE lets the first sector always win. Example: distances
            // 4.2, 1.8 and 3.0 give 1.8.
            float minDistance = Integer.MAX_VALUE;
            for (int i = 0; i < sectors.length; i++) {
                if (sectors[i].getObstacleDistanceInMeters() < minDistance) {
                    minDistance = sectors[i].getObstacleDistanceInMeters();
                }
                int value = sectors[i].getWarningLevel().value();
                // Levels outside 0 to 5 are skipped, so that index keeps its previous level.
                if (value >= 0 && value < 6) {
                    warningLevels[i] = value;
                }
            }
            super.setDistance(minDistance);
        } else {
            // Null or empty sector data counts as safe and leaves the old distance and levels
            // unchanged.
            setSafe();
        }
    }

    @MainThread
    @Override
    public void updateText() {
        // The text is written first, even when the state below hides it.
        super.updateText();
        if (!isActive) {
            // hide all images
            hideAll();
        } else {
            if (!hasWarning) {
                // safe state
                showSafeState();
            } else {
                // warning
                showWarningState();
                for (int i = 0; i < warningLevels.length; i++) {
                    if (i >= sectorImages.length) break;
                    sectorImages[i].setImageLevel(warningLevels[i]);
                }
            }
        }
    }
}
