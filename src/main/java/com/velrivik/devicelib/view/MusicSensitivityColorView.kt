/*
 * Builds a music-mode panel from its layout: two mode buttons, a sensitivity seek bar with a
 * percentage label, an auto-colour switch and a six-column grid of recommended colours. The host
 * sets the widgets through the public setters. User actions on them are reported back through
 * ViewCallBack. The sensitivity and switch listeners are written so that changes made in code
 * update the display without reporting to the host.
 */
package com.velrivik.devicelib.view

import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager

import com.velrivik.devicelib.R
import com.velrivik.tsmartlightlib.adapter.MySingleColorAdapter
import com.velrivik.tsmartlightlib.entity.ColourBean

import kotlinx.android.synthetic.main.layout_music_sensitivity_color.view.*

import java.util.Locale

class MusicSensitivityColorView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) :
    RelativeLayout(context, attrs, defStyleAttr), View.OnClickListener {

    /**
     * Created in init and null before that, which is why every use goes through a safe call.
     */
    private var recommendColorAdapter: MySingleColorAdapter? = null

    /**
     * Host listener. It may be null, and every report is then dropped.
     */
    private var callBack: ViewCallBack? = null
    fun setCallBack(callBack: ViewCallBack?) { this.callBack = callBack }

    /**
     * Refers to the same label as the synthetic tv_sen_value and is looked up in init. The seek
     * bar listener writes through this nullable reference.
     */
    var tvSenValue: TextView? = null

    init {
        // Inflated with attachToRoot false and then added explicitly, so the layout root becomes a
        // child of this RelativeLayout.
        val view = LayoutInflater.from(context).inflate(
            R.layout.layout_music_sensitivity_color,
            this,
            false
        )
        addView(view)
        // init and initListener use the synthetic view properties, which resolve inside this
        // view's hierarchy, so they must run after addView. initListener also needs the adapter
        // that init creates.
        init()
        initListener()
    }

    private fun init() {
        recommendColorAdapter = MySingleColorAdapter(context, false, 0)
        recommend_list.layoutManager = GridLayoutManager(context, 6)
        recommend_list.adapter = recommendColorAdapter
        tvSenValue = findViewById(R.id.tv_sen_value)
    }

    fun setRecommendColorList(colors: List<ColourBean>) {
        recommendColorAdapter?.updateList(colors)
        // The grid's height depends on how many rows of six the colours fill, so the host is asked
        // to remeasure the page.
        callBack?.recalculateViewPageHeight()
    }

    fun updateSelectColor(color: Int) {
        recommendColorAdapter?.setSelectedColor(color)
    }

    fun updateSelectColor(color: String) {
        recommendColorAdapter?.setSelectedColor(color)
    }

    /**
     * 1 selects dynamic and 2 selects soothe. Any other value, such as 0, leaves both buttons
     * deselected.
     */
    fun setMusicState(state: Int) {
        mode_dynamic.isSelected = state == 1
        mode_soothe.isSelected = state == 2
    }

    fun showMusicState(show: Boolean) {
        mode_dynamic.visibility = if (show) VISIBLE else GONE
        mode_soothe.visibility = if (show) VISIBLE else GONE
    }

    /**
     * Values below mMinSensitivity are raised to it: with a minimum of 10, an input of 5 sets
     * progress 10 and shows "10%". Other values go to the seek bar unchanged.
     */
    fun setSensitivityValue(sensitivity: Int) {
        if (sensitivity < mMinSensitivity) {
            sb_sensitivity.progress = mMinSensitivity
            tv_sen_value.text = String.format(Locale.getDefault(), "%d%%", mMinSensitivity)
        } else {
            sb_sensitivity.progress = sensitivity
            tv_sen_value.text = String.format(Locale.getDefault(), "%d%%", sensitivity)
        }
    }

    /**
     * 1 checks the switch and hides the recommended grid. Any other value unchecks it and shows
     * the grid.
     */
    fun setAutoColorSwitch(value: Int) {
        sw_color.isChecked = value == 1
        recommend_list.visibility = if (value == 1) GONE else VISIBLE
    }

    /**
     * Lowest accepted sensitivity. It stays 0 below API 26, because setMinSensitivity stores it
     * only on newer devices.
     */
    var mMinSensitivity = 0

    // SeekBar.setMin is only available from API 26
    fun setMinSensitivity(min: Int) {
        // The stored minimum and the seek bar minimum change together, so the clamp in
        // setSensitivityValue matches the lowest value the user can drag to.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mMinSensitivity = min
            sb_sensitivity.min = min
        }
    }

    private fun initListener() {
        mode_dynamic.setOnClickListener(this)
        mode_soothe.setOnClickListener(this)

        sb_sensitivity.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            // Runs for both code and user changes, so the label follows every move, but nothing is
            // reported from here.
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                seekBar?.let {
                    tvSenValue?.text = String.format(Locale.getDefault(), "%d%%", progress)
                }

            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {}
            // Reports the value once per drag, when the touch ends, rather than at every step.
            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                seekBar?.run {
                    callBack?.sensitivityValueBack(progress)
                    tvSenValue?.text = String.format(Locale.getDefault(), "%d%%", progress)
                }

            }
        })

        sw_color.setOnCheckedChangeListener { btn, isChecked ->
            if (btn.isPressed) {
                callBack?.autoColorSwitch(isChecked)
                recommend_list.visibility = if (isChecked) GONE else VISIBLE
            }
        }

        // Only selectColor is forwarded to the host. The other hooks do nothing.
        recommendColorAdapter?.setListener(object : MySingleColorAdapter.OnItemClickListener {
            override fun editColor(position: Int, color: ColourBean) {

            }

            override fun addColor() {

            }

            override fun colorSizeChange(num: Int) {

            }

            override fun selectColor(color: ColourBean) {
                callBack?.selectColor(color)
            }

            override fun setDefaultColor() {

            }

        })

    }

    /**
     * Updates the button selection locally first, then reports the same state number to the host.
     */
    override fun onClick(v: View?) {
        when (v) {
            mode_dynamic -> {
                setMusicState(1)
                callBack?.musicState(1)
            }
            mode_soothe -> {
                setMusicState(2)
                callBack?.musicState(2)
            }
        }
    }

    interface ViewCallBack {
        fun musicState(state: Int)
        fun autoColorSwitch(checked: Boolean)
        fun selectColor(color: ColourBean)
        fun recalculateViewPageHeight()
        fun sensitivityValueBack(sensitivity: Int)
    }
}
