/*
 * Lets the user build or edit one light action and return it as a DeviceCmdBean: power on or off,
 * plus one mode (colour temperature, colour, preset scene or a DIY effect combination) and
 * brightness. initData restores a passed-in bean into the widgets, initUi wires the listeners and
 * the colour and effect lists, and initLiveData reacts to scene and palette lists loaded by
 * GroupDetailsVM. The four mode checkboxes are kept mutually exclusive by setCheckStatus;
 * colorValue, effectList and sceneId are shared between the pickers and saveAction. saveAction
 * turns the widget state into a JSON list of TSAttribute, stores it in the bean's command and
 * finishes with RESULT_OK.
 */
package com.velrivik.smartlib.ui.action

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.Rect
import android.text.TextUtils
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.SeekBar
import android.widget.TextView

import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

import com.velrivik.base.BaseActivity
import com.bridedex.core.utils.GsonUtils
import com.velrivik.base.utils.ColorUtils
import com.velrivik.base.view.CircleView
import com.velrivik.base.view.itemtouch.IItemTouchHelperAdapter
import com.velrivik.base.view.itemtouch.SimpleItemTouchHelperCallback
import com.velrivik.base.view.selectColor.SelectColorDialog
import com.velrivik.lib.itv.Tools
import com.velrivik.smartlib.R
import com.velrivik.smartlib.dialog.GroupSelectSceneDialog
import com.velrivik.smartlib.vm.group.GroupDetailsVM
import com.velrivik.tsmartlightlib.LightAttributeName
import com.velrivik.tsmartlightlib.LightBaseUtils
import com.velrivik.tsmartlightlib.adapter.EffectAdapter
import com.velrivik.tsmartlightlib.adapter.MySingleColorAdapter
import com.velrivik.tsmartlightlib.dialog.EffectSelectDialog
import com.velrivik.tsmartlightlib.entity.ColourBean
import com.velrivik.tsmartlightlib.entity.DeviceCmdBean
import com.velrivik.tsmartlightlib.entity.SceneDetailBean
import com.velrivik.tsmartlightlib.entity.SceneInfoBean
import com.bridedex.core.BrideDexLanguage
import com.bridedex.core.constant.DataTypeEnum
import com.bridedex.core.entity.Languages
import com.bridedex.core.entity.TSAttribute
import com.bridedex.core.entity.TSDevice

import java.util.Locale

class LightSelectActionActivity : BaseActivity<GroupDetailsVM>() {
    /**
     * Intent key for the TSDevice whose action is being built; when present, initData starts from
     * a fresh bean for that device.
     */
    private val PARAM = "device"
    /**
     * Intent key used both to read the bean being edited and to return the saved bean, so the
     * caller reads the result under the same key.
     */
    private val PARAM1 = "cmdBean"
    private var tsDevice: TSDevice? = null
    private var cmdBean: DeviceCmdBean? = null
    private lateinit var colorAdapter: MySingleColorAdapter
    private var selectColorDialog: SelectColorDialog? = null
    private var selectTempDialog: SelectColorDialog? = null
    private var mEffectSelectDialog: EffectSelectDialog? = null
    /**
     * Serializes the attribute list built in saveAction into cmdBean.command.
     */
    val mGson = GsonUtils.builder()
    /**
     * DIY id restored from an existing action; saveAction writes it into the diy_id attribute.
     */
    private var sceneId: String = ""
    /**
     * Effect names of the DIY combination; the same list is given to EffectAdapter in initUi, and
     * every change is followed by notifyDataSetChanged on rv_effect.
     */
    private var effectList = mutableListOf<String>()
    /**
     * Hex string of the DIY payload built by getEffectData, sent as the DIY effect attribute.
     */
    private var effectStr = ""
    /**
     * Holds whichever temperature or colour value was picked last; saveAction reads it for both
     * modes, so picking one overwrites the other.
     */
    private var colorValue = 0
    /**
     * Routes a pick from the colour dialog: true adds it to the DIY colour list, false makes it
     * the single action colour.
     */
    private var isDiyAddColor = false
    private var selectSceneDialog: GroupSelectSceneDialog? = null
    /**
     * Scene matching cmdBean.sceneId, found in the loaded scene list; used when the dialog has no
     * new pick.
     */
    private var selectScene: SceneDetailBean? = null
    /**
     * SceneInfoBean entries rebuilt by getEffectData and stored as cmdBean.diyInfoList on a DIY
     * save.
     */
    val effectArrayList = arrayListOf<SceneInfoBean>()
    private var mItemTouchHelper: ItemTouchHelper? = null

