package debug

import androidx.lifecycle.MutableLiveData
import com.google.gson.JsonObject
import com.velrivik.base.BaseViewModel
import com.bridedex.core.constant.VerificationCodeType
import com.bridedex.core.entity.TSUser

/**
 * Each action has its own LiveData, which MainActivity observes.
 */
class MainActivityVM : BaseViewModel() {

    /**
     * Only the login result is typed as TSUser. The other results are nullable JsonObject.
     */
    var loginLiveData:MutableLiveData<TSUser> = MutableLiveData()
    var registerLiveData:MutableLiveData<JsonObject?> = MutableLiveData()
    var sendVerificationCodeLiveData:MutableLiveData<JsonObject?> = MutableLiveData()
    var checkVerificationCodeLiveData:MutableLiveData<JsonObject?> = MutableLiveData()
    var forgotPasswordLiveData:MutableLiveData<JsonObject?> = MutableLiveData()
    var modifyPasswordLiveData:MutableLiveData<JsonObject?> = MutableLiveData()
    var logoutLiveData:MutableLiveData<JsonObject?> = MutableLiveData()


    fun login(account:String,password:String){
    }

    fun register(account:String,password:String,code:String){
    }

    /**
     * The type selects what the code is for. MainActivity only passes REGISTER.
     */
    fun sendVerificationCode(account: String, type:VerificationCodeType){
    }

    fun forgotPassword(account: String, newPassword:String,code:String){
    }

    /**
     * The first argument receives the et_account text from MainActivity.
     */
    fun modifyPassword(userName: String, newPassword:String,code:String){
    }

    fun logout(){
    }
}
