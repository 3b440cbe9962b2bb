/*
 * Shows one room's devices in a single fragment and overlays a multi-select operation mode with
 * top and bottom action bars. Selection travels over EventBus: show, select and unselect events
 * fill mMapDevice by device id, and hide or sort events clear it. updateOperationUI then enables
 * rename, move and delete from the selection size. Rename and delete act on the first selected
 * device, and their LiveData results close the bars and post list-change and hide events. A
 * device-loading event starts a lookup, a download and a progress or failure display in a
 * ConnectDeviceDialog.
 */
package com.velrivik.devicelist.ui.device

import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.velrivik.base.BaseActivity
import com.velrivik.base.bean.XgEvent
import com.velrivik.base.constant.Constant
import com.velrivik.base.utils.DialogUtil
import com.velrivik.base.utils.RouterRuler
import com.velrivik.base.view.ConnectDeviceDialog
import com.velrivik.base.view.DialogCommonBottomEntity
import com.velrivik.base.view.DialogCommonEntity
import com.velrivik.bridedex.devicelist.R
import com.velrivik.devicelist.vm.device.RoomDeviceListActivityVM
import com.bridedex.core.entity.TSDevice
import com.bridedex.device.entity.TSRnVersion
import com.bridedex.home.entity.TSFamilyRoom
import java.io.File
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Registered on EventBus from initData until onDestroy. onEvent, the LiveData observers, the click
 * handler and the animation callbacks all run on the main thread, so the selection state is
 * touched from one thread.
 */
class RoomDeviceListActivity : BaseActivity<RoomDeviceListActivityVM>() {

    /**
     * Filled in initUi from the "room" extra; its roomName is shown as the title and is refreshed
     * by room-list-change events.
     */
    private lateinit var mFamilyRoomEntity: TSFamilyRoom

    /**
     * Holds only the one FragmentFamilyDeviceList added in initUi.
     */
    private val mFragmentList = arrayListOf<Fragment>()
    /**
     * True from showOperationUI until hideOperationUI. It gates select, unselect and hide events,
     * and it is read at the end of a slide-out so that a bar reopened meanwhile is not set to
     * GONE.
     */
    private var isShowOperation = false

    private lateinit var deleteDeviceEntity: DialogCommonBottomEntity

    /**
     * Selected devices keyed by id, so selecting the same device twice keeps one entry. Rename and
     * delete take values.toList()[0]; updateOperationUI enables them only with exactly one entry,
     * so that is the selected device.
     */
    private val mMapDevice = hashMapOf<String, TSDevice>()

    private lateinit var mTipEntity: DialogCommonEntity

    /**
     * Starts true so events before the first onResume count; while paused, a show event is ignored
     * and this screen stays out of operation mode.
     */
    private var isResume = true

    private lateinit var mEditDeviceNameEntity: DialogCommonEntity

    /**
     * Created lazily by the progress or failure observers, and dismissed and set to null in
     * onDestroy.
     */
    private var mConnectDeviceDialog: ConnectDeviceDialog? = null

