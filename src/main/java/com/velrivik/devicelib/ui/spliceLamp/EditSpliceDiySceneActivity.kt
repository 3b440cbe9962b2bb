/*
 * Provides the screen for creating or editing a DIY lighting scene: one effect (style plus
 * parameter), a speed, up to ten colours and, for effect style 19, a direction and a shape.
 * initData loads an existing scene by diyId into sceneDetailBean, takes a copy and fills the
 * views, while initUi wires the adapters, drag helpers and click listeners. getEffectData turns
 * the current selections into the hex command effectStr and writes a matching SceneInfoBean list
 * into the copy. Preview and save send effectStr through SceneVM, and the save result closes the
 * screen after posting an event. Back-press compares the copy with the loaded scene to decide
 * whether to ask before leaving.
 */
package com.velrivik.devicelib.ui.spliceLamp

import android.app.Activity
import android.graphics.Rect
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.velrivik.base.BaseActivity
import com.velrivik.base.bean.XgEvent
import com.velrivik.base.constant.Constant
import com.velrivik.base.utils.DialogUtil
import com.velrivik.base.view.DialogCommonEntity
import com.velrivik.base.view.itemtouch.IItemTouchHelperAdapter
import com.velrivik.base.view.itemtouch.OnItemDragListener
import com.velrivik.base.view.itemtouch.SimpleItemTouchHelperCallback
import com.velrivik.base.view.selectColor.SelectColorDialog
import com.velrivik.devicelib.R
import com.velrivik.devicelib.adapter.DiyDirectionAdapter
import com.velrivik.devicelib.vm.SceneVM
import com.velrivik.lib.itv.Tools
import com.velrivik.tsmartlightlib.LightAttributeName
import com.velrivik.tsmartlightlib.LightBaseUtils
import com.velrivik.tsmartlightlib.BrideDexLight
import com.velrivik.tsmartlightlib.adapter.ICEffectAdapter
import com.velrivik.tsmartlightlib.adapter.MySingleColorAdapter
import com.velrivik.tsmartlightlib.dialog.ICEffectSelectDialog
import com.velrivik.tsmartlightlib.entity.ColourBean
import com.velrivik.tsmartlightlib.entity.ComponentEntity
import com.velrivik.tsmartlightlib.entity.ICEffectValue
import com.velrivik.tsmartlightlib.entity.SceneDetailBean
import com.velrivik.tsmartlightlib.entity.SceneInfoBean
import com.bridedex.device.BrideDexDevice
import java.util.Locale
import org.greenrobot.eventbus.EventBus

/**
 * Also acts as the drag listener for list rows, forwarding drag starts to mItemTouchHelper.
 */
class EditSpliceDiySceneActivity : BaseActivity<SceneVM>(), OnItemDragListener {
    /**
     * Settings for the "discard changes" prompt shown by onBackPressed; confirming dismisses the
     * dialog and finishes the activity.
     */
    private val exitDialogEntity = DialogCommonEntity()
    /**
     * Settings for the rename input dialog; confirming writes the trimmed input into tv_diy_name.
     */
    private val nameDialogEntity = DialogCommonEntity()
    /**
     * Selected effects shared by the effect dialog callback, ICEffectAdapter (which displays this
     * same list) and getEffectData; capped at one entry by the adapter.
     */
    private val effectList = ArrayList<ICEffectValue>()
    /**
     * Hex command last built by getEffectData; preview, save and the back-press check all read it,
     * so it is only current right after that call.
     */
    private var effectStr: String = ""
    /**
     * Working copy that save and the back-press check update; sceneDetailBean stays as loaded so
     * the name can be compared against it.
     */
    private var copySceneDetailBean: SceneDetailBean? = null
    private lateinit var colorAdapter: MySingleColorAdapter
    /**
     * The scene loaded for diyId, or a fresh SceneDetailBean when creating a new one.
     */
    private var sceneDetailBean: SceneDetailBean? = null
    private var mEffectSelectDialog: ICEffectSelectDialog? = null
    override fun getCenterLayoutId(): Int {
        return R.layout.activity_splice_edit_diy_scene
    }

