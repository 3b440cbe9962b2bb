/*
 * Holds the family and member context for a member-management screen and sends add, edit and
 * delete member requests through BrideDexHome. Each request first turns on the loading state, then
 * passes an HttpUICallback built on its own LiveData, so observers see the add, edit and delete
 * results separately. Set tsFamily before adding or deleting members, because a null family is
 * sent as an empty id.
 */
package com.velrivik.lidot.user.vm.family

import androidx.lifecycle.MutableLiveData

import com.google.gson.JsonObject
import com.velrivik.base.BaseViewModel
import com.velrivik.base.HttpUICallback
import com.bridedex.home.BrideDexHome
import com.bridedex.home.entity.TSFamily
import com.bridedex.home.entity.TSFamilyMember

class AccountAddMemberActivityVM : BaseViewModel() {

    /**
     * 家庭
     */
    var tsFamily:TSFamily? = null

    /**
     * 添加成员结果返回
     */
    val accountAddMemberLiveData = MutableLiveData<JsonObject>()

    /**
     * 家庭成员
     */
    var tsFamilyMember:TSFamilyMember? = null

    /**
     * 修改成员名称或权限结果返回
     */
    val editNameOrTypeLiveData: MutableLiveData<JsonObject> = MutableLiveData<JsonObject>()

    /**
     * 删除成员结果返回
     */
    val deleteMemberLiveData: MutableLiveData<JsonObject> = MutableLiveData<JsonObject>()

    /**
     * 添加成员
     */
    fun accountAddMember(account:String,nickname:String,userType: Int){
        showLoading(true)
        BrideDexHome.getInstance().addFamilyAccMember(tsFamily?.id?:"",account,nickname,userType,object : HttpUICallback<JsonObject>(accountAddMemberLiveData){})
    }

    /**
     * 编辑成员名称和权限
     */
    fun editNameOrType(member:TSFamilyMember,nickname: String?, userType: Int?){
        showLoading(true)
        // Unlike the add and delete requests, this one takes the family id from the member itself
        // rather than from tsFamily, so it works even when tsFamily was never set.
        BrideDexHome.getInstance().editNameOrType(member.familyId,member.userId,nickname,userType,object : HttpUICallback<JsonObject>(editNameOrTypeLiveData){})
    }

    /**
     * 删除成员
     */
    fun deleteMember(memberAccount:String){
        showLoading(true)
        BrideDexHome.getInstance().removeFamilyMember(tsFamily?.id?:"",memberAccount,object : HttpUICallback<JsonObject>(deleteMemberLiveData){})
    }
}
