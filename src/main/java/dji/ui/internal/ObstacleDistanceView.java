/*
 * Base for obstacle distance readouts. Subclasses store a distance through setDistance and later
 * show it with updateText on the main thread. The display unit and its label are static, so all
 * instances share them.
 */
package dji.ui.internal;

import android.support.annotation.MainThread;
import android.widget.TextView;

import dji.common.flightcontroller.ObstacleDetectionSector;
import dji.ui.util.UnitUtils;

import java.util.Locale;

public abstract class ObstacleDistanceView {

    private static UnitUtils.UnitType unit = UnitUtils.UnitType.METRIC;
    private static String unitLabel = UnitUtils.getUnitLabel(unit);

    protected TextView distanceText;

    private float distance;

    /**
     * Already stored distances are not converted again. The new unit applies from the next
     * setDistance.
     */
    public static void setUnit(UnitUtils.UnitType unit) {
        ObstacleDistanceView.unit = unit;
        unitLabel = UnitUtils.getUnitLabel(ObstacleDistanceView.unit);
    }

    public void setDistance(double distance) {
        this.distance = UnitUtils.convertDistance((float) distance, unit);
    }

    @MainThread
    public void updateText() {
        // One decimal using the default locale's separator. For example, 2.46 shows as "2.5"
        // followed by the unit label.
        distanceText.setText(String.format(Locale.getDefault(), "%.1f %s", distance, unitLabel));
    }

    @MainThread
    public abstract void hideAll();

    public abstract void update(ObstacleDetectionSector[] sectors);
}
