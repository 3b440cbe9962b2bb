/*
 * Edits a DIY light scene (name, a single effect or a combo of effects, speed and colors), then
 * previews, saves or deletes it through SceneVM. initData looks up the scene named by the "diyId"
 * extra in BrideDexLight's temporary DIY list, or starts a blank one, and keeps a copy that all
 * edits are written into. initUi builds the color grid, effect grid and click wiring.
 * getEffectData turns the current widgets into SceneInfoBean entries on the copy and a hex command
 * in effectStr, which preview, save and the back-press change check all read. Colors come either
 * from the favorites dialog or from a photo or album image sent to PickingColorActivity.
 */
package com.velrivik.devicelib.ui

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Rect
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.provider.Settings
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
import com.velrivik.base.utils.DialogUtil
import com.velrivik.base.utils.FileUtil
import com.velrivik.base.utils.PermissionsManager
import com.velrivik.base.utils.SPHelper
import com.velrivik.base.view.DialogCommonBottomEntity
import com.velrivik.base.view.DialogCommonEntity
import com.velrivik.base.view.itemtouch.IItemTouchHelperAdapter
import com.velrivik.base.view.itemtouch.OnItemDragListener
import com.velrivik.base.view.itemtouch.SimpleItemTouchHelperCallback
import com.velrivik.base.view.selectColor.SelectColorDialog
import com.velrivik.devicelib.R
import com.velrivik.devicelib.vm.SceneVM
import com.velrivik.lib.itv.Tools
import com.velrivik.tsmartlightlib.LightBaseUtils
import com.velrivik.tsmartlightlib.BrideDexLight
import com.velrivik.tsmartlightlib.adapter.EffectAdapter
import com.velrivik.tsmartlightlib.adapter.MySingleColorAdapter
import com.velrivik.tsmartlightlib.dialog.EffectSelectDialog
import com.velrivik.tsmartlightlib.entity.ColourBean
import com.velrivik.tsmartlightlib.entity.SceneDetailBean
import com.velrivik.tsmartlightlib.entity.SceneInfoBean
import com.bridedex.device.BrideDexDevice
import java.io.File
import java.util.ArrayList
import java.util.Calendar
import java.util.Locale
import org.greenrobot.eventbus.EventBus

class EditDiySceneActivity : BaseActivity<SceneVM>(), OnItemDragListener {

    /**
     * Scene being edited: the stored scene found by id, or a fresh SceneDetailBean for a new one;
     * back-press compares its name against the copy.
     */
    private var sceneDetailBean: SceneDetailBean? = null
    /**
     * Working copy made once in initData; save writes the typed name and the rebuilt sceneInfoList
     * into it, and back-press compares its command with a freshly built one.
     */
    private var copySceneDetailBean: SceneDetailBean? = null
    private var selectColorDialog: SelectColorDialog? = null
    private lateinit var colorAdapter: MySingleColorAdapter

    private lateinit var permissionEntity: DialogCommonEntity
    private lateinit var cameraPermissionEntity: DialogCommonEntity
    private lateinit var mPickColorPicEntity: DialogCommonBottomEntity
    /**
     * Target URI handed to the camera, kept in a field because the photo result is read from here
     * rather than from the returned intent.
     */
    private var mFileUri: Uri? = null
    private var mEffectSelectDialog:EffectSelectDialog?=null

    private val PHOTO_REQUEST_CODE_TAKE_A_PHOTO = 1//拍照
    private val PHOTO_REQUEST_CODE_CHOSE_A_PHOTO = 2
    private val REQUEST_PICK_COLOR = 3
    private val exitDialogEntity = DialogCommonEntity()
    private val nameDialogEntity = DialogCommonEntity()
    private var mItemTouchHelper: ItemTouchHelper? = null
    /**
     * Effect labels, shared by reference with the EffectAdapter on rv_effect, so adding or
     * clearing here changes what that grid shows once it is notified.
     */
    private val effectList = mutableListOf<String>()
    /**
     * Hex command from the most recent getEffectData run; empty until the first build.
     */
    private var effectStr = ""

