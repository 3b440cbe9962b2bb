/*
 * Lets the user create or edit a DIY lighting scene for one device. The scene holds up to six
 * effects, a speed, and either a colour list or, when the only effect has value 7, a per-segment
 * doodle with a background colour and brightness. initData loads an existing scene by the diyId
 * extra, wires the effect dialog and the camera and album dialogs, and restores the views through
 * setSceneView; initUi builds the adapters and listeners. getEffectData turns the views into the
 * hex command effectStr and the SceneInfoBean list on copySceneDetailBean, which preview, save and
 * the back-press change check all reuse. Colours come from the view model's favourites dialog or
 * from photos sampled by PickingColorActivity, and isDoodleSelectColor decides where a chosen
 * colour goes.
 */
package com.velrivik.devicelib.ui.rgbiccw

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.Rect
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.provider.Settings
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.velrivik.base.BaseActivity
import com.velrivik.base.bean.XgEvent
import com.velrivik.base.constant.Constant
import com.velrivik.base.utils.ColorUtil
import com.velrivik.base.utils.ColorUtils
import com.velrivik.base.utils.DialogUtil
import com.velrivik.base.utils.FileUtil
import com.velrivik.base.utils.PermissionsManager
import com.velrivik.base.utils.SPHelper
import com.velrivik.base.view.CircleView
import com.velrivik.base.view.DialogCommonBottomEntity
import com.velrivik.base.view.DialogCommonEntity
import com.velrivik.base.view.itemtouch.OnItemDragListener
import com.velrivik.base.view.itemtouch.SimpleItemTouchHelperCallback
import com.velrivik.base.view.selectColor.SelectColorDialog
import com.velrivik.devicelib.R
import com.velrivik.devicelib.ui.PickingColorActivity
import com.velrivik.devicelib.view.ColorTrackView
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
import org.greenrobot.eventbus.EventBus
import java.io.File
import java.util.Calendar
import java.util.Locale

/**
 * Implements OnItemDragListener so the colour adapter can call onDrag, which starts the drag on
 * mItemTouchHelper.
 */
class EditICDiySceneActivity : BaseActivity<SceneVM>(), OnItemDragListener {

    /**
     * URI handed to the camera as its output target. onActivityResult reads the photo from this
     * field and not from the returned intent, so it must be set before the capture intent starts.
     */
    private var mFileUri: Uri? = null
    /**
     * Request codes matched in onActivityResult. The camera and album results each launch
     * PickingColorActivity with REQUEST_PICK_COLOR, and its result fills the colour list.
     */
    private val PHOTO_REQUEST_CODE_TAKE_A_PHOTO = 1
    private val PHOTO_REQUEST_CODE_CHOSE_A_PHOTO = 2
    private val REQUEST_PICK_COLOR = 3

    /**
     * A dialog is reused only while it is showing; showSelectColorDialog builds a new one whenever
     * none is on screen.
     */
    private var selectColorDialog: SelectColorDialog? = null

    /**
     * Scene as loaded from the local DIY list, or a fresh bean for a new scene. It is not edited
     * afterwards, so onBackPressed can compare its name against the working copy.
     */
    private var sceneDetailBean: SceneDetailBean? = null
    /**
     * Working copy that the name field and getEffectData write into and that saveScene sends.
     */
    private var copySceneDetailBean: SceneDetailBean? = null

    private val exitDialogEntity = DialogCommonEntity()
    private val nameDialogEntity = DialogCommonEntity()
    private var mEffectSelectDialog: ICEffectSelectDialog? = null
    /**
     * Effects in the user's order, passed to the ICEffectAdapter in initUi. onConfirm and
     * setSceneView edit this list and then notify that adapter.
     */
    private var effectList: MutableList<ICEffectValue> = mutableListOf()
    /**
     * Hex command last built by getEffectData. Preview, save and the back-press check read it, so
     * it keeps the previous build whenever getEffectData returns false early.
     */
    private var effectStr = ""

    private var mItemTouchHelper: ItemTouchHelper? = null
    private lateinit var colorAdapter: MySingleColorAdapter
    private lateinit var mDoodleColorAdapter: DoodleColorsSegmentAdapter
    /**
     * Last brush colour chosen in the colour dialog; it is restored when switching from the eraser
     * back to the paint tool.
     */
    private var tempColor = Color.parseColor("#ff0000")


    private lateinit var mPickColorPicEntity: DialogCommonBottomEntity
    private lateinit var cameraPermissionEntity: DialogCommonEntity
    private lateinit var permissionEntity: DialogCommonEntity


    /**
     * Target for the next colour picked in the dialog: 0 adds it to the colour list, 1 sets the
     * doodle background circle, 2 sets the brush.
     */
    private var isDoodleSelectColor = 0
    override fun getCenterLayoutId() = R.layout.activity_edit_diy_scene

