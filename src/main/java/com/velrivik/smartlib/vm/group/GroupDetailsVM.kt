/*
 * Backs a group-control details screen for the current family: it loads a group, compares edits,
 * saves or deletes it, and fetches the scene and colour lists its editors pick from. Every request
 * is asynchronous and reports back through one of the MutableLiveData fields below, so the screen
 * observes those fields rather than reading return values. The exception is getGroupDeviceList,
 * which returns its filtered list directly. isExistColor and compareData are pure helpers that
 * make no request.
 */
package com.velrivik.smartlib.vm.group

import androidx.lifecycle.MutableLiveData

import com.google.gson.JsonObject
import com.velrivik.base.BaseApplication
import com.velrivik.base.BaseViewModel
import com.velrivik.base.HttpUICallback
import com.velrivik.base.utils.CloudErrorDes
import com.velrivik.smartlib.R
import com.velrivik.tsmartlightlib.BrideDexLight
import com.velrivik.tsmartlightlib.BrideDexLightGroup
import com.velrivik.tsmartlightlib.entity.ColourBean
import com.velrivik.tsmartlightlib.entity.DeviceBean
import com.velrivik.tsmartlightlib.entity.GroupControlBean
import com.velrivik.tsmartlightlib.entity.SceneBean
import com.bridedex.core.callback.HttpFormatCallback
import com.bridedex.core.entity.TSDevice
import com.bridedex.core.https.action.IHttpAction
import com.bridedex.device.BrideDexDevice
import com.bridedex.home.BrideDexHome

open class GroupDetailsVM : BaseViewModel() {
    /**
     * saveGroupDetails posts true from its success callback and false from its failure callback;
     * groupDeleteLV gets the same treatment from deleteGroup.
     */
    val saveResult = MutableLiveData<Boolean>()
    /**
     * Passed as the target to the HttpUICallback in getGroupDetails, just as sceneListLV is passed
     * in getSceneList.
     */
    val groupControlBean = MutableLiveData<GroupControlBean>()
    val groupDeleteLV = MutableLiveData<Boolean>()
    val sceneListLV = MutableLiveData<SceneBean>()
    var colorModeLightColourListLiveData: MutableLiveData<List<ColourBean>?> =
        MutableLiveData<List<ColourBean>?>()
    var warmModeLightColourListLiveData: MutableLiveData<List<ColourBean>?> =
        MutableLiveData<List<ColourBean>?>()

    fun getSceneList(productId: String) {
        BrideDexLight.getInstance()
            .lightSceneList(productId, object : HttpUICallback<SceneBean>(sceneListLV) {

            })
    }


    /**
     * Turns each TSDevice into a DeviceBean of its id, extAddr, gatewayUid and lineType, then
     * picks one of two save requests according to the action type.
     */
    fun saveGroupDetails(groupControlBean: GroupControlBean, deviceList: List<TSDevice>){
        showLoading(true)
        val deviceBeanList = mutableListOf<DeviceBean>()
        deviceList.forEach {
            deviceBeanList.add(DeviceBean(it.id, it.extAddr, it.gatewayUid, it.lineType))
        }
        // Type 4 is the only one that also sends diyInfoList. The !! operators throw a
        // NullPointerException before any request when actionName or command is null, or when
        // diyInfoList is null for type 4.
        if (groupControlBean.actionType == 4){
            BrideDexLightGroup.instance.groupDiySave(groupControlBean.id, BrideDexHome.getInstance().currFamily().id, groupControlBean.actionName!!, groupControlBean.actionType, groupControlBean.command!!, deviceBeanList, groupControlBean.diyInfoList!!, object : HttpUICallback<JsonObject>() {
                override fun onSuccess(action: IHttpAction, data: JsonObject?) {
                    super.onSuccess(action, data)
                    showToast(BaseApplication.baseApp.getString(R.string.common_save_success))
                    saveResult.postValue(true)
                }
                override fun onFail(action: IHttpAction, message: String?, code: Int) {
                    super.onFail(action, message, code)
                    saveResult.postValue(false)
                }
            })
        }else{
            BrideDexLightGroup.instance.groupControlSave(groupControlBean.id, BrideDexHome.getInstance().currFamily().id, groupControlBean.actionName!!, groupControlBean.actionType, groupControlBean.command!!, deviceBeanList, object : HttpUICallback<JsonObject>() {
                override fun onSuccess(action: IHttpAction, data: JsonObject?) {
                    super.onSuccess(action, data)
                    showToast(BaseApplication.baseApp.getString(R.string.common_save_success))
                    saveResult.postValue(true)
                }
                override fun onFail(action: IHttpAction, message: String?, code: Int) {
                    super.onFail(action, message, code)
                    saveResult.postValue(false)
                }
            })
        }

    }

