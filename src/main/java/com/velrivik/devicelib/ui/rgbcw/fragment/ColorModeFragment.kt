/*
 * Lets the user choose a light colour, either from a colour picker or from grids of recommended
 * and favourite swatches, and sends each choice to the device through the shared DeviceDetailsVM.
 * initUi builds the two grid adapters. initListener routes picker and swatch taps to
 * vm.sendColorToDevice. initData asks the view model for both lists, and those lists come back
 * through the observers set up in initLiveData. Favourites can be added from the picker or edited
 * in EditMyColorActivity, and both paths end with the favourite grid being refreshed from the view
 * model.
 */
package com.velrivik.devicelib.ui.rgbcw.fragment

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.ImageView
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
import com.bridedex.core.constant.LineTypeEnum

class ColorModeFragment : BaseShareVMFragment<DeviceDetailsVM>() {
    private var recommendColorAdapter: MySingleColorAdapter? = null
    private var collectionColorAdapter: MySingleColorAdapter? = null

    override fun getLayoutId() = R.layout.device_fragment_color_mode

    /**
     * Shows the device's current colour first, then requests both lists; the grids fill in only
     * when the LiveData observers fire.
     */
    override fun initData() {
        updateUi()

        vm.apply {
            colorModeLightColourList()
            colourRecommendList()
        }
    }

    override fun initUi() {
        // Both grids are six columns wide. The listener setup below uses ?. on these adapters, so
        // it does nothing if this method has not already created them.
        recommendColorAdapter = MySingleColorAdapter(requireContext(), false, 0)
        requireView().findViewById<RecyclerView>(R.id.recommend_list).run {
            layoutManager = GridLayoutManager(requireContext(), 6)
            adapter = recommendColorAdapter
        }
        collectionColorAdapter = MySingleColorAdapter(requireContext(), false, 0)
        requireView().findViewById<RecyclerView>(R.id.collect_list).run {
            layoutManager = GridLayoutManager(requireContext(), 6)
            adapter = collectionColorAdapter
        }
        // Only applies when the host is DeviceRGBCWDetailActivity. Posting to the scroll view's
        // queue delays the hand-off until the view's pending work has run.
        mActivity?.let { mActivity ->
            if (mActivity is DeviceRGBCWDetailActivity) {
                mActivity.findViewById<NestedScrollView>(R.id.scrollView).post {
                    mActivity.findViewById<ColorPickerView>(R.id.cp_color)?.setNestedScrollView(
                        mActivity.findViewById<NestedScrollView>(
                            R.id.scrollView
                        )
                    )
                }
            }
        }
    }

    override fun initListener() {
        requireView().findViewById<ImageView>(R.id.edit_collect).setOnClickListener(this)
        requireView().findViewById<View>(R.id.btn_collect).setOnClickListener(this)
        requireView().findViewById<ColorPickerView>(R.id.cp_color).setOnColorBackListener {
            vm.sendColorToDevice(it)
        }
        // Picker changes highlight the same ARGB value in both grids, and the second callback
        // argument is ignored.
        requireView().findViewById<ColorPickerView>(R.id.cp_color).setOnColorEchoListener { argb, _ ->
            recommendColorAdapter?.setSelectedColor(argb)
            collectionColorAdapter?.setSelectedColor(argb)
        }
        // Only selectColor does anything here; add, edit, default and size-change callbacks are
        // empty, so those gestures have no effect in this screen.
        recommendColorAdapter?.setListener(object : MySingleColorAdapter.OnItemClickListener {
            override fun addColor() {}

            override fun selectColor(color: ColourBean) {
                vm.sendColorToDevice(color.colourValue.toInt())
            }

            override fun setDefaultColor() {}

            override fun editColor(position: Int, color: ColourBean) {}

            override fun colorSizeChange(num: Int) {}
        })
        collectionColorAdapter?.setListener(object : MySingleColorAdapter.OnItemClickListener {
            override fun addColor() {}

            override fun selectColor(color: ColourBean) {
                vm.sendColorToDevice(color.colourValue.toInt())
            }

            override fun setDefaultColor() {}

            override fun editColor(position: Int, color: ColourBean) {}

            override fun colorSizeChange(num: Int) {}
        })
    }

