package dji.sdk.airlink;

/** Stand-in for the DJI SDK's AirLink: the stand-in aircraft links over Lightbridge, not WiFi. */
public class AirLink {
    private final LightbridgeLink lightbridgeLink = new LightbridgeLink();

    public WiFiLink getWiFiLink() {
        return null;
    }

    public LightbridgeLink getLightbridgeLink() {
        return lightbridgeLink;
    }
}
