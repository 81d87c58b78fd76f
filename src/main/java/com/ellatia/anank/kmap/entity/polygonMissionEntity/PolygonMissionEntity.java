/*
 * Holds one saved polygon mission as a greenDAO active entity: its flight and camera settings as
 * plain fields, plus two to-many relations (way points and PolygonVerEntity rows) that are loaded
 * only when first read. The scalar fields are filled through the full constructor or the setters
 * and carry no checks. The lists, delete, refresh and update all go through the DaoSession stored
 * by __setDaoSession, so that call must come first; without a session each of them throws
 * DaoException. Each loaded list stays cached in its field until its reset method clears it.
 */
package com.ellatia.anank.kmap.entity.polygonMissionEntity;

import com.ellatia.anank.kmap.entity.gen.DaoSession;
import com.ellatia.anank.kmap.entity.gen.PolygonMissionEntityDao;
import com.ellatia.anank.kmap.entity.gen.PolygonVerEntityDao;
import com.ellatia.anank.kmap.entity.gen.PolygonWayPointEntityDao;

import java.util.List;

import org.greenrobot.greendao.DaoException;

public class PolygonMissionEntity {
    /**
     * Boxed so it can be null; it is the value passed to both relation queries, so the lists only
     * match rows stored under this id.
     */
    protected Long id;
    private String taskName;
    private float altitude;//飞行高度
    private float headingOverlap;//航向重叠率
    private float lineOverlap;//旁向重叠率
    private float rotatePitch;//云台俯仰角度
    private float speed;
    private int shootInterval;//拍照间隔时间
    private int currentLine;//任务执行位置
    /**
     * Null means "not loaded yet"; the getter fills it on first call and resetWayPointList sets it
     * back to null.
     */
    private List<PolygonWayPointEntity> wayPointList;
    /**
     * Same null-means-unloaded rule as wayPointList, cleared by resetPolygonVerList.
     */
    private List<PolygonVerEntity> polygonVerList;
    private int lineType;//路线类型
    private double headAngel;//航线角度
    private int foreHeading;//前镜航线
    private int backHeading;//后镜航线
    private int leftHeading;//左镜航线
    private int rightHeading;//右镜航线
    /**
     * Exposed as getIsMultiLine and setIsMultiLine, keeping the "is" prefix in the accessor names.
     */
    private boolean isMultiLine; //判断是否为多方案任务
    /**
     * Used to resolve relations
     */
    private transient DaoSession daoSession;

