/*
 * Lists devices by name using one row layout for all of them. A null device leaves its row
 * untouched, and no click handling is set here.
 */
package com.velrivik.devicelist.adapter

import android.content.Context
import android.widget.TextView
import com.velrivik.base.BaseRvHolder
import com.velrivik.base.adapter.BaseRvAdapter
import com.velrivik.bridedex.devicelist.R
import com.bridedex.core.entity.TSDevice

class GatewaySelectAdapter(context: Context) : BaseRvAdapter<TSDevice>(context) {

    override fun getLayoutViewId(viewType: Int): Int {
        return R.layout.item_gateway_select
    }

    override fun convert(h: BaseRvHolder?, entity: TSDevice?, position: Int) {
        if (entity == null) return
        h?.getView<TextView>(R.id.tv__gateway_name)?.let {
            it.text = entity.deviceName
        }
    }

}
