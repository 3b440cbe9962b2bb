/*
 * Lets the user colour the segments of a splice lamp and sends the result to the device through
 * the view model `vm`. Every colour source (recommend grid, favourites view, colour bar,
 * colour-wheel dialog, favourites dialog) ends in `selectColor` or `sendSelectMultiColor`. Both
 * send the whole segment strip as one `color_segment` value. In the other direction, `updateUi`
 * runs on each `updatedAttributeMap` change and parses that same value back into the segments of
 * `SpliceLampView`. Favourite lists are requested in `initData`, arrive through the LiveData
 * observers and feed both `MyFavoriteColorView` and `MyFavoriteColorAllDialog`; edits made in
 * `EditMyICColorActivity` come back through `launcher`.
 */
package com.velrivik.devicelib.ui.spliceLamp.fragment

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.view.View
import android.widget.SeekBar
import android.widget.TextView

import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.velrivik.base.BaseShareVMFragment
import com.velrivik.base.utils.ColorUtil
import com.velrivik.base.utils.ColorUtils
import com.velrivik.base.view.ColorBarView
import com.velrivik.base.view.selectColor.SelectColorDialog
import com.velrivik.devicelib.R
import com.velrivik.devicelib.dialog.MyFavoriteColorAllDialog
import com.velrivik.devicelib.ui.EditMyICColorActivity
import com.velrivik.devicelib.view.MyFavoriteColorView
import com.velrivik.devicelib.view.SpliceLampView
import com.velrivik.devicelib.vm.RGBICDeviceDetailsVM
import com.velrivik.tsmartlightlib.LightAttributeName
import com.velrivik.tsmartlightlib.MyColorUtils
import com.velrivik.tsmartlightlib.adapter.MySingleColorAdapter
import com.velrivik.tsmartlightlib.entity.ColourBean

import java.util.Locale

class SpliceColorModeFragment : BaseShareVMFragment<RGBICDeviceDetailsVM>() {

    /**
     * Created in `initUi`, so it is null before then, and the `?.` calls on it do nothing until it
     * exists.
     */
    private var recommendColorAdapter: MySingleColorAdapter? = null
    /**
     * Kept as a field so the dial button can check `isShowing` and avoid opening a second dialog
     * on top of a visible one.
     */
    private var selectColorDialog: SelectColorDialog? = null

