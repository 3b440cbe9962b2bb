/*
 * Shows a help page for one voice assistant. Three tip links each smoothly scroll the
 * NestedScrollView to a matching answer section: tip n leads to problem n.
 */
package com.velrivik.lidot.user.ui.voice

import android.widget.TextView

import androidx.core.widget.NestedScrollView

import com.velrivik.base.BaseActivity
import com.velrivik.base.BaseViewModel
import com.velrivik.lidot.user.R

class XiaoduVoiceActivity : BaseActivity<BaseViewModel>() {
    override fun getCenterLayoutId() = R.layout.user_activity_xiaodu

    override fun initData() {

    }

    override fun initUi() {
        mTitleBar.setTitleText(getString(R.string.user_xiaodu))
        findViewById<TextView>(R.id.text_guide_navagation_tips).setOnClickListener {
            // post defers the scroll to the view's message queue, so the target's top is read when
            // the runnable runs rather than at click time, after any layout still pending then.
            findViewById<NestedScrollView>(R.id.scrollView).post {
                // top is measured from the target's own parent, so the scroll lands on the target
                // only while that parent starts at the top of the scrolled content.
                findViewById<NestedScrollView>(R.id.scrollView).smoothScrollTo(0, findViewById<TextView>(R.id.text_google_assistant_problem1).top)
            }
        }
        findViewById<TextView>(R.id.text_guide_navagation_tips2).setOnClickListener {
            findViewById<NestedScrollView>(R.id.scrollView).post {
                findViewById<NestedScrollView>(R.id.scrollView).smoothScrollTo(0, findViewById<TextView>(R.id.text_google_assistant_problem2).top)
            }
        }
        findViewById<TextView>(R.id.text_guide_navagation_tips3).setOnClickListener {
            findViewById<NestedScrollView>(R.id.scrollView).post {
                findViewById<NestedScrollView>(R.id.scrollView).smoothScrollTo(0, findViewById<TextView>(R.id.text_google_assistant_problem3).top)
            }
        }
    }

    override fun initLiveData() {

    }
}