    /**
     * Reads colorAdapter and the rv_effect adapter, so initUi must already have run. vm.init must
     * come before initDoodleAdapter because the doodle grid size comes from vm.getICSegment().
     */
    override fun initData() {
        mTitleBar.setTitleText("DIY")
        // A diyId extra means editing: the delete icon is shown and the scene with that id is
        // taken from the local temporary DIY list. If no id matches, sceneDetailBean stays null
        // and the rest of initData treats the scene as new.
        var diyId = intent.getStringExtra("diyId")
        if (null != diyId) {
            mTitleBar.setRight1Drawable(R.drawable.diy_delete_icon)
            var localTempDiyScene =
                BrideDexLight.getInstance().localTempDiyScene
            localTempDiyScene?.forEach {
                if (it.id == diyId) {
                    sceneDetailBean = it
                }
            }
        }
        // The effect dialog must exist before setSceneView runs, because restoring effects filters
        // against the dialog's effect list.
        mEffectSelectDialog =
            ICEffectSelectDialog(
                this,
                0
            )
        // Without a known device the dialog gets no effect list and vm is not initialised here.
        var deviceId = intent.getStringExtra("deviceId")
        if (null != deviceId) {
            val device = BrideDexDevice.getInstance().getDeviceByDeviceId(deviceId)
            if (null != device) {
                mEffectSelectDialog?.setEffectList(
                    BrideDexLight.getInstance().getComponentDetailByIndex(
                        device.productId,
                        LightAttributeName.DIY_effects.typeCmd
                    ) as MutableList<ComponentEntity.Value>
                )
                vm.init(this, device)
            }
        }
        initDoodleAdapter()
        // A new scene starts with an empty colour list and the fade text as its effect label.
        if (null != sceneDetailBean) {
            setSceneView(sceneDetailBean!!)
        } else {
            sceneDetailBean = SceneDetailBean()
            findViewById<TextView>(R.id.tv_effect_value).text =
                getString(R.string.device_fade)
            colorAdapter.updateList(mutableListOf())
        }
        // The copy is taken after the restore. Save sends the copy, so the loaded bean keeps its
        // original name for the back-press comparison.
        copySceneDetailBean = sceneDetailBean?.copy()
        mEffectSelectDialog?.setOnClickConfirmLister(object :
            ICEffectSelectDialog.OnClickConfirmLister {
            // An editPosition inside the list replaces that effect; -1 or an out-of-range value
            // appends. Example: with two effects, editPosition 1 replaces the second and -1 adds a
            // third.
            override fun onConfirm(
                editPosition: Int,
                value: ComponentEntity.Value?,
                subValue: ComponentEntity.Value?
            ) {
                if (editPosition > -1 && effectList.size > editPosition) {
                    effectList.set(editPosition, ICEffectValue(value, subValue))
                } else {
                    effectList.add(ICEffectValue(value, subValue))
                }
                // Value 7 is allowed only as the sole effect. In that case the adapter is capped
                // at one item and the doodle editor replaces the colour list. Any other single
                // effect, or any combination, caps the list at six.
                if (effectList.size == 1) {
                    if (effectList[0].value.value == 7) {
                        (findViewById<RecyclerView>(R.id.rv_effect)?.adapter as ICEffectAdapter).setMaxDataSize(
                            1
                        )
                        showDoodleView(true)
                    } else {
                        (findViewById<RecyclerView>(R.id.rv_effect)?.adapter as ICEffectAdapter).setMaxDataSize(
                            6
                        )
                        showDoodleView(false)
                    }
                } else {
                    (findViewById<RecyclerView>(R.id.rv_effect)?.adapter as ICEffectAdapter).setMaxDataSize(
                        6
                    )
                    showDoodleView(false)
                }
                findViewById<RecyclerView>(R.id.rv_effect)?.adapter?.notifyDataSetChanged()
            }
        })
        // Confirming the exit dialog drops unsaved changes and returns RESULT_CANCELED.
        exitDialogEntity.title = getString(R.string.device_list_exit_group_edit_tips)
        exitDialogEntity.leftBtnText = getString(R.string.common_string_cancel)
        exitDialogEntity.rightBtnText = getString(R.string.common_text_confirm)
        exitDialogEntity.rightClick = View.OnClickListener {
            DialogUtil.dismissDialog()
            setResult(Activity.RESULT_CANCELED)
            finish()
        }
        mPickColorPicEntity = DialogCommonBottomEntity()
        mPickColorPicEntity.contentText1 = getString(R.string.user_personal_take_a_photo)
        mPickColorPicEntity.contentText2 = getString(R.string.user_personal_choose_from_album)
        mPickColorPicEntity.contentColor1 =
            ContextCompat.getColor(this, R.color.theme_color)
        mPickColorPicEntity.contentColor2 =
            ContextCompat.getColor(this, R.color.theme_color)
        // Take-photo path. The dialog entities used below are assigned further down in initData;
        // this works because the lambda runs only on a click after initData has finished.
        mPickColorPicEntity.setContentClick1 {
            DialogUtil.dismissDialog()
            // 检查权限
            val shouldShowRequestPermissionRationale =
                ActivityCompat.shouldShowRequestPermissionRationale(
                    this, "android.permission.CAMERA"
                )
            // Permission denied and no rationale covers both the first request and a permanent
            // denial. The stored flag, which defaults to true and is cleared by the permission
            // callback, tells them apart: true shows the explanatory bottom dialog, false points
            // the user to app settings.
            if (!shouldShowRequestPermissionRationale && ContextCompat.checkSelfPermission(
                    this, "android.permission.CAMERA"
                ) == PackageManager.PERMISSION_DENIED
            ) {
                if (SPHelper.getBoolean("com.velrivik.bridedex.app.SP_KEY_FOR_IS_APPLY_CAMERA_PERMISSION", true)) {
                    DialogUtil.showCommonTipBottomDialog(this, cameraPermissionEntity)
                } else {
                    permissionEntity.title =
                        getString(R.string.user_camera_permission2)
                    val message = getString(R.string.user_camera_permission_tip2)
                    val messageString = String.format(
                        message,
                        getString(R.string.app_name_release)
                    )
                    permissionEntity.msg = messageString
                    DialogUtil.showCommonTipDialog(this, permissionEntity)
                }
                return@setContentClick1
            }
            // After an earlier denial the rationale flag is set, so the user is sent to the
            // settings dialog instead of being asked again.
            if (ActivityCompat.shouldShowRequestPermissionRationale(
                    this, "android.permission.CAMERA"
                )
            ) {
                permissionEntity.title =
                    getString(R.string.user_camera_permission2)
                val message = getString(R.string.user_camera_permission_tip2)
                val messageString = String.format(
                    message,
                    getString(R.string.app_name_release)
                )
                permissionEntity.msg = messageString
                DialogUtil.showCommonTipDialog(this, permissionEntity)
            } else {
                if (ContextCompat.checkSelfPermission(
                        this, "android.permission.CAMERA"
                    ) == PackageManager.PERMISSION_DENIED
                ) {
                    DialogUtil.showCommonTipBottomDialog(this, cameraPermissionEntity)
                } else {
                    // When the permission is already granted, requesting with code 100 reaches
                    // onPermissionsSuccess, which opens the camera.
                    permissionsManager?.requestPermissions(
                        100, requestPermissionCallBack, "android.permission.CAMERA"
                    )
                }
            }
        }
        // The album path opens the picker directly, with no permission check.
        mPickColorPicEntity.setContentClick2 {
            DialogUtil.dismissDialog()
            onChoosePhoto()
        }
        mPickColorPicEntity.setCancelClick {
            DialogUtil.dismissDialog()
        }
        // Explanation shown before the first camera request. Its only button asks for the
        // permission with code 100.
        cameraPermissionEntity = DialogCommonEntity()
        cameraPermissionEntity.title =
            getString(R.string.user_camera_permission)
        cameraPermissionEntity.titleColor =
            ContextCompat.getColor(this, R.color.color_text_normal)
        val message = getString(R.string.user_camera_permission_tip)
        // The message resource is a format string that receives the app name.
        val messageString = String.format(
            message,
            getString(R.string.app_name_release)
        )
        cameraPermissionEntity.msg = messageString
        cameraPermissionEntity.msgGravity = Gravity.CENTER
        cameraPermissionEntity.msgColor =
            ContextCompat.getColor(this, R.color.color_text_hint)
        cameraPermissionEntity.leftBtnText = getString(R.string.user_agree)
        cameraPermissionEntity.leftTextColorRes = R.color.theme_color
        cameraPermissionEntity.leftClick = View.OnClickListener {
            DialogUtil.dismissDialog()
            permissionsManager?.requestPermissions(
                100, requestPermissionCallBack, "android.permission.CAMERA"
            )
        }
        // Settings dialog shared by the camera branches above, which overwrite its title and
        // message before showing it.
        permissionEntity = DialogCommonEntity()
        permissionEntity.title =
            getString(R.string.user_file_permission2)
        permissionEntity.titleColor =
            ContextCompat.getColor(this, R.color.color_text_normal)
        val message0 = getString(R.string.user_file_permission_tip2)
        val messageString0 = String.format(
            message0,
            getString(R.string.app_name_release)
        )
        permissionEntity.msg = messageString0
        permissionEntity.msgGravity = Gravity.CENTER
        permissionEntity.msgColor =
            ContextCompat.getColor(this, R.color.color_text_hint)
        permissionEntity.leftBtnText = getString(R.string.common_string_cancel)
        permissionEntity.leftTextColorRes = R.color.color_text_hint
        permissionEntity.rightBtnText =
            getString(R.string.net_open_location_dialog_confirm)
        permissionEntity.rightTextColorRes = R.color.theme_color
        permissionEntity.leftClick = View.OnClickListener {
            DialogUtil.dismissDialog()
        }
        // The confirm button opens this app's system settings page through starAppSetting.
        permissionEntity.rightClick = View.OnClickListener {
            DialogUtil.dismissDialog()
            starAppSetting(this)
        }
    }

