/*
 * Drives the color-mode page of an addressable lamp: the user paints colours onto a snake-ordered
 * grid of segment views, or builds a single-point pattern of speed, style, background and
 * per-point foreground colours, and the fragment encodes these as hex strings and sends them
 * through the shared RGBICDeviceDetailsVM. Device state flows back through view-model LiveData
 * into updateUi, which decodes the same formats and refreshes the track adapter, sliders and mode
 * tabs. Colour sources are the recommend list, the favourites view and its full dialog, the colour
 * wheel dialog and the warm picker, and all of them end in selectColor or sendSelectMultiColor.
 * Segment colours are read and written through the currently attached child views of
 * rcv_colors_track, so every segment helper skips children that are not present.
 */
package com.velrivik.devicelib.ui.rgbiccw.fragment

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.Rect
import android.util.Log
import android.view.View
import android.widget.SeekBar
import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.velrivik.base.BaseShareVMFragment
import com.velrivik.base.utils.ColorUtil
import com.velrivik.base.utils.ColorUtils
import com.velrivik.base.view.selectColor.SelectColorDialog
import com.velrivik.devicelib.R
import com.velrivik.devicelib.adapter.PointEffectAdapter
import com.velrivik.devicelib.bean.EffectValueBean
import com.velrivik.devicelib.bean.SinglePointData
import com.velrivik.devicelib.dialog.MyFavoriteColorAllDialog
import com.velrivik.devicelib.ui.EditMyICColorActivity
import com.velrivik.devicelib.ui.rgbiccw.WallLampColorsSegmentAdapter
import com.velrivik.devicelib.utils.WarmColorUtils
import com.velrivik.devicelib.view.ColorTrackView
import com.velrivik.devicelib.view.ForegroundColorView
import com.velrivik.devicelib.view.MyFavoriteColorView
import com.velrivik.devicelib.vm.RGBICDeviceDetailsVM
import com.velrivik.tsmartlightlib.LightAttributeName
import com.velrivik.tsmartlightlib.MyColorUtils
import com.velrivik.tsmartlightlib.adapter.MySingleColorAdapter
import com.velrivik.tsmartlightlib.entity.ColourBean
import com.bridedex.core.utils.TSLogger
import kotlinx.android.synthetic.main.device_rgbiccw_fragment_color_mode.*
import java.util.Locale

class ICColorModeFragment : BaseShareVMFragment<RGBICDeviceDetailsVM>() {

    /**
     * Both the colour-wheel dialog and the background-colour dialog are kept in this one field, so
     * a new one is built only when none is currently showing.
     */
    private var selectColorDialog: SelectColorDialog? = null
    /**
     * Working copy of the single-point settings; updateUi fills it from the device, the sliders
     * and effect list change single fields, and sendSinglePointData always encodes the whole
     * object.
     */
    private val singlePointData = SinglePointData()
    private var isWhole = false
    /**
     * Track adapter for the segment grid; it provides colorSize and isAllCheck, which the segment
     * helpers and the mode tabs rely on.
     */
    private var adapter: WallLampColorsSegmentAdapter? = null
    /**
     * Backs recommend_list; filled by initRecommendColor when the recommend LiveData emits.
     */
    private var recommendColorAdapter: MySingleColorAdapter? = null

    // 轨道按蛇形排列，奇数行反向
    private fun getAdapterPosition(position: Int): Int {
        // Example with 7 columns: position 8 gives row 1, col 1, so the odd-row branch returns 6 -
        // 1 + 7 = 12; position 3 is on row 0 and stays 3.
        val row = position / 7
        val col = position % 7
        // The result is used as a child index for rcv_colors_track.getChildAt, so segment i lands
        // on the view drawn in the snake order.
        return if (row % 2 != 0) {
            6 - col + row * 7
        } else {
            position
        }
    }

