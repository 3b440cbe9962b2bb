/*
 * Gives one session its own DAO for saved access points. The DAO is built from a clone of the
 * master's config, so each session keeps its own identity scope.
 */
package com.bridedex.tcp.tcp.entity;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;


/**
 * Holds the DAO of the saved access points in a single database session.
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig apWifiInfoDaoConfig;

    private final ApWifiInfoDao apWifiInfoDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning keeps the identity-scope cache separate from other sessions. This throws
        // NullPointerException if DaoMaster did not register the DAO class.
        apWifiInfoDaoConfig = daoConfigMap.get(ApWifiInfoDao.class).clone();
        apWifiInfoDaoConfig.initIdentityScope(type);

        apWifiInfoDao = new ApWifiInfoDao(apWifiInfoDaoConfig, this);

        registerDao(ApWifiInfo.class, apWifiInfoDao);
    }
    
    public void clear() {
        // Empties this session's entity cache only; rows in the database are left untouched.
        apWifiInfoDaoConfig.clearIdentityScope();
    }

    public ApWifiInfoDao getApWifiInfoDao() {
        return apWifiInfoDao;
    }

}
