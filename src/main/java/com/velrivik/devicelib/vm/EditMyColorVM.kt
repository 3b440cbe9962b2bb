/*
 * Saves single-colour or warm-white colour lists to the cloud and keeps the last saved list for
 * change checks. saveSingleColors sends the list through BrideDexLight. On success it rebuilds
 * singleColorList from the sent colours and posts checkType to saveColorResult. checkChange
 * compares a candidate list with that cached list, and isExistColor looks for a duplicate value,
 * so singleColorList should hold the saved colours before either of them is used.
 */
package com.velrivik.devicelib.vm

import androidx.lifecycle.MutableLiveData

import com.google.gson.JsonObject
import com.velrivik.base.BaseViewModel
import com.velrivik.base.HttpUICallback
import com.velrivik.base.utils.ColorUtil
import com.velrivik.tsmartlightlib.BrideDexLight
import com.velrivik.tsmartlightlib.entity.ColourBean
import com.bridedex.core.https.action.IHttpAction

import java.util.ArrayList

open class EditMyColorVM : BaseViewModel() {

    /**
     * 各类
     * 单色
     * 暖白
     */
    var singleColorList = ArrayList<ColourBean>()

    /**
     * Receives the checkType given to saveSingleColors once a save succeeds; nothing is posted
     * here when a save fails.
     */
    var saveColorResult = MutableLiveData<Boolean>()

    /**
     * 新增或者编辑单色
     */
    fun saveSingleColors(
        colorsList: ArrayList<Int>, colourType: Int, isAdd: Boolean, checkType: Boolean
    ) {
        // When adding, colourType picks the slot: 0 fills the second argument, 1 fills the third,
        // and any other type sends both as null. Editing passes colourType through unchanged.
        showLoading(true)
        if (isAdd) {
            BrideDexLight.getInstance().lightColourAdd(
                null,
                if (colourType == 0) colorsList else null,
                if (colourType == 1) colorsList else null,
                object : HttpUICallback<JsonObject>() {
                    override fun onSuccess(action: IHttpAction, data: JsonObject?) {
                        // After super.onSuccess the cache is rebuilt from colorsList, with each
                        // colour stored as its decimal string plus its index, so [-65536] becomes
                        // ColourBean("-65536", 0).
                        super.onSuccess(action, data)
                        singleColorList.clear()
                        colorsList.forEachIndexed { index, color ->
                            singleColorList.add(ColourBean(color.toString(), index))
                        }
                        saveColorResult.postValue(checkType)
                    }
                })
        } else {
            BrideDexLight.getInstance().lightColourEdit(
                colorsList, colourType,
                object : HttpUICallback<JsonObject>() {
                    override fun onSuccess(action: IHttpAction, data: JsonObject?) {
                        super.onSuccess(action, data)
                        singleColorList.clear()
                        colorsList.forEachIndexed { index, color ->
                            singleColorList.add(ColourBean(color.toString(), index))
                        }
                        saveColorResult.postValue(checkType)
                    }
                })
        }
    }

    /**
     * 各类
     * 单色
     * 暖白
     *
     * 是否存在相同单色
     *
     */
    fun isExistColor(colorsList: List<ColourBean>, color: Int): Boolean {
        // Compares each parsed colourValue with color and returns on the first match; an empty
        // list gives false.
        for (colourBean: ColourBean in colorsList) {
            if (colourBean.colourValue.toInt() == color) {
                return true
            }
        }
        return false
    }

    /**
     * 各类
     * 单色
     * 暖白
     *
     * 是否有改变颜色
     */
    fun checkChange(colorsList: ArrayList<Int>): Boolean {
        // Both lists become comma-separated hex RGB strings that are compared ignoring case. Order
        // therefore matters: the same colours in a new order count as a change, while two empty
        // lists do not.
        val newData = StringBuilder()
        for ((index, color) in colorsList.withIndex()) {
            newData.append(ColorUtil.intColorToHexRGB(color))
            if (index < colorsList.size - 1) {
                newData.append(",")
            }
        }
        val oldData = StringBuilder()
        for ((index, color) in singleColorList.withIndex()) {
            oldData.append(ColorUtil.intColorToHexRGB(color.colourValue.toInt()))
            if (index < singleColorList.size - 1) {
                oldData.append(",")
            }
        }
        return !oldData.toString().equals(newData.toString(), true)
    }
}
