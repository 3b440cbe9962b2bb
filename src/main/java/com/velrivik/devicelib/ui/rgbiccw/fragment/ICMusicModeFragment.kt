/*
 * Drives the music-mode screen of an RGBIC light: it shows the device's music styles, microphone
 * sensitivity, music state, auto colour switch, pickup source and saved colours, and turns taps
 * into calls on the shared view model. One editing dialog per style family is built in initData.
 * Tapping a style sends it at once using that dialog's current settings, while tapping its check
 * icon opens the dialog, and the dialog's confirm listener sends the edited list. updateUi reads
 * the device's point map, refreshes the views and copies the values into vm.mEntity, which every
 * dialog is opened with; LiveData observers rerun it when the view model reports changes. Colour
 * choices arrive from the music view, the colour wheel, the favourites grid and EventBus
 * MusicValueEvent posts, and are echoed as UpdateRecordConfig events.
 */
package com.velrivik.devicelib.ui.rgbiccw.fragment

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.velrivik.base.BaseShareVMFragment
import com.velrivik.base.utils.ColorUtil
import com.velrivik.base.view.selectColor.SelectColorDialog
import com.velrivik.devicelib.R
import com.velrivik.devicelib.adapter.MusicDeviceStyleAdapter
import com.velrivik.devicelib.dialog.MusicFountainDialog
import com.velrivik.devicelib.dialog.MusicPianoDialog
import com.velrivik.devicelib.dialog.MusicRhythmDialog
import com.velrivik.devicelib.dialog.MusicRipplingDialog
import com.velrivik.devicelib.dialog.MusicSeparationDialog
import com.velrivik.devicelib.event.MusicValueEvent
import com.velrivik.devicelib.event.UpdateRecordConfig
import com.velrivik.devicelib.ui.EditMyColorActivity
import com.velrivik.devicelib.utils.Mode.Companion.ENERGY
import com.velrivik.devicelib.utils.Mode.Companion.FOUNTAIN
import com.velrivik.devicelib.utils.Mode.Companion.PIANO
import com.velrivik.devicelib.utils.Mode.Companion.RHYTHM
import com.velrivik.devicelib.utils.Mode.Companion.RHYTHM_NO_STATE
import com.velrivik.devicelib.utils.Mode.Companion.RIPPLING
import com.velrivik.devicelib.utils.Mode.Companion.SEPARATION
import com.velrivik.devicelib.utils.Mode.Companion.SKITTLE
import com.velrivik.devicelib.utils.Mode.Companion.getModeType
import com.velrivik.devicelib.view.MusicSensitivityColorView
import com.velrivik.devicelib.vm.RGBICDeviceDetailsVM
import com.velrivik.tsmartlightlib.LightAttributeName
import com.velrivik.tsmartlightlib.adapter.MySingleColorAdapter
import com.velrivik.tsmartlightlib.entity.ColourBean
import com.bridedex.core.entity.TSAttribute
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Acts as its own click listener through onClick, and is an EventBus subscriber for as long as it
 * is registered between initData and onDestroy.
 */
class ICMusicModeFragment : BaseShareVMFragment<RGBICDeviceDetailsVM>() {

    private var musicStyleAdapter: MusicDeviceStyleAdapter? = null
    private var collectionColorAdapter: MySingleColorAdapter? = null

    /**
     * Last colour picked from the music view or the colour wheel, stored as an Int; the collect
     * button treats 0 as no selection and refuses to save it.
     */
    private var currentColor = 0

    /**
     * These dialogs stay null until initData runs, so every use goes through a safe call and does
     * nothing before that point.
     */
    private var musicRhythmDialog: MusicRhythmDialog? = null//律动(带音乐状态)
    private var musicRhythmNoStateDialog: MusicRhythmDialog? = null//律动(不带音乐状态)
    private var musicFountainDialog: MusicFountainDialog? = null//喷泉
    private var musicSkittlesDialog: MusicFountainDialog? = null//彻夜狂欢
    private var musicPianoDialog: MusicPianoDialog? = null
    private var musicSeparationDialog: MusicSeparationDialog? = null//分离模式
    private var selectColorDialog: SelectColorDialog? = null

