package com.velrivik.lidot.user.vm

import androidx.lifecycle.MutableLiveData
import com.velrivik.base.HttpUICallback
import com.velrivik.lib.authorize.entity.QQUserInfo
import com.velrivik.lib.authorize.interfaces.IUserInfo
import com.bridedex.core.entity.TSCountry
import com.bridedex.core.entity.TSUser
import com.bridedex.core.https.action.IHttpAction
import com.bridedex.user.BrideDexUser
import com.bridedex.user.entity.TSThirdBindInfo

/**
 * 第三方登录绑定账号: checks whether the account may take the sign-in, then binds it (replacing the
 * account's earlier one of that kind) with the code sent to the account, then signs in with it.
 */
class BindThirdAccountVM : SmsCodeViewModel() {
    val thirdBindAccountCheckLiveData = MutableLiveData<TSThirdBindInfo>()
    val thirdPartyBindAndLoginCoverLiveData = MutableLiveData<TSUser>()

    fun thirdBindAccountCheck(account: String, thirdInfo: IUserInfo) {
        showLoading(true)
        BrideDexUser.getInstance().checkThirdBindAccount(account, thirdInfo.openId, thirdType(thirdInfo),
            object : HttpUICallback<TSThirdBindInfo>(thirdBindAccountCheckLiveData) {})
    }

    fun thirdPartyBindAndLoginCover(account: String, code: String, thirdInfo: IUserInfo, country: TSCountry) {
        showLoading(true)
        BrideDexUser.getInstance().thirdLoginCodeBind(account, code, thirdInfo.openId, thirdInfo.token, thirdType(thirdInfo),
            country.id, thirdInfo.nickname, thirdInfo.headImage, thirdInfo.unionId,
            object : HttpUICallback<TSUser>(thirdPartyBindAndLoginCoverLiveData) {
                // The bind signs no one in: once it holds, sign in with the third account as the login screen does.
                override fun onSuccess(action: IHttpAction, data: TSUser?) {
                    BrideDexUser.getInstance().thirdLogin(thirdInfo.openId, thirdType(thirdInfo), thirdInfo.nickname,
                        object : HttpUICallback<TSUser>(thirdPartyBindAndLoginCoverLiveData) {})
                }
            })
    }

    /** 1 for QQ, 2 for WeChat, as the login screen sends them. */
    private fun thirdType(thirdInfo: IUserInfo) = if (thirdInfo is QQUserInfo) 1 else 2
}