    /**
     * Restores the name, effects, speed and colours of a saved scene. Every SceneInfoBean
     * contributes one effect, but only the first supplies the speed and colours. A scene with an
     * empty or null info list only shows its name.
     */
    private fun setSceneView(sceneDetailBean: SceneDetailBean) {
        findViewById<TextView>(R.id.tv_diy_name).text = sceneDetailBean.sceneName
        if ((sceneDetailBean.sceneInfoList?.size ?: 0) == 0) {
            return
        }
        // More than one entry is labelled as a combo.
        if (sceneDetailBean.sceneInfoList!!.size > 1) {
            findViewById<TextView>(R.id.tv_effect_value).text =
                getString(R.string.device_combo)
            findViewById<RecyclerView>(R.id.rv_effect).visibility = View.VISIBLE
        }
        // Each saved entry is matched to the dialog effect whose value equals style, then to that
        // effect's sub-value whose value equals parm. An entry with no match at either level is
        // dropped without notice.
        sceneDetailBean.sceneInfoList?.forEach {
            var filterList = mEffectSelectDialog?.effectList?.filter { p ->
                p.value == it.style
            }

            if (filterList?.isNotEmpty() == true) {
                var filterSubList = filterList[0].subValue?.filter { p ->
                    p.value == it.parm
                }
                if (filterSubList?.isNotEmpty() == true) {
                    effectList.add(ICEffectValue(filterList[0], filterSubList[0]))
                }
            }


        }
        findViewById<RecyclerView>(R.id.rv_effect).adapter?.notifyDataSetChanged()
        sceneDetailBean.sceneInfoList!![0].apply {
            // Both the speed bar and its label are set here, because the bar's listener ignores
            // changes that do not come from touch.
            findViewById<AppCompatSeekBar>(R.id.seekbar_speed).progress = speed
            findViewById<TextView>(R.id.tv_speed_value).text =
                java.lang.String.format(
                    Locale.getDefault(),
                    "%d%%",
                    speed
                )
            // Doodle scene. color2 holds the background colour; when it is 8 characters long, the
            // two leading characters are stripped. color1 lists the painted segments.
            if (style == 7) {
                var colour2 = color2
                if (colour2.length == 8) {
                    colour2 = colour2.substring(2)
                }
                // The background is applied only for a non-empty value without '#'. The brightness
                // bar and the circle colour are both derived from the same parsed colour.
                if (colour2.isNotEmpty() && !colour2.contains("#")) {
                    var str = "#$colour2"
                    findViewById<AppCompatSeekBar>(R.id.seekbar_relative_brightness).progress =
                        ColorUtils.getRgbBrightness(Color.parseColor(str))
                    findViewById<CircleView>(R.id.cv_bg_color).setCircleBackGroundColor(
                        ColorUtils.getRgbColor(Color.parseColor(str))
                    )
                }


                var colorMap = HashMap<Int, String>()
                // Each color1 entry is 8 hex characters: the first two give the segment index and
                // the rest the colour. Example: an entry starting with "0a" fills segment 10.
                // Entries of any other length are ignored.
                color1.split(",").forEach {
                    if (it.length == 8) {
                        colorMap[it.substring(0, 2).toInt(16)] = it.substring(2)
                    }
                }
                var colorList = arrayListOf<String>()
                // Every segment of the strip is restored. Unpainted segments get "00000000".
                for (index in 0 until vm.getICSegment()) {
                    if (colorMap.containsKey(index)) {
                        colorMap[index]?.let { it1 -> colorList.add(it1) }
                    } else {
                        colorList.add("00000000")
                    }
                }
                (findViewById<RecyclerView>(R.id.rv_effect)?.adapter as ICEffectAdapter).setMaxDataSize(
                    1
                )
                // The adapter receives one string per segment, in segment order.
                mDoodleColorAdapter.updateColorNumber(vm.getICSegment(), colorList)
                showDoodleView(true)
                setPaintSelect(true)
            } else {
                // Other effects restore the plain colour list from color1 through LightBaseUtils.
                colorAdapter.updateList(
                    LightBaseUtils.colorStrToColorBean(
                        color1
                    )
                )
            }
        }
    }

