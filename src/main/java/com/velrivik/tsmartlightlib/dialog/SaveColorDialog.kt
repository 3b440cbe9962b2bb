/*
 * Shows a full-width dialog along the bottom of the screen where the user picks single colors from
 * a six-column grid and multi-color sets from a vertical list, both taken from a
 * DialogSaveColorData. The init block inflates the layout and applies the entity's cancel and
 * dismiss settings. It then wires the views through setView and finally sizes and places the
 * window. An item click in either list re-checks whether confirm may be enabled, and the confirm
 * click passes the current selections from both adapters to the entity's confirm listener. A null
 * or empty list hides its RecyclerView and leaves its adapter null, so that selection reaches the
 * listener as null.
 */
package com.velrivik.tsmartlightlib.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Rect
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.velrivik.tsmartlightlib.R
import com.velrivik.tsmartlightlib.adapter.SelectColorAdapter
import com.velrivik.tsmartlightlib.adapter.SelectMulColorAdapter
import com.velrivik.tsmartlightlib.entity.DialogSaveColorData
import android.widget.TextView

class SaveColorDialog(context: Context, entity: DialogSaveColorData) : Dialog(context, R.style.dialog_NoTitle) {
    /**
     * Set only when the entity's single-color list has items; while null, checkConfirmEnable and
     * the confirm click see no single selection.
     */
    private var singleAdapter: SelectColorAdapter? = null
    /**
     * Set only when the entity's multi-color list has items; while null, the multi selection is
     * read as null.
     */
    private var mulColorAdapter: SelectMulColorAdapter? = null
    /**
     * Assigned in setView only when the inflated view is not null; checkConfirmEnable and the
     * confirm click both read it.
     */
    private lateinit var btnConfirm: TextView

    init {
        val dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_choose_color_to_save, null)
        //设置窗口动画
        if (this.window != null) this.window!!.setWindowAnimations(R.style.Dialog_Anim_Scale_center)
        this.setContentView(dialogView)
        //是否响应返回键
        this.setCancelable(entity.cancelable)
        //是否相应触摸点外部
        this.setCanceledOnTouchOutside(entity.canceledOnTouchOutside)

        this.setOnDismissListener(entity.dismissListener)
        // Runs after setContentView and reads views from the same inflated layout, wiring adapters
        // and button listeners.
        setView(entity, dialogView)
        // MATCH_PARENT width with BOTTOM gravity pins the dialog to the bottom edge at full width,
        // and the content behind it is dimmed to 0.8.
        val lp = this.window!!.attributes
        lp.dimAmount = 0.8f // 模糊度
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        lp.gravity = Gravity.BOTTOM
        this.window!!.attributes = lp
    }

    private fun setView(entity: DialogSaveColorData, dialogView: View?) {
        if (dialogView != null) {
            btnConfirm = dialogView.findViewById(R.id.btn_confirm)
            val btnCancel: TextView? = dialogView.findViewById(R.id.btn_cancel)
            val rcvSingleColor: RecyclerView? = dialogView.findViewById(R.id.rcv_single_color)
            val rcvMulColor: RecyclerView? = dialogView.findViewById(R.id.rcv_mul_color)
            // 单色
            if (entity.singleColorList.isNullOrEmpty()) {
                rcvSingleColor?.visibility = View.GONE
            } else {
                singleAdapter = SelectColorAdapter(context)
                rcvSingleColor?.adapter = singleAdapter!!
                // Six columns, so 14 single colors fill two full rows and put 2 on a third.
                rcvSingleColor?.layoutManager = GridLayoutManager(context, 6)
                singleAdapter?.updateList(entity.singleColorList)
                singleAdapter?.onItemClickListener = object : SelectColorAdapter.OnItemClickListener {
                    override fun onItemClick(position: Int) {
                        // Each selection change re-evaluates the confirm button so it tracks both
                        // lists.
                        checkConfirmEnable()
                    }
                }
            }
            // 多色
            if (entity.mulColorList.isNullOrEmpty()) {
                rcvMulColor?.visibility = View.GONE
            } else {
                mulColorAdapter = SelectMulColorAdapter(context)
                rcvMulColor?.adapter = mulColorAdapter!!
                rcvMulColor?.layoutManager = LinearLayoutManager(context)
                // Adds dp12 of space below every multi-color item, including the last.
                rcvMulColor?.addItemDecoration(object : RecyclerView.ItemDecoration() {
                    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                        outRect.bottom = context.resources.getDimensionPixelSize(R.dimen.dp12)
                    }
                })
                mulColorAdapter?.updateList(entity.mulColorList)
                mulColorAdapter?.onItemClickListener = object : SelectMulColorAdapter.OnItemClickListener {
                    override fun onItemClick(position: Int) {
                        checkConfirmEnable()
                    }
                }
            }
            btnCancel?.setOnClickListener { dismiss() }
            // Does not dismiss the dialog itself; it only reports the selections when a listener
            // is set.
            btnConfirm.setOnClickListener {
                val confirmListener = entity.confirmListener
                if (confirmListener != null) {
                    // Either value is null when its list was hidden, so with both lists empty the
                    // listener receives (null, null).
                    val selectedColors = singleAdapter?.getSelectedColors()
                    val selectedMulColors = mulColorAdapter?.getSelectedMulColors()
                    confirmListener.onConfirm(selectedColors, selectedMulColors)
                }
            }
        }
    }

    /**
     * Enables confirm when any multi-color set is selected, otherwise when any single color is;
     * e.g. no multi selection and 2 single colors gives true, and nothing in either gives false.
     */
    private fun checkConfirmEnable() {
        val selectedMulColors = mulColorAdapter?.getSelectedMulColors()
        var enable = false
        // isNullOrEmpty also covers a null adapter, falling through to the single-color check.
        if (selectedMulColors.isNullOrEmpty()) {
            // 多色没选 看单色有没有选
            val selectedColors = singleAdapter?.getSelectedColors()
            if (selectedColors != null && selectedColors.isNotEmpty()) {
                enable = true
            }
        } else {
            enable = true
        }
        btnConfirm.isEnabled = enable
    }
}
