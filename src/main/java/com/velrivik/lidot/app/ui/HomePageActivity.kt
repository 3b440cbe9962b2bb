/*
 * Hosts the home screen, with four tab fragments that are shown and hidden in one container and a
 * top operation bar for acting on selected devices. onCreate restores the fragments by tag and
 * initFragment adds them once, and tab clicks then hide the current fragment and show the chosen
 * one. EventBus events from the device list open and close the operation bar and fill mMapDevice,
 * and updateOperationUI enables rename, move and delete from how many devices are held there.
 * Results from the view model hide the bar and post list-change events. Camera and location
 * permission flows use SPHelper flags to tell a first request from a later one.
 */
package com.velrivik.lidot.app.ui

import android.Manifest
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.velrivik.base.AMapManager
import com.velrivik.base.BaseActivity
import com.velrivik.base.RequestPermission
import com.velrivik.base.bean.XgEvent
import com.velrivik.base.constant.Constant
import com.velrivik.base.utils.ActivityManager
import com.velrivik.base.utils.DialogUtil
import com.velrivik.base.utils.RouterRuler
import com.velrivik.base.utils.SPHelper
import com.velrivik.base.utils.StatusNavigationBarUtils
import com.velrivik.base.view.ConnectDeviceDialog
import com.velrivik.base.view.DialogCommonBottomEntity
import com.velrivik.base.view.DialogCommonEntity
import com.velrivik.devicelist.ui.FragmentDevice
import com.velrivik.lidot.app.R
import com.velrivik.lidot.app.vm.HomePageViewModel
import com.velrivik.lidot.user.ui.fragment.FragmentMine
import com.velrivik.smartlib.ui.group.FragmentGroup
import com.velrivik.smartlib.ui.schedule.FragmentSchedule
import com.bridedex.core.entity.TSDevice
import com.soldaren.blelib.BleDeviceManager
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import kotlin.system.exitProcess

/**
 * 首页
 */
class HomePageActivity : BaseActivity<HomePageViewModel>() , RequestPermission {
    
    /**
     * Holds the four tab fragments in tab order (device, group, schedule, mine), so tab indexes 0
     * to 3 index this list, mTabIcons and mTabText alike.
     */
    private val mFragmentList = ArrayList<Fragment>()
    /**
     * Icon views of the four tabs, filled in initFragment in the same order as mFragmentList.
     */
    private var mTabIcons = arrayOfNulls<View>(4)
    private var mTabText = arrayOfNulls<View>(4)
    /**
     * Index of the visible tab, written to the saved state in onSaveInstanceState and read back in
     * onCreate.
     */
    private var mCurrentTabIndex = 0
    /**
     * Time of the last back press that showed the exit toast; it starts at 0, so the first press
     * always shows the toast.
     */
    private var mExitTime: Long = 0
    private var mDeviceFragment: FragmentDevice? = null
    private var mGroupFragment: FragmentGroup? = null
    private var mScheduleFragment: FragmentSchedule? = null
    private var mMineFragment: FragmentMine? = null
    private lateinit var mTipEntity: DialogCommonEntity
    private lateinit var deleteDeviceEntity: DialogCommonBottomEntity
    /**
     * Devices selected while the operation bar is open, keyed by device id, so selecting the same
     * device twice keeps one entry. Rename and delete read the first value, which
     * updateOperationUI allows only when exactly one device is held.
     */
    private val mMapDevice = HashMap<String, TSDevice>()
    private lateinit var mEditDeviceNameEntity: DialogCommonEntity
    private lateinit var cameraPermissionEntity: DialogCommonEntity
    private lateinit var permissionEntity: DialogCommonEntity

