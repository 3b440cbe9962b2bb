/*
 * Link screen with cancel and link buttons. The link button opens AlexaCongratulationActivity.
 */
package com.velrivik.lidot.user.ui.voice

import android.content.Intent
import android.view.View
import android.widget.TextView

import com.velrivik.base.BaseActivity
import com.velrivik.base.BaseViewModel
import com.velrivik.lidot.user.R

class AlexaLinkActivity : BaseActivity<BaseViewModel>() {
    override fun getCenterLayoutId() = R.layout.user_activity_alexa_link

    override fun initUi() {
        mTitleBar.setTitleText(getString(R.string.user_alexa))
    }

    override fun initData() {
    }

    override fun initLiveData() {
        findViewById<TextView>(R.id.text_cancel).setOnClickListener(this)
        findViewById<TextView>(R.id.text_link).setOnClickListener(this)
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when(v.id){
            R.id.text_cancel ->{

            }
            R.id.text_link ->{
                // Started with plain startActivity, so the RESULT_OK or RESULT_CANCELED that
                // AlexaCongratulationActivity sets never reaches this screen.
                startActivity(Intent(this,AlexaCongratulationActivity::class.java))
            }
        }
    }
}
