package com.bridedex.device.dao

import android.content.Context
import android.database.sqlite.SQLiteDatabase

import com.bridedex.device.entity.DaoMaster
import com.bridedex.device.entity.DaoSession

import java.lang.ref.WeakReference

import kotlin.LazyThreadSafetyMode

class DeviceDaoManager {

    var daoSession: DaoSession? = null
        private set
    private lateinit var db: SQLiteDatabase
    private lateinit var daoMaster: DaoMaster
    private lateinit var helper: DaoMaster.DevOpenHelper

    private var refContext: WeakReference<Context>? = null

    companion object{
        /**
         * The SYNCHRONIZED lazy gives every thread the same single instance, created on first
         * access.
         */
        val instance: DeviceDaoManager by lazy (LazyThreadSafetyMode.SYNCHRONIZED){
            DeviceDaoManager()
        }
    }

    /**
     * Opens the writable "BrideDexDevice" database and builds the session. Until this runs,
     * daoSession is null.
     */
    fun init(context: Context) {
        refContext = WeakReference(context)
        helper = DaoMaster.DevOpenHelper(refContext?.get(), "BrideDexDevice", null)
        db = helper.writableDatabase
        daoMaster = DaoMaster(db)
        daoSession = daoMaster.newSession()
    }

    /**
     * Only drops the context reference. The helper, database and session stay as they are, and
     * daoSession keeps the same session.
     */
    fun release() {
        refContext?.clear()
        refContext = null
    }

}
