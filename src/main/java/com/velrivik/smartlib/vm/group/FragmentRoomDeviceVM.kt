/*
 * Loads the device list for one room of the current family and posts it to the inherited listData,
 * leaving out devices whose product id is in the exclusion list. init must run before
 * loadListData, because both request branches read the room and the exclusion list that init sets.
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

class FragmentRoomDeviceVM : BaseListViewModel<TSDevice>() {

    private var mRoomEntity: TSFamilyRoom? = null

    private val filterProductId = arrayListOf<String>()

    /**
     * The ids are appended to any from an earlier call rather than replacing them; a null list
     * leaves the exclusion list unchanged.
     */
    fun init(family: TSFamilyRoom?, filterProductId: ArrayList<String>?) {
        mRoomEntity = family
        filterProductId?.let { this.filterProductId.addAll(it) }
    }

    override fun loadListData(pageIndex: Int) {
        super.loadListData(pageIndex)
        // No room or the default room: load every device of the current family
        if (TextUtils.isEmpty(mRoomEntity?.id) || "DEFAULT" == mRoomEntity?.id) {
            BrideDexDevice.getInstance().familyDeviceList(BrideDexHome.getInstance().currFamily().id, null, null, object : HttpUICallback<List<TSDevice>>() {
                override fun onSuccess(action: IHttpAction, data: List<TSDevice>?) {
                    // Drops each device whose productId is excluded, e.g. exclusions ["a"] with
                    // devices of products "a" and "b" posts only the "b" device; a null response
                    // posts null.
                    listData.postValue(data?.filter { !filterProductId.contains(it.productId) })
                    showLoading(false)
                }
            })
        } else {
            mRoomEntity?.id?.let {
                BrideDexDevice.getInstance().familyDeviceList(BrideDexHome.getInstance().currFamily().id, it, null, object : HttpUICallback<List<TSDevice>>() {
                    override fun onSuccess(action: IHttpAction, data: List<TSDevice>?) {
                        listData.postValue(data?.filter { !filterProductId.contains(it.productId) })
                        showLoading(false)
                    }
                })
            }
        }
    }

}
