/*
 * Loads the current family's room list into listData through an HttpUICallback that targets
 * listData, so the callback class does the posting.
 */
package com.velrivik.devicelist.vm.device

import android.util.Log

import com.velrivik.base.BaseListViewModel
import com.velrivik.base.HttpUICallback
import com.bridedex.home.BrideDexHome
import com.bridedex.home.entity.TSFamily
import com.bridedex.home.entity.TSFamilyRoom

/**
 * 家庭房间列表VM
 */
class FragmentFamilyRoomVM : BaseListViewModel<TSFamilyRoom>() {

    /**
     * 获取当前家庭 entity
     * @return TSFamily
     */
    fun getFamily(): TSFamily {
        return BrideDexHome.getInstance().currFamily()
    }

    /**
     * 刷新列表数据加载下一页数据
     * @param pageIndex 分页index
     */
    override fun loadListData(pageIndex: Int) {
        super.loadListData(pageIndex)
        Log.i("TAG", "loadListData" + getFamily().id)
        // pageIndex is not sent, so every load fetches the full room list for the current family
        // id.
        BrideDexHome.getInstance().familyRoomList(getFamily().id,
            object : HttpUICallback<List<TSFamilyRoom>>(listData) {})
    }
}