    override fun getCenterLayoutId(): Int {
        return R.layout.activity_edit_diy_scene
    }

    /**
     * colorAdapter is assigned in initUi, so this method requires initUi to have run before it.
     */
    override fun initData() {
        mTitleBar.setTitleText("DIY")
        val diyId = intent.getStringExtra("diyId")
        if (diyId != null) {
            mTitleBar.setRight1Drawable(R.drawable.diy_delete_icon)
            // With duplicate ids the last match wins, since the loop never stops early.
            BrideDexLight.getInstance().localTempDiyScene?.forEach {
                if (it.id == diyId) {
                    sceneDetailBean = it
                }
            }
        }
        val deviceId: String? = intent.getStringExtra("deviceId")
        if (deviceId != null) {
            BrideDexDevice.getInstance().getDeviceByDeviceId(deviceId!!)?.let {
                vm.init(this, it)
            }
        }
        // A matched scene fills the widgets; otherwise a blank scene starts on the fade label with
        // an empty color list, which is also the baseline the back-press check measures against.
        if (sceneDetailBean!=null){
            setSceneView(sceneDetailBean!!)
        }else{
            sceneDetailBean = SceneDetailBean()
            findViewById<TextView>(R.id.tv_effect_value).text = getString(R.string.device_fade)
            colorAdapter.updateList(arrayListOf())
        }
        // Copy is taken after a blank scene may have been created, so it is never null when a
        // scene exists.
        copySceneDetailBean = sceneDetailBean?.copy()

        mEffectSelectDialog = EffectSelectDialog(this, 0)
        mEffectSelectDialog?.setOnClickConfirmLister(object : EffectSelectDialog.OnClickConfirmLister {
            // The dialog's showCombo flag picks the mode: in combo mode the chosen label replaces
            // the effect name, and only selection 3 reveals the effect grid; otherwise the label
            // is appended to effectList as one more combo step.
            override fun onConfirm(selet: Int, effect: String) {
                if (mEffectSelectDialog?.showCombo==true) {
                    findViewById<TextView>(R.id.tv_effect_value).text = effect
                    if (selet == 3){
                        findViewById<RecyclerView>(R.id.rv_effect).visibility = View.VISIBLE
                    }else{
                        findViewById<RecyclerView>(R.id.rv_effect).visibility = View.GONE
                    }
                }else{
                    effectList.add(effect)
                    findViewById<RecyclerView>(R.id.rv_effect).adapter?.notifyDataSetChanged()
                }
            }
        })

        exitDialogEntity.title = getString(R.string.device_list_exit_group_edit_tips)
        exitDialogEntity.leftBtnText = getString(R.string.common_string_cancel)
        exitDialogEntity.rightBtnText = getString(R.string.common_text_confirm)
        exitDialogEntity.rightClick = View.OnClickListener {
            DialogUtil.dismissDialog()
            finish()
        }
        mPickColorPicEntity = DialogCommonBottomEntity()
        mPickColorPicEntity.contentText1 = getString(R.string.user_personal_take_a_photo)
        mPickColorPicEntity.contentText2 = getString(R.string.user_personal_choose_from_album)
        mPickColorPicEntity.contentColor1 = ContextCompat.getColor(this, R.color.theme_color)
        mPickColorPicEntity.contentColor2 = ContextCompat.getColor(this, R.color.theme_color)
        // Camera path: when the rationale is not due and the permission is denied, a stored
        // first-request flag chooses between the explanatory bottom dialog, which requests on
        // agree, and the settings dialog; when the rationale is due the settings dialog is shown,
        // and a granted permission goes through the manager, whose success callback opens the
        // camera.
        mPickColorPicEntity.contentClick1 = View.OnClickListener {
            DialogUtil.dismissDialog()
            val shouldShowCamera = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)
            if (!shouldShowCamera && ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED) {
                // Defaults to true, so the explanatory dialog shows until the permission callback
                // first stores false.
                val isCameraCheck = SPHelper.getBoolean("com.velrivik.bridedex.app.SP_KEY_FOR_IS_APPLY_CAMERA_PERMISSION", true)
                if (isCameraCheck) {
                    DialogUtil.showCommonTipBottomDialog(this, cameraPermissionEntity)
                } else {
                    permissionEntity.title = getString(R.string.user_camera_permission2)
                    permissionEntity.msg = java.lang.String.format(getString(R.string.user_camera_permission_tip2), getString(R.string.app_name_release))
                    DialogUtil.showCommonTipDialog(this, permissionEntity)
                }
            } else {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                    permissionEntity.title = getString(R.string.user_camera_permission2)
                    permissionEntity.msg = java.lang.String.format(getString(R.string.user_camera_permission_tip2), getString(R.string.app_name_release))
                    DialogUtil.showCommonTipDialog(this, permissionEntity)
                } else {
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED) {
                        DialogUtil.showCommonTipBottomDialog(this, cameraPermissionEntity)
                    } else {
                        permissionsManager?.requestPermissions(100, requestPermissionCallBack, Manifest.permission.CAMERA)
                    }
                }
            }
        }
        mPickColorPicEntity.contentClick2 = View.OnClickListener {
            DialogUtil.dismissDialog()
            onChoosePhoto()
        }
        mPickColorPicEntity.cancelClick = View.OnClickListener {
            DialogUtil.dismissDialog()
        }

        // Assigned after the listeners above that read it, which works because those listeners run
        // only on a later click.
        cameraPermissionEntity = DialogCommonEntity()
        cameraPermissionEntity.title = getString(R.string.user_camera_permission)
        cameraPermissionEntity.titleColor = ContextCompat.getColor(this, R.color.color_text_normal)
        cameraPermissionEntity.msg = java.lang.String.format(getString(R.string.user_camera_permission_tip), getString(R.string.app_name_release))
        cameraPermissionEntity.msgGravity = (Gravity.CENTER)
        cameraPermissionEntity.msgColor = ContextCompat.getColor(this, R.color.color_text_hint)
        cameraPermissionEntity.leftBtnText = getString(R.string.user_agree)
        cameraPermissionEntity.leftTextColorRes = R.color.theme_color
        cameraPermissionEntity.leftClick = View.OnClickListener {
            DialogUtil.dismissDialog()
            permissionsManager?.requestPermissions(100, requestPermissionCallBack, Manifest.permission.CAMERA)
        }

        permissionEntity = DialogCommonEntity()
        permissionEntity.title = getString(R.string.user_file_permission2)
        permissionEntity.titleColor = ContextCompat.getColor(this, R.color.color_text_normal)
        permissionEntity.msg = java.lang.String.format(getString(R.string.user_file_permission_tip2), getString(R.string.app_name_release))
        permissionEntity.msgGravity = (Gravity.CENTER)
        permissionEntity.msgColor = ContextCompat.getColor(this, R.color.color_text_hint)
        permissionEntity.leftBtnText = getString(R.string.common_string_cancel)
        permissionEntity.leftTextColorRes = R.color.color_text_hint
        permissionEntity.rightBtnText = getString(R.string.net_open_location_dialog_confirm)
        permissionEntity.rightTextColorRes = R.color.theme_color
        permissionEntity.leftClick = View.OnClickListener {
            DialogUtil.dismissDialog()
        }
        // Right button sends the user to the app's system settings page, where the permission can
        // be granted by hand.
        permissionEntity.rightClick = View.OnClickListener {
            DialogUtil.dismissDialog()
            starAppSetting(this)
        }
    }

    /**
     * Code 100 is the camera request and 101 the storage request; either outcome clears the
     * matching first-request flag so the explanatory bottom dialog is not offered again.
     */
    private val requestPermissionCallBack: PermissionsManager.RequestPermissionCallBack = object : PermissionsManager.RequestPermissionCallBack {
        override fun onPermissionsSuccess(requestCode: Int) {
            when (requestCode) {
                100 -> {
                    this@EditDiySceneActivity.onTakePhoto()
                    SPHelper.put("com.velrivik.bridedex.app.SP_KEY_FOR_IS_APPLY_CAMERA_PERMISSION", false)
                }

                101 -> {
                    this@EditDiySceneActivity.onChoosePhoto()
                    SPHelper.put("com.velrivik.bridedex.app.SP_KEY_FOR_IS_APPLY_STORAGE_PERMISSION", false)
                }
            }
        }

        override fun onPermissionsFailure(requestCode: Int) {
            when (requestCode) {
                100 -> {
                    playToast(getString(R.string.net_not_permission_camera))
                    SPHelper.put("com.velrivik.bridedex.app.SP_KEY_FOR_IS_APPLY_CAMERA_PERMISSION", false)
                }

                101 -> {
                    playToast(getString(R.string.net_permission_file))
                    SPHelper.put("com.velrivik.bridedex.app.SP_KEY_FOR_IS_APPLY_STORAGE_PERMISSION", false)
                }
            }
        }
    }

    /**
     * Only the name is set when the scene has no effects; speed and colors always come from the
     * first entry, while each entry adds its label to effectList.
     */
    private fun setSceneView(sceneDetailBean: SceneDetailBean) {
        findViewById<TextView>(R.id.tv_diy_name).text = sceneDetailBean.sceneName
        if ((sceneDetailBean.sceneInfoList?.size ?: 0) == 0){
            return
        }
        // More than one entry means a combo, so the combo label replaces the effect name and the
        // effect grid is shown.
        if (sceneDetailBean.sceneInfoList!!.size >1){
            findViewById<TextView>(R.id.tv_effect_value).text = getString(R.string.device_combo)
            findViewById<RecyclerView>(R.id.rv_effect).visibility = View.VISIBLE
        }
        sceneDetailBean.sceneInfoList?.forEach {
            effectList.add(vm.getEffectStrByStyle(it.style))
        }
        findViewById<RecyclerView>(R.id.rv_effect).adapter?.notifyDataSetChanged()

        val sceneInfoBean = sceneDetailBean.sceneInfoList!![0]
        if (sceneDetailBean.sceneInfoList!!.size == 1){
            findViewById<TextView>(R.id.tv_effect_value).text = vm.getEffectStrByStyle(sceneInfoBean.style)
        }
        findViewById<AppCompatSeekBar>(R.id.seekbar_speed).progress = sceneInfoBean.speed
        // Progress is printed as a percentage, e.g. a speed of 50 shows "50%".
        findViewById<TextView>(R.id.tv_speed_value).text = String.format(Locale.getDefault(),"%d%%",sceneInfoBean.speed)
        // Stored color1 is the comma-separated string built in getEffectData, turned back into
        // ColourBean items here.
        val beans: MutableList<ColourBean> = LightBaseUtils.colorStrToColorBean(sceneInfoBean.color1)
        colorAdapter.updateList(beans)
    }

    override fun initUi() {
        nameDialogEntity.title = getString(R.string.smart_scene_name)
        nameDialogEntity.leftBtnText = getString(R.string.common_string_cancel)
        nameDialogEntity.rightBtnText = getString(R.string.common_text_confirm)
        nameDialogEntity.inputHint = getString(R.string.device_list_input_char)
        nameDialogEntity.inputClick = object : DialogCommonEntity.OnInputClickListener {
            override fun onLeft(text: Any?) {
                DialogUtil.dismissDialog()
            }

            override fun onRight(text: Any?) {
                findViewById<TextView>(R.id.tv_diy_name).text = text.toString().trim()
                DialogUtil.dismissDialog()
            }

        }
        // Label is refreshed only when the drag ends, not on every progress change.
        findViewById<AppCompatSeekBar>(R.id.seekbar_speed).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                findViewById<TextView>(R.id.tv_speed_value).text = String.format(Locale.getDefault(),"%d%%",seekBar?.progress)
            }

        })

        findViewById<RecyclerView>(R.id.recycler_colour).layoutManager = GridLayoutManager(this, 6)
        // Color grid uses six columns and a maximum of 10 colors set on the adapter.
        colorAdapter = MySingleColorAdapter(this, true, 0)
        colorAdapter.setMaxColor(10)
        findViewById<RecyclerView>(R.id.recycler_colour).adapter = colorAdapter
        colorAdapter.setListener(object : MySingleColorAdapter.OnItemClickListener {
            override fun selectColor(color: ColourBean) {
            }

            override fun editColor(position: Int, color: ColourBean) {
            }

            // Tapping the add tile only requests the favorites list; showSelectColorDialog opens
            // when colorModeLightColourListLiveData emits.
            override fun addColor() {
                vm.colorModeLightColourList()
            }

            override fun setDefaultColor() {
            }

            // Editing stays enabled while the grid holds fewer than 30 colors.
            override fun colorSizeChange(size: Int) {
                colorAdapter.setEdit(size < 30)
                colorAdapter.notifyDataSetChanged()
            }

        })

        findViewById<RecyclerView>(R.id.rv_effect).layoutManager = GridLayoutManager(this, 3)
        val effectAdapter =EffectAdapter(this, effectList)
        findViewById<RecyclerView>(R.id.rv_effect).adapter = effectAdapter
        // Adds a dp8 horizontal gap on both sides of every effect tile.
        findViewById<RecyclerView>(R.id.rv_effect).addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                super.getItemOffsets(outRect, view, parent, state)
                outRect.left = resources.getDimensionPixelSize(R.dimen.dp8)
                outRect.right = resources.getDimensionPixelSize(R.dimen.dp8)
            }
        })
        // Adding a step from the grid opens the effect dialog in non-combo mode, so the confirmed
        // label is appended to effectList.
        effectAdapter.setMAddEffectListener(object :EffectAdapter.AddEffectListener{
            override fun addEffect() {
                mEffectSelectDialog?.show(false)
            }
        })

        // Drag reordering of the color grid goes through the adapter's IItemTouchHelperAdapter
        // methods; onDrag starts the drag on this helper.
        val callback: ItemTouchHelper.Callback = SimpleItemTouchHelperCallback(colorAdapter as IItemTouchHelperAdapter, true)
        mItemTouchHelper = ItemTouchHelper(callback)
        mItemTouchHelper?.attachToRecyclerView(findViewById(R.id.recycler_colour))
        initListener()
    }

    private fun initListener() {
        findViewById<View>(R.id.view_name).setOnClickListener(this)
        findViewById<View>(R.id.view_effect).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_preview).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_save).setOnClickListener(this)
        mTitleBar.tv_right1?.setOnClickListener(this)
        findViewById<FrameLayout>(R.id.btn_collect).setOnClickListener(this)
        findViewById<ConstraintLayout>(R.id.btn_pick_color).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_pick_color).setOnClickListener(this)
    }

    override fun initLiveData() {
        // A non-null result closes the screen after posting the DIY-edit event; -100 skips
        // applying the scene, any other value is passed with effectStr to useScene.
        vm.saveSceneResultLV.observe(this) {
            if (it != null) {
                if (it != -100) {
                    vm.useScene(effectStr, it)
                }
                val xgEvent = XgEvent()
                xgEvent.action = Constant.EVENT_ACTION_FOR_DIY_EDIT
                EventBus.getDefault().post(xgEvent)
                finish()
            }
        }
        vm.colorModeLightColourListLiveData.observe(this) {
            showSelectColorDialog(it)
        }
        // A successful favorite add shows a toast and sets RESULT_OK on the caller's intent.
        vm.colorModeLightColourAddLiveData.observe(this) {
            if (it!=null){
                playToast(getString(R.string.net_add_success))
                setResult(Activity.RESULT_OK, intent)
            }
        }
    }

    /**
     * Views are matched by identity against findViewById lookups, one branch per clickable view.
     */
    override fun onClick(v: View) {
        super.onClick(v!!)
        if (v === findViewById<View>(R.id.view_name)) {
            nameDialogEntity.input = findViewById<TextView>(R.id.tv_diy_name).text.toString()
            DialogUtil.showCommonInputDialog(this, nameDialogEntity)
        } else if (v === findViewById<View>(R.id.view_effect)) {
            mEffectSelectDialog?.show(true)
        } else if (v === findViewById<TextView>(R.id.tv_preview)) {
            // Preview only sends when getEffectData succeeds, so at least one color (and one
            // effect in combo mode) is required.
            if (getEffectData(true)){
                vm.previewScene(effectStr, null)
                playToast(getString(R.string.device_sended))
            }
        } else if (v === findViewById<TextView>(R.id.tv_save)) {
            if (findViewById<TextView>(R.id.tv_diy_name).text.toString().isEmpty()) {
                playToast(getString(R.string.smart_edit_scene_name_hint))
                return
            }
            // Name is written to the copy before the build, so the saved copy carries both name
            // and the rebuilt sceneInfoList.
            copySceneDetailBean?.sceneName = findViewById<TextView>(R.id.tv_diy_name).text.toString()
            if (getEffectData(true)){
                vm.saveScene(copySceneDetailBean, effectStr)
            }
        } else if (v === findViewById<FrameLayout>(R.id.btn_collect)) {
            // Favorites are capped at 30 entries, counted from the last list the view model
            // emitted (0 if none yet).
            if ((vm.colorModeLightColourListLiveData.value?.size ?: 0) >= 30) {
                playToast(getString(R.string.device_favorites_full))
            } else if (colorAdapter.data.isEmpty()) {
                playToast(getString(R.string.device_no_color_selected))
            } else {
                val list = arrayListOf<Int>()
                colorAdapter.data.forEach {
                    // Masking keeps only the low 24 RGB bits, e.g. -65536 (0xFFFF0000) becomes
                    // 0xFF0000.
                    list.add(it.colourValue.toInt() and 0xFFFFFF)
                }
                vm.colorModeLightColourAdd(list, true)
            }
        } else if (v === mTitleBar.tv_right1) {
            // Delete is offered only for existing scenes, since the right title-bar icon is set
            // only when a diyId was passed.
            sceneDetailBean!!.id?.let {
                vm.deleteDiy(it)
            }
        } else if (v === findViewById<ConstraintLayout>(R.id.btn_pick_color)) {
            DialogUtil.showCommonBottomDialog(this, mPickColorPicEntity)
        } else if (v === findViewById<ImageView>(R.id.iv_pick_color)) {
            val entity = DialogCommonEntity()
            entity.title = getString(R.string.device_pick_color)
            entity.titleSize = 18
            entity.titleColor = ContextCompat.getColor(this, R.color.color_text_normal)
            entity.msg = getString(R.string.device_pick_color_hint)
            entity.msgColor = ContextCompat.getColor(this, R.color.color_text_hint)
            entity.msgGravity = (Gravity.CENTER)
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
     * A new dialog is built only when none is showing, so repeated emissions do not stack dialogs;
     * a picked color already in the grid is rejected, otherwise it is added with the current size
     * as its index.
     */
    private fun showSelectColorDialog(data: List<ColourBean>?) {
        val ints = arrayListOf<Int>()
        data?.forEach {
            ints.add(it.colourValue.toInt())
        }
        if (selectColorDialog == null || !selectColorDialog!!.isShowing) {
            selectColorDialog = SelectColorDialog.Builder(this)
                    .setOnColorWheel(false)
                    .setColors(ints)
                    .setColorSelectListener(object : SelectColorDialog.OnColorSelecterListener {
                        override fun onSelectColor(color: Int) {
                            if (vm.isExistColor(colorAdapter.data.toMutableList(), color)) {
                                playToast(getString(R.string.device_color_already_exists))
                            } else {
                                colorAdapter.addColor(ColourBean(color.toString(), colorAdapter.data.size))
                            }
                            selectColorDialog?.dismiss()
                        }
                    }).build()
            selectColorDialog?.show()
        }
    }

    /**
     * Reads the effect label, the adapter's hex colors and the speed bar, rebuilds
     * copySceneDetailBean.sceneInfoList with one SceneInfoBean per effect label, and stores the
     * hex of the whole byte command in effectStr. isCopy true enforces at least one color and, in
     * combo mode, at least one effect; false skips those checks so back-press can still build.
     */
    private fun getEffectData(isCopy:Boolean): Boolean {
        val effect = findViewById<TextView>(R.id.tv_effect_value).text.toString()
        val colorList = colorAdapter.hexColorData

        if (colorList.isEmpty()&& isCopy){
            playToast(getString(R.string.device_select_at_least_color))
            return false
        }
        // Each color is prefixed with "00" and joined by commas, e.g. colors A and B give
        // "00A,00B"; the commas are stripped before hex decoding into b3, sized at four bytes per
        // color.
        val cmdByteList = StringBuffer()
        val b3 = ByteArray(colorList.size * 4)
        for (index in colorList.indices) {
            cmdByteList.append("00")
            cmdByteList.append(colorList[index])
            if (index != colorList.size - 1) {
                cmdByteList.append(",")
            }
        }
        if (cmdByteList.isNotEmpty()){
            System.arraycopy(Tools.hexStringToBytes(cmdByteList.toString().replace(",", "")), 0, b3, 0, b3.size)
        }
        // per effect: speed, style, parm, color count, colors, color2 count, temperature
        val infoByte = ByteArray(6 + b3.size)
        var effectBean: SceneInfoBean

        // Outside combo mode effectList is replaced by the single shown label, which also changes
        // what the effect grid holds.
        if (effect==getString(R.string.device_combo)){
            if (effectList.size == 0&& isCopy){
                playToast(getString(R.string.device_select_at_least_effect))
                return false
            }
        }else{
            effectList.clear()
            effectList.add(effect)
        }
        // One leading count byte, then each effect block in order; two effects with two colors
        // give 1 + 2 × 14 = 29 bytes.
        val allByte = ByteArray(infoByte.size * effectList.size + 1)
        allByte[0] = effectList.size.toByte()
        copySceneDetailBean?.sceneInfoList = arrayListOf()
        var index = 1
        // Loop variable shadows the effectStr field, so inside the loop it is the effect label;
        // the field is set only after the loop.
        for (effectStr in effectList) {
            effectBean = SceneInfoBean()
            val speed = findViewById<AppCompatSeekBar>(R.id.seekbar_speed).progress
            effectBean.speed = speed
            allByte[index]=(effectBean.speed.toByte())
            index++
            effectBean.style = getEffectByStr(effectStr)
            allByte[index]=(effectBean.style.toByte())
            index++
            effectBean.parm = (1)
            allByte[index]=(effectBean.parm.toByte())
            index++
            effectBean.color1Number = colorList.size
            allByte[index]=(effectBean.color1Number.toByte())
            index++
            effectBean.color1 = cmdByteList.toString()
            System.arraycopy(b3, 0, allByte, index, b3.size)
            index += b3.size
            effectBean.color2Number = 0
            allByte[index]=(effectBean.color2Number.toByte())
            index++
            effectBean.tempValue = 255
            allByte[index]=(effectBean.tempValue.toByte())
            index++

            (copySceneDetailBean?.sceneInfoList as ArrayList<SceneInfoBean>?)?.add(effectBean)
        }

        // Only reached after every block is written, so effectStr always matches the sceneInfoList
        // just built.
        effectStr = Tools.bytesToHexString(allByte)
        return true
    }

    /**
     * Compares against the localized labels, so a label not matching fade, jumping or twinkle
     * falls back to 1 like fade.
     */
    private fun getEffectByStr(str: String): Int {
        return if (str == getString(R.string.device_fade)) {
            1
        } else if (str == getString(R.string.device_jumping)) {
            2
        } else if (str == getString(R.string.device_twinkle)) {
            3
        } else {
            1
        }
    }

    override fun onDrag(viewHolder: RecyclerView.ViewHolder) {
        // 通知item的拖拽
        mItemTouchHelper?.startDrag(viewHolder)
    }

    /**
     * Rebuilds the command first so the comparisons use current widget state. A new scene counts
     * as changed when its command is set, or, with no command, when colors exist, the effect is
     * not fade, or the speed is not 50. An existing scene counts as changed when its name differs
     * or its non-empty command differs from what getCommand builds for effectStr; a change asks
     * before leaving.
     */
    override fun onBackPressed() {
        var isChange = false
        getEffectData(false)
        copySceneDetailBean?.sceneName = findViewById<TextView>(R.id.tv_diy_name).text.toString()
        if (intent.getStringExtra("diyId").isNullOrEmpty()) {
            if (android.text.TextUtils.isEmpty(copySceneDetailBean?.command)) {
                if (colorAdapter.data.isNotEmpty()||findViewById<TextView>(R.id.tv_effect_value).text.toString() != getString(R.string.device_fade)|| findViewById<AppCompatSeekBar>(R.id.seekbar_speed).progress != 50) {
                    isChange = true
                }
            } else {
                isChange = true
            }
        } else {
            if (copySceneDetailBean?.sceneName == sceneDetailBean?.sceneName) {
                if (!android.text.TextUtils.isEmpty(copySceneDetailBean?.command)) {
                    if (copySceneDetailBean?.command != vm.getCommand(copySceneDetailBean!!.sceneId, effectStr)) {
                        isChange = true
                    }
                }
            } else {
                isChange = true
            }
        }

        if (isChange) {
            DialogUtil.showCommonTipDialog(this, exitDialogEntity)
        } else {
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Lets the view model drop what init registered for this activity.
        vm.release(this)
    }

    private fun onTakePhoto() {
        val intent = Intent("android.media.action.IMAGE_CAPTURE")
        // Photo file is named by the current time in milliseconds inside the public pictures
        // directory.
        val imagePath = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).absolutePath, "${Calendar.getInstance().timeInMillis}.jpg")
        mFileUri = FileUtil.getUriForFile(this, imagePath)
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mFileUri)
        startActivityForResult(intent, PHOTO_REQUEST_CODE_TAKE_A_PHOTO)
        DialogUtil.dismissDialog()
    }

    private fun onChoosePhoto() {
        val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        startActivityForResult(intent, PHOTO_REQUEST_CODE_CHOSE_A_PHOTO)
        DialogUtil.dismissDialog()
    }

    /**
     * Opens the system app-details page for this package through a "package:" URI.
     */
    fun starAppSetting(activity: Activity) {
        val packageName: String = activity.packageName
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        intent.data = Uri.parse("package:$packageName")
        activity.startActivity(intent)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Album results carry the image URI in the returned intent; camera results are read from
        // mFileUri instead, so that branch does not need data.
        if (requestCode == PHOTO_REQUEST_CODE_CHOSE_A_PHOTO) {
            data?.let {
                if (resultCode == RESULT_OK) {
                    val uri = it.data
                    uri?.let { uri1 ->
                        startActivityForResult(PickingColorActivity.getIntent(this, uri1, PickingColorActivity.TYPE_ALBUME), REQUEST_PICK_COLOR)
                    }
                }
            }
        } else if (requestCode == PHOTO_REQUEST_CODE_TAKE_A_PHOTO) {
            if (resultCode == RESULT_OK) {
                mFileUri?.let {
                    startActivityForResult(PickingColorActivity.getIntent(this, it, PickingColorActivity.TYPE_TAKE_PICTURE), REQUEST_PICK_COLOR)
                }
            }
        } else if (requestCode == REQUEST_PICK_COLOR) {
            // A picked-color result replaces the grid: it is cleared first, then each color is
            // added unless already present, each getting the current size as index.
            data?.let {
                if (resultCode == RESULT_OK) {
                    val list = it.getIntegerArrayListExtra("colors")
                    colorAdapter.updateList(arrayListOf())
                    list?.forEach { colour ->
                        if (vm.isExistColor(colorAdapter.data.toMutableList(), colour)) {
                            playToast(getString(R.string.device_color_already_exists))
                        } else {
                            colorAdapter.addColor(ColourBean(colour.toString(), colorAdapter.data.size))
                        }
                    }
                }
            }
        }
    }
}
