/*
 * Lists a family's members through the paged list base class and adds a member by account.
 * pageIndex goes only to the base class, and the request always fetches the whole member list of
 * tsFamily into listData, using an empty id when tsFamily is unset.
 */
package com.velrivik.lidot.user.vm.family

import androidx.lifecycle.MutableLiveData

import com.google.gson.JsonObject
import com.velrivik.base.BaseListViewModel
import com.velrivik.base.HttpUICallback
import com.bridedex.home.BrideDexHome
import com.bridedex.home.entity.TSFamily
import com.bridedex.home.entity.TSFamilyMember

class AddMemberActivityVM : BaseListViewModel<TSFamilyMember>() {

    /**
     * 家庭
     */
    var tsFamily:TSFamily? = null

    /**
     * 添加成员结果返回
     */
    val accountAddMemberLiveData = MutableLiveData<JsonObject>()

    /**
     * 加载数据
     */
    override fun loadListData(pageIndex:Int){
        super.loadListData(pageIndex)
        BrideDexHome.getInstance().familyMemberList(tsFamily?.id?:"",object : HttpUICallback<List<TSFamilyMember>>(listData){})
    }

    /**
     * 添加成员
     */
    fun accountAddMember(entity:TSFamilyMember,isAdministrator:Boolean){
        showLoading(true)
        // The phone number is the account when present, otherwise the email. isAdministrator true
        // sends user type 0 and false sends 1.
        BrideDexHome.getInstance().addFamilyAccMember(tsFamily?.id?:"",entity.phone?:entity.email,entity.email,if(!isAdministrator)1 else 0,object : HttpUICallback<JsonObject>(accountAddMemberLiveData){})
    }
}
