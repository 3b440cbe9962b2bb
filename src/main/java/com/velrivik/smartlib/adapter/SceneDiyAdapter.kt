/*
 * Lists custom scenes, showing each scene's name, a row of colored circles built from the first
 * scene entry's comma-separated colors, and a style label. Only one row is selected at a time:
 * selectedEffect holds the bean and selectedIndex holds its position. Row clicks,
 * updateSelectedScene and updateDate keep the two in step. Each change redraws the whole list so
 * the old flag clears, and clicks are passed on to diyEffectOperationListener.
 */
package com.velrivik.smartlib.adapter

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.velrivik.base.BaseRvHolder
import com.velrivik.base.adapter.BaseRvAdapter
import com.velrivik.base.utils.DensityUtil
import com.velrivik.base.view.CircleView
import com.velrivik.smartlib.R
import com.velrivik.tsmartlightlib.entity.SceneDetailBean

/**
 * 自定义场景adapter
 */
class SceneDiyAdapter(
    context: Context,
    listData: MutableList<SceneDetailBean>
) : BaseRvAdapter<SceneDetailBean>(context, listData) {

    var selectedEffect: SceneDetailBean? = null

    /**
     * -1 means no row is selected; the value is compared with the bind position to set the flag.
     */
    private var selectedIndex = -1

    var diyEffectOperationListener: SceneOperationListener? = null

    override fun getLayoutViewId(viewType: Int): Int {
        return R.layout.item_scene_diy
    }

    override fun convert(h: BaseRvHolder?, bean: SceneDetailBean?, position: Int) {
        //初始化控件
        if (h !== null) {
            val ivFlag = h.getView<ImageView>(R.id.iv_flag)
            val nameText = h.getView<TextView>(R.id.tv_name)
            val styleText = h.getView<TextView>(R.id.tv_style)
            val colorLayout = h.getView<LinearLayout>(R.id.layout_color)
            val underlineView = h.getView<View>(R.id.underline)
            // Recycled holders still hold the previous row's circles, so they are cleared before
            // new ones are added.
            colorLayout.removeAllViews()
            bean?.let { detail ->
                ivFlag.isSelected = selectedIndex == position
                nameText.text = detail.sceneName
                val diyList = detail.sceneInfoList
                if (!diyList.isNullOrEmpty()) {
                    val diyStr = diyList[0].color1
                    if (!diyStr.isNullOrEmpty()) {
                        val vComp = diyStr.split(",")
                        vComp.forEach {
                            val view = CircleView(context)
                            var v = it
                            // An 8-digit token beginning with "00" loses its first two digits, so
                            // "00FF0000" becomes "FF0000" and is parsed as "#FF0000".
                            if (v.length == 8 && v.startsWith("00")) {
                                v = v.substring(2)
                            }
                            //设置颜色
                            if (v.contains("#")) view.setCircleBackGroundColor(Color.parseColor(v))
                            else view.setCircleBackGroundColor(Color.parseColor("#$v"))
                            colorLayout.addView(view)
                            // addView has given the circle LinearLayout params, which are changed
                            // in place here to make a 20dp circle with an 8dp end margin.
                            val layoutParams = view.layoutParams as LinearLayout.LayoutParams
                            layoutParams.marginEnd = DensityUtil.dip2px(context, 8f)
                            layoutParams.width = DensityUtil.dip2px(context, 20f)
                            layoutParams.height = DensityUtil.dip2px(context, 20f)

                        }
                    }
                    //style: 1：呼吸，2：跳变，3：闪烁
                    styleText.text = when (diyList[0].style) {
                        1 -> context.getString(R.string.device_fade)
                        2 -> context.getString(R.string.device_jumping)
                        3 -> context.getString(R.string.device_twinkle)
                        4 -> context.getString(R.string.device_combo)
                        else -> ""
                    }
                } else if (diyList.isNullOrEmpty()) {
                    styleText.text = context.getString(R.string.device_combo)
                }
                // The listener keeps the position from bind time; the full refresh rebinds every
                // row, so only the clicked one shows the flag.
                h.itemView.setOnClickListener {
                    selectedEffect = detail
                    selectedIndex = position
                    notifyDataSetChanged()
                    diyEffectOperationListener?.onSelect(detail)
                }
                // Only the last row hides its underline.
                if (position == data.size - 1) {
                    underlineView.visibility = View.GONE
                } else {
                    underlineView.visibility = View.VISIBLE
                }
            }
        }
    }

    fun updateSelectedScene(diyEffectEntity: SceneDetailBean?) {
        // A null scene clears only the index; selectedEffect keeps its last value.
        if (diyEffectEntity == null) {
            selectedIndex = -1
            notifyDataSetChanged()
            return
        }

        // The search is skipped when the same scene is already selected at a known index.
        if (selectedEffect != diyEffectEntity || selectedIndex == -1) {
            selectedEffect = diyEffectEntity

            // Items are matched with equals, and return leaves the method at the first match; with
            // no match, selectedIndex is left unchanged.
            data.forEachIndexed { index, diyEffectBean ->
                if (selectedEffect == diyEffectBean) {
                    selectedIndex = index
                    notifyDataSetChanged()
                    return
                }
            }
        }
    }

    fun getSelectedIndex(): Int {
        return selectedIndex
    }

    fun updateDate(datas: MutableList<SceneDetailBean>) {
        this.data = datas
        notifyDataSetChanged()
        // After the list is replaced, the selected scene is looked up again by equals so that its
        // flag moves to its new position.
        data.forEachIndexed { index, diyEffectBean ->
            if (selectedEffect == diyEffectBean) {
                selectedIndex = index
                notifyDataSetChanged()
                return
            }
        }
    }

    interface SceneOperationListener {
        fun onSelect(effect: SceneDetailBean)
    }

}
