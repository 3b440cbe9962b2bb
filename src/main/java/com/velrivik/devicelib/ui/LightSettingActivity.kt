/*
 * Edits one light timer, wake-up or sleep as chosen by the "type" extra, whose fields arrive as a
 * map of attributes and go back to the view model on save. initData gives the device to
 * LightSettingVM and pushes each attribute into two time wheels, a weekday grid and two seek bars
 * through updateUI. initUi builds the grid, whose adapter shares the `map` of day selections with
 * this class. On save, onClick writes the widget values back into the same attribute objects and
 * passes the map to the view model, whose save event closes the screen. Back navigation compares
 * those attributes with the widgets and asks for confirmation when any differ.
 */
package com.velrivik.devicelib.ui

import android.view.View
import android.widget.SeekBar
import android.widget.TextView

import androidx.appcompat.widget.AppCompatSeekBar
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.velrivik.base.BaseActivity
import com.velrivik.base.utils.DialogUtil
import com.velrivik.base.view.DialogCommonBottomEntity
import com.velrivik.base.view.wheel.WheelPicker
import com.velrivik.devicelib.R
import com.velrivik.devicelib.vm.LightSettingVM
import com.velrivik.tsmartlightlib.adapter.WeekSelectAdapter
import com.bridedex.core.entity.TSAttribute
import com.bridedex.core.entity.TSDevice

import java.util.ArrayList
import java.util.Calendar
import java.util.LinkedHashMap
import java.util.Locale

class LightSettingActivity : BaseActivity<LightSettingVM>(), SeekBar.OnSeekBarChangeListener {
    override fun getCenterLayoutId(): Int = R.layout.device_activity_light_setting
    /**
     * Confirmation shown when leaving with unsaved edits; the confirm action calls the superclass
     * back handler directly so the change check in onBackPressed is not run again.
     */
    private val mDialogCommonBottomEntity by lazy {
        DialogCommonBottomEntity().apply {
            setContentText1(getString(R.string.device_list_exit_group_edit_tips))
            setContentText2(getString(R.string.common_text_confirm))
            setCancel(getString(R.string.common_string_cancel))
            setContentClick2 {
                DialogUtil.dismissDialog()
                super@LightSettingActivity.onBackPressed()
            }
            setCancelClick { DialogUtil.dismissDialog() }
        }
    }

    /**
     * 0：唤醒，1：睡眠
     */
    private val type by lazy { intent.getIntExtra("type", 0) }
    /**
     * When true, the stored start time is replaced by the current clock time before it is shown.
     */
    private val first by lazy { intent.getBooleanExtra("first", false) }
    /**
     * Fallback set used when the "attributes" extra is missing or is not a map: timer off, repeat
     * 0x80, brightness 1, start 0 and duration 10. The attribute objects are mutated in place by
     * updateUI and onClick.
     */
    private val mAttributeMap: Map<String, TSAttribute> by lazy {
        val tsAttributeList =
            intent.getSerializableExtra("attributes") as? MutableMap<String, TSAttribute>
                ?: LinkedHashMap<String, TSAttribute>().apply {
                    put("timer_switch", TSAttribute.newBoolIntAttribute(1, 0))
                    put("repeat", TSAttribute.newByteAttribute(2, 0x80.toShort()))
                    put("final_brightness", TSAttribute.newByteAttribute(3, 1.toShort()))
                    put("start_time", TSAttribute.newShortAttribute(4, 0))
                    put("duration_time", TSAttribute.newByteAttribute(5, 10.toShort()))
                }

        tsAttributeList
    }

    /**
     * Index equals the hour it shows, so a wheel position maps straight to a number; "%02d" pads 7
     * to "07".
     */
    private val hour by lazy {
        val list = ArrayList<String>()
        for (i in 0..23) {
            list.add(String.format(Locale.getDefault(), "%02d", i))
        }
        list
    }

    private val minute by lazy {
        val list = ArrayList<String>()
        for (i in 0..59) {
            list.add(String.format(Locale.getDefault(), "%02d", i))
        }
        list
    }

    private val weeks by lazy {
        resources.getStringArray(R.array.weeks)
    }

    /**
     * Mutable copy of the weekday labels; each label is both a grid cell and a key of `map`.
     */
    private val list by lazy {
        val mutableListOf = ArrayList<String>()
        mutableListOf.addAll(weeks.toMutableList())
        mutableListOf
    }

    /**
     * Day label to selected flag, shared with WeekSelectAdapter; a label with no entry counts as
     * unselected.
     */
    private val map: MutableMap<String, Boolean> = LinkedHashMap()