    /**
     * Uses colorAdapter, which is lateinit and assigned in initUi, so initUi must already have
     * run.
     */
    override fun initData() {
        mTitleBar.setTitleText("DIY")
        // A diyId means edit mode: the delete icon appears and the scene is looked up in the local
        // temporary DIY list; if several entries share the id, the last one wins.
        val diyId = intent.getStringExtra("diyId")
        if (diyId != null) {
            mTitleBar.setRight1Drawable(R.drawable.diy_delete_icon)
            val localTempDiyScene = BrideDexLight.getInstance().localTempDiyScene
            localTempDiyScene?.forEach {
                if (it.id == diyId) {
                    sceneDetailBean = it
                }
            }
        }
        // The chunk shape starts selected, so a new style-19 effect is encoded as shape 1 unless
        // the user picks the side shape.
        findViewById<TextView>(R.id.tv_form_chunk).isSelected = true
        mEffectSelectDialog = ICEffectSelectDialog(this, 0)
        // The effect catalogue and vm.init are only set up when deviceId resolves to a known
        // device; otherwise the dialog keeps an empty list and setSceneView cannot match any
        // stored effect.
        val deviceId = intent.getStringExtra("deviceId")
        if (deviceId != null) {
            val device = BrideDexDevice.getInstance().getDeviceByDeviceId(deviceId)
            if (device != null) {
                mEffectSelectDialog?.setEffectList(
                    BrideDexLight.getInstance().getComponentDetailByIndex(
                        device.productId, LightAttributeName.DIY_effects.typeCmd
                    ) as MutableList<ComponentEntity.Value>
                )
                vm.init(this, device)
            }
        }
        // setSceneView must run after the dialog's effect list is filled, because it maps stored
        // style and parm values through that list.
        if (sceneDetailBean != null) {
            setSceneView(sceneDetailBean!!)
        } else {
            sceneDetailBean = SceneDetailBean()
            findViewById<TextView>(R.id.tv_effect_value).text =
                getString(R.string.device_fade)
            colorAdapter.updateList(ArrayList())
        }
        // The snapshot is taken after loading, so later edits go to the copy and sceneDetailBean
        // keeps the original name for onBackPressed.
        copySceneDetailBean = sceneDetailBean?.copy()
        mEffectSelectDialog?.setOnClickConfirmLister(object :
            ICEffectSelectDialog.OnClickConfirmLister {
            override fun onConfirm(
                editPosition: Int,
                value: ComponentEntity.Value?,
                subValue: ComponentEntity.Value?
            ) {
                // A valid editPosition replaces that entry; -1 (sent by the add button) or an
                // out-of-range index appends instead.
                if (editPosition > -1 && effectList.size > editPosition) {
                    effectList[editPosition] = ICEffectValue(value, subValue)
                } else {
                    effectList.add(ICEffectValue(value, subValue))
                }
                // Only style 19 shows the direction/shape group. Its direction options are the
                // children of the first child of the chosen parameter, and the grid gets one
                // column per option, so three options give a 3-column row.
                if (value?.value == 19) {
                    findViewById<Group>(R.id.guideline_form).visibility = View.VISIBLE
                    subValue?.subValue?.get(0)?.subValue?.run {
                        val layoutManager = GridLayoutManager(this@EditSpliceDiySceneActivity, this.size)
                        findViewById<RecyclerView>(R.id.recycler_direction).layoutManager =
                            layoutManager
                        val directionAdapter =
                            DiyDirectionAdapter(this@EditSpliceDiySceneActivity, false, this)
                        findViewById<RecyclerView>(R.id.recycler_direction).adapter =
                            directionAdapter
                    }
                } else {
                    findViewById<Group>(R.id.guideline_form).visibility = View.GONE
                }
                // Refreshes position 0 only, which is enough while the adapter holds at most one
                // effect.
                val adapter = findViewById<RecyclerView>(R.id.rv_effect).adapter
                adapter?.notifyItemChanged(0)
            }
        })
        exitDialogEntity.title = getString(R.string.device_list_exit_group_edit_tips)
        exitDialogEntity.leftBtnText = getString(R.string.common_string_cancel)
        exitDialogEntity.rightBtnText = getString(R.string.common_text_confirm)
        exitDialogEntity.rightClick = View.OnClickListener { _ ->
            DialogUtil.dismissDialog()
            finish()
        }
    }

