/*
 * Runs a device's music-mode screen and turns the user's choices into attribute lists sent through
 * vm.control. initData builds one dialog per music mode type and calls updateUi. initUi builds a
 * grid of favourite colours and a grid of music styles. updateUi reads the device's cached point
 * data to refresh the sensitivity view, the sound-source picker and the selected style, and it
 * posts an UpdateRecordConfig event on EventBus for each value it finds. LiveData observers and
 * incoming MusicValueEvents call updateUi or the colour helpers again. The fragment registers with
 * EventBus in initData and unregisters in onDestroy.
 */
package com.velrivik.devicelib.ui.rgbcw.fragment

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
import com.velrivik.devicelib.utils.Mode
import com.velrivik.devicelib.view.MusicSensitivityColorView
import com.velrivik.devicelib.vm.DeviceDetailsVM
import com.velrivik.tsmartlightlib.LightAttributeName
import com.velrivik.tsmartlightlib.adapter.MySingleColorAdapter
import com.velrivik.tsmartlightlib.entity.ColourBean
import com.bridedex.core.entity.TSAttribute
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Holds the music-mode dialogs, the two grid adapters and the last colour the user picked; device
 * state itself stays in the shared DeviceDetailsVM.
 */
class MusicModeFragment : BaseShareVMFragment<DeviceDetailsVM>() {
    private var musicStyleAdapter: MusicDeviceStyleAdapter? = null

    /**
     * Built lazily on first use, unlike the other dialogs that initData creates, so it needs a
     * context only when a rippling style is first clicked.
     */
    private val musicRipplingDialog by lazy {
        MusicRipplingDialog(requireContext()).apply {
            setOnClickConfirmLister(object : MusicRipplingDialog.OnClickConfirmLister {
                override fun onConfirm(dataList: MutableList<TSAttribute>) {
                    vm.control(dataList)
                }
            })
        }
    }

    private var musicFountainDialog: MusicFountainDialog? = null
    private var musicSkittlesDialog: MusicFountainDialog? = null
    private var musicRhythmDialog: MusicRhythmDialog? = null
    private var musicRhythmNoStateDialog: MusicRhythmDialog? = null
    private var musicPianoDialog: MusicPianoDialog? = null
    private var musicSeparationDialog: MusicSeparationDialog? = null

    private var selectColorDialog: SelectColorDialog? = null

    private var collectionColorAdapter: MySingleColorAdapter? = null

    /**
     * Last colour picked on the colour view or in the colour wheel; the favourite button treats 0
     * as no selection and refuses to save.
     */
    private var currentColor: Int = 0

