package dji.sdk.flightcontroller;

/** Stand-in for the DJI SDK's Simulator (type only). */
public class Simulator {
}
