/*
 * Shows the devices of one room, the shared devices, or the whole family's devices in a
 * pull-to-refresh list that can switch between a two-column grid and a single column, and forwards
 * switch, brightness and color commands to the view model. A long press starts a selection mode:
 * selected devices are kept in mMapData, the change is posted on EventBus as XgEvent actions, and
 * further bus events save the current order, reload from cache or leave the mode. Tapping a device
 * removes its gateway uid from a saved comma list. Bluetooth-only devices then go through location
 * permission, the location service and Bluetooth before the view model is asked for the product's
 * component, while other supported line types ask for it at once. The deviceComponentLV answer
 * picks the detail screen, and tbDeviceTemp carries the tapped device across these asynchronous
 * steps. Online status and attribute updates from the view model are merged into the matching
 * rows.
 */
package com.velrivik.devicelist.ui.device

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.velrivik.base.BaseListFragment
import com.velrivik.base.BlueToothStateReceiver
import com.velrivik.base.adapter.BaseRvAdapter
import com.velrivik.base.bean.FamilyEvent
import com.velrivik.base.bean.FamilyRoomEvent
import com.velrivik.base.bean.XgEvent
import com.velrivik.base.constant.Constant
import com.velrivik.base.utils.DialogUtil
import com.velrivik.base.utils.RouterRuler
import com.velrivik.base.utils.SPHelper
import com.velrivik.base.view.DialogCommonEntity
import com.velrivik.base.view.itemtouch.IItemTouchHelperAdapter
import com.velrivik.base.view.itemtouch.OnItemDragListener
import com.velrivik.base.view.itemtouch.SimpleItemTouchHelperCallback
import com.velrivik.base.view.xrecycler.XRecyclerView
import com.velrivik.devicelist.adapter.DeviceListAdapter
import com.velrivik.devicelist.vm.device.FragmentFamilyDeviceListVM
import com.velrivik.bridedex.devicelist.R
import com.bridedex.core.constant.LineTypeEnum
import com.bridedex.core.entity.TSDevice
import com.bridedex.home.entity.TSFamilyRoom
import com.soldaren.blelib.BleDeviceManager
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 房间设备列表页面
 */
class FragmentFamilyDeviceList : BaseListFragment<FragmentFamilyDeviceListVM, TSDevice>(), OnItemDragListener {
    /**
     * 蓝牙广播
     */
    private val blueToothStateReceiver by lazy { BlueToothStateReceiver() }

    /**
     * Selected devices keyed by device id while selection mode is on; the map is passed to the
     * DeviceListAdapter constructor in getListAdapter.
     */
    private val mMapData = mutableMapOf<String, TSDevice>()

    /**
     * Device waiting for navigation. It is set when a row is tapped and read by the Bluetooth
     * receiver, onPermissionsSuccess and the deviceComponentLV observer, which hands it to the
     * chosen screen; null means nothing is pending.
     */
    private var tbDeviceTemp: TSDevice? = null

    /**
     * 是否进入删除操作
     */
    private var isOperation = false

    /**
     * Asks the user to turn on the location service; confirming calls vm.openLocation. It is lazy
     * because getString and requireContext need an attached fragment.
     */
    private val locationSwitchEntity by lazy {
        DialogCommonEntity().apply {
            title = getString(R.string.net_open_location_dialog_title)
            titleColor = ContextCompat.getColor(requireContext(), R.color.color_text_normal)
            msg = getString(R.string.net_open_location_dialog_msg)
            msgGravity = Gravity.CENTER
            msgColor = ContextCompat.getColor(requireContext(), R.color.color_text_hint)
            leftBtnText = getString(R.string.common_string_cancel)
            leftTextColorRes = R.color.color_text_hint
            rightBtnText = getString(R.string.net_open_location_dialog_confirm)
            rightTextColorRes = R.color.theme_color
            leftClick = View.OnClickListener {
                DialogUtil.dismissDialog()
            }
            rightClick = View.OnClickListener {
                vm.openLocation(requireActivity())
                DialogUtil.dismissDialog()
            }
        }
    }

