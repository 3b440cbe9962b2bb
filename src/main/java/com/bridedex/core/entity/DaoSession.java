/*
 * Binds one greenDAO session to a database. For each of the two entity DAOs it clones the shared
 * config, gives the copy an identity scope of the requested type, creates the DAO and registers it
 * under its entity class.
 */
package com.bridedex.core.entity;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig tSCountryDaoConfig;
    private final DaoConfig tSUserDaoConfig;

    private final TSCountryDao tSCountryDao;
    private final TSUserDao tSUserDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>,
            DaoConfig> daoConfigMap) {
        super(db);

        // The config is cloned so that initIdentityScope sets the scope on this session's copy and
        // not on the shared map entry.
        tSCountryDaoConfig = daoConfigMap.get(TSCountryDao.class).clone();
        tSCountryDaoConfig.initIdentityScope(type);

        tSUserDaoConfig = daoConfigMap.get(TSUserDao.class).clone();
        tSUserDaoConfig.initIdentityScope(type);

        tSCountryDao = new TSCountryDao(tSCountryDaoConfig, this);
        tSUserDao = new TSUserDao(tSUserDaoConfig, this);

        registerDao(TSCountry.class, tSCountryDao);
        registerDao(TSUser.class, tSUserDao);
    }
    
    /**
     * Empties both identity scopes, so entities cached by this session are dropped.
     */
    public void clear() {
        tSCountryDaoConfig.clearIdentityScope();
        tSUserDaoConfig.clearIdentityScope();
    }

    public TSCountryDao getTSCountryDao() {
        return tSCountryDao;
    }

    public TSUserDao getTSUserDao() {
        return tSUserDao;
    }

}
