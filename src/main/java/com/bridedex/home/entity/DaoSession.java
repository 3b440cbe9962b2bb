/*
 * Builds the session's single TSFamilyCacheDao from the config that DaoMaster registered, gives it
 * an identity scope of the requested type, and registers it so the generic session methods can
 * route TSFamilyCache entities to it.
 */
package com.bridedex.home.entity;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Holds the family cache DAO for one database session.
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig tSFamilyCacheDaoConfig;

    private final TSFamilyCacheDao tSFamilyCacheDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning gives this session its own copy of the config and its scope; if the DAO class
        // was never registered, get returns null and this line throws.
        tSFamilyCacheDaoConfig = daoConfigMap.get(TSFamilyCacheDao.class).clone();
        tSFamilyCacheDaoConfig.initIdentityScope(type);

        tSFamilyCacheDao = new TSFamilyCacheDao(tSFamilyCacheDaoConfig, this);

        registerDao(TSFamilyCache.class, tSFamilyCacheDao);
    }
    
    /**
     * Empties this session's identity scope, so later loads build fresh objects from the database.
     */
    public void clear() {
        tSFamilyCacheDaoConfig.clearIdentityScope();
    }

    public TSFamilyCacheDao getTSFamilyCacheDao() {
        return tSFamilyCacheDao;
    }

}
