/*
 * Screen for a light group that sets brightness plus either a colour or a colour temperature,
 * serialised as a JSON list of TSAttribute in groupDetailsBean.command. initGroupAction seeds a
 * new group with action type 1 and brightness 100. initData restores the controls from an existing
 * group's attributes. The two dialog callbacks switch between colour mode and temperature mode,
 * and packageCommandData turns the control state back into the command. The colour and the
 * temperature share the single colorValue field, so the iv_temp_selector and iv_colour_selector
 * flags decide how that value is read.
 */
package com.velrivik.smartlib.ui.group

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView

import androidx.appcompat.widget.AppCompatSeekBar

import com.velrivik.base.view.CircleView
import com.velrivik.base.utils.ColorUtils
import com.velrivik.smartlib.R
import com.velrivik.smartlib.vm.group.GroupDetailsVM
import com.velrivik.tsmartlightlib.LightAttributeName
import com.bridedex.core.entity.TSAttribute

/**
 * 添加 设置颜色
 */
class GroupAddColorActivity : BaseAddGroupActivity<GroupDetailsVM>() {

    override fun getContentView(): Int = R.layout.activity_group_add_color

    override fun initGroupAction() {
        // A new group starts as action type 1, and its command is a one-element list with
        // brightness 100, serialised with mGson.
        groupDetailsBean?.actionType = 1
        val attributeList:MutableList<TSAttribute> = mutableListOf()
        attributeList.add(LightAttributeName.newBrightnessAttribute(100))
        groupDetailsBean?.command = mGson.toJson(attributeList)
    }

    override fun initData() {
        super.initData()
        //添加的时候 灯组中没有灯
        //编辑灯组信息 如果有灯则根据灯组中的灯信息展示
        groupDetailsBean?.attributeList?.let { attributeList ->
            for (attribute in attributeList) {
                // Each stored attribute is matched by its type code. Codes other than brightness,
                // colour and temperature are skipped.
                when (attribute.i) {
                    LightAttributeName.brightness.typeCmd -> {
                        // The brightness is read as an unsigned byte and shown both on the seekbar
                        // and in the percent label. The label is set here because the seekbar
                        // listener only updates it while the bar is pressed.
                        findViewById<AppCompatSeekBar>(R.id.seekbar_light).progress = attribute.asUnsignedByte
                        findViewById<TextView>(R.id.tv_light_value).text = "${findViewById<AppCompatSeekBar>(R.id.seekbar_light).progress}%"
                    }
                    LightAttributeName.color_data.typeCmd -> {
                        //颜色模式
                        this.colorValue = attribute.asSignedInt
                        if (this.colorValue != -1) {
                            val c = ColorUtils.intColorToHexRGB(this.colorValue)
                            // The hex RGB string from ColorUtils gets a "#" prefix so that
                            // Color.parseColor accepts it.
                            findViewById<CircleView>(R.id.color_circleView).setCircleBackGroundColor(Color.parseColor("#" + c))
                        }
                        selectColorDialog?.setCurrentColor(this.colorValue)
                        findViewById<ImageView>(R.id.iv_colour_selector).isSelected = true
                    }
                    LightAttributeName.temp_value.typeCmd -> {
                        //暖光模式
                        this.colorValue = attribute.asUnsignedShort
                        findViewById<TextView>(R.id.tv_temp_value).text = getString(R.string.device_list_color_temp_value,this.colorValue)
                       findViewById<ImageView>(R.id.iv_temp_selector).isSelected = true
                    }
                }
            }
        }
    }


    override fun initUi() {
        super.initUi()
        mTitleBar.setTitleText(getString(R.string.device_list_that_move_light_toning))
        findViewById<AppCompatSeekBar>(R.id.seekbar_light).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {

            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // isPressed is true only while the user drags, so setting progress from code does
                // not rewrite the label here.
                if (seekBar.isPressed) {
                    //如果SeekBar处于按压状态则修改SeekBar对应的文字显示
                    findViewById<TextView>(R.id.tv_light_value).text = "$progress%"
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                seekBar?.let {
                    // Writes the final value once the drag ends, in case the last change was not
                    // reported while pressed.
                    findViewById<TextView>(R.id.tv_light_value).text = "${it.progress}%"
                }
            }
        })

        findViewById<View>(R.id.view_tv_temp).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_colour).setOnClickListener(this)
    }

    override fun initLiveData() {
        super.initLiveData()
    }

    override fun onClick(v: View) {
        super.onClick(v)
        if (v == findViewById<View>(R.id.view_tv_temp)) {
            vm.warmModeLightColourList()
        } else if (v == findViewById<TextView>(R.id.tv_colour)) {
            vm.colorModeLightColourList()
        }
    }

    override fun packageCommandData() {
        val attributeList:MutableList<TSAttribute> = mutableListOf()
        // The command always begins with power on and always ends with brightness. The mode pair
        // sits between them.
        attributeList.add(TSAttribute.newBoolAttribute(LightAttributeName.power_onoff.typeCmd, true))
        // The temperature flag is tested first, so it wins if both flags were ever set. If neither
        // is set, the command is power plus brightness only. For example, a seekbar at 60 with no
        // mode gives [power on, brightness 60].
        when {
            findViewById<ImageView>(R.id.iv_temp_selector).isSelected -> {
                attributeList.add(LightAttributeName.newWorkModeAttribute( 0x04))
                attributeList.add(LightAttributeName.newTempAttribute(colorValue))
            }
            findViewById<ImageView>(R.id.iv_colour_selector).isSelected -> {
                attributeList.add(LightAttributeName.newWorkModeAttribute(0x02))
                attributeList.add(LightAttributeName.newColorDataAttribute(colorValue))
            }
        }
        attributeList.add(LightAttributeName.newBrightnessAttribute(findViewById<AppCompatSeekBar>(R.id.seekbar_light).progress.toShort()))
        groupDetailsBean?.command = mGson.toJson(attributeList)
    }

    override fun colourSelectBack(color: Int) {
        // Entering colour mode clears the temperature flag and label. The colour-mode branch of
        // packageCommandData then sends this colour.
        findViewById<CircleView>(R.id.color_circleView).setCircleBackGroundColor(color)
        findViewById<ImageView>(R.id.iv_temp_selector).isSelected = false
        findViewById<ImageView>(R.id.iv_colour_selector).isSelected = true
        findViewById<TextView>(R.id.tv_temp_value).text = ""
        selectColorDialog?.dismiss()
        colorValue = color
    }

    override fun colourTempBack(color: Int) {
        findViewById<TextView>(R.id.tv_temp_value).text = getString(R.string.device_list_color_temp_value,color)
        findViewById<ImageView>(R.id.iv_temp_selector).isSelected = true
        findViewById<ImageView>(R.id.iv_colour_selector).isSelected = false
        // Entering temperature mode stores the temperature in colorValue in place of any colour.
        // The preview circle is set to 0, which is fully transparent as an Android ARGB int.
        colorValue = color
        findViewById<CircleView>(R.id.color_circleView).setCircleBackGroundColor(0)
        selectTempDialog?.dismiss()
    }
}
