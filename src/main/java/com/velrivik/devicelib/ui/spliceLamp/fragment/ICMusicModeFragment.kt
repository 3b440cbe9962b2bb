/*
 * Shows the music-mode controls for an RGBIC device: a grid of music styles, a sensitivity and
 * color view, a favorite-color list and a toggle for the pickup source. User actions go to the
 * shared view model, either directly or through per-mode dialogs that build a TSAttribute list for
 * vm.control. The view model's LiveData writes new values into vm.mtsDevice.pointDataMap and calls
 * updateUi, which reads that map back into the views. updateUi also posts UpdateRecordConfig
 * events on EventBus. The fragment registers on EventBus in initData and unregisters in onDestroy,
 * and MusicValueEvent messages from the bus drive the selected color.
 */
package com.velrivik.devicelib.ui.spliceLamp.fragment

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
import com.velrivik.devicelib.dialog.MusicSeparationDialog
import com.velrivik.devicelib.event.MusicValueEvent
import com.velrivik.devicelib.event.UpdateRecordConfig
import com.velrivik.devicelib.ui.EditMyColorActivity
import com.velrivik.devicelib.utils.Mode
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
 * The fragment acts as the click listener for its own buttons and sends every result through the
 * shared RGBICDeviceDetailsVM.
 */
class ICMusicModeFragment : BaseShareVMFragment<RGBICDeviceDetailsVM>() {

    /**
     * Built only by showSelectColorDialog, and rebuilt only when the previous dialog is missing or
     * no longer showing.
     */
    private var selectColorDialog: SelectColorDialog? = null

    /**
     * Both rhythm dialogs get the recommended colors in initRecommendColor.
     */
    private var musicRhythmDialog: MusicRhythmDialog? = null

    /**
     * Same dialog type as musicRhythmDialog, but setMusicStateShow(false) hides the music-state
     * part. It serves the RHYTHM_NO_STATE styles.
     */
    private var musicRhythmNoStateDialog: MusicRhythmDialog? = null


    /**
     * Built with the flag true and given the device's direction components. The skittles dialog
     * below uses false and gets no directions.
     */
    private var musicFountainDialog: MusicFountainDialog? = null

    private var musicSkittlesDialog: MusicFountainDialog? = null

    /**
     * Its maximum segment comes from the device's ic_number attribute in initData.
     */
    private var musicPianoDialog: MusicPianoDialog? = null

    private var musicSeparationDialog: MusicSeparationDialog? = null

    /**
     * Each item's value decides, through Mode.getModeType, which mode branch and dialog a click
     * uses.
     */
    private var musicStyleAdapter: MusicDeviceStyleAdapter? = null

    /**
     * Its data is checked before adding a favorite (duplicate check and a limit of 30) and is
     * passed to EditMyColorActivity for editing.
     */
    private var collectionColorAdapter: MySingleColorAdapter? = null

    /**
     * Updated from the color_data attribute in updateUi and from each MusicValueEvent. The
     * btn_collect handler treats -1 as no selection.
     */
    private var currentColor = 0

    override fun getLayoutId() = R.layout.device_rgbic_fragment_music_mode

    override fun initData() {
        // EventBus throws if the same subscriber is registered twice, so registration is guarded.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
        musicRhythmDialog = MusicRhythmDialog(requireContext()).apply {
            setOnClickConfirmLister(object : MusicRhythmDialog.OnClickConfirmLister {
                override fun onConfirm(dataList: MutableList<TSAttribute>) {
                    // Every dialog's confirm callback forwards its attribute list unchanged to
                    // vm.control.
                    vm.control(dataList)
                }
            })
        }
        musicRhythmNoStateDialog = MusicRhythmDialog(requireContext()).apply {
            setOnClickConfirmLister(object : MusicRhythmDialog.OnClickConfirmLister {
                override fun onConfirm(dataList: MutableList<TSAttribute>) {
                    vm.control(dataList)
                }
            })
            setMusicStateShow(false)
        }

        musicSkittlesDialog = MusicFountainDialog(requireContext(), false).apply {
            setOnClickConfirmLister(object : MusicFountainDialog.OnClickConfirmLister {
                override fun onConfirm(dataList: MutableList<TSAttribute>) {
                    vm.control(dataList)
                }
            })
        }
        musicFountainDialog = MusicFountainDialog(requireContext(), true).apply {
            setOnClickConfirmLister(object : MusicFountainDialog.OnClickConfirmLister {
                override fun onConfirm(dataList: MutableList<TSAttribute>) {
                    vm.control(dataList)
                }
            })
            // The direction components are read only once, when the dialog is created.
            vm.getComponentByIndex(LightAttributeName.direction.typeCmd)?.let { directionList ->
                setDirectionValue(directionList)
            }
        }
        musicPianoDialog =
            MusicPianoDialog(requireContext()).apply {
                setOnClickConfirmLister(object : MusicPianoDialog.OnClickConfirmLister {
                    override fun onConfirm(dataList: MutableList<TSAttribute>) {
                        vm.control(dataList)
                    }
                })
                // If ic_number is missing, 50 is used. If the whole point map is null,
                // setMaxSegment is not called at all.
                vm.mtsDevice?.pointDataMap?.let { pointDataMap ->
                    setMaxSegment(pointDataMap[LightAttributeName.ic_number.typeTag]?.asSignedInt ?: 50)
                }
            }

        musicSeparationDialog = MusicSeparationDialog(requireContext()).apply {
            setOnClickConfirmLister(object : MusicSeparationDialog.OnClickConfirmLister {
                override fun onConfirm(dataList: MutableList<TSAttribute>) {
                    vm.control(dataList)
                }
            })
        }

        // Fills the views from the current device state. It uses view!!, so it needs the
        // fragment's view to exist already.
        updateUi()

    }

