package com.ellatia.anank.kmap.entity;

import com.ellatia.anank.kmap.entity.gen.DaoSession;
import com.ellatia.anank.kmap.entity.gen.TapFlyWayPointEntityDao;

import java.util.List;

import org.greenrobot.greendao.DaoException;

/**
 * Tap-fly mission record stored through greenDAO. taskName is unique: saving a mission again
 * under its name replaces the earlier row. The waypoint list is a to-many relation, loaded
 * lazily through the attached DaoSession.
 */
public class TapFlyMissionEntity {
    protected Long id;
    private String taskName;//任务名称，唯一
    private float altitude;//飞行高度
    private float headingOverlap;//航向重叠率
    private float lineOverlap;//旁向重叠率
    private float rotatePitch;//云台俯仰角度
    private float speed;
    private int shootInterval;//拍照间隔时间
    private List<TapFlyWayPointEntity> wayPointList;
    /**
     * Used to resolve relations
     */
    private transient DaoSession daoSession;
    public TapFlyMissionEntity(Long id, String taskName, float altitude, float headingOverlap, float lineOverlap, float rotatePitch, float speed, int shootInterval) {
        this.id = id;
        this.taskName = taskName;
        this.altitude = altitude;
        this.headingOverlap = headingOverlap;
        this.lineOverlap = lineOverlap;
        this.rotatePitch = rotatePitch;
        this.speed = speed;
        this.shootInterval = shootInterval;
    }
    public TapFlyMissionEntity() {
    }
    public Long getId() {
        return this.id;
    }
    public void setId(Long id) {
        this.id = id;
    }
    public String getTaskName() {
        return this.taskName;
    }
    public void setTaskName(String taskName) {
        this.taskName = taskName;
    }
    public float getAltitude() {
        return this.altitude;
    }
    public void setAltitude(float altitude) {
        this.altitude = altitude;
    }
    public float getHeadingOverlap() {
        return this.headingOverlap;
    }
    public void setHeadingOverlap(float headingOverlap) {
        this.headingOverlap = headingOverlap;
    }
    public float getLineOverlap() {
        return this.lineOverlap;
    }
    public void setLineOverlap(float lineOverlap) {
        this.lineOverlap = lineOverlap;
    }
    public float getRotatePitch() {
        return this.rotatePitch;
    }
    public void setRotatePitch(float rotatePitch) {
        this.rotatePitch = rotatePitch;
    }
    public float getSpeed() {
        return this.speed;
    }
    public void setSpeed(float speed) {
        this.speed = speed;
    }
    public int getShootInterval() {
        return this.shootInterval;
    }
    public void setShootInterval(int shootInterval) {
        this.shootInterval = shootInterval;
    }
    /**
     * To-many relationship, resolved on first access (and after reset).
     * Changes to to-many relations are not persisted, make changes to the target entity.
     */
    public List<TapFlyWayPointEntity> getWayPointList() {
        if (wayPointList == null) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            TapFlyWayPointEntityDao targetDao = daoSession.getTapFlyWayPointEntityDao();
            List<TapFlyWayPointEntity> wayPointListNew = targetDao._queryTapFlyMissionEntity_WayPointList(id);
            synchronized (this) {
                if (wayPointList == null) {
                    wayPointList = wayPointListNew;
                }
            }
        }
        return wayPointList;
    }
    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetWayPointList() {
        wayPointList = null;
    }
    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
    }
}
