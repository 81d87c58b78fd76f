package dji.common.util;

/** Stand-in for the DJI SDK's DJIParamCapability: whether a feature is supported. */
public class DJIParamCapability {
    protected boolean isSupported;

    public DJIParamCapability(boolean isSupported) {
        this.isSupported = isSupported;
    }

    public boolean isSupported() {
        return isSupported;
    }
}