    /**
     * Creates the colour and effect adapters, their drag helpers, and the seekbar and name
     * listeners, then hooks up the click targets.
     */
    override fun initUi() {
        // The effect grid is shown from the start and the single-text effect label stays hidden.
        findViewById<TextView>(R.id.tv_effect_value).visibility = View.GONE
        findViewById<RecyclerView>(R.id.rv_effect).visibility = View.VISIBLE
        nameDialogEntity.title = getString(R.string.smart_scene_name)
        nameDialogEntity.leftBtnText = getString(R.string.common_string_cancel)
        nameDialogEntity.rightBtnText = getString(R.string.common_text_confirm)
        nameDialogEntity.inputHint = getString(R.string.device_list_input_char)
        nameDialogEntity.inputClick = object : DialogCommonEntity.OnInputClickListener {
            override fun onLeft(`object`: Any?) {
                DialogUtil.dismissDialog()
            }

            // The name is trimmed before it reaches the label, and save and onBackPressed read the
            // name from that label.
            override fun onRight(`object`: Any?) {
                findViewById<TextView>(R.id.tv_diy_name).text =
                    `object`.toString().trim()
                DialogUtil.dismissDialog()
            }
        }
        findViewById<AppCompatSeekBar>(R.id.seekbar_speed).setOnSeekBarChangeListener(object :
            SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Only touch-driven changes update the label live. setSceneView writes the label
                // itself for programmatic changes, and onStopTrackingTouch writes the final value.
                if (seekBar.isPressed) {
                    findViewById<TextView>(R.id.tv_speed_value).text =
                        java.lang.String.format(
                            Locale.getDefault(),
                            "%d%%",
                            progress
                        )
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                findViewById<TextView>(R.id.tv_speed_value).text =
                    java.lang.String.format(
                        Locale.getDefault(),
                        "%d%%",
                        seekBar?.progress
                    )
            }
        })

