package dji.common.flightcontroller;

/** Stand-in for the DJI SDK's Attitude: pitch, roll and yaw in degrees. */
public class Attitude {
    public final double pitch;
    public final double roll;
    public final double yaw;

    public Attitude(double pitch, double roll, double yaw) {
        this.pitch = pitch;
        this.roll = roll;
        this.yaw = yaw;
    }
}
