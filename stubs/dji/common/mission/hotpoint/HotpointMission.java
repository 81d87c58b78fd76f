package dji.common.mission.hotpoint;

import dji.common.model.LocationCoordinate2D;

/**
 * Stand-in for the DJI SDK's HotpointMission: circle the hotpoint at a radius (m) and altitude (m)
 * with an angular velocity (degrees a second), clockwise or not.
 */
public class HotpointMission {
    private LocationCoordinate2D hotpoint;
    private double altitude;
    private double radius;
    private float angularVelocity;
    private boolean clockwise;

    public LocationCoordinate2D getHotpoint() {
        return hotpoint;
    }

    public void setHotpoint(LocationCoordinate2D hotpoint) {
        this.hotpoint = hotpoint;
    }

    public double getAltitude() {
        return altitude;
    }

    public void setAltitude(double altitude) {
        this.altitude = altitude;
    }

    public double getRadius() {
        return radius;
    }

    public void setRadius(double radius) {
        this.radius = radius;
    }

    public float getAngularVelocity() {
        return angularVelocity;
    }

    public void setAngularVelocity(float angularVelocity) {
        this.angularVelocity = angularVelocity;
    }

    public boolean isClockwise() {
        return clockwise;
    }

    public void setClockwise(boolean clockwise) {
        this.clockwise = clockwise;
    }

    /** Not kept: the stand-in operator always joins the circle at the nearest point, the one value. */
    public void setStartPoint(HotpointStartPoint startPoint) {
    }

    /** Not kept: the stand-in operator always faces the hotpoint, the one value. */
    public void setHeading(HotpointHeading heading) {
    }
}