    /**
     * Starts true and is set in onResume and onPause; the operation bar opens only while this is
     * true.
     */
    private var isResume = true
    /**
     * True from showOperationUI until hideOperationUI, and it gates the select, unselect and hide
     * events in onEvent.
     */
    private var isShowOperation = false
    /**
     * Dismissed and cleared in onDestroy.
     */
    private var mConnectDeviceDialog: ConnectDeviceDialog? = null
    override fun getCenterLayoutId(): Int = R.layout.activity_home_page

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // After recreation the FragmentManager has already re-added the fragments, so they are
        // looked up by tag and reused here; creating new ones in initFragment would put a second
        // copy of each in the container.
        if (null != savedInstanceState) {
            mDeviceFragment =
                supportFragmentManager.findFragmentByTag(DEVICE_FRAGMENT_KEY) as FragmentDevice?
            mGroupFragment =
                supportFragmentManager.findFragmentByTag(GROUP_FRAGMENT_KEY) as FragmentGroup?
            mScheduleFragment =
                supportFragmentManager.findFragmentByTag(SCHEDULE_FRAGMENT_KEY) as FragmentSchedule?
            mMineFragment =
                supportFragmentManager.findFragmentByTag(MINE_FRAGMENT_KEY) as FragmentMine?
            mCurrentTabIndex = savedInstanceState.getInt(CURRENT_INDEX_KEY)
        }
        // Must run after the lookups above, because it creates a fragment only where the lookup
        // left the field null.
        initFragment(savedInstanceState)

