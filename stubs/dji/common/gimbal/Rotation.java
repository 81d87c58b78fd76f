package dji.common.gimbal;

/**
 * Stand-in for the DJI SDK's gimbal Rotation: a mode, an angle (ABSOLUTE_ANGLE, degrees) or speed
 * (SPEED, degrees a second) per axis, Float.MAX_VALUE leaving an axis alone, and a time in seconds.
 */
public class Rotation {
    private final RotationMode mode;
    private final float pitch;
    private final float roll;
    private final float yaw;
    private final double time;

    private Rotation(Builder b) {
        mode = b.mode;
        pitch = b.pitch;
        roll = b.roll;
        yaw = b.yaw;
        time = b.time;
    }

    public RotationMode getMode() {
        return mode;
    }

    public float getPitch() {
        return pitch;
    }

    public float getRoll() {
        return roll;
    }

    public float getYaw() {
        return yaw;
    }

    public double getTime() {
        return time;
    }

    public static final class Builder {
        private RotationMode mode = RotationMode.ABSOLUTE_ANGLE;
        private float pitch = Float.MAX_VALUE;
        private float roll = Float.MAX_VALUE;
        private float yaw = Float.MAX_VALUE;
        // a speed command lasts one tenth of a second unless told otherwise
        private double time = 0.1;

        public Builder mode(RotationMode mode) {
            this.mode = mode;
            return this;
        }

        public Builder pitch(float pitch) {
            this.pitch = pitch;
            return this;
        }

        public Builder roll(float roll) {
            this.roll = roll;
            return this;
        }

        public Builder yaw(float yaw) {
            this.yaw = yaw;
            return this;
        }

        public Builder time(double time) {
            this.time = time;
            return this;
        }

        public Rotation build() {
            return new Rotation(this);
        }
    }
}
