package dji.common.flightcontroller;

/** Stand-in for the DJI SDK's LocationCoordinate3D: WGS-84 latitude, longitude and altitude (m). */
public class LocationCoordinate3D {
    private double latitude;
    private double longitude;
    private float altitude;

    public LocationCoordinate3D(double latitude, double longitude, float altitude) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.altitude = altitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getAltitude() {
        return altitude;
    }
}
