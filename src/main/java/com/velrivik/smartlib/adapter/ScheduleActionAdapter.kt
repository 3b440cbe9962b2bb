/*
 * Shows each group action with its name and an icon chosen by actionType.
 */
package com.velrivik.smartlib.adapter

import android.content.Context
import android.widget.ImageView
import android.widget.TextView
import com.velrivik.base.BaseRvHolder
import com.velrivik.base.adapter.BaseRvAdapter
import com.velrivik.smartlib.R
import com.velrivik.tsmartlightlib.entity.GroupControlBean

class ScheduleActionAdapter(
    context: Context,
    list: List<GroupControlBean>
) : BaseRvAdapter<GroupControlBean>(context, list) {
    override fun getLayoutViewId(viewType: Int): Int {
        return R.layout.item_group_details_device
    }

    override fun convert(h: BaseRvHolder?, entity: GroupControlBean?, position: Int) {
        if (h != null) {
            val ivDeviceImage = h.getView<ImageView>(R.id.iv_device_image)
            val ivDeviceDel = h.getView<ImageView>(R.id.iv_device_del)
            val tvDeviceName = h.getView<TextView>(R.id.tv_device_name)
            // With a null bean, the row keeps the name and icon from its previous bind.
            entity?.let {
                tvDeviceName.text = it.actionName
                // Types 0 to 3 each get their own icon, and type 4 reuses the type 2 icon; any
                // other type sets no background, so the image keeps whatever it had before.
                when (it.actionType) {
                    0 -> {
                        ivDeviceImage.setBackgroundResource(R.drawable.group_list_all_icon)
                    }
                    1 -> {
                        ivDeviceImage.setBackgroundResource(R.drawable.group_list_color_icon)
                    }
                    2 -> {
                        ivDeviceImage.setBackgroundResource(R.drawable.group_list_control_icon)
                    }
                    3 -> {
                        ivDeviceImage.setBackgroundResource(R.drawable.group_list_execute_icon)
                    }
                    4 -> {
                        ivDeviceImage.setBackgroundResource(R.drawable.group_list_control_icon)
                    }
                }
            }
        }
    }
}