    override fun initData() {
        intent.getParcelableExtra<TSDevice>("device")?.let {
            vm.init(this, it)
        }
        // With no device the overridden onBackPressed runs, so the unsaved-changes check still
        // applies; the wheels below are filled either way.
        if (intent.getParcelableExtra<TSDevice>("device") == null)
            onBackPressed()
        findViewById<WheelPicker>(R.id.wp_hour).data.run {
            clear()
            addAll(hour)
        }
        findViewById<WheelPicker>(R.id.wp_minute).data.run {
            clear()
            addAll(minute)
        }
        // Needs initUi to have installed the WeekSelectAdapter first, because the "repeat" branch
        // of updateUI casts the adapter to a non-null type.
        updateUI(mAttributeMap)
    }

    override fun initUi() {
        // Only the wake-up timer shows brightness; any other type value leaves the group as the
        // layout sets it.
        when (type) {
            0 -> {
                findViewById<Group>(R.id.group_brightness).visibility = View.VISIBLE
                mTitleBar.setTitleText(getString(R.string.device_wake_up))
            }

            1 -> {
                findViewById<Group>(R.id.group_brightness).visibility = View.GONE
                mTitleBar.setTitleText(getString(R.string.device_light_sleeping))
            }
        }
        findViewById<RecyclerView>(R.id.rv_repeat).layoutManager = GridLayoutManager(this, 7)
        findViewById<RecyclerView>(R.id.rv_repeat).adapter =
            WeekSelectAdapter(this, list, map).apply {
                // Flips the tapped day, then sets the toggle label: if the low seven bits of
                // selectInt are all set, the button offers unselect-all.
                setOnRvViewInItemClickListener({ v, pos ->
                    map[list[pos]] = !(map[list[pos]] ?: false)
                    this.notifyItemChanged(pos)
                    findViewById<TextView>(R.id.text_repeat_all).also {
                        it.text = getString(
                            if (this.selectInt and 0x7f == 0x7f) {
                                R.string.device_text_for_unselect_all
                            } else
                                R.string.device_text_for_select_all
                        )
                    }
                }, R.id.text_week)
            }
    }

    override fun initLiveData() {
        findViewById<TextView>(R.id.text_repeat_all).setOnClickListener(this)
        findViewById<TextView>(R.id.text_save).setOnClickListener(this)
        findViewById<AppCompatSeekBar>(R.id.sb_duration).setOnSeekBarChangeListener(this)
        findViewById<AppCompatSeekBar>(R.id.sb_brightness).setOnSeekBarChangeListener(this)
        vm.lightSettingSaveLiveData.observe(this) {
            super.onBackPressed()
        }
    }

