/*
 * Wraps the five optional TextViews of the shared title bar and sets their text, colors, compound
 * drawables and visibility. Each text setter hides its view for empty text and shows it otherwise.
 * The Int overloads resolve a string resource through the held context and pass the result to the
 * String version. Every view may be null, and in that case the visibility, text and color calls on
 * it do nothing.
 */
package com.velrivik.base

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import com.velrivik.base.utils.TextViewUtils

/**
 * BaseActivity TitleBar控制句柄
 */
class BaseActivityTitleHandle(
        var context: Context,
        var tv_left: TextView?,
        val tv_title: TextView?,
        val tv_right1: TextView?,
        val tv_right2: TextView?,
        val text_marker: TextView?
) {

    /**
     * 左侧文字
     */
    fun setLeftText(leftText: String) {
        // Example: "" sets GONE and "Back" sets VISIBLE; the text is assigned in both cases.
        if (TextUtils.isEmpty(leftText)) {
            tv_left?.visibility = View.GONE
        } else {
            tv_left?.visibility = View.VISIBLE
        }
        tv_left?.text = leftText
    }

    /**
     * 左边文字
     */
    fun setLeftText(leftRes: Int) {
        // getString throws Resources.NotFoundException for an id that does not exist, such as 0.
        val leftText = context.resources.getString(leftRes)
        setLeftText(leftText)
    }

    fun setLeftTextColor(colorInt: Int) {
        tv_left?.setTextColor(colorInt)
    }

    /**
     * 左侧图标
     */
    fun setLeftDrawable(leftRes: Int) {
        // Only a negative id hides the view; 0 keeps it visible and is passed on to TextViewUtils
        // unchanged.
        if (leftRes < 0) {
            tv_left?.visibility = View.GONE
        } else {
            tv_left?.visibility = View.VISIBLE
        }
        // Places the drawable in the left slot and passes 0 for top, right and bottom.
        TextViewUtils.setTextViewDrawable(context, tv_left, leftRes, 0, 0, 0)
    }

    /**
     * 中间标题文字
     */
    fun setTitleText(titleText: String) {
        if (TextUtils.isEmpty(titleText)) {
            tv_title?.visibility = View.GONE
        } else {
            tv_title?.visibility = View.VISIBLE
        }
        tv_title?.text = titleText
    }

    /**
     * 中间文字
     */
    fun setTitleText(titleRes: Int) {
        val titleText = context.resources.getString(titleRes)
        setTitleText(titleText)
    }

    fun setTitleTextColor(colorInt: Int) {
        tv_title?.setTextColor(colorInt)
    }

    /**
     * 中间文字图标
     */
    fun setTitleDrawable(leftRes: Int, topRes: Int, rightRes: Int, bottomRes: Int) {
        // Unlike the other drawable setters, this one never changes visibility.
        TextViewUtils.setTextViewDrawable(context, tv_title, leftRes, topRes, rightRes, bottomRes)
    }

    /**
     * 右侧文字2
     */
    fun setRight2Text(rightText: String) {
        // Same empty-means-GONE rule as setLeftText, applied to tv_right2.
        if (TextUtils.isEmpty(rightText)) {
            tv_right2?.visibility = View.GONE
        } else {
            tv_right2?.visibility = View.VISIBLE
        }
        tv_right2?.text = rightText
    }

    /**
     * 右边文字
     */
    fun setRight2Text(rightRes: Int) {
        val rightText = context.resources.getString(rightRes)
        setRight2Text(rightText)
    }

    fun setRight2TextColor(colorInt: Int) {
        tv_right2?.setTextColor(colorInt)
    }

    /**
     * 右侧图标2
     */
    fun setRight2Drawable(rightRes: Int) {
        // A negative id hides tv_right2, and any other value shows it.
        if (rightRes < 0) {
            tv_right2?.visibility = View.GONE
        } else {
            tv_right2?.visibility = View.VISIBLE
        }
        // Uses the right slot of tv_right2.
        TextViewUtils.setTextViewDrawable(context, tv_right2, 0, 0, rightRes, 0)
    }

    /**
     * 右侧文字
     */
    fun setRight1Text(rightText: String) {
        if (TextUtils.isEmpty(rightText)) {
            tv_right1?.visibility = View.GONE
        } else {
            tv_right1?.visibility = View.VISIBLE
        }
        tv_right1?.text = rightText
    }

    /**
     * 右边文字
     */
    fun setRight1Text(rightRes: Int) {
        // Resolves the resource and then applies the same empty-text rule through setRight1Text.
        val rightText = context.resources.getString(rightRes)
        setRight1Text(rightText)
    }

    fun setRight1TextColor(colorInt: Int) {
        tv_right1?.setTextColor(colorInt)
    }

    /**
     * 右侧图标
     */
    fun setRight1Drawable(rightRes: Int) {
        if (rightRes < 0) {
            tv_right1?.visibility = View.GONE
        } else {
            tv_right1?.visibility = View.VISIBLE
        }
        // Puts the icon in the left slot of tv_right1, while setRight2Drawable uses the right slot
        // of its view.
        TextViewUtils.setTextViewDrawable(context, tv_right1, rightRes, 0, 0, 0)
    }

    /**
     * marker
     */
    fun setMarker2Text(marker1: String) {
        // The marker follows the same rule: empty text hides it and any other text shows it.
        if (TextUtils.isEmpty(marker1)) {
            text_marker?.visibility = View.GONE
        } else {
            text_marker?.visibility = View.VISIBLE
        }
        text_marker?.text = marker1
    }

}
