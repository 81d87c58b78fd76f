package dji.sdk.airlink;

/** Stand-in for the DJI SDK's LightbridgeLink (type only). */
public class LightbridgeLink {
}
