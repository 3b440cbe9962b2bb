/*
 * Adds multi-colour ordering to the single-colour VM. saveMultiColors sends the colour ids in list
 * order and, on success, replaces multiColorList with the sent beans and posts checkType.
 * checkMultiChange compares a candidate list with that cached list.
 */
package com.velrivik.devicelib.vm

import androidx.lifecycle.MutableLiveData

import com.google.gson.JsonObject
import com.velrivik.base.HttpUICallback
import com.velrivik.tsmartlightlib.BrideDexLight
import com.velrivik.tsmartlightlib.entity.ColourBean
import com.bridedex.core.https.action.IHttpAction

import java.util.ArrayList

class EditMyMultiColorVM : EditMyColorVM() {

    /**
     * 各类
     * 多色编辑
     */
    var multiColorList = ArrayList<ColourBean>()

    /**
     * Receives the checkType given to saveMultiColors after a successful save.
     */
    val multiSaveResult = MutableLiveData<Boolean>()

    /**
     * 各类
     * 多色
     *
     * 是否有改变颜色
     *
     */
    fun checkMultiChange(data: List<ColourBean>): Boolean {
        // The raw colourValue strings are joined with commas and compared ignoring case, so a
        // reordered list counts as a change.
        val newData = StringBuilder()
        for ((index, color) in data.withIndex()) {
            newData.append(color.colourValue)
            if (index < data.size - 1) {
                newData.append(",")
            }
        }
        val oldData = StringBuilder()
        for ((index, color) in multiColorList.withIndex()) {
            oldData.append(color.colourValue)
            if (index < multiColorList.size - 1) {
                oldData.append(",")
            }
        }
        return !oldData.toString().equals(newData.toString(), true)
    }

    /**
     * 各类
     * 多色
     *
     * 重新排序
     */
    fun saveMultiColors(dataList: List<ColourBean>?, checkType: Boolean) {
        showLoading(true)
        val colorIdList = ArrayList<String>()
        // A null dataList sends an empty id list, and on success it leaves multiColorList empty.
        dataList?.forEach { colorIdList.add(it.id) }
        BrideDexLight.getInstance().lightColourfulEdit(colorIdList, object : HttpUICallback<JsonObject>() {
            override fun onSuccess(action: IHttpAction, data: JsonObject?) {
                super.onSuccess(action, data)
                multiColorList.clear()
                dataList?.let { multiColorList.addAll(it) }
                multiSaveResult.postValue(checkType)
            }
        })
    }
}