    /**
     * Builds the dialog entities once; they are lateinit, so onClick and the dialogs rely on this
     * having run. EventBus events reach onEvent from the register call onward.
     */
    override fun initData() {
        vm.init(this)
        EventBus.getDefault().register(this)
        // A non-cancelable dialog entity with a single left button.
        mTipEntity = DialogCommonEntity()
        mTipEntity.cancelable = false
        mTipEntity.canceledOnTouchOutside = false
        mTipEntity.title = getString(R.string.device_list_not_permissions)
        mTipEntity.msg = getString(R.string.device_list_not_permissions_tip)
        mTipEntity.msgGravity = Gravity.START
        mTipEntity.leftTextColorRes = R.color.theme_color
        mTipEntity.leftBtnText = getString(R.string.device_list_i_know)

        // Init delete device.
        deleteDeviceEntity = DialogCommonBottomEntity()
        deleteDeviceEntity.title = getString(R.string.more_delete_device_dialog_hint)
        deleteDeviceEntity.contentText2 = getString(R.string.more_delete_device_dialog_confirm)
        deleteDeviceEntity.contentColor2 = ContextCompat.getColor(this, R.color.color_error_warn)
        // Dismisses the sheet first, then passes the selected device to vm.unBindDevice. The
        // result arrives through unbindLiveData.
        deleteDeviceEntity.contentClick2 = View.OnClickListener {
            DialogUtil.dismissDialog()
            vm.unBindDevice(mMapDevice.values.toList()[0])
        }
        deleteDeviceEntity.cancelClick = View.OnClickListener { DialogUtil.dismissDialog() }

        mEditDeviceNameEntity = DialogCommonEntity()
        mEditDeviceNameEntity.cancelable = false
        mEditDeviceNameEntity.canceledOnTouchOutside = false
        mEditDeviceNameEntity.title = getString(R.string.more_device_name)
        mEditDeviceNameEntity.inputHint = getString(R.string.more_device_name_input_hint)
        mEditDeviceNameEntity.inputColor = ContextCompat.getColor(this, R.color.color_text_normal)
        mEditDeviceNameEntity.inputHintColor = ContextCompat.getColor(this, R.color.color_text_hint)
        mEditDeviceNameEntity.leftBtnText = getString(R.string.common_string_cancel)
        mEditDeviceNameEntity.rightBtnText = getString(R.string.common_text_confirm)
        mEditDeviceNameEntity.inputClick = object : DialogCommonEntity.OnInputClickListener {
            override fun onLeft(obj: Any?) {
                DialogUtil.dismissDialog()
            }

            override fun onRight(obj: Any?) {
                // Blank or whitespace-only input leaves the dialog open; otherwise the trimmed
                // text, e.g. "  Lamp " becomes "Lamp", is sent and the dialog closes.
                if (obj.toString().trim().isNotEmpty()) {
                    vm.modifyDeviceName(mMapDevice.values.toList()[0], obj.toString().trim())
                    DialogUtil.dismissDialog()
                }
            }
        }
    }

    override fun getCenterLayoutId(): Int = R.layout.device_list_room_device_list

    override fun initUi() {
        // Without a "room" extra the activity finishes and no fragment is added. With one, the
        // fragment goes into fl_container under the tag "device".
        intent.getParcelableExtra<TSFamilyRoom>("room")?.let { fr ->
            setTitleBarVisibility(View.GONE)
            mFamilyRoomEntity = fr
            findViewById<TextView>(R.id.text_title).text = fr.roomName
            mFragmentList.add(FragmentFamilyDeviceList.newInstance(mFamilyRoomEntity, false))
            supportFragmentManager.beginTransaction().add(R.id.fl_container, mFragmentList[0], "device").commit()
        } ?: finish()
    }

