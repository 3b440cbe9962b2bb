/*
 * Shows a modal slider puzzle in which a piece image slides horizontally over a background image
 * as a SeekBar is dragged. show() loads both bitmaps once the background is laid out, scales the
 * piece to the displayed size and places it vertically from a per-mille y. Releasing the bar
 * reports the piece offset to the listener as per-mille of the background width. verification()
 * then shows a coloured tip, and on failure it animates the bar back to zero and hides the tip
 * after two seconds. mHandle and mAnimation are shared by that timer, the drag start and
 * dismiss(), so a new drag or a close cancels any pending reset or hide.
 */
package com.velrivik.base.view

import android.animation.ObjectAnimator
import android.app.Dialog
import android.content.Context
import android.graphics.Bitmap
import android.os.Handler
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.velrivik.base.R
import com.velrivik.base.utils.TextViewUtils
import com.bridedex.core.BrideDexLanguage
import com.bridedex.core.entity.Languages

/**
 * 滑动验证码Dialog
 */
class SwipeCaptchaDialog(context: Context) : Dialog(context), View.OnClickListener {

    private val dialogView: View = LayoutInflater.from(context).inflate(R.layout.dialog_swipe_captcha, null)

    /**
     * When no listener is set, cancel and swipe events are dropped.
     */
    private var mOnSwipeCaptchaListener: OnSwipeCaptchaListener? = null

    /**
     * Only set by a failed verification(). It is cancelled when a new drag starts so the reset
     * animation does not move the bar under the user's finger.
     */
    private var mAnimation: ObjectAnimator? = null
    /**
     * Holds only the delayed tip-hide runnable, so clearing all its callbacks affects nothing
     * else.
     */
    private val mHandle = Handler()

    interface OnSwipeCaptchaListener {
        /**
         * 取消验证
         */
        fun onCancel()

        /**
         * 滑动
         *
         * @param x 千分比
         */
        fun onSwipe(x: Int)
    }

    init {
        setContentView(dialogView)
        // Neither the back key nor an outside touch closes the dialog, so it closes only through
        // the cancel icon or an explicit dismiss().
        setCancelable(false)
        setCanceledOnTouchOutside(false)

        //UI初始化
        initUI()

        window?.also { window ->
            //Dialog动画
            window.setWindowAnimations(R.style.Dialog_Anim_Scale_center)
            //Window Gravity
            window.setGravity(Gravity.CENTER)
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            window.setDimAmount(0.5f)
            //Background drawable
            window.setBackgroundDrawableResource(android.R.color.transparent)
            window.attributes.width = WindowManager.LayoutParams.MATCH_PARENT
            window.attributes.height = WindowManager.LayoutParams.WRAP_CONTENT
        }
    }

