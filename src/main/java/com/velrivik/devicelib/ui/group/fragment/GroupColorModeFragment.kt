/*
 * Hosts the color mode for a group: a color picker plus two six-column swatch grids, one of
 * recommended colors and one of collected favorites, all driven through GroupDetailVM. initData
 * requests both lists, and the LiveData observers pour each result into its adapter and then ask
 * the view model to recalculate the view page height. Moving the picker or tapping any swatch
 * sends that color via sendColorToDevice, while the picker's echo marks the matching swatch in
 * both grids. The edit icon opens EditMyColorActivity with a copy of the favorites and saves what
 * it returns; the collect button adds the current color until the favorites hold 30.
 */
package com.velrivik.devicelib.ui.group.fragment

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.ImageView
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.velrivik.base.BaseShareVMFragment
import com.velrivik.base.view.ColorPickerView
import com.velrivik.devicelib.R
import com.velrivik.devicelib.ui.EditMyColorActivity
import com.velrivik.devicelib.ui.group.GroupRGBCWDetailActivity
import com.velrivik.devicelib.vm.GroupDetailVM
import com.velrivik.tsmartlightlib.adapter.MySingleColorAdapter
import com.velrivik.tsmartlightlib.entity.ColourBean

class GroupColorModeFragment : BaseShareVMFragment<GroupDetailVM>() {

    override fun getLayoutId(): Int {
        return R.layout.device_fragment_color_mode
    }

    override fun initData() {
        vm.colorModeLightColourList()
        vm.colourRecommendList()
    }

    /**
     * Created in initUi; initListener reaches them with ?., so if it ran before initUi no swatch
     * listener would be attached and taps would do nothing.
     */
    private var recommendColorAdapter: MySingleColorAdapter? = null
    private var collectionColorAdapter: MySingleColorAdapter? = null

    override fun initUi() {
        recommendColorAdapter = MySingleColorAdapter(requireContext(), false, 0)
        requireView().findViewById<RecyclerView>(R.id.recommend_list)
            .layoutManager = GridLayoutManager(requireContext(), 6)
        requireView().findViewById<RecyclerView>(R.id.recommend_list).adapter =
            recommendColorAdapter

        collectionColorAdapter = MySingleColorAdapter(requireContext(), false, 0)
        requireView().findViewById<RecyclerView>(R.id.collect_list).layoutManager =
            GridLayoutManager(requireContext(), 6)
        requireView().findViewById<RecyclerView>(R.id.collect_list).adapter =
            collectionColorAdapter

        // Only when hosted by GroupRGBCWDetailActivity, the picker gets the host's scroll view.
        // Posting to the scroll view defers this until after the current layout. It is skipped if
        // the activity has no cp_color.
        if (mActivity is GroupRGBCWDetailActivity) {
            (mActivity as GroupRGBCWDetailActivity).findViewById<NestedScrollView>(R.id.scrollView)
                .post {
                    if ((mActivity as GroupRGBCWDetailActivity).findViewById<ColorPickerView>(R.id.cp_color) != null) {
                        val scrollView: NestedScrollView? =
                            (mActivity as GroupRGBCWDetailActivity).findViewById<NestedScrollView>(
                                R.id.scrollView
                            )
                        (mActivity as GroupRGBCWDetailActivity).findViewById<ColorPickerView>(R.id.cp_color)
                            .setNestedScrollView(scrollView)
                    }
                }
        }
    }

