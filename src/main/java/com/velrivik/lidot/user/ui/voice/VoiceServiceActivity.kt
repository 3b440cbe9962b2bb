/*
 * Shows a voice-service menu and routes each tapped entry to its own screen: four entries open
 * native activities and one opens a fixed web page through CommonWebPageActivity. initUi chooses
 * which assistant entries are visible from the signed-in user's country. initLiveData makes this
 * activity the click listener for all five entries, and onClick dispatches by view id.
 */
package com.velrivik.lidot.user.ui.voice

import android.content.Intent
import android.view.View
import android.widget.TextView

import com.velrivik.base.BaseActivity
import com.velrivik.base.BaseViewModel
import com.velrivik.base.CommonWebPageActivity
import com.velrivik.base.constant.Constant
import com.velrivik.lidot.user.R
import com.bridedex.core.BrideDexCore

class VoiceServiceActivity : BaseActivity<BaseViewModel>() {
    override fun getCenterLayoutId() = R.layout.user_activity_voice_service

    override fun initData() {

    }

    override fun initUi() {
        mTitleBar.setTitleText(getString(R.string.user_voice_service))
        // When no user is signed in (tsUser is null), neither branch runs, so every entry keeps
        // the visibility set in the layout.
        BrideDexCore.instance.tsUser?.let {
            // Users of this country get Alice instead of Alexa and Google Assistant
            if(it.country == "c4b6799afc5011e9bd55005056b853d4") {
                findViewById<TextView>(R.id.text_alexa).visibility = View.GONE
                findViewById<TextView>(R.id.iv_alexa_enter).visibility = View.GONE
                findViewById<TextView>(R.id.text_google_assistant).visibility = View.GONE
                findViewById<TextView>(R.id.iv_google_enter).visibility = View.GONE
                findViewById<TextView>(R.id.text_alice).visibility = View.VISIBLE
                findViewById<TextView>(R.id.iv_alice_enter).visibility = View.VISIBLE
            } else {
                findViewById<TextView>(R.id.text_alexa).visibility = View.VISIBLE
                findViewById<TextView>(R.id.iv_alexa_enter).visibility = View.VISIBLE
                findViewById<TextView>(R.id.text_google_assistant).visibility = View.VISIBLE
                findViewById<TextView>(R.id.iv_google_enter).visibility = View.VISIBLE
                findViewById<TextView>(R.id.text_alice).visibility = View.GONE
                findViewById<TextView>(R.id.iv_alice_enter).visibility = View.GONE
            }
        }
    }

    override fun initLiveData() {
        // Listeners go on all five entries whether or not they are visible. A GONE view takes no
        // touches, so the visibility chosen in initUi is what keeps hidden entries from being
        // tapped.
        findViewById<TextView>(R.id.text_alexa).setOnClickListener(this)
        findViewById<TextView>(R.id.text_google_assistant).setOnClickListener(this)
        findViewById<TextView>(R.id.text_tianmao).setOnClickListener(this)
        findViewById<TextView>(R.id.text_xiaodu).setOnClickListener(this)
        findViewById<TextView>(R.id.text_alice).setOnClickListener(this)
    }

    override fun onClick(v: View) {
        // The base class handles the click first. Ids not matched below then fall through with
        // nothing more done.
        super.onClick(v)
        when(v.id) {
            R.id.text_alexa -> {
                startActivity(Intent(this, AlexaActivity::class.java))
            }
            R.id.text_google_assistant -> {
                startActivity(Intent(this, GoogleAssistantActivity::class.java))
            }
            R.id.text_tianmao -> {
                startActivity(Intent(this, TianmaoVoiceActivity::class.java))
            }
            R.id.text_xiaodu -> {
                startActivity(Intent(this, XiaoduVoiceActivity::class.java))
            }
            R.id.text_alice -> {
                // This entry has no native screen and opens a web page instead.
                toH5Page("https://h5.cloud.example/h5/alice.html", "Alice")
            }
        }
    }

    private fun toH5Page(url: String, title: String) {
        // The title and URL are passed as intent extras under the shared Constant keys for the web
        // page activity.
        val intent = Intent(this, CommonWebPageActivity::class.java)
        intent.putExtra(Constant.KEY_FOR_WEB_PAGE_TITLE, title)
        intent.putExtra(Constant.KEY_FOR_WEB_PAGE_URL, url)
        startActivity(intent)
    }
}