    /**
     * Used for active entity operations.
     */
    private transient PolygonMissionEntityDao myDao;
    /**
     * Sets every scalar field but neither list nor the session, so a new instance cannot load
     * relations or use delete, refresh or update until __setDaoSession is called. The argument
     * order is fixed: lineType and the four heading ints come after currentLine, not in field
     * order.
     */
    public PolygonMissionEntity(Long id, String taskName, float altitude, float headingOverlap, float lineOverlap, float rotatePitch, float speed, int shootInterval, int currentLine,
                                int lineType, double headAngel, int foreHeading, int backHeading, int leftHeading, int rightHeading, boolean isMultiLine) {
        this.id = id;
        this.taskName = taskName;
        this.altitude = altitude;
        this.headingOverlap = headingOverlap;
        this.lineOverlap = lineOverlap;
        this.rotatePitch = rotatePitch;
        this.speed = speed;
        this.shootInterval = shootInterval;
        this.currentLine = currentLine;
        this.lineType = lineType;
        this.headAngel = headAngel;
        this.foreHeading = foreHeading;
        this.backHeading = backHeading;
        this.leftHeading = leftHeading;
        this.rightHeading = rightHeading;
        this.isMultiLine = isMultiLine;
    }
    /**
     * Leaves numbers at 0, isMultiLine false and every reference, id included, null.
     */
    public PolygonMissionEntity() {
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
    public int getCurrentLine() {
        return this.currentLine;
    }
    public void setCurrentLine(int currentLine) {
        this.currentLine = currentLine;
    }
    /**
     * To-many relationship, resolved on first access (and after reset).
     * Changes to to-many relations are not persisted, make changes to the target entity.
     */
    public List<PolygonWayPointEntity> getWayPointList() {
        // Unlocked fast path: once the list is cached, later calls return it without querying or
        // synchronizing.
        if (wayPointList == null) {
            // Copies the session into a local so the null check and the DAO lookup use the same
            // object even if __setDaoSession runs in between.
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            PolygonWayPointEntityDao targetDao = daoSession.getPolygonWayPointEntityDao();
            // The query runs outside the lock, so two threads may both query; only the first
            // result is kept.
            List<PolygonWayPointEntity> wayPointListNew = targetDao._queryPolygonMissionEntity_WayPointList(id);
            synchronized (this) {
                // Re-checked under the lock so a list that another thread stored first is not
                // replaced, and every caller ends up with the same list object. For example, the
                // first call queries and caches; the second returns the cache; after
                // resetWayPointList the next call queries again.
                if (wayPointList == null) {
                    wayPointList = wayPointListNew;
                }
            }
        }
        return wayPointList;
    }
    /**
     * Resets a to-many relationship, making the next get call to query for a fresh result.
     */
    public synchronized void resetWayPointList() {
        // Synchronized on the same monitor the getter uses when it stores the list, so a reset and
        // a store cannot interleave.
        wayPointList = null;
    }
    /**
     * To-many relationship, resolved on first access (and after reset).
     * Changes to to-many relations are not persisted, make changes to the target entity.
     */
    public List<PolygonVerEntity> getPolygonVerList() {
        // Same lazy, double-checked loading as getWayPointList, using the polygon-vertex DAO and
        // the same id.
        if (polygonVerList == null) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            PolygonVerEntityDao targetDao = daoSession.getPolygonVerEntityDao();
            List<PolygonVerEntity> polygonVerListNew = targetDao
                    ._queryPolygonMissionEntity_PolygonVerList(id);
            synchronized (this) {
                if (polygonVerList == null) {
                    polygonVerList = polygonVerListNew;
                }
            }
        }
        return polygonVerList;
    }
    /**
     * Resets a to-many relationship, making the next get call to query for a fresh result.
     */
    public synchronized void resetPolygonVerList() {
        polygonVerList = null;
    }
    /**
     * Convenient call for AbstractDao#delete(Object).
     * Entity must attached to an entity context.
     */
    public void delete() {
        // myDao is only non-null after __setDaoSession received a non-null session.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }
    /**
     * Convenient call for AbstractDao#refresh(Object).
     * Entity must attached to an entity context.
     */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }
    /**
     * Convenient call for AbstractDao#update(Object).
     * Entity must attached to an entity context.
     */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }
    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Passing null detaches the entity: both fields become null, and the relation getters and
        // active operations then throw.
        myDao = daoSession != null ? daoSession.getPolygonMissionEntityDao() : null;
    }
    public int getLineType() {
        return lineType;
    }
    public void setLineType(int lineType) {
        this.lineType = lineType;
    }
    public double getHeadAngel() {
        return headAngel;
    }
    public void setHeadAngel(double headAngel) {
        this.headAngel = headAngel;
    }
    public int getForeHeading() {
        return foreHeading;
    }
    public void setForeHeading(int foreHeading) {
        this.foreHeading = foreHeading;
    }
    public int getBackHeading() {
        return backHeading;
    }
    public void setBackHeading(int backHeading) {
        this.backHeading = backHeading;
    }
    public int getLeftHeading() {
        return leftHeading;
    }
    public void setLeftHeading(int leftHeading) {
        this.leftHeading = leftHeading;
    }
    public int getRightHeading() {
        return rightHeading;
    }
    public void setRightHeading(int rightHeading) {
        this.rightHeading = rightHeading;
    }

    public boolean getIsMultiLine() {
        return this.isMultiLine;
    }

    public void setIsMultiLine(boolean isMultiLine) {
        this.isMultiLine = isMultiLine;
    }
}
