/*
 * Lazily creates one process-wide DaoManager. On init it opens the writable database and keeps a
 * single session on it for callers to share.
 */
package com.bridedex.tcp.tcp.db;

import android.content.Context;

import com.bridedex.tcp.tcp.entity.DaoMaster;
import com.bridedex.tcp.tcp.entity.DaoSession;

/**
 * The tcp SDK's database "BrideDexTcp" (saved Wi-Fi access points). Call init before
 * getDaoSession, which stays null until then.
 */
public class DaoManager {

    private static DaoManager daoManager = null;
    private DaoSession daoSession;

    public static DaoManager getInstance() {
        // The outer check skips the lock once the instance exists. The inner check stops two
        // threads that both passed the outer one from each making an instance.
        if (daoManager == null) {
            synchronized (DaoManager.class) {
                if (daoManager == null) {
                    daoManager = new DaoManager();
                }
            }
        }
        return daoManager;
    }

    private DaoManager() {

    }

    public void init(Context context) {
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(context, "BrideDexTcp", null);
        daoSession = new DaoMaster(helper.getWritableDatabase()).newSession();
    }

    public DaoSession getDaoSession() {
        return daoSession;
    }
}
