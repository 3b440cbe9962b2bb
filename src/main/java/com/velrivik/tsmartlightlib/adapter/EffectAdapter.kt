/*
 * Shows a list of effect names with one extra add button after the last name while the list holds
 * fewer than MAX entries. getItemCount and getItemViewType agree on that rule, so the slot at
 * position data.size is the add button. Tapping the add button calls the registered
 * AddEffectListener. Tapping an entry's delete icon removes that name from the backing list and
 * redraws the whole list.
 */
package com.velrivik.tsmartlightlib.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.velrivik.base.BaseRvHolder
import com.velrivik.base.adapter.BaseRvAdapter
import com.velrivik.tsmartlightlib.R

class EffectAdapter(context: Context, data: MutableList<String>) :
    BaseRvAdapter<String>(context, data) {

    private val VIEW_TYPE_ADD = 2
    private val VIEW_TYPE_NORMAL = 3

    /**
     * Public and mutable, and read on every count and view-type call, so a new value applies at
     * the next refresh.
     */
    var MAX = 6

    // While below MAX, one extra slot after the last item shows the add button
    override fun getItemViewType(position: Int): Int {
        return if (data.size < MAX && position == data.size) {
            VIEW_TYPE_ADD
        } else {
            VIEW_TYPE_NORMAL
        }
    }

    override fun getItemCount(): Int {
        // With 3 names and MAX 6 the count is 4 and position 3 is the add button; with 6 names the
        // count is 6 and there is no add button.
        return if (data.size < MAX) data.size + 1 else data.size
    }

    override fun getLayoutViewId(viewType: Int): Int {
        return if (viewType == VIEW_TYPE_ADD) R.layout.item_add_effect_view
        else R.layout.item_effect_view
    }

    override fun convert(h: BaseRvHolder?, entity: String?, position: Int) {
        val viewType = getItemViewType(position)
        if (viewType == VIEW_TYPE_ADD) {
            val layoutParams = h?.getView<View>(R.id.tv_effect_view)?.layoutParams
            h?.itemView?.setOnClickListener {
                mAddEffectListener?.addEffect()
            }
        } else if (viewType == VIEW_TYPE_NORMAL) {
            val layoutParams = h?.getView<TextView>(R.id.tv_effect_name)?.layoutParams
            h?.getView<TextView>(R.id.tv_effect_name)?.text = entity

            h?.getView<ImageView>(R.id.iv_delete)?.setOnClickListener {
                // MutableList.remove drops only the first equal string, so when names repeat the
                // earliest copy goes.
                data.remove(entity)
                // A full refresh is needed because later positions shift and the add button may
                // reappear once the size drops below MAX.
                notifyDataSetChanged()
            }
        }
    }

    interface AddEffectListener {
        fun addEffect()
    }

    private var mAddEffectListener: AddEffectListener? = null

    fun setMAddEffectListener(listener: AddEffectListener?) {
        mAddEffectListener = listener
    }


}
