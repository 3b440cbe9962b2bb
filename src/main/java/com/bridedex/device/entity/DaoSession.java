/*
 * Gives one unit of work over the database: it holds one DAO for each entity type, each with its
 * own identity scope. The constructor clones the shared configs from DaoMaster, sets their scope
 * type, builds the DAOs on those clones and registers each DAO against its entity class. That
 * registration lets the base session's generic insert, load and delete calls find the right DAO
 * from an entity's class.
 */
package com.bridedex.device.entity;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig tSDeviceListCacheDaoConfig;
    private final DaoConfig tSProductCategoryBigDaoConfig;
    private final DaoConfig tSProductClassifyDaoConfig;
    private final DaoConfig tSRnVersionDaoConfig;

    private final TSDeviceListCacheDao tSDeviceListCacheDao;
    private final TSProductCategoryBigDao tSProductCategoryBigDao;
    private final TSProductClassifyDao tSProductClassifyDao;
    private final TSRnVersionDao tSRnVersionDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning gives this session its own identity scope, so cached entities are not shared
        // with other sessions made from the same DaoMaster.
        tSDeviceListCacheDaoConfig = daoConfigMap.get(TSDeviceListCacheDao.class).clone();
        tSDeviceListCacheDaoConfig.initIdentityScope(type);

        tSProductCategoryBigDaoConfig = daoConfigMap.get(TSProductCategoryBigDao.class).clone();
        tSProductCategoryBigDaoConfig.initIdentityScope(type);

        tSProductClassifyDaoConfig = daoConfigMap.get(TSProductClassifyDao.class).clone();
        tSProductClassifyDaoConfig.initIdentityScope(type);

        tSRnVersionDaoConfig = daoConfigMap.get(TSRnVersionDao.class).clone();
        tSRnVersionDaoConfig.initIdentityScope(type);

        // The configs must be prepared before this point, because each DAO keeps the config it is
        // handed, including its scope.
        tSDeviceListCacheDao = new TSDeviceListCacheDao(tSDeviceListCacheDaoConfig, this);
        tSProductCategoryBigDao = new TSProductCategoryBigDao(tSProductCategoryBigDaoConfig, this);
        tSProductClassifyDao = new TSProductClassifyDao(tSProductClassifyDaoConfig, this);
        tSRnVersionDao = new TSRnVersionDao(tSRnVersionDaoConfig, this);

        // Maps entity classes to DAOs so the base session's generic methods, given an entity, can
        // dispatch to the matching DAO.
        registerDao(TSDeviceListCache.class, tSDeviceListCacheDao);
        registerDao(TSProductCategoryBig.class, tSProductCategoryBigDao);
        registerDao(TSProductClassify.class, tSProductClassifyDao);
        registerDao(TSRnVersion.class, tSRnVersionDao);
    }
    
    /**
     * Empties the identity caches, so the next load of any entity reads fresh rows from the
     * database instead of returning cached objects.
     */
    public void clear() {
        tSDeviceListCacheDaoConfig.clearIdentityScope();
        tSProductCategoryBigDaoConfig.clearIdentityScope();
        tSProductClassifyDaoConfig.clearIdentityScope();
        tSRnVersionDaoConfig.clearIdentityScope();
    }

    public TSDeviceListCacheDao getTSDeviceListCacheDao() {
        return tSDeviceListCacheDao;
    }

    public TSProductCategoryBigDao getTSProductCategoryBigDao() {
        return tSProductCategoryBigDao;
    }

    public TSProductClassifyDao getTSProductClassifyDao() {
        return tSProductClassifyDao;
    }

    public TSRnVersionDao getTSRnVersionDao() {
        return tSRnVersionDao;
    }

}
