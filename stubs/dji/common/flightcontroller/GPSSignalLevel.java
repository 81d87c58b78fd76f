package dji.common.flightcontroller;

/** Stand-in for the DJI SDK's GPSSignalLevel: NONE without satellites, else LEVEL_0..LEVEL_5. */
public enum GPSSignalLevel {
    LEVEL_0, LEVEL_1, LEVEL_2, LEVEL_3, LEVEL_4, LEVEL_5, NONE
}
