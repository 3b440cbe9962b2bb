/*
 * Shows a bottom dialog that lists GroupControlBean actions under a title and, on Confirm, returns
 * the adapter's selection as a list of strings. The dialog owns dataList and selectList and hands
 * these same list objects to the adapter at construction. setDataList therefore refills them in
 * place and only needs notifyDataSetChanged. Taps go to the adapter's setSelect, and Confirm reads
 * the adapter's select property. show() builds the Dialog once and reuses it.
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
import com.velrivik.smartlib.adapter.ScheduleSelectActionAdapter
import com.velrivik.tsmartlightlib.entity.GroupControlBean

/**
 * 描述: 选择灯具定时动作弹框
 */
class ScheduleSelectActionDialog constructor(val context: Context){

    private var mDialog: Dialog? = null
    private val rootView: View = LayoutInflater.from(context).inflate(R.layout.device_list_schedule_select_action_dialog, null)
    private var actionAdapter: ScheduleSelectActionAdapter? = null
    private var onConfirmListener: onClickConfirmLister? = null
    /**
     * The adapter and the item decoration share this list by reference. Assigning a new list here,
     * instead of changing the contents, would leave the adapter on the old list.
     */
    private var dataList = arrayListOf<GroupControlBean>()
    private var selectList = arrayListOf<String>()
    private var dialogTitle:TextView? = null


    init {
        val tvCancel: TextView = rootView.findViewById(R.id.tv_cancel)
        val tvConfirm: TextView = rootView.findViewById(R.id.tv_confirm)
        val recyclerView: RecyclerView = rootView.findViewById(R.id.recyclerview_action)
        dialogTitle = rootView.findViewById(R.id.tv_action_name)
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect, view: View,
                parent: RecyclerView, state: RecyclerView.State
            ) {
                super.getItemOffsets(outRect, view, parent, state)
                val itemPosition = parent.getChildAdapterPosition(view)
                outRect.top = context.resources.getDimensionPixelSize(R.dimen.dp8)
                if(itemPosition == 0)
                    outRect.top = context.resources.getDimensionPixelSize(R.dimen.dp16)
                // dataList.size is read on every layout, so after setDataList the dp16 bottom
                // space moves to the new last item. The first item gets dp16 above it, and the
                // others get dp8.
                if(itemPosition == dataList.size - 1)
                    outRect.bottom = context.resources.getDimensionPixelSize(R.dimen.dp16)
            }
        })
        actionAdapter = ScheduleSelectActionAdapter(context, dataList,selectList)
        recyclerView.adapter = actionAdapter
        actionAdapter?.setOnRvItemClickListener { _, position ->
            actionAdapter?.setSelect(position)
        }

        tvCancel.setOnClickListener { mDialog?.dismiss() }
        // The dialog closes first. The listener runs only when select is non-null, and
        // the selection is not cleared afterwards.
        tvConfirm.setOnClickListener {
            mDialog?.dismiss()
            actionAdapter?.let {
                it.select?.let { select ->
                    onConfirmListener?.onConfirm(select)
                }
            }

        }
    }

    fun setDataList(list:List<GroupControlBean>, select:List<String>?){
        dataList.clear()
        dataList.addAll(list)
        // A null select keeps the previous selectList, so the earlier selections still reach the
        // adapter. An empty list clears them.
        if(select != null){
            selectList.clear()
            selectList.addAll(select)
        }
        actionAdapter?.notifyDataSetChanged()
    }

    fun show(){
        // Returning from show() here means showBottomDialog runs only once for each dialog
        // instance.
        mDialog?.run {
            if(!isShowing)
                show()
            return
        }
        mDialog = DialogUtil.showBottomDialog(context, rootView, true)
    }


    fun setDialogName(name:String){
        dialogTitle?.text = name
    }

    fun setOnClickConfirmLister(listener: onClickConfirmLister) {
        onConfirmListener = listener
    }

    interface onClickConfirmLister {
        fun onConfirm(beanList:MutableList<String>)
    }

}