    /**
     * Fills the views from a stored scene. The name is always shown. An empty or null
     * sceneInfoList stops here and leaves effects and colours untouched.
     */
    private fun setSceneView(sceneDetailBean: SceneDetailBean) {
        findViewById<TextView>(R.id.tv_diy_name).text = sceneDetailBean.sceneName
        if ((sceneDetailBean.sceneInfoList?.size ?: 0) == 0) {
            return
        }
        if (sceneDetailBean.sceneInfoList!!.size > 1) {
            findViewById<TextView>(R.id.tv_effect_value).text =
                getString(R.string.device_combo)
            findViewById<RecyclerView>(R.id.rv_effect).visibility = View.VISIBLE
        }
        // Each stored entry is matched by style against the dialog's catalogue and then by parm
        // against that style's sub-values. Entries with no match in either step are dropped.
        sceneDetailBean.sceneInfoList?.forEach { sceneInfo ->
            val valueList =
                mEffectSelectDialog?.effectList?.filter { value ->
                    value.value == sceneInfo.style
                }
            if (!valueList.isNullOrEmpty()) {
                val subValueList = valueList[0].subValue?.filter {
                    it.value == sceneInfo.parm
                }

                if (!subValueList.isNullOrEmpty()) {
                    effectList.add(ICEffectValue(valueList[0], subValueList[0]))
                }
            }
        }
        findViewById<RecyclerView>(R.id.rv_effect).adapter?.notifyDataSetChanged()
        // Speed, shape, direction and colours come from the first entry only, mirroring
        // getEffectData, which writes the same speed and colours into every entry.
        val sceneInfoBean = sceneDetailBean.sceneInfoList!![0]
        findViewById<AppCompatSeekBar>(R.id.seekbar_speed).progress = sceneInfoBean.speed
        findViewById<TextView>(R.id.tv_speed_value).text = String.format(
            Locale.getDefault(),
            "%d%%",
            sceneInfoBean.speed
        )
        if (sceneInfoBean.style == 19) {
            findViewById<Group>(R.id.guideline_form).visibility = View.VISIBLE
            // Reads the catalogue again by the ViewModel's device product id; an empty id is
            // passed when the device is unknown.
            val effectValueList = (BrideDexLight.getInstance().getComponentDetailByIndex(
                vm.mtsDevice?.productId ?: "",
                LightAttributeName.DIY_effects.typeCmd
            ) as MutableList<ComponentEntity.Value>).filter {
                it.value == 19
            }
            // Shape 2 selects the side button and 1 the chunk button, the same codes getEffectData
            // writes. Any other value leaves both unselected, and getEffectData would then encode
            // shape 2.
            findViewById<TextView>(R.id.tv_form_side).isSelected = sceneInfoBean.shape == 2
            findViewById<TextView>(R.id.tv_form_chunk).isSelected = sceneInfoBean.shape == 1
            if (effectValueList.isNotEmpty()) {
                val parmList = effectValueList[0].subValue?.filter {
                    it.value == sceneInfoBean.parm
                }
                if (!parmList.isNullOrEmpty()) {
                    //方向
                    parmList[0].subValue?.filter {
                        // Unlike the dialog callback, which takes the first child, this picks the
                        // child whose valueCn is "direction" and builds the direction grid from
                        // its sub-values with the stored direction preselected.
                        it.valueCn == "direction"
                    }?.run {
                        if (this.isNotEmpty()) {
                            //方向下拉列表
                            val direction = this[0].subValue
                            direction?.run {
                                findViewById<RecyclerView>(R.id.recycler_direction).layoutManager =
                                    GridLayoutManager(this@EditSpliceDiySceneActivity, this.size)
                                val directionAdapter = DiyDirectionAdapter(this@EditSpliceDiySceneActivity, false, this)
                                findViewById<RecyclerView>(R.id.recycler_direction).adapter =
                                    directionAdapter
                                directionAdapter.selectDirection = sceneInfoBean.direction
                            }
                        }
                    }
                }

            }
        }
        // The stored color1 string is parsed back into colour beans, so it must keep the "00"+hex,
        // comma-separated form that getEffectData writes.
        colorAdapter.updateList(LightBaseUtils.colorStrToColorBean(sceneInfoBean.color1))
    }

