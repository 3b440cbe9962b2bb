/*
 * Shows the linked state and lets the user unlink. The unlink button asks for confirmation, and
 * its Unlink action calls vm.disableSkill. unlinkResult then either shows a failure dialog or
 * finishes with RESULT_CANCELED, which AlexaActivity reads as unlinked. Back press finishes with
 * RESULT_OK, which makes AlexaActivity close as well.
 */
package com.velrivik.lidot.user.ui.voice

import android.view.View
import android.widget.TextView

import com.velrivik.base.BaseActivity
import com.velrivik.base.utils.DialogUtil
import com.velrivik.base.view.DialogCommonEntity
import com.velrivik.lidot.user.R
import com.velrivik.lidot.user.vm.AlexaConnectVm

class AlexaCongratulationActivity : BaseActivity<AlexaConnectVm>() {
    override fun getCenterLayoutId() = R.layout.user_activity_alexa_congratulation

    override fun initUi() {
        mTitleBar.setTitleText(getString(R.string.user_alexa))
    }

    override fun initData() {
    }

    override fun initLiveData() {
        findViewById<TextView>(R.id.text_unlink).setOnClickListener(this)
        vm.unlinkResult.observe(this){
            // null and "403" both count as failures, each with its own message. Any other value
            // counts as success.
            if (it==null||it=="403"){
                DialogCommonEntity().apply {
                    title = getString(R.string.unlink_failed)
                    msg =  if (it==null) getString(R.string.operation_failed) else getString(R.string.error_403)
                    rightBtnText = getString(R.string.common_text_confirm)
                    rightClick = View.OnClickListener {
                        DialogUtil.dismissDialog()
                    }
                    DialogUtil.showCommonTipDialog(this@AlexaCongratulationActivity,this)
                }
            }else{
                // RESULT_CANCELED tells the launching screen that the link is gone.
                setResult(RESULT_CANCELED)
                finish()
            }
        }
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when(v.id){
            R.id.text_unlink ->{
                DialogCommonEntity().apply {
                    title = "Do you want to unlink from Alexa?"
                    rightBtnText = "Unlink"
                    leftBtnText = "Cancel"
                    rightClick = View.OnClickListener {
                        vm.disableSkill()
                    }
                    leftClick = View.OnClickListener {
                        DialogUtil.dismissDialog()
                    }
                    DialogUtil.showCommonTipDialog(this@AlexaCongratulationActivity,this)
                }
            }
        }
    }

    /**
     * Without this, back would report RESULT_CANCELED, which AlexaActivity treats as an unlink.
     */
    override fun onBackPressed() {
        setResult(RESULT_OK)
        finish()
    }
}
