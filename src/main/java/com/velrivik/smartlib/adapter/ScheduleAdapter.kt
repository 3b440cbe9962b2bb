/*
 * Lists schedules, showing each schedule's name, an on/off switch, and a line of time and repeat
 * text. An adapter-wide enable flag, changed through setEnable, greys each row with an overlay and
 * disables its switch and its click. Switch changes made by the user are passed to
 * monCheckListener together with the schedule id.
 */
package com.velrivik.smartlib.adapter

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import com.velrivik.base.BaseRvHolder
import com.velrivik.base.adapter.BaseRvAdapter
import com.velrivik.base.utils.TimeUtils
import com.velrivik.smartlib.R
import com.velrivik.tsmartlightlib.entity.ScheduleBean

class ScheduleAdapter(
    context: Context,
    listData: MutableList<ScheduleBean>
) : BaseRvAdapter<ScheduleBean>(context, listData) {

    var monCheckListener: OnCheckListener? = null

    override fun getLayoutViewId(viewType: Int): Int {
        return R.layout.item_schedule
    }

    override fun convert(h: BaseRvHolder?, entity: ScheduleBean?, position: Int) {
        h ?: return

        //获取控件
        val tvScheduleName = h.getView<TextView>(R.id.tv_schedule_name)
        val switchOpen = h.getView<SwitchCompat>(R.id.switch_open)
        val viewSurname = h.getView<TextView>(R.id.view_surname)
        val tvContent = h.getView<TextView>(R.id.tv_content)

        tvScheduleName.text = entity?.scheduleName
        // The overlay is shown only while the adapter is disabled.
        viewSurname.visibility = if (enable) View.GONE else View.VISIBLE
        switchOpen.isEnabled = enable
        h.itemView.isEnabled = enable
        //设置是否打开
        switchOpen.isChecked = entity != null && entity.enable == 1

        //设置时间
        val contentSb = StringBuilder()
        contentSb.append(entity?.timeStr)
        contentSb.append("\t|\t")
        // Week 127 gives the every-day text and 0 gives the once text; any other value gets the
        // repeat text from TimeUtils followed by "、", which is removed again below.
        when (entity?.week) {
            127 -> {
                contentSb.append(context.getString(R.string.device_list_timing_everyday))
            }
            0 -> {
                contentSb.append(context.getString(R.string.device_list_perform_once))
            }
            else -> {
                entity?.week?.let {
                    contentSb.append(TimeUtils.getRepeatString(context, it))
                        .append("、")
                }
            }
        }
        if (contentSb.endsWith("、")) {
            contentSb.deleteCharAt(contentSb.length - 1)
        }
        tvContent.text = contentSb.toString()

        // A recycled holder's old listener is still attached when isChecked is set above. The
        // isPressed check lets only touches through, so setting the state during bind reports
        // nothing. A schedule with a null id also reports nothing.
        switchOpen.setOnCheckedChangeListener { buttonView, isChecked ->
            if (buttonView.isPressed) {
                entity?.let { group ->
                    group.id?.let {
                        monCheckListener?.onCheck(
                            it, isChecked
                        )
                    }
                }
            }
        }
    }

    /**
     * Starts as true; setEnable redraws every row so the new state shows at once.
     */
    private var enable: Boolean = true

    fun setEnable(able: Boolean) {
        enable = able
        notifyDataSetChanged()
    }

    interface OnCheckListener {
        fun onCheck(id: String, check: Boolean)
    }
}
