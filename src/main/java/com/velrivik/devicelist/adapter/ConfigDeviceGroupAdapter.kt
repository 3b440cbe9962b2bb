/*
 * Shows each device's icon and name during a multi-device config and keeps a result per id. The
 * finish listener fires once results are stored for as many ids as there are rows.
 */
package com.velrivik.devicelist.adapter

import android.content.Context
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.velrivik.base.view.mulConfigDialog.BaseMulDeviceConfigAdapter
import com.bridedex.device.entity.TSGroupableDevice

class ConfigDeviceGroupAdapter (
    context: Context,
    data:List<TSGroupableDevice>
) :BaseMulDeviceConfigAdapter<TSGroupableDevice>(context,data) {
 /**
  * Maps a device id to RESULT_SUCC or RESULT_FAIL. Ids with no entry read as RESULT_CONFING.
  */
 private val resultMap = HashMap<String,Int>()

    override fun setDeviceIconAndName(ivIcon: ImageView, tvDeviceName: TextView, entity: TSGroupableDevice) {
        Glide.with(context).load(entity.imagePath).apply(options).into(ivIcon)
        tvDeviceName.text = entity.deviceName
    }

    override fun getConfigResult(entity: TSGroupableDevice): Int {
        return resultMap[entity.id]?:RESULT_CONFING
    }

    override fun setConfigResult(id: String,success:Boolean) {
        resultMap[id] =  if (success)RESULT_SUCC else RESULT_FAIL
        // A repeated id overwrites its entry without growing the map, so it never counts twice
        // toward finishing.
        if (resultMap.size == data.size){
            myConfigFinishListener?.onConfigFinish()
        }
    }
}