    /**
     * UI初始化
     */
    private fun initUI() {
        findViewById<ImageView>(R.id.image_cancel).setOnClickListener(this)

        val seekBar = findViewById<SeekBar>(R.id.seek_swipe)
        // Chinese and Russian get their own progress drawables, and every other language falls
        // back to the English one.
        when (BrideDexLanguage.getInstance().appLanguage) {
            Languages.CHINESE ->
                seekBar.progressDrawable = ContextCompat.getDrawable(context, R.drawable.seekbar_swipe_progress_chinese)
            Languages.RUSSIAN ->
                seekBar.progressDrawable = ContextCompat.getDrawable(context, R.drawable.seekbar_swipe_progress_russia)
            else ->
                seekBar.progressDrawable = ContextCompat.getDrawable(context, R.drawable.seekbar_swipe_progress_english)
        }
        findViewById<SeekBar>(R.id.seek_swipe).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // The piece's travel is limited to the background width minus the piece width. For
                // example, a 600 px background, a 100 px piece and progress 50 of max 100 give
                // 500*50/100 = 250 px. The arithmetic is integer before the *1F, so the result
                // truncates to whole pixels.
                findViewById<ImageView>(R.id.image_swipe).translationX =
                        (findViewById<ImageView>(R.id.image_captcha).width - findViewById<ImageView>(R.id.image_swipe).width) * seekBar.progress / seekBar.max * 1F
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
                // A new attempt stops the failure reset and its pending tip hide, and then clears
                // the tip at once.
                mAnimation?.cancel()
                mHandle.removeCallbacksAndMessages(null)
                findViewById<View>(R.id.v_tip_bg).visibility = View.GONE
                findViewById<TextView>(R.id.text_tip).visibility = View.GONE
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                val i = (findViewById<ImageView>(R.id.image_swipe).translationX / findViewById<ImageView>(R.id.image_captcha).width * 1000).toInt()
                mOnSwipeCaptchaListener?.onSwipe(i)
            }
        })
    }

    /**
     * 显示Dialog
     *
     * @param captcha   验证码背景
     * @param swipe     滑块
     * @param y         滑块y坐标（千分比）
     */
    fun show(captcha: Bitmap, swipe: Bitmap, y: Int) {
        // Calling show() again for a new puzzle reuses the open dialog.
        if (!isShowing)
            super.show()

        findViewById<View>(R.id.v_tip_bg).visibility = View.GONE
        findViewById<TextView>(R.id.text_tip).visibility = View.GONE

        // The post waits for layout so that image_captcha has a non-zero width and height to scale
        // against.
        findViewById<ImageView>(R.id.image_captcha).post {
            findViewById<ImageView>(R.id.image_captcha).setImageBitmap(captcha)
            val lp = findViewById<ImageView>(R.id.image_swipe).layoutParams as ConstraintLayout.LayoutParams
            // The piece is scaled by the background's display ratio. A 300 px bitmap shown at 600
            // px doubles a 50 px piece to 100 px.
            lp.width = (swipe.width * (findViewById<ImageView>(R.id.image_captcha).width / captcha.width.toFloat())).toInt()
            lp.height = (swipe.height * (findViewById<ImageView>(R.id.image_captcha).height / captcha.height.toFloat())).toInt()
            findViewById<ImageView>(R.id.image_swipe).layoutParams = lp
            findViewById<ImageView>(R.id.image_swipe).setImageBitmap(swipe)
            findViewById<ImageView>(R.id.image_swipe).translationX = 0F
            // y is per mille of the displayed height: a height of 400 and y of 250 give 100 px.
            findViewById<ImageView>(R.id.image_swipe).translationY = findViewById<ImageView>(R.id.image_captcha).height * y / 1000F
        }
        // This runs before the posted block. If the progress changes, onProgressChanged moves the
        // piece back to the start.
        findViewById<SeekBar>(R.id.seek_swipe).progress = 0
    }

    override fun dismiss() {
        super.dismiss()
        // Drops a pending tip hide so it does not run against a closed dialog.
        mHandle.removeCallbacksAndMessages(null)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.image_cancel -> {
                dismiss()
                mOnSwipeCaptchaListener?.onCancel()
            }
        }
    }

    /**
     * 验证结果
     * @param success 是否验证成功
     */
    fun verification(success: Boolean) {
        // Clears an earlier failure's timer so it cannot hide this new tip early.
        mHandle.removeCallbacksAndMessages(null)
        findViewById<View>(R.id.v_tip_bg).visibility = View.VISIBLE
        findViewById<TextView>(R.id.text_tip).visibility = View.VISIBLE

        if (success) {
            findViewById<View>(R.id.v_tip_bg).setBackgroundColor(ContextCompat.getColor(context, R.color.color_green))
            findViewById<TextView>(R.id.text_tip).text = context.getString(R.string.user_validation_successful)
            TextViewUtils.setTextViewDrawable(context, findViewById<TextView>(R.id.text_tip),
                    R.drawable.login_code_success_icon, 0, 0, 0)
        } else {
            findViewById<View>(R.id.v_tip_bg).setBackgroundColor(ContextCompat.getColor(context, R.color.color_red))
            findViewById<TextView>(R.id.text_tip).text = context.getString(R.string.user_validation_failed)
            TextViewUtils.setTextViewDrawable(context, findViewById<TextView>(R.id.text_tip),
                    R.drawable.login_code_failure_icon, 0, 0, 0)

            // Every animated progress step fires onProgressChanged, so the piece slides back to
            // the start over 500 ms.
            mAnimation = ObjectAnimator.ofInt(findViewById<SeekBar>(R.id.seek_swipe),
                    "progress", findViewById<SeekBar>(R.id.seek_swipe).progress, 0)
            mAnimation?.duration = 500
            mAnimation?.interpolator = LinearInterpolator()
            mAnimation?.start()

            // Only a failed tip is hidden automatically; a success tip stays visible.
            mHandle.postDelayed(Runnable {
                findViewById<View>(R.id.v_tip_bg).visibility = View.GONE
                findViewById<TextView>(R.id.text_tip).visibility = View.GONE
            }, 2000)
        }
    }

    /**
     * 设置验证码滑动监听
     */
    fun setOnSwipeCaptchaListener(onSwipeCaptchaListener: OnSwipeCaptchaListener) {
        this.mOnSwipeCaptchaListener = onSwipeCaptchaListener
    }

}