    /**
     * Routes every bar button to onClick and subscribes to the vm results that drive renaming,
     * unbinding and the panel download.
     */
    override fun initLiveData() {
        findViewById<ImageView>(R.id.image_back).setOnClickListener(this)
        findViewById<ImageView>(R.id.image_more).setOnClickListener(this)
        findViewById<TextView>(R.id.text_cancel).setOnClickListener(this)
        findViewById<TextView>(R.id.text_complete).setOnClickListener(this)
        findViewById<TextView>(R.id.text_rename).setOnClickListener(this)
        findViewById<TextView>(R.id.text_move).setOnClickListener(this)
        findViewById<TextView>(R.id.text_delete).setOnClickListener(this)

        // hideOperationUI runs first and clears isShowOperation. The hide event posted afterwards
        // therefore reaches this activity's onEvent as a no-op and only affects other subscribers.
        vm.modifyNameLiveData.observe(this) {
            it?.apply {
                hideOperationUI()
                EventBus.getDefault().post(
                    XgEvent().apply { action = "com.velrivik.bridedex.base.TAG_FOR_DEVICE_LIST_CHANGE" }
                )
                EventBus.getDefault().post(
                    XgEvent().apply { action = Constant.EVENT_ACTION_FOR_DELETE_OPERATION_HIDE }
                )
            }
        }

        vm.unbindLiveData.observe(this) {
            it?.apply {
                hideOperationUI()
                EventBus.getDefault().post(
                    XgEvent().apply { action = "com.velrivik.bridedex.base.TAG_FOR_DEVICE_LIST_CHANGE" }
                )
                EventBus.getDefault().post(
                    XgEvent().apply { action = Constant.EVENT_ACTION_FOR_DELETE_OPERATION_HIDE }
                )
            }
        }

        // The result is a map holding "rn", "productId" and "deviceId". The download starts only
        // when "rn" is a TSRnVersion and productId is non-empty.
        vm.getPanelRnVersionLiveData.observe(this) {
            it?.apply {
                val rn = it["rn"] as? TSRnVersion
                val productId = it["productId"] as String
                val deviceId = it["deviceId"] as String
                rn?.let {
                    if (!TextUtils.isEmpty(productId)) {
                        vm.downloadRnVersion(productId, deviceId, rn)
                    }
                }
            }
        }

        // Each progress value cancels pending handler callbacks, so a delayed dismiss left from an
        // earlier failure cannot close the dialog during this download. The value is converted
        // with toInt before it is shown.
        vm.downloadRnVersionProgressLiveData.observe(this) {
            it?.apply {
                val progress = this.toInt()
                mHandler.removeCallbacksAndMessages(null)
                if(null == mConnectDeviceDialog){
                    mConnectDeviceDialog = ConnectDeviceDialog(this@RoomDeviceListActivity)
                }
                mConnectDeviceDialog?.setProgress(progress)
            }
        }

        // Pending callbacks are cleared first. Only an existing file at rn.filePath with a
        // non-empty productId counts as success and dismisses the dialog; return@observe skips the
        // error path.
        vm.downloadRnVersionSuccessLiveData.observe(this) {
            mHandler.removeCallbacksAndMessages(null)
            it?.apply {
                val rn = it["rn"] as? TSRnVersion
                val productId = it["productId"] as String
                val deviceId = it["deviceId"] as String
                rn?.let {
                    if (File(it.filePath).exists() && !TextUtils.isEmpty(productId)) {
                        mConnectDeviceDialog?.dismiss()
                        return@observe
                    }
                }
            }

            // Any other result, including a null map, a null rn or a missing file, shows the error
            // state and dismisses the dialog 2000 ms later.
            if (null == mConnectDeviceDialog) {
                mConnectDeviceDialog = ConnectDeviceDialog(this)
            }
            mConnectDeviceDialog?.error()
            mHandler.postDelayed({ mConnectDeviceDialog?.dismiss() }, 2000)
        }

    }

