/*
 * Starts account linking for a voice skill or reports that it is already linked. On a plain
 * launch, initData asks the view model for the link status. On a launch whose intent carries a
 * URI, it reads the code and state query values, checks the state and enables the skill with the
 * code. Both outcomes arrive through LiveData, and success opens AlexaCongratulationActivity via
 * launcher. That screen's result either resets state to STATE_DISABLE or closes this screen.
 */
package com.velrivik.lidot.user.ui.voice

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.util.Log
import android.view.View
import android.widget.TextView

import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.widget.NestedScrollView

import com.velrivik.base.BaseActivity
import com.velrivik.base.utils.DialogUtil
import com.velrivik.base.view.DialogCommonEntity
import com.velrivik.lidot.user.R
import com.velrivik.lidot.user.vm.AlexaConnectVm

class AlexaActivity : BaseActivity<AlexaConnectVm>() {

    private val STATE_ENABLE = 1
    private val STATE_DISABLE = 2

    /**
     * Starts as STATE_DISABLE, so the link button works until skillLinkStatus or a returned state
     * says otherwise.
     */
    private var state = STATE_DISABLE

    override fun initData() {
        val data: Uri? = intent.data
        try {
            data?.let {
                val uri = intent.data.toString()
                // Keeps everything after the first "?". With no "?", indexOf gives -1 and the
                // whole URI is kept.
                val character = uri.substring(uri.indexOf("?", 0) + 1, uri.length)
                val split = character.split("&")
                Log.i("AlexaLog", "data == ${uri.substringBefore("?")}")
                // For example, "...?code=abc&state=1.xyz" splits into "code=abc" and
                // "state=1.xyz", which gives getCode "abc". A missing code entry makes strCode[0]
                // throw, and the catch handles it.
                val strCode = split.filter { it.contains("code=") }
                val getCode = strCode[0].replace("code=", "")
                Log.i("AlexaLog", "code received")
                val strState = split.filter { it.contains("state=") }
                val returned = strState[0].replace("state=", "")
                // The part after "." ("xyz" in the example) goes to vm.takeState. A false result
                // makes check throw IllegalStateException, so state stays unchanged and
                // enableSkill is skipped.
                check(vm.takeState(returned.substringAfter(".")))
                // The part before "." becomes the screen state, which is 1 in the example. A value
                // that is not a number throws NumberFormatException into the catch.
                state = returned.substringBefore(".").toInt()
                Log.i("AlexaLog", "state == $state")
                vm.enableSkill(getCode)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // Any parse failure falls back to querying the current link status instead of
            // enabling.
            vm.checkLinkStatus()
        }
        // Without data the try block does nothing, so the status query is made here.
        if (data == null) {
            vm.checkLinkStatus()
        }
    }

    override fun getCenterLayoutId() = R.layout.user_activity_alexa

    override fun initUi() {
        mTitleBar.setTitleText(getString(R.string.user_alexa))
    }

    override fun initLiveData() {
        findViewById<TextView>(R.id.text_link_alexa).setOnClickListener(this)
        findViewById<TextView>(R.id.text_guide_navagation_tips1).setOnClickListener(this)
        findViewById<TextView>(R.id.text_guide_navagation_tips2).setOnClickListener(this)
        findViewById<TextView>(R.id.text_guide_navagation_tips3).setOnClickListener(this)
        vm.linkResult.observe(this) {
            it?.let {
                val intent = Intent(this, AlexaCongratulationActivity::class.java)
                intent.putExtra("type", 0)
                launcher.launch(intent)
            } ?: run {
                DialogCommonEntity().apply {
                    title = getString(R.string.link_failed)
                    msg = getString(R.string.operation_failed)
                    rightBtnText = getString(R.string.common_text_confirm)
                    rightClick = View.OnClickListener {
                        DialogUtil.dismissDialog()
                    }
                    DialogUtil.showCommonTipDialog(this@AlexaActivity, this)
                }
            }
        }
        // Only STATE_ENABLE moves on to the congratulation screen. STATE_DISABLE leaves this
        // screen open for linking.
        vm.skillLinkStatus.observe(this) {
            it?.let {
                state = it
                when (it) {
                    STATE_ENABLE -> {
                        val intent = Intent(this, AlexaCongratulationActivity::class.java)
                        intent.putExtra("type", 0)
                        launcher.launch(intent)
                    }
                    STATE_DISABLE -> {
                    }
                }
            }
        }
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.text_link_alexa -> {
                if (state == STATE_DISABLE) {
                    openAlexaAppToAppUrl(vm.getAppUrl(state), vm.getLwaUrl(state))
                }
            }
            R.id.text_guide_navagation_tips1 -> {
                // post defers the scroll until layout is done, so the target's top is a measured
                // value.
                findViewById<NestedScrollView>(R.id.scorllview).post {
                    findViewById<NestedScrollView>(R.id.scorllview).smoothScrollTo(
                        0,
                        findViewById<TextView>(R.id.text_alexa_problem1).top
                    )
                }
            }
            R.id.text_guide_navagation_tips2 -> {
                findViewById<NestedScrollView>(R.id.scorllview).post {
                    findViewById<NestedScrollView>(R.id.scorllview).smoothScrollTo(
                        0,
                        findViewById<TextView>(R.id.text_alexa_problem2).top
                    )
                }
            }
            R.id.text_guide_navagation_tips3 -> {
                findViewById<NestedScrollView>(R.id.scorllview).post {
                    findViewById<NestedScrollView>(R.id.scorllview).smoothScrollTo(
                        0,
                        findViewById<TextView>(R.id.text_alexa_problem3).top
                    )
                }
            }
        }
    }

    /**
     * Registered as a property initializer so it exists before the activity starts, as the
     * AndroidX result API requires. AlexaCongratulationActivity finishes with RESULT_CANCELED
     * after an unlink and with RESULT_OK on back press. Other codes change nothing.
     */
    private val launcher =
        registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) {
            when (it?.resultCode) {
                Activity.RESULT_CANCELED -> {
                    state = STATE_DISABLE
                }
                Activity.RESULT_OK -> {
                    finish()
                }
            }
        }

    private fun openAlexaAppToAppUrl(alexaAppUrl: String, lwaFallbackUrl: String) {
        // Check if the Alexa app supports App-to-App authorization.
        if (vm.doesAlexaAppSupportAppToApp(this)) {
            // If the Alexa app supports App-to-App authorization, let's go fire that
            // intent:
            val intent = vm.getAppToAppIntent(alexaAppUrl)
            // Only the app-to-app intent gets CATEGORY_BROWSABLE. The fallback uses the same
            // builder with the LWA URL and no category.
            intent.addCategory(Intent.CATEGORY_BROWSABLE)
            startActivity(intent)
        } else {
            // If the Alexa app does not support App-to-App authorization, let's go
            // open
            // a web browser and do authorization through LWA.
            val intent = vm.getAppToAppIntent(lwaFallbackUrl)
            startActivity(intent)
        }

        // This screen closes in both branches, so any returned link data is handled by initData on
        // a new launch.
        finish()
    }

    override fun onResume() {
        super.onResume()
    }
}
