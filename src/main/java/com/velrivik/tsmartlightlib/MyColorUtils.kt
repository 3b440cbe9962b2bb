/*
 * Shows a dialog for saving the user's chosen colors and reports the outcome through a callback.
 * saveToMyColor filters the single colors, turns the first multi-color list into one comma-joined
 * hex string, and passes both to SaveColorDialog along with a confirm listener. The dialog is kept
 * in a shared field so the listener can dismiss it, and each call replaces that field.
 */
package com.velrivik.tsmartlightlib

import android.content.Context

import com.velrivik.base.utils.ColorUtils
import com.velrivik.base.utils.SingleToast
import com.velrivik.tsmartlightlib.dialog.SaveColorDialog
import com.velrivik.tsmartlightlib.entity.ColourBean
import com.velrivik.tsmartlightlib.entity.DialogSaveColorData

object MyColorUtils {

    /**
     * Holds the most recently created dialog. It is assigned before show(), so the confirm
     * listener always finds it initialized.
     */
    private lateinit var saveColorDialog:SaveColorDialog
    fun saveToMyColor(
        context: Context,
        mySingleColorList: List<ColourBean>?,
        myMulColorList: List<ColourBean>?,
        savingSingleColors: List<Int>,
        savingMulColors: List<List<Int>>,
        showSelectDialog: Boolean,
        callback: SaveToMyColorCallback?
    ) {
        //保存单色
        if (isAllNull(savingSingleColors)) {
            // Only the single colors are checked here, and an empty list counts as all zero. So
            // this path returns -1 even when multi colors were supplied.
            SingleToast.show(context, context.getString(R.string.text_select_color_first))
            callback?.saveColors(-1, null, null)

            return
        }
        val singleColors: MutableList<Int> = ArrayList()
        // Drops zeros and repeats while keeping first-seen order, so [A, 0, A, B] becomes [A, B].
        for (item in savingSingleColors) {
            if (item != 0) {
                if (!isRepeatColorExist(singleColors, item))
                    singleColors.add(item)
            }
        }
        val mulColors: MutableList<ColourBean> = ArrayList()
        var mulColorStr = ""
        val m = StringBuilder()
        if (savingMulColors.isNotEmpty()) {
            // Only the first inner list is used. Zero entries are written as 000000 so each color
            // keeps its position, and [A, 0, C] becomes "hexA,000000,hexC".
            savingMulColors[0].forEachIndexed { index, item ->
                if (item != 0) m.append(ColorUtils.intColorToHexRGB(item))
                else
                    m.append("000000")
                if (index < savingMulColors[0].size - 1) {
                    m.append(",")
                }
            }
            mulColorStr = m.toString()
            // This is empty only when the first inner list is empty, and then no multi-color entry
            // is offered.
            if (mulColorStr.isNotEmpty()) {
                mulColors.add(ColourBean(m.toString(), 0))
            }
        }
        val data =
            DialogSaveColorData()
        data.singleColorList = singleColors
        data.mulColorList = mulColors
        val affirmListener: DialogSaveColorData.OnConfirmListener =
            object : DialogSaveColorData.OnConfirmListener {
                override fun onConfirm(singleColorList: List<Int>?, mulColor: List<ColourBean>?) {
                    // Confirming with nothing selected shows the toast and leaves the dialog open.
                    if ((singleColorList == null || singleColorList.isEmpty())
                        && (mulColor == null || mulColor.isEmpty())
                    ) {
                        SingleToast.show(
                            context,
                            context.getString(R.string.text_select_color_first)
                        )
                        return
                    }

                    // The field is read when confirm is pressed, so this dismisses whichever
                    // dialog was created last.
                    val saveToMyColorDialog = saveColorDialog
                    saveToMyColorDialog.dismiss()
                    callback?.saveColors(0, singleColorList, mulColor)
                }
            }
        data.confirmListener = affirmListener

        saveColorDialog = SaveColorDialog(context, data)

        saveColorDialog.show()
    }

    /**
     * Convert color list to string
     */
    private fun colorsListToStr(colorsList: List<Int>): String {
        // Joins each color's hex text with commas, with no zero handling. An empty list gives an
        // empty string.
        val m = StringBuilder()
        colorsList.forEachIndexed { index, item ->
            m.append(ColorUtils.intColorToHexRGB(item))
            if (index < colorsList.size - 1) {
                m.append(",")
            }
        }
        return m.toString()
    }

    /**
     * 判断多色是否已经保存过
     */
    private fun isMulColorExist(colors: List<ColourBean>?, mulColor: String): Boolean {
        if (colors != null) {
            for (i in colors.indices) {
                // Matches the stored value against the given string, ignoring case.
                if (colors[i].colourValue.equals(mulColor, ignoreCase = true)) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * 颜色是否全为0
     */
    private fun isAllNull(colorList: List<Int>): Boolean {
        // An empty list also returns true.
        for (item in colorList) {
            if (item != 0) return false
        }
        return true
    }

    /**
     * 判断颜色是否存在自定义列表
     */
    private fun isColorExist(colorList: List<ColourBean>?, color: Int): Boolean {
        colorList?.forEach {
            // Compares against the color's decimal string, not its hex form.
            if (it.colourValue == color.toString()) return true
        }
        return false
    }

    /**
     * 判断颜色是否存在已传入的list中
     */
    private fun isRepeatColorExist(colorList: List<Int>?, color: Int): Boolean {
        // A null list returns false.
        colorList?.forEach {
            if (it == color) return true
        }
        return false
    }
    
    /**
     * result is -1 when every single color is zero, and 0 after a confirmed selection.
     */
    interface SaveToMyColorCallback{
        fun saveColors(result: Int, singleColorList: List<Int>?, mulColorList: List<ColourBean>?)
    }
}
