/*
 * Shows a warm-tone color picker above a six-column grid of saved warm colors, and sends the
 * picked or tapped value to the shared DeviceDetailsVM through setWarmLight. Whenever the view
 * model publishes new attribute data, the picker is moved to the device's temp_value, unless
 * work_mode is 1. The saved list is loaded by warmModeLightColourList, reloaded after a successful
 * add, and replaced directly when the edit screen returns a "colors" list. Each list update also
 * asks the view model to recalculate the pager height.
 */
package com.velrivik.devicelib.ui.rgbcw.fragment

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.ImageView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.velrivik.base.BaseShareVMFragment
import com.velrivik.base.view.ColorPickerView
import com.velrivik.devicelib.R
import com.velrivik.devicelib.ui.EditMyColorActivity
import com.velrivik.devicelib.ui.rgbcw.DeviceRGBCWDetailActivity
import com.velrivik.devicelib.vm.DeviceDetailsVM
import com.velrivik.tsmartlightlib.adapter.MySingleColorAdapter
import com.velrivik.tsmartlightlib.entity.ColourBean

class WarmModeFragment: BaseShareVMFragment<DeviceDetailsVM>() {

    /**
     * Created in initUi, so the safe calls elsewhere do nothing while it is still null.
     */
    private var collectionColorAdapter: MySingleColorAdapter? = null
    override fun getLayoutId() = R.layout.device_fragment_warm_mode

    override fun initData() {
        updateUi()
        vm.warmModeLightColourList()
    }

    override fun initUi() {
        collectionColorAdapter = MySingleColorAdapter(requireContext(), false, 1)
        requireView().findViewById<RecyclerView>(R.id.collect_list).layoutManager = GridLayoutManager(requireContext(), 6)
        requireView().findViewById<RecyclerView>(R.id.collect_list).adapter = collectionColorAdapter

        val activity = mActivity as? DeviceRGBCWDetailActivity
        // 告诉底层 ColorPickerView 使用全局 ScrollView
        activity?.findViewById<NestedScrollView>(R.id.scrollView)?.apply {
            // Posting defers the lookup to a later main-thread message, after the current setup
            // call has returned.
            post {
                activity.findViewById<ColorPickerView>(R.id.cp_warm_color)
                    ?.setNestedScrollView(activity.findViewById<NestedScrollView>(R.id.scrollView))
            }
        }
    }

    override fun initListener() {
        requireView().findViewById<ImageView>(R.id.edit_collect).setOnClickListener(this)
        requireView().findViewById<View>(R.id.btn_collect).setOnClickListener(this)
        // The picker reports its selected position, which goes straight to the view model as the
        // warm light value.
        requireView().findViewById<ColorPickerView>(R.id.cp_warm_color).setOnColorBackListener { position->
            vm.setWarmLight(position)
        }
        // Passes the picker's percent to the adapter so the grid's selection follows the picker.
        requireView().findViewById<ColorPickerView>(R.id.cp_warm_color).setOnColorEchoListener { _, percent ->
            collectionColorAdapter?.setSelectedPercent(percent)
        }

        collectionColorAdapter?.setListener(object : MySingleColorAdapter.OnItemClickListener{
            override fun selectColor(color: ColourBean) {
                // A saved color sends its colourValue through the same setWarmLight call the
                // picker uses.
                vm.setWarmLight(color.colourValue.toInt())
            }

            override fun editColor(position: Int, color: ColourBean) {}
            override fun colorSizeChange(num: Int) {}
            override fun setDefaultColor() {}
            override fun addColor() {}
        })
    }
    override fun initLiveData() {
        vm.warmModeLightColourListLiveData.observe(this) {
            // 设置集合彩色
            if (null != it) initCollectionColor(it)
        }
        // 最新属性数据
        vm.updatedAttributeMap.observe(this) {
            updateUi()
        }
        // Any non-null add result counts as success; the reload then reaches initCollectionColor
        // through the list observer.
        vm.warmModeLightColourAdd.observe(this){
            if (it != null){
                playToast(getString(R.string.net_add_success))
                vm.warmModeLightColourList()
            }
        }
    }

    private fun initCollectionColor(list: List<ColourBean>){
        collectionColorAdapter?.updateList(list)
        vm.recalculateViewPageHeight()
    }

    private fun updateUi(){
        vm.mtsDevice?.apply {
            pointDataMap?.also {
                // work_mode 为 1 时不更新色温
                val workMode = it["work_mode"]
                // Returning early leaves the picker unchanged. For example, work_mode 0 with
                // temp_value 40 calls setSelectPercent(40).
                if (null != workMode && workMode.asSignedInt == 1) return
                val light = it["temp_value"]
                if (null != light) requireView().findViewById<ColorPickerView>(R.id.cp_warm_color).setSelectPercent(light.asSignedInt)
            }
        }
    }

    override fun onClick(view: View) {
        super.onClick(view)
        if (view.id == R.id.edit_collect) {
            val intent = Intent(requireContext(), EditMyColorActivity::class.java)
            // Copies the adapter data into an ArrayList for the parcelable extra; with no adapter
            // the extra is null.
            intent.putParcelableArrayListExtra("singleColorList", collectionColorAdapter?.data?.let { ArrayList(it) })
            intent.putExtra("colourType", 1)
            launcher.launch(intent)
        } else if (view.id == R.id.btn_collect) {
            // The duplicate check runs before the size check, so a duplicate reports "already
            // exists" even when the list is full.
            if (vm.isExistWarm(collectionColorAdapter?.data?.toMutableList(), requireView().findViewById<ColorPickerView>(R.id.cp_warm_color).selectPosition)){
                playToast(getString(R.string.device_color_already_exists))
                return
            }
            val size = collectionColorAdapter?.data?.size ?: 0
            // Saved colors are capped at 30, so an add with 30 already present is refused.
            if (size >= 30){
                playToast(getString(R.string.device_favorites_full))
                return
            }
            // Sends a one-element list holding the picker position; the result comes back through
            // the warmModeLightColourAdd observer.
            vm.warmModeLightColourAdd(arrayListOf(requireView().findViewById<ColorPickerView>(R.id.cp_warm_color).selectPosition), true)
        }
    }

    /**
     * Registered in a property initializer, before the fragment is created, as the Activity Result
     * API requires. Only RESULT_OK with a "colors" list replaces the grid, and it does so without
     * reloading from the view model.
     */
    private val launcher: ActivityResultLauncher<Intent> = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        if (it.resultCode == Activity.RESULT_OK){
            it.data?.also { response->
                response.getParcelableArrayListExtra<ColourBean>("colors")?.also {cl-> initCollectionColor(cl) }
            }
        }
    }
}
