/*
 * A thin bridge from the debug screen to the BrideDexUser singleton. Each method forwards its
 * arguments to one user call and passes a new HttpUICallback built around the LiveData for that
 * call. MainActivity observes those LiveData fields, so results reach the screen only through
 * them.
 */
package debug

import androidx.lifecycle.MutableLiveData
import com.google.gson.JsonObject
import com.velrivik.base.BaseViewModel
import com.velrivik.base.HttpUICallback
import com.bridedex.user.BrideDexUser
import com.bridedex.core.constant.VerificationCodeType
import com.bridedex.core.entity.TSUser

class MainActivityVM : BaseViewModel() {

    /**
     * Login carries a TSUser, while the other fields carry a JsonObject.
     */
    var loginLiveData:MutableLiveData<TSUser> = MutableLiveData()
    var registerLiveData:MutableLiveData<JsonObject?> = MutableLiveData()
    var sendVerificationCodeLiveData:MutableLiveData<JsonObject?> = MutableLiveData()
    var checkVerificationCodeLiveData:MutableLiveData<JsonObject?> = MutableLiveData()
    var forgotPasswordLiveData:MutableLiveData<JsonObject?> = MutableLiveData()
    var modifyPasswordLiveData:MutableLiveData<JsonObject?> = MutableLiveData()
    var logoutLiveData:MutableLiveData<JsonObject?> = MutableLiveData()


    fun login(account:String,password:String){
        BrideDexUser.getInstance().appLogin(account, password, object : HttpUICallback<TSUser>(loginLiveData) {})
    }

    /**
     * The argument order differs from this method's parameters: the code goes first, before
     * account and password.
     */
    fun register(account:String,password:String,code:String){
        // This screen picks no country.
        BrideDexUser.getInstance().register(code, account, password, "", object : HttpUICallback<JsonObject>(registerLiveData) {})
    }

    fun sendVerificationCode(account: String, type:VerificationCodeType){
        BrideDexUser.getInstance().getCode(account, type, object : HttpUICallback<JsonObject>(sendVerificationCodeLiveData) {})
    }

    /**
     * The code is passed before the new password, the reverse of this method's parameter order.
     */
    fun forgotPassword(account: String, newPassword:String,code:String){
        BrideDexUser.getInstance().fetchPassword(account, code, newPassword, object : HttpUICallback<JsonObject>(forgotPasswordLiveData) {})
    }

    /**
     * As with forgotPassword, the code is passed before the new password.
     */
    fun modifyPassword(userName: String, newPassword:String,code:String){
        BrideDexUser.getInstance().modifyPassword(userName, code, newPassword, object : HttpUICallback<JsonObject>(modifyPasswordLiveData) {})
    }

    fun logout(){
        BrideDexUser.getInstance().appLogout(object : HttpUICallback<JsonObject>(logoutLiveData) {})
    }
}
