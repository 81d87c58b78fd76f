/*
 * Wraps the greenDAO DAOs for tap-fly missions and their waypoints, both taken from the
 * application's DaoSession when the tool is created. Missions are stored with insert-or-replace
 * and found by task name. Waypoints link to a mission through TapFlyMissionId, so deleting
 * waypoints by name first turns the name into an id and leaves the mission row itself untouched.
 */
package com.ellatia.anank.kmap.entity.daoTool;

import com.ellatia.anank.kmap.MApplication;
import com.ellatia.anank.kmap.entity.TapFlyMissionEntity;
import com.ellatia.anank.kmap.entity.TapFlyWayPointEntity;
import com.ellatia.anank.kmap.entity.gen.TapFlyMissionEntityDao;
import com.ellatia.anank.kmap.entity.gen.TapFlyWayPointEntityDao;

import java.util.ArrayList;
import java.util.List;

public class TapFlyMissionDaoTool {
    private TapFlyMissionEntityDao missionDao =MApplication.getInstance().getDaoSession().getTapFlyMissionEntityDao();
    private TapFlyWayPointEntityDao wpDao= MApplication.getInstance().getDaoSession().getTapFlyWayPointEntityDao();


    public long insert(TapFlyMissionEntity entity){
        return missionDao.insertOrReplace(entity);
    }

    public void insert(List<TapFlyMissionEntity>entities){
        missionDao.insertOrReplaceInTx(entities);
    }

    public void delete(TapFlyMissionEntity entity){
        missionDao.delete(entity);
    }

    public void update(TapFlyMissionEntity entity){
        missionDao.update(entity);
    }



    public List<TapFlyMissionEntity> getAll(){
        return missionDao.queryBuilder().listLazy();
    }

    private List<String> getAllTaskName(){
        // Skips missions whose name is empty, and under SQL's <> a null name is skipped as well.
        // Results come newest id first.
        List<TapFlyMissionEntity> entities= missionDao.queryBuilder()
                .where(TapFlyMissionEntityDao.Properties.TaskName.notEq(""))
                .orderDesc(TapFlyMissionEntityDao.Properties.Id)
                .listLazy();
        List<String> taskNames=new ArrayList<>();
        for(TapFlyMissionEntity entity:entities){
            taskNames.add(entity.getTaskName());
        }
        return taskNames;
    }

    /**
     * Copies the filtered, newest-first names into an array; when no mission has a name the array
     * is empty.
     */
    public String[] getAllTaskNameStr(){
        List<String> taskName=getAllTaskName();
        String[] taskNameStr=new String[taskName.size()];
        taskName.toArray(taskNameStr);
        return taskNameStr;
    }

    /**
     * Returns null when no mission has the name; greenDAO unique() throws if several do.
     */
    public TapFlyMissionEntity getOneByTaskName(String name){
        return missionDao.queryBuilder()
                .where(TapFlyMissionEntityDao.Properties.TaskName.eq(name))
                .unique();
    }

    public void insertWPList(List<TapFlyWayPointEntity>WPList){
        wpDao.insertOrReplaceInTx(WPList);
    }

    private Long getMissionIdByTaskName(String name){
        return  getOneByTaskName(name)!=null?getOneByTaskName(name).getId():null;
    }

    private void deleteWPByMissionId(Long ID){
        wpDao.deleteInTx(wpDao.queryBuilder().where(TapFlyWayPointEntityDao.Properties.TapFlyMissionId.eq(ID)).list());
    }

    /**
     * A name with no mission does nothing; otherwise all of that mission's waypoints are deleted
     * in one transaction.
     */
    public void deleteWPByTaskName(String taskName){
        if (getMissionIdByTaskName(taskName)!=null)
            deleteWPByMissionId(getMissionIdByTaskName(taskName));
    }
}
