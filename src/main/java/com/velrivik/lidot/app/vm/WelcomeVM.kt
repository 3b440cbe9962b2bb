/*
 * Decides at startup whether an upgrade screen or the normal start path comes next, by comparing
 * the server's upgrade package with the installed version code.
 */
package com.velrivik.lidot.app.vm

import android.content.Context

import androidx.lifecycle.MutableLiveData

import com.velrivik.base.BaseViewModel
import com.bridedex.core.callback.HttpFormatCallback
import com.bridedex.core.https.action.IHttpAction
import com.bridedex.other.BrideDexOther
import com.bridedex.other.entity.TSAppUpgradePackage
import com.bridedex.tcp.tcp.AppTool

class WelcomeVM : BaseViewModel() {

    val initLiveData = MutableLiveData<Boolean>()
    val appUpgradePackageLV = MutableLiveData<TSAppUpgradePackage>()

    fun init(context: Context) {
        BrideDexOther.getInstance()
            .getAppUpgradePackage(object : HttpFormatCallback<TSAppUpgradePackage>() {
                override fun onSuccess(action: IHttpAction, data: TSAppUpgradePackage?) {
                    if (null != data) {
                        // Only a newer versionCode with upgradeType 1 goes to appUpgradePackageLV.
                        // For example, with installed version 12, server 13 with type 1 posts the
                        // package, while server 13 with type 2, or server 12, posts true to
                        // initLiveData. A null package posts nothing.
                        if (data.versionCode > AppTool.getAppVersionCode(context) && data.upgradeType == 1) {
                            appUpgradePackageLV.postValue(data)
                        } else {
                            initLiveData.postValue(true)
                        }
                    }
                }

                // A failed check still lets startup continue.
                override fun onFail(action: IHttpAction, message: String?, code: Int) {
                    initLiveData.postValue(true)
                }
            })
    }
}