        findViewById<AppCompatSeekBar>(R.id.seekbar_relative_brightness).setOnSeekBarChangeListener(object :
            SeekBar.OnSeekBarChangeListener {
            // Unlike the speed bar, this label follows every change, including the progress set
            // while restoring a doodle scene.
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                findViewById<TextView>(R.id.tv_brightness_value).text =
                    java.lang.String.format(
                        Locale.getDefault(),
                        "%d%%",
                        progress
                    )

            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {

            }
        })
        findViewById<RecyclerView>(R.id.recycler_colour).layoutManager =
            GridLayoutManager(this, 6)
        // Plain colour list shown in a six-column grid.
        colorAdapter = MySingleColorAdapter(this, true, 0)
        colorAdapter.setMaxColor(10)
        findViewById<RecyclerView>(R.id.recycler_colour).adapter = colorAdapter
        colorAdapter.setListener(object : MySingleColorAdapter.OnItemClickListener {
            override fun selectColor(color: ColourBean) {}
            // Adding a colour loads the favourite colours from vm. The observer in initLiveData
            // then opens the dialog with target 0.
            override fun addColor() {
                isDoodleSelectColor = 0
                vm.colorModeLightColourList()
            }

            override fun editColor(position: Int, color: ColourBean) {

            }

            // Editing stays enabled only while the list holds fewer than 30 colours.
            override fun colorSizeChange(size: Int) {
                colorAdapter.setEdit(size < 30)
                colorAdapter.notifyDataSetChanged()
            }

            override fun setDefaultColor() {
            }
        })
        findViewById<RecyclerView>(R.id.rv_effect).layoutManager = GridLayoutManager(this, 3)
        var effectAdapter = ICEffectAdapter(this, effectList)
        effectAdapter.setMShowSelectEffectListener(object :
            ICEffectAdapter.ShowSelectEffectListener {
            // Opens the effect dialog at the tapped position. The second argument is true only for
            // the first item of a one-item list, and setSelectEffect preselects the current
            // choice.
            override fun showSelect(position: Int, effect: ICEffectValue) {
                mEffectSelectDialog?.show(position, position == 0 && effectList.size == 1)
                mEffectSelectDialog?.setSelectEffect(effect)
            }
        })
        effectAdapter.setMremoveDataListener(object : ICEffectAdapter.RemoveDataListener {
            override fun removeData(dataSize: Int) {
                // Removing the last effect returns the screen to the colour-list layout.
                if (dataSize == 0) {
                    showDoodleView(false)
                }
            }
        })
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
                // Every effect cell gets the same gap on its left and right.
                outRect.left = resources.getDimensionPixelSize(R.dimen.dp4)
                outRect.right = resources.getDimensionPixelSize(R.dimen.dp4)
            }
        })
        // Effects can be reordered by dragging; getEffectData encodes them in list order.
        val callback: SimpleItemTouchHelperCallback = SimpleItemTouchHelperCallback(effectAdapter, true)
        val effectTouchHelper = ItemTouchHelper(callback)
        effectTouchHelper.attachToRecyclerView(findViewById<RecyclerView>(R.id.rv_effect))
        effectAdapter.setMAddEffectListener(object : ICEffectAdapter.AddEffectListener {
            // Adding from the first slot passes true and adding from any later slot passes false,
            // which matches showSelect's flag for the sole-effect case.
            override fun addEffect(position: Int) {
                if (position > 0) {
                    mEffectSelectDialog?.show(-1, false)
                } else {
                    mEffectSelectDialog?.show(-1, true)
                }
            }
        })
        // Drags on the colour list start through onDrag using this helper.
        val callback2: SimpleItemTouchHelperCallback =
            SimpleItemTouchHelperCallback(colorAdapter, true)
        mItemTouchHelper = ItemTouchHelper(callback2)
        mItemTouchHelper!!.attachToRecyclerView(findViewById<RecyclerView>(R.id.recycler_colour))
        initListener()
    }

    private fun initDoodleAdapter() {
        // One cell per segment from vm.getICSegment(), prefilled with the view model's default
        // colours and laid out seven per row.
        mDoodleColorAdapter =
            DoodleColorsSegmentAdapter(this, vm.getICSegment(), vm.getDefaultColorList(vm.getICSegment()))
        var gridLayoutManager = GridLayoutManager(this, 7)
        findViewById<RecyclerView>(R.id.rcv_forcecolor).layoutManager = gridLayoutManager
        findViewById<RecyclerView>(R.id.rcv_forcecolor).addItemDecoration(object :
            RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                super.getItemOffsets(outRect, view, parent, state)
                outRect.left = resources.getDimension(com.velrivik.base.R.dimen.dp2).toInt()
                // Positions above 6 are in the second row or later, so only they get a top gap.
                if (parent.getChildAdapterPosition(view) > 6) {
                    outRect.top = resources.getDimension(com.velrivik.base.R.dimen.dp2).toInt()
                }
            }
        })
        findViewById<RecyclerView>(R.id.rcv_forcecolor).adapter = mDoodleColorAdapter
    }

    /**
     * Every view here routes to onClick, which tells them apart by identity.
     */
    private fun initListener() {
        findViewById<View>(R.id.view_name).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_preview).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_save).setOnClickListener(this)
        // tv_right1 is the delete icon that initData sets up for an existing scene.
        mTitleBar.tv_right1?.setOnClickListener(this)
        findViewById<FrameLayout>(R.id.btn_collect).setOnClickListener(this)
        findViewById<CircleView>(R.id.cv_bg_color).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_forecolor_paint).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_forecolor_rubber).setOnClickListener(this)
        findViewById<ConstraintLayout>(R.id.btn_pick_color).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_pick_color).setOnClickListener(this)


    }

    override fun initLiveData() {
        // Any non-null result ends the screen. Unless the result is -100, the saved scene is first
        // applied with the current effectStr. Listeners are then told to refresh through the event
        // bus.
        vm.saveSceneResultLV.observe(this) {
            if (it != null) {
                if (it != -100) {
                    vm.useScene(effectStr, it)
                }
                //通知刷新
                var xgEvent = XgEvent()
                xgEvent.action = Constant.EVENT_ACTION_FOR_DIY_EDIT
                EventBus.getDefault().post(xgEvent)
                setResult(RESULT_OK)
                finish()
            }
        }

        // Each favourites load opens the colour dialog. isDoodleSelectColor is set before the load
        // and decides where the chosen colour goes.
        vm.colorModeLightColourListLiveData.observe(this) {
            showSelectColorDialog(it)
        }
        vm.colorModeLightColourAddLiveData.observe(this) {
            if (it != null) {
                playToast(getString(R.string.net_add_success))
            }
        }
    }

    override fun onClick(v: View) {
        super.onClick(v)
        if (v === findViewById<View>(R.id.view_name)) {
            nameDialogEntity.input =
                findViewById<TextView>(R.id.tv_diy_name).text.toString()
            DialogUtil.showCommonInputDialog(this, nameDialogEntity)
        } else if (v === findViewById<TextView>(R.id.tv_preview)) {
            // Preview sends the command built from the current views without saving. Nothing is
            // sent when getEffectData rejects the input.
            if (getEffectData(true)) {
                vm.previewScene(effectStr, null)
                playToast(getString(R.string.device_sended))
            }
        } else if (v === findViewById<TextView>(R.id.tv_save)) {
            // Save needs a name and valid effects. The name goes into the working copy, and
            // getEffectData fills the copy's info list before saveScene runs.
            if (findViewById<TextView>(R.id.tv_diy_name).text.toString().isEmpty()) {
                playToast(getString(R.string.smart_edit_scene_name_hint))
                return
            }
            copySceneDetailBean?.sceneName =
                findViewById<TextView>(R.id.tv_diy_name).text.toString()
            if (getEffectData(true)) {
                vm.saveScene(copySceneDetailBean, effectStr)
            }

        } else if (v === findViewById<FrameLayout>(R.id.btn_collect)) {
            // Favourites hold at most 30 entries, judged from the last loaded list; a list that
            // was never loaded counts as 0.
            if ((vm.colorModeLightColourListLiveData.value?.size ?: 0) >= 30) {
                playToast(getString(R.string.device_favorites_full))
            } else {
                if (colorAdapter.data.isEmpty()) {
                    playToast(getString(R.string.device_no_color_selected))
                } else {
                    var list = mutableListOf<Int>()
                    colorAdapter.data.forEach {
                        // Only the low 24 bits are kept, which drops alpha. Example: colourValue
                        // "-65536" parses to 0xFFFF0000 and becomes 0xFF0000.
                        list.add((it.colourValue.toInt() and 0xFFFFFF))
                    }
                    vm.colorModeLightColourAdd(list, true)
                }
            }
        } else if (v == mTitleBar.tv_right1) {
            // Deletes by id; a scene without an id does nothing here.
            sceneDetailBean!!.id?.let { vm.deleteDiy(it) }
        } else if (v === findViewById<CircleView>(R.id.cv_bg_color)) {
            // The background colour is chosen from the favourites dialog with target 1.
            isDoodleSelectColor = 1
            vm.colorModeLightColourList()
        } else if (v === findViewById<TextView>(R.id.tv_forecolor_paint)) {
            isDoodleSelectColor = 2
            // When switching away from the eraser, the last brush colour is restored without
            // reopening the dialog. Otherwise a new brush colour is picked with target 2.
            if (findViewById<TextView>(R.id.tv_forecolor_rubber).isSelected) {
                setPaintSelect(true)
                mDoodleColorAdapter.setSelectColor(tempColor)
                findViewById<ImageView>(R.id.iv_brush).setBackgroundColor(tempColor)
            } else {
                vm.colorModeLightColourList()
            }
        } else if (v === findViewById<TextView>(R.id.tv_forecolor_rubber)) {
            // The eraser paints colour 0, which getEffectData skips, so erased segments are left
            // out of the command.
            mDoodleColorAdapter.setSelectColor(0)
            setPaintSelect(false)
        } else if (v === findViewById<ConstraintLayout>(R.id.btn_pick_color)) {
            DialogUtil.showCommonBottomDialog(
                this,
                mPickColorPicEntity
            )
        } else if (v === findViewById<ImageView>(R.id.iv_pick_color)) {
            // The small pick icon only explains the feature in a tip dialog.
            var entity = DialogCommonEntity()
            entity.title = getString(R.string.device_pick_color)
            entity.titleSize = 18
            entity.titleColor = ContextCompat.getColor(this, R.color.color_text_normal)
            entity.msg = getString(R.string.device_pick_color_hint)
            entity.msgColor = ContextCompat.getColor(this, R.color.color_text_hint)
            entity.msgGravity = Gravity.CENTER
            entity.msgSize = 14
            entity.leftBtnText = getString(R.string.device_list_i_know)
            entity.leftTextColorRes = R.color.theme_color
            entity.leftClick = View.OnClickListener {
                DialogUtil.dismissDialog()
            }
            DialogUtil.showCommonTipDialog(this, entity)
        }
    }

    /**
     * The paint and eraser buttons are always selected opposite each other. Only the eraser resets
     * the brush preview to a fixed colour; callers that choose paint set the preview colour
     * themselves.
     */
    private fun setPaintSelect(isPaint: Boolean) {
        findViewById<TextView>(R.id.tv_forecolor_paint).isSelected = isPaint
        findViewById<TextView>(R.id.tv_forecolor_rubber).isSelected = !isPaint
        if (!isPaint) {
            findViewById<ImageView>(R.id.iv_brush).setBackgroundColor(Color.parseColor("#b3b3b3"))
        }
    }

    /**
     * Favourite colours are parsed from their decimal strings. If a dialog is already on screen it
     * is left as is, and the new list is not shown.
     */
    private fun showSelectColorDialog(list: List<ColourBean>?) {
        val l: MutableList<Int> = ArrayList()
        if (list != null) {
            for (bean in list) {
                l.add((bean.colourValue).toInt())
            }
        }
        if (selectColorDialog == null || !selectColorDialog!!.isShowing) {
            selectColorDialog =
                SelectColorDialog.Builder(this)
                    .setOnColorWheel(false)
                    .setColors(l)
                    .setColorSelectListener { color ->
                        selectColorDialog?.dismiss()
                        // Colour routing by isDoodleSelectColor. The default branch adds the
                        // colour to the list unless vm.isExistColor finds it already there, and
                        // the new bean's index is the current list size.
                        if (isDoodleSelectColor == 1) {
                            findViewById<CircleView>(R.id.cv_bg_color).setCircleBackGroundColor(
                                color
                            )
                        } else if (isDoodleSelectColor == 2) {
                            setPaintSelect(true)
                            tempColor = color
                            mDoodleColorAdapter.setSelectColor(color)
                            findViewById<ImageView>(R.id.iv_brush).setBackgroundColor(color)

                        } else {
                            if (vm.isExistColor(colorAdapter.data.toMutableList(), color)) {
                                playToast(getString(R.string.device_color_already_exists))
                            } else {
                                colorAdapter.addColor(
                                    ColourBean(
                                        color.toString(),
                                        colorAdapter.data.size
                                    )
                                )
                            }
                        }
                    }
                    .build()
            if (selectColorDialog != null) selectColorDialog!!.show()
        }
    }

    /**
     * Switches between the doodle editor and the colour-list controls. The favourites button and
     * the photo picker belong only to the colour-list layout.
     */
    private fun showDoodleView(isShow: Boolean) {
        if (isShow) {
            findViewById<FrameLayout>(R.id.btn_collect).visibility = View.GONE
            findViewById<ConstraintLayout>(R.id.view_doodle).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_title4).visibility = View.GONE
            findViewById<TextView>(R.id.tv_title4_tips).visibility = View.GONE
            findViewById<RecyclerView>(R.id.recycler_colour).visibility = View.GONE
            findViewById<ConstraintLayout>(R.id.btn_pick_color).visibility = View.GONE
        } else {
            findViewById<FrameLayout>(R.id.btn_collect).visibility = View.VISIBLE
            findViewById<ConstraintLayout>(R.id.view_doodle).visibility = View.GONE
            findViewById<TextView>(R.id.tv_title4).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_title4_tips).visibility = View.VISIBLE
            findViewById<RecyclerView>(R.id.recycler_colour).visibility = View.VISIBLE
            findViewById<ConstraintLayout>(R.id.btn_pick_color).visibility = View.VISIBLE
        }

    }

    /**
     * Builds effectStr and the info list of copySceneDetailBean from the views, and returns false
     * when there is nothing to send. isSave only controls the toasts, so onBackPressed can call it
     * quietly. The first effect decides the format: value 7 yields a one-entry doodle command;
     * anything else yields one block per effect, all sharing the same colours.
     */
    private fun getEffectData(isSave: Boolean): Boolean {
        if (effectList.size == 0) {
            if (isSave)
                playToast(getString(R.string.device_select_at_least_effect))
            return false
        }
        val sceneInfoBeans: MutableList<SceneInfoBean> = mutableListOf()
        // Doodle byte layout: count 1, speed, style, parm, entry count, the entries, color2 count,
        // the color2 bytes and a closing byte.
        if (effectList[0].value.value == 7) {
            var color1Datas = getEverySegmentColor()
            var color1Builder = StringBuilder()
            // Each painted segment adds its index as two hex digits followed by its colour, and
            // entries are joined by commas; segments with colour 0 are skipped. Example: segment 3
            // gives "03" and segment 20 gives "14", each followed by its hex colour.
            color1Datas.forEachIndexed { index, i ->
                if (0 != i) {
                    if (index < 16) {
                        color1Builder.append("0")
                    }
                    color1Builder.append(Integer.toHexString(index))
                    color1Builder.append(
                        ColorUtils.intColorToHexRGB(i)
                    ).append(",")
                }
            }
            // The trailing comma is removed. With no painted segments, the result is an empty
            // string and an empty byte array.
            val colorStr =
                if (color1Builder.isNotEmpty()) color1Builder.deleteCharAt(color1Builder.length - 1)
                    .toString() else ""
            val colorBytes = Tools.hexStringToBytes(colorStr.replace(",", "")) ?: byteArrayOf()
            // The eleven fixed bytes cover the five-byte header, the color2 count, four color2
            // bytes and the closing byte, assuming intColorToHexRGB gives six hex digits, as the
            // four-byte entries also require.
            val datas = ByteArray(11 + colorBytes.size)
            // A doodle command always carries exactly one effect.
            datas[0] = 1
            var sceneInfoBean = SceneInfoBean()
            sceneInfoBean.speed =
                findViewById<AppCompatSeekBar>(R.id.seekbar_speed).progress
            datas[1] = sceneInfoBean.speed.toByte()
            var effValue = effectList[0]
            effValue.value?.value?.let {
                sceneInfoBean.style = it
            }
            datas[2] = sceneInfoBean.style.toByte()
            effValue.subValue?.value?.let {
                sceneInfoBean.parm = it
            }
            datas[3] = sceneInfoBean.parm.toByte()
            // Four bytes per entry: one index byte and three colour bytes.
            sceneInfoBean.color1Number = colorBytes.size / 4
            datas[4] = sceneInfoBean.color1Number.toByte()
            sceneInfoBean.color1 = colorStr
            System.arraycopy(
                colorBytes,
                0,
                datas,
                5,
                colorBytes.size
            )
            var index = 5 + colorBytes.size
            sceneInfoBean.color2Number = 1
            datas[index] = sceneInfoBean.color2Number.toByte()
            index += 1
            var color2Progress =
                findViewById<AppCompatSeekBar>(R.id.seekbar_relative_brightness).progress
            // The background colour is combined with the brightness bar, scaled from 0–100 to 0–1.
            // It is stored with a "00" prefix, which setSceneView strips again.
            var color2Int = ColorUtil.rgbAndLightToHsv(
                findViewById<CircleView>(R.id.cv_bg_color).getColor(),
                color2Progress / 100f
            )
            sceneInfoBean.color2 =
                "00" + ColorUtils.intColorToHexRGB(
                    color2Int
                )
            val color2Bytes = Tools.hexStringToBytes(sceneInfoBean.color2)
            System.arraycopy(color2Bytes, 0, datas, index, color2Bytes.size)
            index += color2Bytes.size
            // Closing byte 255, the same tempValue used in the per-effect layout.
            sceneInfoBean.tempValue = 255
            datas[index] = sceneInfoBean.tempValue.toByte()
            sceneInfoBeans.add(sceneInfoBean)
            effectStr = Tools.bytesToHexString(datas)

        } else {
            var color1Data = colorAdapter
            var color1 = color1Data.hexColorData
            // An empty colour list blocks only save and preview; onBackPressed continues with zero
            // colours.
            if (color1.isEmpty() && isSave) {
                playToast(getString(R.string.device_select_at_least_color))
                return false
            }
            val color1Builder = StringBuffer()
            // Every colour becomes "00" plus its hex string, four bytes each.
            color1.forEachIndexed { index, s ->
                color1Builder.append("00").append(s)
                if (index != color1.size - 1) {
                    color1Builder.append(",")
                }
            }
            val color1Datas = ByteArray(color1.size * 4)
            if (color1Builder.isNotEmpty()) System.arraycopy(
                Tools.hexStringToBytes(
                    color1Builder.toString().replace(",", "")
                ), 0, color1Datas, 0, color1Datas.size
            )
            // Each effect takes speed, style, parm, colour count, the colour bytes, color2 count
            // and a closing byte, which is 6 bytes plus the colours. One leading byte holds the
            // effect count. Example: 2 colours and 3 effects give (8 + 6) × 3 + 1 = 43 bytes.
            val datas =
                ByteArray((color1Datas.size + 6) * effectList.size + 1)
            // Effect count as one byte; each effect then repeats the same speed and colour block.
            datas[0] = effectList.size.toByte()
            var index = 1
            effectList.forEach {
                var sceneInfoBean = SceneInfoBean()
                sceneInfoBean.speed =
                    findViewById<AppCompatSeekBar>(R.id.seekbar_speed).progress
                datas[index] = sceneInfoBean.speed.toByte()
                index += 1
                var effValue = it
                effValue.value?.value?.let {
                    sceneInfoBean.style = it
                }
                datas[index] = sceneInfoBean.style.toByte()
                index += 1
                effValue.subValue?.value?.let {
                    sceneInfoBean.parm = it
                }
                datas[index] = sceneInfoBean.parm.toByte()
                index += 1
                sceneInfoBean.color1Number = color1.size
                datas[index] = sceneInfoBean.color1Number.toByte()
                index += 1
                sceneInfoBean.color1 =
                    color1Builder.toString()
                System.arraycopy(color1Datas, 0, datas, index, color1Datas.size)
                index += color1Datas.size
                sceneInfoBean.color2Number = 0
                datas[index] = sceneInfoBean.color2Number.toByte()
                index += 1
                sceneInfoBean.tempValue = 0xFF
                datas[index] = sceneInfoBean.tempValue.toByte()
                index += 1
                sceneInfoBeans.add(sceneInfoBean)

            }

            effectStr = Tools.bytesToHexString(datas)
        }
        // The working copy's entries are replaced only on success. The early false returns leave
        // both the copy and effectStr as they were.
        copySceneDetailBean?.sceneInfoList = sceneInfoBeans
        return true
    }

    /**
     * Reads colours from the segment views in segment order, mapping each segment to its grid
     * position with getAdapterPosition. A missing child view is skipped, so the list can be
     * shorter than colorSize.
     */
    private fun getEverySegmentColor(): List<Int> {
        val list: MutableList<Int> = java.util.ArrayList()
        for (i in 0 until mDoodleColorAdapter.colorSize) {
            val index = getAdapterPosition(i)
            val view: View? = findViewById<RecyclerView>(R.id.rcv_forcecolor).getChildAt(index)
            if (view != null) {
                list.add((view as ColorTrackView).getColorWithoutBrightness())
            }
        }
        return list
    }

    /**
     * Seven-column serpentine layout in which odd rows run right to left. Example: segment 9 is
     * row 1, column 2, so it sits at 7 + (6 - 2) = 11; segment 3 stays at 3.
     */
    private fun getAdapterPosition(position: Int): Int {
        val row = position / 7
        val col = position % 7
        return if (row % 2 != 0) { //奇数行对调位置
            row * 7 + (6 - col)
        } else {
            position
        }
    }

    override fun onDrag(holder: RecyclerView.ViewHolder) {
        mItemTouchHelper?.startDrag(holder)
    }

    /**
     * Rebuilds the command quietly, then leaves without asking when nothing has changed; otherwise
     * the exit dialog asks first.
     */
    override fun onBackPressed() {
        getEffectData(false)
        copySceneDetailBean?.sceneName = findViewById<TextView>(R.id.tv_diy_name).text.toString()
        var isExit = true
        // For a new scene, unchanged means no command, no colours, default speed 50 and brightness
        // 100, an unpainted doodle and a background colour of 0.
        if (intent.getStringExtra("diyId").isNullOrEmpty()) {
            if (TextUtils.isEmpty(copySceneDetailBean?.command)
                && colorAdapter.data.isEmpty()
                && findViewById<AppCompatSeekBar>(R.id.seekbar_speed).progress == 50
                && TextUtils.isEmpty(copySceneDetailBean?.command)
                && findViewById<AppCompatSeekBar>(R.id.seekbar_relative_brightness).progress == 100
                && getEverySegmentColor().all { it == 0 }
                && findViewById<AppCompatSeekBar>(R.id.seekbar_speed).progress == 50
                && findViewById<CircleView>(R.id.cv_bg_color).getColor() == 0
            ) {
                isExit = false
            }
        } else if (copySceneDetailBean?.sceneName == sceneDetailBean?.sceneName) {
            if (TextUtils.isEmpty(copySceneDetailBean?.command) || copySceneDetailBean?.command == vm.getCommand(
                    copySceneDetailBean!!.sceneId,
                    effectStr
                )
            ) {
                isExit = false
            }
        }

        if (isExit) {
            DialogUtil.showCommonTipDialog(this, exitDialogEntity)
        } else {
            setResult(RESULT_CANCELED)
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Hands this activity to vm.release once the screen is destroyed.
        vm.release(this)
    }

    /**
     * 拍摄照片
     */
    private fun onTakePhoto() {
        // The photo file is named by the current time in milliseconds in the public pictures
        // folder, and FileUtil builds the URI passed to the camera.
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        val file = File(
            Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES
            ).absolutePath, Calendar.getInstance().timeInMillis.toString() + ".jpg"
        )
        mFileUri = FileUtil.getUriForFile(this, file)
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mFileUri)
        startActivityForResult(intent, PHOTO_REQUEST_CODE_TAKE_A_PHOTO)
        DialogUtil.dismissDialog()
    }

    /**
     * 从相册选取图片
     */
    private fun onChoosePhoto() {
        val intent = Intent(
            Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        )
        // The album picker's result returns with the picked image URI, which onActivityResult
        // forwards to PickingColorActivity.
        startActivityForResult(intent, PHOTO_REQUEST_CODE_CHOSE_A_PHOTO)
        DialogUtil.dismissDialog()
    }

    fun starAppSetting(activity: Activity) {
        // Opens the system details page for the given activity's package.
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        intent.data = Uri.parse("package:" + activity.packageName)
        activity.startActivity(intent)
    }

    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Camera and album results both lead to PickingColorActivity, and the colour list that
        // activity returns replaces the current colours.
        if (requestCode == PHOTO_REQUEST_CODE_CHOSE_A_PHOTO) {
            if (data != null && resultCode == RESULT_OK) {
                //content://com.android.providers.media.documents/document/image%3A23
                //content://media/external/images/media/23
                val uri = data.data
                if (uri != null) {
                    startActivityForResult(
                        PickingColorActivity.getIntent(
                            this,
                            uri,
                            PickingColorActivity.TYPE_ALBUME
                        ), REQUEST_PICK_COLOR
                    )
                }
            }
        } else if (requestCode == PHOTO_REQUEST_CODE_TAKE_A_PHOTO) {
            if (resultCode == RESULT_OK) {
                if (mFileUri != null) {
                    startActivityForResult(
                        PickingColorActivity.getIntent(
                            this,
                            mFileUri!!,
                            PickingColorActivity.TYPE_TAKE_PICTURE
                        ), REQUEST_PICK_COLOR
                    )
                }
            }
        } else if (requestCode == REQUEST_PICK_COLOR) {
            if (data != null && resultCode == RESULT_OK) {
                // The colour list is cleared first. Each returned colour is then added unless it
                // is already present, with one toast per duplicate.
                val colors = data.getIntegerArrayListExtra("colors")
                colorAdapter.updateList(
                    ArrayList()
                )
                if (colors != null) {
                    for (i in colors.indices) {
                        if (vm.isExistColor(
                                colorAdapter.data.toMutableList(),
                                (colors[i])
                            )
                        ) {
                            playToast(getString(R.string.device_color_already_exists))
                        } else {
                            colorAdapter.addColor(
                                ColourBean(
                                    (colors[i]).toString(),
                                    colorAdapter.data.size
                                )
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * Code 100 is the camera request. Success opens the camera, and both success and failure set
     * the stored flag to false, so later denials lead to the settings dialog instead of the
     * explanation.
     */
    private val requestPermissionCallBack: PermissionsManager.RequestPermissionCallBack =
        object : PermissionsManager.RequestPermissionCallBack {
            override fun onPermissionsSuccess(requestCode: Int) {
                if (requestCode == 100) {
                    onTakePhoto()
                    SPHelper.put(
                        "com.velrivik.bridedex.app.SP_KEY_FOR_IS_APPLY_CAMERA_PERMISSION",
                        false
                    )
                } else if (requestCode == 101) {
                    onChoosePhoto()
                    SPHelper.put(
                        "com.velrivik.bridedex.app.SP_KEY_FOR_IS_APPLY_STORAGE_PERMISSION",
                        false
                    )
                }
            }

            override fun onPermissionsFailure(requestCode: Int) {
                if (requestCode == 100) {
                    playToast(getString(R.string.net_not_permission_camera))
                    SPHelper.put(
                        "com.velrivik.bridedex.app.SP_KEY_FOR_IS_APPLY_CAMERA_PERMISSION",
                        false
                    )
                } else if (requestCode == 101) {
                    playToast(getString(R.string.net_permission_file))
                    SPHelper.put(
                        "com.velrivik.bridedex.app.SP_KEY_FOR_IS_APPLY_STORAGE_PERMISSION",
                        false
                    )
                }
            }
        }
}
