/*
 * Binds message center rows of three kinds, system, family and device, choosing layout and binding
 * from each MessageBean's messageType. Every row first shows or hides its selection marker. Device
 * rows parse their time strings with sdf and show a date header only when the day differs from the
 * previous row.
 */
package com.velrivik.messagecenter.adapter

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.velrivik.base.BaseRvHolder
import com.velrivik.base.adapter.BaseRvAdapter
import com.velrivik.messagecenter.entity.MessageBean
import com.velrivik.bridedex.messagecenter.R
import com.bridedex.device.entity.TSDeviceMessage
import com.bridedex.home.entity.TSFamilyMessage
import com.bridedex.other.entity.TSSystemMessage
import java.text.SimpleDateFormat
import java.util.Date

class MessageListAdapter(context: Context, data: List<MessageBean>) :
    BaseRvAdapter<MessageBean>(context, data) {

    /**
     * sdf reads the stored message time, and sdf2 and sdf3 only format its day and clock parts for
     * display.
     */
    private val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
    private val sdf2 = SimpleDateFormat("yyyy/MM/dd")
    private val sdf3 = SimpleDateFormat("HH:mm")

    /**
     * An unknown view type falls back to the family message layout, but convert binds nothing for
     * it beyond the selection marker.
     */
    override fun getLayoutViewId(viewType: Int): Int {
        return when (viewType) {
            1000 -> {
                R.layout.message_center_list_item_system_message
            }
            1001 -> {
                R.layout.message_center_list_item_family_message
            }
            1002 -> {
                R.layout.message_center_list_item_device_message
            }
            else -> R.layout.message_center_list_item_family_message
        }
    }

    /**
     * The view type is the bean's messageType itself, so the layouts depend directly on the values
     * 1000, 1001 and 1002 stored in MessageBean.
     */
    override fun getItemViewType(position: Int): Int {
        return data[position].messageType
    }

    override fun convert(h: BaseRvHolder?, entity: MessageBean, position: Int) {
        h?.getView<TextView>(R.id.text_message_select)?.apply {
            visibility = if (entity.canSelect) View.VISIBLE else View.GONE
            isSelected = entity.select
        }
        when (getItemViewType(position)) {
            // The cast requires a 1000 row to carry a TSSystemMessage. A jumpMode of "1" or "2"
            // both reveals the cl_message_view area and enables the row, and any other value hides
            // that area and disables the row.
            1000 -> {
                val data = entity.messageDetail as TSSystemMessage
                h?.getView<TextView>(R.id.text_message_time)?.apply {
                    this.text = data.time
                }
                h?.getView<TextView>(R.id.text_message_title)?.apply {
                    this.text = data.title
                }
                h?.getView<TextView>(R.id.text_message_content)?.apply {
                    this.text = data.content
                }
                h?.getView<ConstraintLayout>(R.id.cl_message_view)?.apply {
                    visibility =
                        if (data.jumpMode == "1" || data.jumpMode == "2") View.VISIBLE else View.GONE
                }
                h?.itemView?.apply {
                    isEnabled = data.jumpMode == "1" || data.jumpMode == "2"
                }
            }
            1001 -> {
                val data = entity.messageDetail as TSFamilyMessage
                h?.getView<TextView>(R.id.text_message_time)?.apply {
                    this.text = data.time
                }
                h?.getView<TextView>(R.id.text_message_content1)?.apply {
                    this.text = data.title
                }
                h?.getView<TextView>(R.id.text_message_content2)?.apply {
                    this.text = data.text
                }
            }
            1002 -> {
                val data = entity.messageDetail as TSDeviceMessage
                // Date of the previous item, used to show the date header only when the day changes
                val lastTime: String = if (position == 0) {
                    ""
                } else {
                    // This branch expects the previous row to be a device message too, since its
                    // detail is cast to TSDeviceMessage and its time parsed with sdf.
                    val last = (this.data[position - 1].messageDetail as TSDeviceMessage).time
                    val millionSeconds = sdf.parse(last).time
                    sdf2.format(Date(millionSeconds))
                }
                // The current time is parsed twice, once for the yyyy/MM/dd day and once for the
                // HH:mm clock, so a stored clock part of 09:30:15 shows as 09:30.
                val timeCom = sdf.parse(data.time).time
                val date = sdf2.format(Date(timeCom))
                val dateTime = sdf.parse(data.time).time
                val time = sdf3.format(Date(dateTime))
                h?.getView<TextView>(R.id.text_message_date)?.apply {
                    this.text = date
                    // Header and divider are exclusive: a new day shows the date and hides the
                    // line, and the same day hides the date and shows the line. The first row
                    // compares against an empty string, so its date always shows.
                    visibility = if (lastTime == date) View.GONE else View.VISIBLE
                    h.getView<View>(R.id.line)?.visibility =
                        if (lastTime != date) View.GONE else View.VISIBLE
                }
                h?.getView<TextView>(R.id.text_message_title)?.apply {
                    // With a non-empty device name the title reads "[name] title", and otherwise
                    // it starts with a single space before the title.
                    this.text =
                        "${if (!TextUtils.isEmpty(data.device?.deviceName)) "[" + data.device?.deviceName + "]" else ""} ${data.title}"
                }
                h?.getView<TextView>(R.id.text_message_content)?.apply {
                    this.text = data.text
                }
                h?.getView<TextView>(R.id.text_message_time)?.apply {
                    this.text = time
                }
                // The same default drawable serves as the placeholder while loading and as the
                // image when loading fails.
                h?.getView<ImageView>(R.id.image_device_image)?.let { view ->
                    Glide.with(context)
                        .load(data.device?.imagePath)
                        .apply(RequestOptions.errorOf(R.drawable.home_equipmentdefault_image1))
                        .apply(RequestOptions.placeholderOf(R.drawable.home_equipmentdefault_image1))
                        .into(view)
                }
            }
        }
    }
}
