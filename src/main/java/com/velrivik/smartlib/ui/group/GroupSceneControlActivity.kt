/*
 * Lets the user set a group's scene action in one of two ways: pick a stored scene, which uses
 * action type 2, or build a DIY light effect from colours, effects and speed, which uses action
 * type 4. The scene list arrives through vm.sceneListLV and feeds GroupSelectSceneDialog. The DIY
 * inputs are colorAdapter, effectList and seekbar_speed; getEffectData packs them into a byte
 * string and getCommand wraps that string in JSON. The two selector checkboxes decide which branch
 * packageCommandData writes into groupDetailsBean. When an existing DIY action is opened,
 * diyPlayback fills these same views back in from groupDetailsBean.
 */
package com.velrivik.smartlib.ui.group

import android.graphics.Rect
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView

import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

import com.velrivik.base.view.itemtouch.SimpleItemTouchHelperCallback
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
import com.velrivik.tsmartlightlib.entity.SceneDetailBean
import com.velrivik.tsmartlightlib.entity.SceneInfoBean
import com.bridedex.core.BrideDexCore
import com.bridedex.core.BrideDexLanguage
import com.bridedex.core.constant.DataTypeEnum
import com.bridedex.core.entity.Languages
import com.bridedex.core.entity.TSAttribute

import java.util.Locale

class GroupSceneControlActivity : BaseAddGroupActivity<GroupDetailsVM>() {
    private lateinit var colorAdapter: MySingleColorAdapter

    /**
     *  灯效选择dialog
     */
    private var mEffectSelectDialog: EffectSelectDialog? = null

    /**
     *  颜色列表拖动排序
     */
    private var mItemTouchHelper: ItemTouchHelper? = null

    /**
     *  当前选中的场景信息（进入界面时默认选中）
     */
    private var selectScene: SceneDetailBean? = null


    /**
     * Effect names backing rv_effect's EffectAdapter. In combo mode it holds every chosen effect;
     * otherwise getEffectData replaces its contents with the single selected effect.
     */
    private val effectList: MutableList<String> = mutableListOf()
    private var selectSceneDialog: GroupSelectSceneDialog? = null


    /**
     * Hex string of the last getEffectData result; getCommand sends it as the DIY effect.
     */
    private var effectStr:String = ""
    /**
     * Set by diyPlayback from the stored command, then passed to getCommand as the diy_id value.
     */
    private var sceneId:String = ""

    override fun getContentView() = R.layout.activity_group_scene_control

