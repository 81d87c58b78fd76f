/*
 * Wraps three greenDAO DAOs, for polygon missions, their waypoints and their vertices, all taken
 * from the application's DaoSession when the tool is created. Mission rows are written with
 * insert-or-replace, listed in full or by name, and looked up one at a time by task name. Waypoint
 * and vertex rows belong to a mission through their PolygonMissionId column. The public
 * delete-by-name methods first turn the name into a mission id, then remove only those child rows
 * and leave the mission row in place.
 */
package com.ellatia.anank.kmap.entity.daoTool;

import com.ellatia.anank.kmap.MApplication;
import com.ellatia.anank.kmap.entity.gen.PolygonMissionEntityDao;
import com.ellatia.anank.kmap.entity.gen.PolygonVerEntityDao;
import com.ellatia.anank.kmap.entity.gen.PolygonWayPointEntityDao;
import com.ellatia.anank.kmap.entity.polygonMissionEntity.PolygonMissionEntity;
import com.ellatia.anank.kmap.entity.polygonMissionEntity.PolygonVerEntity;
import com.ellatia.anank.kmap.entity.polygonMissionEntity.PolygonWayPointEntity;

import java.util.ArrayList;
import java.util.List;

public class PolygonMissionDaoTool {
    private PolygonMissionEntityDao missionDao=MApplication.getInstance().getDaoSession().getPolygonMissionEntityDao();
    private PolygonWayPointEntityDao wpDao=MApplication.getInstance().getDaoSession().getPolygonWayPointEntityDao();
    private PolygonVerEntityDao verDao=MApplication.getInstance().getDaoSession().getPolygonVerEntityDao();

    public long insert(PolygonMissionEntity entity){
        // Replaces any row with the same key and returns the row id of the stored entity.
        return missionDao.insertOrReplace(entity);
    }

    public void insert(List<PolygonMissionEntity>entities){
        missionDao.insertOrReplaceInTx(entities);
    }

    public void delete(PolygonMissionEntity entity){
        missionDao.delete(entity);
    }

    public void update(PolygonMissionEntity entity){
        missionDao.update(entity);
    }

    public List<PolygonMissionEntity> getAll(){
        // Returns a greenDAO LazyList, which loads entities from an open cursor as they are
        // accessed.
        return missionDao.queryBuilder().listLazy();
    }
    public List<String> getAllTaskName(){
        List<PolygonMissionEntity> entities=missionDao.queryBuilder().list();
        List<String> taskNames=new ArrayList<>();
        for(PolygonMissionEntity entity:entities){
            taskNames.add(entity.getTaskName());
        }
        return taskNames;
    }

    /**
     * Keeps missions whose IsMultiLine matches the flag, newest id first. With ids 1, 2 and 3,
     * where 1 and 3 match, the result is [name of 3, name of 1]; no match gives an empty array.
     */
    public String[] getAllTaskNameStr(boolean isMultiLine){
        List<PolygonMissionEntity> entities=missionDao.queryBuilder()
                .where(PolygonMissionEntityDao.Properties.IsMultiLine.eq(isMultiLine))
                .orderDesc(PolygonMissionEntityDao.Properties.Id)
                .listLazy();
        List<String> taskNames=new ArrayList<>();
        for(PolygonMissionEntity entity:entities){
            taskNames.add(entity.getTaskName());
        }
        String[] taskNameStr=new String[taskNames.size()];
        taskNames.toArray(taskNameStr);

        return taskNameStr;
    }

    /**
     * greenDAO unique() returns null when no mission has the name and throws when more than one
     * does.
     */
    public PolygonMissionEntity getOneByTaskName(String name){
        return missionDao.queryBuilder()
                .where(PolygonMissionEntityDao.Properties.TaskName.eq(name))
                .unique();
    }

    public void insertWPList(List<PolygonWayPointEntity>WPs){
        wpDao.insertOrReplaceInTx(WPs);
    }
    public void insertVerList(List<PolygonVerEntity> Vers){
        verDao.insertOrReplaceInTx(Vers);
    }


    private Long getMissionIdByTaskName(String name){
        return  getOneByTaskName(name)!=null?getOneByTaskName(name).getId():null;
    }

    private void deleteWPByMissionId(Long ID){
        wpDao.deleteInTx(wpDao.queryBuilder().where(PolygonWayPointEntityDao.Properties.PolygonMissionId.eq(ID)).list());
    }

    private void deleteVerByMissionId(Long ID){
        verDao.deleteInTx(verDao.queryBuilder().where(PolygonVerEntityDao.Properties.PolygonMissionId.eq(ID)).list());
    }

    /**
     * Does nothing when no mission has this name; otherwise the id lookup runs again, and then the
     * waypoints are removed in one transaction.
     */
    public void deleteWPByTaskName(String taskName){
        if (getMissionIdByTaskName(taskName)!=null)
        deleteWPByMissionId(getMissionIdByTaskName(taskName));
    }
    public void deleteVerByTaskName(String taskName){
        if (getMissionIdByTaskName(taskName)!=null)
        deleteVerByMissionId(getMissionIdByTaskName(taskName));
    }
}