    override fun getCenterLayoutId() = R.layout.activity_group_select_action

    override fun initData() {
        // If a device extra is given, the bean read next is replaced below, so a device extra
        // starts a new action rather than editing one.
        tsDevice = intent.getParcelableExtra(PARAM)
        cmdBean = intent.getParcelableExtra(PARAM1)
        tsDevice?.let {
            cmdBean = DeviceCmdBean().also { bean ->
                bean.deviceId = it.id
                bean.mac = it.extAddr
                bean.uid = it.gatewayUid
                bean.lineType = it.lineType
            }
        }
        // Restore order: a non-empty DIY list wins, then a scene name, and only then the plain
        // attributes; each earlier branch ends with return@let.
        cmdBean?.let {
            //diy
            if (it.diyInfoList.isNotEmpty()) {
                setCheckStatus(3)

                if (it.diyInfoList.size == 0) return@let
                // More than one DIY entry means a combination, so the label shows the combo text
                // and the effect grid is shown.
                if (it.diyInfoList.size > 1) {
                    findViewById<TextView>(R.id.tv_effect_value).text = getString(R.string.device_combo)
                    findViewById<RecyclerView>(R.id.rv_effect).visibility = View.VISIBLE
                }

                it.diyInfoList.forEach { info ->
                    effectList.add(LightBaseUtils.getEffectStringByValue(info.style))
                }
                findViewById<RecyclerView>(R.id.rv_effect).adapter?.notifyDataSetChanged()

                // Speed and colours are read from the first entry only, since the combination
                // shares one speed and one colour list.
                val info = it.diyInfoList[0]
                if (it.diyInfoList.size == 1) {
                    findViewById<TextView>(R.id.tv_effect_value).text = LightBaseUtils.getEffectStringByValue(info.style)
                }
                //speed
                findViewById<AppCompatSeekBar>(R.id.seekbar_speed).progress = info.speed
                // Written here directly because the speed listener only updates the label while
                // the seek bar is pressed.
                findViewById<TextView>(R.id.tv_speed_value).text = String.format(Locale.getDefault(), "%d%%", info.speed)

                //color
                colorAdapter.updateList(LightBaseUtils.colorStrToColorBean(info.color1))

                // A null sceneId becomes an empty string.
                sceneId = it.sceneId?.toString() ?: ""
                return@let
            }
            //fix scene
            if (!TextUtils.isEmpty(it.sceneName)) {
                findViewById<CheckBox>(R.id.iv_scene_selector).isChecked = true
                // Chinese app language shows sceneName; any other language shows enName.
                findViewById<TextView>(R.id.tv_scene_name).text =
                    if (BrideDexLanguage.getInstance().appLanguage == Languages.CHINESE) it.sceneName
                    else it.enName

                return@let
            }

            //status
            it.attributeList.forEach { attr ->
                when (attr.i) {
                    1 -> {
                        findViewById<RadioGroup>(R.id.rg_switch).check(if (attr.asBool) R.id.rb_on else R.id.rb_off)
                    }
                    12 -> {
                        findViewById<CheckBox>(R.id.iv_temp_selector).isChecked = true
                        findViewById<TextView>(R.id.tv_temp_value).text = "${attr.asUnsignedInt}%"
                        colorValue = attr.asUnsignedInt.toInt()
                    }
                    7 -> {
                        findViewById<AppCompatSeekBar>(R.id.seekbar_light).progress = attr.asUnsignedByte
                        findViewById<TextView>(R.id.tv_light_value).text = "${findViewById<AppCompatSeekBar>(R.id.seekbar_light).progress}%"
                    }
                    6 -> {
                        findViewById<CheckBox>(R.id.iv_colour_selector).isChecked = true
                        //color
                        colorValue = attr.asUnsignedInt.toInt()
                        // A value of -1 leaves the colour circle unchanged; otherwise it is
                        // converted to a hex RGB string and parsed with a leading "#".
                        if (colorValue != -1) {
                            val strColor = ColorUtils.intColorToHexRGB(colorValue)
                            findViewById<CircleView>(R.id.color_circleView).setCircleBackGroundColor(Color.parseColor("#$strColor"))
                        }
                    }
                }
            }
        }

        // The result arrives through sceneListLV; until then selectSceneDialog is null and the
        // scene row does nothing when tapped.
        vm.getSceneList("")
        mEffectSelectDialog = EffectSelectDialog(this, 0)

        mEffectSelectDialog!!.setOnClickConfirmLister(object : EffectSelectDialog.OnClickConfirmLister {
            override fun onConfirm(selet: Int, effect: String) {
                // When the dialog reports showCombo, the pick replaces the effect label and the
                // grid is shown only for selection 3; otherwise the pick is appended as another
                // effect of the combination.
                if (mEffectSelectDialog != null && mEffectSelectDialog!!.showCombo) {
                    findViewById<TextView>(R.id.tv_effect_value).text = effect
                    if (selet == 3) {
                        findViewById<RecyclerView>(R.id.rv_effect).visibility = View.VISIBLE
                    } else {
                        findViewById<RecyclerView>(R.id.rv_effect).visibility = View.GONE
                    }
                } else {
                    effectList.add(effect)
                    findViewById<RecyclerView>(R.id.rv_effect).adapter?.notifyDataSetChanged()
                }
            }
        })
    }

