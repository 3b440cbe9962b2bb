/*
 * Drives two linked wheel pickers in a bottom dialog: the first lists effects, and the second
 * lists the sub-values of whichever effect the first currently shows. setEffectList stores the
 * full input, and each show filters it again, optionally dropping entries whose value is 7. Each
 * show then reloads both wheels before displaying the dialog, which is created once and reused.
 * Confirm reports the stored edit position, the chosen effect and the chosen sub-value, or null
 * when the effect has none, while setSelectEffect moves both wheels to an existing value by
 * matching display names.
 */
package com.velrivik.tsmartlightlib.dialog

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.widget.TextView

import com.velrivik.base.utils.DialogUtil
import com.velrivik.base.view.wheel.WheelPicker
import com.velrivik.tsmartlightlib.R
import com.velrivik.tsmartlightlib.entity.ComponentEntity
import com.velrivik.tsmartlightlib.entity.ICEffectValue
import com.bridedex.core.BrideDexLanguage
import com.bridedex.core.entity.Languages

class ICEffectSelectDialog(val context: Context, private val select: Int) {
    private val rootView = LayoutInflater.from(context).inflate(R.layout.dialog_select_ic_effect_view, null)
    private var mDialog: Dialog? = null
    private var onConfirmListener: OnClickConfirmLister? = null
    private var wpEffect: WheelPicker? = null
    private var wpWhole: WheelPicker? = null

    /**
     * Unfiltered input, kept so each show can filter it again with a different setting.
     */
    private var tempEffectList: MutableList<ComponentEntity.Value> = mutableListOf()
    val effectList: MutableList<ComponentEntity.Value> = mutableListOf()
    private var subEffectList: MutableList<ComponentEntity.Value> = mutableListOf()
    /**
     * Stored by show and passed back to the listener unchanged; it stays -1 unless the caller
     * gives one.
     */
    private var editPosition = -1

    init {
        val tvCancel = rootView.findViewById<TextView>(R.id.tv_cancel)
        val tvConfirm = rootView.findViewById<TextView>(R.id.tv_confirm)
        wpEffect = rootView.findViewById(R.id.wp_effect)
        wpWhole = rootView.findViewById(R.id.wp_whole)
        wpEffect?.data = getEffectAction(effectList)
        wpEffect?.selectedItemPosition = select
        tvCancel.setOnClickListener {
            mDialog?.dismiss()
        }

        // Scrolling the first wheel replaces the sub-value list, so the second wheel always
        // matches the highlighted effect; a null subValue gives an empty second wheel.
        wpEffect?.setOnItemSelectedListener { picker, data, po ->
            subEffectList = (effectList[po].subValue ?: mutableListOf()) as MutableList<ComponentEntity.Value>

            wpWhole?.data = getEffectAction(subEffectList)
        }

        tvConfirm.setOnClickListener {
            wpEffect?.let {
                mDialog?.dismiss()
                val value = effectList[it.currentItemPosition]
                // A null sub-value is reported only when the current effect has no sub-values.
                val subValue = if (subEffectList.size > 0) subEffectList[wpWhole?.currentItemPosition!!] else null
                onConfirmListener?.onConfirm(editPosition, value, subValue)
            }
        }
    }

    fun setEffectList(list: List<ComponentEntity.Value>) {
        tempEffectList.clear()
        tempEffectList.addAll(list)
        showDoodle()
    }

    private fun showDoodle(showdoodle: Boolean = true) {
        val filterList = tempEffectList.filter {
            // Entries with a null value are always kept; value 7 is dropped only when showdoodle
            // is false.
            showdoodle || it.value == null || !it.value!!.equals(7)
        }
        effectList.clear()
        effectList.addAll(filterList)
        wpEffect?.data = getEffectAction(effectList)

        // Needs effectList to have a row at the first wheel's current position (0 without a
        // wheel), otherwise indexing throws.
        subEffectList = (effectList[wpEffect?.currentItemPosition ?: 0].subValue ?: mutableListOf()) as MutableList<ComponentEntity.Value>
        wpWhole?.data = getEffectAction(subEffectList)
    }

    fun show(isEdit: Int = -1, showdoodle: Boolean = true) {
        editPosition = isEdit
        showDoodle(showdoodle)
        if (mDialog == null) {
            mDialog = DialogUtil.showBottomDialog(context, rootView, true)
        } else {
            if (mDialog != null && !mDialog!!.isShowing) {
                mDialog?.show()
            }
        }
    }

    /**
     * Shows Chinese names only when the app language is Chinese; entries with no name in that
     * language are shown blank, so wheel positions follow the given list.
     */
    private fun getEffectAction(effectList: List<ComponentEntity.Value>): List<String> {
        val list = mutableListOf<String>()
        effectList.forEach {
            val name = if (BrideDexLanguage.getInstance().appLanguage == Languages.CHINESE) it.valueCn else it.valueEn
            list.add(name ?: "")
        }
        return list
    }

    /**
     * Matches by display name in the current language, not by value, and if several rows share a
     * name the last one wins. The first loop also reloads the second wheel, so the second loop
     * searches the new sub-value list and must run after it.
     */
    fun setSelectEffect(effectValue: ICEffectValue) {
        wpEffect?.data?.forEachIndexed { index, data ->
            if ((if (BrideDexLanguage.getInstance().appLanguage == Languages.CHINESE) effectValue.value.valueCn else effectValue.value.valueEn) == "$data") {
                wpEffect?.selectedItemPosition = index
                subEffectList = (effectList[index].subValue ?: mutableListOf()) as MutableList<ComponentEntity.Value>
                wpWhole?.data = getEffectAction(subEffectList)
            }
        }

        wpWhole?.data?.forEachIndexed { index, data ->
            if ((if (BrideDexLanguage.getInstance().appLanguage == Languages.CHINESE) effectValue.subValue?.valueCn else effectValue.subValue?.valueEn) == "$data") {
                wpWhole?.selectedItemPosition = index
            }
        }
    }

    fun setOnClickConfirmLister(listener: OnClickConfirmLister) {
        onConfirmListener = listener
    }

    interface OnClickConfirmLister {
        fun onConfirm(editPosition: Int, value: ComponentEntity.Value?, subValue: ComponentEntity.Value?)
    }
}
