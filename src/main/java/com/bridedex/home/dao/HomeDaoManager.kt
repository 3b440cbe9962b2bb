package com.bridedex.home.dao

import android.content.Context
import android.database.sqlite.SQLiteDatabase

import com.bridedex.home.entity.DaoMaster
import com.bridedex.home.entity.DaoSession

/**
 * @Description 家庭数据库管理类
 */
object HomeDaoManager {
    private lateinit var db: SQLiteDatabase
    private lateinit var mHelper: DaoMaster.DevOpenHelper
    private lateinit var mDaoMaster: DaoMaster
    var daoSession: DaoSession? = null
        private set

    /**
     * Call this before reading daoSession, which stays null until then. Opens or creates the
     * BrideDexHome database; calling it again replaces the helper and session.
     */
    fun init(context: Context) {
        mHelper = DaoMaster.DevOpenHelper(context, "BrideDexHome", null)
        db = mHelper.writableDatabase
        mDaoMaster = DaoMaster(db)
        daoSession = mDaoMaster.newSession()
    }
}
