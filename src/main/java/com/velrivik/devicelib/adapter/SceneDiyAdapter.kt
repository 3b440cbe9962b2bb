/*
 * Binds DIY scene rows in a list. Each row shows the scene name, a style label and color circles,
 * and the adapter tracks one selected scene by id. convert reads the first entry of sceneInfoList
 * for both the label and the colors. It draws either one circle per segment (icSegment) or one
 * circle per listed color, and circles past index 9 go into a second row, layoutColor1. Clicks,
 * updateSelectedScene and updateDate change selectedId and selectedEffect, then call
 * notifyDataSetChanged so every row redraws its flag.
 */
package com.velrivik.devicelib.adapter

import android.content.Context
import android.graphics.Color
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.velrivik.base.BaseRvHolder
import com.velrivik.base.adapter.BaseRvAdapter
import com.velrivik.base.utils.DensityUtil
import com.velrivik.base.view.CircleView
import com.velrivik.devicelib.R
import com.velrivik.tsmartlightlib.LightAttributeName
import com.velrivik.tsmartlightlib.BrideDexLight
import com.velrivik.tsmartlightlib.entity.ComponentEntity
import com.velrivik.tsmartlightlib.entity.SceneDetailBean
import com.bridedex.core.BrideDexLanguage
import com.bridedex.core.entity.Languages

