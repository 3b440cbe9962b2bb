/*
 * Fills each row of a device command list with the device's name and image, looked up by deviceId,
 * and a one-line summary of what the command will do. The summary comes from the first of three
 * sources that has data: the DIY effect list, then the scene name, then the attribute list. In the
 * attribute list each recognised attribute adds a text segment ending in "/", and an attribute 6
 * with a color shows a colored circle and a color label. The trailing "/" is cut off before the
 * text is set.
 */
package com.velrivik.smartlib.adapter

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.velrivik.base.BaseRvHolder
import com.velrivik.base.adapter.BaseRvAdapter
import com.velrivik.base.constant.Constant
import com.velrivik.base.utils.ColorUtils
import com.velrivik.base.view.CircleView
import com.velrivik.smartlib.R
import com.velrivik.tsmartlightlib.LightBaseUtils
import com.velrivik.tsmartlightlib.entity.DeviceCmdBean
import com.bridedex.core.BrideDexLanguage
import com.bridedex.core.entity.Languages
import com.bridedex.device.BrideDexDevice

class OneExecuteDeviceListAdapter(
    context: Context,
    list: List<DeviceCmdBean>
) : BaseRvAdapter<DeviceCmdBean>(context, list) {

    override fun getLayoutViewId(viewType: Int): Int {
        return R.layout.item_one_execute_device
    }

    /**
     * The same default drawable is used while loading, when the image path is null (as it is when
     * no device matches the deviceId) and when loading fails.
     */
    private val options = RequestOptions()
        .placeholder(R.drawable.device_card_default_dark) // 设置加载中占位图
        .fallback(R.drawable.device_card_default_dark) // 当图片链接为空时显示此占位图
        .error(R.drawable.device_card_default_dark)

    override fun convert(h: BaseRvHolder?, entity: DeviceCmdBean?, position: Int) {
        // When either the holder or the bean is null, the row keeps whatever it showed from its
        // previous bind.
        h ?: return
        entity ?: return

        val tvDeviceName = h.getView<TextView>(R.id.tv_device_name)
        val tvCommend = h.getView<TextView>(R.id.tv_commend)
        val ivDeviceImage = h.getView<ImageView>(R.id.iv_device_image)
        val circleView = h.getView<CircleView>(R.id.circleView)
        // deviceId must be non-null here, since !! throws otherwise; an unknown id gives a null
        // device, which leaves the name empty and shows the fallback image.
        val device = BrideDexDevice.getInstance().getDeviceByDeviceId(entity.deviceId!!)

        tvDeviceName.text = device?.deviceName
        Glide.with(context).load(device?.imagePath).apply(options).into(ivDeviceImage)

        // Holders are recycled, so the circle is hidden on every bind, and only an attribute 6
        // with a color shows it again.
        circleView.visibility = View.GONE

        val stringBuffer = StringBuffer()
        val diyInfoList = entity.diyInfoList
        if (!diyInfoList.isNullOrEmpty()) {
            stringBuffer.append(context.getString(R.string.smart_diy_scene)).append("：")
            // Several DIY entries show the combo label; a single entry shows the effect text for
            // its style.
            if (diyInfoList.size > 1) {
                stringBuffer.append(context.getString(R.string.device_combo))
            } else {
                stringBuffer.append(LightBaseUtils.getEffectStringByValue(diyInfoList[0].style))
            }
        } else if (!TextUtils.isEmpty(entity.sceneName)) {
            stringBuffer.append(context.getString(R.string.device_mode_scene)).append("：")
            stringBuffer.append(
                if (BrideDexLanguage.getInstance().appLanguage == Languages.CHINESE) entity.sceneName
                else entity.enName
            )
        } else {
            // Set by any attribute 6 whose color is not -1; the color label is then added once,
            // after all the other segments.
            var isColour = false
            // Attributes are read in list order, and ids not matched below add nothing. For
            // example, id 1 with true and id 4 with false give the switch text, the open text,
            // "/", the body induction text, "：", the nobody text and "/".
            entity.attributeList.forEach {
                when (it.i) {
                    1 -> {
                        stringBuffer.append(context.getString(R.string.device_list_switch_start))
                            .append(
                                if (it.asBool) {
                                    context.getString(R.string.smart_open)
                                } else {
                                    context.getString(R.string.smart_close)
                                }
                            )
                            .append("/")
                    }

                    7 -> {
                        stringBuffer.append(
                            when (it.operator) {
                                4 -> context.getString(R.string.device_list_light_value_le, it.asSignedShort)
                                3 -> context.getString(R.string.device_list_light_value_gte, it.asSignedShort)
                                else -> context.getString(R.string.device_list_light_value, it.asSignedShort)
                            }
                        )
                            .append("%/")
                    }

                    4 -> {
                        stringBuffer.append(context.getString(R.string.device_human_body_induction))
                            .append("：")
                            .append(
                                if (it.asBool) {
                                    context.getString(R.string.device_people_move)
                                } else {
                                    context.getString(R.string.device_nobody_move)
                                }
                            )
                            .append("/")
                    }

                    100 -> {
                        // 该产品的100属性为L1开关，其余设备为光感
                        val attrDevice = BrideDexDevice.getInstance().getDeviceByDeviceId(entity.deviceId ?: "")
                        if (attrDevice?.productId == Constant.SMART_MINI_PAD_PRODUCT_ID) {
                            stringBuffer.append("L1")
                                .append(context.getString(R.string.device_list_switch_start))
                                .append(
                                    if (it.asBool) {
                                        context.getString(R.string.smart_open)
                                    } else {
                                        context.getString(R.string.smart_close)
                                    }
                                )
                        } else {
                            stringBuffer.append(context.getString(R.string.device_light_induction))
                                .append("：")
                            if (it.asBool) {
                                stringBuffer.append(context.getString(R.string.bright_environment))
                            } else {
                                stringBuffer.append(context.getString(R.string.dark_environment))
                            }
                        }
                        // Both branches share this separator, so attribute 100 always ends in "/".
                        stringBuffer.append("/")
                    }

                    101 -> {
                        stringBuffer.append("L2")
                            .append(context.getString(R.string.device_list_switch_start))
                            .append(
                                if (it.asBool) {
                                    context.getString(R.string.smart_open)
                                }else {
                                    context.getString(R.string.smart_close)
                                }
                            )
                            .append("/")
                    }

                    12 -> {
                        stringBuffer.append(
                            context.getString(R.string.device_list_temp_value, it.asSignedShort)
                        )
                            .append("%/")
                    }

                    6 -> {
                        // A value that converts to -1 is taken as no color and leaves the circle
                        // hidden.
                        val colorStr = it.asUnsignedInt.toInt()
                        if (colorStr != -1) {
                            isColour = true
                            circleView.setCircleBackGroundColor(
                                Color.parseColor("#" + ColorUtils.intColorToHexRGB(colorStr))
                            )
                            circleView.visibility = View.VISIBLE
                        }
                    }
                }
            }
            if (isColour) {
                stringBuffer.append(context.getString(R.string.device_list_colour_value))
            }
        }
        // Only attribute segments end with "/"; the color label and the DIY and scene texts do
        // not, so this removes at most one separator.
        if (stringBuffer.endsWith("/")) {
            stringBuffer.deleteCharAt(stringBuffer.length - 1)
        }
        tvCommend.text = stringBuffer.toString()
    }
}
