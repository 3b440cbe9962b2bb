/*
 * Builds and immediately shows a bottom dialog whose texts, sizes, colours, click handlers and
 * cancel rules all come from a DialogCommonBottomEntity. The constructor picks a layout by whether
 * the title is empty and applies the entity's dialog flags. It then fills the views through
 * initView, styles the window and calls show(), so creating an instance displays it.
 */
package com.velrivik.base.view

import android.app.Dialog
import android.content.Context
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import com.velrivik.base.R

class CommonBottomDialog(context: Context, entity: DialogCommonBottomEntity) : Dialog(context) {

    private val root: View

    var entity: DialogCommonBottomEntity = entity

    init {
        // An empty or null title selects the layout without a title view; initView repeats the
        // same test before looking up tv_title.
        root = if (TextUtils.isEmpty(this.entity.title)) {
            LayoutInflater.from(context).inflate(R.layout.dialog_common_bottom_no_title, null)
        } else {
            LayoutInflater.from(context).inflate(R.layout.dialog_common_bottom, null)
        }
        setContentView(root)
        setCancelable(this.entity.cancelable)
        setCanceledOnTouchOutside(this.entity.canceledOnTouchOutside)
        setOnDismissListener(this.entity.dismissListener)
        initView()
        // Styled after setContentView: anchored to the bottom edge, full width, with whatever lies
        // behind dimmed by half.
        window?.apply {
            setWindowAnimations(R.style.Dialog_Anim_Bottom)//添加动画
            setGravity(Gravity.BOTTOM)
            addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            setDimAmount(0.5f)
            setBackgroundDrawableResource(android.R.color.transparent)
            attributes.width = ViewGroup.LayoutParams.MATCH_PARENT
            attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT
        }

        show()
    }

    private fun initView(){
        val tvContent1 = root.findViewById<TextView>(R.id.tv_content1)
        val tvContent2 = root.findViewById<TextView>(R.id.tv_content2)
        val tvCancel = root.findViewById<TextView>(R.id.tv_cancel)
        // Sizes apply only when above 0 and colours only when not -1, so other values keep the
        // layout's styling; each text below follows the same rule.
        if (!TextUtils.isEmpty(entity.title)) {
            root.findViewById<TextView>(R.id.tv_title).apply {
                text = entity.title
                if(entity.titleSize > 0) textSize = entity.titleSize
                if(entity.titleColor != -1) setTextColor(entity.titleColor)
            }
        }
        if (!TextUtils.isEmpty(entity.contentText1)){
            tvContent1.visibility = View.VISIBLE
            tvContent1.text = entity.contentText1
            tvContent1.setOnClickListener(entity.contentClick1)
            if(entity.contentSize1 > 0) tvContent1.textSize = entity.contentSize1
            if(entity.contentColor1 != -1) tvContent1.setTextColor(entity.contentColor1)
        } else {
            tvContent1.visibility = View.GONE
        }
        // Unlike the first line, the second is always bound, even when its text is empty.
        tvContent2.text = entity.contentText2
        tvContent2.setOnClickListener(entity.contentClick2)
        if(entity.contentSize2 > 0) tvContent2.textSize = entity.contentSize2
        if(entity.contentColor2 != -1) tvContent2.setTextColor(entity.contentColor2)

        // An empty cancel text leaves the label the layout already holds.
        if (!TextUtils.isEmpty(entity.cancel)) tvCancel.text = entity.cancel
        tvCancel.setOnClickListener(entity.cancelClick)
        if(entity.cancelSize > 0) tvCancel.textSize = entity.cancelSize
        if(entity.cancelColor != -1) tvCancel.setTextColor(entity.cancelColor)
    }

}