    /**
     * Shown when the location permission is denied or cannot be asked for again; confirming opens
     * the app settings through vm.starAppSetting.
     */
    private val disableLocationPermissionEntity by lazy {
        DialogCommonEntity().apply {
            title = getString(R.string.net_open_location_permission_title)
            titleColor = ContextCompat.getColor(requireContext(), R.color.color_text_normal)
            msg = getString(R.string.net_open_location_permission_msg)
            msgGravity = Gravity.CENTER
            msgColor = ContextCompat.getColor(requireContext(), R.color.color_text_hint)
            leftBtnText = getString(R.string.common_string_cancel)
            leftTextColorRes = R.color.color_text_hint
            rightBtnText = getString(R.string.net_open_location_dialog_confirm)
            rightTextColorRes = R.color.theme_color
            leftClick = View.OnClickListener {
                DialogUtil.dismissDialog()
            }
            rightClick = View.OnClickListener {
                vm.starAppSetting(requireActivity())
                DialogUtil.dismissDialog()
            }
        }
    }

    /**
     * Bottom dialog that explains the location need, with the app name formatted into its message;
     * its single button dismisses and then runs requestPermissions.
     */
    private val locationPermissionEntity by lazy {
        DialogCommonEntity().apply {
            title = getString(R.string.user_location_permission)
            titleColor = ContextCompat.getColor(requireContext(), R.color.color_text_normal)
            msg = String.format(getString(R.string.user_location_permission_tip),getString(R.string.app_name_release))
            msgGravity = Gravity.CENTER
            msgColor = ContextCompat.getColor(requireContext(), R.color.color_text_hint)
            leftBtnText = getString(R.string.user_agree)
            leftTextColorRes = R.color.theme_color
            leftClick = View.OnClickListener {
                DialogUtil.dismissDialog()
                requestPermissions()
            }
        }
    }

    /**
     * 实例化拖拽辅助类
     */
    private val mItemTouchHelper: ItemTouchHelper by lazy {
        // Attached to the list in xrvListOtherSet; drags start either by long press, when the
        // callback allows it, or through onDrag.
        ItemTouchHelper(mSimpleItemTouchHelperCallback)
    }

    private val mSimpleItemTouchHelperCallback by lazy {
        // The list adapter is cast to IItemTouchHelperAdapter, so getListAdapter must return an
        // adapter implementing it or the first access throws ClassCastException.
        SimpleItemTouchHelperCallback(listAdapter as IItemTouchHelperAdapter, false)
    }

