/*
 * Holds one stored polygon corner as a plain bean; a polygon is rebuilt by loading its rows and
 * sorting them by order.
 */
package com.ellatia.anank.kmap.entity.polygonMissionEntity;

/**
 * Polygon vertex row stored through greenDAO, in map (GCJ-02) coordinates; order keeps the
 * outline sequence and polygonMissionId points at the owning PolygonMissionEntity.
 */
public class PolygonVerEntity {
    /**
     * Boxed so it can be null, as for a row not yet written.
     */
    protected Long id;
    private double latitude;
    private double longitude;
    private int order;//顶点顺序
    /**
     * Vertices point at a polygon mission by id; the bean itself does not check that the mission
     * exists.
     */
    private Long polygonMissionId;//所属任务id
    /**
     * Takes every field in declaration order, so a row read back can be built in one call.
     */
    public PolygonVerEntity(Long id, double latitude, double longitude, int order, Long polygonMissionId) {
        this.id = id;
        this.latitude = latitude;
        this.longitude = longitude;
        this.order = order;
        this.polygonMissionId = polygonMissionId;
    }
    public PolygonVerEntity() {
    }
    public Long getId() {
        return this.id;
    }
    public void setId(Long id) {
        this.id = id;
    }
    /**
     * Already in map coordinates, so it can be given to AMap without conversion, unlike the
     * waypoint rows.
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
    public Long getPolygonMissionId() {
        return this.polygonMissionId;
    }
    public void setPolygonMissionId(Long polygonMissionId) {
        this.polygonMissionId = polygonMissionId;
    }
}
