/*
 * Gives Bluetooth screens helpers that open the system location settings or this app's settings
 * page and report whether location is turned on, using the setting that fits the running Android
 * version.
 */
package com.velrivik.devicelist.vm.add

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.text.TextUtils
import com.velrivik.base.BaseViewModel

abstract class BaseBluetoothActivityVM: BaseViewModel() {
  fun  openLocation(context: Activity){
      val locationIntent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
      context.startActivity(locationIntent)
  }
    fun isOpenLocation(context: Context): Boolean {
        var locationMode: Int
        var locationProviders: String?
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // From KitKat on, location counts as on when LOCATION_MODE is anything but off, and a
            // missing setting counts as off.
            locationMode = try {
                Settings.Secure.getInt(context.contentResolver, Settings.Secure.LOCATION_MODE)
            } catch (e: Settings.SettingNotFoundException) {
                e.printStackTrace()
                Settings.Secure.LOCATION_MODE_OFF
            }
            locationMode != Settings.Secure.LOCATION_MODE_OFF
        } else {
            // Older versions count location as on when the allowed-providers string is non-empty.
            locationProviders = Settings.Secure.getString(
                context.contentResolver,
                Settings.Secure.LOCATION_PROVIDERS_ALLOWED
            )
            !TextUtils.isEmpty(locationProviders)
        }
    }

    fun starAppSetting(activity: Activity) {
        val intent =
            Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        // The package URI opens this app's own details page rather than the app list.
        intent.data = Uri.parse("package:" + activity.packageName)
        activity.startActivity(intent)
    }
}
