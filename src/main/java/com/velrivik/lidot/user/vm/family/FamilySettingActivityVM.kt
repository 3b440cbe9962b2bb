/*
 * Backs the family settings screen for the family held in tsFamily. loadListData fires two
 * independent requests, the member list and the device count, with no ordering between them. While
 * the list loads, the current user's own entry is found, its userType is copied into tsFamily, and
 * the entry is posted to selfLiveData. Renaming and leaving change tsFamily or report through
 * their own LiveData fields. When tsFamily is null, every request sends an empty family id.
 */
package com.velrivik.lidot.user.vm.family

import androidx.lifecycle.MutableLiveData
import com.google.gson.JsonObject
import com.velrivik.base.BaseListViewModel
import com.velrivik.base.HttpUICallback
import com.bridedex.core.callback.HttpFormatCallback
import com.bridedex.core.https.action.IHttpAction
import com.bridedex.device.BrideDexDevice
import com.bridedex.home.BrideDexHome
import com.bridedex.home.entity.TSFamily
import com.bridedex.home.entity.TSFamilyMember
import com.bridedex.user.BrideDexUser

/**
 * 家庭设置
 */
class FamilySettingActivityVM : BaseListViewModel<TSFamilyMember>(){

    /**
     * Set this before loadListData, since every request reads its id.
     */
    var tsFamily : TSFamily? = null
    var selfLiveData = MutableLiveData<TSFamilyMember>()
    var editFamilyNameLiveData = MutableLiveData<String>()
    var leaveFamilyLiveData = MutableLiveData<JsonObject>()
    var unableLeaveFamilyLiveData = MutableLiveData<Boolean>()
    var deviceNumLiveData = MutableLiveData<Int>()

    override fun loadListData(pageIndex: Int) {
        super.loadListData(pageIndex)
        getFamilyMemberList()
        getFamilyDeviceCount()
    }

    private fun getFamilyMemberList(){
        BrideDexHome.getInstance().familyMemberList(tsFamily?.id ?: "", object : HttpUICallback<List<TSFamilyMember>>(listData){
            override fun onSuccess(action: IHttpAction, data: List<TSFamilyMember>?) {
                data?.let {
                    // The current user's member record is found by matching userId; if no entry
                    // matches, nothing is posted.
                    val member = it.find { it.userId == BrideDexUser.getInstance().tsUser?.userId }
                    member?.let {
                        // This stores the user's role on the shared TSFamily object, so later
                        // reads see it without a new request.
                        tsFamily?.userType = it.userType
                        selfLiveData.postValue(it)
                    }
                }
                // super runs last, so selfLiveData is posted before the list is passed on.
                super.onSuccess(action, data)
            }
        })
    }

    fun editFamilyName(familyName:String){
        showLoading(true)
        // A plain HttpFormatCallback is used here, so both branches must hide the loading
        // indicator themselves.
        BrideDexHome.getInstance().editFamilyName(familyName, tsFamily?.id ?: "", object : HttpFormatCallback<JsonObject>(){
            override fun onSuccess(action: IHttpAction, data: JsonObject?) {
                showLoading(false)
                // The local object is renamed so that it matches the server without a reload.
                tsFamily?.familyName = familyName
                editFamilyNameLiveData.postValue(familyName)
            }

            override fun onFail(action: IHttpAction, message: String?, code: Int) {
                showLoading(false)
                message?.let { showToast(it) }
            }
        })
    }

    fun leaveFamily(){
        tsFamily?.apply {
            // A family with flag 0 cannot be left, so no request is sent; a null tsFamily skips
            // this check.
            if (flag == 0){
                unableLeaveFamilyLiveData.postValue(true)
                return
            }
        }

        showLoading(true)
        BrideDexHome.getInstance().leaveFamily(tsFamily?.id ?: "", object : HttpUICallback<JsonObject>(leaveFamilyLiveData){
            override fun onFail(action: IHttpAction, message: String?, code: Int) {
                // Server code 200144 is treated like the local flag-0 case, and other errors use
                // the default handling.
                if (code == 200144){
                    unableLeaveFamilyLiveData.postValue(true)
                } else super.onFail(action, message, code)
            }
        })
    }

    private fun getFamilyDeviceCount(){
        // The count arrives through deviceNumLiveData.
        BrideDexDevice.getInstance().familyDeviceCount(tsFamily?.id ?: "", null, object : HttpUICallback<Int>(deviceNumLiveData){})
    }

}
