/*
 * Binds a device described by a scanned share payload to the current family, then remembers its
 * uid on the device. bindDevice derives the uid, sends the bind request and hands the result to
 * familyDeviceBindLiveData through HttpUICallback. Only a success callback leads to saveDeviceUid,
 * which appends the uid to a comma-separated list kept in SPHelper.
 */
package com.velrivik.devicelist.vm.add

import android.os.CountDownTimer
import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import com.google.gson.JsonObject
import com.velrivik.base.BaseViewModel
import com.velrivik.base.HttpUICallback
import com.velrivik.base.bean.QRSharePayload
import com.velrivik.base.utils.SPHelper
import com.bridedex.core.https.action.IHttpAction
import com.bridedex.core.utils.MD5
import com.bridedex.device.BrideDexDevice
import com.bridedex.home.BrideDexHome

class JHZXBindVM : BaseViewModel() {

  val familyDeviceBindLiveData: MutableLiveData<JsonObject?> = MutableLiveData()

  val familyDeviceBindLiveDataError: MutableLiveData<String?> = MutableLiveData()

  // 以 productId + mac 的 MD5 作为 uid 绑定到当前家庭
  fun bindDevice(payload: QRSharePayload) {
    // The uid is the MD5 of the lowercased productId followed by the lowercased mac, so payloads
    // that differ only in letter case give the same uid.
    val uid =
      MD5.encryptMD5(payload.productId.lowercase() + payload.mac.lowercase())
    BrideDexDevice.getInstance().bindDeviceV2(BrideDexHome.getInstance().currFamily().id, null,
            uid, null, null, null,
            object : HttpUICallback<JsonObject>(familyDeviceBindLiveData) {
              override fun onSuccess(action: IHttpAction, data: JsonObject?) {
                // The base callback handles the result first; the uid is stored only after the
                // server reports success, so a failed bind leaves the stored list unchanged.
                super.onSuccess(action, data)
                saveDeviceUid(uid)
              }
            })
  }

  /**
   * 保存deviceUid
   */
  fun saveDeviceUid(uid: String) {
    val historyDeviceUid = SPHelper.getDeviceUid()
    // An empty stored value takes the uid alone, which avoids a leading comma; otherwise it is
    // appended, e.g. "a1" then "b2" gives "a1,b2". No duplicate check is made.
    if (!TextUtils.isEmpty(historyDeviceUid)) {
      SPHelper.setDeviceUid(StringBuffer().append(historyDeviceUid).append(",").append(uid).toString())
    } else {
      SPHelper.setDeviceUid(uid)
    }
  }

  private var mTimer: CountDownTimer? = null

  fun cancelCountdown() {
    mTimer?.cancel()
  }
}
