/*
 * Drives group creation and editing. It fetches the current family's groupable devices and
 * flattens them into a list of Int section markers, each followed by the devices of one productId.
 * It then saves or edits groups through BrideDexLightGroup. getDeviceFormGroupBean maps an
 * existing group's members back onto that flattened list, so it expects the list that
 * getGroupableDevices posts. The save and edit flags are only ever posted as true.
 */
package com.velrivik.devicelist.vm.group

import androidx.lifecycle.MutableLiveData
import com.google.gson.JsonObject
import com.velrivik.base.BaseViewModel
import com.velrivik.base.HttpUICallback
import com.velrivik.tsmartlightlib.BrideDexLightGroup
import com.velrivik.tsmartlightlib.entity.DeviceBean
import com.velrivik.tsmartlightlib.entity.GroupBean
import com.bridedex.core.https.action.IHttpAction
import com.bridedex.device.BrideDexDevice
import com.bridedex.device.entity.TSGroupableDevice
import com.bridedex.home.BrideDexHome
import com.bridedex.home.entity.TSFamily

class SelectGroupableDeviceVM : BaseViewModel() {
    //获取可以用于分组的设备
    val groupableDevicesDataLiveData = MutableLiveData<List<Any>>()

    //被选中的设备列表
    val selectDevicesDataLiveData = MutableLiveData<List<TSGroupableDevice>>()

    //保存分组
    val saveGroupLD = MutableLiveData<Boolean>()

    //编辑分组设备
    val editGroupDeviceLD = MutableLiveData<Boolean>()

    /**
     * 获取用于分组的设备
     * @param groupId   分组id
     * @param abstractId    抽象产品id
     */
    fun getGroupableDevices(groupId: String? = null, abstractId: String? = null) {
        showLoading(true)
        BrideDexDevice.getInstance().getGroupableDeviceList(
            getFamily().id, groupId, abstractId, object :
                HttpUICallback<MutableList<TSGroupableDevice>?>() {
                override fun onSuccess(action: IHttpAction, data: MutableList<TSGroupableDevice>?) {
                    super.onSuccess(action, data)
                    // 遍历原始列表，根据 productId 进行分类
                    val list = ArrayList<Any>()

                    // Devices are bucketed by productId, and each bucket keeps the server order.
                    val categorizedDevices =
                        HashMap<String, ArrayList<TSGroupableDevice>>()
                    var size = 1
                    data?.forEach { device ->
                        if (categorizedDevices.containsKey(device.productId)) {
                            categorizedDevices[device.productId]?.add(device)
                        } else {
                            categorizedDevices[device.productId] = arrayListOf(device)
                        }
                    }

                    // Each bucket is emitted as a running number starting at 1, followed by its
                    // devices. Bucket order follows HashMap iteration rather than server order:
                    // A(p1), B(p2), C(p1) yields [1, A, C, 2, B] or [1, B, 2, A, C].
                    for ((_, curList) in categorizedDevices) {
                        list.add(size)
                        size += 1
                        for (dt in curList) {
                            list.add(dt)
                        }
                    }


                    // A null response still posts an empty list.
                    groupableDevicesDataLiveData.postValue(list)
                }

                override fun onFail(action: IHttpAction, message: String?, code: Int) {
                    super.onFail(action, message, code)
                }
            })
    }

    /**
     * 保存分组
     * @param groupName 设备分组名
     * @param devices   保存分组的设备列表
     */
    fun saveGroup(groupName: String, devices: List<TSGroupableDevice>) {
        // An empty selection returns before any loading or request.
        if (devices.isEmpty()) return
        showLoading(true)
        val deviceBeans = ArrayList<DeviceBean>()
        var abstractId = ""
        var lineType = 0
        // The abstractId and lineType sent with the group come from the last device in the list;
        // earlier devices only add their DeviceBean.
        for (device: TSGroupableDevice in devices) {
            deviceBeans.add(DeviceBean(device.id, device.extAddr, device.gatewayUid,device.lineType))
            abstractId = device.abstractId
            lineType = device.lineType

        }
        BrideDexLightGroup.instance.addGroup(getFamily().id, groupName, abstractId,lineType,deviceBeans,object :
            HttpUICallback<JsonObject?>() {
            override fun onSuccess(action: IHttpAction, data: JsonObject?) {
                super.onSuccess(action, data)
                // saveGroupLD is posted only on success and receives no value on failure.
                saveGroupLD.postValue(true)
            }

        })
    }

    private fun getFamily(): TSFamily = BrideDexHome.getInstance().currFamily()

    /**
     * 获取设备的组对象
     * @param list  可用于分组的设备列表
     * @param groupBean   在本地分组的组合对象信息
     */
    fun getDeviceFormGroupBean(list: List<Any>, groupBean: GroupBean) {
        val selectedDevices = ArrayList<TSGroupableDevice>()
        groupBean.devices?.forEach { device: DeviceBean ->
            val item = list.firstOrNull { item -> item is TSGroupableDevice && item.extAddr == device.mac }
            if (item is TSGroupableDevice) selectedDevices.add(
                item as TSGroupableDevice
            )
        }
        selectDevicesDataLiveData.postValue(selectedDevices)
    }

    /**
     * 编辑分组
     * @param groupBean  分组对象
     * @param selectedDevice  选中的对象列表
     */
    fun editGroupBean(groupBean: GroupBean, selectedDevice: List<TSGroupableDevice>) {
        val devices = ArrayList<DeviceBean>()
        selectedDevice.forEach { device ->
            devices.add(DeviceBean(device.id, device.extAddr, device.gatewayUid))
        }
        // A group with a null id sends no request, and editGroupDeviceLD receives no value.
        groupBean.id?.let {
            BrideDexLightGroup.instance.groupEdit(it, null, devices, object :
                HttpUICallback<JsonObject>() {
                override fun onSuccess(action: IHttpAction, data: JsonObject?) {
                    super.onSuccess(action, data)
                    editGroupDeviceLD.postValue(true)
                }
            })
        }
    }


}
