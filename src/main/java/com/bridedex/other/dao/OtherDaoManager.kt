/*
 * Opens the "BrideDexOther" greenDAO database in writable mode and hands out a session for DAO
 * access. init must run first, since daoSession stays null until it does. release only drops the
 * context reference and leaves the helper, database and session fields as they were.
 */
package com.bridedex.other.dao

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import com.bridedex.other.entity.DaoMaster
import com.bridedex.other.entity.DaoSession
import java.lang.ref.WeakReference
import kotlin.LazyThreadSafetyMode

/**
 * Process-wide holder for the greenDAO session on the "BrideDexOther" database; the lazy instance is
 * created once, under a lock.
 */
class OtherDaoManager private constructor() {

    companion object {
        private val instanceLazy = lazy(LazyThreadSafetyMode.SYNCHRONIZED) { OtherDaoManager() }
        fun getInstance(): OtherDaoManager = instanceLazy.value
    }

    private lateinit var mHelper: DaoMaster.DevOpenHelper
    private lateinit var db: SQLiteDatabase
    private lateinit var mDaoMaster: DaoMaster
    private var mRefContext: WeakReference<Context>? = null
    /**
     * Any caller can read this, but only init sets it, and a second init replaces it with a new
     * session.
     */
    var daoSession: DaoSession? = null
        private set

    fun init(context: Context) {
        mRefContext = WeakReference(context)
        mHelper = DaoMaster.DevOpenHelper(mRefContext?.get(), "BrideDexOther", null)
        db = mHelper.writableDatabase
        mDaoMaster = DaoMaster(db)
        daoSession = mDaoMaster.newSession()
    }

    fun release() {
        if (null != mRefContext) {
            mRefContext?.clear()
            mRefContext = null
        }
    }

}