class SceneDiyAdapter(context: Context, listData: List<SceneDetailBean>, productId: String, var icSegment: Int = 1) :
    BaseRvAdapter<SceneDetailBean>(context, listData) {

    /**
     * Called after a row click has already updated the selection.
     */
    private var diyEffectOperationListener: SceneOperationListener? = null
    fun setDiyEffectOperationListener(listener: SceneOperationListener?) { diyEffectOperationListener = listener }
    var selectedEffect: SceneDetailBean? = null
    /**
     * Fetched on the first bind that needs a single-effect label, then reused for the adapter's
     * lifetime; if it is null or has no match, the style label stays empty.
     */
    private val componentEffectList: List<ComponentEntity.Value>? by lazy {
        BrideDexLight.getInstance().getComponentDetailByIndex(productId, LightAttributeName.DIY_effects.typeCmd)
    }
    /**
     * Holds the scene id of the selected row, not a list position; -1 means nothing is selected.
     */
    private var selectedId: Int = -1

    override fun getLayoutViewId(viewType: Int): Int {
        return R.layout.device_item_scene_diy
    }

    override fun convert(viewHolder: BaseRvHolder?, data: SceneDetailBean?, position: Int) {
        if (viewHolder == null) return
        val ivFlag = viewHolder.getView(R.id.iv_flag) as ImageView
        val tvName = viewHolder.getView(R.id.tv_name) as TextView
        val tvStyle = viewHolder.getView(R.id.tv_style) as TextView
        val layoutColor = viewHolder.getView(R.id.layout_color) as LinearLayout
        val layoutColor1 = viewHolder.getView(R.id.layout_color1) as LinearLayout
        val underLine = viewHolder.getView(R.id.underline) as View
        // Rows are recycled, so the old circles and label are cleared before every bind.
        layoutColor.removeAllViews()
        layoutColor1.removeAllViews()
        tvStyle.text = ""
        data?.let { diy ->
            ivFlag.isSelected = diy.sceneId == selectedId
            tvName.text = diy.sceneName
            Log.i("DiyLog", "infoList.size == ${diy.sceneInfoList?.size}")
            diy.sceneInfoList?.let { infoList ->
                if (infoList.size > 0) {
                    if (infoList.size > 1) {
                        tvStyle.text = context.getString(R.string.device_combo)
                    } else {
                        // With one entry, the label comes from the component effect whose value
                        // matches that entry's style, in Chinese or English depending on the app
                        // language.
                        componentEffectList?.firstOrNull { it.value == infoList[0].style }?.let { componentEffect ->
                            tvStyle.text =
                                if (BrideDexLanguage.getInstance().appLanguage == Languages.CHINESE) componentEffect.valueCn else componentEffect.valueEn
                        }
                    }
                    val color1Str = infoList[0].color1
                    val color2Str = infoList[0].color2
                    Log.i("DiyLog", "${diy.sceneName} color1 == $color1Str bgColor == $color2Str")
                    // A non-blank color2 switches to per-segment mode: one circle for each of
                    // icSegment segments, with color2 as the fallback color.
                    color2Str?.takeIf { it.isNotBlank() }?.let {
                        val colorList = color1Str?.split(",") ?: listOf()
                        layoutColor1.visibility = if (icSegment > 10) View.VISIBLE else View.GONE
                        for (i in 0 until icSegment) {
                            val circleView = CircleView(context)
                            // Entries start with the segment index as two hex digits; segments without one use the background color
                            val tColor = colorList.firstOrNull {
                                // For example, with icSegment 3 and color1 "00FF0000,0200FF00",
                                // segment 0 gets FF0000, segment 1 falls back to color2 and
                                // segment 2 gets 00FF00.
                                it.length > 2 && it.substring(0, 2).toInt(16) == i
                            } ?: color2Str
                            // An 8-character value drops its two-character segment prefix, leaving
                            // six hex digits; shorter values are used whole.
                            var pureColorStr = if (tColor.length == 8) tColor.substring(2) else tColor
                            // An empty value skips setting a color; otherwise '#' is added when
                            // missing, so both "FF0000" and "#FF0000" parse.
                            if (pureColorStr.isNotEmpty()) {
                                if (pureColorStr.contains("#"))
                                    circleView.setCircleBackGroundColor(Color.parseColor(pureColorStr))
                                else
                                    circleView.setCircleBackGroundColor(Color.parseColor("#${pureColorStr}"))
                            }
                            if (i > 9) {
                                layoutColor1.addView(circleView)
                            } else {
                                layoutColor.addView(circleView)
                            }
                            // addView gives the circle LinearLayout params, so the sizing has to
                            // come after it; each circle is 20dp square with an 8dp end margin.
                            val lp = circleView.layoutParams as LinearLayout.LayoutParams
                            lp.marginEnd = DensityUtil.dip2px(context, 8f)
                            lp.width = DensityUtil.dip2px(context, 20f)
                            lp.height = DensityUtil.dip2px(context, 20f)
                        }
                    } ?: let {
                        // Without color2, each comma-separated entry of color1 becomes one circle,
                        // in order, stripped and parsed by the same rules.
                        color1Str?.takeIf { color1 ->
                            color1.isNotEmpty()
                        }?.let {
                            val colorList = it.split(",")
                            // More than ten colors need the second row, because entries past
                            // index 9 go there.
                            layoutColor1.visibility = if (colorList.size > 10) View.VISIBLE else View.GONE
                            Log.i("DiyLog", "${diy.sceneName} colorList == $colorList")
                            colorList.forEachIndexed { index, color ->
                                val circleView = CircleView(context)
                                var tColor = if (color.length == 8) color.substring(2) else color
                                Log.i("DiyLog", "${diy.sceneName} tColor == $tColor")
                                if (tColor.isNotEmpty()) {
                                    if (tColor.contains("#"))
                                        circleView.setCircleBackGroundColor(Color.parseColor(tColor))
                                    else
                                        circleView.setCircleBackGroundColor(Color.parseColor("#${tColor}"))
                                }
                                if (index > 9) {
                                    layoutColor1.addView(circleView)
                                } else {
                                    layoutColor.addView(circleView)
                                }
                                val lp = circleView.layoutParams as LinearLayout.LayoutParams
                                lp.marginEnd = DensityUtil.dip2px(context, 8f)
                                lp.width = DensityUtil.dip2px(context, 20f)
                                lp.height = DensityUtil.dip2px(context, 20f)
                            }
                        }
                    }
                }
            }
            // A click stores both the bean and its id, redraws all rows so only this one shows the
            // flag, then notifies the listener.
            viewHolder.itemView.setOnClickListener {
                selectedEffect = diy
                selectedId = diy.sceneId
                notifyDataSetChanged()
                diyEffectOperationListener?.onSelect(diy)
            }
            // The last row hides its divider.
            underLine.visibility = if(position == this.data.size - 1) View.GONE else View.VISIBLE
        }
    }

    /**
     * Returns the selected scene id, not a list position.
     */
    fun getSelectedIndex(): Int = selectedId

    /**
     * Passing -1 clears selectedId but keeps selectedEffect. Passing the id that is already
     * selected does nothing; otherwise the first row with a matching id is selected and the list
     * redraws. A null or unknown id changes nothing.
     */
    fun updateSelectedScene(sceneId: Int?) {
        if (sceneId != null && sceneId == -1) {
            selectedId = sceneId
            notifyDataSetChanged()
            return
        }
        if (selectedEffect != null && sceneId != null && selectedId == sceneId) return
        for (item in data) {
            if (sceneId == null || item.sceneId != sceneId) continue
            selectedId = item.sceneId
            selectedEffect = item
            notifyDataSetChanged()
            break
        }
    }

    /**
     * Replaces the rows and redraws, then restores selectedId from the first new row that equals
     * selectedEffect and redraws again; without a match, selectedId keeps its old value.
     */
    fun updateDate(datas: List<SceneDetailBean>) {
        data = datas
        notifyDataSetChanged()
        for (item in data) {
            selectedEffect?.let {
                if (item == it) {
                    selectedId = item.sceneId
                    notifyDataSetChanged()
                    return
                }
            }
        }
    }

    /**
     * Every row is redrawn, because per-segment mode draws one circle for each segment.
     */
    fun updateIcNum(value: Int) {
        this.icSegment = value
        notifyDataSetChanged()
    }

    interface SceneOperationListener {
        fun onSelect(effect: SceneDetailBean)
    }
}
