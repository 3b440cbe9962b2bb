/*
 * Backs a personal-center screen: each request goes through a BrideDex singleton with a
 * HttpUICallback built around one of the LiveData fields, so the view observes those fields
 * instead of getting return values. refreshUserInfo starts several of these requests together,
 * while checkAppVersion is called on its own.
 */
package com.velrivik.lidot.user.vm

import androidx.lifecycle.MutableLiveData

import com.velrivik.base.BaseViewModel
import com.velrivik.base.HttpUICallback
import com.bridedex.core.entity.TSUser
import com.bridedex.other.BrideDexOther
import com.bridedex.other.entity.TSAppUpgradePackage
import com.bridedex.user.BrideDexUser

class MineVM : BaseViewModel() {
    /**
     * Declared var, so assigning a new instance would leave observers attached to the old one.
     */
    var userInfoLiveData = MutableLiveData<TSUser>()

    var totalPointShowLiveData = MutableLiveData<Boolean>()

    var repairRedPointLiveData = MutableLiveData<Boolean>() //维修红点

    var appUpgradePackage = MutableLiveData<TSAppUpgradePackage>()

    /**
     * 刷新用户信息、各处红点提示
     */
    fun refreshUserInfo() {
        // None of these calls waits on another here, so observers should not rely on which field
        // updates first.
        getUserInfo()
        totalPointShow()
        repairRedPoint()
    }

    /**
     * 获取用户个人信息
     */
    private fun getUserInfo() {
        BrideDexUser.getInstance().getUserInfo(object : HttpUICallback<TSUser>(userInfoLiveData) {})
    }


    /**
     * 维修红点刷新
     */
    fun repairRedPoint() {

    }

    /**
     * 消息红点
     */
    fun totalPointShow() {
        // The callback is built on totalPointShowLiveData, so observers of that field see the
        // message-badge flag.
        BrideDexOther.getInstance().isMessageShow(
            object : HttpUICallback<Boolean>(totalPointShowLiveData) {})
    }


    /**
     * 检查app版本
     */
    fun checkAppVersion() {
        BrideDexOther.getInstance().getAppUpgradePackage(object : HttpUICallback<TSAppUpgradePackage>(appUpgradePackage) {})
    }

}
