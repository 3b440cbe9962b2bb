/*
 * Lets the user edit two favourite-colour lists passed in through the intent: single colours in a
 * six-column grid and multi-colour entries in a vertical list, with two tab views switching
 * between them. The adapters hold the working copies being edited. The view model's lists, seeded
 * from the intent, are the baseline that change checks compare against, that a discard restores,
 * and that is returned on exit. Saves go through the view model, and its result LiveData decides
 * whether the screen moves to the other tab or finishes. The adapters and lists are lateinit, so
 * initUi must run before any click or back press.
 */
package com.velrivik.devicelib.ui

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.velrivik.base.BaseActivity
import com.velrivik.base.utils.DialogUtil
import com.velrivik.base.view.DialogCommonBottomEntity
import com.velrivik.base.view.DialogCommonEntity
import com.velrivik.base.view.itemtouch.SimpleItemTouchHelperCallback
import com.velrivik.base.view.selectColor.SelectColorDialog
import com.velrivik.devicelib.R
import com.velrivik.devicelib.vm.EditMyMultiColorVM
import com.velrivik.tsmartlightlib.adapter.MyMultipleColorAdapter
import com.velrivik.tsmartlightlib.adapter.MySingleColorAdapter
import com.velrivik.tsmartlightlib.entity.ColourBean

/**
 * Both intent extras must be present: each list is assigned only when its extra is non-null, and
 * initUi reads both lists right away.
 */
class EditMyICColorActivity : BaseActivity<EditMyMultiColorVM>() {
    lateinit var colorAdapter: MySingleColorAdapter
    lateinit var multiColorAdapter: MyMultipleColorAdapter
    private var selectColorDialog: SelectColorDialog? = null
    /**
     * Set once in initUi and passed unchanged to every saveSingleColors call.
     */
    private var isAdd = false
    private lateinit var singleColorList: ArrayList<ColourBean>
    private lateinit var multiColorList: ArrayList<ColourBean>

    /**
     * Built on first use. Its confirm button leaves without saving and returns the view model's
     * lists, not the edited adapter data.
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
            cancelClick = View.OnClickListener { DialogUtil.dismissDialog() }
        }
    }

    /**
     * One dialog serves both tab switches. Its left and right handlers are reassigned before each
     * show, so the buttons act on the tab being left.
     */
    private val mDialogChangeEntity: DialogCommonEntity by lazy {
        DialogCommonEntity().apply {
            title = getString(R.string.device_save_has_edit_content)
            rightBtnText = getString(R.string.device_save_and_cut)
            leftBtnText = getString(R.string.common_not_save)
        }
    }

    override fun getCenterLayoutId(): Int {
        return R.layout.device_activity_edit_my_color_ic
    }
    override fun initData() {
    }

    override fun initUi() {
        showBack()
        intent.getParcelableArrayListExtra<ColourBean>("singleColorList")?.let {
            singleColorList = it
        }
        intent.getParcelableArrayListExtra<ColourBean>("multiColorList")?.let {
            multiColorList = it
        }
        // True when the incoming single-colour list is empty, so an empty start is treated as
        // adding rather than editing.
        isAdd = singleColorList.isEmpty()
        // These copies become the baseline for checkChange and checkMultiChange, and for the
        // discard paths that restore from them.
        vm.singleColorList.addAll(singleColorList)
        vm.multiColorList.addAll(multiColorList)

        mTitleBar.setTitleText(getString(R.string.device_color_favorite))
        // The multi tab starts selected. isSelected on the two tab views is the only tab state,
        // and save, the change checks and back all read it.
        findViewById<TextView>(R.id.rb_multi_color).isSelected = true
        findViewById<TextView>(R.id.btn_save).setOnClickListener(this)
        findViewById<TextView>(R.id.rb_multi_color).setOnClickListener(this)
        findViewById<TextView>(R.id.rb_single_color).setOnClickListener(this)
        initMultiColor()
        initSingleColor()

    }