    /**
     * Builds the three grids, the single-point effect list and sliders, and shows the warm picker
     * only for the two product ids checked below; listeners that call back into the device are
     * attached in initListener.
     */
    override fun initUi() {
        adapter = WallLampColorsSegmentAdapter(
            requireContext(),
            vm.getICSegment(requireContext()),
            ArrayList()
        )
        rcv_colors_track.adapter = adapter
        // Seven columns must match the divisor 7 in getAdapterPosition, otherwise the snake
        // mapping points at the wrong child views.
        rcv_colors_track.layoutManager = GridLayoutManager(requireContext(), 7)
        rcv_colors_track.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                super.getItemOffsets(outRect, view, parent, state)
                val position = parent.getChildAdapterPosition(view)
                outRect.left = resources.getDimension(com.velrivik.base.R.dimen.dp2).toInt()
                // Positions 0 to 6 form the first row, so only later rows get a top gap while
                // every cell gets a left gap.
                if (position > 6) {
                    outRect.top = resources.getDimension(com.velrivik.base.R.dimen.dp2).toInt()
                }
            }
        })
        recommendColorAdapter = MySingleColorAdapter(requireContext(), false, 0, true)
        recommend_list.layoutManager = GridLayoutManager(requireContext(), 6)
        recommend_list.adapter = recommendColorAdapter

        recycler_effect.layoutManager = GridLayoutManager(requireContext(), 3)
        recycler_effect.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                super.getItemOffsets(outRect, view, parent, state)
                outRect.left = resources.getDimension(com.velrivik.base.R.dimen.dp8).toInt()
                outRect.right = resources.getDimension(com.velrivik.base.R.dimen.dp8).toInt()
                outRect.top = resources.getDimension(com.velrivik.base.R.dimen.dp10).toInt()
                outRect.bottom = resources.getDimension(com.velrivik.base.R.dimen.dp10).toInt()
            }
        })

        // This local name shadows the adapter field for the rest of initUi, so adapter below means
        // the effect adapter, not the segment track adapter.
        val adapter = PointEffectAdapter(requireContext())
        adapter.updateList(
            listOf(
                EffectValueBean(
                    getString(R.string.device_point_effect_clockwise),
                    1
                ), EffectValueBean(
                    getString(R.string.device_point_effect_counterclockwise),
                    2
                ), EffectValueBean(
                    getString(R.string.device_point_effect_circulate),
                    3
                ), EffectValueBean(
                    getString(R.string.device_point_effect_gradient),
                    4
                ), EffectValueBean(
                    getString(R.string.device_point_effect_twinkle),
                    5
                ), EffectValueBean(
                    getString(R.string.device_point_effect_breathe),
                    6
                )
            )
        )
        recycler_effect.adapter = adapter

        // The effect values 1 to 6 set above become singlePointData.style and are sent straight
        // away; updateUi later writes the device's style back into currentSelectValue.
        adapter.mItemClickListener = object : PointEffectAdapter.ItemClickListener {
            override fun onItemClick(value: Int) {
                singlePointData.style = value
                sendSinglePointData()
            }
        }

        // While dragging, only the model and the percent label change; the command goes out once,
        // when tracking stops.
        seekbar_speed.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                singlePointData.speed = progress
                tv_speed_value.text = String.format(Locale.getDefault(), "%d%%", progress)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {}

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                sendSinglePointData()
            }
        })
        seekbar_point_relative_brightness.setOnSeekBarChangeListener(object :
            SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                singlePointData.relativeBrightness = progress
                tv_point_brightness_value.text = String.format(Locale.getDefault(), "%d%%", progress)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {}

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                sendSinglePointData()
            }
        })
        // When vm.mtsDevice is null the warm layout visibility is left as the layout defines it.
        val mtsDevice = vm.mtsDevice
        if (mtsDevice != null) {
            if (mtsDevice.productId == getString(R.string.smart_floor_lamp2) || mtsDevice.productId == getString(
                    R.string.permanent_outdoor_lights
                )
            ) {
                warm_layout.visibility = View.VISIBLE
                // The picker position indexes the colour list from WarmColorUtils for this
                // product; a null list or a null entry leaves selection unchanged.
                wbv_color_pick.setOnChangerListener { position ->
                    val data = WarmColorUtils.getData(requireContext(), mtsDevice.productId)

                    data?.get(position)?.let { selectColor(it) }
                }
                val data = WarmColorUtils.getData(requireContext(), mtsDevice.productId)

                data?.let { wbv_color_pick.setColors(it.toIntArray()) }
            } else {
                warm_layout.visibility = View.GONE
            }
        }
    }

    /**
     * updateUi runs first against whatever device state is already cached, then the three list
     * requests refill the favourites and recommend views through initLiveData.
     */
    override fun initData() {
        updateUi()
        vm.colorModeLightColourList()
        vm.getMultiColorList()
        vm.colourRecommendList()
    }

    /**
     * Registered as a property initialiser so it exists before the fragment starts, as the
     * Activity Result API requires; it receives the edited lists from EditMyICColorActivity.
     */
    private val launcher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                // Each extra is optional; a missing "colors" or "multiColors" list simply leaves
                // that list unchanged in the view model.
                result.data?.getParcelableArrayListExtra<ColourBean>("colors")
                    ?.let { vm.updateColorModeLightColourList(it) }
                result.data?.getParcelableArrayListExtra<ColourBean>("multiColors")
                    ?.let { vm.updateMultiColorModeLightColourList(it) }

            }
        }

    /**
     * Clicks of the six views go through onClick; the remaining callbacks all funnel into
     * selectColor, sendSelectMultiColor, sendBrightness or sendSinglePointData.
     */
    override fun initListener() {
        btn_collect.setOnClickListener(this)
        tv_dial_color.setOnClickListener(this)
        tv_all_whole.setOnClickListener(this)
        tv_subsection_whole.setOnClickListener(this)
        tv_single_point.setOnClickListener(this)
        cv_bg_color.setOnClickListener(this)
        // Keeps the whole/segmented tabs in step with the track: all segments checked selects the
        // whole tab, anything else selects the segmented one.
        adapter?.colorTrackCheckListener = object :
            WallLampColorsSegmentAdapter.ColorTrackCheckListener {
            override fun onColorTrackCheck() {
                if (adapter?.isAllCheck == true) {
                    tv_all_whole.isSelected = true
                    tv_subsection_whole.isSelected = false
                } else {
                    tv_all_whole.isSelected = false
                    tv_subsection_whole.isSelected = true
                }
            }
        }
        recommendColorAdapter?.setListener(object : MySingleColorAdapter.OnItemClickListener {
            override fun selectColor(colourBean: ColourBean) {
                this@ICColorModeFragment.selectColor(colourBean.colourValue.toInt())
            }

            // The default colour is sent as 0, which goes through the same segment path as any
            // other colour.
            override fun setDefaultColor() {
                this@ICColorModeFragment.selectColor(0)
            }

            override fun editColor(
                index: Int,
                colourBean: ColourBean
            ) {
            }

            override fun addColor() {}
            override fun colorSizeChange(colorSize: Int) {}
        })

        mfcv.setCallBack(object : MyFavoriteColorView.ViewCallBack {
            override fun onSingleColorBack(colorList: Int) {
                selectColor(colorList)
            }

            override fun onMultiColorBack(colourBean: ColourBean) {
                sendSelectMultiColor(colourBean)
            }

            override fun multiColorShowMore() {
                myFavoriteColorAllDialog.show()
            }

            override fun rightIconClick() {
                // The current favourites are copied into new ArrayLists for the intent, and the
                // results come back through launcher.
                val intent = Intent(requireContext(),EditMyICColorActivity::class.java)
                intent.putParcelableArrayListExtra("singleColorList", ArrayList(mfcv.singleColorData))
                intent.putParcelableArrayListExtra("multiColorList", ArrayList(mfcv.multiColorData))
                intent.putExtra("colourType",0)
                launcher.launch(intent)
            }

            override fun recalculateViewPageHeight() {
                vm.recalculateViewPageHeight()
            }

        })

        cbv_color_pick.setOnColorChangerListener { index -> selectColor(index) }
        // isPressed separates real taps from the isChecked assignment in updateUi, so refreshing
        // the switch from device state does not send the gradient back to the device.
        sw_color_gradient.setOnCheckedChangeListener { buttonView, isChecked ->
            if (buttonView.isPressed) {
                vm.setColorGradient(if (isChecked) 1 else 0)
            }
        }
        seekbar_brightness.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {

                tv_brightness_value.text = String.format(Locale.getDefault(), "%d%%", progress)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {

            }

            // Brightness is applied only to checked segments; if none are checked, sendBrightness
            // shows the select-segment toast instead of sending.
            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                if (seekBar != null) {
                    sendBrightness(seekBar.progress)
                    tv_brightness_value.text =
                        String.format(Locale.getDefault(), "%d%%", seekBar.progress)
                }
            }

        })
        // Any foreground change from this view re-sends the complete single-point string, not just
        // the changed point.
        foregroundColorView.setCallBack(object : ForegroundColorView.ViewCallBack {
            override fun colorBack(colorStr: String) {
                TSLogger.i("foregroundColorView:$colorStr")
                sendSinglePointData()
            }

        })
    }

    /**
     * Created on first use, which is either the first collection list from the view model or the
     * show-more tap, and it reports picks back through the same paths as the favourites view.
     */
    private val myFavoriteColorAllDialog: MyFavoriteColorAllDialog  by lazy {
        MyFavoriteColorAllDialog(requireContext()).apply {
            setOnColorBack(object : MyFavoriteColorAllDialog.OnColorSelectBack {
                override fun onSingleColor(colorList: Int) {
                    selectColor(colorList)
                }

                override fun onMultiColor(colours: ColourBean) {
                    sendSelectMultiColor(colours)
                }
            })
        }
    }

    /**
     * All observers use the fragment as owner; the attribute map observer is what keeps the page
     * in step with device reports.
     */
    override fun initLiveData() {
        vm.colourRecommendListLiveData.observe(this) {
            it?.let { initRecommendColor(it) }
        }
        // updatedAttributeMap carries no data used here; each emission just re-reads vm.mtsDevice
        // through updateUi.
        vm.updatedAttributeMap.observe(this) { updateUi() }

        vm.colorModeLightColourListLiveData.observe(this) { collectionColorResList ->
            collectionColorResList?.let {
                // The collection list is handed to foregroundColorView before the favourites view
                // and dialog are filled, so it uses the same list as the background dialog.
                foregroundColorView.collectionColorList = vm.collectionColourListBean
                initCollectionColor(it)
            }
        }
        vm.colorModeMultiColourListLiveData.observe(this) { it?.let { initMultiColor(it) } }
        vm.colorModeLightColourAddLiveData.observe(this) {
            it?.let {
                playToast(getString(R.string.net_add_success))
                //重新查询collectionColorResList、multiColorResList
                vm.colorModeLightColourList()
            }
        }

    }

    override fun getLayoutId(): Int {
        return R.layout.device_rgbiccw_fragment_color_mode
    }

    /**
     * Public entry used by every colour source; the device gets the full segment string only if at
     * least one segment view was checked and recoloured.
     */
    fun selectColor(colour: Int) {
        if (setSelectedSegmentColor(colour)) {
            senMultiColorToDevice()
        } else {
            playToast(getString(R.string.device_select_segment))
        }
    }

    private fun sendBrightness(brightness: Int) {
        if (setSelectedSegmentBrightness(brightness)) {
            senMultiColorToDevice()
        } else {
            playToast(getString(R.string.device_select_segment))
        }
    }

    /**
     * Returns true when at least one attached, checked segment took the colour; unchecked segments
     * keep their colour and missing child views are skipped.
     */
    private fun setSelectedSegmentColor(color: Int): Boolean {
        var isDo = false
        Log.i("WallLampLog", "setSelectedSegmentColor = $color")
        adapter?.let {
            // colorSize logical segments are walked in order and each is mapped to its
            // snake-ordered child before the check state is read.
            for (i in 0 until it.colorSize) {
                val childAt = rcv_colors_track.getChildAt(getAdapterPosition(i))
                if (childAt != null) {
                    val colorTrackView = childAt as ColorTrackView
                    if (colorTrackView.isChecked()) {
                        colorTrackView.setColorWithoutBrightness(color)
                        isDo = true
                    }
                }
            }
        }
        // false here makes the caller show the select-segment toast and send nothing.
        return isDo
    }

    /**
     * Same walk and return rule as setSelectedSegmentColor, but it changes brightness and leaves
     * the base colour.
     */
    private fun setSelectedSegmentBrightness(brightness: Int): Boolean {
        var isDo = false
        Log.i("WallLampLog", "setSelectedSegmentColor")
        adapter?.let {
            for (i in 0 until it.colorSize) {
                val position = getAdapterPosition(i)
                val childAt = rcv_colors_track.getChildAt(position)
                if (childAt != null) {
                    val colorTrackView = childAt as ColorTrackView
                    if (colorTrackView.isChecked()) {
                        colorTrackView.setBrightness(brightness)
                        isDo = true
                    }
                }
            }
        }
        return isDo
    }

    /**
     * With hasBrightness true each colour comes from the view's currentColor string; with false it
     * is colorWithoutBrightness, or 0 when that segment's brightness is 0, so the list length
     * equals the number of attached children found.
     */
    private fun getEverySegmentColor(hasBrightness: Boolean): List<Int> {
        val colors: MutableList<Int> = ArrayList()
        adapter?.let {
            for (i in 0 until it.colorSize) {
                val childAt = rcv_colors_track.getChildAt(getAdapterPosition(i))
                if (childAt != null) {
                    val colorTrackView = childAt as ColorTrackView
                    if (hasBrightness) {
                        // The parsed value comes from currentColor; this branch feeds
                        // senMultiColorToDevice and the multi-colour half of the save.
                        val colorWithoutBrightness = Color.parseColor(colorTrackView.currentColor)
                        colors.add(colorWithoutBrightness)
                    } else {
                        Log.i("getEverySegmentColor", "color=${colorTrackView.colorWithoutBrightness}")
                        // A segment at brightness 0 is reported as colour 0 rather than its stored
                        // hue.
                        if (colorTrackView.brightness == 0) {
                            colors.add(0)
                        } else {
                            colors.add(colorTrackView.colorWithoutBrightness)
                        }
                    }
                }
            }
        }
        return colors
    }

    /**
     * Sets the checked state of every attached segment view; this is how the whole and segmented
     * tabs differ.
     */
    private fun setTrackAllSelected(allSelected: Boolean) {
        adapter?.let {
            for (i in 0 until it.colorSize) {
                val childAt = rcv_colors_track.getChildAt(getAdapterPosition(i))
                if (childAt != null) {
                    val colorTrackView = childAt as ColorTrackView
                    colorTrackView.setChecked(allSelected)
                }
            }
        }
    }

    /**
     * Decodes the device attribute map into the page: segment count and colours, colour mode tabs,
     * single-point settings, gradient switch and the warm position.
     */
    private fun updateUi() {
        val device = vm.mtsDevice
        device?.let {
            val dataMap = it.pointDataMap
            dataMap?.let {
                val deviceWorkMode = vm.deviceWorkMode
                // In work mode 1 nothing on this page is refreshed.
                if(deviceWorkMode == 1)return

                val icSegmentAttribute = dataMap[LightAttributeName.ic_segment.typeTag]
                icSegmentAttribute?.let {
                    var integerValue = icSegmentAttribute.asSignedInt
                    // A segment count of 0 is treated as 15 segments.
                    if (integerValue == 0) {
                        integerValue = 15
                    }
                    val list = ArrayList<String>()
                    val stringValue = dataMap["color_segment"]?.asString
                    if (stringValue != null) {
                        // Because let is inline, this return leaves updateUi entirely, so mode,
                        // single-point and gradient are not refreshed in that pass.
                        if (stringValue.isBlank()) return
                        // 定义每次切割的长度
                        val chunkSize = 8
                        // 使用正则表达式进行切割
                        val stringList = stringValue.replace("(.{$chunkSize})".toRegex(), "$1 ")
                            .split(" ")
                        // Example: "00FF00000000FF00" becomes "00FF0000 0000FF00 " and splits into
                        // "00FF0000", "0000FF00" and a trailing empty string; each 8-character
                        // chunk matches one segment written by senMultiColorToDevice.
                        list += stringList
                    }
                    // Runs even when color_segment is absent, in which case the adapter gets the
                    // count with an empty colour list.
                    adapter?.updateColorNumber(integerValue, list)
                    vm.recalculateViewPageHeight()
                }

                val colorModeAttribute = dataMap[LightAttributeName.color_mode.typeTag]
                colorModeAttribute?.let {
                    val colorMode = it.asSignedInt
                    // Mode 2 shows the single-point panel and hides the gradient switch; any other
                    // value shows the segment panel with whole or segmented selected from
                    // isAllCheck.
                    tv_single_point.visibility = View.VISIBLE

                    // 单点模式
                    if (colorMode == 2) {

                        tv_single_point.isSelected = true
                        tv_all_whole.isSelected = false
                        tv_subsection_whole.isSelected = false
                        layout_segment.visibility = View.GONE
                        layout_single_point.visibility = View.VISIBLE
                        sw_color_gradient.visibility = View.GONE
                        tv_color_gradient.visibility = View.GONE
                    } else {
                        // The tab selection comes from the adapter's current check state, not from
                        // the device value.
                        tv_single_point.isSelected = false
                        tv_all_whole.isSelected = adapter?.isAllCheck == true
                        tv_subsection_whole.isSelected = adapter?.isAllCheck == false

                        layout_segment.visibility = View.VISIBLE
                        layout_single_point.visibility = View.GONE
                        sw_color_gradient.visibility = View.VISIBLE
                        tv_color_gradient.visibility = View.VISIBLE
                    }

                }
                val singlePointDataAttribute =
                    dataMap[LightAttributeName.single_point_data.typeTag]
                singlePointDataAttribute?.asString?.let { singlePointData ->
                    val brightnessAttribute = dataMap[LightAttributeName.ic_number.typeTag]
                    brightnessAttribute?.let {
                        val brightness = brightnessAttribute.asSignedInt
                        foregroundColorView.setICNumber(brightness)
                    }
                    // Layout mirrors sendSinglePointData: speed at chars 0-1, style at 2-3, a
                    // prefix at 4-5, background RGB at 6-11, point count at 12-13, then
                    // 8-character entries of index plus RGB; shorter strings are ignored.
                    if (singlePointData.length >= 14) {
                        this.singlePointData.speed =
                            singlePointData.substring(0, 2).toInt(16)

                        this.singlePointData.style =
                            singlePointData.substring(2, 4).toInt(16)
                        // Example: "320500FF0000010300FF00" gives speed 0x32 = 50, style 5,
                        // background FF0000 and, from char 14 on, "0300FF00" meaning point 3 is
                        // 00FF00.
                        val temp = singlePointData.substring(6, 12)
                        val relativeBrighness = ColorUtils.getRgbBrightness(Color.parseColor("#$temp"))
                        this.singlePointData.backgroundColor = ColorUtils.intColorToHexRGB(ColorUtils.getRgbColor(Color.parseColor("#$temp")))
                        // The count field at chars 12-13 is not read; the number of entries is
                        // taken from this tail's length divided by 8.
                        this.singlePointData.foregroundColor = singlePointData.substring(14)
                        (recycler_effect.adapter as PointEffectAdapter).currentSelectValue =
                            this.singlePointData.style
                        seekbar_speed.progress = this.singlePointData.speed
                        cv_bg_color.setCircleBackGroundColor(
                            Color.parseColor(
                                "#${
                                    this.singlePointData.backgroundColor
                                }"
                            )
                        )
                        val list = foregroundColorView.colorList
                        // Entries are decoded straight into foregroundColorView.colorList,
                        // replacing colours at the given indexes and leaving all other points as
                        // they were.
                        for (i in 0 until this.singlePointData.foregroundColor.length / 8) {
                            val index =
                                this.singlePointData.foregroundColor.substring(8 * i, 8 * i + 2).toInt(16)
                            val color =
                                this.singlePointData.foregroundColor.substring(8 * i + 2, 8 * i + 8)
                            // An index past the end of the local list is dropped instead of
                            // growing the list.
                            if(list.size>index){
                                list[index] = color
                            }

                        }
                        // Setting progress fires the slider listener, which stores the value into
                        // singlePointData and updates its label without sending, since sending
                        // happens only on stop tracking.
                        seekbar_point_relative_brightness.progress = relativeBrighness

                        foregroundColorView.setBackColor(Color.parseColor("#${this.singlePointData.backgroundColor}"))
						foregroundColorView.colorListNotifyDataSetChanged()
                    }


                }

                val gradientAttribute = dataMap[LightAttributeName.gradient.typeTag]
                gradientAttribute?.let {
                    val open = gradientAttribute.asSignedInt
                    // This programmatic change is filtered out by the isPressed check in the
                    // switch listener.
                    sw_color_gradient.isChecked = (open == 1)
                }
                // temp_value is only logged here; the warm picker is not moved to it.
                val position = dataMap[LightAttributeName.temp_value.typeTag]?.asSignedInt
                position?.let {
                    Log.i("WarmLog", "setPosition $position")
                }

            }
        }
    }

    /**
     * Builds the multi-segment command from the current segment colours, writing "00" followed by
     * ColorUtils.intColorToHexRGB of each colour, so every segment takes the same 8-character slot
     * that updateUi splits on.
     */
    private fun senMultiColorToDevice() {
        val sendMultiColor = StringBuilder()
        val every = getEverySegmentColor(true)
        for (color in every) {
            sendMultiColor.append("00").append(ColorUtils.intColorToHexRGB(color))
        }
        TSLogger.i("sendMultiColor==$sendMultiColor")
        // Every segment is sent, not only the changed ones, so a missing child view shortens the
        // string.
        vm.control(LightAttributeName.newColorSegment(sendMultiColor.toString()))
    }


    /**
     * Recalculating the pager height after each list change lets the host page fit the new
     * content.
     */
    private fun initRecommendColor(list: List<ColourBean>) {
        recommendColorAdapter?.updateList(list)
        vm.recalculateViewPageHeight()
    }

    private fun initCollectionColor(collectionColorResList: List<ColourBean>) {
        mfcv.initCollectionColor(collectionColorResList)
        myFavoriteColorAllDialog.setSingleColor(collectionColorResList)
        vm.recalculateViewPageHeight()

    }

    private fun initMultiColor(multiColorResList: List<ColourBean>) {
        mfcv.initMultiColor(multiColorResList)
        myFavoriteColorAllDialog.setMultiColor(multiColorResList)
        vm.recalculateViewPageHeight()
    }

    /**
     * Handles the save button, both colour dialogs and the three mode tabs; the tabs only send the
     * mode, and the device echo through updateUi finishes their visual state.
     */
    override fun onClick(view: View) {
        super.onClick(view)
        when (view.id) {
            R.id.btn_collect -> {
                // Saves the current segments as single colours (brightness stripped, dark segments
                // as 0) and as one multi-colour entry with brightness, and adds the result to the
                // favourites only on success.
                MyColorUtils.saveToMyColor(
                    requireContext(), mfcv.singleColorData, mfcv.multiColorData,
                    getEverySegmentColor(false),
                    mutableListOf(getEverySegmentColor(true)),
                    true, object : MyColorUtils.SaveToMyColorCallback {
                        override fun saveColors(
                            result: Int,
                            singleColorList: List<Int>?,
                            mulColor: List<ColourBean>?
                        ) {
                            //result:保存的结果，如果结果为0表示保存成功，否则表示保存失败
                            if (result == 0) {
                                //singleColorList:重新解析后的单色列表
                                //mulColor:重新解析后的多色列表
                                var singleColorIntList: MutableList<Int>? = null
                                // Each returned colour is rebuilt through a "#00" prefix, so the
                                // stored ints carry alpha 00 over the RGB from ColorUtil.
                                if (!singleColorList.isNullOrEmpty()) {
                                    singleColorIntList = mutableListOf()
                                    singleColorList.forEach {
                                        singleColorIntList.add(
                                            Color.parseColor(
                                                "#00${ColorUtil.intColorToHexRGB(it)}"
                                            )
                                        )
                                    }
                                }

                                // Only the first returned multi-colour entry is added; a null or
                                // empty list sends null for it.
                                var multiColorString: String? = null
                                if(!mulColor.isNullOrEmpty()){
                                    multiColorString =  mulColor[0].colourValue
                                }
                                vm.lightColourAdd(
                                    multiColorString,
                                    singleColorIntList
                                )

                            }
                        }
                    }
                )
            }

            R.id.tv_dial_color -> {
                // The check keeps a second dialog from opening over one already showing.
                if (selectColorDialog == null || selectColorDialog?.isShowing == false) {
                    selectColorDialog = SelectColorDialog.Builder(requireActivity())
                        .setOnColorWheel(true)
                        .setColorSelectListener(object : SelectColorDialog.OnColorSelecterListener {
                            override fun onSelectColor(color: Int) {
                                selectColor(color)
                                selectColorDialog?.dismiss()
                            }
                        })
                        .build()
                    selectColorDialog?.setViewType(0)
                    selectColorDialog?.show()
                }
            }

            // The whole and segmented tabs both send mode 1 and differ only in whether every
            // segment is checked.
            R.id.tv_all_whole -> {
                layout_segment.visibility = View.VISIBLE
                layout_single_point.visibility = View.GONE
                setTrackAllSelected(true)
                tv_single_point.isSelected = false
                vm.sendColorMode(1)
            }

            R.id.tv_subsection_whole -> {

                layout_segment.visibility = View.VISIBLE
                layout_single_point.visibility = View.GONE
                // Unchecking every segment means the next colour pick shows the select-segment
                // toast until the user checks one.
                setTrackAllSelected(false)
                tv_single_point.isSelected = false
                vm.sendColorMode(1)
            }

            R.id.tv_single_point -> {

                layout_segment.visibility = View.GONE
                layout_single_point.visibility = View.VISIBLE
                tv_all_whole.isSelected = false
                tv_subsection_whole.isSelected = false
                tv_single_point.isSelected = true
                // Mode 2 matches the single-point branch in updateUi.
                vm.sendColorMode(2)
            }

            R.id.cv_bg_color -> {
                // Same single-dialog guard as the colour wheel, but it offers the collection list
                // instead of a wheel.
                if (selectColorDialog == null || selectColorDialog?.isShowing == false) {
                    selectColorDialog = SelectColorDialog.Builder(requireActivity())
                        .setOnColorWheel(false)
                        .setColors(vm.collectionColourListBean)
                        .setColorSelectListener(object : SelectColorDialog.OnColorSelecterListener {
                            override fun onSelectColor(color: Int) {
                                cv_bg_color.setCircleBackGroundColor(color)
                                foregroundColorView.setBackColor(color)
                                // The picked colour is stored as hex without brightness;
                                // sendSinglePointData reapplies the relative brightness slider
                                // when encoding.
                                singlePointData.backgroundColor = ColorUtils.intColorToHexRGB(color)
                                sendSinglePointData()
                                selectColorDialog?.dismiss()
                            }
                        })
                        .build()
                    selectColorDialog?.setViewType(0)
                    selectColorDialog?.show()
                }


            }
        }
    }

    /**
     * Spreads a saved comma-separated palette across all segments, cycling through it; with
     * colorSize 5 and "FF0000,00FF00" the segments get FF0000, 00FF00, FF0000, 00FF00, FF0000,
     * each prefixed with "00".
     */
    fun sendSelectMultiColor(colors: ColourBean) {
        val sendMultiColor = StringBuilder()
        val split = colors.colourValue.split(",")
        // Without a track adapter two segments are written.
        for (i in 0 until (adapter?.colorSize ?: 2)) {
            val color = split[i % split.size]
            // Six-character values get the "00" prefix to fill the 8-character slot, and values of
            // any other length are appended unchanged.
            if (color.length == 6) {
                sendMultiColor.append("00")
            }
            sendMultiColor.append(color)
        }

        vm.control(LightAttributeName.newColorSegment(sendMultiColor.toString()))
    }

    /**
     * Encodes singlePointData and the foreground points in the layout updateUi parses: speed,
     * style, "00" plus background, count, then index and colour per point.
     */
    fun sendSinglePointData() {
        val sendPointProtocol = StringBuilder()
        // Values up to 15 are padded to two lowercase hex digits, so speed 10 becomes "0a" and 50
        // becomes "32".
        sendPointProtocol.append(
            if (singlePointData.speed > 15) singlePointData.speed.toString(16)
            else "0${singlePointData.speed.toString(16)}"
        )
        sendPointProtocol.append(
            if (singlePointData.style > 15) singlePointData.style.toString(16)
            else "0${singlePointData.style.toString(16)}"
        )

        // The stored background has no brightness, so it is recombined here with
        // relativeBrightness as a 0 to 1 fraction before being encoded.
        val color = ColorUtil.rgbAndLightToHsv(
            Color.parseColor("#${singlePointData.backgroundColor}"),
            singlePointData.relativeBrightness / 100f
        )
        sendPointProtocol.append("00${ColorUtils.intColorToHexRGB(color)}")
        val sb = StringBuilder()
        var count = 0
        for (index in 0 until foregroundColorView.colorList.size) {
            val color = foregroundColorView.colorList[index]
            // Points equal to "000000" are left out entirely and do not count toward the total.
            if (color != "000000") {
                count++
                sb.append(if (index > 15) index.toString(16) else "0${index.toString(16)}")
                sb.append(color)

            }
        }
        // Example: only point 3 set to 00FF00 gives count "01" followed by "0300FF00".
        sendPointProtocol.append(if (count > 15) count.toString(16) else "0${count.toString(16)}")
        sendPointProtocol.append(sb)
        // The complete string goes to the view model in one call; every caller re-sends all fields
        // even when only one changed.
        vm.sendSinglePointData(sendPointProtocol.toString())
    }

}
