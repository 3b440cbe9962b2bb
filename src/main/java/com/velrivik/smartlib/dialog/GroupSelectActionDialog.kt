/*
 * Shows a bottom dialog that lists GroupDesBean entries and reports the single entry the user
 * picks. The init block builds the view, the list and the button handlers once. The first show()
 * creates the Dialog, and later calls reuse it. A tap on an item stores its position in index and
 * highlights it through the adapter. Confirm hands dataList[index] to the listener set with
 * setOnClickConfirmLister.
 */
package com.velrivik.smartlib.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Rect
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.velrivik.base.utils.DialogUtil
import com.velrivik.smartlib.R
import com.velrivik.smartlib.adapter.GroupSelectActionAdapter
import com.velrivik.smartlib.bean.GroupDesBean

/**
 * 描述: 选择群组定时动作弹框
 */
class GroupSelectActionDialog constructor(val context: Context, val dataList: List<GroupDesBean>){
    //选中的条目,默认没选
    private var index = -1

    /**
     * Stays null until the first show(), so Cancel and Confirm do nothing to it before then.
     */
    private var mDialog: Dialog? = null
    private val rootView: View = LayoutInflater.from(context).inflate(R.layout.device_list_select_action_dialog, null)
    private var actionAdapter: GroupSelectActionAdapter? = null
    private var onConfirmListener: onClickConfirmLister? = null


    init {
        val tvCancel: TextView = rootView.findViewById(R.id.tv_cancel)
        val tvConfirm: TextView = rootView.findViewById(R.id.tv_confirm)
        val recyclerView: RecyclerView = rootView.findViewById(R.id.recyclerview_action)
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect, view: View,
                parent: RecyclerView, state: RecyclerView.State
            ) {
                super.getItemOffsets(outRect, view, parent, state)
                val itemPosition = parent.getChildAdapterPosition(view)
                // Every item gets dp8 of space above it. The first item gets dp16 above instead,
                // and the last gets dp16 below, so a one-item list gets both.
                outRect.top = context.resources.getDimensionPixelSize(R.dimen.dp8)
                if(itemPosition == 0)
                    outRect.top = context.resources.getDimensionPixelSize(R.dimen.dp16)
                if(itemPosition == dataList.size - 1)
                    outRect.bottom = context.resources.getDimensionPixelSize(R.dimen.dp16)
            }
        })
        actionAdapter = GroupSelectActionAdapter(context, dataList)
        recyclerView.adapter = actionAdapter
        actionAdapter?.setOnRvItemClickListener { _, position ->
            index = position
            actionAdapter?.selectIndex(position)
        }

        tvCancel.setOnClickListener { mDialog?.dismiss() }
        tvConfirm.setOnClickListener {
            mDialog?.dismiss()
            // Cancel leaves index as it is, so reopening after Cancel keeps the last pick. After
            // Confirm, index is reset to -1 and the highlight is cleared, so the next opening
            // starts with nothing picked. The reset happens even when no listener is set.
            if(index != -1){
                onConfirmListener?.onConfirm(dataList[index])
                index = -1
                actionAdapter?.selectIndex(index)
            }

        }
    }



    fun show(){
        // The return exits show() itself, so showBottomDialog runs only on the first call. Later
        // calls show the same Dialog again only when it is hidden.
        mDialog?.run {
            if(!isShowing)
                show()
            return
        }
        mDialog = DialogUtil.showBottomDialog(context, rootView, true)
    }

    fun setOnClickConfirmLister(listener: onClickConfirmLister) {
        onConfirmListener = listener
    }

    interface onClickConfirmLister {
        fun onConfirm(bean: GroupDesBean)
    }

}