    override fun initUi() {
        collectionColorAdapter = MySingleColorAdapter(requireContext(), false, 0)
        // The favorite colors are shown six per row.
        view!!.findViewById<RecyclerView>(R.id.collect_list).layoutManager = GridLayoutManager(requireContext(), 6)
        view!!.findViewById<RecyclerView>(R.id.collect_list).adapter = collectionColorAdapter
        musicStyleAdapter = MusicDeviceStyleAdapter(requireContext()).apply {
            // A plain tap on a style sends a command at once from the matching dialog's current
            // settings, without opening the dialog.
            setOnRvItemClickListener { view, position ->
                val value = getItem(position).value ?: return@setOnRvItemClickListener
                val modeType = Mode.getModeType(value)
                // The last parsed attribute is replaced by the music mode of the clicked item
                if (modeType == Mode.RHYTHM) {
                    musicRhythmDialog?.let {
                        // parseData builds the attribute list for this mode value. A null list
                        // means nothing is sent.
                        val list = it.parseData(getItem(position).value ?: 1)
                        if (list != null) {
                            list.removeLastOrNull()
                            list.add(
                                LightAttributeName.newMusicMode(
                                    getItem(position).value?.toShort() ?: 1
                                )
                            )
                            vm.control(list)
                        }
                    }
                } else if (modeType == Mode.FOUNTAIN) {
                    musicFountainDialog?.let {
                        val list = it.parseData(getItem(position).value ?: 3)
                        if (list != null) {
                            list.removeLastOrNull()
                            list.add(
                                LightAttributeName.newMusicMode(
                                    getItem(position).value?.toShort() ?: 1
                                )
                            )
                            vm.control(list)
                        }
                    }
                } else if (modeType == Mode.PIANO) {
                    musicPianoDialog?.let {
                        // Piano and separation send the dialog's list as it is, with no music-mode
                        // entry swapped in.
                        val list = it.parseData()
                        if (list != null) {
                            vm.control(list)
                        }
                    }
                } else if (modeType == Mode.ENERGY) {
                    // Energy has no dialog. It always sends the same fixed color match followed by
                    // music mode 5.
                    vm.control(
                        mutableListOf(
                            LightAttributeName.newColorMatch("00ff59580052ff03004d87ff"),
                            LightAttributeName.newMusicMode(5)
                        )
                    )
                } else if (modeType == Mode.SKITTLE) {
                    musicSkittlesDialog?.let {
                        val list = it.parseData(getItem(position).value ?: 11)
                        if (list != null) {
                            list.removeLastOrNull()
                            list.add(
                                LightAttributeName.newMusicMode(
                                    getItem(position).value?.toShort() ?: 1
                                )
                            )
                            vm.control(list)
                        }
                    }
                } else if (modeType == Mode.RHYTHM_NO_STATE) {
                    musicRhythmNoStateDialog?.let {
                        val list = it.parseData(getItem(position).value ?: 7)
                        if (list != null) {
                            list.removeLastOrNull()
                            list.add(
                                LightAttributeName.newMusicMode(
                                    getItem(position).value?.toShort() ?: 1
                                )
                            )
                            vm.control(list)
                        }
                    }
                } else if (modeType == Mode.SEPARATION) {
                    musicSeparationDialog?.let {
                        val list = it.parseData()
                        if (list != null) {
                            vm.control(list)
                        }
                    }
                }
            }
            // A tap on the iv_style_check child opens the matching dialog so its settings can be
            // edited. Energy styles open nothing.
            setOnRvViewInItemClickListener({ view, position ->
                val value = getItem(position).value ?: return@setOnRvViewInItemClickListener
                val modeType = Mode.getModeType(value)
                if (modeType == Mode.RHYTHM) {
                    musicRhythmDialog?.setTitle(getItem(position))
                    musicRhythmDialog?.show(getItem(position).value ?: 1, null)
                } else if (modeType == Mode.FOUNTAIN) {
                    musicFountainDialog?.setTitle(getItem(position))
                    musicFountainDialog?.showDialog(getItem(position).value ?: 11, null)
                } else if (modeType == Mode.PIANO) {
                    musicPianoDialog?.showDialog(null)
                } else if (modeType == Mode.SKITTLE) {
                    musicSkittlesDialog?.setTitle(getItem(position))
                    musicSkittlesDialog?.showDialog(getItem(position).value ?: 11, null)
                }else if (modeType == Mode.RHYTHM_NO_STATE) {
                    musicRhythmNoStateDialog?.setTitle(getItem(position))
                    musicRhythmNoStateDialog?.show(getItem(position).value ?: 7, null)
                } else if (modeType == Mode.SEPARATION) {
                    musicSeparationDialog?.showDialog(null)
                }
            }, R.id.iv_style_check)
        }

        view!!.findViewById<RecyclerView>(R.id.recycler_device_pick_style).layoutManager = GridLayoutManager(requireContext(), 4)
        // Styles are sorted by ascending value. If the device has no music_mode component, the
        // adapter receives null.
        musicStyleAdapter?.updateList(vm.getComponentByIndex(LightAttributeName.music_mode.typeCmd)?.sortedBy { it.value })
        view!!.findViewById<RecyclerView>(R.id.recycler_device_pick_style).adapter = musicStyleAdapter
    }

