/*
 * Binds each device in a recycler list or grid to a card that shows its name and image, Wi-Fi and
 * Bluetooth state, power switch, brightness bar and a background chosen from the device's point
 * data. The adapter rebinds its view fields to the current holder's views on every convert call.
 * The private helpers setBackground and usingWhiteOrBlackStyle work on those fields, so they are
 * only valid inside convert and after binding. User taps on the switch and releases of the
 * brightness bar are passed to operationListener with the device bound at that time.
 */
package com.velrivik.devicelist.adapter

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView

import androidx.appcompat.widget.SwitchCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.velrivik.base.BaseRvHolder
import com.velrivik.base.adapter.BaseRvAdapter
import com.velrivik.base.utils.ColorUtil
import com.velrivik.base.view.AnimaSeekBar
import com.velrivik.bridedex.devicelist.R
import com.velrivik.tsmartlightlib.LightAttributeName
import com.bridedex.core.constant.LineTypeEnum
import com.bridedex.core.entity.TSDevice
import com.soldaren.blelib.BleDeviceManager

import java.util.Locale

class DeviceListAdapter(
    context: Context,
    data: List<TSDevice>,
    private val map: Map<String, TSDevice>,
    isGrid: Boolean = false
) : BaseRvAdapter<TSDevice>(context, data) {

    /**
     * Starts false and is then set from the constructor argument in init; getItemViewType reads it
     * for every position, so a change only shows once items are rebound.
     */
    var isGrid: Boolean = false

    /**
     * These view fields point at whichever holder convert bound last, not at a particular item.
     */
    private lateinit var tvDeviceName: TextView
    private lateinit var backGround: ConstraintLayout
    private lateinit var ivConnectWifi: ImageView
    private lateinit var ivConnectBt: ImageView
    private lateinit var swPower: SwitchCompat
    private var sbBrightness: AnimaSeekBar? = null
    private lateinit var layoutMantle: View
    private lateinit var tvConnect: TextView

    private var isOperation: Boolean = false

    init {
        this.isGrid = isGrid
    }

    var operationListener: OperationListener? = null

    /**
     * Stores the flag and rebinds every item through notifyDataSetChanged.
     */
    fun setOperation(operation: Boolean) {
        isOperation = operation
        notifyDataSetChanged()
    }

    /**
     * One drawable serves as placeholder while loading, as fallback when imagePath is null, and as
     * the error image.
     */
    private val options = RequestOptions()
        .placeholder(R.drawable.device_card_default_dark)
        .fallback(R.drawable.device_card_default_dark)
        .error(R.drawable.device_card_default_dark)

    /**
     * View type 1 is the grid layout and any other value is the row layout, which matches what
     * getItemViewType returns.
     */
    override fun getLayoutViewId(viewType: Int): Int {
        return if (viewType == 1) R.layout.device_list_item_device_list_grid else R.layout.device_list_item_device_list
    }

    override fun getItemViewType(position: Int): Int {
        return if (isGrid) 1 else 0
    }

    override fun convert(h: BaseRvHolder, device: TSDevice?, position: Int) {
        tvDeviceName = h.getView(R.id.tv_device_name)
        val ivDevice = h.getView<ImageView>(R.id.iv_device_image)
        backGround = h.getView(R.id.background)
        layoutMantle = h.getView(R.id.layout_mantle)
        ivConnectWifi = h.getView(R.id.iv_connected_wifi)
        ivConnectBt = h.getView(R.id.iv_connected_bt)
        tvConnect = h.getView(R.id.tv_connected)
        sbBrightness = h.getView(R.id.sb_brightness)
        swPower = h.getView(R.id.sw_power)
        // Removing the old listener first means the isChecked changes below, made for this device,
        // cannot fire a listener left from an earlier bind of this reused holder.
        swPower.setOnCheckedChangeListener(null)
        device?.let { deviceInfo ->
            tvDeviceName.text = deviceInfo.deviceName
            Glide.with(context).load(deviceInfo.imagePath).apply(options).into(ivDevice)
            // Dual-mode devices and the two products named by string resources show only Wi-Fi
            // status, with no switch, brightness bar or mantle.
            if (deviceInfo.lineType == LineTypeEnum.WIFI_BLE_SIG_MESH.value
                || deviceInfo.productId == context.getString(R.string.lifebeing_detection_sensor)
                || deviceInfo.productId == context.getString(R.string.curtain_mesh)
            ) {
                //双模设备及指定产品，只显示Wi-Fi在线状态
                ivConnectBt.visibility = View.GONE
                layoutMantle.visibility = View.GONE
                swPower.visibility = View.GONE
                sbBrightness?.visibility = View.GONE
                if (!isGrid) {
                    // The row height is changed only in list mode; grid cards keep their layout
                    // height.
                    backGround.layoutParams.height =
                        context.resources.getDimensionPixelSize(R.dimen.dp77)
                }
                // Only the value 1 counts as online; any other value is shown as offline.
                val isOnline = deviceInfo.online == 1
                ivConnectWifi.isSelected = isOnline
                var statusText: String
                if (isOnline) {
                    statusText = context.getString(R.string.device_text_for_status_on_line)
                    //设置背景
                    backGround.setBackgroundColor(Color.WHITE)
                    // Online cards use the dark-text style on a white background.
                    usingWhiteOrBlackStyle(true)
                } else {
                    statusText = context.getString(R.string.device_text_for_status_off_line)
                    setBackground(context, false, false, Color.parseColor("#A2A2A2"))
                }
                tvConnect.text = statusText
                // Returning here also skips attaching the switch and brightness listeners below,
                // so the switch keeps the null listener set above.
                return
            }

            // Mesh devices hide the Bluetooth icon and show Wi-Fi only; other line types show both
            // icons.
            if (deviceInfo.lineType == LineTypeEnum.BLE_SIG_MESH.value) {
                ivConnectWifi.visibility = View.VISIBLE
                ivConnectBt.visibility = View.GONE
                swPower.visibility = View.VISIBLE
                sbBrightness?.visibility = View.VISIBLE
                if (!isGrid) {
                    backGround.layoutParams.height =
                        context.resources.getDimensionPixelSize(R.dimen.dp116)
                }
            } else {
                ivConnectWifi.visibility = View.VISIBLE
                ivConnectBt.visibility = View.VISIBLE
                swPower.visibility = View.VISIBLE
                sbBrightness?.visibility = View.VISIBLE
                if (!isGrid) {
                    backGround.layoutParams.height =
                        context.resources.getDimensionPixelSize(R.dimen.dp116)
                }
            }
            // Bluetooth state comes from the BLE manager's live connection check on extAddr, not
            // from the device record.
            val connectingDevice: Boolean = BleDeviceManager.instance.isConnectingDevice(deviceInfo.extAddr)
            val isOnline = deviceInfo.online == 1
            ivConnectWifi.isSelected = isOnline
            ivConnectBt.isSelected = connectingDevice
            // With no point data the card shows only whether the device can be reached: the switch
            // is enabled if it can, but it stays unchecked, the brightness bar is disabled at 0,
            // and the card gets the powered-off look.
            if (deviceInfo.pointDataMap == null) {
                val reachable = isOnline || connectingDevice
                layoutMantle.visibility = if (reachable) View.GONE else View.VISIBLE
                tvConnect.setText(
                    if (reachable) R.string.device_text_for_status_on_line
                    else R.string.device_text_for_status_off_line
                )
                swPower.isEnabled = reachable
                swPower.isChecked = false
                sbBrightness?.isEnabled = false
                sbBrightness?.setProgress(0)
                setBackground(context, false, false, Color.parseColor("#b3b3b3"))
            }
            // A missing work_mode value counts as mode 1.
            deviceInfo.pointDataMap?.let { pointDataMap ->

                val workMode = pointDataMap[LightAttributeName.work_mode.typeTag]?.asSignedInt ?: 1

                //获得属性中的亮度值
                pointDataMap[LightAttributeName.brightness.typeTag]?.asUnsignedByte?.let { brightness ->
                    sbBrightness?.setProgress(brightness)
                }

                //获得电源信息中的开关值
                var isChecked = false
                // When power is off the brightness bar is forced to 0, even if a brightness value
                // was set just above.
                pointDataMap[LightAttributeName.power_onoff.typeTag]?.let { power ->
                    isChecked = power.asBool
                    swPower.isChecked = isChecked
                    if (!isChecked) {
                        sbBrightness?.setProgress(0)
                    }
                }

                //如果RGB信息中有色值，则设置为色值，否则默认为#A2A2A2
                var backgroundColor: Int? = Color.parseColor("#A2A2A2")
                // When color_data is missing, backgroundColor keeps its initial grey; the value
                // from the run block below is not assigned.
                pointDataMap[LightAttributeName.color_data.typeTag]?.let {

                    backgroundColor = it.asSignedInt

                    String.format(Locale.getDefault(), "%06x", it.asSignedInt)

                    //如果是开的，则背景色显示灯的颜色；如果是关的，则背景色为#b3b3b3
                    backgroundColor = if (isChecked) {
                        // The colour is only used when power is on. Mode 2 (RGB) gives white on
                        // BLE mesh and the raw colour otherwise. Mode 4 (colour temperature) turns
                        // the value into a warm colour. Any other mode keeps the raw colour.
                        when (workMode) {
                            2 -> {
                                //RGB模式，是蓝牙网关mesh则为白色
                                if (deviceInfo.lineType == LineTypeEnum.BLE_SIG_MESH.value) {
                                    Color.WHITE
                                } else {
                                    backgroundColor
                                }
                            }
                            4 -> {
                                //色温模式：如果属性里有色温值，则设置为色温值，否则默认为50
                                val tempValue = pointDataMap[LightAttributeName.temp_value.typeTag]?.asSignedInt ?: 50
                                // For example, a missing temp_value uses 50, which passes 0.5 to
                                // getWarmColor.
                                ColorUtil.getWarmColor(tempValue.toFloat() / 100F)
                            }
                            else -> {
                                backgroundColor
                            }
                        }
                    } else {
                        Color.parseColor("#b3b3b3")
                    }

                } ?: run {
                    Color.parseColor("#b3b3b3")
                }

                pointDataMap[LightAttributeName.auto_color_switch.typeTag]?.asUnsignedByte
                //渐变colorful模式显示为多色背景
                val formMultipleColor = workMode != 1 && workMode == 3

                // Being unreachable over both Wi-Fi and Bluetooth overrides all point data: the
                // switch is unchecked and disabled, brightness is 0 and disabled, and the card
                // turns grey.
                if (!isOnline && !connectingDevice) {
                    layoutMantle.visibility = View.VISIBLE
                    tvConnect.setText(R.string.device_text_for_status_off_line)
                    swPower.isEnabled = false
                    isChecked = false
                    swPower.isChecked = isChecked
                    sbBrightness?.isEnabled = false
                    sbBrightness?.setProgress(0)
                    backgroundColor = Color.parseColor("#b3b3b3")
                    setBackground(context, false, false, backgroundColor!!)
                } else {
                    layoutMantle.visibility = View.GONE
                    tvConnect.setText(R.string.device_text_for_status_on_line)
                    swPower.isEnabled = true
                    // Brightness can only be dragged while the switch is on.
                    sbBrightness?.isEnabled = isChecked
                    //有色段信息的设备或指定产品，卡片背景不按灯的颜色设置
                    if (pointDataMap.containsKey(LightAttributeName.color_segment.typeTag) ||
                        deviceInfo.productId == "03b4334728c14f529088ae72b07ec46f"
                    ) {
                        backgroundColor = Color.parseColor("#b3b3b3")
                        setBackground(context, true, isChecked, backgroundColor!!)
                    } else {
                        // For example, with work mode 3 the multiple-colour flag is true, because
                        // the two checks reduce to workMode == 3.
                        setBackground(context, formMultipleColor, isChecked, backgroundColor!!)
                    }

                }
            }
        }

        // isPressed limits callbacks to user taps, so isChecked set in code during binding does
        // not report a switch change.
        swPower.setOnCheckedChangeListener { buttonView, isChecked ->
            if (buttonView.isPressed) {
                operationListener?.let {
                    device?.let {
                        operationListener!!.switch(device, isChecked)
                    }
                }
            }
        }

        // The brightness is sent only when the drag ends, not on each progress change.
        sbBrightness?.setOnSeekBarChangeListener(object :
            AnimaSeekBar.OnSeekBarChangeListener {
            override fun onStopTrackingTouch(progress: Int) {
                operationListener?.let {
                    device?.let {
                        operationListener!!.setBrightness(device, progress)
                    }
                }
            }

            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {

            }
        })
    }

    /**
     * Only powerOn decides the look: on gives the gradient drawable with dark text, off gives the
     * a2a2a2 colour resource with white text.
     */
    private fun setBackground(
        context: Context,
        multipleColor: Boolean,
        powerOn: Boolean,
        backgroundColor: Int
    ) {
        if (powerOn) {
            backGround.setBackgroundResource(R.drawable.device_color_bg03)
            usingWhiteOrBlackStyle(true)
        } else {
            backGround.setBackgroundColor(ContextCompat.getColor(context, R.color.color_a2a2a2))
            usingWhiteOrBlackStyle(false)
        }
    }

    /**
     * This reads swPower.isChecked to choose the track drawable, so it must run after the switch
     * state for this device is set. usingBlack true gives icon level 1 and #333333 text; false
     * gives icon level 2 and white text.
     */
    private fun usingWhiteOrBlackStyle(usingBlack: Boolean) {
        if (usingBlack) {
            ivConnectWifi.setImageLevel(1)
            ivConnectBt.setImageLevel(1)
            if (swPower.isChecked) {
                swPower.setTrackResource(R.drawable.shape_for_light_switch_track_checked_dark)
            } else {
                swPower.setTrackResource(R.drawable.shape_for_light_switch_track_normal)
            }
            tvDeviceName.setTextColor(Color.parseColor("#333333"))
            tvConnect.setTextColor(Color.parseColor("#80333333"))
            sbBrightness?.setBlackStyle(true)
        } else {
            ivConnectWifi.setImageLevel(2)
            ivConnectBt.setImageLevel(2)
            if (swPower.isChecked) {
                swPower.setTrackResource(R.drawable.shape_for_light_switch_track_checked_white)
            } else {
                swPower.setTrackResource(R.drawable.shape_for_light_switch_track_normal)
            }
            tvDeviceName.setTextColor(Color.parseColor("#ffffff"))
            tvConnect.setTextColor(Color.parseColor("#80ffffff"))
            sbBrightness?.setBlackStyle(false)
        }
    }


    /**
     * The adapter calls switch on a user toggle and the two-argument setBrightness when a drag
     * ends.
     */
    interface OperationListener {

        fun setBrightness(device: TSDevice, brightness: Int)

        fun setBrightness(device: TSDevice, brightness: Int, color: String)

        fun switch(device: TSDevice, on: Boolean)
    }

}
