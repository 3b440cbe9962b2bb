/*
 * Lists the current family's group controls, offers the fixed set of group types a user can
 * create, and runs a group on demand. getGroupList posts the server list to listData. executeGroup
 * only shows a toast on success. getAddGroupAction and getFamily return their values directly and
 * send no request.
 */
package com.velrivik.smartlib.vm.group

import android.content.Context

import androidx.lifecycle.MutableLiveData

import com.google.gson.JsonObject
import com.velrivik.base.BaseApplication
import com.velrivik.base.BaseViewModel
import com.velrivik.base.HttpUICallback
import com.velrivik.base.R
import com.velrivik.smartlib.bean.GroupDesBean
import com.velrivik.tsmartlightlib.BrideDexLightGroup
import com.velrivik.tsmartlightlib.entity.GroupControlBean
import com.bridedex.core.callback.HttpFormatCallback
import com.bridedex.core.https.action.IHttpAction
import com.bridedex.home.BrideDexHome
import com.bridedex.home.entity.TSFamily

class GroupVM : BaseViewModel() {
    val listData = MutableLiveData<MutableList<GroupControlBean>>()

    fun getGroupList() {
        BrideDexLightGroup.instance
            .groupControlList(null, BrideDexHome.getInstance().currFamily().id, object : HttpFormatCallback<MutableList<GroupControlBean>>() {
                override fun onSuccess(action: IHttpAction, data: MutableList<GroupControlBean>?) {
                    listData.postValue(data)
                }

                override fun onFail(action: IHttpAction, message: String?, code: Int) {

                }
            })
    }

    /**
     * Builds four options with type codes 0, 1, 3 and 5, each with a title, a description and an
     * icon taken from the base module's resources. The list is rebuilt on every call.
     */
    fun getAddGroupAction(context: Context): MutableList<GroupDesBean> {
        val actionTypeList = mutableListOf<GroupDesBean>()
        actionTypeList.add(GroupDesBean(0, context.getString(R.string.device_list_all_on_off), context.getString(R.string.device_list_all_des), R.drawable.group_list_all_icon))
        actionTypeList.add(GroupDesBean(1, context.getString(R.string.device_list_that_move_light_toning), context.getString(R.string.device_list_that_move_light_toning_des), R.drawable.group_list_color_icon))
        actionTypeList.add(GroupDesBean(3, context.getString(R.string.device_list_one_click), context.getString(R.string.device_list_one_click_des), R.drawable.group_list_execute_icon))
        actionTypeList.add(GroupDesBean(5, context.getString(R.string.device_list_device_linkage), context.getString(R.string.device_list_device_linkage_des), R.drawable.group_list_control_icon))
        return actionTypeList
    }

    fun executeGroup(id: String){
        // Only success gives the user feedback here, the smart_scene_execute toast; failures go
        // only through the base HttpUICallback handling.
        BrideDexLightGroup.instance.groupControlExecute(id, object : HttpUICallback<JsonObject>() {
            override fun onSuccess(action: IHttpAction, data: JsonObject?) {
                super.onSuccess(action, data)
                showToast(BaseApplication.baseApp.getString(R.string.smart_scene_execute))
            }
            override fun onFail(action: IHttpAction, message: String?, code: Int) {
                super.onFail(action, message, code)
            }
        })
    }

    /**
     * Returns the same family object that every request in this class uses for its family id.
     */
    fun getFamily():TSFamily{
        return BrideDexHome.getInstance().currFamily()
    }
}
