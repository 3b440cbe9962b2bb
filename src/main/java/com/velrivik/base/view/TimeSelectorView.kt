package com.velrivik.base.view

import android.content.Context
import android.graphics.BitmapFactory
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import com.velrivik.base.R
import com.velrivik.base.view.wheel.WheelPicker

class TimeSelectorView : RelativeLayout {
    private lateinit var wpHour: WheelPicker
    private lateinit var wpMinute: WheelPicker

    /**
     * Instantiates a new time selector view.
     *
     * @param context The context.
     */
    constructor(context: Context) : this(context, null)

    /**
     * Instantiates a new time selector view.
     *
     * @param context The context.
     * @param attrs   The attrs.
     */
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    /**
     * Instantiates a new time selector view.
     *
     * @param context  The context.
     * @param attrs    The attrs.
     * @param defStyle The def style.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        BitmapFactory.Options().inJustDecodeBounds = true
        // Inflated with attachToRoot false and added afterwards, once init has set it up.
        val root = LayoutInflater.from(context).inflate(R.layout.layout_time_selector_view, this, false)
        init(root)
        addView(root)
    }

    /**
     * Initialize
     *
     * @param root
     */
    private fun init(root: View) = with(root) {
        wpHour = findViewById(R.id.wp_hour)
        wpMinute = findViewById(R.id.wp_minute)
        // Clears any items the wheels already hold so each list has exactly 60 or 24 entries.
        wpMinute.data.clear()
        wpHour.data.clear()
        // Zero-padded to two digits. Each item's position equals its number, which setTime and
        // getTime rely on.
        for (i in 0..59) {
            if (i < 10) {
                wpMinute.data.add("0$i")
            } else {
                wpMinute.data.add(i.toString())
            }
        }
        for (i in 0..23) {
            if (i < 10) {
                wpHour.data.add("0$i")
            } else {
                wpHour.data.add(i.toString())
            }
        }
        wpMinute.setSelectedItemPosition(0)
        wpHour.setSelectedItemPosition(0)
    }

    /**
     * Sets the time
     *
     * @param time minutes of the day
     */
    fun setTime(time: Int) {
        // Example: 605 gives hour 10, minute 5. The value isn't range-checked, so anything outside
        // 0..1439 gives positions past the end of the lists.
        val h = time / 60
        val m = time % 60
        wpMinute.setSelectedItemPosition(m)
        wpHour.setSelectedItemPosition(h)
    }

    /**
     * Gets the time
     * @return minutes of the day
     */
    fun getTime(): Int {
        // Example: hour position 10 and minute 5 give 605. The result is always in 0..1439.
        return wpHour.currentItemPosition * 60 + wpMinute.currentItemPosition
    }
}
