/*
 * Shows a full-width popup whose content view sits inside an inflated root layout together with a
 * background view. On show, positive offsets become margins of the content, the content plays the
 * in animation, and only when that ends does the background get its tint and fade in. Dismissal
 * plays the out animation on the content and fades the background. The real window dismissal waits
 * until the out animation ends, and the isDismissing flag blocks repeat calls until the dismiss
 * listener clears it. Builder collects the settings and is kept by the window, which reads it
 * again on every show and dismiss.
 */
package com.velrivik.base.view

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.Animation
import android.widget.FrameLayout
import android.widget.PopupWindow

import com.velrivik.base.R
import com.velrivik.base.utils.TextViewUtils

/**
 * 通用弹窗：支持自定义进出动画
 */
class CommonPopupWindow private constructor(context: Context, private val builder: Builder) : PopupWindow() {
    private val root: ViewGroup = LayoutInflater.from(context).inflate(R.layout.layout_common_popup, null) as ViewGroup
    private var vBackground: View
    private var isDismissing = false
    init {
        contentView = root
        root.apply {
            // builder.view must be set before build(), since it is added here as the child that
            // all offsets and animations act on.
            addView(builder.view)
        }
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        isOutsideTouchable = builder.cancelTouchable
        isFocusable = builder.isFocusable
        isTouchable = builder.isTouchable
        // A transparent window background leaves the look to the root layout and the tint set on
        // vBackground.
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Tapping the backdrop goes through the animated dismiss() below, not the immediate close.
        vBackground = root.findViewById<View>(R.id.v_background).apply {
            setOnClickListener {
                dismiss()
            }
        }
        // Runs only after the real dismissal. It re-enables dismiss() for the next show and clears
        // the tint, so the backdrop stays clear until the next in animation finishes.
        setOnDismissListener {
            isDismissing = false
            vBackground.setBackgroundColor(Color.parseColor("#00000000"))
        }
    }

    /**
     * 获取子控件
     */
    fun <T : View> getChildView(viewId: Int): T? {
        // Searches the content view, not the root, and returns null when no view was set or the id
        // is absent.
        return builder.view?.findViewById(viewId)
    }

    override fun showAsDropDown(anchor: View) {
        showAsDropDown(anchor, 0, 0, 0)
    }

    override fun showAsDropDown(anchor: View, xoff: Int, yoff: Int) {
        showAsDropDown(anchor, xoff, yoff, 0)
    }