    override fun initListener() {
        view!!.findViewById<ImageView>(R.id.edit_collect).setOnClickListener(this)
        view!!.findViewById<View>(R.id.btn_collect).setOnClickListener(this)
        view!!.findViewById<TextView>(R.id.layout_dial_color).setOnClickListener(this)
        view!!.findViewById<TextView>(R.id.tv_music_tel).setOnClickListener(this)
        view!!.findViewById<TextView>(R.id.tv_music_device).setOnClickListener(this)
        view!!.findViewById<MusicSensitivityColorView>(R.id.music_view).setCallBack(musicViewCallback)
        // Only selectColor does anything. Edit, add, default and size changes are ignored in this
        // fragment.
        collectionColorAdapter?.setListener(object : MySingleColorAdapter.OnItemClickListener {
            override fun editColor(position: Int, colorBean: ColourBean) {
            }

            override fun setDefaultColor() {
            }

            override fun addColor() {
            }

            override fun selectColor(colorBean: ColourBean) {
                // Choosing a favorite only posts the color as a record-config event. It sends no
                // device command from here.
                postRecordConfig(colorBean.colourValue.toInt())
            }

            override fun colorSizeChange(size: Int) {

            }
        })
    }

    override fun initLiveData() {
        vm.colourRecommendListLiveData.observe(this) { colorList ->
            colorList?.let { initRecommendColor(colorList) }
        }
        // Any change in the updated attribute map causes a full refresh of the views from the
        // device's point map.
        vm.updatedAttributeMap.observe(this) {
            updateUi()
        }
        vm.colorModeLightColourListLiveData.observe(this) {
            it?.let { initCollectionColor(it) }
        }
        vm.musicStateLiveData.observe(this) {
            it?.let {
                // The new value is stored in the point map before updateUi runs, because updateUi
                // reads only that map. Without this step the old state would be shown.
                vm.mtsDevice?.pointDataMap?.get(LightAttributeName.music_state.typeTag)?.v = it
                updateUi()
            }
        }
        vm.autoColorSwitchLiveData.observe(this) {
            it?.let {
                // Same pattern as music state: store the value first, then refresh.
                vm.mtsDevice?.pointDataMap?.get(LightAttributeName.auto_color_switch.typeTag)?.v = it
                updateUi()
            }
        }
    }

