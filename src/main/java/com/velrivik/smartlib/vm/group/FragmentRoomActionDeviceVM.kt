/*
 * Supplies the devices of one room to a paged list screen, leaving out any device whose product id
 * is on a filter list. init must be called before loading, because loadListData reads the room and
 * filter it stores. Each call to init appends to the lists rather than replacing them. A load asks
 * BrideDexDevice for the current family's devices, adding the room id when a specific room is set,
 * and posts the filtered result to listData.
 */
package com.velrivik.smartlib.vm.group

import android.text.TextUtils
import com.velrivik.base.BaseListViewModel
import com.velrivik.base.HttpUICallback
import com.bridedex.core.entity.TSDevice
import com.bridedex.core.https.action.IHttpAction
import com.bridedex.device.BrideDexDevice
import com.bridedex.home.BrideDexHome
import com.bridedex.home.entity.TSFamilyRoom

class FragmentRoomActionDeviceVM : BaseListViewModel<TSDevice>() {

    private var mRoomEntity: TSFamilyRoom? = null
    private val selectDevice: ArrayList<TSDevice> = arrayListOf()
    private val filterProductId: ArrayList<String> = arrayListOf()

    fun init(family: TSFamilyRoom?, devices: ArrayList<TSDevice>?, filterProductId: ArrayList<String>?) {
        mRoomEntity = family
        if (devices != null) {
            selectDevice.addAll(devices)
        }
        if (filterProductId != null) {
            this.filterProductId.addAll(filterProductId)
        }
    }

    override fun loadListData(pageIndex: Int) {
        super.loadListData(pageIndex)
        // No room or the default room: load every device of the current family
        if (TextUtils.isEmpty(mRoomEntity?.id) || "DEFAULT" == mRoomEntity?.id) {
            BrideDexDevice.getInstance().familyDeviceList(
                BrideDexHome.getInstance().currFamily().id, null,
                null, object : HttpUICallback<List<TSDevice>>() {
                    override fun onSuccess(
                        action: IHttpAction, data: List<TSDevice>?
                    ) {
                        // For example, with filterProductId ["p1"], devices with product ids p1
                        // and p2 post only the p2 device. A null response posts null. Loading is
                        // cleared only on success.
                        listData.postValue(data?.filter { t ->
                            !filterProductId.contains(
                                t.productId
                            )
                        })
                        showLoading(false)
                    }
                })
            return
        }
        // The check above already sends a null or empty id to the family-wide branch, so this only
        // unwraps the id for the room request.
        val mRoomId = mRoomEntity?.id ?: return
        BrideDexDevice.getInstance().familyDeviceList(
            BrideDexHome.getInstance().currFamily().id,
            mRoomId,
            null,
            object : HttpUICallback<List<TSDevice>>() {
                override fun onSuccess(
                    action: IHttpAction, data: List<TSDevice>?
                ) {
                    // Same filtering as the family-wide branch, applied to the chosen room's
                    // devices only.
                    listData.postValue(data?.filter { t ->
                        !filterProductId.contains(
                            t.productId
                        )
                    })
                    showLoading(false)
                }
            })
    }
}