    /**
     * Registered as a property initializer because the Activity Result API requires registration
     * before the fragment reaches STARTED.
     */
    private val launcher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            // The editor may return either list, both or neither; only a list that is present is
            // pushed to the view model.
            val colors = result.data?.getParcelableArrayListExtra<ColourBean>("colors")
            if (colors != null) {
                vm.updateColorModeLightColourList(colors)
            }
            val multiColors = result.data?.getParcelableArrayListExtra<ColourBean>("multiColors")
            if (multiColors != null) {
                vm.updateMultiColorModeLightColourList(multiColors)
            }
        }
    }
    /**
     * Lazy, so `requireContext()` is not called before the fragment is attached; the dialog is
     * built on first use, which may be a favourites LiveData update rather than a tap.
     */
    private val myFavoriteColorAllDialog: MyFavoriteColorAllDialog by lazy {
        MyFavoriteColorAllDialog(requireContext()).apply {
            setOnColorBack(object : MyFavoriteColorAllDialog.OnColorSelectBack {
                override fun onSingleColor(color: Int) {
                    selectColor(color)
                }

                override fun onMultiColor(colors: ColourBean) {
                    sendSelectMultiColor(colors)
                }

            })
        }
    }

    override fun getLayoutId() = R.layout.device_splicelamp_fragment_color_mode

    /**
     * `updateUi` first shows the device's current state; the three requests after it return their
     * results through the observers set up in `initLiveData`.
     */
    override fun initData() {
        updateUi()
        vm.colorModeLightColourList()
        vm.getMultiColorList()
        vm.colourRecommendList()
    }

    override fun initUi() {
        recommendColorAdapter = MySingleColorAdapter(requireContext(), false, 0, true)
        requireView().findViewById<RecyclerView>(R.id.recommend_list)
            .layoutManager = GridLayoutManager(requireContext(), 6)
        requireView().findViewById<RecyclerView>(R.id.recommend_list)
            .adapter = recommendColorAdapter
        // Starts in per-segment mode, so the subsection tab is shown selected and the lamp view is
        // not in select-all.
        setTrackAllSelected(false)
    }

    override fun initListener() {
        requireView().findViewById<View>(R.id.btn_collect).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_dial_color).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_all_whole).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_subsection_whole).setOnClickListener(this)
        // Only `selectColor` and `setDefaultColor` affect the lamp here; the other adapter
        // callbacks have empty bodies.
        recommendColorAdapter?.setListener(object : MySingleColorAdapter.OnItemClickListener {
            override fun addColor() {
            }

            override fun selectColor(color: ColourBean) {
                selectColor(color.colourValue.toInt())
            }

            override fun setDefaultColor() {
                // The default colour is white, sent like any other pick.
                selectColor(Color.parseColor("#ffffff"))
            }

            override fun editColor(position: Int, color: ColourBean) {

            }

            override fun colorSizeChange(num: Int) {

            }

        })
        requireView().findViewById<MyFavoriteColorView>(R.id.mfcv).setCallBack(object : MyFavoriteColorView.ViewCallBack {
            override fun rightIconClick() {
                // Opens the editor with copies of the current single and multi favourites; any
                // changes come back through `launcher`.
                val intent = Intent(
                    requireContext(),
                    EditMyICColorActivity::class.java
                ).apply {
                    this.putParcelableArrayListExtra(
                        "singleColorList",
                        ArrayList(requireView().findViewById<MyFavoriteColorView>(R.id.mfcv).singleColorData)
                    )
                    this.putParcelableArrayListExtra(
                        "multiColorList",
                        ArrayList(requireView().findViewById<MyFavoriteColorView>(R.id.mfcv).multiColorData)
                    )
                    this.putExtra("colourType", 0)
                }
                launcher.launch(intent)
            }


            override fun onMultiColorBack(colors: ColourBean) {
                sendSelectMultiColor(colors)
            }

            override fun onSingleColorBack(singleColor: Int) {
                selectColor(singleColor)
            }

            override fun multiColorShowMore() {
                myFavoriteColorAllDialog.show()
            }

            override fun recalculateViewPageHeight() {
                vm.recalculateViewPageHeight()
            }
        })
        requireView().findViewById<ColorBarView>(R.id.cbv_color_pick)
            .setOnColorChangerListener {
                selectColor(it)
            }
        // The `isPressed` check lets only real taps send a gradient command, so setting
        // `isChecked` in `updateUi` does not echo the value back to the device.
        requireView().findViewById<SwitchCompat>(R.id.sw_color_gradient)
            .setOnCheckedChangeListener { buttonView, isChecked ->
                if (buttonView.isPressed) {
                    vm.setColorGradient(if (isChecked) 1 else 0)
                }
            }
        requireView().findViewById<AppCompatSeekBar>(R.id.seekbar_brightness)
            .setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(
                    seekBar: SeekBar?,
                    progress: Int,
                    fromUser: Boolean
                ) {

                }

                override fun onStartTrackingTouch(seekBar: SeekBar?) {

                }

                // Brightness is sent only when the thumb is released, so one drag produces one
                // command; a final progress of 45 sends 45 and sets the label to "45%".
                override fun onStopTrackingTouch(seekBar: SeekBar?) {
                    seekBar?.let {
                        sendBrightness(it.progress)
                        requireView().findViewById<TextView>(R.id.tv_brightness_value).text =
                            String.format(
                                Locale.getDefault(),
                                "%d%%",
                                it.progress
                            )
                    }
                }

            })
    }

    override fun initLiveData() {
        // Observers are tied to this fragment's lifecycle, and null values are ignored.
        vm.colourRecommendListLiveData.observe(this) {
            if (it != null) {
                initRecommendColor(it)
            }
        }
        vm.updatedAttributeMap.observe(this){
            updateUi()
        }
        vm.colorModeLightColourListLiveData.observe(this) {
            if (it != null) {
                initCollectionColor(it)
            }
        }
        vm.colorModeMultiColourListLiveData.observe(this) {
            if (it != null) {
                initMultiColor(it)
            }
        }
        // After a favourite is saved, the list is requested again so the favourites view shows the
        // new entry.
        vm.colorModeLightColourAddLiveData.observe(this) {
            if (it != null) {
                playToast(getString(R.string.net_add_success))
                vm.colorModeLightColourList()
            }
        }
    }

    /**
     * Each of these list handlers asks the view model to recalculate the page height, because the
     * new content changes this page's height.
     */
    private fun initRecommendColor(colors: List<ColourBean>) {
        recommendColorAdapter?.updateList(colors)

        vm.recalculateViewPageHeight()
    }

    private fun initCollectionColor(colors: List<ColourBean>) {
        requireView().findViewById<MyFavoriteColorView>(R.id.mfcv).initCollectionColor(colors)
        myFavoriteColorAllDialog.setSingleColor(colors)
        vm.recalculateViewPageHeight()
    }

    private fun initMultiColor(colours: List<ColourBean>) {
        requireView().findViewById<MyFavoriteColorView>(R.id.mfcv).initMultiColor(colours)
        myFavoriteColorAllDialog.setMultiColor(colours)
        vm.recalculateViewPageHeight()
    }

    /**
     * Sends every segment's colour, not only the changed ones, using the string that
     * `SpliceLampView` builds.
     */
    private fun senMultiColorToDevice() {
        // 获取每个颜色灯的颜色
        val spliceLampList =
            requireView().findViewById<SpliceLampView>(R.id.splice_lamp_view).spliceLampColor
        vm.control(
            LightAttributeName.newColorSegment(
                spliceLampList
            )
        )
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.btn_collect -> {
                // Passes the current favourites, the plain segment colours as single colours, and
                // one multi-colour entry with brightness folded in. On result 0, the first multi
                // entry's value and the single list are added through the view model, and an empty
                // list becomes null.
                MyColorUtils.saveToMyColor(
                    requireContext(),
                    requireView().findViewById<MyFavoriteColorView>(R.id.mfcv).singleColorData,
                    requireView().findViewById<MyFavoriteColorView>(R.id.mfcv).multiColorData,
                    getEverySegmentColor(false),
                    mutableListOf(getEverySegmentColor(true)),
                    true,
                    object : MyColorUtils.SaveToMyColorCallback {
                        override fun saveColors(
                            result: Int,
                            singleColorList: List<Int>?,
                            mulColor: List<ColourBean>?
                        ) {
                            if (result == 0) {
                                val singleColor = if (!singleColorList.isNullOrEmpty())
                                    ArrayList(singleColorList.toList())
                                else null
                                val mulColorStr = if (!mulColor.isNullOrEmpty())
                                    mulColor[0].colourValue else null
                                vm.lightColourAdd(mulColorStr, singleColor)
                            }
                        }
                    }
                )
            }

            R.id.tv_dial_color -> {
                // A new dialog is built only when none is showing; it then replaces the stored
                // reference.
                if (selectColorDialog == null || !selectColorDialog!!.isShowing) {
                    selectColorDialog = SelectColorDialog.Builder(requireActivity())
                        .setOnColorWheel(true).setColorSelectListener(
                            object : SelectColorDialog.OnColorSelecterListener {
                                override fun onSelectColor(color: Int) {
                                    selectColor(color)
                                    // The dialog closes after one pick.
                                    selectColorDialog?.dismiss()
                                }
                            }
                        ).build()
                    selectColorDialog?.setViewType(0)
                    selectColorDialog?.show()
                }
            }

            R.id.tv_all_whole -> {
                setTrackAllSelected(true)
            }

            R.id.tv_subsection_whole -> {
                setTrackAllSelected(false)
            }
        }
    }

    /**
     * The colour is applied to the view before the selection check. A device command is sent only
     * when at least one segment is selected; otherwise a toast asks the user to pick a segment.
     */
    fun selectColor(color: Int) {
        requireView().findViewById<SpliceLampView>(R.id.splice_lamp_view)
            .setSelectColor(color)
        if (requireView().findViewById<SpliceLampView>(R.id.splice_lamp_view).hasSelectLump()) {
            senMultiColorToDevice()
        } else {
            playToast(getString(R.string.device_select_segment))
        }
    }

    /**
     * Works the same way as `selectColor`, but for the brightness of the selected segments.
     */
    private fun sendBrightness(progress: Int) {
        requireView().findViewById<SpliceLampView>(R.id.splice_lamp_view)
            .setSelectBrightness(progress)
        if (requireView().findViewById<SpliceLampView>(R.id.splice_lamp_view).hasSelectLump()) {
            senMultiColorToDevice()
        } else {
            playToast(getString(R.string.device_select_segment))
        }
    }

    /**
     * With `withBright` false this returns the raw segment colours. With true, each segment's
     * 0–100 brightness is scaled to 0f–1f and combined with its colour, so brightness 50 passes
     * 0.5f to `rgbAndLightToHsv`.
     */
    private fun getEverySegmentColor(withBright: Boolean): MutableList<Int> {
        val colors = mutableListOf<Int>()
        requireView().findViewById<SpliceLampView>(R.id.splice_lamp_view).spliceLampList.forEach {
            if (withBright) {
                colors.add(ColorUtil.rgbAndLightToHsv(it.color, it.brightness / 100f))
            } else {
                colors.add(it.color)
            }
        }
        return colors
    }

    /**
     * The two tabs exclude each other, and the lamp view switches between selecting all segments
     * and per-segment picking.
     */
    private fun setTrackAllSelected(isAllSelect: Boolean) {
        requireView().findViewById<TextView>(R.id.tv_all_whole).isSelected = isAllSelect
        requireView().findViewById<TextView>(R.id.tv_subsection_whole).isSelected = !isAllSelect
        requireView().findViewById<SpliceLampView>(R.id.splice_lamp_view).setSelectAll(isAllSelect)
    }

    private fun updateUi() {
        // Leaves the UI unchanged when there is no device or point map, or when `deviceWorkMode`
        // is 1.
        val map = vm.mtsDevice?.getPointDataMap() ?: return
        if (vm.deviceWorkMode == 1) {
            return
        }
        // 自定义颜色段
        val customColorSection = map[LightAttributeName.color_segment.typeTag]?.asString
        // 渐变模式
        val gradient = map[LightAttributeName.gradient.typeTag]?.asSignedInt
        // 刷新UI
        gradient?.let {
            requireView().findViewById<SwitchCompat>(R.id.sw_color_gradient).isChecked = it == 1
        }
        customColorSection?.let {
            val colorList: MutableList<String> = mutableListOf()
            // A blank value keeps the current segments; this `return` leaves `updateUi` entirely,
            // since `let` is inline.
            if (it.isBlank()) {
                return
            }
            // Inserts a space after every 8 characters and then splits on spaces, so
            // "aabbccdd11223344" starts with the pieces "aabbccdd" and "11223344".
            val h = it.replace(
                "(.{8})".toRegex(),
                "$1 "
            )
            colorList.addAll(
                h.split(" ")
            )
            // 根据指令更新各灯段的颜色和亮度
            if (colorList.size >= requireView().findViewById<SpliceLampView>(R.id.splice_lamp_view).spliceLampList.size) {
                requireView().findViewById<SpliceLampView>(R.id.splice_lamp_view).spliceLampList.forEachIndexed { index, rgbicColor ->
                    val color = if (colorList[index].length == 8)
                        Color.parseColor("#${colorList[index].substring(2)}")
                    else Color.parseColor("#ff0000")
                    rgbicColor.brightness = ColorUtils.getRgbBrightness(color)
                    rgbicColor.color = ColorUtils.getRgbColor(color)
                }
            }
            requireView().findViewById<SpliceLampView>(R.id.splice_lamp_view).postInvalidate()
        }
    }

    /**
     * 发送所选的多种颜色
     */
    fun sendSelectMultiColor(colors: ColourBean) {
        // Builds one 8-character piece per segment, cycling through the comma-separated colours.
        // For example, "ff0000,00ff00" on three segments uses entries 0, 1 and 0, giving
        // "00ff0000" + "0000ff00" + "00ff0000".
        val stringBuilder: StringBuilder = StringBuilder()
        val spliceLampNumColor = colors.colourValue
        val colorList = spliceLampNumColor.split(",")
        requireView().findViewById<SpliceLampView>(R.id.splice_lamp_view).spliceLampList.forEachIndexed { index, _ ->
            val color = colorList[index % colorList.size]
            // Six-character entries get a "00" prefix, so each piece has the 8-character width
            // that `updateUi` parses; entries of any other length are appended unchanged.
            if (color.length == 6) {
                stringBuilder.append("00")
                stringBuilder.append(color)
            } else {
                stringBuilder.append(color)
            }
        }
        // Sent without checking for a selected segment, unlike `selectColor`.
        vm.control(LightAttributeName.newColorSegment(stringBuilder.toString()))
    }
}
