package dji.sdk.airlink;

/** Stand-in for the DJI SDK's WiFiLink (type only). */
public class WiFiLink {
}