    //波澜模式
    private val musicRipplingDialog by lazy {
        // Unlike the other dialogs this one is created lazily, on the first click that reaches the
        // RIPPLING branch, so requireContext is only called once the fragment is attached and in
        // use.
        MusicRipplingDialog(requireContext()).apply {
            setOnClickConfirmLister(object : MusicRipplingDialog.OnClickConfirmLister {
                override fun onConfirm(dataList: MutableList<TSAttribute>) {
                    vm.control(dataList);
                }
            })
        }
    }

    /**
     * Forwards events from the sensitivity/colour view to the view model; only selectColor keeps
     * local state as well.
     */
    private val musicViewCallback = object : MusicSensitivityColorView.ViewCallBack {

        override fun selectColor(color: ColourBean) {
            // Stored so the collect button can later add this colour, and posted so other
            // UpdateRecordConfig listeners see the choice right away.
            currentColor = color.colourValue.toInt()
            postRecordConfig(color.colourValue.toInt())

        }

        override fun recalculateViewPageHeight() {
            vm.recalculateViewPageHeight()
        }

        override fun sensitivityValueBack(sensitivity: Int) {
            vm.microphoneSensitivity(sensitivity)
        }

        override fun autoColorSwitch(checked: Boolean) {
            // The view model takes the switch as a number, so true becomes 1 and false becomes 0.
            vm.autoColorSwitch(if (checked) 1 else 0)
        }

        override fun musicState(state: Int) {
            vm.musicState(state)
        }

    }
    /**
     * Registered as a property initialiser, because AndroidX requires registerForActivityResult to
     * be called before the fragment is created; registering it later, in a click handler for
     * example, would throw.
     */
    private val launcher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            // A cancelled edit, a null intent or a missing "colors" extra leaves the saved list
            // unchanged; otherwise the returned list replaces it through the view model.
            if (it.resultCode == Activity.RESULT_OK) {
                it?.data?.let { intent ->
                    val colors =
                        intent.getParcelableArrayListExtra<ColourBean>("colors")
                    if (colors != null) {
                        vm.updateColorModeLightColourList(colors)
                    }
                }
            }
        }

    override fun getLayoutId(): Int {
        return R.layout.device_rgbic_fragment_music_mode
    }


    /**
     * Registers for EventBus, builds the per-style dialogs and finishes with updateUi. Because
     * updateUi calls requireView, this must run after the fragment's view exists.
     */
    override fun initData() {
        // EventBus throws if the same subscriber registers twice, so the check makes a repeated
        // initData harmless.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }

        musicRhythmDialog =
            MusicRhythmDialog(requireContext()).apply {
                setOnClickConfirmLister(object : MusicRhythmDialog.OnClickConfirmLister {
                    override fun onConfirm(dataList: MutableList<TSAttribute>) {
                        vm.control(dataList)
                    }
                })
            }

        musicRhythmNoStateDialog =
            MusicRhythmDialog(requireContext()).apply {
                setOnClickConfirmLister(object : MusicRhythmDialog.OnClickConfirmLister {
                    override fun onConfirm(dataList: MutableList<TSAttribute>) {
                        vm.control(dataList)
                    }
                })
                // This instance differs from musicRhythmDialog only in hiding the music-state
                // control; it serves the RHYTHM_NO_STATE styles.
                setMusicStateShow(false)
            }

        musicSkittlesDialog =
            MusicFountainDialog(requireContext(), false).apply {
                setOnClickConfirmLister(object : MusicFountainDialog.OnClickConfirmLister {
                    override fun onConfirm(dataList: MutableList<TSAttribute>) {
                        vm.control(dataList)
                    }
                })
            }

        musicFountainDialog =
            MusicFountainDialog(requireContext(), true).apply {
                setMinColor(2)
                setOnClickConfirmLister(object : MusicFountainDialog.OnClickConfirmLister {
                    override fun onConfirm(dataList: MutableList<TSAttribute>) {
                        vm.control(dataList)
                    }
                })
                // The direction component is read once, here. A change to it after initData does
                // not reach this dialog.
                vm.getComponentByIndex(LightAttributeName.direction.typeCmd)?.let {
                    setDirectionValue(it)
                }

            }

        musicPianoDialog =
            MusicPianoDialog(requireContext()).apply {
                setOnClickConfirmLister(object : MusicPianoDialog.OnClickConfirmLister {
                    override fun onConfirm(dataList: MutableList<TSAttribute>) {
                        vm.control(dataList)
                    }
                })

                vm.mtsDevice?.pointDataMap?.let {
                    // The segment ceiling comes from the ic_number point, with 50 as the default
                    // when that point is missing. If the whole point map is null, setMaxSegment is
                    // never called.
                    setMaxSegment(it[LightAttributeName.ic_number.typeTag]?.asSignedInt ?: 50)
                }
            }

        musicSeparationDialog =
            MusicSeparationDialog(requireContext()).apply {
                setOnClickConfirmLister(object : MusicSeparationDialog.OnClickConfirmLister {
                    override fun onConfirm(dataList: MutableList<TSAttribute>) {
                        vm.control(dataList)
                    }
                })
            }

        updateUi()
    }

    override fun initUi() {
        collectionColorAdapter = MySingleColorAdapter(requireContext(), false, 0)

        requireView().findViewById<RecyclerView>(R.id.collect_list).layoutManager =
            GridLayoutManager(requireContext(), 6)
        requireView().findViewById<RecyclerView>(R.id.collect_list).adapter = collectionColorAdapter

        //点击条目
        musicStyleAdapter = MusicDeviceStyleAdapter(requireContext()).apply {
            // A tap on the item body applies the style at once, without opening a dialog. Each
            // dialog's parseData builds the attribute list from its stored settings, so the last
            // values confirmed in that dialog are reused.
            setOnRvItemClickListener({ _, position ->
                if (position > -1 && position < itemCount) {
                    if (getItem(position)?.value != null) {
                        // getModeType groups a raw style value into one of the mode constants, and
                        // the branch that matches picks the dialog whose settings are used.
                        when (getModeType(getItem(position)?.value!!.toInt())) {
                            RHYTHM -> {
                                musicRhythmDialog?.parseData((getItem(position)?.value ?: 1).toInt())
                                    ?.let {
                                        // Drops the list's last entry and appends a mode attribute
                                        // built from this item's value. For example, tapping an
                                        // item whose value is 3 sends parseData(3) with a trailing
                                        // newMusicMode(3), so the tapped style is always the one
                                        // sent.
                                        it.removeLastOrNull()//移除音乐模式
                                        it.add(
                                            LightAttributeName.newMusicMode((getItem(position)?.value ?: 1).toShort())
                                        )
                                        vm.control(it)
                                    }
                            }
                            FOUNTAIN //喷泉
                            -> {
                                musicFountainDialog?.parseData((getItem(position)?.value ?: 3).toInt())
                                    ?.let {
                                        it.removeLastOrNull()//移除音乐模式
                                        it.add(
                                            LightAttributeName.newMusicMode((getItem(position)?.value ?: 1).toShort())
                                        )
                                        vm.control(it)
                                    }
                            }
                            PIANO//钢琴
                            -> {
                                // Piano, separation and rippling lists are sent as parseData
                                // builds them, with no mode entry swapped in.
                                musicPianoDialog?.parseData()?.let {
                                    vm.control(it)
                                }
                            }
                            ENERGY //能量模式
                            -> {
                                // Energy has no dialog. It always sends this fixed colour-match
                                // string together with mode 5, whatever value the tapped item has.
                                vm.control(
                                    mutableListOf(
                                        LightAttributeName.newColorMatch("00ff59580052ff03004d87ff"),
                                        LightAttributeName.newMusicMode(5.toShort())
                                    )
                                )
                            }

                            SKITTLE //彻夜狂欢
                            -> {
                                musicSkittlesDialog?.parseData((getItem(position)?.value ?: 11).toInt())
                                    ?.let {
                                        it.removeLastOrNull()//移除音乐模式
                                        it.add(
                                            LightAttributeName.newMusicMode((getItem(position)?.value ?: 1).toShort())
                                        )
                                        vm.control(it)
                                    }
                            }
                            RHYTHM_NO_STATE//律动(不带音乐状态)
                            -> {
                                musicRhythmNoStateDialog?.parseData(
                                    (getItem(position)?.value ?: 7).toInt()
                                )?.let {
                                    it.removeLastOrNull()//移除音乐模式
                                    it.add(
                                        LightAttributeName.newMusicMode((getItem(position)?.value ?: 1).toShort())
                                    )
                                    vm.control(it)
                                }
                            }
                            SEPARATION//分离模式
                            -> {
                                musicSeparationDialog?.parseData()?.let {
                                    vm.control(it)
                                }
                            }
                            RIPPLING//波澜
                            -> {
                                musicRipplingDialog.parseData()?.let {
                                    vm.control(it)
                                }
                            }
                            else -> {}
                        }
                    }
                }
            })
            // A tap on the item's iv_style_check view opens the style's editing dialog, seeded
            // with vm.mEntity. Nothing is sent until the user confirms, which calls the listener
            // set in initData. Energy styles have no branch, so the icon does nothing for them.
            setOnRvViewInItemClickListener({ _, position ->
                if (position > -1 && position < itemCount) {
                    if (getItem(position)?.value != null) {
                        when (getModeType(getItem(position)?.value!!.toInt())) {
                            RHYTHM -> {
                                musicRhythmDialog?.setTitle(getItem(position))
                                musicRhythmDialog?.show(
                                    (getItem(position)?.value ?: 1).toInt(),
                                    vm.mEntity
                                )
                            }
                            FOUNTAIN //喷泉
                            -> {
                                musicFountainDialog?.setTitle(getItem(position))
                                musicFountainDialog?.showDialog(
                                    (getItem(position)?.value ?: 11).toInt(), vm.mEntity
                                )
                            }
                            PIANO //钢琴
                            -> {
                                musicPianoDialog?.showDialog(vm.mEntity)
                            }
                            SKITTLE //彻夜狂欢
                            -> {
                                musicSkittlesDialog?.setTitle(getItem(position))
                                musicSkittlesDialog?.showDialog(
                                    (getItem(position)?.value ?: 11).toInt(), vm.mEntity
                                )
                            }
                            RHYTHM_NO_STATE//律动(不带音乐状态)
                            -> {
                                musicRhythmNoStateDialog?.setTitle(getItem(position))
                                musicRhythmNoStateDialog?.show(
                                    (getItem(position)?.value ?: 7).toInt(), vm.mEntity
                                )
                            }
                            SEPARATION//分离模式
                            -> {
                                musicSeparationDialog?.showDialog(vm.mEntity)
                            }
                            RIPPLING //波澜
                            -> {
                                musicRipplingDialog.setTitle(getItem(position))
                                musicRipplingDialog.showDialog(vm.mEntity)
                            }
                        }
                    }

                }
            }, R.id.iv_style_check)

        }
        // Styles are laid out in four columns and sorted by ascending value. A missing music_mode
        // component passes null to updateList.
        requireView().findViewById<RecyclerView>(R.id.recycler_device_pick_style).layoutManager =
            GridLayoutManager(requireContext(), 4)
        musicStyleAdapter?.updateList(
            vm.getComponentByIndex(LightAttributeName.music_mode.typeCmd)?.sortedBy { it.value })
        requireView().findViewById<RecyclerView>(R.id.recycler_device_pick_style).adapter =
            musicStyleAdapter
    }

    /**
     * The fragment itself handles all five clicks in onClick.
     */
    override fun initListener() {
        requireView().findViewById<ImageView>(R.id.edit_collect).setOnClickListener(this)
        requireView().findViewById<View>(R.id.btn_collect).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.layout_dial_color)
            .setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_music_tel)
            .setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_music_device)
            .setOnClickListener(this)
        //设置监听
        requireView().findViewById<MusicSensitivityColorView>(R.id.music_view)
            .setCallBack(musicViewCallback)
        // Sensitivity is not allowed to go below 1 from this view.
        requireView().findViewById<MusicSensitivityColorView>(R.id.music_view)
            .setMinSensitivity(1)

        // Of the favourites grid callbacks, only selectColor does anything. It posts the colour
        // but does not change currentColor.
        collectionColorAdapter?.setListener(object : MySingleColorAdapter.OnItemClickListener {
            override fun addColor() {

            }

            override fun setDefaultColor() {}

            override fun editColor(position: Int, color: ColourBean) {

            }

            override fun selectColor(color: ColourBean) {
                postRecordConfig(color.colourValue.toInt())
            }

            override fun colorSizeChange(num: Int) {

            }

        })

    }

    /**
     * All observers use the fragment as lifecycle owner, so they stop when it is destroyed.
     */
    override fun initLiveData() {
        vm.colourRecommendListLiveData.observe(this) {
            it?.let { initRecommendColor(it) }
        }

        // Any attribute update reruns updateUi in full, because updateUi reads every point it
        // shows from the point map.
        vm.updatedAttributeMap.observe(this) {
            updateUi()
        }

        vm.colorModeLightColourListLiveData.observe(this) {
            it?.let {
                initCollectionColor(it)
            }
        }

        vm.musicStateLiveData.observe(this) {
            it?.let {
                // The new state is written into the cached point first, because updateUi reads
                // only pointDataMap. If that point does not exist, the write is skipped and
                // updateUi shows the old value.
                vm.mtsDevice?.pointDataMap?.get(LightAttributeName.music_state.typeTag)?.v =
                    it.toInt()
                updateUi()

            }
        }
        vm.autoColorSwitchLiveData.observe(this) {
            it?.let {
                // Same pattern as music state: update the cached auto_color_switch point, then
                // redraw from it.
                vm.mtsDevice?.pointDataMap?.get(LightAttributeName.auto_color_switch.typeTag)?.v =it.toInt()
                updateUi()
            }

        }


    }

    /**
     * Each block handles one point: it pushes the value to the views and mirrors it into
     * vm.mEntity, which the dialogs are opened with. A point that is absent leaves its views and
     * entity field unchanged, and a null map does nothing at all.
     */
    private fun updateUi() {
        vm.mtsDevice?.pointDataMap?.let { pointDataMap ->
            //麦克风灵敏度
            pointDataMap[LightAttributeName.microphone_sensitivity.typeTag]?.let {
                val sensitivityValue = it.asSignedInt
                requireView().findViewById<MusicSensitivityColorView>(R.id.music_view)
                    .setSensitivityValue(sensitivityValue)
                vm.mEntity.sensitivity = sensitivityValue
                // UpdateRecordConfig fields are positional. Sensitivity goes in the third slot and
                // the others are left null.
                EventBus.getDefault()
                    .post(UpdateRecordConfig(null, null, sensitivityValue, null, null))

            }
            //音乐状态
            pointDataMap[LightAttributeName.music_state.typeTag]?.let {
                val state = it.asSignedInt
                requireView().findViewById<MusicSensitivityColorView>(R.id.music_view)
                    .setMusicState(state)
                vm.mEntity.musicState = state
                // Music state goes in the second slot of UpdateRecordConfig.
                EventBus.getDefault()
                    .post(UpdateRecordConfig(null, state, null, null, null))
            }

            //自动变色
            pointDataMap[LightAttributeName.auto_color_switch.typeTag]?.let {
                val state = it.asSignedInt
                requireView().findViewById<MusicSensitivityColorView>(R.id.music_view)
                    .setAutoColorSwitch(state)
                vm.mEntity.autoColorSwitch = state
                // With auto switch on (1), the grop_random group is hidden; any other value shows
                // it. The page height is then recalculated, because the content height changes.
                requireView().findViewById<Group>(R.id.grop_random).visibility =
                    if (state == 1) View.GONE else View.VISIBLE
                vm.recalculateViewPageHeight()
                // The fifth slot takes a Boolean, so only a value of 1 counts as on.
                EventBus.getDefault()
                    .post(UpdateRecordConfig(null, null, null, null, state == 1))
            }
            //拾音设备
            pointDataMap[LightAttributeName.pickup_equipment.typeTag]?.let {
                val state = it.asSignedInt
                // Switches the highlighted pickup button and which panel is shown.
                showPickMusicView(state)
            }

            //音乐模式
            pointDataMap[LightAttributeName.music_mode.typeTag]?.let {
                // Read as an Int, the type of the adapter's style values and of workMode.
                val value = it.asSignedInt
                // Highlights the matching style in the grid and records it as the entity's work
                // mode.
                musicStyleAdapter?.updateStyle(value)
                vm.mEntity.workMode = value
            }

            //能量模式颜色
            pointDataMap[LightAttributeName.color_match.typeTag]?.let {
                // A non-string value leaves the previously stored colorMatch in place.
                it.asString?.let { value ->
                    vm.mEntity.colorMatch = value
                }
            }

            //喷泉类型音乐 - 方向
            pointDataMap[LightAttributeName.direction.typeTag]?.let {
                vm.mEntity.direction = it.asSignedInt
            }

            //喷泉类型音乐 - 渐变和跳变
            pointDataMap[LightAttributeName.music_gradient.typeTag]?.let {
                vm.mEntity.musicGradient = it.asBool
            }

            //钢琴分段数
            pointDataMap[LightAttributeName.music_segment.typeTag]?.let {
                vm.mEntity.musicSegment = it.asSignedInt
            }

        }
    }

    /**
     * Recommended colours go to the music view and to both rhythm dialogs only; the other dialogs
     * do not receive them.
     */
    private fun initRecommendColor(colors: List<ColourBean>) {
        requireView().findViewById<MusicSensitivityColorView>(R.id.music_view)
            .setRecommendColorList(colors)

        musicRhythmDialog?.setRecommendColorList(colors)
        musicRhythmNoStateDialog?.setRecommendColorList(colors)
    }

    private fun initCollectionColor(colors: List<ColourBean>) {
        collectionColorAdapter?.updateList(colors)
        // The favourites grid can gain or lose rows, so the page height is recalculated after each
        // update.
        vm.recalculateViewPageHeight()
    }

    /**
     * 更新选中的颜色
     */
    private fun updateSelectColor(color: String) {
        requireView().findViewById<MusicSensitivityColorView>(R.id.music_view)
            .updateSelectColor(color)
        collectionColorAdapter?.setSelectedColor(color)
    }

    /**
     * Called from onEvent with the RGB Int of a MusicValueEvent, so the music view and the
     * favourites grid show the same selection.
     */
    private fun updateSelectColor(color: Int) {
        requireView().findViewById<MusicSensitivityColorView>(R.id.music_view)
            .updateSelectColor(color)
        collectionColorAdapter?.setSelectedColor(color)
    }

    /**
     * ColorUtil.intColorToHexRGB converts the Int into the string placed in the first slot of
     * UpdateRecordConfig.
     */
    private fun postRecordConfig(color: Int) {
        EventBus.getDefault()
            .post(UpdateRecordConfig(ColorUtil.intColorToHexRGB(color), null, null, null, null))
    }

    override fun onClick(v: View?) {
        // The base class handles the click first; the branches below only act on this screen's own
        // ids.
        super.onClick(v)
        when (v?.id) {
            R.id.edit_collect -> {
                // The editor receives a copy of the current favourites under "singleColorList",
                // with colourType 0. Its result comes back through launcher.
                val intent = Intent(requireContext(), EditMyColorActivity::class.java)
                intent.putParcelableArrayListExtra(
                    "singleColorList",
                    collectionColorAdapter?.data?.let { ArrayList(it) }
                )
                intent.putExtra(
                    "colourType",
                    0
                )
                launcher.launch(intent)
            }
            R.id.btn_collect -> {
                // No colour has been picked since the fragment was created, so there is nothing to
                // save.
                if (currentColor == 0) {
                    playToast(getString(R.string.device_no_color_selected))
                    return
                }
                //最多添加30个，满了不能再添加
                val data = collectionColorAdapter?.data
                // The favourites grid holds at most 30 colours. With 30 items a toast is shown,
                // while 29 allows one more. A null adapter counts as 0.
                if ((data?.size ?: 0) >= 30) {
                    playToast(getString(R.string.device_favorites_full))
                    return
                }
                // The mask clears the alpha byte, so a picked 0xFF112233 is saved as 0x00112233.
                vm.colorModeLightColourAdd(
                    arrayListOf(
                        currentColor and 0x00FFFFFF
                    ),
                    true
                )
            }
            R.id.layout_dial_color -> {
                showSelectColorDialog()
            }
            R.id.tv_music_tel -> {
                // Only the setting is sent here. The button highlight and panel change later, when
                // updateUi reads the pickup point again.
                vm.setPickupEquipment(1.toShort())
            }
            R.id.tv_music_device -> {
                vm.setPickupEquipment(0.toShort())
            }
        }
    }

    /**
     * 拾音设备显示
     */
    private fun showPickMusicView(value: Int) {
        // Any value other than 0 or 1 leaves both buttons and both panels as they were.
        when (value) {
            0 -> {
                requireView().findViewById<TextView>(R.id.tv_music_device).isSelected = true
                requireView().findViewById<TextView>(R.id.tv_music_tel).isSelected = false
                requireView().findViewById<ConstraintLayout>(R.id.cons_tel_pick).visibility =
                    View.GONE
                requireView().findViewById<RecyclerView>(R.id.recycler_device_pick_style).visibility =
                    View.VISIBLE
            }
            1 -> {
                requireView().findViewById<TextView>(R.id.tv_music_tel).isSelected = true
                requireView().findViewById<TextView>(R.id.tv_music_device).isSelected = false
                requireView().findViewById<ConstraintLayout>(R.id.cons_tel_pick).visibility =
                    View.VISIBLE
                requireView().findViewById<RecyclerView>(R.id.recycler_device_pick_style).visibility =
                    View.GONE
            }
        }
    }

    private fun showSelectColorDialog() {
        // Keeps a second colour wheel from opening over one already shown. Otherwise a new dialog
        // is built on every call.
        if (selectColorDialog != null && selectColorDialog!!.isShowing) {
            return
        }

        selectColorDialog =
            SelectColorDialog.Builder(requireContext())
                .setOnColorWheel(true)
                .setColorSelectListener(object : SelectColorDialog.OnColorSelecterListener {
                    // The chosen colour is posted, kept for the collect button, and then the
                    // dialog closes itself.
                    override fun onSelectColor(color: Int) {
                        postRecordConfig(color)
                        currentColor = color
                        selectColorDialog?.dismiss()
                    }

                })
                .build()
        selectColorDialog?.setViewType(0)
        selectColorDialog?.show()
    }


    /**
     * Delivered on the main thread because the handler touches views. It only fires while the
     * fragment is registered.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: MusicValueEvent) {
        // The HSV form goes to the device, while the RGB form drives the top background and the
        // selection shown on screen.
        vm.sendMusicColorToDevice(event.hsv)
        vm.updateTopBackground(event.rgb)
        updateSelectColor(event.rgb)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Mirrors the guarded register in initData, so the fragment stops getting events once it
        // is destroyed.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }
}