    override fun initUi() {
        mTitleBar.setTitleText(getString(R.string.smart_selector_device_action))

        findViewById<TextView>(R.id.tv_save).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_diy).setOnClickListener(this)
        findViewById<View>(R.id.view_effect).setOnClickListener(this)

        findViewById<TextView>(R.id.tv_temp).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_colour).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_scene).setOnClickListener(this)

        // The brightness and mode section is visible only while the switch is on.
        findViewById<RadioGroup>(R.id.rg_switch).setOnCheckedChangeListener { _, checkedId ->
            findViewById<ConstraintLayout>(R.id.con_other_light).visibility =
                if (checkedId == R.id.rb_on) View.VISIBLE
                else View.GONE
        }

        findViewById<AppCompatSeekBar>(R.id.seekbar_light).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                findViewById<TextView>(R.id.tv_light_value).text = "${progress}%"
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
            }
        })

        findViewById<AppCompatSeekBar>(R.id.seekbar_speed).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Checking isPressed skips updates from code, such as the progress restored in
                // initData, so the label set there is kept.
                if (seekBar.isPressed) {
                    findViewById<TextView>(R.id.tv_speed_value).text = "${progress}%"
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
            }
        })

        //color recycler
        findViewById<RecyclerView>(R.id.recycler_colour).layoutManager = GridLayoutManager(this, 6)
        colorAdapter = MySingleColorAdapter(
            this,
            true,
            0
        )
        colorAdapter.setMaxColor(10)
        findViewById<RecyclerView>(R.id.recycler_colour).adapter = colorAdapter
        colorAdapter.setListener(object : MySingleColorAdapter.OnItemClickListener {
            // The same palette request as the colour row, but isDiyAddColor makes the pick join
            // the DIY list.
            override fun addColor() {
                isDiyAddColor = true
                vm.colorModeLightColourList()
            }

            override fun editColor(position: Int, color: ColourBean) {

            }

            override fun setDefaultColor() {

            }

            override fun selectColor(color: ColourBean) {

            }

            override fun colorSizeChange(num: Int) {
                // Editing stays enabled while fewer than 30 colours are in the list.
                colorAdapter.setEdit(num < 30)
                colorAdapter.notifyDataSetChanged()
            }
        })

        //effect
        findViewById<RecyclerView>(R.id.rv_effect).layoutManager = GridLayoutManager(this, 3)
        val effectAdapter = EffectAdapter(this, effectList)
        findViewById<RecyclerView>(R.id.rv_effect).adapter = effectAdapter
        // Adds 8dp on the left and right of each effect cell.
        findViewById<RecyclerView>(R.id.rv_effect).addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                super.getItemOffsets(outRect, view, parent, state)
                outRect.left = resources.getDimensionPixelSize(R.dimen.dp8)
                outRect.right = resources.getDimensionPixelSize(R.dimen.dp8)
            }
        })
        effectAdapter.setMAddEffectListener(object : EffectAdapter.AddEffectListener {
            override fun addEffect() {
                // Opens the effect dialog with false, so its confirm adds an effect to the list
                // instead of replacing the label.
                mEffectSelectDialog?.show(false)
            }
        })

        // Lets the user drag entries of the DIY colour list; the touch callback acts on
        // colorAdapter.
        val simpleItemTouchHelperCallback =
            SimpleItemTouchHelperCallback(
                colorAdapter as IItemTouchHelperAdapter,
                true
            )
        mItemTouchHelper = ItemTouchHelper(simpleItemTouchHelperCallback)
        mItemTouchHelper!!.attachToRecyclerView(findViewById<RecyclerView>(R.id.recycler_colour))
    }

    override fun initLiveData() {
        // A null list is ignored; otherwise the restored scene is looked up before the dialog is
        // built, so the dialog opens with it selected.
        vm.sceneListLV.observe(this) {
            if (it != null) {
                // Fixed scenes are searched before DIY scenes; a match in the DIY list overwrites
                // one from the fixed list.
                getSelectScene(it.fixList)
                getSelectScene(it.diyList)
                selectSceneDialog = GroupSelectSceneDialog(this, it, selectScene)
                selectSceneDialog!!.setOnClickConfirmLister(object : GroupSelectSceneDialog.OnClickConfirmLister {
                    override fun onConfirm(bean: SceneDetailBean?) {
                        if (bean != null) {
                            findViewById<TextView>(R.id.tv_scene_name).text =
                                if (BrideDexLanguage.getInstance().appLanguage == Languages.CHINESE) bean.sceneName else bean.enName
                            // Picking a scene clears the temperature label and the colour circle
                            // so only the scene row shows a value.
                            setCheckStatus(2)
                            findViewById<TextView>(R.id.tv_temp_value).text = ""
                            findViewById<CircleView>(R.id.color_circleView).setCircleBackGroundColor(0)
                        }
                    }
                })
            }
        }
        vm.colorModeLightColourListLiveData.observe(this) {
            showSelectColorDialog(it)
        }
        vm.warmModeLightColourListLiveData.observe(this) {
            showSelectTempDialog(it)
        }
    }

    private fun getSelectScene(sceneList: MutableList<SceneDetailBean>) {
        // Compares the scene id as a string with cmdBean.sceneId; a null bean matches nothing.
        sceneList.filter {
            return@filter it.sceneId.toString() == cmdBean?.sceneId
        }.also {
            if (it.isNotEmpty()) {
                selectScene = it[0]
                findViewById<TextView>(R.id.tv_scene_name).text =
                    if (BrideDexLanguage.getInstance().appLanguage == Languages.CHINESE) selectScene?.sceneName else selectScene?.enName
            }
        }
    }

    override fun onClick(v: View) {
        super.onClick(v)
        // when(v) compares the clicked view with each looked-up view, so each row needs its own
        // id.
        when (v) {
            findViewById<TextView>(R.id.tv_temp) -> {
                vm.warmModeLightColourList()
            }
            findViewById<TextView>(R.id.tv_colour) -> {
                // Clearing the flag makes the palette pick set the single action colour.
                isDiyAddColor = false
                vm.colorModeLightColourList()
            }
            findViewById<TextView>(R.id.tv_scene) -> {
                selectSceneDialog?.show()
            }
            findViewById<TextView>(R.id.tv_diy) -> {
                setCheckStatus(3)
            }
            findViewById<View>(R.id.view_effect) -> {
                // Opened with true, so its confirm replaces the effect label rather than adding to
                // the combination.
                mEffectSelectDialog?.show(true)
            }
            findViewById<TextView>(R.id.tv_save) -> {
                saveAction()
            }
        }
    }

    private fun saveAction() {
        val statusAttr = mutableListOf<TSAttribute>()
        // The power attribute is always first; the mode attributes follow only when the switch is
        // on.
        statusAttr.add(TSAttribute.newBoolAttribute(LightAttributeName.power_onoff.typeCmd, findViewById<RadioButton>(R.id.rb_on).isChecked))
        if (findViewById<RadioButton>(R.id.rb_on).isChecked) {
            // Only one mode branch runs, checked in the order temperature, colour, scene, DIY;
            // every branch except DIY clears the DIY list.
            if (findViewById<CheckBox>(R.id.iv_temp_selector).isChecked) {
                cmdBean?.diyInfoList = arrayListOf()
                statusAttr.add(LightAttributeName.newWorkModeAttribute(4.toShort()))
                statusAttr.add(LightAttributeName.newTempAttribute(colorValue))
            } else if (findViewById<CheckBox>(R.id.iv_colour_selector).isChecked) {
                cmdBean?.diyInfoList = arrayListOf()
                statusAttr.add(LightAttributeName.newWorkModeAttribute(2.toShort()))
                statusAttr.add(LightAttributeName.newColorDataAttribute(colorValue))
            } else if (findViewById<CheckBox>(R.id.iv_scene_selector).isChecked) {
                cmdBean?.diyInfoList = arrayListOf()
                // With no pick in the dialog, the scene restored from the action is kept.
                val sceneDetail = selectSceneDialog?.selectSceneDetailBean ?: selectScene
                // If neither source gives a scene, no mode attribute is added and the bean keeps
                // its earlier scene fields.
                if (sceneDetail != null) {
                    cmdBean?.sceneId = sceneDetail.sceneId.toString()
                    cmdBean?.sceneName = sceneDetail.sceneName
                    cmdBean?.enName = sceneDetail.enName
                    statusAttr.add(LightAttributeName.newWorkModeAttribute(4.toShort()))
                }
            } else if (findViewById<CheckBox>(R.id.iv_diy_selector).isChecked) {
                // A failed check in getEffectData, such as no colours, returns here without
                // setting a result, so the screen stays open.
                if (!getEffectData(true)) return
                statusAttr.add(LightAttributeName.newWorkModeAttribute(3.toShort()))
                // A DIY action sends the work mode, the DIY id, a cloud scene id of 0 and the
                // effect payload built by getEffectData.
                statusAttr.add(TSAttribute.newTSAttribute(LightAttributeName.diy_id.typeCmd, DataTypeEnum.INT, sceneId.ifEmpty { "\${sceneId}" }))
                statusAttr.add(LightAttributeName.newCloudSceneId(0))
                statusAttr.add(LightAttributeName.newDiyEffect(effectStr))
                cmdBean?.diyInfoList = effectArrayList
            }
            // Brightness is added after the mode attributes and only while the switch is on.
            statusAttr.add(LightAttributeName.newBrightnessAttribute(findViewById<AppCompatSeekBar>(R.id.seekbar_light).progress.toShort()))
        } else {
            cmdBean?.diyInfoList = arrayListOf()
        }

        // Scene id and name are cleared unless the scene or DIY mode is checked; enName is left as
        // is.
        if (!findViewById<CheckBox>(R.id.iv_scene_selector).isChecked && !findViewById<CheckBox>(R.id.iv_diy_selector).isChecked) {
            cmdBean?.sceneId = null
            cmdBean?.sceneName = null
        }
        cmdBean?.run {
            command = mGson.toJson(statusAttr)
        }

        // The whole bean is returned under the key it was read from.
        val intent = Intent()
        intent.putExtra(PARAM1, cmdBean)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    /**
     * 显示选择颜色的弹窗
     */
    private fun showSelectColorDialog(list: List<ColourBean>?) {
        // Palette values come from colourValue strings converted with toInt; a null list gives an
        // empty palette.
        val colors =  arrayListOf<Int>()
        list?.forEach {color->colors.add(color.colourValue.toInt())  }
        // A new dialog is built only when none is showing, so repeated clicks while it is open do
        // nothing.
        if (selectColorDialog == null || !selectColorDialog!!.isShowing) {
            selectColorDialog = SelectColorDialog.Builder(this)
                .setOnColorWheel(false)
                .setColors(colors)
                .setColorSelectListener(object : SelectColorDialog.OnColorSelecterListener {
                    override fun onSelectColor(color: Int) {
                        if (isDiyAddColor) {
                            colourSelectBack(color)
                        } else {
                            // A single colour pick selects colour mode and clears the scene and
                            // temperature labels.
                            findViewById<CircleView>(R.id.color_circleView).setCircleBackGroundColor(color)
                            setCheckStatus(1)
                            findViewById<TextView>(R.id.tv_scene_name).text = ""
                            findViewById<TextView>(R.id.tv_temp_value).text = ""
                            colorValue = color
                        }
                        selectColorDialog?.dismiss()
                    }
                }).build()
            selectColorDialog?.show()
        }
    }

    /**
     * 显示选择色温的弹窗 int型
     */
    private fun showSelectTempDialog(list: List<ColourBean>?) {
        // Built from the warm palette the same way as the colour dialog.
        val colors = arrayListOf<Int>()
        list?.forEach {color->colors.add(color.colourValue.toInt())  }
        if (selectTempDialog == null || !selectTempDialog!!.isShowing) {
            selectTempDialog = SelectColorDialog.Builder(this)
                .setOnColorWheel(false)
                .setColors(colors)
                .setColorSelectListener(object : SelectColorDialog.OnColorSelecterListener {
                    override fun onSelectColor(color: Int) {
                        // The picked value is formatted into the temperature label resource and
                        // then saved in colorValue.
                        findViewById<TextView>(R.id.tv_temp_value).text = getString(R.string.device_list_color_temp_value, color)
                        setCheckStatus(0)
                        findViewById<TextView>(R.id.tv_scene_name).text = ""
                        colorValue = color
                        // Colour 0 clears the colour circle, matching the scene pick.
                        findViewById<CircleView>(R.id.color_circleView).setCircleBackGroundColor(0)
                        selectTempDialog?.dismiss()
                    }
                })
                .build()
            selectTempDialog?.setViewType(1)
            selectTempDialog?.show()
        }
    }

    /**
     * 将选中的颜色加入颜色列表，已存在时提示
     */
    fun colourSelectBack(color: Int) {
        // Duplicates are rejected with a toast; otherwise the colour is stored as its decimal
        // string with the current list size as its index.
        if (vm.isExistColor(colorAdapter.getData().toMutableList(), color)) {
            playToast(getString(R.string.device_color_already_exists))
            return
        }
        colorAdapter.addColor(ColourBean(color.toString(), colorAdapter.getData().size))
    }

    fun setCheckStatus(status: Int) {
        // Each status checks exactly one mode box: 0 temperature, 1 colour, 2 scene, 3 DIY; only
        // status 3 shows the DIY panel with the up icon, and other values change nothing.
        when (status) {
            0 -> {
                findViewById<CheckBox>(R.id.iv_temp_selector).isChecked = true
                findViewById<CheckBox>(R.id.iv_colour_selector).isChecked = false
                findViewById<CheckBox>(R.id.iv_scene_selector).isChecked = false
                findViewById<CheckBox>(R.id.iv_diy_selector).isChecked = false
                findViewById<ConstraintLayout>(R.id.cons_diy).visibility = View.GONE
                findViewById<ImageView>(R.id.iv_diy_expanded).background = AppCompatResources.getDrawable(this, R.drawable.personal_down_icon)
            }
            1 -> {
                findViewById<CheckBox>(R.id.iv_temp_selector).isChecked = false
                findViewById<CheckBox>(R.id.iv_colour_selector).isChecked = true
                findViewById<CheckBox>(R.id.iv_scene_selector).isChecked = false
                findViewById<CheckBox>(R.id.iv_diy_selector).isChecked = false
                findViewById<ConstraintLayout>(R.id.cons_diy).visibility = View.GONE
                findViewById<ImageView>(R.id.iv_diy_expanded).background = AppCompatResources.getDrawable(this, R.drawable.personal_down_icon)
            }
            2 -> {
                findViewById<CheckBox>(R.id.iv_temp_selector).isChecked = false
                findViewById<CheckBox>(R.id.iv_colour_selector).isChecked = false
                findViewById<CheckBox>(R.id.iv_scene_selector).isChecked = true
                findViewById<CheckBox>(R.id.iv_diy_selector).isChecked = false
                findViewById<ConstraintLayout>(R.id.cons_diy).visibility = View.GONE
                findViewById<ImageView>(R.id.iv_diy_expanded).background = AppCompatResources.getDrawable(this, R.drawable.personal_down_icon)
            }
            3 -> {
                findViewById<CheckBox>(R.id.iv_temp_selector).isChecked = false
                findViewById<CheckBox>(R.id.iv_colour_selector).isChecked = false
                findViewById<CheckBox>(R.id.iv_scene_selector).isChecked = false
                findViewById<CheckBox>(R.id.iv_diy_selector).isChecked = true
                // Entering DIY clears the scene label.
                findViewById<TextView>(R.id.tv_scene_name).text = ""
                findViewById<ConstraintLayout>(R.id.cons_diy).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.iv_diy_expanded).background = AppCompatResources.getDrawable(this, R.drawable.personal_up_icon)
            }
        }
    }

    /**
     * 获取diy的灯效组合
     */
    private fun getEffectData(showToast: Boolean): Boolean {
        val effectValueStr = findViewById<TextView>(R.id.tv_effect_value).text.toString()
        val hexColorData = colorAdapter.hexColorData
        // With showToast true, an empty colour list shows a toast and returns false; with false,
        // it continues with zero colours.
        if (hexColorData.isEmpty() && showToast) {
            playToast(getString(R.string.device_select_at_least_color))
            return false
        }

        val hexColor = StringBuffer()
        val colorData = ByteArray(hexColorData.size * 4)
        // Each colour gets "00" prepended and a comma between entries; the comma-joined form is
        // kept as color1, and the commas are removed for the byte copy.
        hexColorData.forEachIndexed { index, color ->
            hexColor.append("00")
            hexColor.append(color)
            if (index != hexColorData.size - 1) hexColor.append(",")
        }
        if (hexColor.isNotEmpty()) {
            val colorValue = hexColor.toString().replace(",", "")
            // Copies colorData.size bytes, 4 per colour; with 2 colours that is 8 bytes from the
            // converted hex.
            System.arraycopy(Tools.hexStringToBytes(colorValue), 0, colorData, 0, colorData.size)
        }

        // Per effect: speed, style, the fixed 1, the colour count, the colour bytes, a 0 and 0xff,
        // that is 6 bytes plus the colours; 2 colours give 14 bytes.
        val itemLength: Int = colorData.size + 6

        // With the combo label the collected effectList is used and must hold at least one effect
        // when showToast is true; any other label becomes the only effect.
        when (effectValueStr) {
            getString(R.string.device_combo) -> {
                if (effectList.size == 0 && showToast) {
                    playToast(getString(R.string.device_select_at_least_effect))
                    return false
                }
            }
            else -> {
                effectList.clear()
                effectList.add(effectValueStr)
            }
        }

        // One count byte then one block per effect; 3 effects of 14 bytes give 1 + 42 = 43 bytes
        // with diyData[0] = 3.
        val diyData = ByteArray(1 + itemLength * effectList.size)
        diyData[0] = effectList.size.toByte()
        effectArrayList.clear()
        var diyIndex = 1
        effectList.forEach {
            val info = SceneInfoBean()
            // Every effect takes the same speed and colours; only the style differs between
            // blocks.
            info.speed = findViewById<AppCompatSeekBar>(R.id.seekbar_speed).progress
            diyData[diyIndex++] = info.speed.toByte()
            info.style = LightBaseUtils.getEffectByStr(it)
            diyData[diyIndex++] = info.style.toByte()
            info.parm = 1
            diyData[diyIndex++] = 1
            info.color1Number = hexColorData.size
            diyData[diyIndex++] = info.color1Number.toByte()
            info.color1 = hexColor.toString()
            System.arraycopy(colorData, 0, diyData, diyIndex, colorData.size)
            diyIndex += colorData.size
            info.color2Number = 0
            diyData[diyIndex++] = 0
            info.tempValue = 255
            diyData[diyIndex++] = 0xff.toByte()
            effectArrayList.add(info)
        }
        // The payload hex is kept in effectStr for saveAction, and effectArrayList holds the same
        // entries as beans.
        effectStr = Tools.bytesToHexString(diyData)
        return true
    }
}