    /**
     * Returns synchronously and keeps the order of the family's device list, not of deviceArray;
     * ids with no matching device in the current family are dropped.
     */
    fun getGroupDeviceList(deviceArray: List<String>): List<TSDevice> {
        return BrideDexDevice.getInstance().getDeviceList(BrideDexHome.getInstance().currFamily().id).filter {
            deviceArray.contains(it.id)
        }
    }

    fun getGroupDetails(type: Int, id: String?) {
        showLoading(true)
        // Types 2 and 4 load through sceneGroupControlInfo and every other type through
        // onOffColorInfo; in both branches a null id sends no request.
        when (type) {
            2, 4 -> {
                id?.let { BrideDexLightGroup.instance.sceneGroupControlInfo(it, object : HttpUICallback<GroupControlBean>(groupControlBean) {
                    override fun onSuccess(action: IHttpAction, data: GroupControlBean?) {
                        super.onSuccess(action, data)
                    }
                    override fun onFail(action: IHttpAction, message: String?, code: Int) {
                        super.onFail(action, message, code)
                    }
                }) }
            }
            else -> {
                id?.let { BrideDexLightGroup.instance.onOffColorInfo(it, object : HttpUICallback<GroupControlBean>(groupControlBean) {
                    override fun onSuccess(action: IHttpAction, data: GroupControlBean?) {
                        super.onSuccess(action, data)
                    }
                    override fun onFail(action: IHttpAction, message: String?, code: Int) {
                        super.onFail(action, message, code)
                    }
                })}
            }
        }
    }

    fun deleteGroup(id: String?) {
        showLoading(true)
        // A null id sends no request, so groupDeleteLV is not posted.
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

    fun colorModeLightColourList() {
        // Argument 0 selects the list posted to colorModeLightColourListLiveData;
        // warmModeLightColourList passes 1 instead. A failure only shows the error through
        // CloudErrorDes and leaves the LiveData untouched.
        BrideDexLight.getInstance()
            .lightColourList(0, object : HttpFormatCallback<MutableList<ColourBean>?>() {
                override fun onSuccess(
                    action: IHttpAction,
                    data: MutableList<ColourBean>?
                ) {
                    colorModeLightColourListLiveData.postValue(data)
                }

                override fun onFail(
                    action: IHttpAction,
                    message: String?,
                    code: Int
                ) {
                    CloudErrorDes.showErrorDes(code, message)
                }
            })
    }

    fun warmModeLightColourList() {
        BrideDexLight.getInstance()
            .lightColourList(1, object : HttpFormatCallback<MutableList<ColourBean>?>() {
                override fun onSuccess(
                    action: IHttpAction,
                    data: MutableList<ColourBean>?
                ) {
                    warmModeLightColourListLiveData.postValue(data)
                }

                override fun onFail(
                    action: IHttpAction,
                    message: String?,
                    code: Int
                ) {
                    CloudErrorDes.showErrorDes(code, message)
                }
            })
    }

    // 判断颜色是否存在
    fun isExistColor(
        colorsList: List<ColourBean>?,
        color: Int
    ): Boolean {
        if (colorsList != null) {
            for (i in colorsList.indices) {
                val colorBean = colorsList[i]
                // Integer.parseInt reads colourValue as a base-10 string and throws
                // NumberFormatException when it is not one.
                val colorValue = Integer.parseInt(colorBean.colourValue)
                // Only the low 24 bits are compared, so alpha is ignored: colourValue "16711680"
                // (0xFF0000) matches color 0xFFFF0000.
                if (0xFFFFFF and colorValue == 0xFFFFFF and color) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * 比较群组控制数据 是否有修改
     *
     * @param data     原始数据
     * @param copyData 修改的数据
     * @return true 有 false 没有
     */
    fun compareData(data: GroupControlBean?, copyData: GroupControlBean): Boolean {
        // With no original data, the edit always counts as a change.
        if (data == null) {
            return true
        }
        var result = data.actionName != copyData.actionName || data.actionType != copyData.actionType
        if (result) {
            return result
        }
        // Every old attribute is checked against every new one, and attributes are paired by their
        // i. For example, old {i=1, v=on} against new {i=1, v=off} returns true. An attribute
        // present in only one list never counts as a change.
        for (i in data.attributeList.indices) {
            for (j in copyData.attributeList.indices) {
                val oldAttributes = data.attributeList[i]
                val newAttributes = copyData.attributeList[j]
                if (oldAttributes.i == newAttributes.i &&
                    oldAttributes.v != newAttributes.v
                ) {
                    return true
                }
            }
        }
        // Reaching this point means result is false.
        return result
    }
}
