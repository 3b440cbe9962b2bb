/*
 * Shows ICEffectValue entries with a trailing add button while the list is below a limit that
 * setMaxDataSize can change. Each entry shows its value and subValue text, in Chinese when
 * BrideDexLanguage reports Chinese as the app language and in English otherwise. Three optional
 * listeners report actions out. The add listener gets the add button's position, the remove
 * listener gets the list size after a deletion, and the select listener gets a tapped entry with
 * its position.
 */
package com.velrivik.tsmartlightlib.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.velrivik.base.BaseRvHolder
import com.velrivik.base.adapter.BaseRvAdapter
import com.velrivik.tsmartlightlib.R
import com.velrivik.tsmartlightlib.entity.ICEffectValue
import com.bridedex.core.BrideDexLanguage
import com.bridedex.core.entity.Languages

class ICEffectAdapter(context: Context, data: MutableList<ICEffectValue>) :
    BaseRvAdapter<ICEffectValue>(context, data) {

    private val VIEW_TYPE_ADD = 2
    private val VIEW_TYPE_NORMAL = 3

    /**
     * Private; only setMaxDataSize changes it.
     */
    private var MAX = 6

    override fun getItemViewType(position: Int): Int {
        return if (data.size < MAX && position == data.size) {
            VIEW_TYPE_ADD
        } else {
            VIEW_TYPE_NORMAL
        }
    }

    override fun getItemCount(): Int {
        // With 2 entries and MAX 6 the count is 3, and position 2 is the add button.
        return if (data.size < MAX) data.size + 1 else data.size
    }

    override fun getLayoutViewId(viewType: Int): Int {
        return if (viewType == VIEW_TYPE_ADD) R.layout.item_add_ic_effect_view
        else R.layout.item_ic_effect_view
    }

    override fun convert(h: BaseRvHolder?, entity: ICEffectValue?, position: Int) {
        val viewType = getItemViewType(position)
        if (viewType == VIEW_TYPE_ADD) {
            h?.getView<View>(R.id.tv_effect_view)
            h?.itemView?.setOnClickListener {
                // The add button sits at position data.size, so the listener receives the index a
                // new effect would take, for example 2 when 2 effects exist.
                mAddEffectListener?.addEffect(position)
            }
        } else if (viewType == VIEW_TYPE_NORMAL) {
            h?.getView<TextView>(R.id.tv_effect_name)?.apply {
                // Any language other than CHINESE falls back to the English text; a null entity or
                // value leaves the text null.
                text = if (BrideDexLanguage.getInstance().appLanguage == Languages.CHINESE)
                    entity?.value?.valueCn
                else
                    entity?.value?.valueEn
            }
            h?.getView<TextView>(R.id.tv_effect_whole)?.apply {
                text = if (BrideDexLanguage.getInstance().appLanguage == Languages.CHINESE)
                    entity?.subValue?.valueCn
                else
                    entity?.subValue?.valueEn
            }
            h?.getView<ImageView>(R.id.iv_delete)?.setOnClickListener {
                data.remove(entity)
                // The listener runs after the removal and before the redraw, so it sees the
                // reduced size.
                mremoveDataListener?.removeData(data.size)
                notifyDataSetChanged()
            }
            h?.itemView?.setOnClickListener {
                // Only non-null entries are reported, as showSelect takes a non-null effect.
                if (entity != null)
                    mShowSelectEffectListener?.showSelect(position, entity)

            }
        }
    }

    /**
     * Sets MAX without refreshing the list, so the caller must refresh it for the add button to
     * appear or disappear.
     */
    fun setMaxDataSize(size: Int) {
        MAX = size
    }

    fun interface AddEffectListener {
        fun addEffect(position: Int)
    }

    fun interface RemoveDataListener {
        fun removeData(dataSize: Int)
    }

    fun interface ShowSelectEffectListener {
        fun showSelect(position: Int, effect: ICEffectValue)
    }

    private var mAddEffectListener: AddEffectListener? = null
    private var mShowSelectEffectListener: ShowSelectEffectListener? = null
    private var mremoveDataListener: RemoveDataListener? = null

    fun setMAddEffectListener(listener: AddEffectListener?) {
        mAddEffectListener = listener
    }

    fun setMShowSelectEffectListener(listener: ShowSelectEffectListener?) {
        mShowSelectEffectListener = listener
    }

    fun setMremoveDataListener(listener: RemoveDataListener?) {
        mremoveDataListener = listener
    }


}