    override fun initLiveData() {
        // The Boolean is the flag the caller passed as the last save argument. True moves from the
        // single tab to the multi tab, and false returns to the caller. A null value only shows
        // the toast.
        vm.saveColorResult.observe(this) {
            playToast(getString(R.string.common_save_success))
            it?.apply {
                if (this) {
                    showMultiColorView()
                } else {
                    backToDetails()
                }
            }
        }

        // Same rule for multi-colour saves, except that true moves to the single tab.
        vm.multiSaveResult.observe(this) {
            playToast(getString(R.string.common_save_success))
            it?.apply {
                if (this) {
                    showSingleColorView()
                } else {
                    backToDetails()
                }
            }
        }
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            // Saves whichever tab is selected and passes false, so a successful save then finishes
            // the screen through the observers.
            R.id.btn_save -> {
                if (findViewById<TextView>(R.id.rb_single_color).isSelected) {
                    vm.saveSingleColors(
                        colorAdapter.colorData,
                        intent.getIntExtra("colourType", 0),
                        isAdd,
                        false
                    )
                } else {
                    vm.saveMultiColors(multiColorAdapter.data, false)
                }
            }

            R.id.rb_multi_color -> {
                // Only true while the single tab is selected and its adapter data differs from the
                // view model's copy. Tapping the already-active multi tab therefore never prompts.
                if (checkSingleColorChange()) {
                    // Saving passes true, so the saveColorResult observer switches to the multi
                    // tab after the save.
                    mDialogChangeEntity.rightClick = View.OnClickListener {
                        vm.saveSingleColors(
                            colorAdapter.colorData,
                            intent.getIntExtra("colourType", 0),
                            isAdd,
                            true
                        )
                        DialogUtil.dismissDialog()
                    }

                    // Discard: the local list is rebuilt from the view model baseline, then pushed
                    // back into the adapter before the switch.
                    mDialogChangeEntity.leftClick = View.OnClickListener {
                        DialogUtil.dismissDialog()
                        singleColorList.clear()
                        singleColorList.addAll(vm.singleColorList)
                        colorAdapter.updateList(singleColorList)
                        showMultiColorView()
                    }
                    DialogUtil.showCommonTipDialog(this@EditMyICColorActivity, mDialogChangeEntity)
                } else {
                    showMultiColorView()
                }

            }

            R.id.rb_single_color -> {
                // Mirror of the multi-tab branch. It prompts only when leaving a selected multi
                // tab with changed data.
                if (checkMultiColorChange()) {
                    mDialogChangeEntity.rightClick = View.OnClickListener {
                        vm.saveMultiColors(multiColorAdapter.data, true)
                        DialogUtil.dismissDialog()
                    }

                    mDialogChangeEntity.leftClick = View.OnClickListener {
                        DialogUtil.dismissDialog()
                        multiColorList.clear()
                        multiColorList.addAll(vm.multiColorList)
                        multiColorAdapter.updateList(multiColorList)
                        showSingleColorView()
                    }
                    DialogUtil.showCommonTipDialog(this@EditMyICColorActivity, mDialogChangeEntity)
                } else {
                    showSingleColorView()
                }

            }
        }
    }

    /**
     * The size listener keeps the shared tip text in step as multi-colour entries are added or
     * removed.
     */
    private fun initMultiColor() {
        findViewById<RecyclerView>(R.id.rcv_multi_color).layoutManager = LinearLayoutManager(this)
        multiColorAdapter = MyMultipleColorAdapter(this, true,true)
        multiColorAdapter.sizeChangeListener = object :MyMultipleColorAdapter.OnItemSizeChangeListener{
            override fun colorSizeChange(num: Int) {
                findViewById<TextView>(R.id.tv_tips).text =
                    getString(R.string.device_color_drag_tips2, num)
            }

        }
        findViewById<RecyclerView>(R.id.rcv_multi_color).adapter = multiColorAdapter
        // An empty list leaves the adapter in its initial state, so updateList is skipped.
        if (multiColorList.isNotEmpty()){
            multiColorAdapter.updateList(multiColorList)
        }
        // Attaching the ItemTouchHelper enables drag handling on the multi-colour list through the
        // adapter callback.
        val mCallback = SimpleItemTouchHelperCallback(multiColorAdapter,true)
        val itemTouchHelper = ItemTouchHelper(mCallback)
        itemTouchHelper.attachToRecyclerView(findViewById<RecyclerView>(R.id.rcv_multi_color))
        // The tip shows the incoming count until the size listener or a tab switch overwrites it.
        findViewById<TextView>(R.id.tv_tips).text =
            getString(R.string.device_color_drag_tips2, multiColorList.size)
    }

    private fun initSingleColor() {
        // Six colour cells per grid row.
        findViewById<RecyclerView>(R.id.color_list).layoutManager =
            GridLayoutManager(this, 6)
        colorAdapter =
            MySingleColorAdapter(this, true, 0)
        findViewById<RecyclerView>(R.id.color_list).adapter = colorAdapter
        if (singleColorList.isNotEmpty()){
            colorAdapter.updateList(singleColorList)
        }
        // Same drag support for the grid, through its own helper instance.
        val singleCallback = SimpleItemTouchHelperCallback(colorAdapter,true)
        val singleItemTouchHelper = ItemTouchHelper(singleCallback)
        singleItemTouchHelper.attachToRecyclerView(findViewById<RecyclerView>(R.id.color_list))
        colorAdapter.setListener(object :
            MySingleColorAdapter.OnItemClickListener {
            override fun selectColor(color: ColourBean) {
            }

            override fun addColor() {
                // A new picker is built only when none exists or the last one is closed, so
                // repeated taps cannot stack dialogs.
                if (selectColorDialog == null || !selectColorDialog!!.isShowing) {
                    selectColorDialog = SelectColorDialog.Builder(this@EditMyICColorActivity)
                        .setOnColorWheel(true)
                        .setColorSelectListener(object : SelectColorDialog.OnColorSelecterListener {
                            override fun onSelectColor(color: Int) {
                                // Duplicates are rejected against the adapter's current data. A
                                // new colour is stored as its integer in string form, with the
                                // current size as its index. With three colours present, it gets
                                // index 3.
                                if (vm.isExistColor(colorAdapter.data.toMutableList(), color)){
                                    playToast(getString(R.string.device_color_already_exists))
                                } else {
                                    colorAdapter.addColor(ColourBean(color.toString(), colorAdapter.data.size))
                                }
                                // The picker closes after every pick, whether or not the colour
                                // was added.
                                selectColorDialog?.dismiss()
                            }
                        })
                        .build()
                    selectColorDialog?.setViewType(0)
                    selectColorDialog?.show()
                }
            }

            override fun setDefaultColor() {
            }

            override fun colorSizeChange(num: Int) {
                findViewById<TextView>(R.id.tv_tips).text =
                    getString(R.string.device_color_drag_tips2, num)
                // The whole grid is refreshed after a size change.
                colorAdapter.notifyDataSetChanged()
            }

            override fun editColor(position: Int, color: ColourBean) {
            }

        })
    }

    private fun showSingleColorView() {
        findViewById<TextView>(R.id.rb_multi_color).isSelected = false
        findViewById<TextView>(R.id.rb_single_color).isSelected = true
        findViewById<RecyclerView>(R.id.rcv_multi_color).visibility = View.GONE
        findViewById<RecyclerView>(R.id.color_list).visibility = View.VISIBLE
        // The count comes from singleColorList, not from the adapter.
        findViewById<TextView>(R.id.tv_tips).text =
            getString(R.string.device_color_drag_tips2, singleColorList.size)
    }

    private fun showMultiColorView() {
        findViewById<TextView>(R.id.rb_multi_color).isSelected = true
        findViewById<TextView>(R.id.rb_single_color).isSelected = false
        findViewById<RecyclerView>(R.id.rcv_multi_color).visibility = View.VISIBLE
        findViewById<RecyclerView>(R.id.color_list).visibility = View.GONE
        findViewById<TextView>(R.id.tv_tips).text =
            getString(R.string.device_color_drag_tips2, multiColorList.size)
    }

    /**
     * Only the visible tab is checked. Edits made on a hidden tab are caught only when that tab
     * was left through a prompt.
     */
    private fun checkSingleColorChange(): Boolean {
        return findViewById<TextView>(R.id.rb_single_color).isSelected &&
                vm.checkChange(colorAdapter.colorData)
    }

    private fun checkMultiColorChange(): Boolean {
        if (findViewById<TextView>(R.id.rb_multi_color).isSelected) {
            val multiList = multiColorAdapter.data
            if (vm.checkMultiChange(multiList)) {
                return true
            }
        }
        return false
    }

    override fun onBackPressed() {
        // Leaving with unsaved changes on the visible tab asks first. Otherwise the screen returns
        // at once.
        if (checkSingleColorChange() || checkMultiColorChange()) {
            DialogUtil.showCommonBottomDialog(this@EditMyICColorActivity,mDialogCommonBottomEntity)
        } else {
            backToDetails()
        }
    }

    private fun backToDetails() {
        // The extras carry the view model's lists under "colors" and "multiColors", with
        // RESULT_OK, even when nothing was saved.
        val intent = Intent();
        intent.putParcelableArrayListExtra("colors", vm.singleColorList)
        intent.putParcelableArrayListExtra("multiColors", vm.multiColorList)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }
}
