/*
 * Shows music light styles as tiles, each with a localized name, a background icon chosen by the
 * entry's value and a check icon. The tile whose value equals currentMode is highlighted.
 * updateStyle changes that mode and redraws every tile. The adapter sets no click handling, so
 * callers drive selection.
 */
package com.velrivik.devicelib.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.velrivik.base.BaseRvHolder
import com.velrivik.base.adapter.BaseRvAdapter
import com.velrivik.devicelib.R
import com.velrivik.tsmartlightlib.entity.ComponentEntity
import com.bridedex.core.BrideDexLanguage
import com.bridedex.core.entity.Languages

class MusicDeviceStyleAdapter(context: Context) :
    BaseRvAdapter<ComponentEntity.Value>(context) {

    /**
     * Value of the highlighted style; 1 matches the rhythm icon below.
     */
    var currentMode = 1

    override fun getLayoutViewId(viewType: Int): Int = R.layout.item_music_device_style

    override fun convert(
        h: BaseRvHolder?,
        entity: ComponentEntity.Value?,
        position: Int
    ) {
        h?.getView<TextView?>(R.id.tv_style_name)?.apply {
            // Chinese app language shows valueCn; any other language shows valueEn.
            text = when (BrideDexLanguage.getInstance().appLanguage) {
                Languages.CHINESE -> entity?.valueCn
                else -> entity?.valueEn
            }
        }
        val ivStyleBg: ImageView? = h?.getView(R.id.iv_style_bg)
        val ivStyleCheck: ImageView? = h?.getView(R.id.iv_style_check)
        val tvStyleName: TextView? = h?.getView(R.id.tv_style_name)
        // For a null entry, entity?.value is null and never equals the Int mode, so the tile shows
        // unselected.
        tvStyleName?.isSelected = currentMode == entity?.value
        ivStyleBg?.isSelected = currentMode == entity?.value
        // Reset on every bind because a recycled view may still hold GONE from a style-5 row.
        ivStyleCheck?.visibility = View.VISIBLE
        // Value 6 and anything outside 1 to 16 set no background, so a recycled tile keeps the
        // icon it last showed.
        when (entity?.value) {
            // Only style 5 hides the check icon; every other style keeps it visible.
            5 -> {
                ivStyleCheck?.visibility = View.GONE
                ivStyleBg?.setBackgroundResource(R.drawable.device_pick_energy_icon)
            }

            1 -> ivStyleBg?.setBackgroundResource(R.drawable.device_pick_rhythm_icon)
            2 -> ivStyleBg?.setBackgroundResource(R.drawable.device_pick_rolling_icon)
            3 -> ivStyleBg?.setBackgroundResource(R.drawable.device_pick_fountain_icon)
            4 -> ivStyleBg?.setBackgroundResource(R.drawable.device_pick_piano_icon)
            7 -> ivStyleBg?.setBackgroundResource(R.drawable.device_pick_strike_icon)
            8 -> ivStyleBg?.setBackgroundResource(R.drawable.device_pick_vibrate_icon)
            9 -> ivStyleBg?.setBackgroundResource(R.drawable.device_pick_hopping_icon)
            10 -> ivStyleBg?.setBackgroundResource(R.drawable.device_pick_bounce_icon)
            11 -> ivStyleBg?.setBackgroundResource(R.drawable.device_pick_skittles_icon)
            12 -> ivStyleBg?.setBackgroundResource(R.drawable.device_pick_torch_icon)
            13 -> ivStyleBg?.setBackgroundResource(R.drawable.device_pick_candycrush_icon)
            14 -> ivStyleBg?.setBackgroundResource(R.drawable.device_pick_fusion_icon)
            15 -> ivStyleBg?.setBackgroundResource(R.drawable.device_pick_luminous_icon)
            16 -> ivStyleBg?.setBackgroundResource(R.drawable.device_pick_separation_icon)
        }
    }

    /**
     * A full redraw, since both the old and the new highlighted tiles must be rebound.
     */
    fun updateStyle(style: Int) {
        currentMode = style
        notifyDataSetChanged()
    }
}
