/*
 * Edits the favourite colour list passed in through the "singleColorList" extra. That list seeds
 * both vm.singleColorList, which serves as the unchanged baseline, and the grid adapter. In the
 * grid the user can add colours through a colour dialog and reorder them by dragging. Save sends
 * the adapter's colorData to the view model, and a save result returns to the caller. Back
 * compares colorData with the baseline through checkChange and asks for confirmation before
 * leaving. Every exit goes through backToDetails, which returns vm.singleColorList under "colors".
 */
package com.velrivik.devicelib.ui

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.velrivik.base.BaseActivity
import com.velrivik.base.utils.DialogUtil
import com.velrivik.base.view.DialogCommonBottomEntity
import com.velrivik.base.view.itemtouch.OnItemDragListener
import com.velrivik.base.view.itemtouch.SimpleItemTouchHelperCallback
import com.velrivik.base.view.selectColor.SelectColorDialog
import com.velrivik.devicelib.R
import com.velrivik.devicelib.vm.EditMyColorVM
import com.velrivik.tsmartlightlib.adapter.MySingleColorAdapter
import com.velrivik.tsmartlightlib.entity.ColourBean

/**
 * 编辑我的收藏
 */
class EditMyColorActivity : BaseActivity<EditMyColorVM>(), OnItemDragListener {
    /**
     * Created in initUi and used by onDrag to start drags that the adapter requests.
     */
    private var mItemTouchHelper: ItemTouchHelper? = null
    lateinit var colorAdapter: MySingleColorAdapter

    /**
     * True when the incoming list was empty. It is passed to saveSingleColors so the view model
     * can tell a first save from an edit.
     */
    private var isAdd = false
    /**
     * Built only on first use. Confirming leaves through backToDetails without saving, and
     * cancelling only closes the dialog.
     */
    private val mDialogCommonBottomEntity: DialogCommonBottomEntity by lazy {
        DialogCommonBottomEntity().apply {
            setContentText1(getString(R.string.device_list_exit_group_edit_tips))
            setContentText2(getString(R.string.common_text_confirm))
            setCancel(getString(R.string.common_string_cancel))
            setContentClick2 {
                DialogUtil.dismissDialog()
                backToDetails()
            }
            setCancelClick {
                DialogUtil.dismissDialog()
            }
        }
    }

    /**
     * Kept in a field so that addColor does not open a second dialog while one is still showing.
     */
    var selectColorDialog: SelectColorDialog?=null
    override fun getCenterLayoutId(): Int {
        return R.layout.device_activity_edit_my_color
    }

    override fun initData() {

    }

    override fun initUi() {
        showBack()
        // Casting to a non-null ArrayList means a missing extra throws here.
        val colourList = intent.getParcelableArrayListExtra<ColourBean>("singleColorList") as ArrayList<ColourBean>
        val colourType = intent.getIntExtra("colourType", 0)
        isAdd = colourList.isEmpty()
        // Fills the view model's baseline list, which checkChange compares against and
        // backToDetails returns.
        vm.singleColorList.addAll(colourList)
        mTitleBar.setTitleText(getString(R.string.device_color_favorite))
        findViewById<TextView>(R.id.btn_save).setOnClickListener(this)

        val collectionManager = GridLayoutManager(this, 6)
        findViewById<RecyclerView>(R.id.color_list).layoutManager = collectionManager
        colorAdapter = MySingleColorAdapter(this,true,colourType)
        findViewById<RecyclerView>(R.id.color_list).adapter = colorAdapter
        if (colourList.isNotEmpty()) colorAdapter.updateList(colourList)

        val callback = SimpleItemTouchHelperCallback(colorAdapter, true)
        mItemTouchHelper = ItemTouchHelper(callback).apply {
            attachToRecyclerView(findViewById(R.id.color_list))
        }
        // The tip shows the current number of colours. colorSizeChange refreshes it whenever the
        // adapter reports a new size.
        findViewById<TextView>(R.id.tv_tips).text=getString(R.string.device_color_drag_tips2,colourList.size)
        colorAdapter.setListener(object : MySingleColorAdapter.OnItemClickListener {
            override fun setDefaultColor() {
               
            }

            override fun addColor() {
                if (selectColorDialog == null || !selectColorDialog!!.isShowing) {
                    selectColorDialog = SelectColorDialog.Builder(this@EditMyColorActivity)
                        .setOnColorWheel(true)
                        .setColorSelectListener(object : SelectColorDialog.OnColorSelecterListener {
                            override fun onSelectColor(color: Int) {
                                // Skips colours already in the grid, so the same colour is never
                                // added twice.
                                if (vm.isExistColor(colorAdapter.data.toMutableList(), color)){
                                    playToast(getString(R.string.device_color_already_exists))
                                }else{
                                    // The new bean stores the colour int as text and uses the
                                    // current size as its index. For example, a list of 3 colours
                                    // gives the new one index 3, the end of the list.
                                    colorAdapter.addColor(ColourBean(color.toString(), colorAdapter.data.size))
                                }
                                // Closes the dialog whether or not the colour was added.
                                selectColorDialog?.dismiss()
                            }
                        })
                        .build()
                    selectColorDialog?.setViewType(colourType)
                    selectColorDialog?.show()
                }
            }

            override fun colorSizeChange(num: Int) {
                findViewById<TextView>(R.id.tv_tips).text=getString(R.string.device_color_drag_tips2,num)
                // Redraws the whole grid after a size change.
                colorAdapter.notifyDataSetChanged()
            }

            override fun editColor(position: Int, color: ColourBean) {
            }

            override fun selectColor(color: ColourBean) {
            }
        })
    }

    override fun initLiveData() {
        // Any delivered save result shows the success toast and returns to the caller.
        vm.saveColorResult.observe(this) {
            playToast(getString(R.string.common_save_success))
            backToDetails()
        }
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.btn_save -> {
                // Reads colourType from the intent again, with the same default of 0 used in
                // initUi.
                vm.saveSingleColors(colorAdapter.colorData,intent.getIntExtra("colourType", 0),isAdd,false)
            }
        }
    }

    override fun onBackPressed() {
        // Asks for confirmation only when the adapter's colours differ from the baseline;
        // otherwise it leaves at once.
        if (vm.checkChange(colorAdapter.colorData)) {
            DialogUtil.showCommonBottomDialog(this, mDialogCommonBottomEntity)
        }else {
            backToDetails()
        }
    }

    private fun backToDetails(){
        val intent = Intent().apply {
            // Returns the view model's list, which was seeded from the incoming extra, rather than
            // the adapter's colorData.
            putParcelableArrayListExtra("colors",vm.singleColorList)
        }
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    /**
     * Hands the holder the adapter asks to move over to the touch helper, which starts the drag.
     */
    override fun onDrag(holder: RecyclerView.ViewHolder) {
        mItemTouchHelper?.startDrag(holder)
    }
}
