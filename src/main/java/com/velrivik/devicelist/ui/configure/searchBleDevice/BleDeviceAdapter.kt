/*
 * Binds `AddDeviceBean` rows, each showing a Glide-loaded product image and the first BLE name.
 * With `haveLimit`, the list shows at most four rows, and the fourth is a "more" layout with
 * nothing bound to it. `getData` exposes the backing list, including items beyond the visible
 * rows.
 */
package com.velrivik.devicelist.ui.configure.searchBleDevice

import android.content.Context
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.velrivik.base.BaseRvHolder
import com.velrivik.base.adapter.BaseRvAdapter
import com.velrivik.devicelist.bean.AddDeviceBean
import com.velrivik.bridedex.devicelist.R

class BleDeviceAdapter(context: Context,private val haveLimit:Boolean) :
    BaseRvAdapter<AddDeviceBean>(context) {

    /**
     * The same drawable serves as placeholder, null fallback and load error.
     */
    private val options = RequestOptions()
        .placeholder(R.drawable.device_card_default_white)
        .fallback(R.drawable.device_card_default_white)
        .error(R.drawable.device_card_default_white)

    override fun getItemCount(): Int {
        // With the limit on, 5 items give 4 rows and 3 items give 3. Without it, every item gets a
        // row.
        return if(haveLimit && data.size > 3) 4 else data.size
    }

    override fun getItemViewType(position: Int): Int {
        // Position 3 becomes "more" even when exactly four items exist, so the fourth device is
        // never shown itself.
        return if(haveLimit && position==3)2 else 1
    }

    override fun getLayoutViewId(viewType: Int): Int {
        return if (viewType == 1)R.layout.ble_device_item else R.layout.layout_more_device
    }

    override fun convert(h: BaseRvHolder?, entity: AddDeviceBean?, position: Int) {
        // Rows of view type 2 get no binding.
        if(getItemViewType(position)==1){
            val image = (h?.getView(R.id.iv_image) as ImageView?)!!
            entity?.apply{
                Glide.with(context).load(productUrl).apply(options)
                    .into(image)
            }

            (h!!.getView(R.id.device_name) as TextView?)?.apply {
                text = getItem(position)?.firstBle?.bluetoothName
            }
        }
    }

    /**
     * Each change redraws the whole list with `notifyDataSetChanged`.
     */
    fun addData(entity: AddDeviceBean) {
        data.add(entity)
        notifyDataSetChanged()
    }

    fun removeAll() {
        data.clear()
        notifyDataSetChanged()
    }

    /**
     * This returns the live backing list, not a copy, so changes made through it reach the adapter
     * without a notify.
     */
    fun getData(): MutableList<AddDeviceBean> {
        return data
    }

}
