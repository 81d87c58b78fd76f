/*
 * Holds a waypoint mission's waypoints, count, speeds, finished action and heading mode, all taken
 * from its Builder at build(). The mission copies the builder's list, so later changes to that
 * list do not reach a built mission. Its waypoint count is whatever was set on the builder, not
 * the list's size.
 */
package dji.common.mission.waypoint;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the DJI SDK's WaypointMission: the waypoints and the flight settings, made by its Builder. */
public class WaypointMission {
    private final List<Waypoint> waypointList;
    private final int waypointCount;
    private final float autoFlightSpeed;
    private final float maxFlightSpeed;
    private final WaypointMissionFinishedAction finishedAction;
    private final WaypointMissionHeadingMode headingMode;

    private WaypointMission(Builder b) {
        waypointList = new ArrayList<>(b.waypointList);
        waypointCount = b.waypointCount;
        autoFlightSpeed = b.autoFlightSpeed;
        maxFlightSpeed = b.maxFlightSpeed;
        finishedAction = b.finishedAction;
        headingMode = b.headingMode;
    }

    public List<Waypoint> getWaypointList() {
        return waypointList;
    }

    public int getWaypointCount() {
        return waypointCount;
    }

    public float getAutoFlightSpeed() {
        return autoFlightSpeed;
    }

    public float getMaxFlightSpeed() {
        return maxFlightSpeed;
    }

    public WaypointMissionFinishedAction getFinishedAction() {
        return finishedAction;
    }

    public WaypointMissionHeadingMode getHeadingMode() {
        return headingMode;
    }

    public static class Builder {
        protected int waypointCount;
        protected List<Waypoint> waypointList = new ArrayList<>();
        private float autoFlightSpeed;
        private float maxFlightSpeed;
        private WaypointMissionFinishedAction finishedAction = WaypointMissionFinishedAction.NO_ACTION;
        private WaypointMissionHeadingMode headingMode = WaypointMissionHeadingMode.AUTO;

        /** Keeps the list itself, so later changes to it show in the builder. */
        public Builder waypointList(List<Waypoint> waypointList) {
            this.waypointList = waypointList;
            return this;
        }

        public Builder waypointCount(int waypointCount) {
            this.waypointCount = waypointCount;
            return this;
        }

        public int getWaypointCount() {
            return waypointCount;
        }

        public List<Waypoint> getWaypointList() {
            return waypointList;
        }

        public Builder finishedAction(WaypointMissionFinishedAction finishedAction) {
            this.finishedAction = finishedAction;
            return this;
        }

        public Builder autoFlightSpeed(float autoFlightSpeed) {
            this.autoFlightSpeed = autoFlightSpeed;
            return this;
        }

        public Builder maxFlightSpeed(float maxFlightSpeed) {
            this.maxFlightSpeed = maxFlightSpeed;
            return this;
        }

        public Builder headingMode(WaypointMissionHeadingMode headingMode) {
            this.headingMode = headingMode;
            return this;
        }

        /** Not kept: the stand-in flies straight to the first waypoint. */
        public Builder gotoFirstWaypointMode(WaypointMissionGotoWaypointMode gotoFirstWaypointMode) {
            return this;
        }

        /** Not kept: the stand-in flies straight legs between waypoints. */
        public Builder flightPathMode(WaypointMissionFlightPathMode flightPathMode) {
            return this;
        }

        public WaypointMission build() {
            return new WaypointMission(this);
        }
    }
}
