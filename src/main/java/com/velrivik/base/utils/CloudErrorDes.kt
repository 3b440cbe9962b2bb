/*
 * Turns a cloud error code and an optional server message into user-facing text from the base
 * application's resources, and can show that text as a toast.
 */
package com.velrivik.base.utils

import com.velrivik.base.BaseApplication
import com.velrivik.base.R

object CloudErrorDes {

    fun showErrorDes(code: Int, msg: String?) {
        SingleToast.show(BaseApplication.baseApp, getErrorDes(code, msg))
    }

    /**
     * Fixed codes win over msg: -2, -1 and 403 have their own strings, while 404, 405, 502 and
     * every unmatched case share error_404. A positive code with a non-empty msg returns msg, so
     * (500, "busy") gives "busy" but (0, "busy") falls to error_404.
     */
    fun getErrorDes(code: Int, msg: String?): String {
        return when {
            code == -2 -> {
                BaseApplication.baseApp.getString(R.string.error_260)
            }
            code == -1 -> {
                BaseApplication.baseApp.getString(R.string.error_259)
            }
            code == 403 -> {
                BaseApplication.baseApp.getString(R.string.error_403)
            }
            code == 404 -> {
                BaseApplication.baseApp.getString(R.string.error_404)
            }
            code == 405 -> {
                BaseApplication.baseApp.getString(R.string.error_404)
            }
            code == 502 -> {
                BaseApplication.baseApp.getString(R.string.error_404)
            }
            code > 0 && !msg.isNullOrEmpty() -> {
                msg
            }
            else -> {
                BaseApplication.baseApp.getString(R.string.error_404)
            }
        }
    }
}
