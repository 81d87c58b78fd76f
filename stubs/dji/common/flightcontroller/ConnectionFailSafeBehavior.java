package dji.common.flightcontroller;

/** Stand-in for the DJI SDK's ConnectionFailSafeBehavior: what the aircraft does when the link is lost. */
public enum ConnectionFailSafeBehavior {
    GO_HOME
}
