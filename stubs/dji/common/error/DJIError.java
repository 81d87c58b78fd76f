package dji.common.error;

/** Stand-in for the DJI SDK's DJIError: an error with a description; null stands for success. */
public class DJIError {
    public static final DJIError COMMON_EXECUTION_FAILED = new DJIError("Execution failed in the current state");
    public static final DJIError COMMON_PARAM_INVALID = new DJIError("Parameter invalid");
    public static final DJIError COMMON_DISCONNECTED = new DJIError("Aircraft disconnected");

    protected String description;

    protected DJIError(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        return description;
    }
}
