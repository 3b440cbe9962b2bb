/*
 * Lists direction choices as image tiles and maps each entry's number to an arrow drawable. The
 * tile whose number equals selectDirection is marked selected. The isMusic flag picks between two
 * numberings of the same six drawables. Tapping a tile stores its value and redraws the list so
 * the highlight moves to it.
 */
package com.velrivik.devicelib.adapter

import android.content.Context
import android.widget.ImageView
import com.velrivik.base.BaseRvHolder
import com.velrivik.base.adapter.BaseRvAdapter
import com.velrivik.devicelib.R
import com.velrivik.tsmartlightlib.entity.ComponentEntity

class DiyDirectionAdapter(
    context: Context,
    isFromMusic: Boolean,
    colorList: List<ComponentEntity.Value>
) :
    BaseRvAdapter<ComponentEntity.Value>(context, colorList) {

    /**
     * Starts at 1, which in the non-music numbering is the up arrow.
     */
    var selectDirection = 1
    var isMusic = isFromMusic
    override fun getLayoutViewId(viewType: Int): Int = R.layout.item_diy_direction
    override fun convert(h: BaseRvHolder?, entity: ComponentEntity.Value?, position: Int) {
        h?.let { myViewHolder ->
            val ivDiyDirection: ImageView = myViewHolder.getView(R.id.iv_diy_direction)
            // Items without a direction value are left untouched
            val value = entity?.value ?: return
            ivDiyDirection.isSelected = value == selectDirection
            // Music values run 4 to 9 and the others 1 to 6, so value 4 draws right outside music
            // mode and up inside it. Values outside the active range set no background, so a
            // recycled tile keeps its previous arrow.
            if (isMusic) {
                when (value) {
                    4 -> ivDiyDirection.setBackgroundResource(R.drawable.diy_direction_up)
                    5 -> ivDiyDirection.setBackgroundResource(R.drawable.diy_direction_down)
                    6 -> ivDiyDirection.setBackgroundResource(R.drawable.diy_direction_left)
                    7 -> ivDiyDirection.setBackgroundResource(R.drawable.diy_direction_right)
                    8 -> ivDiyDirection.setBackgroundResource(R.drawable.diy_direction_udiffusion)
                    9 -> ivDiyDirection.setBackgroundResource(R.drawable.diy_direction_together)
                }
            } else {
                when (value) {
                    1 -> ivDiyDirection.setBackgroundResource(R.drawable.diy_direction_up)
                    2 -> ivDiyDirection.setBackgroundResource(R.drawable.diy_direction_down)
                    3 -> ivDiyDirection.setBackgroundResource(R.drawable.diy_direction_left)
                    4 -> ivDiyDirection.setBackgroundResource(R.drawable.diy_direction_right)
                    5 -> ivDiyDirection.setBackgroundResource(R.drawable.diy_direction_udiffusion)
                    6 -> ivDiyDirection.setBackgroundResource(R.drawable.diy_direction_together)
                }
            }
            myViewHolder.itemView.setOnClickListener {
                selectDirection = entity?.value ?: 0
                // The whole list is redrawn because the previously selected tile's position is not
                // tracked.
                notifyDataSetChanged()
            }
        }
    }
}