    /**
     * Copies each known attribute into its widget; unknown keys are ignored and each value is read
     * through asSignedInt.
     */
    private fun updateUI(tsAttributeMap: Map<String, TSAttribute>) {
        tsAttributeMap.forEach {
            when (it.key) {
                "start_time" -> {
                    if (first) {
                        Calendar.getInstance().run {
                            // Stored as minutes since midnight, e.g. 14:25 gives 14*60+25 = 865.
                            it.value.v = get(Calendar.HOUR_OF_DAY)*60 + get(Calendar.MINUTE)
                        }
                    }
                    // Splits minutes since midnight into wheel positions: 450 gives hour 450/60 =
                    // 7 and minute 450%60 = 30.
                    findViewById<WheelPicker>(R.id.wp_hour).setSelectedItemPosition(it.value.asSignedInt/60)
                    findViewById<WheelPicker>(R.id.wp_minute).setSelectedItemPosition(it.value.asSignedInt%60)
                }

                "repeat" -> {
                    // Bit n of the value marks the n-th weekday label, e.g. 0x05 selects labels 0
                    // and 2. Days are only ever set true here, so any earlier selection in `map`
                    // is kept.
                    weeks.forEachIndexed { index, s ->
                        if (it.value.asSignedInt and (1 shl index) == (1 shl index)) {
                            map[s] = true
                        }
                    }
                    // `map` changed outside the adapter, so the whole grid is redrawn.
                    findViewById<RecyclerView>(R.id.rv_repeat).adapter?.notifyDataSetChanged()
                    findViewById<TextView>(R.id.text_repeat_all).text =
                        getString(if ((findViewById<RecyclerView>(R.id.rv_repeat).adapter as WeekSelectAdapter).selectInt == 0x7f) {
                            R.string.device_text_for_unselect_all
                        } else
                            R.string.device_text_for_select_all)
                }

                "final_brightness" -> {
                    // The bar is offset by one: a value of 50 gives progress 49 and "50%"; values
                    // below 1 are clamped to 1, so 0 shows progress 0 and "1%".
                    findViewById<AppCompatSeekBar>(R.id.sb_brightness).let { bar ->
                        bar.progress =
                            (if (it.value.asSignedInt > 1) it.value.asSignedInt else 1) - 1
                        findViewById<TextView>(R.id.text_brightness_value).text =
                            String.format(
                                Locale.getDefault(),
                                "%d%%",
                                if (it.value.asSignedInt > 1) it.value.asSignedInt else 1
                            )
                    }
                }

                "duration_time" -> {
                    // The bar is offset by ten: 30 gives progress 20 and "30min"; values below 10
                    // show as 10.
                    findViewById<AppCompatSeekBar>(R.id.sb_duration).let { bar ->
                        bar.progress =
                            (if (it.value.asSignedInt > 10) it.value.asSignedInt else 10) - 10
                        findViewById<TextView>(R.id.text_duration_value).text =
                            String.format(
                                Locale.getDefault(),
                                "%dmin",
                                if (it.value.asSignedInt > 10) it.value.asSignedInt else 10
                            )
                    }
                }
            }
        }
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.text_save -> {
                // Saving always turns the timer on.
                mAttributeMap["timer_switch"]?.v = true

                mAttributeMap["repeat"]?.v =
                    (findViewById<RecyclerView>(R.id.rv_repeat).adapter as WeekSelectAdapter).selectInt

                // Sleep timers keep their stored brightness because the bar is hidden.
                if (type == 0)
                    mAttributeMap["final_brightness"]?.v =
                        findViewById<AppCompatSeekBar>(R.id.sb_brightness).progress + 1

                // Wheel text parses back to the number it shows, so this is hour*60+minute, the
                // inverse of updateUI.
                mAttributeMap["start_time"]?.v = hour[findViewById<WheelPicker>(R.id.wp_hour).currentItemPosition].toInt()*60 +
                        minute[findViewById<WheelPicker>(R.id.wp_minute).currentItemPosition].toInt()

                mAttributeMap["duration_time"]?.v =
                    findViewById<AppCompatSeekBar>(R.id.sb_duration).progress + 10
                // The screen closes only when the view model posts to lightSettingSaveLiveData,
                // observed in initLiveData.
                vm.lightSettingSave(type, mAttributeMap)
            }

            // Acts as a toggle: when every day is selected it clears them, otherwise it selects
            // them, and the label then offers the opposite action.
            R.id.text_repeat_all -> {
                findViewById<TextView>(R.id.text_repeat_all).text =
                    if ((findViewById<RecyclerView>(R.id.rv_repeat).adapter as WeekSelectAdapter).selectInt == 0x7f) {
                        (findViewById<RecyclerView>(R.id.rv_repeat).adapter as WeekSelectAdapter).unselectAll()
                        getString(R.string.device_text_for_select_all)
                    } else {
                        (findViewById<RecyclerView>(R.id.rv_repeat).adapter as WeekSelectAdapter).selectAll()
                        getString(R.string.device_text_for_unselect_all)
                    }
            }
        }
    }

    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        // Only user drags update the labels; updateUI writes the labels itself when it sets
        // progress.
        if (fromUser) {
            when (seekBar?.id) {
                R.id.sb_duration -> {
                    findViewById<TextView>(R.id.text_duration_value).text =
                        String.format(Locale.getDefault(), "%dmin", progress + 10)
                }

                R.id.sb_brightness -> {
                    findViewById<TextView>(R.id.text_brightness_value).text =
                        String.format(Locale.getDefault(), "%d%%", progress + 1)
                }
            }
        }
    }

    /**
     * Empty because the listener interface requires it.
     */
    override fun onStartTrackingTouch(seekBar: SeekBar?) {
    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
    }

    /**
     * Each check reads the widgets with the same offsets onClick uses when saving. A missing
     * attribute counts as changed, except brightness, whose absence counts as unchanged.
     */
    override fun onBackPressed() {
        val selectNotEqual = mAttributeMap["repeat"]?.let { ta ->
            ta.v != (findViewById<RecyclerView>(R.id.rv_repeat).adapter as WeekSelectAdapter).selectInt
        } ?: true
        val brightnessNotEqual = if (mAttributeMap.containsKey("final_brightness"))
            mAttributeMap["final_brightness"]?.let { ta ->
                ta.v != findViewById<AppCompatSeekBar>(R.id.sb_brightness).progress + 1
            } ?: true
        else false

        val startTimeNotEqual =
            mAttributeMap["start_time"]?.let { ta ->
                ta.v != hour[findViewById<WheelPicker>(R.id.wp_hour).currentItemPosition].toInt()*60 +
                        minute[findViewById<WheelPicker>(R.id.wp_minute).currentItemPosition].toInt()
            } ?: true
        val durationNotEqual =
            mAttributeMap["duration_time"]?.let { ta ->
                ta.v != findViewById<AppCompatSeekBar>(R.id.sb_duration).progress + 10
            } ?: true

        // Any difference opens the confirmation dialog; with none, the superclass handler closes
        // the screen.
        if (selectNotEqual || brightnessNotEqual || startTimeNotEqual || durationNotEqual) {
            DialogUtil.showCommonBottomDialog(this, mDialogCommonBottomEntity)
        } else {
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with vm.init from initData.
        vm.release(this)
    }
}
