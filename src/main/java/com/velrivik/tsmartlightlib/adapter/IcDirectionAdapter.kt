/*
 * Shows direction options from ComponentEntity.Value entries as a single-choice list, with a
 * trailing add button while the list is below MAX. The add button has an empty click handler.
 * selectDirect holds the chosen direction value. Each bind compares it with the entry's value to
 * set the label's selected state. A tap stores the entry's value, reports it through
 * mSelectDirectionCallback and redraws. updateDirection sets the choice from outside without
 * calling the callback.
 */
package com.velrivik.tsmartlightlib.adapter

import android.content.Context
import android.view.View
import android.widget.TextView
import com.velrivik.base.BaseRvHolder
import com.velrivik.base.adapter.BaseRvAdapter
import com.velrivik.tsmartlightlib.R
import com.velrivik.tsmartlightlib.entity.ComponentEntity
import com.bridedex.core.BrideDexLanguage
import com.bridedex.core.entity.Languages

class IcDirectionAdapter(context: Context) : BaseRvAdapter<ComponentEntity.Value>(context) {

    private val VIEW_TYPE_ADD = 2
    private val VIEW_TYPE_NORMAL = 3
    var MAX = 6
    /**
     * Starts at 1, so an entry whose value is 1 shows as selected until a tap or updateDirection
     * changes it.
     */
    private var selectDirect: Int = 1

    override fun getItemViewType(position: Int): Int {
        return if (data.size < MAX && position == data.size) {
            VIEW_TYPE_ADD
        } else {
            VIEW_TYPE_NORMAL
        }
    }

    override fun getItemCount(): Int {
        return if (data.size < MAX) data.size + 1 else data.size
    }

    override fun getLayoutViewId(viewType: Int): Int {
        return if (viewType == VIEW_TYPE_ADD) R.layout.item_add_effect_view
        else R.layout.item_ic_direction_view
    }

    override fun convert(h: BaseRvHolder?, entity: ComponentEntity.Value?, position: Int) {
        val viewType = getItemViewType(position)
        if (viewType == VIEW_TYPE_ADD) {
            h?.getView<View>(R.id.tv_effect_view)
            h?.itemView?.setOnClickListener {
            }
        } else if (viewType == VIEW_TYPE_NORMAL) {
            h?.getView<TextView>(R.id.tv_effect_name)?.apply {
                text = if (BrideDexLanguage.getInstance().appLanguage == Languages.CHINESE)
                    entity?.valueCn
                else
                    entity?.valueEn
                // Every entry whose value equals selectDirect is marked selected; the others are
                // cleared, because views are reused.
                this.isSelected = entity?.value == selectDirect
            }
            h?.itemView?.setOnClickListener {
                // Entries with a null value ignore taps, so selectDirect and the callback stay
                // unchanged.
                entity?.value?.let {
                    selectDirect = it
                    mSelectDirectionCallback?.callback(selectDirect)
                    notifyDataSetChanged()
                }
            }
        }
    }

    /**
     * Unlike a tap, this does not call mSelectDirectionCallback, and it redraws every row so the
     * highlight moves.
     */
    fun updateDirection(direction: Int) {
        selectDirect = direction
        notifyDataSetChanged()
    }

    interface SelectDirectionCallback {
        fun callback(direction: Int)
    }

    /**
     * Public field that callers assign directly; while it is null, taps still change the
     * selection.
     */
    var mSelectDirectionCallback: SelectDirectionCallback? = null


}
