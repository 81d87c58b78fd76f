package dji.common.model;

import java.io.Serializable;

/** Stand-in for the DJI SDK's LocationCoordinate2D: a WGS-84 latitude and longitude in degrees. */
public class LocationCoordinate2D implements Serializable {
    private final double latitude;
    private final double longitude;

    public LocationCoordinate2D(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
