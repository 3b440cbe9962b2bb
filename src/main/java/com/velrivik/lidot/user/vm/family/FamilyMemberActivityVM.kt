/*
 * Edits one family member: the caller first sets tsFamilyMember, and each method then sends a
 * request with that member's familyId and userId. Results come back through the LiveData fields.
 * The edit-name and user-type calls post the value the caller sent, not data from the server.
 */
package com.velrivik.lidot.user.vm.family

import androidx.lifecycle.MutableLiveData
import com.google.gson.JsonObject
import com.velrivik.base.BaseViewModel
import com.velrivik.base.HttpUICallback
import com.bridedex.core.https.action.IHttpAction
import com.bridedex.home.BrideDexHome
import com.bridedex.home.entity.TSFamily
import com.bridedex.home.entity.TSFamilyMember

class FamilyMemberActivityVM : BaseViewModel(){

    /**
     * Must be set before any method is called; while it is null, apply is skipped, so nothing
     * happens, and no loading or error is shown.
     */
    var tsFamilyMember : TSFamilyMember? = null
    var tsFamily : TSFamily? = null
    val editMemberNameLiveData = MutableLiveData<String>()
    val setUserTypeLiveData = MutableLiveData<Boolean>()
    val removeMemberLiveData = MutableLiveData<JsonObject>()

    fun editMemberName(memberName:String){
        tsFamilyMember?.apply {
            showLoading(true)
            // Inside apply, familyId and userId are the member's own fields.
            BrideDexHome.getInstance().editFamilyMemberName(memberName, familyId, userId, object : HttpUICallback<JsonObject>(){
                override fun onSuccess(action: IHttpAction, data: JsonObject?) {
                    super.onSuccess(action, data)
                    // The name posted is the one just sent, and only after a successful reply.
                    editMemberNameLiveData.postValue(memberName)
                }
            })
        }
    }

    fun setUserType(checked: Boolean){
        tsFamilyMember?.apply {
            showLoading(true)
            // The flag is inverted: checked true sends 0 and false sends 1. For example, ticking
            // the box sends type 0.
            BrideDexHome.getInstance().setFamilyUserType(userId, familyId, if (checked) 0 else 1 , object : HttpUICallback<JsonObject>(){
                override fun onSuccess(action: IHttpAction, data: JsonObject?) {
                    super.onSuccess(action, data)
                    setUserTypeLiveData.postValue(checked)
                }
            })
        }
    }

    fun removeMember(){
        tsFamilyMember?.apply {
            showLoading(true)
            // The removal result reaches the screen through removeMemberLiveData.
            BrideDexHome.getInstance().removeFamilyMember(familyId, userId, object : HttpUICallback<JsonObject>(removeMemberLiveData){})
        }
    }
}
