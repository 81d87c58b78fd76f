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
    private final WaypointMissionFlightPathMode flightPathMode;
    private final WaypointMissionGotoWaypointMode gotoFirstWaypointMode;

    private WaypointMission(Builder b) {
        waypointList = new ArrayList<>(b.waypointList);
        waypointCount = b.waypointCount;
        autoFlightSpeed = b.autoFlightSpeed;
        maxFlightSpeed = b.maxFlightSpeed;
        finishedAction = b.finishedAction;
        headingMode = b.headingMode;
        flightPathMode = b.flightPathMode;
        gotoFirstWaypointMode = b.gotoFirstWaypointMode;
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

    public WaypointMissionFlightPathMode getFlightPathMode() {
        return flightPathMode;
    }

    public WaypointMissionGotoWaypointMode getGotoFirstWaypointMode() {
        return gotoFirstWaypointMode;
    }

    public static class Builder {
        protected int waypointCount;
        protected List<Waypoint> waypointList = new ArrayList<>();
        private float autoFlightSpeed;
        private float maxFlightSpeed;
        private WaypointMissionFinishedAction finishedAction = WaypointMissionFinishedAction.NO_ACTION;
        private WaypointMissionHeadingMode headingMode = WaypointMissionHeadingMode.AUTO;
        private WaypointMissionFlightPathMode flightPathMode = WaypointMissionFlightPathMode.NORMAL;
        private WaypointMissionGotoWaypointMode gotoFirstWaypointMode = WaypointMissionGotoWaypointMode.SAFELY;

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

        public Builder gotoFirstWaypointMode(WaypointMissionGotoWaypointMode gotoFirstWaypointMode) {
            this.gotoFirstWaypointMode = gotoFirstWaypointMode;
            return this;
        }

        public Builder flightPathMode(WaypointMissionFlightPathMode flightPathMode) {
            this.flightPathMode = flightPathMode;
            return this;
        }

        public WaypointMission build() {
            return new WaypointMission(this);
        }
    }
}
