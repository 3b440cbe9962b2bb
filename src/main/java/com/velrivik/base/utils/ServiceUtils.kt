/*
 * Reports whether a service with the given class name appears among the running services that
 * ActivityManager returns.
 */
package com.velrivik.base.utils

import android.app.ActivityManager
import android.content.Context
import android.util.Log

object ServiceUtils {
    //判断服务是否运行--后台
    fun isServiceRunning(mContext: Context, className: String?): Boolean {
        var isRunning = false
        // getRunningServices is asked for at most 30 entries, so a matching service beyond those
        // is not found.
        val activityManager = mContext.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val serviceList = activityManager
            .getRunningServices(30)

        if (serviceList.isEmpty()) {
            return false
        }
        val size = serviceList.size
        for (i in 0 until size) {
            Log.i("ServiceLog", serviceList[i].service.className + " " + className)
            // Exact match on the full class name; a null className never matches, giving false.
            if (serviceList[i].service.className == className) {
                isRunning = true
                break
            }
        }
        return isRunning
    }
}
