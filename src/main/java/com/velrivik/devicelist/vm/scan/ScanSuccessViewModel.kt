/*
 * Turns a scanned code into a server request and reports the outcome to the screen through
 * LiveData. scanLoginTV and scanJoinFamily follow the same path. Each shows loading and sends its
 * request through a user or home singleton. On success it posts the response body to a result
 * LiveData, and on failure it posts the integer code to a fail LiveData. postValue lets the
 * callbacks deliver from any thread. bindScanDevice sends a bind request for the current family.
 */
package com.velrivik.devicelist.vm.scan

import androidx.lifecycle.MutableLiveData
import com.google.gson.JsonObject
import com.velrivik.base.BaseViewModel
import com.velrivik.base.HttpUICallback
import com.bridedex.core.https.action.IHttpAction
import com.bridedex.device.BrideDexDevice
import com.bridedex.home.BrideDexHome
import com.bridedex.user.BrideDexUser

class ScanSuccessViewModel : BaseViewModel() {

    /**
     * Gets the body of a successful TV login, which may be null if the response carried none.
     */
    val loginTvResultLiveData = MutableLiveData<JsonObject>()

    val joinFamilyResultLiveData = MutableLiveData<JsonObject>()


    /**
     * Gets only the failure code of a join request; the message stays with the callback's base
     * handling.
     */
    val joinFamilyFailLiveData = MutableLiveData<Int>()

    val joinFamilyFailLiveData2 = MutableLiveData<String>()


    /**
     * Gets the failure code of a TV login; the screen sees the code but not the message.
     */
    val loginTvFailLiveData = MutableLiveData<Int>()


    /**
     * Authorizes a TV login with the scanned client id.
     * @param clientId client id read from the scanned code
     */
    fun scanLoginTV(clientId: String) {
        showLoading(true)
        BrideDexUser.getInstance()
            .scanLoginTV(clientId, object : HttpUICallback<JsonObject>() {
                override fun onSuccess(action: IHttpAction, data: JsonObject?) {
                    // The base callback handling runs before the result is published.
                    super.onSuccess(action, data)
                    // postValue is safe from a background callback, but if several values arrive
                    // before dispatch, observers see only the latest one.
                    loginTvResultLiveData.postValue(data)
                }

                override fun onFail(action: IHttpAction, message: String?, code: Int) {
                    super.onFail(action, message, code)
                    loginTvFailLiveData.postValue(code)
                }
            })
    }

    /**
     * Binds the scanned device to the current family.
     */
    fun bindScanDevice() {
        // Only the current family id is real data here: the other arguments are null or empty. The
        // anonymous callback overrides nothing, so the outcome stays in HttpUICallback's default
        // handling.
        BrideDexDevice.getInstance().bindDeviceV2(
            BrideDexHome.getInstance().currFamily().id,
            null,
            "",
            null,
            null,
            null,
            object : HttpUICallback<JsonObject>() {

            })

    }

    fun scanJoinFamily(id: String) {
        showLoading(true)
        // Needs a signed-in user: tsUser is read with !!, so a null user throws before any request
        // is sent.
        BrideDexHome.getInstance().familyQrCodeMemberAdd(id, BrideDexUser.getInstance().tsUser!!.userId, object : HttpUICallback<JsonObject>() {
            override fun onSuccess(action: IHttpAction, data: JsonObject?) {
                super.onSuccess(action, data)
                joinFamilyResultLiveData.postValue(data)
            }

            override fun onFail(action: IHttpAction, message: String?, code: Int) {
                super.onFail(action, message, code)
                joinFamilyFailLiveData.postValue(code)
            }
        })
    }


}