    /**
     * Registered as a property initializer, because AndroidX requires result launchers to be
     * registered before the fragment starts; a RESULT_OK reply carries the edited favourites under
     * "colors", which replace the view model's list.
     */
    private val launcher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        if (it.resultCode == Activity.RESULT_OK) {
            it.data?.let {
                val array = it.getParcelableArrayListExtra<ColourBean>("colors")
                array?.let { vm.updateColorModeLightColourList(it) }
            }
        }
    }

    override fun getLayoutId(): Int = R.layout.device_rgbic_fragment_music_mode

    override fun initData() {
        // The guard avoids a second register, which EventBus rejects with an exception if initData
        // runs again for the same instance.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
        musicRhythmDialog = MusicRhythmDialog(requireContext()).apply {
            setOnClickConfirmLister(object : MusicRhythmDialog.OnClickConfirmLister {
                override fun onConfirm(dataList: MutableList<TSAttribute>) {
                    vm.control(dataList)
                }
            })
        }
        // A second rhythm dialog that differs only by setMusicStateShow(false); it serves the
        // RHYTHM_NO_STATE styles.
        musicRhythmNoStateDialog = MusicRhythmDialog(requireContext()).apply {
            setOnClickConfirmLister(object : MusicRhythmDialog.OnClickConfirmLister {
                override fun onConfirm(dataList: MutableList<TSAttribute>) {
                    vm.control(dataList)
                }
            })
            setMusicStateShow(false)
        }

        // The skittles and fountain dialogs are the same class, built with false and true; only
        // the fountain one gets setMinColor(2) and a direction value.
        musicSkittlesDialog = MusicFountainDialog(requireContext(),false).apply {
            setOnClickConfirmLister(object : MusicFountainDialog.OnClickConfirmLister {
                override fun onConfirm(dataList: MutableList<TSAttribute>) {
                    vm.control(dataList)
                }
            })
        }

        musicFountainDialog = MusicFountainDialog(requireContext(),true).apply {
            setMinColor(2)

            setOnClickConfirmLister(object : MusicFountainDialog.OnClickConfirmLister {
                override fun onConfirm(dataList: MutableList<TSAttribute>) {
                    vm.control(dataList)
                }
            })

            // The direction component is read once, here, so later changes to it are not pushed
            // into this dialog by this fragment.
            vm.getComponentByIndex(LightAttributeName.direction.typeCmd)?.let {
                setDirectionValue(it)
            }
        }

        musicPianoDialog = MusicPianoDialog(requireContext()).apply {
            setOnClickConfirmLister(object : MusicPianoDialog.OnClickConfirmLister {
                override fun onConfirm(dataList: MutableList<TSAttribute>) {
                    vm.control(dataList)
                }
            })
            // The piano segment limit comes from the ic_number point, with 50 when that point is
            // absent; if the device or its point map is null, setMaxSegment is not called.
            vm.mtsDevice?.pointDataMap?.let {
                setMaxSegment(it[LightAttributeName.ic_number.typeTag]?.asSignedInt?:50)
            }
        }

        musicSeparationDialog = MusicSeparationDialog(requireContext()).apply {
            setOnClickConfirmLister(object : MusicSeparationDialog.OnClickConfirmLister {
                override fun onConfirm(dataList: MutableList<TSAttribute>) {
                    vm.control(dataList)
                }
            })
        }
        // Shows the device's current state at once; this needs the fragment's view, because
        // updateUi calls requireView.
        updateUi()
    }

    override fun initUi() {
        // Favourites grid with six columns; its adapter gets its items later from
        // initCollectionColor.
        collectionColorAdapter = MySingleColorAdapter(requireContext(), false, 0)
        requireView().findViewById<RecyclerView>(R.id.collect_list)
            .layoutManager = GridLayoutManager(requireContext(), 6)
        requireView().findViewById<RecyclerView>(R.id.collect_list).adapter =
            collectionColorAdapter


        // Two click paths: a tap on an item applies that style at once with the values its dialog
        // already holds, and a tap on the iv_style_check view inside the item opens the dialog for
        // editing.
        musicStyleAdapter = MusicDeviceStyleAdapter(requireContext()).apply {
            // 设置条目点击和条目内控件点击回调
            setOnRvItemClickListener { _, position ->
                if(position>-1&&position<itemCount){
                    // The item's value is turned into an Int and sorted by Mode.getModeType; only
                    // the first matching branch runs, and unknown types do nothing.
                    getItem(position).value?.let {
                        when {
                            Mode.getModeType(it.toInt())==Mode.RHYTHM->{
                                musicRhythmDialog.apply {
                                    this?.parseData(getItem(position).value?.toInt()?:1)?.let {
                                        // The last entry of the parsed list is swapped for a
                                        // music-mode attribute built from the item's value. For a
                                        // value of 3 the list from parseData(3) loses its last
                                        // entry and gets newMusicMode(3). On an empty list
                                        // removeLastOrNull does nothing, so only the mode is sent.
                                        it.removeLastOrNull()
                                        it.add(LightAttributeName.newMusicMode(getItem(position).value?.toShort()?:1))
                                        vm.control(it)
                                    }
                                }
                            }
                            Mode.getModeType(it.toInt())==Mode.FOUNTAIN->{
                                musicFountainDialog.apply {
                                    this?.parseData(getItem(position).value?.toInt()?:3)?.let {
                                        it.removeLastOrNull()
                                        it.add(LightAttributeName.newMusicMode(getItem(position).value?.toShort()?:1))
                                        vm.control(it)
                                    }

                                }
                            }
                            Mode.getModeType(it.toInt())==Mode.PIANO->{
                                musicPianoDialog.apply {
                                    // Piano, separation and rippling send parseData's list as it
                                    // is, with no music-mode attribute appended here.
                                    this?.parseData()?.let {
                                        vm.control(it)
                                    }
                                }
                            }
                            Mode.getModeType(it.toInt())==Mode.ENERGY->{
                                // Energy has no dialog: a fixed colour-match string and music mode
                                // 5 are sent whatever the item's value.
                                vm.control(
                                    mutableListOf(
                                        LightAttributeName.newColorMatch("00ff59580052ff03004d87ff"),
                                        LightAttributeName.newMusicMode(5)
                                    )
                                )
                            }
                            Mode.getModeType(it.toInt())==Mode.SKITTLE->{
                                musicSkittlesDialog.apply {
                                    this?.parseData(getItem(position).value?.toInt()?:11)?.let {
                                        it.removeLastOrNull()
                                        it.add(LightAttributeName.newMusicMode(getItem(position).value?.toShort()?:1))
                                        vm.control(it)
                                    }
                                }
                            }
                            Mode.getModeType(it.toInt())==Mode.RHYTHM_NO_STATE->{
                                musicRhythmNoStateDialog.apply {
                                    this?.parseData(getItem(position).value?.toInt()?:7)?.let {
                                        it.removeLastOrNull()
                                        it.add(LightAttributeName.newMusicMode(getItem(position).value?.toShort()?:1))
                                        vm.control(it)
                                    }
                                }
                            }

                            Mode.getModeType(it.toInt())==Mode.SEPARATION->{
                                musicSeparationDialog.apply {
                                    this?.parseData()?.let {
                                        vm.control(it)
                                    }
                                }
                            }

                            Mode.getModeType(it.toInt())==Mode.RIPPLING->{
                                musicRipplingDialog.apply {
                                    this?.parseData()?.let {
                                        vm.control(it)
                                    }
                                }
                            }
                            else -> {}
                        }
                    }
                }
            }

            // The second listener is bound only to the R.id.iv_style_check view in each item; the
            // dialogs send their own list through vm.control when confirmed.
            setOnRvViewInItemClickListener({ _, position ->
                if(position>-1&&position<itemCount){
                    getItem(position).value?.let {
                        when {
                            Mode.getModeType(it.toInt())==Mode.RHYTHM->{
                                musicRhythmDialog.apply {
                                    this?.setTitle(getItem(position))
                                    // The item's value is passed so the dialog opens with that
                                    // style's settings; 1 is used when the value is null.
                                    this?.show(getItem(position).value?.toInt()?:1,null)
                                }
                            }
                            Mode.getModeType(it.toInt())==Mode.FOUNTAIN->{
                                musicFountainDialog.apply {
                                    this?.setTitle(getItem(position))
                                    this?.showDialog(getItem(position).value?.toInt()?:11,null)
                                }
                            }
                            Mode.getModeType(it.toInt())==Mode.PIANO->{
                                musicPianoDialog.apply {
                                    this?.showDialog(null)
                                }
                            }
                            Mode.getModeType(it.toInt())==Mode.SKITTLE->{
                                musicSkittlesDialog.apply {
                                    this?.setTitle(getItem(position))
                                    this?.showDialog(getItem(position).value?.toInt()?:11,null)
                                }
                            }
                            Mode.getModeType(it.toInt())==Mode.RHYTHM_NO_STATE->{
                                musicRhythmNoStateDialog.apply {
                                    this?.setTitle(getItem(position))
                                    this?.show(getItem(position).value?.toInt()?:7,null)
                                }
                            }
                            Mode.getModeType(it.toInt())==Mode.SEPARATION->{
                                musicSeparationDialog.apply {
                                    this?.showDialog(null)
                                }
                            }
                            Mode.getModeType(it.toInt())==Mode.RIPPLING->{
                                musicRipplingDialog.apply {
                                    this?.setTitle(getItem(position))
                                    this?.showDialog(null)
                                }
                            }
                            else -> {}
                        }
                    }
                }
            }, R.id.iv_style_check)
        }
        // Style grid with four columns.
        requireView().findViewById<RecyclerView>(R.id.recycler_device_pick_style).apply {
            layoutManager = GridLayoutManager(requireContext(),4)
            // Styles come from the view model's music_mode component, sorted by ascending value;
            // if that component is missing, updateList receives null.
            musicStyleAdapter?.updateList(vm.getComponentByIndex(LightAttributeName.music_mode.typeCmd)?.sortedBy{entry -> entry.value })
            adapter  = musicStyleAdapter
        }

    }


    override fun initListener() {
        // All five views share this fragment's onClick, which dispatches on the view id.
        requireView().findViewById<ImageView>(R.id.edit_collect).setOnClickListener(this)
        requireView().findViewById<View>(R.id.btn_collect).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.layout_dial_color).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_music_tel).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_music_device).setOnClickListener(this)
        requireView().findViewById<MusicSensitivityColorView>(R.id.music_view)
            .setCallBack(musicViewCallback)
        // Keeps the sensitivity control from going below 1.
        requireView().findViewById<MusicSensitivityColorView>(R.id.music_view)
            .setMinSensitivity(1)

        collectionColorAdapter?.setListener(object : MySingleColorAdapter.OnItemClickListener {
            // Picking a favourite only posts its colour to the record config; unlike the colour
            // view's callback, it does not change currentColor.
            override fun selectColor(color: ColourBean) {
                postRecordConfig(color.colourValue.toInt())
            }

            // These adapter actions are left empty, so they have no effect on this screen.
            override fun colorSizeChange(num: Int) {
            }

            override fun editColor(position: Int, color: ColourBean) {
            }

            override fun addColor() {
            }

            override fun setDefaultColor() {
            }
        })
    }

    override fun initLiveData() {
        // Every observer is tied to the fragment's lifecycle, so it stops when the fragment is
        // destroyed.
        vm.colourRecommendListLiveData.observe(this) { colors ->
            colors?.let { initRecommendColor(it) }
        }

        vm.updatedAttributeMap.observe(this) {
            updateUi()
        }

        vm.colorModeLightColourListLiveData.observe(this) { colors ->
            colors?.let { initCollectionColor(it) }
        }

        vm.musicStateLiveData.observe(this) {
            it?.let {
                // The new value is written into the cached point map first, because updateUi reads
                // that map and not the LiveData; if the point is missing, the write is skipped but
                // updateUi still runs.
                vm.mtsDevice?.pointDataMap?.get(LightAttributeName.music_state.typeTag)?.v = it.toInt()
                updateUi()
            }
        }

        vm.autoColorSwitchLiveData.observe(this) {
            it?.let {
                vm.mtsDevice?.pointDataMap?.get(LightAttributeName.auto_color_switch.typeTag)?.v =
                    it.toInt()
                updateUi()
            }
        }

    }

    /**
     * Each point is handled only if present in the map, so an absent point leaves its part of the
     * screen unchanged. Each UpdateRecordConfig sets one field and leaves the rest null: the first
     * holds a hex colour, the second the music state, the third the sensitivity and the fifth the
     * auto-switch flag.
     */
    private fun updateUi() {
        vm.mtsDevice?.pointDataMap?.let { pointDataMap ->
            pointDataMap[LightAttributeName.microphone_sensitivity.typeTag]?.let {
                it.asSignedInt.also { value ->
                    requireView().findViewById<MusicSensitivityColorView>(R.id.music_view)
                        .setSensitivityValue(value)
                    EventBus.getDefault().post(
                        UpdateRecordConfig(null, null, value, null, null)
                    )
                }
            }
            pointDataMap[LightAttributeName.music_state.typeTag]?.let {
                it.asSignedInt.also { value ->
                    requireView().findViewById<MusicSensitivityColorView>(R.id.music_view)
                        .setMusicState(value)
                    EventBus.getDefault().post(UpdateRecordConfig(null, value, null, null, null))
                }
            }

            pointDataMap[LightAttributeName.auto_color_switch.typeTag]?.let {
                it.asSignedInt.also { value ->
                    requireView().findViewById<MusicSensitivityColorView>(R.id.music_view)
                        .setAutoColorSwitch(value)
                    requireView().findViewById<Group>(R.id.grop_random)
                        .setVisibility(if (value == 1) View.GONE else View.VISIBLE)
                    vm.recalculateViewPageHeight()
                    EventBus.getDefault().post(
                        UpdateRecordConfig(null, null, null, null, value == 1)
                    )
                }
            }

            pointDataMap[LightAttributeName.pickup_equipment.typeTag]?.let {
                // Only 0 and 1 change the picker; any other value leaves both views as they are.
                showPickMusicView(it.asSignedInt)
            }

            pointDataMap[LightAttributeName.music_mode.typeTag]?.let {
                // Marks the style whose value matches the device's current music mode.
                musicStyleAdapter?.updateStyle(it.asSignedInt)
            }


        }
    }

    /**
     * 初始化推荐颜色
     */
    private fun initRecommendColor(colors: List<ColourBean>) {
        requireView().findViewById<MusicSensitivityColorView>(R.id.music_view)
            .setRecommendColorList(colors)
        // Recommended colours go only to the colour view and the two rhythm dialogs.
        musicRhythmDialog?.setRecommendColorList(colors)

        musicRhythmNoStateDialog?.setRecommendColorList(colors)
    }

    /**
     * 初始化收藏的颜色
     */
    private fun initCollectionColor(colors: List<ColourBean>) {
        collectionColorAdapter?.updateList(colors)
        // The favourites count changes the grid's height, so the page height is recalculated.
        vm.recalculateViewPageHeight()
    }

    /**
     * 更新选中颜色
     */
    private fun updateSelectColor(color: Int) {
        requireView().findViewById<MusicSensitivityColorView>(R.id.music_view)
            .updateSelectColor(color)
        collectionColorAdapter?.setSelectedColor(color)
    }

    /**
     * 通知更新记录配置中的颜色
     */
    private fun postRecordConfig(color: Int) {
        // The colour is turned into a hex RGB string by ColorUtil and sent as the only non-null
        // field of the record config.
        EventBus.getDefault().post(
            UpdateRecordConfig(
                ColorUtil.intColorToHexRGB(color), null, null, null, null
            )
        )
    }

    override fun onClick(view: View) {
        super.onClick(view)
        when (view.id) {
            R.id.edit_collect -> {
                Intent(
                    requireContext(),
                    EditMyColorActivity::class.java
                ).apply {
                    putParcelableArrayListExtra(
                        "singleColorList",
                        collectionColorAdapter?.data?.let { ArrayList(it) }
                    )
                    putExtra("colourType", 0)
                    launcher.launch(this)
                }
            }

            R.id.btn_collect -> {
                if (currentColor == 0) playToast(getString(R.string.device_no_color_selected))
                else {
                    // Favourites are capped at 30: with 30 or more entries a toast is shown
                    // instead. A null adapter counts as 0 entries.
                    if ((collectionColorAdapter?.data?.size ?: 0) >= 30) playToast(
                        getString(
                            R.string.device_favorites_full
                        )
                    )
                    else vm.colorModeLightColourAdd(arrayListOf(currentColor and 0x00ffffff), true)
                }
            }

            R.id.layout_dial_color -> {
                showSelectColorDialog()
            }
            R.id.tv_music_device -> {
                // 0 selects the device's own pickup and 1 the phone's, the same values
                // showPickMusicView reads back from pickup_equipment.
                vm.setPickupEquipment(0)
            }
            R.id.tv_music_tel -> {
                vm.setPickupEquipment(1)
            }
        }
    }

    /**
     * 显示选中音源
     */
    private fun showPickMusicView(pick: Int) {
        // 0 shows the style grid and hides the phone-pickup layout, 1 does the opposite, and the
        // two labels' selected states follow.
        when (pick) {
            0 -> {
                requireView().findViewById<TextView>(R.id.tv_music_device).isSelected = true
                requireView().findViewById<TextView>(R.id.tv_music_tel).isSelected = false
                requireView().findViewById<ConstraintLayout>(R.id.cons_tel_pick)
                    .setVisibility(View.GONE)
                requireView().findViewById<RecyclerView>(R.id.recycler_device_pick_style)
                    .setVisibility(View.VISIBLE)
            }
            1 -> {
                requireView().findViewById<TextView>(R.id.tv_music_tel).isSelected = true
                requireView().findViewById<TextView>(R.id.tv_music_device).isSelected = false
                requireView().findViewById<ConstraintLayout>(R.id.cons_tel_pick)
                    .setVisibility(View.VISIBLE)
                requireView().findViewById<RecyclerView>(R.id.recycler_device_pick_style)
                    .setVisibility(View.GONE)
            }
        }
    }

    /**
     * 调色盘
     */
    private fun showSelectColorDialog() {
        // Returns early while a colour wheel is showing; otherwise a new dialog is built on every
        // call.
        if (selectColorDialog != null && selectColorDialog!!.isShowing) {
            return
        }
        selectColorDialog =
            SelectColorDialog.Builder(requireContext()).setOnColorWheel(true)
                .setColorSelectListener(object : SelectColorDialog.OnColorSelecterListener {
                    // A picked colour is posted to the record config, kept as currentColor for the
                    // favourite button, and the wheel closes.
                    override fun onSelectColor(color: Int) {
                        postRecordConfig(color)
                        currentColor = color
                        selectColorDialog?.dismiss()
                    }
                }).build()
        selectColorDialog?.setViewType(0)
        selectColorDialog?.show()
    }

    /**
     * 音乐视图回调
     */
    private val musicViewCallback = object : MusicSensitivityColorView.ViewCallBack {
        override fun recalculateViewPageHeight() {
            vm.recalculateViewPageHeight()
        }

        override fun selectColor(color: ColourBean) {
            // Stores the colour so the favourite button can save it, then posts it to the record
            // config.
            currentColor = color.colourValue.toInt()
            postRecordConfig(color.colourValue.toInt())
        }

        override fun sensitivityValueBack(sensitivity: Int) {
            vm.microphoneSensitivity(sensitivity)
        }

        override fun autoColorSwitch(checked: Boolean) {
            // The checkbox is sent to the device as 1 or 0, the same values updateUi reads from
            // auto_color_switch.
            vm.autoColorSwitch(if (checked) 1 else 0)
        }

        override fun musicState(state: Int) {
            vm.musicState(state)
        }
    }

    /**
     * 音乐色值事件
     * @param event MusicValueEvent
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: MusicValueEvent) {
        // The HSV value goes to the device; the RGB value sets the top background and marks the
        // selected colour on this screen.
        vm.sendMusicColorToDevice(event.hsv)
        vm.updateTopBackground(event.rgb)//以rgb值设置为主色调
        updateSelectColor(event.rgb)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the register in initData; the guard skips unregister if registration never
        // happened.
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this)
    }

}
