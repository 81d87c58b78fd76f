package dji.common.mission.waypoint;

import dji.common.model.LocationCoordinate2D;

/** Stand-in for the DJI SDK's Waypoint: a WGS-84 point with altitude (m), heading (degrees) and photo interval (s). */
public class Waypoint {
    public LocationCoordinate2D coordinate;
    public float altitude;
    public int heading;
    public float shootPhotoTimeInterval;

    public Waypoint(double latitude, double longitude, float altitude) {
        this.coordinate = new LocationCoordinate2D(latitude, longitude);
        this.altitude = altitude;
    }
}
