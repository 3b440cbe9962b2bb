/*
 * Compound view that inflates a layout with a horizontal day list and a select-all button, and
 * wires a WeekAdapter to both. The button label shows whether all seven days are chosen; it is set
 * after setRepeat(Int) and on every adapter callback, and a tap on it calls selectAll. setRepeat
 * loads a selection from a number or a comma list, and getRepeat and getRepeatStr read it back
 * through the adapter's encoders.
 */
package com.velrivik.base.view.weekSelectorView

import android.content.Context
import android.graphics.BitmapFactory
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.velrivik.base.R
import com.velrivik.base.utils.TimeUtils

class WeekSelectorView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {


    private lateinit var rcv_repeat: RecyclerView
    private lateinit var btn_select_all: TextView
    private var repeat: Int = 0
    private lateinit var weekAdapter: WeekAdapter


    /**
     * The layout is inflated with attachToRoot false, and init looks up its children in root
     * before addView attaches it.
     */
    init {
        val option = BitmapFactory.Options()
        option.inJustDecodeBounds = true
        val root = LayoutInflater.from(context).inflate(R.layout.layout_week_selector, this, false)
        init(root)
        addView(root)
    }

    private fun init(root: View) {
        rcv_repeat = root.findViewById(R.id.rcv_repeat)
        btn_select_all = root.findViewById(R.id.btn_select_all)
        val weeks = resources.getStringArray(R.array.weeks)
        weekAdapter = WeekAdapter(context, weeks)
        rcv_repeat.adapter = weekAdapter
        rcv_repeat.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        rcv_repeat.addItemDecoration(WeekSpaceDecoration(context))
        if (repeat != 0) {
            weekAdapter.updateSelectedWeek(TimeUtils.getRepeatArray(repeat))
        }
        // Sets the first label from the current selection, before the listener below exists.
        if (weekAdapter.selectedWeek.size == 7) {
            btn_select_all.setText(R.string.device_text_for_unselect_all)
        } else {
            btn_select_all.setText(R.string.device_text_for_select_all)
        }
        // Keeps the label in step after each tap or selectAll, since both report whether all seven
        // are selected.
        weekAdapter.weekSelectListener = object : WeekAdapter.OnWeekSelectListener {
            override fun onWeekSelectChange(isSelectedAll: Boolean) {
                if (isSelectedAll) {
                    btn_select_all.setText(R.string.device_text_for_unselect_all)
                } else {
                    btn_select_all.setText(R.string.device_text_for_select_all)
                }
            }

        }
        btn_select_all.setOnClickListener {
            weekAdapter.selectAll()
        }
    }

    /**
     * Stores the code, replaces the selection with what TimeUtils.getRepeatArray returns for it,
     * then refreshes the label.
     */
    fun setRepeat(repeat: Int) {
        this.repeat = repeat
        weekAdapter.updateSelectedWeek(TimeUtils.getRepeatArray(repeat))
        if (weekAdapter.selectedWeek.size == 7) {
            btn_select_all.setText(R.string.device_text_for_unselect_all)
        } else {
            btn_select_all.setText(R.string.device_text_for_select_all)
        }
    }

    /**
     * Takes the format getRepeatStr produces; blank pieces, such as from an empty string or a
     * trailing comma, are skipped, and a non-numeric piece makes toInt throw.
     */
    fun setRepeat(repeat: String) {
        val list = arrayListOf<Int>()
        val strings = repeat.split(",")
        strings.forEach {
            if (it.isNotBlank()) {
                // Example: "1,3" gives positions 6 and 1.
                list.add(if (it.toInt() == 1) 6 else it.toInt() - 2)
                //前面1是周日，所以这里要转化index
            }
        }
        weekAdapter.updateSelectedWeek(list)
    }


    fun getRepeat(): Int {
        return weekAdapter.getRepeatInt()
    }

    fun getRepeatStr(): String {
        return weekAdapter.getRepeatString()
    }
}