    override fun initData() {
        super.initData()
        // The empty argument is passed as is. The result comes back through vm.sceneListLV in
        // initLiveData.
        vm.getSceneList("")
        //如果是编辑场景。需要先选中场景
        if ((groupDetailsBean?.actionType == 2)) {
            // An action that is already a scene (actionType 2) starts with the scene selector
            // ticked.
            findViewById<CheckBox>(R.id.iv_scene_selector).isChecked = true
        }
        //初始化灯效选择dialog
        mEffectSelectDialog = EffectSelectDialog(this, 0)
        mEffectSelectDialog?.setOnClickConfirmLister(object :
            EffectSelectDialog.OnClickConfirmLister {
            override fun onConfirm(selet: Int, effect: String) {
                // The dialog is opened two ways: view_effect calls show(true) and the adapter's
                // add button calls show(false). The combo branch only sets the main effect label.
                // Choice 3 also shows the rv_effect list. The other branch appends the effect to
                // that list.
                if (mEffectSelectDialog?.showCombo == true) {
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
                checkSaveEnable()
            }
        })
    }

    override fun initUi() {
        super.initUi()
        mTitleBar.setTitleText(getString(R.string.device_list_group_scene))
        findViewById<TextView>(R.id.tv_scene).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_diy).setOnClickListener(this)
        findViewById<View>(R.id.view_effect).setOnClickListener(this)

        findViewById<TextView>(R.id.tv_scene_value).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            // Clearing or setting the scene label, as tv_diy and the scene dialog do, re-runs the
            // save check here.
            override fun afterTextChanged(s: Editable?) {
                checkSaveEnable()
            }
        })
        findViewById<AppCompatSeekBar>(R.id.seekbar_speed).setOnSeekBarChangeListener(object :
            SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Only touch-driven changes update the label. Code that sets progress directly, as
                // diyPlayback does, must write the label itself.
                if (seekBar.isPressed) {
                    findViewById<TextView>(R.id.tv_speed_value).text =
                        String.format(Locale.getDefault(), "%d%%", progress)
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {}
            override fun onStopTrackingTouch(seekBar: SeekBar?) {}
        })

        findViewById<RecyclerView>(R.id.recycler_colour).layoutManager =
            GridLayoutManager(this, 6)

        colorAdapter = MySingleColorAdapter(this, true, 0)
        // The adapter is capped at 10 colours. The grid shows 6 per row, so a full list spans two
        // rows.
        colorAdapter.setMaxColor(10)
        findViewById<RecyclerView>(R.id.recycler_colour).adapter = colorAdapter

        colorAdapter.setListener(object : MySingleColorAdapter.OnItemClickListener {
            override fun setDefaultColor() {}
            override fun selectColor(color: ColourBean) {
            }

            override fun colorSizeChange(num: Int) {
                // The adapter stays editable while the colour count is under 30.
                colorAdapter.setEdit(num < 30)
                colorAdapter.notifyDataSetChanged()
            }

            override fun editColor(position: Int, color: ColourBean) {
            }

            override fun addColor() {
                // Adding a colour asks the view model for the colour list. The picked colour
                // returns in colourSelectBack.
                vm.colorModeLightColourList()
            }

        })
        findViewById<RecyclerView>(R.id.rv_effect).layoutManager = GridLayoutManager(this, 3)
        val effectAdapter = EffectAdapter(this, effectList)
        findViewById<RecyclerView>(R.id.rv_effect).adapter = effectAdapter
        findViewById<RecyclerView>(R.id.rv_effect).addItemDecoration(object :
            RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                super.getItemOffsets(outRect, view, parent, state)
                // Each effect cell gets dp8 of space on both sides, so adjacent cells are
                // separated by twice that.
                outRect.left = resources.getDimensionPixelSize(R.dimen.dp8)
                outRect.right = resources.getDimensionPixelSize(R.dimen.dp8)
            }
        })
        effectAdapter.setMAddEffectListener(object : EffectAdapter.AddEffectListener {
            override fun addEffect() {
                mEffectSelectDialog?.show(false)
            }
        })

        // Lets the user drag colour cells in recycler_colour to reorder them; that order is the
        // order getEffectData encodes.
        mItemTouchHelper =
            ItemTouchHelper(SimpleItemTouchHelperCallback(colorAdapter, true))
        mItemTouchHelper!!.attachToRecyclerView(findViewById(R.id.recycler_colour))
    }


    override fun checkSaveEnable() {
        // Save is enabled only when the action name is not blank and either a scene is chosen, or
        // an effect name is set and at least one colour exists. For example, a name plus an effect
        // with no colours keeps Save disabled.
        findViewById<TextView>(R.id.tv_save).isEnabled =
            findViewById<TextView>(R.id.tv_action_name).text.toString().trim().isNotEmpty() && (
                    findViewById<TextView>(R.id.tv_scene_value).text.toString().trim()
                        .isNotEmpty()
                            || (findViewById<TextView>(R.id.tv_effect_value).text.toString()
                        .trim().isNotEmpty() && colorAdapter.data.isNotEmpty()))
    }

    override fun initLiveData() {

        super.initLiveData()
        vm.sceneListLV.observe(this) {
            if (it != null) {
                // diyList is checked after fixList, so a matching entry there becomes selectScene
                // last.
                getSelectScene(it.fixList)
                getSelectScene(it.diyList)
                // The dialog is rebuilt on each emission with the scene found above pre-selected.
                selectSceneDialog = GroupSelectSceneDialog(this, it, selectScene)
                selectSceneDialog?.setOnClickConfirmLister(object :
                    GroupSelectSceneDialog.OnClickConfirmLister {
                    override fun onConfirm(bean: SceneDetailBean?) {
                        if (bean != null) {
                            // The scene id becomes the command straight away. packageCommandData
                            // then only needs to set actionType 2.
                            groupDetailsBean?.command = bean.sceneId.toString()
                            // The Chinese name is used only when the app language is Chinese;
                            // every other language shows enName.
                            findViewById<TextView>(R.id.tv_scene_value).text =
                                if (BrideDexLanguage.getInstance().appLanguage == Languages.CHINESE) bean.sceneName else bean.enName
                            findViewById<CheckBox>(R.id.iv_scene_selector).isChecked = true
                            findViewById<CheckBox>(R.id.iv_diy_selector).isChecked = false
                            // Choosing a scene collapses the DIY panel and flips the arrow back to
                            // down, which mirrors the tv_diy branch in onClick.
                            findViewById<ConstraintLayout>(R.id.cons_diy).visibility = View.GONE
                            findViewById<ImageView>(R.id.iv_diy_expanded).background =
                                AppCompatResources.getDrawable(
                                    this@GroupSceneControlActivity,
                                    R.drawable.personal_down_icon
                                )

                        }
                    }
                })
            }
        }
    }

    //是否展示选中的场景
    private fun getSelectScene(sceneList: List<SceneDetailBean>) {
        // Matches scenes whose id, as text, equals the current command. When several match, the
        // first one is used; when none match, nothing changes.
        val list: MutableList<SceneDetailBean> =
            sceneList.filter { it.sceneId.toString() == groupDetailsBean?.command }
                .toMutableList()
        if (list.isNotEmpty()) {
            selectScene = list[0]
            findViewById<TextView>(R.id.tv_scene_value).text =
                if (BrideDexLanguage.getInstance().appLanguage == Languages.CHINESE) selectScene?.sceneName else selectScene?.enName

        }
    }

    override fun onClick(v: View) {
        super.onClick(v)
        if (v == findViewById<TextView>(R.id.tv_scene)) {
            selectSceneDialog?.show()
        } else if (v == findViewById<TextView>(R.id.tv_diy)) {
            findViewById<ConstraintLayout>(R.id.cons_diy).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.iv_diy_expanded).background =
                AppCompatResources.getDrawable(this, R.drawable.personal_up_icon)
            // Clearing the scene label switches the save check over to the effect-and-colour
            // condition.
            findViewById<TextView>(R.id.tv_scene_value).text = ""
            findViewById<CheckBox>(R.id.iv_scene_selector).isChecked = false
            findViewById<CheckBox>(R.id.iv_diy_selector).isChecked = true

        } else if (v == findViewById<View>(R.id.view_effect)) {
            mEffectSelectDialog?.show(true)
        }
    }

    override fun colourSelectBack(color: Int) {
        // A duplicate colour only shows a toast; the list is left unchanged.
        if (vm.isExistColor(colorAdapter.data.toMutableList(), color)) {
            playToast(getString(R.string.device_color_already_exists))
        } else {
            // The new bean's index is the list size before adding, so colours number 0, 1, 2 and
            // so on in the order they are added.
            colorAdapter.addColor(ColourBean(color.toString(), colorAdapter.data.size))
        }
        checkSaveEnable()
        selectColorDialog?.dismiss()
    }

    override fun colourTempBack(color: Int) {
    }

    override fun packageCommandData() {
        // If both selectors were ticked, DIY would win, because it is checked first.
        if (findViewById<CheckBox>(R.id.iv_diy_selector).isChecked) {
            // isSave false means no toast is shown and the method always returns true here. An
            // empty colour list still encodes.
            getEffectData(false)
            groupDetailsBean?.actionType = 4
            groupDetailsBean?.command = getCommand(sceneId, effectStr)
        }else if (findViewById<CheckBox>(R.id.iv_scene_selector).isChecked) {
            groupDetailsBean?.actionType = 2
        }
    }


    fun getCommand(sceneId: String?, effect: String): String {
        // Builds four attributes: work mode 3, the DIY id, cloud scene id 0 and the effect hex.
        // They are serialized as a JSON array through the library's Gson.
        val list = listOf(
            LightAttributeName.newWorkModeAttribute(3),
            TSAttribute.newTSAttribute(
                LightAttributeName.diy_id.typeCmd,
                DataTypeEnum.INT,
                sceneId.isNullOrEmpty().let { if (it) "\${sceneId}" else sceneId.toString() }),
            LightAttributeName.newCloudSceneId(0),
            LightAttributeName.newDiyEffect(effect)
        )
        return BrideDexCore.buildGson().toJson(list)
    }

    /**
     * Encodes one record per effect. Every record shares the same speed and colours: speed, style,
     * 1, colour count, 4 bytes per colour, 0, 255. With 2 colours and 1 effect, each record is 6+8
     * = 14 bytes, and res is 15 bytes including the leading count. It also stores matching
     * SceneInfoBean objects in diyInfoList.
     */
    private fun getEffectData(isSave: Boolean): Boolean {
        val effect = findViewById<TextView>(R.id.tv_effect_value).text.toString()
        val list = colorAdapter.hexColorData
        if (list.isEmpty() && isSave) {
            playToast(getString(R.string.device_select_at_least_color))
            return false
        }
        val showStr = StringBuffer()
        val oneBytes = ByteArray(list.size * 4)
        for ((index, str) in list.withIndex()) {
            // Each colour is written as "00" plus its hex string, and entries are joined by
            // commas. The commas are removed before the hex is parsed into oneBytes.
            showStr.append("00").append(str)
            if (index != list.size - 1) {
                showStr.append(",")
            }
        }
        if (showStr.isNotEmpty()) {
            val cmd = showStr.toString()
            val byt = Tools.hexStringToBytes(cmd.replace(",", ""))
            // Only the first oneBytes.size bytes, four per colour, are copied out of the parsed
            // bytes.
            System.arraycopy(byt, 0, oneBytes, 0, oneBytes.size)
        }
        val eightBytes = ByteArray(6 + list.size * 4)
        // Only the combo label keeps the list of several effects. For a combo with no effects, the
        // method fails only when saving; otherwise it encodes zero records.
        if (effect == getString(R.string.device_combo)) {
            if (effectList.size == 0) {
                if (isSave) {
                    playToast(getString(R.string.device_select_at_least_effect))
                    return false
                }
            }
        } else {
            effectList.clear()
            effectList.add(effect)
        }
        // One count byte is followed by one fixed-size record per effect.
        val res = ByteArray(1 + eightBytes.size * (effectList.size))
        res[0] = effectList.size.toByte()
        var offset = 1
        val iparameterList: MutableList<SceneInfoBean> = ArrayList()
        for (i in effectList) {
            val diyinfo = SceneInfoBean()
            diyinfo.speed = findViewById<AppCompatSeekBar>(R.id.seekbar_speed).progress
            res[offset++] = diyinfo.speed.toByte()
            diyinfo.style = LightBaseUtils.getEffectByStr(i)
            res[offset++] = diyinfo.style.toByte()
            diyinfo.parm = 1
            res[offset++] = 1
            diyinfo.color1Number = list.size
            res[offset++] = diyinfo.color1Number.toByte()
            // color1 keeps the comma-separated text form. diyPlayback later turns it back into
            // colours with colorStrToColorBean.
            diyinfo.color1 = showStr.toString()
            System.arraycopy(oneBytes, 0, res, offset, oneBytes.size)
            offset += oneBytes.size
            diyinfo.color2Number = 0
            res[offset++] = 0
            diyinfo.tempValue = 255
            res[offset++] = diyinfo.tempValue.toByte()
            iparameterList.add(diyinfo)
        }
        groupDetailsBean?.diyInfoList = iparameterList
        effectStr = Tools.bytesToHexString(res)
        return true
    }

    /**
     * Fills the DIY views back in from groupDetailsBean and enables Save without running
     * checkSaveEnable.
     */
    override fun diyPlayback() {
        super.diyPlayback()
        findViewById<CheckBox>(R.id.iv_diy_selector).isChecked = true
        findViewById<TextView>(R.id.tv_save).isEnabled = true
        groupDetailsBean?.command?.let {
            sceneId = it
        }
        findViewById<ConstraintLayout>(R.id.cons_diy).visibility = View.VISIBLE
        // With no stored effect records, only the selector, Save and the expanded panel are
        // restored.
        if (groupDetailsBean?.diyInfoList?.size ?: 0 == 0) {
            return
        }
        // More than one record means a combo, so the combo label and effect list are shown.
        if ((groupDetailsBean?.diyInfoList?.size ?: 0) > 1) {
            findViewById<TextView>(R.id.tv_effect_value).text = getString(R.string.device_combo)
            findViewById<RecyclerView>(R.id.rv_effect).visibility = View.VISIBLE
        }
        groupDetailsBean?.diyInfoList?.forEach { effectList.add(LightBaseUtils.getEffectStringByValue(it.style)) }
        findViewById<RecyclerView>(R.id.rv_effect).adapter?.notifyDataSetChanged()

        // Speed and colours come from the first record only. getEffectData writes identical speed
        // and colours into every record, so the first one is enough.
        val diyInfo = groupDetailsBean?.diyInfoList!![0]
        if (groupDetailsBean?.diyInfoList?.size == 1) {
            findViewById<TextView>(R.id.tv_effect_value).text =
                LightBaseUtils.getEffectStringByValue(diyInfo.style)
        }

        findViewById<AppCompatSeekBar>(R.id.seekbar_speed).progress = diyInfo.speed
        findViewById<TextView>(R.id.tv_speed_value).text =
            String.format(Locale.getDefault(), "%d%%", diyInfo.speed)

        colorAdapter.updateList(LightBaseUtils.colorStrToColorBean(diyInfo.color1))
        // The command is rebuilt from the restored views before the copy below, so paramDetailBean
        // holds the rebuilt command and the refreshed diyInfoList.
        packageCommandData()
        paramDetailBean = groupDetailsBean!!.copy()

    }

    override fun initGroupAction() {}


}
