/*
 * Holds one waypoint row of a polygon mission as a plain bean, with one field per stored column.
 */
package com.ellatia.anank.kmap.entity.polygonMissionEntity;

/**
 * Polygon-mission waypoint row stored through greenDAO. Coordinates are WGS-84; order keeps the
 * route sequence and polygonMissionId points at the owning PolygonMissionEntity.
 */
public class PolygonWayPointEntity {
    /**
     * Boxed so it can be null, as for a row not yet written.
     */
    protected Long id;
    private float altitude;//飞行高度
    private int heading;//飞行器朝向
    private double latitude;
    private double longitude;
    /**
     * Nothing here checks that values are unique or gapless; sort by this value to rebuild the
     * flight order.
     */
    private int order;//航点顺序
    private int shootInterval;//拍照间隔时间
    /**
     * Links the row to its mission by id only; the bean does not check that the mission exists.
     */
    private Long polygonMissionId;//所属任务id
    /**
     * Takes every field in declaration order, so a row read back can be built in one call.
     */
    public PolygonWayPointEntity(Long id, float altitude, int heading, double latitude, double longitude, int order, int shootInterval, Long polygonMissionId) {
        this.id = id;
        this.altitude = altitude;
        this.heading = heading;
        this.latitude = latitude;
        this.longitude = longitude;
        this.order = order;
        this.shootInterval = shootInterval;
        this.polygonMissionId = polygonMissionId;
    }
    /**
     * Leaves every field at its default (null ids, zeros), to be filled through setters before
     * saving.
     */
    public PolygonWayPointEntity() {
    }
    public Long getId() {
        return this.id;
    }
    public void setId(Long id) {
        this.id = id;
    }
    public float getAltitude() {
        return this.altitude;
    }
    public void setAltitude(float altitude) {
        this.altitude = altitude;
    }
    public int getHeading() {
        return this.heading;
    }
    public void setHeading(int heading) {
        this.heading = heading;
    }
    /**
     * WGS-84, unlike the polygon vertices, which stay in map coordinates; convert with
     * transform2Mars before drawing.
     */
    public double getLatitude() {
        return this.latitude;
    }
    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }
    public double getLongitude() {
        return this.longitude;
    }
    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
    public int getOrder() {
        return this.order;
    }
    public void setOrder(int order) {
        this.order = order;
    }
    public int getShootInterval() {
        return this.shootInterval;
    }
    public void setShootInterval(int shootInterval) {
        this.shootInterval = shootInterval;
    }
    public Long getPolygonMissionId() {
        return this.polygonMissionId;
    }
    public void setPolygonMissionId(Long polygonMissionId) {
        this.polygonMissionId = polygonMissionId;
    }
}
