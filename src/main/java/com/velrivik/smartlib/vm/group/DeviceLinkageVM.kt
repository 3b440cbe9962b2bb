/*
 * Loads, saves and deletes a group-control linkage through the shared BrideDexLightGroup instance,
 * and exposes the results as LiveData for a screen to observe. getLinkageInfo and saveLinkageInfo
 * pass their LiveData into HttpUICallback, and their overrides only call super, so what reaches
 * linkageInfoBeanLV and saveLinkageResult depends on that base callback. deleteGroup posts true or
 * false to groupDeleteLV itself. Each request turns the loading indicator on first.
 */
package com.velrivik.smartlib.vm.group

import androidx.lifecycle.MutableLiveData
import com.google.gson.JsonObject
import com.velrivik.base.BaseApplication
import com.velrivik.base.BaseViewModel
import com.velrivik.base.HttpUICallback
import com.velrivik.smartlib.R
import com.velrivik.tsmartlightlib.BrideDexLightGroup
import com.velrivik.tsmartlightlib.entity.LinkageInfoBean
import com.bridedex.core.https.action.IHttpAction
import com.bridedex.home.BrideDexHome

class DeviceLinkageVM: BaseViewModel() {
    val linkageInfoBeanLV = MutableLiveData<LinkageInfoBean>()
    val saveLinkageResult = MutableLiveData<JsonObject>()
    val groupDeleteLV = MutableLiveData<Boolean>()
    fun getLinkageInfo(id:String){
        showLoading(true)
        val groupIml = BrideDexLightGroup.instance
        groupIml.groupControlLinkageInfo(id, object : HttpUICallback<LinkageInfoBean>(linkageInfoBeanLV) {
            @Override
            override fun onSuccess(action: IHttpAction, data: LinkageInfoBean?) {
                super.onSuccess(action, data)
            }

            @Override
            override fun onFail(action: IHttpAction, message: String?, code: Int) {
                super.onFail(action, message, code)
            }
        })
    }
    /**
     * A linkage needs at least one condition and one action. If either list is null or empty, the
     * method returns before showing loading or sending anything, so saveLinkageResult receives
     * nothing.
     */
    fun saveLinkageInfo(linkageInfoBean: LinkageInfoBean){
        val whereLists = linkageInfoBean.whereDeviceCmdList
        if(whereLists.isNullOrEmpty()){
            return
        }
        val executeLists = linkageInfoBean.executeDeviceCmdList
        if (executeLists.isNullOrEmpty()){
            return
        }

        showLoading(true)
        val groupIml = BrideDexLightGroup.instance
        // Saves under the current family's id, with the fixed value 5 placed after the action
        // name, along with the operator and the two lists checked above.
        groupIml.groupControlSaveLinkage(linkageInfoBean.id,BrideDexHome.getInstance().currFamily().id
        ,linkageInfoBean.actionName,5,linkageInfoBean.whereOperator,linkageInfoBean.whereDeviceCmdList,
        linkageInfoBean.executeDeviceCmdList, object : HttpUICallback<JsonObject>(saveLinkageResult) {
            @Override
            override fun onSuccess(action: IHttpAction, data: JsonObject?) {
                super.onSuccess(action, data)
            }

            @Override
            override fun onFail(action: IHttpAction, message: String?, code: Int) {
                super.onFail(action, message, code)
            }
        })
    }
    /**
     * Loading is shown even when id is null, but the request is sent only for a non-null id. On
     * success a toast is shown and then true is posted; on failure false is posted. Both happen
     * after the super call.
     */
    fun deleteGroup(id:String?) {
        showLoading(true)
        id?.let {
            BrideDexLightGroup.instance.groupControlDel(it, object : HttpUICallback<JsonObject>() {
                @Override
                override fun onSuccess(action: IHttpAction, data: JsonObject?) {
                    super.onSuccess(action, data)
                    showToast(BaseApplication.baseApp.getString(R.string.common_delete_success))
                    groupDeleteLV.postValue(true)
                }
                override fun onFail(action: IHttpAction, message: String?, code: Int) {
                    super.onFail(action, message, code)
                    groupDeleteLV.postValue(false)
                }
            })
        }
    }
}
