/*
 * Keeps one shared database session for the process. init opens the writable "BrideDexCore"
 * database through a DevOpenHelper, wraps it in a DaoMaster and stores the session that master
 * creates. daoSession stays null until init has run. release only drops the weak context reference
 * and leaves the helper, database and session open.
 */
package com.bridedex.core.dao

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import com.bridedex.core.entity.DaoMaster
import com.bridedex.core.entity.DaoSession
import java.lang.ref.WeakReference

class CoreDaoManager {

    private lateinit var mDaoMaster: DaoMaster
    private lateinit var mHelper: DaoMaster.DevOpenHelper
    private lateinit var db: SQLiteDatabase
    /**
     * Null until init runs, so callers must call init before using it.
     */
    var daoSession: DaoSession? = null
        private set

    companion object {
        val instance: CoreDaoManager by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            CoreDaoManager()
        }
    }

    private var mRefContext: WeakReference<Context>? = null

    /**
     * get helper database
     */
    fun init(context: Context) {
        mRefContext = WeakReference(context)
        mHelper = DaoMaster.DevOpenHelper(mRefContext?.get(), "BrideDexCore", null)
        // Opening the writable database creates or upgrades the "BrideDexCore" file, so init does
        // disk work on the calling thread.
        db = mHelper.getWritableDatabase()
        mDaoMaster = DaoMaster(db)
        daoSession = mDaoMaster.newSession()
    }

    fun release() {
        mRefContext?.clear()
        mRefContext = null
    }

}
