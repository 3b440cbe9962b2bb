/*
 * Lets the user pick one of four reaction modes, coded 0, 1, 2 and 3, and returns the choice to
 * the calling screen. The incoming "type" extra sets the starting mode. Rows 0, 1 and 3 set the
 * mode directly, while the customization row opens ERCustomizationActivity, and only a RESULT_OK
 * reply switches to mode 2 and stores its colour and light. Every change ends in
 * updateCheckStatus, which marks exactly one of four icons. Save returns type, brightness and
 * color_data with RESULT_OK and closes.
 */
package com.velrivik.devicelib.ui

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.constraintlayout.widget.ConstraintLayout
import com.velrivik.base.BaseActivity
import com.velrivik.base.BaseViewModel
import com.velrivik.devicelib.R

class ElectricityReactionActivity : BaseActivity<BaseViewModel>() {
    /**
     * The click handler, the launcher callback and the initial extra write this. updateCheckStatus
     * and the save reply read it.
     */
    private var type = 0

    /**
     * Only a customization reply sets colour and light. Without one, save returns color_data 0 and
     * brightness 100.
     */
    private var color:Int = 0

    private var light:Int = 100

    override fun getCenterLayoutId(): Int {
        return R.layout.activity_electricity_reaction
    }

    override fun initData() {
    }

    override fun initUi() {
        mTitleBar.setTitleText(getString(R.string.device_electircity_reaction))
        findViewById<ConstraintLayout>(R.id.cons_original_state).setOnClickListener(this)
        findViewById<ConstraintLayout>(R.id.cons_last_state).setOnClickListener(this)
        findViewById<ConstraintLayout>(R.id.cons_customization_state).setOnClickListener(this)
        findViewById<ConstraintLayout>(R.id.cons_power_state).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_save).setOnClickListener(this)
    }

    override fun initLiveData() {
        // A missing extra defaults to 1, which highlights the second icon. An unknown value such
        // as 7 also highlights it through the else branch.
        type = intent.getIntExtra("type",1)
        updateCheckStatus()
    }

    override fun onClick(v: View) {
        super.onClick(v)
        if(v == findViewById<ConstraintLayout>(R.id.cons_original_state)){
            type = 0
            updateCheckStatus()
        }else if(v == findViewById<ConstraintLayout>(R.id.cons_last_state)){
            type = 1
            updateCheckStatus()
        }else if(v == findViewById<ConstraintLayout>(R.id.cons_customization_state)){
            // The mode is not changed here. It becomes 2 only in the launcher callback, so
            // cancelling the custom screen keeps the previous mode.
            var intent = Intent(this, ERCustomizationActivity::class.java)
            launcher.launch(intent)
        }else if(v == findViewById<ConstraintLayout>(R.id.cons_power_state)){
            type = 3
            updateCheckStatus()
        }else if(v == findViewById<TextView>(R.id.tv_save)){
            val intent = Intent()
            intent.putExtra("type", type)
            intent.putExtra("brightness", light)
            intent.putExtra("color_data", color)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }


    private fun updateCheckStatus(){
        // Clearing all four icons first leaves exactly one selected after each call.
        findViewById<ImageView>(R.id.iv_reaction1).isSelected = false
        findViewById<ImageView>(R.id.iv_reaction2).isSelected = false
        findViewById<ImageView>(R.id.iv_reaction3).isSelected = false
        findViewById<ImageView>(R.id.iv_reaction4).isSelected = false
        when(type){
            0 -> {
                findViewById<ImageView>(R.id.iv_reaction1).isSelected = true
            }
            2 ->{
                findViewById<ImageView>(R.id.iv_reaction3).isSelected = true
            }
            3 -> {
                findViewById<ImageView>(R.id.iv_reaction4).isSelected = true
            }
            else -> {
                findViewById<ImageView>(R.id.iv_reaction2).isSelected = true
            }
        }
    }


    /**
     * This is a field initializer, so registration runs before the activity reaches STARTED, as
     * the Activity Result API requires.
     */
    private  var launcher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == RESULT_OK) {
            type = 2
            // If the data intent or the extra is missing, the values fall back to 10000 for colour
            // and 100 for light.
            color = result.data?.getIntExtra("color",10000) ?: 10000
            light = result.data?.getIntExtra("light",100) ?: 100
            updateCheckStatus()
        }
    }
}
