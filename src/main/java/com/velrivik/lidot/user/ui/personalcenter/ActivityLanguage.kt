/*
 * Language picker with four rows (system, Chinese, English, Russian), each paired with a check
 * image. The selected state of these images is the only record of the user's choice. hideSelect
 * clears all four, and a single image is then marked, so at most one is selected at a time. Save
 * in the title bar turns the selected image into a Locale and passes it to the view model. When
 * the change is reported, the app closes all activities, releases BrideDexLight and restarts at
 * home.
 */
package com.velrivik.lidot.user.ui.personalcenter

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.velrivik.base.BaseActivity
import com.velrivik.base.utils.ActivityManager
import com.velrivik.base.utils.RouterRuler
import com.velrivik.base.utils.TextViewUtils
import com.velrivik.lidot.user.R
import com.velrivik.lidot.user.vm.LanguageViewModel
import com.velrivik.tsmartlightlib.BrideDexLight
import com.bridedex.core.BrideDexLanguage
import com.bridedex.core.entity.Languages

import java.util.Locale

class ActivityLanguage : BaseActivity<LanguageViewModel>() {

    override fun getCenterLayoutId() = R.layout.user_activity_language

    override fun initUi() {
        mTitleBar.setTitleText(R.string.user_personal_language)
        mTitleBar.setRight2Text(getString(R.string.common_save))
        // tv_right2 can be null, so the save button is styled and wired only when it exists. Its
        // drawables are cleared and it uses this activity as its click listener.
        mTitleBar.tv_right2?.apply {
            setTextColor(ContextCompat.getColor(this@ActivityLanguage, R.color.white))
            TextViewUtils.setTextViewDrawable(this@ActivityLanguage, this, 0, 0, 0, 0)
            gravity = Gravity.CENTER
            setBackgroundResource(R.drawable.selector_common_small_btn)
            setOnClickListener(this@ActivityLanguage)
        }
    }

    override fun initData() {
        hideSelect()
        // The current language is matched against three constants. Any other value, including the
        // system setting, marks the system row.
        val language = BrideDexLanguage.getInstance().getLanguage()
        if (language == Languages.CHINESE) {
            findViewById<ImageView>(R.id.image_zh).isSelected = true
            findViewById<ImageView>(R.id.image_zh).visibility = View.VISIBLE
        } else if (language == Languages.ENGLISH) {
            findViewById<ImageView>(R.id.image_en).isSelected = true
            findViewById<ImageView>(R.id.image_en).visibility = View.VISIBLE
        } else if (language == Languages.RUSSIAN) {
            findViewById<ImageView>(R.id.image_ru).isSelected = true
            findViewById<ImageView>(R.id.image_ru).visibility = View.VISIBLE
        } else {
            findViewById<ImageView>(R.id.image_system).isSelected = true
            findViewById<ImageView>(R.id.image_system).visibility = View.VISIBLE
        }
    }

    override fun initLiveData() {
        findViewById<TextView>(R.id.text_system).setOnClickListener(this@ActivityLanguage)
        findViewById<TextView>(R.id.text_zh).setOnClickListener(this@ActivityLanguage)
        findViewById<TextView>(R.id.text_en).setOnClickListener(this@ActivityLanguage)
        findViewById<TextView>(R.id.text_ru).setOnClickListener(this@ActivityLanguage)

        // After the change is applied, all activities close, BrideDexLight is released, and the home
        // screen starts again.
        vm.changeLanguageLiveData.observe(this) {
            ActivityManager.getManager().closeAllActivity()
            BrideDexLight.getInstance().release()
            RouterRuler.getInstance().startHomeActivity(this@ActivityLanguage)
        }
    }

    fun restartByAlarm(context: Context, cls: Class<*>){
    }

    override fun onClick(v: View) {
        super.onClick(v)
        val id = v.id
        val textView = mTitleBar.tv_right2
        // Save branch. The null check matches the safe call used when the button was set up.
        if (textView != null && id == textView.id) {
            // Checks run in the order Chinese, English, Russian, with system as the fallback. For
            // example, tapping text_ru and then Save finds image_ru selected and passes
            // Languages.RUSSIAN. If no image is selected, the result is Languages.SYSTEM.
            val language: Locale =
                if (findViewById<ImageView>(R.id.image_zh).isSelected) {
                    Languages.CHINESE
                } else if (findViewById<ImageView>(R.id.image_en).isSelected) {
                    Languages.ENGLISH
                } else if (findViewById<ImageView>(R.id.image_ru).isSelected) {
                    Languages.RUSSIAN
                } else {
                    Languages.SYSTEM
                }

            vm.changeLanguage(this, language)
        } else if (id == R.id.text_system) {
            // Each row tap clears all four images first, so the tapped row ends up as the only one
            // selected.
            hideSelect()
            findViewById<ImageView>(R.id.image_system).isSelected = true
            findViewById<ImageView>(R.id.image_system).visibility = View.VISIBLE
        } else if (id == R.id.text_zh) {
            hideSelect()
            findViewById<ImageView>(R.id.image_zh).isSelected = true
            findViewById<ImageView>(R.id.image_zh).visibility = View.VISIBLE
        } else if (id == R.id.text_en) {
            hideSelect()
            findViewById<ImageView>(R.id.image_en).isSelected = true
            findViewById<ImageView>(R.id.image_en).visibility = View.VISIBLE
        } else if (id == R.id.text_ru) {
            hideSelect()
            findViewById<ImageView>(R.id.image_ru).isSelected = true
            findViewById<ImageView>(R.id.image_ru).visibility = View.VISIBLE
        }
    }


    /**
     * Clears the selection and hides all four images. Callers must then mark one, or Save falls
     * back to SYSTEM.
     */
    private fun hideSelect() {
        findViewById<ImageView>(R.id.image_system).isSelected = false
        findViewById<ImageView>(R.id.image_system).visibility = View.GONE
        findViewById<ImageView>(R.id.image_zh).isSelected = false
        findViewById<ImageView>(R.id.image_zh).visibility = View.GONE
        findViewById<ImageView>(R.id.image_en).isSelected = false
        findViewById<ImageView>(R.id.image_en).visibility = View.GONE
        findViewById<ImageView>(R.id.image_ru).isSelected = false
        findViewById<ImageView>(R.id.image_ru).visibility = View.GONE
    }
}