    /**
     * Each attribute in the point map updates only its own views. Missing attributes leave their
     * views unchanged. Each UpdateRecordConfig event carries a single non-null field.
     */
    private fun updateUi() {
        vm.mtsDevice?.pointDataMap?.let { pointDataMap ->
            pointDataMap[LightAttributeName.microphone_sensitivity.typeTag]?.let { attribute ->
                val sensitivity = attribute.asSignedInt
                view!!.findViewById<MusicSensitivityColorView>(R.id.music_view).setSensitivityValue(sensitivity)
                // As used in this file, the positional fields are: color hex first, music state
                // second, sensitivity third and the auto-switch flag fifth. The fourth is always
                // null here.
                val updateRecordConfig = UpdateRecordConfig(null, null, sensitivity, null, null)
                EventBus.getDefault().post(updateRecordConfig)
            }
            pointDataMap[LightAttributeName.music_state.typeTag]?.let { attribute ->
                val state = attribute.asSignedInt
                view!!.findViewById<MusicSensitivityColorView>(R.id.music_view).setMusicState(state)
                val updateRecordConfig = UpdateRecordConfig(null, state, null, null, null)
                EventBus.getDefault().post(updateRecordConfig)
            }
            pointDataMap[LightAttributeName.auto_color_switch.typeTag]?.let { attribute ->
                val autoColorSwitchValue = attribute.asSignedInt
                view!!.findViewById<MusicSensitivityColorView>(R.id.music_view).setAutoColorSwitch(autoColorSwitchValue)
                // When auto switching is on (value 1), the random-color group is hidden. The pager
                // height is recalculated because the content height changes.
                view!!.findViewById<Group>(R.id.grop_random).visibility = if (autoColorSwitchValue == 1) View.GONE else View.VISIBLE
                vm.recalculateViewPageHeight()
                val updateRecordConfig = UpdateRecordConfig(null, null, null, null, autoColorSwitchValue == 1)
                EventBus.getDefault().post(updateRecordConfig)
            }
            pointDataMap[LightAttributeName.color_data.typeTag]?.let { attribute ->
                currentColor = attribute.asSignedInt
            }
            pointDataMap[LightAttributeName.pickup_equipment.typeTag]?.let { attribute ->
                showPickMusicView(attribute.asSignedInt)
            }

            // Highlights the style whose value matches the device's current music mode.
            pointDataMap[LightAttributeName.music_mode.typeTag]?.let { attribute ->
                musicStyleAdapter?.updateStyle(attribute.asSignedInt)
            }
        }
    }

    /**
     * Recommended colors go to the sensitivity view and to both rhythm dialogs, but not to the
     * fountain, piano or separation dialogs.
     */
    private fun initRecommendColor(colorList: List<ColourBean>) {
        view!!.findViewById<MusicSensitivityColorView>(R.id.music_view).setRecommendColorList(colorList)
        musicRhythmDialog?.setRecommendColorList(colorList)
        musicRhythmNoStateDialog?.setRecommendColorList(colorList)
    }

    private fun initCollectionColor(colorList: List<ColourBean>) {
        collectionColorAdapter?.updateList(colorList)
        // Adding or removing favorites changes the list height, so the pager height is
        // recalculated.
        vm.recalculateViewPageHeight()
    }

    /**
     * Keeps currentColor, the sensitivity view and the favorite highlight in step, so a following
     * btn_collect saves this color.
     */
    private fun updateSelectColor(selectColor: Int) {
        currentColor = selectColor
        view!!.findViewById<MusicSensitivityColorView>(R.id.music_view).updateSelectColor(selectColor)
        collectionColorAdapter?.setSelectedColor(selectColor)
    }

    /**
     * Forwards actions from the sensitivity view to the view model. Selected colors are posted as
     * record-config events instead.
     */
    private val musicViewCallback = object : MusicSensitivityColorView.ViewCallBack {
        override fun selectColor(colorBean: ColourBean) {
            postRecordConfig(colorBean.colourValue.toInt())
        }

        override fun sensitivityValueBack(value: Int) {
            vm.microphoneSensitivity(value)
        }

        override fun autoColorSwitch(isAuto: Boolean) {
            // The device takes the switch as 1 for on and 0 for off.
            vm.autoColorSwitch(if (isAuto) 1 else 0)
        }

        override fun musicState(musicState: Int) {
            vm.musicState(musicState)
        }

        override fun recalculateViewPageHeight() {
            vm.recalculateViewPageHeight()
        }
    }

    /**
     * Sends only the color field. The int color is turned into a hex RGB string by
     * ColorUtil.intColorToHexRGB.
     */
    private fun postRecordConfig(selectColor: Int) {
        val updateRecordConfig = UpdateRecordConfig(ColorUtil.intColorToHexRGB(selectColor), null, null, null, null)
        EventBus.getDefault().post(updateRecordConfig)
    }

