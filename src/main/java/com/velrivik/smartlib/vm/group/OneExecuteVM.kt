/*
 * Backs a one-click-execute screen. It loads an action's details into oneClickGoBeanLV, deletes an
 * action and reports the result through groupDeleteLV, and saves an edited command list, reporting
 * through saveResult. Saving needs the previously loaded OneClickGoBean so that each device
 * command can keep the scene id it had before. Commands are first filled with the device's extAddr
 * and gatewayUid from the device registry, then sent with the current family id.
 */
package com.velrivik.smartlib.vm.group

import androidx.lifecycle.MutableLiveData
import com.google.gson.JsonObject
import com.velrivik.base.BaseApplication
import com.velrivik.base.BaseViewModel
import com.velrivik.base.HttpUICallback
import com.velrivik.smartlib.R
import com.velrivik.tsmartlightlib.BrideDexLightGroup
import com.velrivik.tsmartlightlib.entity.DeviceCmdBean
import com.velrivik.tsmartlightlib.entity.GroupControlBean
import com.velrivik.tsmartlightlib.entity.OneClickGoBean
import com.bridedex.core.https.action.IHttpAction
import com.bridedex.device.BrideDexDevice
import com.bridedex.home.BrideDexHome

class OneExecuteVM : BaseViewModel() {
    /**
     * Receives true after a successful delete and false after a failed one.
     */
    val groupDeleteLV = MutableLiveData<Boolean>()
    val oneClickGoBeanLV = MutableLiveData<OneClickGoBean>()

    /**
     * 删除一键执行
     */
    fun deleteGroup(id: String?) {
        showLoading(true)
        // A null id skips the request, so groupDeleteLV receives no value at all.
        id?.let {
            BrideDexLightGroup.instance.groupControlDel(it, object : HttpUICallback<JsonObject>() {
                override fun onSuccess(action: IHttpAction, data: JsonObject?) {
                    super.onSuccess(action, data)
                    groupDeleteLV.postValue(true)
                    showToast(BaseApplication.baseApp.getString(R.string.common_delete_success))
                }

                override fun onFail(action: IHttpAction, message: String?, code: Int) {
                    super.onFail(action, message, code)
                    groupDeleteLV.postValue(false)
                }
            })
        }
    }

    /**
     * 获取一键执行详情
     */
    fun getOneExecuteInfo(id: String?) {
        showLoading(true)
        id?.let {
            BrideDexLightGroup.instance.oneClickExecuteInfo(
                it,
                object : HttpUICallback<OneClickGoBean>() {
                    override fun onSuccess(action: IHttpAction, data: OneClickGoBean?) {
                        super.onSuccess(action, data)
                        // data may be null here and is posted as it is.
                        oneClickGoBeanLV.postValue(data)
                    }

                    // A failure posts nothing, so observers of oneClickGoBeanLV keep whatever
                    // value they had.
                    override fun onFail(action: IHttpAction, message: String?, code: Int) {
                        super.onFail(action, message, code)
                    }
                })
        }

    }

    val saveResult = MutableLiveData<Boolean>()

    /**
     * 保存一键执行到服务器
     */
    fun saveOneExecute(
        groupDetailsBean: GroupControlBean,
        paramDetailBean: OneClickGoBean,
        cmdList: MutableList<DeviceCmdBean>
    ) {
        // Each command is changed in place, so the caller's cmdList itself carries the mac, uid
        // and scene edits into the request.
        cmdList.forEach { device ->
            var deviceEntity =
                BrideDexDevice.getInstance().getDeviceByDeviceId(device.deviceId!!)
            device.mac = deviceEntity?.extAddr
            device.uid = deviceEntity?.gatewayUid

            // Only the first earlier command for the same device is used; a device with no earlier
            // command keeps its own sceneId and command.
            val findOldDetailBeans =
                paramDetailBean.deviceCmdList?.filter { it.deviceId == device.deviceId }
            if (!findOldDetailBeans.isNullOrEmpty()) {
                val oldDetailBean = findOldDetailBeans[0]
                // The old scene id is carried over only when both the new and old commands have
                // diyInfo entries and the old one has a sceneId.
                if (!device.diyInfoList.isNullOrEmpty() && !oldDetailBean.diyInfoList.isNullOrEmpty()) {
                    val sceneId = oldDetailBean.sceneId
                    if (sceneId != null) {
                        device.sceneId = sceneId
                        //替换表达式
                        var commandStr = device.command
                        // Every ${sceneId} placeholder, matched regardless of case, becomes the
                        // old scene id; with sceneId "12", "run ${SCENEID}" turns into "run 12".
                        commandStr = commandStr?.replace(
                            oldValue = "\${sceneId}",
                            newValue = sceneId,
                            ignoreCase = true
                        )
                        device.command = commandStr
                    }
                }
            }
            //清掉场景名
            device.sceneName = null

        }
        // actionName must be non-null or !! throws before any request is made; only success is
        // handled, so a failed save posts nothing to saveResult.
        BrideDexLightGroup.instance.oneClickExecuteSave(
            id = groupDetailsBean.id,
            familyId = BrideDexHome.getInstance().currFamily().id,
            actionName = groupDetailsBean.actionName!!,
            actionType = groupDetailsBean.actionType,
            deviceCmdList = cmdList,
            callback = object : HttpUICallback<JsonObject>() {
                override fun onSuccess(action: IHttpAction, data: JsonObject?) {
                    super.onSuccess(action, data)
                    showToast(BaseApplication.baseApp.getString(R.string.common_save_success))
                    //保存成功
                    saveResult.postValue(true)
                }
            })
    }

}
