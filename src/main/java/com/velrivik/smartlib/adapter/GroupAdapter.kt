/*
 * Renders each group action as a card. convert picks the type label, the icon and which of the
 * divider, description and execute views show from actionType. It then builds a one-line
 * description in a StringBuffer from scene data and from the switch, brightness, temperature and
 * colour attributes. A colour is shown as a tinted dot drawn inline at the end of that text, and
 * the separate circle view is hidden. getEffectStrByStyle maps a custom scene's style number to
 * its label.
 */
package com.velrivik.smartlib.adapter

import android.content.Context
import android.graphics.Color
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ImageSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.graphics.drawable.DrawableCompat

import com.velrivik.base.BaseApplication
import com.velrivik.base.BaseRvHolder
import com.velrivik.base.adapter.BaseRvAdapter
import com.velrivik.base.utils.ColorUtils
import com.velrivik.base.utils.DensityUtil
import com.velrivik.base.view.CircleView
import com.velrivik.smartlib.R
import com.velrivik.tsmartlightlib.entity.GroupControlBean
import com.bridedex.core.BrideDexLanguage
import com.bridedex.core.entity.Languages

class GroupAdapter(context: Context, dataList: MutableList<GroupControlBean>) :
    BaseRvAdapter<GroupControlBean>(context, dataList) {

    override fun getLayoutViewId(viewType: Int): Int {
        return R.layout.item_group_onoff
    }

    /**
     * Binding runs only when both holder and entity are present. The type switch writes to
     * stringBuffer before the attribute loop does, so scene text always comes before attribute
     * text.
     */
    override fun convert(h: BaseRvHolder?, entity: GroupControlBean?, position: Int) {
        if (h != null && entity != null) {
            h?.getView<TextView>(R.id.tv_group_name)?.text = entity.actionName
            h?.getView<TextView>(R.id.tv_group_device_num)?.text = context.getString(R.string.device_list_device_num, entity.deviceNum)
            val tvGroupType = h?.getView<TextView>(R.id.tv_group_type)
            val ivIcon = h?.getView<ImageView>(R.id.iv_icon)
            val tvGroupDes = h?.getView<TextView>(R.id.tv_group_des)
            val circleView = h?.getView<CircleView>(R.id.circleView)
            val tvExecute = h?.getView<TextView>(R.id.tv_execute)
            val stringBuffer = StringBuffer()
            // Types 0, 1, 2 and 4 show the divider, description and execute button. Type 3 keeps
            // the divider's space but removes the description, and type 5 also removes the execute
            // button. Any other actionType sets none of these views, so they keep whatever state
            // the holder already had.
            when (entity.actionType) {
                0 -> {
                    tvGroupType?.text = context.getString(R.string.device_list_all_on_off)
                    ivIcon?.setBackgroundResource(R.drawable.group_list_all_icon)
                    h?.getView<View>(R.id.view_divider)?.visibility = View.VISIBLE
                    h?.getView<TextView>(R.id.tv_group_des)?.visibility = View.VISIBLE
                    tvExecute?.visibility = View.VISIBLE
                }
                1 -> {
                    tvGroupType?.text = context.getString(R.string.device_list_that_move_light_toning)
                    ivIcon?.setBackgroundResource(R.drawable.group_list_color_icon)
                    h?.getView<View>(R.id.view_divider)?.visibility = View.VISIBLE
                    h?.getView<TextView>(R.id.tv_group_des)?.visibility = View.VISIBLE
                    tvExecute?.visibility = View.VISIBLE
                }
                2 -> {
                    tvGroupType?.text = context.getString(R.string.device_list_group_scene)
                    ivIcon?.setBackgroundResource(R.drawable.group_list_control_icon)
                    h?.getView<View>(R.id.view_divider)?.visibility = View.VISIBLE
                    h?.getView<TextView>(R.id.tv_group_des)?.visibility = View.VISIBLE
                    tvExecute?.visibility = View.VISIBLE
                    stringBuffer.append(context.getString(R.string.device_recommend_scene))
                    stringBuffer.append("：")
                    // Only CHINESE uses sceneName; every other app language falls back to enName.
                    if(BrideDexLanguage.getInstance().appLanguage == Languages.CHINESE){
                        //中文环境
                        stringBuffer.append(entity.sceneName)
                    }else{
                        stringBuffer.append(entity.enName)
                    }

                }
                4 -> {
                    tvGroupType?.text = context.getString(R.string.device_list_group_scene)
                    ivIcon?.setBackgroundResource(R.drawable.group_list_control_icon)
                    h?.getView<View>(R.id.view_divider)?.visibility = View.VISIBLE
                    h?.getView<TextView>(R.id.tv_group_des)?.visibility = View.VISIBLE
                    tvExecute?.visibility = View.VISIBLE

                    // A null or empty styleList adds nothing. Two or more styles show the combo
                    // label, and exactly one shows its effect name.
                    entity.styleList?.also { styleList ->
                        if (styleList.size > 1) {
                            //展示多个效果的自定义场景
                            stringBuffer.append(context.getString(R.string.smart_diy_scene))
                            stringBuffer.append("：")
                            stringBuffer.append(context.getString(R.string.device_combo))
                        } else if (styleList.size == 1) {
                            //展示单个效果的自定义场景
                            stringBuffer.append(context.getString(R.string.smart_diy_scene))
                            stringBuffer.append("：")
                            stringBuffer.append(getEffectStrByStyle(styleList[0]))
                        }
                    }
                }
                3 -> {
                    tvGroupType?.text = context.getString(R.string.device_list_one_click)
                    ivIcon?.setBackgroundResource(R.drawable.group_list_execute_icon)
                    h?.getView<View>(R.id.view_divider)?.visibility = View.INVISIBLE
                    h?.getView<TextView>(R.id.tv_group_des)?.visibility = View.GONE
                    tvExecute?.visibility = View.VISIBLE
                }
                5 -> {
                    tvGroupType?.text = context.getString(R.string.device_list_device_linkage)
                    ivIcon?.setBackgroundResource(R.drawable.group_list_control_icon)
                    h?.getView<View>(R.id.view_divider)?.visibility = View.INVISIBLE
                    h?.getView<TextView>(R.id.tv_group_des)?.visibility = View.GONE
                    tvExecute?.visibility = View.GONE
                }
            }
            //分组颜色值
            var colorValue =  -1
            // Attributes are appended in list order. Brightness and temperature each end with
            // "%/", so consecutive values read like 50%/30%/, while the switch entry ends with a
            // space. Other ids are ignored. colorValue stays -1 unless a colour attribute appears,
            // and if several appear the last one wins.
            entity.attributeList.forEach { attribute ->
                when (attribute.i) {
                    //开关
                    1 -> {
                        stringBuffer.append(BaseApplication.baseApp.getString(R.string.device_list_switch_start))
                        val bool = attribute.asBool
                        if (bool) {
                            stringBuffer.append(context.getString(R.string.smart_open)).append(" ")
                        } else {
                            stringBuffer.append(context.getString(R.string.smart_close)).append(" ")
                        }
                    }
                    //亮度
                    7 -> stringBuffer.append(context.getString(R.string.device_list_light_value,attribute.asSignedShort)).append("%").append("/")
                    //色温
                    12 -> stringBuffer.append(context.getString(R.string.device_list_temp_value,attribute.asSignedShort)).append("%").append("/")
                    //色彩
                    6 -> colorValue = attribute.asUnsignedInt.toInt()
                }
            }
            var circleColor = ""
            // A colour adds its label to the text, and ColorUtils turns the int into hex digits
            // that are prefixed with # for Color.parseColor.
            if(colorValue != -1){
                stringBuffer.append(context.getString(R.string.device_list_colour_value))
                circleColor = ColorUtils.intColorToHexRGB(colorValue)
                circleView?.setCircleBackGroundColor(Color.parseColor("#$circleColor"))
                circleView?.visibility = View.VISIBLE
            } else {
                circleView?.visibility = View.GONE
            }

            //去除最后一个多余的字符
            if(stringBuffer.endsWith("/", true)){
                // Only a trailing slash left by the brightness or temperature entries is trimmed,
                // e.g. "50%/30%/" becomes "50%/30%". When a colour is present the text ends with
                // the colour label instead.
                stringBuffer.deleteCharAt(stringBuffer.length - 1)
            }

            // circleView becomes visible only in the colour branch above, and that branch also
            // appends text. So this branch runs exactly when a colour was found and circleView
            // exists; it hides the circle and moves the colour into the text.
            if(stringBuffer.toString().isNotEmpty() && circleView?.visibility == View.VISIBLE){
                circleView.visibility = View.GONE
                // The trailing "*" is a placeholder character that the ImageSpan draws over, which
                // is why the span starts at prefix.length - 1.
                val prefix = "$stringBuffer *"
                val builder = SpannableStringBuilder(prefix)
                val dr = context.resources.getDrawable(R.drawable.shape_dot_10)
                dr?.let { dot ->
                    DrawableCompat.setTint(dot, Color.parseColor("#$circleColor"))
                    // ImageSpan draws the drawable within its bounds, so setBounds gives the dot
                    // its size: 8dp converted to pixels for both width and height.
                    dot.setBounds(0,0,DensityUtil.dip2px(context, 8f), DensityUtil.dip2px(context, 8f))
                    builder.setSpan(ImageSpan(dot, ImageSpan.ALIGN_CENTER),prefix.length -1, prefix.length ,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                }
                //设置描述
                tvGroupDes?.text = builder
            }else{
                // Without a colour the plain text is shown as is, possibly empty.
                tvGroupDes?.text = stringBuffer.toString()
            }
        }
    }

    /**
     * Returns a label for a style number, read through the application context; convert calls it
     * for a custom scene with exactly one style.
     */
    fun getEffectStrByStyle(style: Int): String {
        return when (style) {
            //1渐变 2跳变 3闪烁，其余按渐变展示
            2 -> BaseApplication.baseApp.getString(R.string.device_jumping)
            3 -> BaseApplication.baseApp.getString(R.string.device_twinkle)
            else -> BaseApplication.baseApp.getString(R.string.device_fade)
        }
    }
}
