/*
 * A ViewPager whose swiping can be turned off. With isScroll false, it neither handles nor
 * intercepts touches, so children still get them. Every one-argument setCurrentItem call jumps
 * without smooth scrolling.
 */
package com.velrivik.base.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent

import androidx.viewpager.widget.ViewPager

/**
 *  desc   : 可禁止滑动的 ViewPager
 */
class NoScrollViewPager(context: Context, attrs: AttributeSet?) : ViewPager(context, attrs) {

    /**
     * Exposed as a plain field for Java callers.
     */
    @JvmField
    var isScroll = true

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        return if (isScroll) {
            super.onTouchEvent(ev)
        } else false
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        return if (isScroll) {
            super.onInterceptTouchEvent(ev)
        } else false
    }

    override fun setCurrentItem(item: Int) {
        super.setCurrentItem(item, false)
    }
}
