/*
 * A greenDAO session that owns one DAO per entity type: polygon missions, polygon vertices,
 * polygon waypoints, tap-fly missions and tap-fly waypoints. The constructor copies each DAO's
 * configuration from the supplied map and gives each copy an identity scope of the requested type.
 * It then builds each DAO on its copy and registers it under its entity class. Callers get the
 * DAOs through the getters, and clear() empties every identity scope at once.
 */
package com.ellatia.anank.kmap.entity.gen;

import com.ellatia.anank.kmap.entity.TapFlyMissionEntity;
import com.ellatia.anank.kmap.entity.TapFlyWayPointEntity;
import com.ellatia.anank.kmap.entity.polygonMissionEntity.PolygonMissionEntity;
import com.ellatia.anank.kmap.entity.polygonMissionEntity.PolygonVerEntity;
import com.ellatia.anank.kmap.entity.polygonMissionEntity.PolygonWayPointEntity;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {

    /**
     * Per-session copies of the DAO configurations; each holds the identity scope that caches
     * entities loaded through its DAO.
     */
    private final DaoConfig polygonMissionEntityDaoConfig;
    private final DaoConfig polygonVerEntityDaoConfig;
    private final DaoConfig polygonWayPointEntityDaoConfig;
    private final DaoConfig tapFlyMissionEntityDaoConfig;
    private final DaoConfig tapFlyWayPointEntityDaoConfig;

    private final PolygonMissionEntityDao polygonMissionEntityDao;
    private final PolygonVerEntityDao polygonVerEntityDao;
    private final PolygonWayPointEntityDao polygonWayPointEntityDao;
    private final TapFlyMissionEntityDao tapFlyMissionEntityDao;
    private final TapFlyWayPointEntityDao tapFlyWayPointEntityDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning keeps this session's identity scope apart from the shared template config, so
        // two sessions do not share cached entities.
        polygonMissionEntityDaoConfig = daoConfigMap.get(PolygonMissionEntityDao.class).clone();
        polygonMissionEntityDaoConfig.initIdentityScope(type);

        polygonVerEntityDaoConfig = daoConfigMap.get(PolygonVerEntityDao.class).clone();
        polygonVerEntityDaoConfig.initIdentityScope(type);

        polygonWayPointEntityDaoConfig = daoConfigMap.get(PolygonWayPointEntityDao.class).clone();
        polygonWayPointEntityDaoConfig.initIdentityScope(type);

        tapFlyMissionEntityDaoConfig = daoConfigMap.get(TapFlyMissionEntityDao.class).clone();
        tapFlyMissionEntityDaoConfig.initIdentityScope(type);

        tapFlyWayPointEntityDaoConfig = daoConfigMap.get(TapFlyWayPointEntityDao.class).clone();
        tapFlyWayPointEntityDaoConfig.initIdentityScope(type);

        // DAOs are built only after every config has its identity scope, since each DAO takes the
        // identity scope from its config when it is built.
        polygonMissionEntityDao = new PolygonMissionEntityDao(polygonMissionEntityDaoConfig, this);
        polygonVerEntityDao = new PolygonVerEntityDao(polygonVerEntityDaoConfig, this);
        polygonWayPointEntityDao = new PolygonWayPointEntityDao(polygonWayPointEntityDaoConfig, this);
        tapFlyMissionEntityDao = new TapFlyMissionEntityDao(tapFlyMissionEntityDaoConfig, this);
        tapFlyWayPointEntityDao = new TapFlyWayPointEntityDao(tapFlyWayPointEntityDaoConfig, this);

        // Registering by entity class lets the session's generic calls, such as insert or load
        // with an entity, find the matching DAO.
        registerDao(PolygonMissionEntity.class, polygonMissionEntityDao);
        registerDao(PolygonVerEntity.class, polygonVerEntityDao);
        registerDao(PolygonWayPointEntity.class, polygonWayPointEntityDao);
        registerDao(TapFlyMissionEntity.class, tapFlyMissionEntityDao);
        registerDao(TapFlyWayPointEntity.class, tapFlyWayPointEntityDao);
    }
    
    /**
     * Drops the cached entities from every scope, so later loads read fresh rows from the database
     * instead of returning objects already held.
     */
    public void clear() {
        polygonMissionEntityDaoConfig.clearIdentityScope();
        polygonVerEntityDaoConfig.clearIdentityScope();
        polygonWayPointEntityDaoConfig.clearIdentityScope();
        tapFlyMissionEntityDaoConfig.clearIdentityScope();
        tapFlyWayPointEntityDaoConfig.clearIdentityScope();
    }

    public PolygonMissionEntityDao getPolygonMissionEntityDao() {
        return polygonMissionEntityDao;
    }

    public PolygonVerEntityDao getPolygonVerEntityDao() {
        return polygonVerEntityDao;
    }

    public PolygonWayPointEntityDao getPolygonWayPointEntityDao() {
        return polygonWayPointEntityDao;
    }

    public TapFlyMissionEntityDao getTapFlyMissionEntityDao() {
        return tapFlyMissionEntityDao;
    }

    public TapFlyWayPointEntityDao getTapFlyWayPointEntityDao() {
        return tapFlyWayPointEntityDao;
    }

}
