/*
 * Reports whether each of three message categories (system, family and device) has at least one
 * entry, as three Boolean LiveData values. init starts three independent asynchronous requests,
 * each asking for page 1 with a page size of 1, because one item is enough to answer the question.
 * On success a non-empty page posts true and an empty page posts false. Any failure posts false.
 * Each LiveData is written only by its own request, and the three answers can arrive in any order.
 */
package com.velrivik.messagecenter.vm

import androidx.lifecycle.MutableLiveData
import com.velrivik.base.BaseListViewModel
import com.velrivik.base.HttpPageUICallback
import com.bridedex.core.entity.TSDevice
import com.bridedex.core.https.action.IHttpAction
import com.bridedex.device.BrideDexDevice
import com.bridedex.device.entity.TSDeviceMessage
import com.bridedex.home.BrideDexHome
import com.bridedex.home.entity.TSFamilyMessage
import com.bridedex.other.BrideDexOther
import com.bridedex.other.entity.TSSystemMessage

class MessageCenterActivityVM : BaseListViewModel<TSDevice>() {

    /**
     * Holds true only after a successful response whose page held at least one system message.
     * Until the first response arrives it has no value.
     */
    val isSystemMessageUnReadLiveData = MutableLiveData<Boolean>()
    val isFamilyMessageUnReadLiveData = MutableLiveData<Boolean>()
    val isDeviceMessageUnReadLiveData = MutableLiveData<Boolean>()

    /**
     * Fires all three checks without waiting between them. Calling it again repeats the requests,
     * and the newest answer overwrites the earlier one.
     */
    fun init() {
        isSystemMessageUnRead()
        isFamilyMessageUnRead()
        isDeviceMessageUnRead()
    }

    private fun isSystemMessageUnRead() {
        // The arguments are page 1 and size 1, so data holds at most one item and emptiness alone
        // decides the flag.
        BrideDexOther.getInstance().unReadSystemMessageList(1, 1, object : HttpPageUICallback<TSSystemMessage>() {
            override fun onFail(action: IHttpAction, message: String?, code: Int) {
                super.onFail(action, message, code)
                // Posting false on failure gives observers a definite value instead of leaving the
                // flag unset.
                isSystemMessageUnReadLiveData.postValue(false)
            }

            override fun onSuccess(action: IHttpAction, totalCount: Int, data: List<TSSystemMessage>) {
                super.onSuccess(action, totalCount, data)
                isSystemMessageUnReadLiveData.postValue(data.isNotEmpty())
            }
        })
    }

    private fun isFamilyMessageUnRead() {
        // Page 1 and size 1 are the third and fourth arguments here, the same positions the list
        // screen uses for page index and page size.
        BrideDexHome.getInstance().familyMessageList(null, 0, 1, 1, object : HttpPageUICallback<TSFamilyMessage>() {
            override fun onFail(action: IHttpAction, message: String?, code: Int) {
                super.onFail(action, message, code)
                isFamilyMessageUnReadLiveData.postValue(false)
            }

            override fun onSuccess(action: IHttpAction, totalCount: Int, data: List<TSFamilyMessage>) {
                super.onSuccess(action, totalCount, data)
                isFamilyMessageUnReadLiveData.postValue(data.isNotEmpty())
            }
        })

    }

    private fun isDeviceMessageUnRead() {
        // Here the page and size come first. The other arguments are passed as they stand.
        BrideDexDevice.getInstance().deviceMessageList(1, 1, 0, null, object : HttpPageUICallback<TSDeviceMessage>() {
            override fun onFail(action: IHttpAction, message: String?, code: Int) {
                super.onFail(action, message, code)
                isDeviceMessageUnReadLiveData.postValue(false)
            }

            override fun onSuccess(action: IHttpAction, totalCount: Int, data: List<TSDeviceMessage>) {
                super.onSuccess(action, totalCount, data)
                isDeviceMessageUnReadLiveData.postValue(data.isNotEmpty())
            }
        })

    }

}
