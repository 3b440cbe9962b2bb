/*
 * Supplies BaseListViewModel with the current family's light groups, and separately fetches one
 * product's component info into deviceComponentLV.
 */
package com.velrivik.devicelist.vm.group

import android.text.TextUtils
import android.util.Log
import androidx.lifecycle.MutableLiveData
import com.velrivik.base.BaseListViewModel
import com.velrivik.base.HttpUICallback
import com.velrivik.tsmartlightlib.BrideDexLight
import com.velrivik.tsmartlightlib.BrideDexLightGroup
import com.velrivik.tsmartlightlib.entity.ComponentEntity
import com.velrivik.tsmartlightlib.entity.GroupBean
import com.bridedex.core.https.action.IHttpAction
import com.bridedex.home.BrideDexHome
import com.bridedex.home.entity.TSFamily

class SameTypeGroupVM : BaseListViewModel<GroupBean>() {

    var deviceComponentLV = MutableLiveData<ComponentEntity?>()
    /**
     * pageIndex is only logged and passed to super. Each call requests the whole group list, sets
     * total to its size and posts it to listData; a null response posts nothing.
     */
    override fun loadListData(pageIndex: Int) {
        super.loadListData(pageIndex)
        Log.i("GroupLog", "loadListData pageIndex == $pageIndex")
        BrideDexLightGroup.instance.groupList(getFamily().id,object: HttpUICallback<List<GroupBean>>() {
            override fun onSuccess(action: IHttpAction, data: List<GroupBean>?) {
                super.onSuccess(action, data)
                if (data != null) {
                    total = data.size
                    listData.postValue(data)
                }
            }

            override fun onFail(action: IHttpAction, message: String?, code: Int) {
                super.onFail(action, message, code)
            }
        })

    }

    private fun getFamily(): TSFamily = BrideDexHome.getInstance().currFamily()
    /**
     * 获取设备的具体功能组件。
     *
     * @param productId 产品Id
     */
    fun getDeviceComponent(productId: String){
        // An empty productId returns before loading is shown, so deviceComponentLV receives no
        // value.
        if (TextUtils.isEmpty(productId))
            return
        showLoading(true)
        BrideDexLight.getInstance().getProductComponentInfo(productId,object : HttpUICallback<ComponentEntity>(deviceComponentLV) {})
    }
}