        //恢复隐私政策协议
        SPHelper.setAgreePrivacy(true)
        // Forwards the stored privacy flag, which the line above has just set to true, to
        // AMapManager.
        AMapManager.getInstance().updatePrivacyAgree(SPHelper.isAgreePrivacy())
    }

    /**
     * Registers for EventBus, builds the dialog entities used by later clicks and events, and
     * starts the first location permission check.
     */
    override fun initData() {

        //注册事件总线
        if (!EventBus.getDefault().isRegistered(this)) {
            // The guard keeps a second initData call from registering the same subscriber twice;
            // onDestroy unregisters it.
            EventBus.getDefault().register(this)
        }
        vm.init(this)
        // Tip shown for the not-family-permissions event; it cannot be cancelled by back or an
        // outside touch, so only its button closes it.
        mTipEntity = DialogCommonEntity()
        mTipEntity.cancelable = false
        mTipEntity.canceledOnTouchOutside = false
        mTipEntity.title = getString(R.string.device_list_not_permissions)
        mTipEntity.msg = getString(R.string.device_list_not_permissions_tip)
        mTipEntity.msgGravity = Gravity.START
        mTipEntity.leftTextColorRes = R.color.theme_color
        mTipEntity.leftBtnText = getString(R.string.device_list_i_know)

        // Bottom dialog behind the delete button of the operation bar.
        deleteDeviceEntity = DialogCommonBottomEntity()
        deleteDeviceEntity.setTitle(resources.getString(R.string.more_delete_device_dialog_hint))
        deleteDeviceEntity.setContentText2(resources.getString(R.string.more_delete_device_dialog_confirm))
        deleteDeviceEntity.setContentColor2(ContextCompat.getColor(this, R.color.color_error_warn))
        deleteDeviceEntity.setContentClick2(View.OnClickListener {
            DialogUtil.dismissDialog()
            // Unbinds only the first selected device; updateOperationUI enables delete only when
            // exactly one device is selected. The result comes back through unbindLiveData.
            vm.unBindDevice(mMapDevice.values.toList()[0])
        })
        deleteDeviceEntity.setCancelClick(View.OnClickListener { DialogUtil.dismissDialog() })

        // Bottom dialog shown before the first camera request; the app name is put into the
        // message text through String.format.
        cameraPermissionEntity = DialogCommonEntity()
        cameraPermissionEntity.title = getString(R.string.user_camera_permission)
        cameraPermissionEntity.titleColor = ContextCompat.getColor(this, R.color.color_text_normal)
        cameraPermissionEntity.msg = String.format(
            getString(R.string.user_camera_permission_tip),
            getString(R.string.app_name_release)
        )
        cameraPermissionEntity.msgGravity = Gravity.CENTER
        cameraPermissionEntity.msgColor = ContextCompat.getColor(this, R.color.color_text_hint)
        cameraPermissionEntity.leftBtnText = getString(R.string.user_agree)
        cameraPermissionEntity.leftTextColorRes = R.color.theme_color
        cameraPermissionEntity.leftClick = View.OnClickListener {
            // Agreeing asks for CAMERA under PERMISSION_REQUEST_CODE_CAMERA, so the answer lands
            // in onPermissionsSuccess or onPermissionsFailure.
            permissionsManager?.requestPermissions(
                PERMISSION_REQUEST_CODE_CAMERA,
                this,
                Manifest.permission.CAMERA
            )
            DialogUtil.dismissDialog()
        }

        // Input dialog for renaming the one selected device; onClick fills in its current name
        // before showing it.
        mEditDeviceNameEntity = DialogCommonEntity()
        mEditDeviceNameEntity.cancelable = false
        mEditDeviceNameEntity.canceledOnTouchOutside = false
        mEditDeviceNameEntity.title = resources.getString(R.string.more_device_name)
        mEditDeviceNameEntity.inputHint = resources.getString(R.string.more_device_name_input_hint)
        mEditDeviceNameEntity.inputColor = ContextCompat.getColor(this, R.color.color_text_normal)
        mEditDeviceNameEntity.inputHintColor = ContextCompat.getColor(this, R.color.color_text_hint)
        mEditDeviceNameEntity.leftBtnText = resources.getString(R.string.common_string_cancel)
        mEditDeviceNameEntity.rightBtnText = resources.getString(R.string.common_text_confirm)
        mEditDeviceNameEntity.inputClick = object : DialogCommonEntity.OnInputClickListener {
            override fun onLeft(obj: Any?) {
                DialogUtil.dismissDialog()
            }

            override fun onRight(obj: Any?) {
                // A blank or all-space name is ignored and the dialog stays open; otherwise the
                // trimmed name is sent and the result comes back through modifyNameLiveData.
                if (obj.toString().trim().isNotEmpty()) {
                    vm.modifyDeviceName(
                        mMapDevice.values.toList()[0],
                        obj.toString().trim()
                    )
                    DialogUtil.dismissDialog()
                }
            }
        }

        // Dialog shown when the camera cannot be asked for again or needs explaining; its confirm
        // button leaves the app for the settings screen through vm.starAppSetting.
        permissionEntity = DialogCommonEntity()
        permissionEntity.title = getString(R.string.user_camera_permission2)
        permissionEntity.titleColor = ContextCompat.getColor(this, R.color.color_text_normal)
        permissionEntity.msg = String.format(
            getString(R.string.user_camera_permission_tip2),
            getString(R.string.app_name_release)
        )
        permissionEntity.msgGravity = Gravity.CENTER
        permissionEntity.msgColor = ContextCompat.getColor(this, R.color.color_text_hint)
        permissionEntity.leftBtnText = getString(R.string.common_string_cancel)
        permissionEntity.leftTextColorRes = R.color.color_text_hint
        permissionEntity.rightBtnText = getString(R.string.net_open_location_dialog_confirm)
        permissionEntity.rightTextColorRes = R.color.theme_color
        permissionEntity.leftClick = View.OnClickListener { DialogUtil.dismissDialog() }
        permissionEntity.rightClick = View.OnClickListener {
            DialogUtil.dismissDialog()
            vm.starAppSetting(this)
        }

        // The flag is true until a location request has succeeded or failed, so this check runs on
        // each start only until the user has answered once.
        if (SPHelper.getBoolean(
                "com.velrivik.bridedex.app.SP_KEY_FOR_IS_APPLY_LOCATION_PERMISSION",
                true
            )
        ) {
            permissionsManager?.checkLocationsPermission(
                PERMISSION_REQUEST_LOCATION_CODE,
                this,
                Manifest.permission.ACCESS_FINE_LOCATION
            )
        }
    }

    override fun initUi() {
        // statusBarHeight is added to the top bar height below, so the operation bar also covers
        // the status bar area.
        hintViewTop()
        StatusNavigationBarUtils.setLightStatusBar(this,true)
        val layoutParams = findViewById<RelativeLayout>(R.id.ll_device_top).layoutParams
        layoutParams.height =
            statusBarHeight + resources.getDimensionPixelOffset(R.dimen.dp44 )

        // The four tabs share one listener, onClick, which tells them apart by view id.
        findViewById<View>(R.id.tab_device).setOnClickListener(this)
        findViewById<View>(R.id.tab_group).setOnClickListener(this)
        findViewById<View>(R.id.tab_schedule).setOnClickListener(this)
        findViewById<View>(R.id.tab_mine).setOnClickListener(this)
    }

    /**
     * Looks up the tab views, creates any tab fragment that was not restored, and on a fresh start
     * adds all four hidden before the chosen tab is shown.
     */
    private fun initFragment(savedInstanceState: Bundle?) {
        mTabIcons[0] = findViewById<View>(R.id.tab_device)
            .findViewById(R.id.iv_icon_for_device_tab)
        mTabIcons[1] = findViewById<View>(R.id.tab_group)
            .findViewById(R.id.iv_icon_for_group_tab)
        mTabIcons[2] = findViewById<View>(R.id.tab_schedule)
            .findViewById(R.id.iv_icon_for_schedule_tab)
        mTabIcons[3] = findViewById<View>(R.id.tab_mine)
            .findViewById(R.id.iv_icon_for_mine_tab)
        mTabText[0] = findViewById<View>(R.id.tab_device)
            .findViewById(R.id.tv_text_for_device_tab)
        mTabText[1] = findViewById<View>(R.id.tab_group)
            .findViewById(R.id.tv_text_for_group_tab)
        mTabText[2] = findViewById<View>(R.id.tab_schedule)
            .findViewById(R.id.tv_text_for_schedule_tab)
        mTabText[3] = findViewById<View>(R.id.tab_mine)
            .findViewById(R.id.tv_text_for_mine_tab)

        // Each field is null on a fresh start, and after recreation only if its tag was not found.
        if (null == mDeviceFragment) {
            mDeviceFragment = FragmentDevice()
        }

        if (null == mGroupFragment) {
            mGroupFragment = FragmentGroup()
        }

        if (null == mScheduleFragment) {
            mScheduleFragment = FragmentSchedule()
        }

        if (null == mMineFragment) {
            mMineFragment = FragmentMine()
        }

        // Cleared first so the list always holds exactly four entries in tab order.
        mFragmentList.clear()
        mFragmentList.add(mDeviceFragment!!)
        mFragmentList.add(mGroupFragment!!)
        mFragmentList.add(mScheduleFragment!!)
        mFragmentList.add(mMineFragment!!)

        val beginTransaction = supportFragmentManager.beginTransaction()
        // Only a fresh start adds fragments; after recreation they are already in the container
        // with their hidden or shown state restored.
        if (null == savedInstanceState) {
            beginTransaction
                .add(
                    R.id.fl_fragment_container_for_home_page,
                    mFragmentList[0], DEVICE_FRAGMENT_KEY
                )
                .add(
                    R.id.fl_fragment_container_for_home_page,
                    mFragmentList[1], GROUP_FRAGMENT_KEY
                )
                .add(
                    R.id.fl_fragment_container_for_home_page,
                    mFragmentList[2], SCHEDULE_FRAGMENT_KEY
                )
                .add(
                    R.id.fl_fragment_container_for_home_page,
                    mFragmentList[3], MINE_FRAGMENT_KEY
                )
                .hide(mFragmentList[0])
                .hide(mFragmentList[1])
                .hide(mFragmentList[2])
                .hide(mFragmentList[3])
                .commit()
        }

        // Example: a saved index of 2 selects the schedule tab; with no saved state the device
        // tab, 0, is used.
        val index = savedInstanceState?.getInt(CURRENT_INDEX_KEY) ?: 0
        setHomeTab(index)
        // Here mCurrentTabIndex equals index, so the same fragment is hidden and then shown in one
        // transaction; the show runs last, so it ends up visible.
        replaceFragment(mCurrentTabIndex, index)
    }

    /***
     * 监听整个页面中子类型改变或UI改变的回调
     */
    override fun initLiveData() {
        // These five buttons belong to the operation bar and go to onClick like the tabs.
        findViewById<TextView>(R.id.text_cancel).setOnClickListener(this)
        findViewById<TextView>(R.id.text_complete).setOnClickListener(this)
        findViewById<TextView>(R.id.text_rename).setOnClickListener(this)
        findViewById<TextView>(R.id.text_move).setOnClickListener(this)
        findViewById<TextView>(R.id.text_delete).setOnClickListener(this)
        // A non-null result means the rename went through. The bar is hidden first, so
        // isShowOperation is already false when the hide event arrives, and onEvent skips it; the
        // event then reaches only other subscribers, and mMapDevice keeps its entries until the
        // next show event clears it.
        vm.modifyNameLiveData.observe(this) {
            it?.apply {
                hideOperationUI()
                val event1 = XgEvent()
                event1.action = "com.velrivik.bridedex.base.TAG_FOR_DEVICE_LIST_CHANGE"
                EventBus.getDefault().post(event1)

                val event = XgEvent()
                event.action =
                    Constant.EVENT_ACTION_FOR_DELETE_OPERATION_HIDE
                EventBus.getDefault().post(event)
            }
        }
        // Same steps as after a rename, run once an unbind returns a non-null result.
        vm.unbindLiveData.observe(this){
            it?.apply {
                hideOperationUI()
                val event1 = XgEvent()
                event1.action = "com.velrivik.bridedex.base.TAG_FOR_DEVICE_LIST_CHANGE"
                EventBus.getDefault().post(event1)

                val event = XgEvent()
                event.action = Constant.EVENT_ACTION_FOR_DELETE_OPERATION_HIDE
                EventBus.getDefault().post(event)
            }
        }
    }

    /**
     * Marks only the icon and label at index as selected and clears the other three; null entries
     * are skipped.
     */
    private fun setHomeTab(index: Int) {
        for (i in mTabIcons.indices) {
            if (index == i) {
                mTabIcons[i]?.isSelected = true
                mTabText[i]?.isSelected = true
            } else {
                mTabIcons[i]?.isSelected = false
                mTabText[i]?.isSelected = false
            }
        }
    }

    /**
     * Tab clicks switch fragments before mCurrentTabIndex is updated, because replaceFragment
     * needs the old index to know what to hide. The other ids come from the operation bar.
     */
    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.tab_device -> {
                setHomeTab(0)
                replaceFragment(mCurrentTabIndex, 0)
                mCurrentTabIndex = 0
            }
            R.id.tab_group -> {
                setHomeTab(1)
                replaceFragment(mCurrentTabIndex, 1)
                mCurrentTabIndex = 1
            }
            R.id.tab_schedule -> {
                setHomeTab(2)
                replaceFragment(mCurrentTabIndex, 2)
                mCurrentTabIndex = 2
            }
            R.id.tab_mine -> {
                setHomeTab(3)
                replaceFragment(mCurrentTabIndex, 3)
                mCurrentTabIndex = 3
            }
            // Cancel only posts the hide event, which onEvent turns into clearing the selection
            // and hiding the bar.
            R.id.text_cancel -> {
                val event = XgEvent()
                event.action = Constant.EVENT_ACTION_FOR_DELETE_OPERATION_HIDE
                EventBus.getDefault().post(event)
            }
            // Complete posts the sort action, which onEvent handles in the same way as the hide
            // event.
            R.id.text_complete -> {
                val event = XgEvent()
                event.action = "com.velrivik.bridedex.base.TAG_FOR_DEVICE_LIST_SORT"
                EventBus.getDefault().post(event)
            }
            R.id.text_delete -> {
                DialogUtil.showCommonBottomDialog(this, deleteDeviceEntity)
            }
            R.id.text_move -> {
                // Collects the ids of all selected devices for the move-to-room screen; move stays
                // enabled for one device or more.
                val list = ArrayList<String>()
                for (key in mMapDevice.keys) {
                    list.add(key)
                }
                RouterRuler.getInstance().startMoveToRoomActivity(this, list)
            }
            R.id.text_rename -> {
                // Prefills the input with the name of the single selected device; rename is
                // enabled only when one device is selected.
                mEditDeviceNameEntity.input = mMapDevice.values.toList()[0].deviceName
                DialogUtil.showCommonInputDialog(this, mEditDeviceNameEntity)
            }
        }
    }

    /**
     * Disables the four tabs so the tab cannot change while devices are being picked, makes the
     * top bar visible and slides it in from the top.
     */
    private fun showOperationUI() {
        findViewById<View>(R.id.tab_device).isEnabled = false
        findViewById<View>(R.id.tab_group).isEnabled = false
        findViewById<View>(R.id.tab_schedule).isEnabled = false
        findViewById<View>(R.id.tab_mine).isEnabled = false

        isShowOperation = true
        findViewById<RelativeLayout>(R.id.ll_device_top).visibility = View.VISIBLE
        val animation = AnimationUtils.loadAnimation(
            this,
            R.anim.base_slide_in_top
        )
        animation.setAnimationListener(ShowOperationAnimationListener())
        // Stops any slide-out still running, so its end callback does not set the bar to GONE
        // after it has been shown again.
        findViewById<RelativeLayout>(R.id.ll_device_top).clearAnimation()
        findViewById<RelativeLayout>(R.id.ll_device_top).startAnimation(animation)
    }

    /**
     * Enables the tabs again and slides the bar out; mMapDevice is left as it is.
     */
    private fun hideOperationUI() {
        findViewById<View>(R.id.tab_device).isEnabled = true
        findViewById<View>(R.id.tab_group).isEnabled = true
        findViewById<View>(R.id.tab_schedule).isEnabled = true
        findViewById<View>(R.id.tab_mine).isEnabled = true

        isShowOperation = false
        val animation = AnimationUtils.loadAnimation(
            this, R.anim.base_slide_out_top
        )
        animation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(p0: Animation?) {

            }

            // The bar becomes GONE only when the slide ends, so it stays drawn while it moves out.
            override fun onAnimationEnd(p0: Animation?) {
                findViewById<RelativeLayout>(R.id.ll_device_top).visibility = View.GONE
            }

            override fun onAnimationRepeat(p0: Animation?) {

            }
        })
        findViewById<RelativeLayout>(R.id.ll_device_top).clearAnimation()
        findViewById<RelativeLayout>(R.id.ll_device_top).startAnimation(animation)
    }

    /**
     * Hides the fragment at from and shows the one at to in one commit; both must be 0 to 3. When
     * they are equal, the fragment stays shown.
     */
    private fun replaceFragment(from: Int, to: Int) {
        supportFragmentManager.beginTransaction()
            .hide(mFragmentList[from])
            .show(mFragmentList[to])
            .commit()
    }

    /**
     * Back needs two presses within 2000 ms to exit. Example: a press at 10000 ms toasts and
     * stores 10000, a second press at 11500 ms is 1500 ms later and exits, and a second press at
     * 12500 ms toasts again instead. The key is consumed in both cases.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (System.currentTimeMillis() - mExitTime > 2000) {
                playToast(resources.getString(R.string.home_text_exit_app_with_double_click))
                mExitTime = System.currentTimeMillis()
            } else {
                doExitApp()
            }
            return true
        }
        return super.onKeyDown(keyCode, event)
    }


    /**
     * Asks ActivityManager to close its activities, then ends the process with killProcess and
     * exitProcess.
     */
    private fun doExitApp() {
        val appLogoutThread: Thread = object : Thread() {
            override fun run() {
                super.run()
            }
        }
        appLogoutThread.start()
        ActivityManager.getManager().closeAllActivity()
        android.os.Process.killProcess(android.os.Process.myPid())
        exitProcess(0)
    }

    /**
     * Runs on the main thread because each case touches views or shows dialogs.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: XgEvent) {
        when(event.action) {
            "com.velrivik.bridedex.base.TAG_FOR_UNREAD_MESSAGE" -> {
                val visibility =
                    if (1 == event.intArg) {
                        View.VISIBLE
                    } else {
                        View.GONE
                    }
                findViewById<ImageView>(R.id.image_icon_notice).visibility = visibility
            }
            "com.velrivik.bridedex.base.TAG_FOR_NOT_FAMILY_PERMISSIONS" -> {
                DialogUtil.showCommonTipDialog(this, mTipEntity)
            }
            Constant.EVENT_ACTION_FOR_DEVICE_LOADING -> {
            }
            Constant.EVENT_ACTION_FOR_DELETE_OPERATION_SHOW -> {
                // Ignored while paused. The selection is cleared before the bar opens, and the
                // device carried by the event, if any, becomes the first selected one. Example: a
                // TSDevice in objArg leaves one entry, so all three buttons are enabled.
                if (isResume) {
                    mMapDevice.clear()
                    showOperationUI()
                    val device = event.objArg as? TSDevice
                    if (device != null) {
                        mMapDevice[device.id] = device
                    }
                    updateOperationUI()
                }
            }
            "com.velrivik.bridedex.base.TAG_FOR_DEVICE_LIST_SORT", Constant.EVENT_ACTION_FOR_DELETE_OPERATION_HIDE -> {
                // Skipped when the bar is already closed, which also keeps the slide-out from
                // running twice.
                if (isShowOperation) {
                    mMapDevice.clear()
                    hideOperationUI()
                }
            }
            Constant.EVENT_ACTION_FOR_DELETE_OPERATION_SELECT -> {
                // Adding a device already held replaces its entry, so the count does not grow.
                // Example: with A selected, selecting B makes two entries, and only move stays
                // enabled.
                if (isShowOperation) {
                    val device = event.objArg as? TSDevice
                    if (device != null) {
                        mMapDevice[device.id] = device
                    }
                    updateOperationUI()
                }
            }
            Constant.EVENT_ACTION_FOR_DELETE_OPERATION_UNSELECT -> {
                // Example: with A and B selected, unselecting B leaves one entry, and rename and
                // delete are enabled again.
                if (isShowOperation) {
                    val device = event.objArg as? TSDevice
                    if (device != null) {
                        mMapDevice.remove(device.id)
                    }
                    updateOperationUI()
                }
            }
            Constant.EVENT_ACTION_FOR_LOGIN_OUT -> {
                // Drops the BLE connection before this activity is closed through ActivityManager.
                BleDeviceManager.instance.disconnect()
                ActivityManager.getManager().CloseActivity(this as Activity)
            }
            else -> {
            }
        }
    }

    /**
     * Zero selected disables all three buttons, exactly one enables all three, and two or more
     * enable only move, because rename and delete act on a single device.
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
     * Releases the view model, closes any open dialogs, and unregisters from EventBus so no event
     * reaches a destroyed activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        vm.release()
        DialogUtil.dismissDialog()
        if (null != mConnectDeviceDialog) {
            mConnectDeviceDialog!!.dismiss()
            mConnectDeviceDialog = null
        }

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    /**
     * Picks which dialog to show before asking for the camera, from the rationale flag, the
     * current grant state and the stored first-request flag.
     */
    override fun onRequestCameraPermission() {
        val showRequestPermission =
            ActivityCompat.shouldShowRequestPermissionRationale(
                this,
                Manifest.permission.CAMERA
            )
        // No rationale together with a denial happens both before the first request and after the
        // user has refused further prompts; the stored flag tells these apart. While it is true,
        // the explaining dialog offers to ask. After an answer, the settings dialog is shown
        // instead.
        if (!showRequestPermission && ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.CAMERA
            ) == PackageManager.PERMISSION_DENIED
        ) {
            if (SPHelper.getBoolean(
                    "com.velrivik.bridedex.app.SP_KEY_FOR_IS_APPLY_CAMERA_PERMISSION",
                    true
                )
            ) {
                DialogUtil.showCommonTipBottomDialog(this, cameraPermissionEntity)
            } else {
                DialogUtil.showCommonTipDialog(this, permissionEntity)
            }
            return
        }
        // A rationale means the user has refused once; the settings dialog is shown for that case.
        if (ActivityCompat.shouldShowRequestPermissionRationale(
                this,
                Manifest.permission.CAMERA
            )
        ) {
            DialogUtil.showCommonTipDialog(this, permissionEntity)
        } else {
            if (ContextCompat.checkSelfPermission(
                    this,
                    Manifest.permission.CAMERA
                ) == PackageManager.PERMISSION_DENIED
            ) {
                DialogUtil.showCommonTipBottomDialog(this, cameraPermissionEntity)
            } else {
                // Reached when CAMERA is already granted; the request goes through
                // permissionsManager under the camera code, whose success case opens the QR
                // scanner.
                permissionsManager?.requestPermissions(
                    PERMISSION_REQUEST_CODE_CAMERA,
                    this,
                    Manifest.permission.CAMERA
                )
            }
        }
    }

    /**
     * Called from permissionsManager with the code the request was made under.
     */
    override fun onPermissionsSuccess(requestCode: Int) {
        when (requestCode) {
            PERMISSION_REQUEST_CODE_CAMERA -> {
                // Marks the camera as asked, so later requests without a rationale show the
                // settings dialog instead of the explaining one.
                SPHelper.put(
                    "com.velrivik.bridedex.app.SP_KEY_FOR_IS_APPLY_CAMERA_PERMISSION",
                    false
                )
                RouterRuler.getInstance().startScanQRActivity(this)
            }
            PERMISSION_REQUEST_LOCATION_CODE -> {
                //判断蓝牙是否打开
                val bluetoothManager = this.getSystemService(BLUETOOTH_SERVICE) as BluetoothManager
                val bluetoothAdapter: BluetoothAdapter = bluetoothManager.adapter
                // On Android 12 (S) and later, turning the adapter on needs BLUETOOTH_CONNECT;
                // without it the method returns before the flag below is written, so the location
                // check runs again on the next start.
                if (!bluetoothAdapter.isEnabled) {
                    //开启蓝牙
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && ActivityCompat.checkSelfPermission(
                            this,
                            Manifest.permission.BLUETOOTH_CONNECT
                        ) != PackageManager.PERMISSION_GRANTED
                    ) {
                        return
                    }
                    bluetoothManager.adapter.enable()
                }
                // Stops initData from asking for location again.
                SPHelper.put(
                    "com.velrivik.bridedex.app.SP_KEY_FOR_IS_APPLY_LOCATION_PERMISSION",
                    false
                )
            }
            else -> {}
        }
    }

    override fun onPermissionsFailure(requestCode: Int) {
        when (requestCode) {
            PERMISSION_REQUEST_CODE_CAMERA -> {
                // A refusal also counts as asked, so the next camera request shows the settings
                // dialog.
                SPHelper.put(
                    "com.velrivik.bridedex.app.SP_KEY_FOR_IS_APPLY_CAMERA_PERMISSION",
                    false
                )
                playToast(getString(R.string.net_not_permission_camera))
            }
            PERMISSION_REQUEST_LOCATION_CODE -> {
                //标记用户禁止了定位权限
                SPHelper.put(
                    "com.velrivik.bridedex.app.SP_KEY_FOR_IS_APPLY_LOCATION_PERMISSION",
                    false
                )
            }
            else -> {}
        }
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Stores the visible tab so that onCreate and initFragment can show it again after
        // recreation.
        outState.putInt(CURRENT_INDEX_KEY, mCurrentTabIndex)
    }

    /**
     * All three callbacks are empty: the bar is made visible before the slide-in starts, so
     * nothing has to happen when it ends.
     */
    private class ShowOperationAnimationListener : Animation.AnimationListener {
        override fun onAnimationStart(p0: Animation?) {

        }

        override fun onAnimationEnd(p0: Animation?) {

        }

        override fun onAnimationRepeat(p0: Animation?) {

        }
    }

    companion object {
        /**
         * Request codes that tell the camera and location answers apart in the permission
         * callbacks.
         */
        private const val PERMISSION_REQUEST_LOCATION_CODE = 100
        private const val PERMISSION_REQUEST_CODE_CAMERA = 102
        /**
         * Fragment tags used both to add the tabs and to find them again after recreation; each
         * tab needs its own.
         */
        private const val DEVICE_FRAGMENT_KEY = "device"
        private const val GROUP_FRAGMENT_KEY = "group"
        private const val SCHEDULE_FRAGMENT_KEY = "schedule"
        private const val MINE_FRAGMENT_KEY = "mine"
        /**
         * Bundle key for mCurrentTabIndex in the saved state.
         */
        private const val CURRENT_INDEX_KEY = "index"
    }
}