    /**
     * Positive offsets are moved into margins of the content inside the full-width window, while
     * only negative offsets shift the window itself. For example, gravity TOP with yoff 40 gives
     * topMargin 40 and a window yoff of 0, and yoff -20 gives margin 0 and window yoff -20.
     */
    override fun showAsDropDown(anchor: View, xoff: Int, yoff: Int, gravity: Int) {
        builder.view?.layoutParams = (builder.view?.layoutParams as? FrameLayout.LayoutParams)?.apply {
            this.gravity = gravity
            // Only the first matching branch in the order TOP, BOTTOM, END, START applies, so TOP
            // or END gives just a topMargin.
            if (gravity and Gravity.TOP == Gravity.TOP) { // 子view显示在上面居中等
                topMargin = if (yoff > 0) yoff else 0
            }
            else if (gravity and Gravity.BOTTOM == Gravity.BOTTOM) {
                bottomMargin = if (yoff > 0) yoff else 0
            }
            else if (gravity and Gravity.END == Gravity.END) {
                marginEnd = if (xoff > 0) xoff else 0
            }
            else if (gravity and Gravity.START == Gravity.START) {
                marginStart = if (xoff > 0) xoff else 0
            }
        } ?: FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, gravity).apply {
            this.gravity = gravity
            setMargins(xoff, yoff, 0, 0)
        }
        // Gravity 0 is passed to the window, because the requested gravity was already applied to
        // the content inside the root.
        super.showAsDropDown(anchor, if (xoff > 0) 0 else xoff, if (yoff > 0) 0 else yoff, 0)
        // Replaces any listener from an earlier show. When the slide-in ends, the backdrop becomes
        // half-transparent black (0x7f alpha), or stays clear if isTransparency is set, and fades
        // in from alpha 0 to 1.
        builder.inAnimation.setAnimationListener(object: Animation.AnimationListener {
            override fun onAnimationStart(p0: Animation?) {
            }

            override fun onAnimationEnd(p0: Animation?) {
                vBackground.setBackgroundColor(Color.parseColor(if (builder.isTransparency) "#00000000" else "#7f000000"))
                vBackground.startAnimation(TextViewUtils.getAlphaAnimation(0f, 1f, 100))
            }

            override fun onAnimationRepeat(p0: Animation?) {
            }
        })
        builder.view?.startAnimation(builder.inAnimation)
    }

    /**
     * 关闭弹窗
     */
    override fun dismiss() {
        // A second call while the out animation runs is ignored. super.dismiss() only happens when
        // that animation ends.
        if (!isDismissing) {
            isDismissing = true
            builder.outAnimation.setAnimationListener(object: Animation.AnimationListener{
                override fun onAnimationStart(p0: Animation?) {
                }

                override fun onAnimationEnd(p0: Animation?) {
                    super@CommonPopupWindow.dismiss()
                }

                override fun onAnimationRepeat(p0: Animation?) {
                }

            })
            builder.view?.startAnimation(builder.outAnimation)
            // The backdrop fades from 1 to 0 while the content animates out.
            vBackground.startAnimation(TextViewUtils.getAlphaAnimation(1f, 0f, 100))
        }
    }

    /**
     * Fluent setters each return the same Builder. By default the popup dismisses on outside
     * touch, is focusable and touchable, and has a dimmed backdrop.
     */
    class Builder(var context: Context) {
        internal var isTransparency = false // 背景是否透明
        internal var view: View? = null
        internal var cancelTouchable = true
        internal var isFocusable = true
        internal var isTouchable = true
        /**
         * The defaults are TextViewUtils translate animations, from -1 to 0 going in and from 0 to
         * -1 going out.
         */
        internal var inAnimation: Animation = TextViewUtils.getTranslateAnimation(-1f, 0f, 300, AccelerateDecelerateInterpolator())
        internal var outAnimation: Animation = TextViewUtils.getTranslateAnimation(0f, -1f, 300, AccelerateDecelerateInterpolator())
        internal var animationDuration = 300L
        fun view(resView: Int): Builder {
            // Inflated without a parent, so the layout's own root size params are dropped.
            view = LayoutInflater.from(context).inflate(resView, null)
            return this
        }

        fun widthAndHeight(width: Int, height: Int): Builder {
            // Applies to the view set so far, so call it after view(...). FrameLayout params are
            // kept and adjusted by showAsDropDown, not replaced.
            view?.layoutParams = FrameLayout.LayoutParams(width, height)
            return this
        }

        fun view(view: View): Builder {
            this.view = view
            return this
        }

        fun cancelTouchable(cancelTouchable: Boolean): Builder {
            this.cancelTouchable = cancelTouchable
            return this
        }

        fun isFocusable(focusable: Boolean): Builder {
            isFocusable = focusable
            return this
        }

        fun isTouchable(touchable: Boolean): Builder {
            isTouchable = touchable
            return this
        }

        fun isTransparency(transparency: Boolean): Builder {
            isTransparency = transparency
            return this
        }

        fun animationDuration(duration: Long): Builder {
            animationDuration = duration
            return this
        }

        fun inAnimation(animation: Animation): Builder {
            inAnimation = animation
            return this
        }
        fun outAnimation(animation: Animation): Builder {
            outAnimation = animation
            return this
        }

        /**
         * The window keeps this builder, so animations swapped in after build() are used on later
         * shows and dismissals.
         */
        fun build(): CommonPopupWindow {
            return CommonPopupWindow(context, this)
        }

    }

}