    override fun initUi() {
        findViewById<TextView>(R.id.tv_effect_value).visibility = View.GONE
        findViewById<RecyclerView>(R.id.rv_effect).visibility = View.VISIBLE
        nameDialogEntity.title = getString(R.string.smart_scene_name)
        nameDialogEntity.leftBtnText = getString(R.string.common_string_cancel)
        nameDialogEntity.rightBtnText = getString(R.string.common_text_confirm)
        nameDialogEntity.inputHint = getString(R.string.device_list_input_char)
        nameDialogEntity.inputClick = object: DialogCommonEntity.OnInputClickListener {
            override fun onLeft(input: Any?) {
                DialogUtil.dismissDialog()
            }

            override fun onRight(input: Any?) {
                findViewById<TextView>(R.id.tv_diy_name).text = (input.toString().trim())
                DialogUtil.dismissDialog()
            }
        }
        findViewById<AppCompatSeekBar>(R.id.seekbar_speed).setOnSeekBarChangeListener(object :
            SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(
                seekBar: SeekBar,
                progress: Int,
                fromUser: Boolean
            ) {
                // Only presses update the label; setSceneView sets the label itself when it
                // changes progress from code.
                if (seekBar.isPressed) {
                    findViewById<TextView>(R.id.tv_speed_value).text =
                        String.format(Locale.getDefault(), "%d%%", progress)
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {

            }

        })
        findViewById<RecyclerView>(R.id.recycler_colour).layoutManager = GridLayoutManager(this, 6)
        // Caps the palette at ten colours. The colour list also gets its own drag helper further
        // down.
        colorAdapter = MySingleColorAdapter(this, true, 0)
        colorAdapter.setMaxColor(10)
        findViewById<RecyclerView>(R.id.recycler_colour).adapter = colorAdapter
        colorAdapter.setListener(object : MySingleColorAdapter.OnItemClickListener {
            override fun selectColor(color: ColourBean) {

            }

            override fun addColor() {
                // Requests the saved colour list; the answer arrives through
                // colorModeLightColourListLiveData and opens the picker in showSelectColorDialog.
                vm.colorModeLightColourList()
            }

            override fun editColor(position: Int, color: ColourBean) {

            }

            override fun setDefaultColor() {

            }

            override fun colorSizeChange(size: Int) {
                // 少于30个颜色时可编辑
                colorAdapter.setEdit(size < 30)
                colorAdapter.notifyDataSetChanged()
            }

        })

        findViewById<RecyclerView>(R.id.rv_effect).layoutManager = GridLayoutManager(this, 3)
        val adapter = ICEffectAdapter(this, effectList)
        // One effect at most, so the encoded command's effect count is 0 or 1 in practice.
        adapter.setMaxDataSize(1)
        // Tapping an effect reopens the dialog at that index so onConfirm replaces it rather than
        // appending.
        adapter.setMShowSelectEffectListener { i, effectValue ->
            if (effectValue.value.value == 19) {
                findViewById<Group>(R.id.guideline_form).visibility = View.VISIBLE
            } else {
                findViewById<Group>(R.id.guideline_form).visibility = View.GONE
            }
            mEffectSelectDialog?.show(
                i, i == 0 && effectList.size == 1
            )
            mEffectSelectDialog?.setSelectEffect(effectValue)
        }
        adapter.setMremoveDataListener {

        }
        findViewById<RecyclerView>(R.id.rv_effect).adapter = adapter
        findViewById<RecyclerView>(R.id.rv_effect).addItemDecoration(object :
            RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                super.getItemOffsets(outRect, view, parent, state)
                // Four dp of space on the left and right of every effect cell.
                outRect.left = resources.getDimensionPixelSize(R.dimen.dp4)
                outRect.right = resources.getDimensionPixelSize(R.dimen.dp4)
            }
        })
        val callback: ItemTouchHelper.Callback =
            SimpleItemTouchHelperCallback(adapter as IItemTouchHelperAdapter, true)
        val itemTouchHelper = ItemTouchHelper(callback)
        itemTouchHelper.attachToRecyclerView(findViewById(R.id.rv_effect))
        // Both branches open the dialog with index -1, so a confirmed choice is appended.
        adapter.setMAddEffectListener {
            if (it > 0) {
                mEffectSelectDialog?.show(-1, false)
            } else {
                mEffectSelectDialog?.show(-1, false)
            }
        }

