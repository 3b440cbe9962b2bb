/*
 * Draws a percentage slider from two stacked seek bars: a small one the user drags and a big one
 * that only mirrors it. Alongside them sit a percent label, an icon and a right-hand view that
 * narrows and fades as progress grows. Drags flow through the small bar's listener, which copies
 * the value to the big bar, refreshes the label and right view, and forwards it to the outer
 * OnSeekBarChangeListener. setProgress and showProgress drive the same views from code and share
 * the stored progress.
 */
package com.velrivik.base.view

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.Color
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.core.content.ContextCompat
import com.velrivik.base.R

/**
 * Views are looked up in init(view) before the inflated layout is added, so every lateinit field
 * is set when the constructor returns.
 */
class AnimaSeekBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : RelativeLayout(context, attrs, defStyleAttr) {

    private lateinit var seekbarBig: AppCompatSeekBar
    private lateinit var seekbarSmall: AppCompatSeekBar
    private lateinit var image: ImageView
    private lateinit var tvPercent: TextView
    private lateinit var layoutBigSeekbar: RelativeLayout
    private lateinit var imageRight: View
    var seekbarChangeListener: OnSeekBarChangeListener? = null
    private var enbale = false
    /**
     * When false, setProgress holds both bars at 0 while the stored progress keeps the real value.
     */
    private var showProgress = true

    /**
     * Last value passed to setProgress, kept while the display is hidden so showProgress(true) can
     * restore it.
     */
    private var progress: Int = 0

    init {
        BitmapFactory.Options().apply { inJustDecodeBounds = true }

        attrs?.let {
            context.obtainStyledAttributes(it, R.styleable.SelectColorView).apply {
                recycle()
            }
        }
        val view =
            LayoutInflater.from(context).inflate(R.layout.layout_anima_seek_bar, this, false)
        init(view)
        addView(view)
        enbale = true
    }

    private fun init(view: View) {
        seekbarBig = view.findViewById(R.id.seekbar_big)
        seekbarSmall = view.findViewById(R.id.seekbar_small)
        image = view.findViewById(R.id.image)
        tvPercent = view.findViewById(R.id.tv_percent)
        layoutBigSeekbar = view.findViewById(R.id.layout_big_seekbar)
        imageRight = view.findViewById(R.id.image_right)

        // Must run after the lookups above, since it writes to both bars, the icon and the label.
        setBlackStyle(false)

        seekbarSmall.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                Log.i("SeekBarLog", "onProgressChanged")
                // The big bar has no listener of its own; it follows the small one, and
                // getProgress reads this mirrored value.
                seekbarBig.progress = progress
                findViewById<TextView>(R.id.tv_percent).text = "$progress%"
                setRightView(progress)
                seekbarChangeListener?.onProgressChanged(seekBar,progress,fromUser)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            // On release, reports the final value, then collapses the big bar layout back to the
            // icon if it is showing.
            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                Log.i("SeekBarLog", "onStopTrackingTouch")
                seekBar?.apply {
                    seekbarChangeListener?.onStopTrackingTouch(this.progress)
                    tvPercent.text = "${this.progress}%"
                }
                if (layoutBigSeekbar.visibility == View.VISIBLE) {
                    image.visibility = View.VISIBLE
                    layoutBigSeekbar.visibility = View.GONE
                    seekbarSmall.alpha = 1f
                }
            }

        })
    }

    /**
     * Uses this layout's measured width. Example: width 300 and progress 50 give 300 - 15000/99 =
     * 149 px and alpha 0.5; progress 100 gives -3, clamped to 0. Before layout the width is 0, so
     * the view gets width 0.
     */
    private fun setRightView(progress: Int) {
        val layoutParams = imageRight.layoutParams
        layoutParams.width = (width - (width * progress) / 99).coerceAtLeast(0)
        imageRight.layoutParams = layoutParams
        imageRight.alpha = 1 - progress / 100f
    }

    fun setBlackStyle(isBlack: Boolean) {
        if (isBlack) {
            seekbarSmall.progressDrawable =
                ContextCompat.getDrawable(context, R.drawable.device_list_seekbar_style_black)
            seekbarSmall.thumb =
                ContextCompat.getDrawable(context, R.drawable.device_list_seekbar_thumb_black)
            seekbarBig.thumb =
                ContextCompat.getDrawable(context, R.drawable.device_list_seekbar_thumb_black_big)
            tvPercent.setTextColor(Color.parseColor("#000000"))
            image.setImageResource(R.drawable.bulb_brightness_icon_dark)
        } else {
            seekbarSmall.progressDrawable =
                ContextCompat.getDrawable(context, R.drawable.device_list_seekbar_style_white)
            seekbarSmall.thumb =
                ContextCompat.getDrawable(context, R.drawable.device_list_seekbar_thumb_white)
            seekbarBig.thumb =
                ContextCompat.getDrawable(context, R.drawable.device_list_seekbar_thumb_white_big)
            image.setImageResource(R.drawable.bulb_brightness_icon_white)
            tvPercent.setTextColor(Color.parseColor("#ffffff"))
        }
    }

    /**
     * A changed bar value fires the small bar's listener with fromUser false, so the outer
     * listener hears it too; the label and right view are then set from process again, showing the
     * requested value even while the bars sit at 0.
     */
    fun setProgress(process: Int) {
        Log.i("SeekBarLog", "setProgress")
        progress = process
        if (showProgress){
            seekbarSmall.progress = progress
            seekbarBig.progress = progress
        } else {
            seekbarSmall.progress = 0
            seekbarBig.progress = 0
        }

        tvPercent.text = "$process%"
        setRightView(process)
    }

    /**
     * Returns 0 instead of the stored progress after setProgress is called while showProgress is
     * off.
     */
    fun getProgress(): Int{
        return seekbarBig.progress
    }

    fun setOnSeekBarChangeListener(onSeekBarChangeListener: OnSeekBarChangeListener) {
        seekbarChangeListener = onSeekBarChangeListener
    }

    /**
     * Only the small bar's enabled state changes; the big bar layout is collapsed as on touch
     * release.
     */
    override fun setEnabled(enabled: Boolean) {
        seekbarSmall.isEnabled = enabled
        if (layoutBigSeekbar.visibility == View.VISIBLE) {
            image.visibility = View.VISIBLE
            layoutBigSeekbar.visibility = View.GONE
            seekbarSmall.alpha = 1f
        }
    }

    /**
     * Hiding zeroes only the small bar, and its listener then mirrors any change to the big bar;
     * showing restores the stored progress.
     */
    fun showProgress(isShow: Boolean){
        showProgress = isShow
        if (isShow) {
            tvPercent.visibility = View.VISIBLE
            seekbarSmall.progress = progress
            tvPercent.text = "$progress%"
        } else {
            tvPercent.visibility = View.GONE
            seekbarSmall.progress = 0
        }
    }

    interface OnSeekBarChangeListener {
        fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean)
        fun onStopTrackingTouch(progress: Int)
    }
}
