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
    private HotpointStartPoint startPoint = HotpointStartPoint.NEAREST;
    private HotpointHeading heading = HotpointHeading.TOWARDS_HOT_POINT;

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

    public HotpointStartPoint getStartPoint() {
        return startPoint;
    }

    public void setStartPoint(HotpointStartPoint startPoint) {
        this.startPoint = startPoint;
    }

    public HotpointHeading getHeading() {
        return heading;
    }

    public void setHeading(HotpointHeading heading) {
        this.heading = heading;
    }
}