    /**
     * Cancel and complete do not touch the bars directly. They post events, so onEvent handles
     * them the same way as hide requests from any other source.
     */
    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.image_back -> {
                onBackPressed()
            }
            R.id.image_more -> {
                RouterRuler.getInstance().startNewRoomSettingActivity(this, vm.getFamily(), mFamilyRoomEntity)
            }
            R.id.text_cancel -> {
                EventBus.getDefault().post(XgEvent().apply {
                    action = Constant.EVENT_ACTION_FOR_DELETE_OPERATION_HIDE
                })
            }
            R.id.text_complete -> {
                EventBus.getDefault().post(XgEvent().apply {
                    action = "com.velrivik.bridedex.base.TAG_FOR_DEVICE_LIST_SORT"
                })
            }
            // Prefills the dialog with the selected device's current name; rename is enabled only
            // when exactly one device is selected.
            R.id.text_rename -> {
                mEditDeviceNameEntity.input = mMapDevice.values.toList()[0].deviceName
                DialogUtil.showCommonInputDialog(this, mEditDeviceNameEntity)
            }
            // Passes every selected id. This is the only action left enabled when two or more
            // devices are selected.
            R.id.text_move -> {
                val deviceIds = arrayListOf<String>()
                mMapDevice.keys.forEach { deviceIds.add(it) }
                RouterRuler.getInstance().startMoveToRoomActivity(this, deviceIds)
            }
            R.id.text_delete -> {
                DialogUtil.showCommonBottomDialog(this, deleteDeviceEntity)
            }
        }

    }

    /**
     * The flag is set before animating, so the end callback of a slide-out still running sees true
     * and leaves the bars visible.
     */
    private fun showOperationUI() {
        isShowOperation = true
        findViewById<RelativeLayout>(R.id.ll_device_top).visibility = View.VISIBLE
        val topAnimations = AnimationUtils.loadAnimation(this, R.anim.base_slide_in_top)
        topAnimations.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {
            }

            override fun onAnimationEnd(animation: Animation?) {
            }

            override fun onAnimationRepeat(animation: Animation?) {
            }
        })
        // Clearing cancels a slide-out in progress before the slide-in starts; that slide-out's
        // end check is what the flag guards.
        findViewById<RelativeLayout>(R.id.ll_device_top).clearAnimation()
        findViewById<RelativeLayout>(R.id.ll_device_top).startAnimation(topAnimations)

        // The bottom bar is shown only when userType is not 1; otherwise only the top bar appears.
        if (vm.getFamily().userType != 1) {
            findViewById<LinearLayout>(R.id.ll_device_bottom).visibility = View.VISIBLE
            val bottomAnimations = AnimationUtils.loadAnimation(this, R.anim.base_slide_in_bottom)
            topAnimations.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation?) {
                }

                override fun onAnimationEnd(animation: Animation?) {
                }

                override fun onAnimationRepeat(animation: Animation?) {
                }
            })
            findViewById<LinearLayout>(R.id.ll_device_bottom).clearAnimation()
            findViewById<LinearLayout>(R.id.ll_device_bottom).startAnimation(bottomAnimations)

        }
    }

    /**
     * Clears the selection at once, but the bars stay VISIBLE until their slide-out ends, as the
     * end callbacks show.
     */
    private fun hideOperationUI() {
        isShowOperation = false
        mMapDevice.clear()
        val topAnimations = AnimationUtils.loadAnimation(this, R.anim.base_slide_out_top)
        topAnimations.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {
            }

            override fun onAnimationEnd(animation: Animation?) {
                // The bar is set to GONE only after the slide-out ends, so the animation stays
                // visible. A show that came since keeps the bar.
                if (!isShowOperation) findViewById<RelativeLayout>(R.id.ll_device_top).visibility = View.GONE
            }

            override fun onAnimationRepeat(animation: Animation?) {
            }
        })
        findViewById<RelativeLayout>(R.id.ll_device_top).clearAnimation()
        findViewById<RelativeLayout>(R.id.ll_device_top).startAnimation(topAnimations)

        // Uses the same userType test as showOperationUI, so only a bottom bar that was shown is
        // animated out.
        if (vm.getFamily().userType != 1) {
            val bottomAnimations = AnimationUtils.loadAnimation(this, R.anim.base_slide_out_bottom)
            bottomAnimations.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation?) {
                }

                override fun onAnimationEnd(animation: Animation?) {
                    if (!isShowOperation) findViewById<LinearLayout>(R.id.ll_device_bottom).visibility = View.GONE
                }

                override fun onAnimationRepeat(animation: Animation?) {
                }
            })
            findViewById<LinearLayout>(R.id.ll_device_bottom).clearAnimation()
            findViewById<LinearLayout>(R.id.ll_device_bottom).startAnimation(bottomAnimations)
        }
    }

    /**
     * Dispatches on event.action. Each branch handles one step of the selection, download or
     * room-update flows.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: XgEvent) {
        when (event.action) {
            // Enters operation mode with the event's device preselected. The map is not cleared
            // here, so earlier selections persist across a repeated show.
            Constant.EVENT_ACTION_FOR_DELETE_OPERATION_SHOW -> {
                if (isResume) {
                    showOperationUI()
                    val d = event.objArg as? TSDevice
                    d?.apply {
                        mMapDevice[this.id] = this
                    }
                    updateOperationUI()
                }
            }
            "com.velrivik.bridedex.base.TAG_FOR_DEVICE_LIST_SORT", Constant.EVENT_ACTION_FOR_DELETE_OPERATION_HIDE -> {
                // Sort and hide are treated alike. Both are ignored when the bars are not showing,
                // so repeated hide posts do not re-run the animation.
                if (isShowOperation) {
                    mMapDevice.clear()
                    hideOperationUI()
                }
            }
            // Select and unselect only change the map while operation mode is on, then recompute
            // which buttons are enabled.
            Constant.EVENT_ACTION_FOR_DELETE_OPERATION_SELECT -> {
                if (isShowOperation) {
                    val d = event.objArg as? TSDevice
                    d?.apply {
                        mMapDevice[this.id] = this
                    }
                    updateOperationUI()
                }
            }
            Constant.EVENT_ACTION_FOR_DELETE_OPERATION_UNSELECT -> {
                if (isShowOperation) {
                    val d = event.objArg as? TSDevice
                    d?.apply {
                        mMapDevice.remove(this.id)
                    }
                    updateOperationUI()
                }
            }
            // Only intArg 1 starts the panel version lookup; a missing productId or deviceId
            // becomes an empty string.
            Constant.EVENT_ACTION_FOR_DEVICE_LOADING -> {
                val productId = event.objArg as? String ?: ""
                val deviceId = event.strArg ?: ""
                if (event.intArg == 1) {
                    vm.getPanelRnVersion(productId, deviceId)
                }
            }
            "com.velrivik.bridedex.base.TAG_FOR_ROOM_LIST_CHANGE" -> {
                val r = event.objArg as? TSFamilyRoom
                if(mFamilyRoomEntity.id==r?.id){
                    mFamilyRoomEntity.roomName=r?.roomName
                    mFamilyRoomEntity.image=r?.image
                    this.findViewById<TextView>(R.id.text_title).text=mFamilyRoomEntity.roomName
                }
            }
        }

    }

    /**
     * Enables buttons by selection count. For example, 0 selected turns all three off, 1 turns all
     * on, and 3 leaves only move on.
     */
    private fun updateOperationUI() {
        if (mMapDevice.isEmpty()) {
            findViewById<TextView>(R.id.text_rename).isEnabled = false
            findViewById<TextView>(R.id.text_move).isEnabled = false
            findViewById<TextView>(R.id.text_delete).isEnabled = false
        } else if (mMapDevice.size < 2) {
            findViewById<TextView>(R.id.text_rename).isEnabled = true
            findViewById<TextView>(R.id.text_move).isEnabled = true
            findViewById<TextView>(R.id.text_delete).isEnabled = true
        } else {
            findViewById<TextView>(R.id.text_rename).isEnabled = false
            findViewById<TextView>(R.id.text_move).isEnabled = true
            findViewById<TextView>(R.id.text_delete).isEnabled = false
        }
    }

    override fun onResume() {
        super.onResume()
        isResume = true
    }

    override fun onPause() {
        super.onPause()
        isResume = false
    }

    /**
     * While the top bar is visible, which includes a slide-out still running, back leaves
     * operation mode through a hide event instead of closing the screen.
     */
    override fun onBackPressed() {
        if (findViewById<RelativeLayout>(R.id.ll_device_top).visibility == View.VISIBLE) {
            EventBus.getDefault().post(
                XgEvent().apply { action = Constant.EVENT_ACTION_FOR_DELETE_OPERATION_HIDE }
            )
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Dismisses any open common dialog and the download dialog, then unregisters from EventBus so
     * onEvent no longer runs for this destroyed instance.
     */
    override fun onDestroy() {
        super.onDestroy()
        vm.release()
        DialogUtil.dismissDialog()
        mConnectDeviceDialog?.dismiss()
        mConnectDeviceDialog = null
        EventBus.getDefault().unregister(this)
    }
}
