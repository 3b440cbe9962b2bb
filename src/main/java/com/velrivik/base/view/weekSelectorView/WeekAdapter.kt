/*
 * Shows seven toggleable day cells and keeps the chosen positions in selectedWeek, which taps,
 * updateSelectedWeek and selectAll all edit. After a tap or selectAll it tells weekSelectListener
 * whether all seven are chosen and rebinds every row. getRepeatInt and getRepeatString turn the
 * same selection into a bit sum or a sorted comma list.
 */
package com.velrivik.base.view.weekSelectorView

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.velrivik.base.R

import kotlin.math.pow

class WeekAdapter(
    val context: Context,
    val weeks: Array<String>
) : RecyclerView.Adapter<WeekAdapter.WeekViewHolder>() {
    var weekSelectListener: OnWeekSelectListener? = null
    /**
     * Holds positions 0 to 6, not labels; toggling on click keeps each position in the list at
     * most once.
     */
    var selectedWeek: ArrayList<Int> = arrayListOf()
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WeekViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_repeat_week, parent, false)
        return WeekViewHolder(view)
    }

    override fun onBindViewHolder(holder: WeekViewHolder, position: Int) {
        holder.tvWeek.text = weeks[position]
        holder.tvWeek.isSelected = selectedWeek.contains(position)
        // position is captured at bind time, and remove takes it as a value, not an index;
        // notifyDataSetChanged then rebinds every row so each selected flag follows the list.
        holder.itemView.setOnClickListener {
            if (selectedWeek.contains(position)) {
                selectedWeek.remove(position)
            } else {
                selectedWeek.add(position)
            }
            weekSelectListener?.onWeekSelectChange(selectedWeek.size == 7)
            notifyDataSetChanged()
        }
    }

    /**
     * Fixed at 7, so weeks needs at least seven entries or binding throws.
     */
    override fun getItemCount(): Int {
        return 7
    }

    fun updateSelectedWeek(list: ArrayList<Int>) {
        selectedWeek.clear()
        selectedWeek.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * 单日：周一：2，周二：4，周三：8，周四：16，周五：32，周六：64，周日：1
     */
    fun getRepeatInt(): Int {
        var weekCode = 0
        selectedWeek.forEach {
            // Example: positions 0 and 6 give 2 + 1 = 3.
            weekCode += if (it == 6) {
                1
            } else {
                2.0.pow((it + 1).toDouble()).toInt()
            }
        }
        return weekCode
    }

    fun getRepeatString(): String {
        val sBuilder = StringBuilder()
        // Position 6 maps to 1 and any other position p maps to p + 2, then the list is sorted, so
        // [6, 0] yields "1,2" and an empty selection yields an empty string.
        val sortedWeek = selectedWeek.map {
            if (it == 6) {
                0
            } else {
                it + 1
            } + 1
        }.sortedBy { it }

        sortedWeek.forEachIndexed { index, it ->
            if (index == sortedWeek.size - 1) {
                sBuilder.append("$it")
            } else {
                sBuilder.append("$it,")
            }

        }
        return sBuilder.toString()
    }

    /**
     * Acts as a toggle: a full week is cleared, and anything less becomes all seven.
     */
    fun selectAll() {
        if (selectedWeek.size == 7) {
            selectedWeek.clear()
        } else {
            selectedWeek.clear()
            selectedWeek.addAll(arrayListOf(0, 1, 2, 3, 4, 5, 6))
        }
        weekSelectListener?.onWeekSelectChange(selectedWeek.size == 7)
        notifyDataSetChanged()
    }

    class WeekViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvWeek: TextView = itemView.findViewById(R.id.tv_week)
    }

    interface OnWeekSelectListener {
        fun onWeekSelectChange(isSelectedAll: Boolean)
    }

}
