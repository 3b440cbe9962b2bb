/*
 * Requests a family's QR code string, and the callback is built around familyQrCodeGetLiveData;
 * unlike the other view models here, it shows no loading indicator first.
 */
package com.velrivik.lidot.user.vm.family

import androidx.lifecycle.MutableLiveData
import com.velrivik.base.BaseViewModel
import com.velrivik.base.HttpUICallback
import com.bridedex.home.BrideDexHome
import com.bridedex.home.entity.TSFamily

class QrAddMemberActivityVM : BaseViewModel() {
    val familyQrCodeGetLiveData = MutableLiveData<String>()

    fun familyQrCodeGet(family: TSFamily) {
        BrideDexHome.getInstance().familyQrCodeGet(family.id, 1, object : HttpUICallback<String>(familyQrCodeGetLiveData) {})
    }
}
