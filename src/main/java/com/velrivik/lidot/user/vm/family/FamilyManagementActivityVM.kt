/*
 * Drives the family list screen: loadListData asks BrideDexHome for the user's families, and the
 * other calls add a family, answer an invitation or switch the current family. Each network result
 * is sent to a callback built on one of the LiveData fields, so the screen observes those fields
 * rather than return values.
 */
package com.velrivik.lidot.user.vm.family

import androidx.lifecycle.MutableLiveData
import com.google.gson.JsonObject
import com.velrivik.base.BaseListViewModel
import com.velrivik.base.HttpUICallback
import com.bridedex.home.BrideDexHome
import com.bridedex.home.entity.TSFamily

/**
 * 家庭管理
 */
class FamilyManagementActivityVM : BaseListViewModel<TSFamily>(){

    val familyInviteAcceptLiveData = MutableLiveData<JsonObject>()
    val addFamilyLiveData = MutableLiveData<JsonObject>()

    override fun loadListData(pageIndex: Int) {
        super.loadListData(pageIndex)
        // pageIndex only goes to the base class; the family request takes no page, so each load
        // asks for the whole list.
        BrideDexHome.getInstance().familyList(object : HttpUICallback<List<TSFamily>>(listData) {})
    }

    /**
     * 切换家庭
     */
    fun jumpFamily(family: TSFamily): Boolean {
        // Unlike the other calls, this one is synchronous and returns whatever BrideDexHome
        // reports for the switch.
        return BrideDexHome.getInstance().jumpFamily(family)
    }

    /**
     * 新增家庭
     */
    fun addFamily(familyName: String) {
        showLoading(true)
        // The second argument is an empty list, so the family is created with only a name.
        BrideDexHome.getInstance()
            .addFamily(familyName, ArrayList(), object : HttpUICallback<JsonObject>(addFamilyLiveData) {})
    }

    fun familyInviteAccept(inviteId:String, status:Int){
        showLoading(true)
        // inviteId and status are passed on unchanged; this class gives status no meaning.
        BrideDexHome.getInstance().familyInviteAccept(inviteId, status, object : HttpUICallback<JsonObject>(familyInviteAcceptLiveData){})
    }
}