    override fun onClick(view: View) {
        super.onClick(view)
        when (view.id) {
            R.id.edit_collect -> {
                val intent = Intent(requireContext() , EditMyColorActivity::class.java)
                // The adapter's data is copied into an ArrayList for the intent. If the adapter is
                // null, the extra is null.
                intent.putParcelableArrayListExtra("singleColorList" , collectionColorAdapter?.data?.let { ArrayList(it) })
                intent.putExtra("colourType" , 0)
                // The edited list comes back through launcher, which passes it to
                // vm.updateColorModeLightColourList.
                launcher.launch(intent)
            }

            R.id.btn_collect -> {
                // The checks run in order: no selection, then duplicate, then a full list. Only if
                // all pass is the color added.
                if (currentColor == -1) {
                    playToast(getString(R.string.device_no_color_selected))
                } else if (vm.isExistColor(collectionColorAdapter?.data?.toMutableList() , currentColor)) {
                    playToast(getString(R.string.device_color_already_exists))
                } else if ((collectionColorAdapter?.data?.size ?: 0) >= 30) {
                    playToast(getString(R.string.device_favorites_full))
                } else {
                    // The mask keeps only the RGB bits, so alpha is dropped. For example,
                    // 0xFFFF0000 becomes 0xFF0000.
                    vm.colorModeLightColourAdd(arrayListOf(currentColor and 0xFFFFFF) , true)
                }
            }
            R.id.layout_dial_color -> showSelectColorDialog()
            // The phone source is 1 and the device source is 0. These are the same values
            // showPickMusicView switches on.
            R.id.tv_music_tel -> vm.setPickupEquipment(1)
            R.id.tv_music_device -> vm.setPickupEquipment(0)
        }
    }

    /**
     * Pickup type 0 shows the device style grid and type 1 shows the phone pickup panel. Any other
     * value leaves the views as they are.
     */
    private fun showPickMusicView(pickType: Int) {
        when (pickType) {
            0 -> {
                view!!.findViewById<TextView>(R.id.tv_music_device).isSelected = true
                view!!.findViewById<TextView>(R.id.tv_music_tel).isSelected = false
                view!!.findViewById<ConstraintLayout>(R.id.cons_tel_pick).visibility = View.GONE
                view!!.findViewById<RecyclerView>(R.id.recycler_device_pick_style).visibility = View.VISIBLE
            }

            1 -> {
                view!!.findViewById<TextView>(R.id.tv_music_tel).isSelected = true
                view!!.findViewById<TextView>(R.id.tv_music_device).isSelected = false
                view!!.findViewById<ConstraintLayout>(R.id.cons_tel_pick).visibility = View.VISIBLE
                view!!.findViewById<RecyclerView>(R.id.recycler_device_pick_style).visibility = View.GONE
            }
        }
    }

    private fun showSelectColorDialog() {
        // A new dialog is built only when none is open, so repeated taps do not stack dialogs.
        if (selectColorDialog == null || selectColorDialog?.isShowing == false) {
            selectColorDialog = SelectColorDialog.Builder(requireContext())
                .setOnColorWheel(true)
                .setColorSelectListener(object : SelectColorDialog.OnColorSelecterListener {
                    override fun onSelectColor(selectColor: Int) {
                        // A picked color is only posted as a record-config event, and the dialog
                        // closes right after.
                        postRecordConfig(selectColor)
                        selectColorDialog?.dismiss()
                    }
                })
                .build()
            selectColorDialog?.setViewType(0)
            selectColorDialog?.show()
        }
    }

    /**
     * Declared as a property initializer so it is registered while the fragment is created.
     * registerForActivityResult has to be called before the fragment is started.
     */
    private val launcher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        if (it?.resultCode == Activity.RESULT_OK) {
            // Only a RESULT_OK result that contains a "colors" list updates the view model.
            // Cancelled results are ignored.
            it.data?.getParcelableArrayListExtra<ColourBean>("colors")?.let { list ->
                vm.updateColorModeLightColourList(list)
            }
        }
    }

    /**
     * Runs on the main thread because it touches views through updateSelectColor.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(musicValueEvent: MusicValueEvent) {
        // The HSV value goes to the device, and the RGB value drives the top background and the
        // local selection.
        vm.sendMusicColorToDevice(musicValueEvent.hsv)
        vm.updateTopBackground(musicValueEvent.rgb)
        updateSelectColor(musicValueEvent.rgb)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Matches the guarded registration in initData, so the fragment stops getting events once
        // it is destroyed.
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this)
    }
}