    override fun initLiveData() {
        vm.run {
            colourRecommendListLiveData.observe(this@ColorModeFragment) { colors ->
                colors?.let { initRecommendColor(it) }
            }
            // Any device attribute update re-syncs the picker with the reported colour.
            updatedAttributeMap.observe(this@ColorModeFragment) {
                updateUi()
            }
            colorModeLightColourListLiveData.observe(this@ColorModeFragment) {
                it?.let { initCollectionColor(it) }
            }
            // A successful add is confirmed with a toast, then the favourites are re-fetched so
            // the new swatch appears through colorModeLightColourListLiveData.
            colorModeLightColourAddLiveData.observe(this@ColorModeFragment) {
                it?.let {
                    playToast(getString(R.string.net_add_success))
                    vm.colorModeLightColourList()
                }
            }
        }
    }

    private fun updateUi() {
        vm.mtsDevice?.let { mtsDevice ->
            mtsDevice.pointDataMap?.let { map ->
                val workMode = map["work_mode"]
                val color = map["color_data"]
                // If work_mode reports 1, the method returns before touching the picker, so the
                // colour shown stays as it was.
                workMode?.let {
                    if (workMode.asSignedInt == 1) {
                        return
                    }
                }
                color?.let { pointColor ->
                    val rgb = pointColor.asSignedInt
                    when (mtsDevice.lineType) {
                        LineTypeEnum.BLE_SIG_MESH.value -> {
                            //sig mesh 不读取颜色数据
                        }

                        else -> {
                            // The signed value of color_data is passed unchanged to the picker.
                            requireView().findViewById<ColorPickerView>(R.id.cp_color)?.setSelectColor(rgb)
                        }
                    }
                }
            }
        }
    }

    private fun initRecommendColor(colors: List<ColourBean>) {
        recommendColorAdapter?.updateList(colors)
        // The grid's item count changes its height, so the view model recomputes the pager height
        // after each list update.
        vm.recalculateViewPageHeight()

    }

    private fun initCollectionColor(colors: List<ColourBean>) {
        collectionColorAdapter?.updateList(colors)
        vm.recalculateViewPageHeight()
    }

    override fun onClick(view: View) {
        super.onClick(view)
        when (view.id) {
            R.id.edit_collect -> {
                val intent = Intent(requireContext(), EditMyColorActivity::class.java).apply {
                    // A copy of the current favourites is sent, or null when the adapter or its
                    // data is absent.
                    putParcelableArrayListExtra(
                        "singleColorList",
                        collectionColorAdapter?.data?.let { ArrayList(it) })
                    putExtra("colourType", 0)
                }
                launcher.launch(intent)
            }

            R.id.btn_collect -> {
                // The favourites list is capped at 30; with 30 already saved the user gets a toast
                // and nothing is added.
                val lastCount = collectionColorAdapter?.data?.size ?: 0
                if (lastCount >= 30) {
                    playToast(getString(R.string.device_favorites_full))
                } else {
                    // Masking drops the alpha byte, so 0xFF112233 becomes 0x112233 before it is
                    // sent as a one-item list.
                    val rgb = requireView().findViewById<ColorPickerView>(R.id.cp_color).selectColor and 0xffffff
                    vm.colorModeLightColourAdd(arrayListOf(rgb), true)
                }
            }
        }
    }

    /**
     * Registered as a property initializer so it exists before the fragment starts, as AndroidX
     * requires. Only RESULT_OK with a "colors" extra replaces the favourites, and a cancel leaves
     * them as they are.
     */
    private val launcher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            val data = result.data
            data?.getParcelableArrayListExtra<ColourBean>("colors")
                ?.let {
                    vm.updateColorModeLightColourList(it)
                }
        }
    }
}