        // Only the colour list's helper is stored in mItemTouchHelper, so drag requests reaching
        // onDrag are started through it.
        val callback1: ItemTouchHelper.Callback =
            SimpleItemTouchHelperCallback(colorAdapter as IItemTouchHelperAdapter, true)
        mItemTouchHelper = ItemTouchHelper(callback1)
        mItemTouchHelper?.attachToRecyclerView(findViewById<RecyclerView>(R.id.recycler_colour))
        initListener()
    }

    private fun initListener() {
        findViewById<View>(R.id.view_name).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_preview).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_save).setOnClickListener(this)
        mTitleBar.tv_right1?.setOnClickListener(this)
        findViewById<FrameLayout>(R.id.btn_collect).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_form_chunk).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_form_side).setOnClickListener(this)
    }

    /**
     * A non-null save result other than -100 is passed to useScene with the current effectStr. Any
     * non-null result then posts EVENT_ACTION_FOR_DIY_EDIT and closes the screen.
     */
    override fun initLiveData() {
        vm.saveSceneResultLV.observe(this) {
            if (it != null) {
                if (it != -100) {
                    vm.useScene(effectStr, it)
                }
                val xgEvent =
                    XgEvent()
                xgEvent.setAction(Constant.EVENT_ACTION_FOR_DIY_EDIT)
                EventBus.getDefault().post(xgEvent)
                finish()
            }
        }

        vm.colorModeLightColourListLiveData.observe(this) {
            showSelectColorDialog(it)
        }

        // A successful favourite-colour add shows a toast and marks the result RESULT_OK with the
        // original intent.
        vm.colorModeLightColourAddLiveData.observe(this) {
            if (it != null) {
                playToast(getString(R.string.net_add_success))
                setResult(Activity.RESULT_OK, intent)
            }
        }
    }

    override fun onClick(v: View) {
        super.onClick(v)
        // Each branch compares the clicked view with a fresh findViewById lookup, so it matches by
        // view identity.
        when (v) {
            findViewById<View>(R.id.view_name) -> {
                nameDialogEntity.input = findViewById<TextView>(R.id.tv_diy_name).text.toString()
                DialogUtil.showCommonInputDialog(this, nameDialogEntity)
            }
            findViewById<TextView>(R.id.tv_preview) -> {
                // getEffectData(true) rebuilds effectStr and reports missing effects or colours
                // with a toast; it returns false only when there is no effect or no colour.
                if (getEffectData(true)) {
                    vm.previewScene(effectStr, null)
                    playToast(getString(R.string.device_sended))
                }
            }
            findViewById<TextView>(R.id.tv_save) -> {
                // Rename trims its input, so a blank name also ends up empty and blocks saving
                // here.
                if (findViewById<TextView>(R.id.tv_diy_name).text.toString()
                        .isEmpty()
                ) {
                    playToast(getString(R.string.smart_edit_scene_name_hint))
                    return
                }
                copySceneDetailBean?.sceneName =
                    findViewById<TextView>(R.id.tv_diy_name).text.toString()
                if (getEffectData(true)) vm.saveScene(copySceneDetailBean, effectStr)
            }
            findViewById<FrameLayout>(R.id.btn_collect) -> {
                // Favourites are full at 30 or more entries. An empty selection is rejected before
                // anything is sent.
                if (vm.colorModeLightColourListLiveData.value?.size ?: 0 >= 30) {
                    playToast(getString(R.string.device_favorites_full))
                } else if (colorAdapter.data.isEmpty()) {
                    playToast(getString(R.string.device_no_color_selected))
                } else {
                    val colors: MutableList<Int> = java.util.ArrayList<Int>()
                    for (colourBean in colorAdapter.data) {
                        // The AND with 0x00ffffff keeps only the low 24 bits, e.g. 0xFF112233
                        // becomes 0x112233.
                        colors.add(colourBean.colourValue.toInt() and 0x00ffffff)
                    }
                    vm.colorModeLightColourAdd(colors, true)
                }
            }
            mTitleBar.tv_right1 -> {
                // Relies on the delete icon only being set in edit mode, where sceneDetailBean is
                // the loaded scene.
                sceneDetailBean!!.id?.let { vm.deleteDiy(it) }
            }
            // The two form buttons act as a pair: selecting one deselects the other. getEffectData
            // reads the chunk button to choose shape 1 or 2.
            findViewById<TextView>(R.id.tv_form_chunk) -> {
                findViewById<TextView>(R.id.tv_form_chunk).isSelected = true
                findViewById<TextView>(R.id.tv_form_side).isSelected = false
            }
            findViewById<TextView>(R.id.tv_form_side) -> {
                findViewById<TextView>(R.id.tv_form_chunk).isSelected = false
                findViewById<TextView>(R.id.tv_form_side).isSelected = true
            }
        }
    }

    private var selectColorDialog: SelectColorDialog? = null
    /**
     * The picker is built only when none is showing, so repeated list results do not stack
     * dialogs. The saved colours are passed in as integers parsed from their colourValue strings.
     */
    private fun showSelectColorDialog(list: List<ColourBean>?) {
        val colorList = ArrayList<Int>()
        list?.let {
            it.forEach { item ->
                colorList.add(item.colourValue.toInt())
            }
        }
        if (selectColorDialog == null || !selectColorDialog!!.isShowing) {
            selectColorDialog =
                SelectColorDialog.Builder(this@EditSpliceDiySceneActivity).setOnColorWheel(false)
                    .setColors(colorList).setColorSelectListener(object :
                        SelectColorDialog.OnColorSelecterListener {
                        override fun onSelectColor(color: Int) {
                            selectColorDialog?.dismiss()
                            // A picked colour is rejected with a toast if the palette already has
                            // it. Otherwise it is appended, with the current palette size as its
                            // index.
                            if (vm.isExistColor(
                                    colorAdapter.data.toMutableList(),
                                    color
                                )
                            ) {
                                playToast(getString(R.string.device_color_already_exists))
                            } else {
                                colorAdapter.addColor(ColourBean(color.toString(), colorAdapter.data.size))
                            }
                        }

                    }).build().apply {
                        selectColorDialog = this
                    }
            selectColorDialog?.show()
        }
    }

    /**
     * 获取特效参数转成字符串
     */
    private fun getEffectData(toast: Boolean): Boolean {
        // Builds the command as one count byte followed by one block per effect. Each block holds
        // speed, style, parm, colour count, 4 bytes per colour, a zero colour2 count, 255,
        // direction and shape, which is colorData.size + 8 bytes. With two colours and one effect
        // that is 1 + 16 = 17 bytes.
        if (effectList.isEmpty()) {
            if (toast) playToast(getString(R.string.device_select_at_least_effect))
            return false
        }
        val sceneList = ArrayList<SceneInfoBean>()
        val color = colorAdapter.hexColorData
        // When toast is false, an empty palette does not stop the build and yields a colour count
        // of 0 with no colour bytes.
        if (color.isEmpty() && toast) {
            playToast(getString(R.string.device_select_at_least_color))
            return false
        }
        // 存储到颜色数组
        val stringBuffer = StringBuffer()
        val colorData = ByteArray(color.size * 4)
        var position = 0
        // Each hex colour gets a "00" prefix and entries are joined by commas, e.g. FF0000 and
        // 00FF00 give "00FF0000,0000FF00". That text is stored as color1, and the comma-free form
        // becomes the colour bytes.
        for (i in color) {
            stringBuffer.append("00").append(i)
            if (position != color.size - 1) {
                stringBuffer.append(",")
            }
            position++
        }
        if (stringBuffer.isNotEmpty()) {
            val temp = stringBuffer.toString().replace(",", "")
            // Copies exactly color.size * 4 bytes, so the comma-free hex text must yield at least
            // that many, one four-byte group per colour.
            System.arraycopy(
                Tools.hexStringToBytes(temp), 0,
                colorData, 0, color.size * 4
            )
        }

        var startIndex = 0
        val byteCommand =
            ByteArray((colorData.size + 8) * effectList.size + 1)
        byteCommand[startIndex] = effectList.size.toByte()
        startIndex += 1
        for (effect in effectList) {
            val sceneInfoBean = SceneInfoBean()
            // Every effect block gets the same current speed and palette; only style and parm
            // differ per effect.
            val speed = findViewById<AppCompatSeekBar>(R.id.seekbar_speed).progress
            sceneInfoBean.speed = speed
            byteCommand[startIndex] = speed.toByte()
            startIndex += 1
            effect.value?.value?.let {
                sceneInfoBean.style = it
            }
            // A missing value or subValue leaves the SceneInfoBean default in place, and that
            // default is what gets encoded.
            byteCommand[startIndex] = sceneInfoBean.style.toByte()
            startIndex += 1
            effect.subValue?.value?.let {
                sceneInfoBean.parm = it
            }
            byteCommand[startIndex] = sceneInfoBean.parm.toByte()

            startIndex += 1
            sceneInfoBean.color1Number = color.size
            byteCommand[startIndex] = sceneInfoBean.color1Number.toByte()
            startIndex += 1
            sceneInfoBean.color1 = stringBuffer.toString()
            System.arraycopy(
                colorData,
                0,
                byteCommand,
                startIndex,
                colorData.size
            )
            startIndex += colorData.size
            sceneInfoBean.color2Number = 0
            byteCommand[startIndex] = 0
            startIndex += 1
            sceneInfoBean.tempValue = 255
            byteCommand[startIndex] = 255.toByte()
            startIndex += 1
            // The direction and shape fields are decided by the first effect, not the current one.
            // For style 19 they come from the direction grid and the form buttons, which requires
            // a DiyDirectionAdapter on recycler_direction; either onConfirm or setSceneView must
            // have set it up. Other styles write a fixed 0 and 1.
            if (effectList.isNotEmpty() && effectList[0].value.value == 19) {
                val direction =
                    (findViewById<RecyclerView>(R.id.recycler_direction).adapter as
                            DiyDirectionAdapter).selectDirection
                sceneInfoBean.direction = direction
                byteCommand[startIndex] = direction.toByte()
                startIndex += 1
                val shape =
                    if (findViewById<TextView>(R.id.tv_form_chunk).isSelected) 1 else 2
                sceneInfoBean.shape = shape
                byteCommand[startIndex] = shape.toByte()
                startIndex += 1
            } else {
                byteCommand[startIndex] = 0
                startIndex += 1
                byteCommand[startIndex] = 1
                startIndex += 1
            }
            sceneList.add(sceneInfoBean)
        }
        val s = Tools.bytesToHexString(byteCommand)

        // Replaces the copy's info list, so saving and the back-press check both see the latest
        // selections.
        effectStr = s
        copySceneDetailBean?.sceneInfoList = sceneList
        return true
    }

    private var mItemTouchHelper: ItemTouchHelper? = null
    override fun onDrag(holder: RecyclerView.ViewHolder) {
        mItemTouchHelper?.startDrag(holder)
    }

    /**
     * Refreshes effectStr and the copy without toasts, then decides whether anything changed. A
     * new scene counts as changed if the copy has a command, any colour is chosen or the speed is
     * not 50. An edited scene counts as changed if the name differs or the stored command differs
     * from the one vm.getCommand builds from effectStr.
     */
    override fun onBackPressed() {
        var hasChange = false
        getEffectData(false)
        copySceneDetailBean?.sceneName = findViewById<TextView>(R.id.tv_diy_name).text.toString()
        val diyId = intent.getStringExtra("diyId")
        if (diyId.isNullOrEmpty()) {
            if (!TextUtils.isEmpty(copySceneDetailBean?.command)) {
                hasChange = true
            } else {
                if (!colorAdapter.data.isEmpty()) {
                    hasChange = true
                } else {
                    if (findViewById<AppCompatSeekBar>(R.id.seekbar_speed).progress != 50) {
                        hasChange = true
                    }
                }
            }
        } else {
            if (copySceneDetailBean?.sceneName != sceneDetailBean?.sceneName) {
                hasChange = true
            } else if (!TextUtils.isEmpty(copySceneDetailBean?.command)) {
                if (copySceneDetailBean?.command != vm.getCommand(copySceneDetailBean!!.sceneId, effectStr)) {
                    hasChange = true
                }
            }
        }

        // Any change asks for confirmation through exitDialogEntity; otherwise the screen closes
        // straight away.
        if (hasChange) {
            DialogUtil.showCommonTipDialog(
                this, exitDialogEntity
            )
        } else {
            finish()
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the ViewModel's hold on this activity after the base cleanup.
        vm.release(this)
    }
}