    private val mItemDecoration = object : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            // Every item gets dp8 on the right and bottom, and an item whose position plus header
            // count is even also gets dp8 on the left. With headerCount 1, child position 1 gives
            // 2 and gets the left offset; position 2 gives 3 and does not.
            if ((parent.getChildAdapterPosition(view) + xrvListContentContainer.headerCount) % 2 == 0) {
                outRect.left = resources.getDimensionPixelOffset(R.dimen.dp8)
            }
            outRect.bottom = resources.getDimensionPixelOffset(R.dimen.dp8)
            outRect.right = resources.getDimensionPixelOffset(R.dimen.dp8)
        }
    }

    /**
     * The adapter's grid flag comes from the saved preference when it is created; the
     * layout-change event later sets isGrid again.
     */
    override fun getListAdapter(): BaseRvAdapter<*> {
        return DeviceListAdapter(
            requireContext(),
            listData,
            mMapData,
            SPHelper.getGridLayout()
        )
    }

    override fun initData() {
        // Reads what newInstance stored; a missing or non-room value gives a null room, and a
        // missing flag gives false.
        vm.init(arguments?.get("room") as? TSFamilyRoom, arguments?.getBoolean("shared") ?: false)
    }

    override fun initUi() {
        super.initUi()
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        showTitleBar(false)
        // Type 1 loads page pageIndex through the view model.
        refreshList(1)
        // For non-shared lists the add button is visible only when the family userType is 0 or 3.
        if(!vm.isShared()) {
            requireView().findViewById<TextView>(R.id.text_add_device)?.visibility =
                if (vm.getFamily().userType != 0 && vm.getFamily().userType != 3) View.GONE else View.VISIBLE
        }
        // Drag stays off until selection mode begins.
        mSimpleItemTouchHelperCallback.setLongPressDragEnabled(false)
    }

    override fun xrvListOtherSet() {
        super.xrvListOtherSet()
        // TextUtils.isEmpty treats null as empty, so without a room or a room id there is no
        // pull-to-refresh.
        setCanRefresh(!TextUtils.isEmpty(vm.room?.id))
        xrvListContentContainer.setBackgroundColor(Color.parseColor("#F5f5f5"))
        // Vertical scroll starts disabled; the listener below turns it on once the first
        // completely visible position is above 1 and off again at 0 or 1. GridLayoutManager
        // extends LinearLayoutManager, so both layouts pass the type check.
        xrvListContentContainer.setCanVerticalScroll(false)
        xrvListContentContainer.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val manager = recyclerView.layoutManager
                if (manager is LinearLayoutManager) {
                    val firstVisibleItemPosition = manager.findFirstCompletelyVisibleItemPosition()
                    xrvListContentContainer.setCanVerticalScroll(firstVisibleItemPosition > 1)
                }

            }
        })
        // Chooses grid or linear from the saved preference and attaches or removes the spacing
        // decoration.
        setLayoutManager(xrvListContentContainer)
        //添加拖动事件
        mItemTouchHelper.attachToRecyclerView(xrvListContentContainer)
        // The empty view text depends on the mode: shared lists say no shared device; a room list
        // says the room has no device and turns the add button into a manage-devices button.
        addEmptyView(R.layout.device_list_device_empty_view)
        if(vm.isShared()) {
            requireView().findViewById<TextView>(R.id.text_empty_data).text = getString(R.string.device_list_no_share_device)
        } else if (vm.room != null) {
            requireView().findViewById<TextView>(R.id.text_empty_data).text = getString(R.string.device_list_room_no_device)
            requireView().findViewById<TextView>(R.id.text_add_device).text = getString(R.string.device_list_to_manager_device)
        }
    }

    /**
     * Grid gets two columns plus mItemDecoration, linear removes the decoration. It is called
     * again from the layout-change event.
     */
    private fun setLayoutManager(view: XRecyclerView) {
        if (SPHelper.getGridLayout()) {
            view.layoutManager = GridLayoutManager(context, 2)
            view.addItemDecoration(mItemDecoration)
        } else {
            view.layoutManager = LinearLayoutManager(context)
            view.removeItemDecoration(mItemDecoration)
        }
    }

    override fun onResume() {
        super.onResume()
        // When Bluetooth turns on, a pending device goes to gotoDevicePage; tbDeviceTemp keeps the
        // same device since gotoDevicePage returns it.
        blueToothStateReceiver.setOnBlueToothStateListener(object :
            BlueToothStateReceiver.OnBlueToothStateListener {
            override fun onState(isOpen: Boolean) {
                if (isOpen) {
                    tbDeviceTemp = tbDeviceTemp?.let { gotoDevicePage(it) }
                }
            }
        })
        // Registered on each resume and unregistered in onPause, so each registration has a
        // matching unregister.
        requireActivity().registerReceiver(blueToothStateReceiver, IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED))
        // Returning in selection mode posts the hide event, which this fragment's own onEvent also
        // handles by reloading from cache and leaving the mode.
        if (isOperation) {
            XgEvent().apply {
                action = Constant.EVENT_ACTION_FOR_DELETE_OPERATION_HIDE
                EventBus.getDefault().post(this)
            }
        }
        // Rebinds every row on each resume.
        listAdapter.notifyDataSetChanged()
    }

    override fun onPause() {
        // Unregistered before super.onPause, pairing with the registration in onResume.
        requireActivity().unregisterReceiver(blueToothStateReceiver)
        super.onPause()
    }

    override fun initListener() {
        super.initListener()
        // The add button click goes to onClick below.
        requireView().findViewById<TextView>(R.id.text_add_device).setOnClickListener(this)
        (listAdapter as DeviceListAdapter).let { adapter ->
            adapter.operationListener = object : DeviceListAdapter.OperationListener {
                // Adapter row controls are forwarded unchanged to the view model; the
                // three-argument brightness call also carries a color.
                override fun switch(device: TSDevice, on: Boolean) {
                    vm.powerSwitch(device, on)
                }

                override fun setBrightness(device: TSDevice, brightness: Int) {
                    vm.setBrightness(device, brightness)
                }

                override fun setBrightness(device: TSDevice, brightness: Int, color: String) {
                    vm.setBrightnessPureColor(device, brightness, color)
                }
            }
            // The bounds check drops positions outside listData. Outside selection mode a tap
            // opens the device; inside it the device is toggled in mMapData and a SELECT or
            // UNSELECT event carrying the device is posted.
            adapter.setOnRvItemClickListener { view, position ->
                if (position < listData.size && position >= 0) {
                    if (!isOperation) {
                        gotoDeviceDetail(listData[position])
                    } else {
                        val xgEvent = XgEvent()
                        if (mMapData.containsKey(listData[position].id)) {
                            mMapData.remove(listData[position].id)
                            xgEvent.action = Constant.EVENT_ACTION_FOR_DELETE_OPERATION_UNSELECT
                        } else {
                            mMapData[listData[position].id] = listData[position]
                            xgEvent.action = Constant.EVENT_ACTION_FOR_DELETE_OPERATION_SELECT
                        }
                        xgEvent.setObjArg(listData[position])
                        EventBus.getDefault().post(xgEvent)
                    }
                }

            }
            // Enters selection mode only when long-press drag is off and the mode is not already
            // on. The selection is reset to the pressed device, and isOperation is set before the
            // SHOW event is posted, because the SHOW handler in onEvent acts only when it is true.
            adapter.setOnRvItemLongClickListener { view, position ->
                if (!mSimpleItemTouchHelperCallback.getLongPressDragEnabled()) {
                    if (position < listData.size && position >= 0) {
                        if (!isOperation) {
                            mMapData.clear()
                            mMapData[listData[position].id] = listData[position]
                            adapter.notifyDataSetChanged()
                            isOperation = true
                            XgEvent().apply {
                                action = Constant.EVENT_ACTION_FOR_DELETE_OPERATION_SHOW
                                setObjArg(listData[position])
                                EventBus.getDefault().post(this)
                            }
                        }
                    }
                }

            }
        }
        // Each status record is matched by deviceId against every row, and each matching row is
        // updated and redrawn.
        vm.onlineStatusChangeLiveData.observe(viewLifecycleOwner) {
            it?.let {
                for (data in it) {
                    listData.forEachIndexed { index, tbDevice ->
                        if (data.deviceId == tbDevice.id) {
                            tbDevice.setOnline(data.status)
                            listAdapter.notifyItemChangedWithHeader(index)
                        }
                    }
                }
            }
        }
        // Records are matched to rows by MAC, but rows whose device BleDeviceManager reports as
        // connecting are skipped here.
        vm.onDeviceAttributeUpdateLiveData.observe(viewLifecycleOwner) {
            it?.let { data ->
                for (rec in data) {
                    listData.forEachIndexed { index, tbDevice ->
                        if (!BleDeviceManager.instance
                                .isConnectingDevice(tbDevice.extAddr)
                        ) {
                            if (rec.mac == tbDevice.extAddr) {
                                Log.i("ControlLog", "mqtt属性更新")
                                tbDevice.updatePointDataMap(rec.command)
                                listAdapter.notifyItemChangedWithHeader(index)
                            }
                        }
                    }
                }
            }
        }
        // A null result counts as a failure.
        vm.familyDeviceSortLiveData.observe(viewLifecycleOwner) {
            if (it != null && it) {
                playToast(getString(R.string.smart_operate_success))
            } else {
                playToast(getString(R.string.smart_operate_fail))
            }
        }
        // The single attribute map is applied to every row whose device BleDeviceManager reports
        // as connecting; it is not matched by address.
        vm.attributeMapLiveData.observe(viewLifecycleOwner) {
            it?.let { data ->
                for ((index, tbDevice) in listData.withIndex()) {
                    if (BleDeviceManager.instance.isConnectingDevice(tbDevice.extAddr)) {
                        tbDevice.updatePointDataMap(data)
                        listAdapter.notifyItemChangedWithHeader(index)
                    }
                }
            }
        }
        // The component id picks the screen opened for tbDeviceTemp, most of them also given the
        // shared flag; the center device screen gets only the id, and an id that is not listed
        // opens nothing.
        vm.deviceComponentLV.observe(viewLifecycleOwner, Observer { bean ->
            bean?.let { entity ->
                when (entity.id) {
                    "0455ea53eaec11ed9f1b005056b95f9f" -> {
                        RouterRuler.getInstance().startHumanBodySensorActivity(context, tbDeviceTemp,vm.isShared())
                        return@Observer
                    }
                    "d6a6739efba911ed86d7005056b95f9f" -> {
                        RouterRuler.getInstance().startSpliceLampActivity(context, tbDeviceTemp,vm.isShared())
                        return@Observer
                    }
                    "0dc4f1e9eaec11ed9f1b005056b95f9f" -> {
                        RouterRuler.getInstance().startCenterDeviceDetailActivity(context, tbDeviceTemp?.id)
                        return@Observer
                    }
                    "5aaa7078eae911ed9f1b005056b95f9f", "92c3bf28be1611ed9f1b005056b95f9f",
                    "7b064a8468767e12f6217f77969de3b5", "f8d317a7d1fa11ed9f1b005056b95f9f" -> {
                        RouterRuler.getInstance().startDeviceRGBDetailActivity(context, tbDeviceTemp,vm.isShared())
                        return@Observer
                    }
                    "18648fb9be1411ed9f1b005056b95f9f", "186e05a91f7921673729728a58017623",
                    "4ebfcda4bedf11ed9f1b005056b95f9f" -> {
                        RouterRuler.getInstance().startRGBICCWDeviceDetailActivity(context, tbDeviceTemp,vm.isShared())
                        return@Observer
                    }
                    "540fc0cdeae911ed9f1b005056b95f9f" -> {
                        RouterRuler.getInstance().startGatewayActivity(context, tbDeviceTemp,vm.isShared())
                        return@Observer
                    }
                    "e613bc1beaeb11ed9f1b005056b95f9f" -> {
                        RouterRuler.getInstance().startCurtainActivity(context, tbDeviceTemp,vm.isShared())
                        return@Observer
                    }
                }
            }
        })
    }

    /**
     * 跳转设备详情
     */
    private fun gotoDeviceDetail(tbDevice: TSDevice) {
        // The gateway uid is removed from the saved list before routing, and every row is redrawn.
        updateDeviceUid(tbDevice.gatewayUid)
        // Line types listed here ask for the component right away; BLE and BLUETOOTH devices are
        // held in tbDeviceTemp and go through the permission flow first; any other type only shows
        // a toast.
        if (tbDevice.lineType == LineTypeEnum.WIFI.value || tbDevice.lineType == LineTypeEnum.HONEYCOMB.value || tbDevice.lineType == LineTypeEnum.NB.value ||
            tbDevice.lineType == LineTypeEnum.ZIG_BEE.value || tbDevice.lineType == LineTypeEnum.RF.value || tbDevice.lineType == LineTypeEnum.AGREEMENT_188.value ||
            tbDevice.lineType == LineTypeEnum.WIFI_BLUETOOTH_SIG_MESH.value || tbDevice.lineType == LineTypeEnum.BLUETOOTH_SIG_MESH.value || tbDevice.lineType == LineTypeEnum.WIFI_BLUETOOTH.value
            || tbDevice.lineType == LineTypeEnum.WIFI_BLE_SIG_MESH.value || tbDevice.lineType == LineTypeEnum.BLE_SIG_MESH.value
        ) {
            tbDeviceTemp = gotoDevicePage(tbDevice)
        } else if(tbDevice.lineType == LineTypeEnum.BLE.value || tbDevice.lineType == LineTypeEnum.BLUETOOTH.value) {
            tbDeviceTemp = tbDevice
            checkPermissions()
        }else {
            playToast(getString(R.string.device_list_developing))
        }
    }

    /**
     * Removes the uid from the saved comma list. With "a,b,c": removing b matches "b," and gives
     * "a,c"; removing c finds no "c," but matches ",c" and gives "a,b"; a lone "c" becomes an
     * empty string.
     */
    private fun updateDeviceUid(gatewayUid: String) {
        var devices = SPHelper.getDeviceUid()
        if (devices.contains("$gatewayUid,")) {
            devices = devices.replace("$gatewayUid,", "")
        } else if (devices.contains(",$gatewayUid")) {
            devices = devices.replace(",$gatewayUid", "")
        } else if (devices.contains(gatewayUid)) {
            devices = devices.replace(gatewayUid, "")
        }
        SPHelper.setDeviceUid(devices)
        listAdapter.notifyDataSetChanged()
    }

    /**
     * Without a room the add-device screen opens; with a room, room management for the family
     * opens.
     */
    override fun onClick(v: View) {
        super.onClick(v)
        when (v?.id) {
            R.id.text_add_device -> {
                if (vm.room == null) {
                    vm.room?.let { room ->
                        val event = FamilyRoomEvent()
                        event.setFamilyRoomEntity(room)
                        EventBus.getDefault().postSticky(event)
                    }
                    RouterRuler.getInstance().startAddDeviceActivity(context, false)
                } else {
                    RouterRuler.getInstance().startRoomManagementActivity(requireActivity(),vm.getFamily())
                }
            }
        }
    }

    /**
     * Starts a drag for the given holder directly, without waiting for a long press.
     */
    override fun onDrag(holder: RecyclerView.ViewHolder) {
        mItemTouchHelper.startDrag(holder)
    }

    /**
     * With no rationale and no grant, the saved flag tells whether the permission was ever
     * requested. A rationale means it was denied before, so the settings dialog is shown. Once
     * granted, this goes straight to the location check.
     */
    private fun checkPermissions() {
        if (!ActivityCompat.shouldShowRequestPermissionRationale(
                requireActivity(),
                Manifest.permission.ACCESS_FINE_LOCATION
            ) &&
            ContextCompat.checkSelfPermission(
                requireActivity(),
                Manifest.permission.ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_DENIED
        ) {
            // The saved flag defaults to true, so the first time the explanation dialog is shown;
            // both permission callbacks set it to false, and later calls show the settings dialog.
            if (SPHelper.getBoolean("com.velrivik.bridedex.app.SP_KEY_FOR_IS_APPLY_LOCATION_PERMISSION", true)) {
                DialogUtil.showCommonTipBottomDialog(
                    requireActivity(),
                    locationPermissionEntity
                )
            } else {
                DialogUtil.showCommonTipDialog(
                    requireActivity(),
                    disableLocationPermissionEntity
                )
            }
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(
                requireActivity(),
                Manifest.permission.ACCESS_FINE_LOCATION
            )
        ) {
            // A rationale means an earlier request was denied, so the user is sent to the settings
            // dialog.
            DialogUtil.showCommonTipDialog(
                requireActivity(),
                disableLocationPermissionEntity
            )
        } else if (ContextCompat.checkSelfPermission(
                requireActivity(),
                Manifest.permission.ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_DENIED
        ) {
            // Denied without the first branch's match, so the explanation dialog is shown.
            DialogUtil.showCommonTipBottomDialog(
                requireActivity(),
                locationPermissionEntity
            )
        } else {
            // Permission already granted; continues with the location service check.
            requestPermissions()
        }
    }

    private fun requestPermissions() {
        // The location service must be on before the permission is requested; the result comes
        // back in onPermissionsSuccess or onPermissionsFailure with REQUEST_LOCATION_CODE. A null
        // permissionsManager skips the request.
        if (vm.isOpenLocation(requireActivity())) {
            permissionsManager?.checkLocationsPermission(REQUEST_LOCATION_CODE,this,Manifest.permission.ACCESS_FINE_LOCATION)
        } else {
            DialogUtil.showCommonTipDialog(
                requireActivity(),
                locationSwitchEntity
            )
        }
    }

    /**
     * If Bluetooth is off, it is enabled and navigation waits for the receiver set in onResume. On
     * Android 12 and later, if BLUETOOTH_CONNECT is not granted, this returns early and the
     * request flag below stays unchanged.
     */
    override fun onPermissionsSuccess(requestCode: Int) {
        super.onPermissionsSuccess(requestCode)
        if (requestCode == REQUEST_LOCATION_CODE) {
            val bluetoothManager = requireActivity().getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
            if (!bluetoothManager.adapter.isEnabled) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && ActivityCompat.checkSelfPermission(
                        requireActivity(), Manifest.permission.BLUETOOTH_CONNECT
                    ) != PackageManager.PERMISSION_GRANTED
                ) {
                    return
                }
                // enable() does not wait for Bluetooth to start; navigation then comes from the
                // receiver's state callback set in onResume.
                bluetoothManager.adapter.enable()
            } else {
                // Bluetooth is already on, so the pending device goes straight to the component
                // lookup.
                tbDeviceTemp = tbDeviceTemp?.let { gotoDevicePage(it) }
            }
            SPHelper.put("com.velrivik.bridedex.app.SP_KEY_FOR_IS_APPLY_LOCATION_PERMISSION", false)
        }
    }

    /**
     * A refusal shows the settings dialog and clears the flag, so checkPermissions stops showing
     * the explanation dialog.
     */
    override fun onPermissionsFailure(requestCode: Int) {
        super.onPermissionsFailure(requestCode)
        if (requestCode == REQUEST_LOCATION_CODE) {
            DialogUtil.showCommonTipDialog(
                requireActivity(),
                disableLocationPermissionEntity
            )
            SPHelper.put("com.velrivik.bridedex.app.SP_KEY_FOR_IS_APPLY_LOCATION_PERMISSION", false)
        }
    }

    /**
     * Asks the view model for the product's component; the answer arrives through
     * deviceComponentLV. The argument is returned so callers can store it in tbDeviceTemp in one
     * step.
     */
    fun gotoDevicePage(tbDevice: TSDevice): TSDevice {
        vm.getDeviceComponent(tbDevice.productId)
        return tbDevice
    }

    /**
     * Delivered on the main thread, so the handlers can touch views and the adapter directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: XgEvent) {
        when (event.action) {
            "com.velrivik.bridedex.base.TAG_FOR_DEVICE_LIST_CHANGE" -> {
                // Reloads the list from the view model.
                refreshList(1)
            }
            "com.velrivik.bridedex.base.TAG_FOR_DEVICE_LIST_SORT" -> {
                // The current row order is saved only while selection mode is on, then the mode is
                // left, pull-to-refresh returns for a room with an id, and drag is turned off.
                if (isOperation) {
                    refreshList(2)
                }
                isOperation = false
                (listAdapter as? DeviceListAdapter)?.setOperation(isOperation)
                xrvListContentContainer.setPullRefreshEnabled(!TextUtils.isEmpty(vm.room?.id))
                mSimpleItemTouchHelperCallback.setLongPressDragEnabled(false)
            }
            Constant.EVENT_ACTION_FOR_DELETE_OPERATION_SHOW -> {
                // A SHOW event does nothing unless this fragment has already set isOperation in
                // the long-click handler.
                if (isOperation) {
                    (listAdapter as? DeviceListAdapter)?.setOperation(isOperation)
                    xrvListContentContainer.setPullRefreshEnabled(false)
                    mSimpleItemTouchHelperCallback.setLongPressDragEnabled(true)
                }

            }
            Constant.EVENT_ACTION_FOR_DELETE_OPERATION_HIDE -> {
                // Leaves selection mode by reloading from cache and restoring pull-to-refresh and
                // drag as in the sort branch.
                if (isOperation) {
                    refreshList(0)
                    isOperation = false
                    (listAdapter as? DeviceListAdapter)?.setOperation(isOperation)
                    xrvListContentContainer.setPullRefreshEnabled(!TextUtils.isEmpty(vm.room?.id))
                    mSimpleItemTouchHelperCallback.setLongPressDragEnabled(false)
                }
            }
            Constant.EVENT_ACTION_FOR_BLE_CHANGE -> {
                // Redraws every row when the Bluetooth state event arrives.
                listAdapter.notifyDataSetChanged()
            }
            "com.velrivik.bridedex.base.TAG_FOR_DEVICE_LIST_LAYOUT_CHANGE" -> {
                // Rebuilds the layout manager and updates the adapter's grid flag from the same
                // preference, so the two agree.
                setLayoutManager(xrvListContentContainer)
                (listAdapter as? DeviceListAdapter)?.let {
                    it.isGrid = SPHelper.getGridLayout()
                    it.notifyDataSetChanged()
                }

            }
            else -> {}
        }
    }

    /**
     * Sticky, so the last FamilyEvent is also delivered when the fragment registers. It acts only
     * on the whole-family list: no room argument and a shared flag of false; with no arguments at
     * all the comparison gives null, not false, and nothing happens.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onFamilyChange(event: FamilyEvent) {
        if (arguments?.get("room") == null && arguments?.getBoolean("shared") == false) {
            refreshList(1)
            if (!vm.isShared()) {
                requireView().findViewById<TextView>(R.id.text_add_device)?.visibility =
                    if (vm.getFamily().userType != 0 && vm.getFamily().userType != 3) View.GONE else View.VISIBLE
            }
            mSimpleItemTouchHelperCallback.setLongPressDragEnabled(false)
        }
    }

    /**
     * 0 reloads from cache, 1 loads page pageIndex, 2 sends the current row order as a list of
     * device ids to be saved, and any other value does nothing.
     */
    private fun refreshList(type: Int) {
        when (type) {
            0 -> {
                vm.loadDeviceListCache()
            }
            1 -> {
                vm.loadListData(pageIndex)
            }
            2 -> {
                vm.deviceSort(listData.map { it.id }.toMutableList())
            }
            else -> {
            }
        }
    }

    /**
     * Unregisters the bus subscription made in initUi, since the handlers look up views through
     * requireView.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    /**
     * Closes any open dialog and lets the view model release its resources.
     */
    override fun onDestroy() {
        super.onDestroy()
        DialogUtil.dismissDialog()
        vm.release()
    }

    companion object {

        /**
         * Request code matched in both permission callbacks.
         */
        const val REQUEST_LOCATION_CODE = 100

        @JvmStatic
        fun newInstance(room: TSFamilyRoom? = null,shared:Boolean = false): Fragment =
            FragmentFamilyDeviceList().apply {
                // The room may be null; initData reads both keys back.
                arguments = Bundle().apply {
                    putParcelable("room", room)
                    putBoolean("shared", shared)
                }
            }
    }
}
