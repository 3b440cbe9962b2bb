package com.bridedex.core.constant

import android.content.Context
import java.io.File

/**
 * Folders the SDK downloads into, under the app's own files; each path ends with a separator.
 */
object FileConstant {

    fun getUpgradePackageDir(context: Context): String = dir(context, "upgrade")

    fun getReactNativeDir(context: Context): String = dir(context, "reactnative")

    @JvmStatic
    fun getPictureDir(context: Context): String = dir(context, "picture")

    private fun dir(context: Context, name: String): String {
        val dir = File(context.getExternalFilesDir(null) ?: context.filesDir, name)
        dir.mkdirs()
        return dir.absolutePath + File.separator
    }
}
