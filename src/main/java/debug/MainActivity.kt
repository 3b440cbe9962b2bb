/*
 * A debug screen that drives MainActivityVM's account flows from five buttons and three text
 * fields, and shows a toast when a result arrives. initUi routes every button to onClick. onClick
 * reads the account, password and code fields at the moment of the click and calls the matching
 * view-model method. initLiveData watches the result LiveData the screen uses, and a non-null
 * value triggers a success toast. The register button doubles as the send-code button while the
 * code field is empty.
 */
package debug

import android.text.TextUtils
import android.view.View
import android.widget.Button
import androidx.appcompat.widget.AppCompatEditText
import androidx.lifecycle.Observer
import com.velrivik.base.BaseActivity
import com.velrivik.lidot.user.R
import com.bridedex.core.constant.VerificationCodeType

/**
 * The type argument ties this screen to MainActivityVM, which is reached here as vm.
 */
class MainActivity : BaseActivity<MainActivityVM>() {
    override fun getCenterLayoutId(): Int {
        return R.layout.user_activity_main
    }

    /**
     * All five buttons share this activity as their listener, so onClick tells them apart by view
     * id.
     */
    override fun initUi() {
        findViewById<Button>(R.id.btn_login).setOnClickListener(this)
        findViewById<Button>(R.id.btn_register).setOnClickListener(this)
        findViewById<Button>(R.id.btn_forgot_password).setOnClickListener(this)
        findViewById<Button>(R.id.btn_modify_password).setOnClickListener(this)
        findViewById<Button>(R.id.btn_logout).setOnClickListener(this)
    }

    /**
     * Each observer is bound to this activity's lifecycle. Null values are ignored, so only a
     * delivered result shows a toast.
     */
    override fun initLiveData() {
        vm.loginLiveData.observe(this, Observer {
            if (it != null) {
                playToast("登录成功")
            }
        })
        vm.registerLiveData.observe(this, Observer {
            if (it != null) {
                playToast("注册成功")
            }
        })
        vm.sendVerificationCodeLiveData.observe(this, Observer {
            if (it != null) {
                playToast("发送验证码成功")
            }
        })
        vm.forgotPasswordLiveData.observe(this, Observer {
            if (it != null) {
                playToast("重置密码成功")
            }
        })
        vm.modifyPasswordLiveData.observe(this, Observer {
            if (it != null) {
                playToast("修改密码成功")
            }
        })
        vm.logoutLiveData.observe(this, Observer {
            if (it != null) {
                playToast("退出成功")
            }
        })
    }

    override fun initData() {

    }

    /**
     * BaseActivity's own click handling runs before the id dispatch. Any id not listed below falls
     * through with no action.
     */
    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.btn_login -> {
                vm.login(
                        findViewById<AppCompatEditText>(R.id.et_account).editableText.toString(),
                        findViewById<AppCompatEditText>(R.id.et_password).editableText.toString()
                )
            }
            // One button serves both steps and the fields are read per click. The user types the
            // account and clicks, then fills in the code and password and clicks again.
            R.id.btn_register -> {
                val code = findViewById<AppCompatEditText>(R.id.et_code).editableText.toString()
                // No code entered yet: request one first
                if (TextUtils.isEmpty(code)) {
                    vm.sendVerificationCode(
                            findViewById<AppCompatEditText>(R.id.et_account).editableText.toString(),
                            VerificationCodeType.REGISTER
                    )
                } else {
                    vm.register(
                            findViewById<AppCompatEditText>(R.id.et_account).editableText.toString(),
                            findViewById<AppCompatEditText>(R.id.et_password).editableText.toString(),
                            code
                    )
                }
            }
            // Unlike register, an empty code field here sends nothing and requests no code. The
            // password field is passed as the new password.
            R.id.btn_forgot_password -> {
                val code = findViewById<AppCompatEditText>(R.id.et_code).editableText.toString()
                if (!TextUtils.isEmpty(code)) {
                    vm.forgotPassword(
                            findViewById<AppCompatEditText>(R.id.et_account).editableText.toString(),
                            findViewById<AppCompatEditText>(R.id.et_password).editableText.toString(),
                            code
                    )
                }
            }
            // Uses the same empty-code guard as forgot-password. The account field is sent as the
            // user name.
            R.id.btn_modify_password -> {
                val code = findViewById<AppCompatEditText>(R.id.et_code).editableText.toString()
                if (!TextUtils.isEmpty(code)) {
                    vm.modifyPassword(
                            findViewById<AppCompatEditText>(R.id.et_account).editableText.toString(),
                            findViewById<AppCompatEditText>(R.id.et_password).editableText.toString(),
                            code
                    )
                }
            }
            // Logout reads no fields.
            R.id.btn_logout -> {
                vm.logout()
            }
        }
    }

}