    override fun initListener() {
        requireView().findViewById<ImageView>(R.id.edit_collect).setOnClickListener(this)
        requireView().findViewById<View>(R.id.btn_collect).setOnClickListener(this)

        // Every color the picker reports goes straight to the view model; the echo listener below
        // only updates the grids' selection and ignores its second argument.
        requireView().findViewById<ColorPickerView>(R.id.cp_color)
            .setOnColorBackListener { sendColor ->
                vm.sendColorToDevice(sendColor)
            }

        requireView().findViewById<ColorPickerView>(R.id.cp_color)
            .setOnColorEchoListener { realColour, _ ->
                recommendColorAdapter?.setSelectedColor(realColour)
                collectionColorAdapter?.setSelectedColor(realColour)
            }

        // Only selectColor does anything; both grids send a tapped swatch's colourValue, converted
        // with toInt, the same way the picker sends its color.
        recommendColorAdapter?.setListener(object : MySingleColorAdapter.OnItemClickListener {
            override fun addColor() {

            }

            override fun selectColor(color: ColourBean) {
                vm.sendColorToDevice(color.colourValue.toInt())
            }

            override fun colorSizeChange(num: Int) {

            }

            override fun editColor(position: Int, color: ColourBean) {

            }

            override fun setDefaultColor() {

            }

        })

        collectionColorAdapter?.setListener(object : MySingleColorAdapter.OnItemClickListener {
            override fun addColor() {

            }

            override fun selectColor(color: ColourBean) {
                vm.sendColorToDevice(color.colourValue.toInt())
            }

            override fun colorSizeChange(num: Int) {

            }

            override fun editColor(position: Int, color: ColourBean) {

            }

            override fun setDefaultColor() {

            }

        })
    }

    override fun initLiveData() {
        // Null values are ignored in all three observers.
        vm.colourRecommendListLiveData.observe(this) {
            if (it != null) {
                initRecommendColor(it)
            }
        }

        vm.colorModeLightColourListLiveData.observe(this) {
            if (it != null) {
                initCollectionColor(it)
            }
        }

        // A successful add shows a toast and re-requests the favorites, whose new list then
        // reaches the grid through the observer above.
        vm.colorModeLightColourAddLiveData.observe(this) {
            if (it != null) {
                playToast(getString(R.string.net_add_success))
                vm.colorModeLightColourList()
            }
        }
    }

    /**
     * Registered as a property initializer because AndroidX requires registration before the
     * fragment is created. Only a RESULT_OK return whose data carries a "colors" list updates the
     * favorites; anything else is dropped.
     */
    private val launcher = registerForActivityResult<Intent, ActivityResult>(
        ActivityResultContracts.StartActivityForResult()
    ) { result: ActivityResult ->
        if (result.resultCode == Activity.RESULT_OK) {
            if (result.data != null) {
                val list = result.data!!.getParcelableArrayListExtra<ColourBean>("colors")
                if (list != null) {
                    vm.updateColorModeLightColourList(list)
                }
            }
        }
    }

    override fun onClick(v: View) {
        super.onClick(v)
        if (v.id == R.id.edit_collect) {
            val intent = Intent(requireContext(), EditMyColorActivity::class.java)
            // Copies the adapter data into a new ArrayList, the type the extra needs; with no
            // adapter the extra is null.
            val list: ArrayList<ColourBean>? = collectionColorAdapter?.data?.let {
                ArrayList(
                    it
                )
            }
            intent.putParcelableArrayListExtra("singleColorList", list)
            intent.putExtra("colourType", 0)
            launcher.launch(intent)
        } else if (v.id == R.id.btn_collect) {
            // A missing adapter counts as zero favorites, and 30 or more blocks adding: with 30
            // stored, the full toast shows and nothing is sent.
            val collectionSize = collectionColorAdapter?.data?.size ?: 0
            if (collectionSize >= 30) {
                playToast(getString(R.string.device_favorites_full))
            } else {
                val colors = ArrayList<Int>()
                // Masking with 0xFFFFFF drops the top byte, so an ARGB value of 0xFF3366CC is
                // stored as 0x3366CC.
                colors.add(vm.sendColor and 0xFFFFFF)
                vm.colorModeLightColourAdd(colors, true)
            }
        }
    }

    /**
     * Both list setters end with a height recalculation, so the view page height is recomputed
     * after every list change from either grid.
     */
    private fun initRecommendColor(colorBeans: List<ColourBean>) {
        recommendColorAdapter?.updateList(colorBeans)
        vm.recalculateViewPageHeight()
    }

    private fun initCollectionColor(colorBeans: List<ColourBean>) {
        collectionColorAdapter?.updateList(colorBeans)
        vm.recalculateViewPageHeight()
    }
}
