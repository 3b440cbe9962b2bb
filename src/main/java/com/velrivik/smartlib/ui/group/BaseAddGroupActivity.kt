/*
 * Base screen for creating or editing a group, reading an optional GroupControlBean from the
 * intent and keeping two beans: groupDetailsBean holds the edits, and paramDetailBean is a
 * snapshot used to detect unsaved changes on back press. The user renames the action through an
 * input dialog, picks devices in SmartSelectDeviceActivity, and saves through the view model. The
 * view model reports the result through LiveData observers that close the page and post a
 * group-edit event. Subclasses supply the inner layout, pack their settings into groupDetailsBean
 * through packageCommandData, and receive picks from the colour and colour-temperature dialogs.
 */
package com.velrivik.smartlib.ui.group

import android.app.Activity
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.velrivik.base.BaseActivity
import com.velrivik.base.bean.XgEvent
import com.velrivik.base.constant.Constant
import com.bridedex.core.utils.GsonUtils
import com.velrivik.base.utils.DialogUtil
import com.velrivik.base.view.DialogCommonEntity
import com.velrivik.base.view.selectColor.SelectColorDialog
import com.velrivik.smartlib.R
import com.velrivik.smartlib.adapter.GroupDetailDeviceListAdapter
import com.velrivik.smartlib.ui.SmartSelectDeviceActivity
import com.velrivik.smartlib.vm.group.GroupDetailsVM
import com.velrivik.tsmartlightlib.entity.ColourBean
import com.velrivik.tsmartlightlib.entity.GroupControlBean
import com.bridedex.core.BrideDexCore
import com.bridedex.core.entity.TSDevice
import org.greenrobot.eventbus.EventBus

/**
 * @Package : com.velrivik.smartlib.ui.group
 * @Description : 新增分组基础页面
 */
abstract class BaseAddGroupActivity<T:GroupDetailsVM> : BaseActivity<GroupDetailsVM>() {
    val mGson: Gson = GsonUtils.builder()
    /**
     * Intent extra key for the group being edited; when it is absent the page creates a new group.
     */
    private val PARAM = "groupDetails"
    /**
     * Working bean edited by this page; it is replaced whenever the view model emits loaded group
     * details.
     */
    protected var groupDetailsBean:GroupControlBean? = null
    private val actionDialogEntity = DialogCommonEntity()
    private val exitDialogEntity = DialogCommonEntity()
    private val deleteDialogEntity = DialogCommonEntity()
    protected val deviceList = ArrayList<TSDevice>()
    /**
     * Unchanged snapshot used by onBackPressed to decide whether the exit confirmation is needed.
     */
    protected var paramDetailBean = GroupControlBean()

    protected var selectColorDialog: SelectColorDialog? = null
    protected var selectTempDialog: SelectColorDialog? = null
    /**
     * Passed to both dialogs as the initially selected colour.
     */
    protected var colorValue = 0

    /**设备选择*/
    private val requestDevice = registerForActivityResult(ActivityResultContracts.StartActivityForResult()){
        // Only a RESULT_OK return changes the list, so cancelling the picker keeps the current
        // devices.
        if (it.resultCode == Activity.RESULT_OK) {
            it.data?.let { data->
                Log.i("TAG","DEVICE NAME=${data.getParcelableArrayListExtra<TSDevice>("deviceList")}")

                // The returned selection replaces the list rather than merging with it; because
                // clearing happens first, an OK result without a "deviceList" extra leaves the
                // list empty.
                deviceList.clear()
                data.getParcelableArrayListExtra<TSDevice>("deviceList")?.let {
                    deviceList.addAll(it)
                }
                findViewById<RecyclerView>(R.id.recyclerview_device).adapter?.notifyDataSetChanged()
            }
        }
    }

    override fun getCenterLayoutId(): Int = R.layout.activity_base_add_group

    /**
     * Builds the three dialog configurations, then branches on whether a group was passed in.
     */
    override fun initData() {
        exitDialogEntity.apply {
            title = getString(R.string.device_list_exit_group_edit_tips)
            leftBtnText = getString(R.string.common_string_cancel)
            rightBtnText = getString(R.string.common_text_confirm)
            rightClick = View.OnClickListener {
                DialogUtil.dismissDialog()
                finish()
            }
        }
        deleteDialogEntity.apply {
            title = getString(R.string.device_list_delete_action)
            leftBtnText = getString(R.string.common_string_cancel)
            rightBtnText = getString(R.string.common_text_confirm)
            rightClick = View.OnClickListener {
                DialogUtil.dismissDialog()
                // The outcome arrives through groupDeleteLV, which closes the page on success.
                vm.deleteGroup(groupDetailsBean?.id)
            }
        }
        actionDialogEntity.apply {
            title = getString(R.string.device_list_action_name)
            leftBtnText = getString(R.string.common_string_cancel)
            rightBtnText = getString(R.string.common_text_confirm)
            inputHint = getString(R.string.device_list_input_char)
            inputMaxLength = 50
            inputClick = object : DialogCommonEntity.OnInputClickListener {
                override fun onLeft(obj: Any?) {
                    DialogUtil.dismissDialog()
                }
                override fun onRight(obj: Any?) {
                    // Only the text is set here; the TextWatcher added in initUi copies the
                    // trimmed name into groupDetailsBean and updates the save button.
                    findViewById<TextView>(R.id.tv_action_name).text = obj.toString().trim()
                    DialogUtil.dismissDialog()
                }
            }
        }

        val parcelableExtra = intent.getParcelableExtra<GroupControlBean>(PARAM)
        groupDetailsBean = parcelableExtra
        // New group: a fresh bean gets its defaults from the subclass, and only then is the
        // snapshot copied, so backing out without edits compares equal.
        if (parcelableExtra == null){
            groupDetailsBean = GroupControlBean()
            initGroupAction()
            paramDetailBean = groupDetailsBean!!.copy()
        } else{
            findViewById<TextView>(R.id.tv_action_name).text = parcelableExtra.actionName
            deviceList.clear()
            actionDialogEntity.input = parcelableExtra.actionName
            vm.getGroupDetails(parcelableExtra.actionType,parcelableExtra.id)
            mTitleBar.setRight1Drawable(R.drawable.diy_delete_icon)
        }
    }

    /**初始化分组动作*/
    abstract fun initGroupAction()
    override fun initUi() {
        findViewById<View>(R.id.view_name).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_add_action).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_save).setOnClickListener(this)
        mTitleBar.tv_right1?.setOnClickListener(this)

        findViewById<RecyclerView>(R.id.recyclerview_device).layoutManager = LinearLayoutManager(this)
        // Tapping a row's iv_device_del view removes that row's item through the adapter.
        findViewById<RecyclerView>(R.id.recyclerview_device).adapter = GroupDetailDeviceListAdapter(this,deviceList).apply {
            setOnRvViewInItemClickListener({
                _, position ->
                remove(getItem(position))
            },R.id.iv_device_del)
        }

        findViewById<TextView>(R.id.tv_action_name).addTextChangedListener(object :TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            // Each edit stores the trimmed name, for example "  Lamp " becomes "Lamp", and
            // re-checks the save button.
            override fun afterTextChanged(s: Editable?) {
                s?.let {
                    groupDetailsBean?.actionName = s.toString().trim()
                    checkSaveEnable()
                }
            }
        })

        setContentView()
    }

    /**检查名称是否可以保存*/
    open fun checkSaveEnable(){
        findViewById<TextView>(R.id.tv_save).apply {
            // Save is enabled only when the trimmed name is non-empty, so a name of spaces alone
            // disables it.
            isEnabled = this@BaseAddGroupActivity.findViewById<TextView>(R.id.tv_action_name).text.toString().trim().isNotEmpty()
        }
    }

    /**显示各自布局*/
    private fun setContentView(){
        // The subclass layout id must be positive; otherwise a toast is shown and nothing is
        // inflated.
        if (getContentView() > 0){
            // Inflated with no parent, so the layout params below set full width and wrap-content
            // height when it is added to con_common.
            val inflate = layoutInflater.inflate(getContentView(),null)
            val layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT)
            findViewById<FrameLayout>(R.id.con_common).addView(inflate,layoutParams)
        } else{
            playToast("setContentView返回的布局不存在")
        }
    }

    abstract fun getContentView():Int


    override fun initLiveData() {
        // Each loaded group replaces both the working bean and the snapshot, so later changes are
        // measured against the data as loaded.
        vm.groupControlBean.observe(this) {
            if (it != null) {
                groupDetailsBean = it
                paramDetailBean = it.copy()

                // Only actionType 4 triggers the diyPlayback hook, letting a subclass restore its
                // custom action parameters.
                when (it.actionType) {
                    4 -> {
                        diyPlayback()
                    }
                }

                // The stored device ids are turned into TSDevice objects by the view model and
                // appended to the list cleared in initData.
                deviceList.addAll(vm.getGroupDeviceList(it.deviceList as MutableList<String>))
                findViewById<RecyclerView>(R.id.recyclerview_device).adapter?.notifyDataSetChanged()
            }
        }

        vm.saveResult.observe(this) {
            // Re-enables the save button disabled on tap, whatever the result; only a true result
            // posts the edit event and closes the page.
            findViewById<TextView>(R.id.tv_save).isEnabled = true
            if (it) {
                EventBus.getDefault().post(XgEvent().apply {
                    action = Constant.EVENT_ACTION_FOR_GROUP_EIDT
                })
                finish()
            }
        }

        vm.groupDeleteLV.observe(this){
            // A null value or false leaves the page open.
            if (it != null && it){
                EventBus.getDefault().post(XgEvent().apply {
                    action = Constant.EVENT_ACTION_FOR_GROUP_EIDT
                })
                finish()
            }
        }

        // An emitted colour list opens the colour picker, and an emitted warm-mode list opens the
        // colour-temperature picker.
        vm.colorModeLightColourListLiveData.observe(this) {
            showSelectColorDialog(it)
        }

        vm.warmModeLightColourListLiveData.observe(this) {
            showSelectTempDialog(it)
        }
    }

    /**加载自定义动作参数*/
    open fun diyPlayback() {}

    /**
     * Each branch matches the clicked view by identity against the views found by id.
     */
    override fun onClick(v: View) {
        super.onClick(v)
        when(v){
            findViewById<View>(R.id.view_name) ->{
                // Pre-fills the dialog with the name currently shown.
                actionDialogEntity.input = findViewById<TextView>(R.id.tv_action_name).text.toString()
                DialogUtil.showCommonInputDialog(this,actionDialogEntity)
            }
            findViewById<ImageView>(R.id.iv_add_action) ->{
                // Passes the current selection so the picker starts from it; the result is handled
                // by requestDevice.
                Intent(this, SmartSelectDeviceActivity::class.java)
                    .apply {
                        putParcelableArrayListExtra("deviceList",deviceList)
                        requestDevice.launch(this)
                }
            }
            findViewById<TextView>(R.id.tv_save)->{
                // The subclass packs its settings into groupDetailsBean before saving, and the
                // button stays disabled until saveResult reports back, which blocks repeated
                // saves.
                packageCommandData()
                groupDetailsBean?.let {
                    findViewById<TextView>(R.id.tv_save).isEnabled = false
                    vm.saveGroupDetails(it,deviceList)
                }
            }
            mTitleBar.tv_right1->{
                // Confirming calls vm.deleteGroup with the current group id.
                DialogUtil.showCommonTipDialog(this,deleteDialogEntity)

            }
        }
    }

    /**打包命令数据*/
    abstract fun packageCommandData()

    override fun onBackPressed() {
        packageCommandData()
        // Runs packageCommandData first so groupDetailsBean holds the current UI state. The page
        // closes without asking only when compareData returns false and the device lists match.
        // Otherwise the exit confirmation is shown.
        if (!vm.compareData(groupDetailsBean,paramDetailBean) && compareDeviceList(paramDetailBean)) {
            finish()
        }else {
            DialogUtil.showCommonTipDialog(this,exitDialogEntity)
        }
    }

    /**对比设备列表*/
   private fun compareDeviceList(groupControlBean:GroupControlBean):Boolean{
           // Both lists are sorted by extAddr and compared as JSON strings, so order does not
           // matter but every serialized field must match; for example [B, A] and [A, B] count as
           // equal.
           val groupList = vm.getGroupDeviceList(groupControlBean.deviceList as MutableList<String>).sortedBy {
               it.extAddr
           }
           val nowList = deviceList.sortedBy {
               it.extAddr
           }
           return BrideDexCore.buildGson().toJson(groupList) == BrideDexCore.buildGson().toJson(nowList)
   }


    /**
     * A null list gives an empty colour set, and each colourValue is converted with toInt.
     */
    private fun showSelectColorDialog(list: List<ColourBean>?) {
        var colors = mutableListOf<Int>()
        list?.let {
            for (item in it) {
                colors.add(item.colourValue.toInt())
            }
        }
        // A new dialog is built only when none is showing, so an emission that arrives while the
        // dialog is open is ignored.
        if(selectColorDialog == null || !selectColorDialog!!.isShowing) {
            selectColorDialog = SelectColorDialog.Builder(this)
                .setOnColorWheel(false)
                .setColors(colors)
                .setColorSelectListener(object : SelectColorDialog.OnColorSelecterListener {
                    override fun onSelectColor(color: Int) {
                        colourSelectBack(color)
                    }
                }).build()
            selectColorDialog?.setCurrentColor(colorValue)
            selectColorDialog?.show()
        }
    }


    /**
     * Builds the same kind of dialog as showSelectColorDialog, except it applies setViewType(1)
     * and reports picks to colourTempBack.
     */
    private fun showSelectTempDialog(list: List<ColourBean>?) {
        var colors = mutableListOf<Int>()
        list?.let {
            for (item in it) {
                colors.add(item.colourValue.toInt())
            }
        }

        if(selectTempDialog == null || !selectTempDialog!!.isShowing) {
            selectTempDialog = SelectColorDialog.Builder(this)
                .setOnColorWheel(false)
                .setColors(colors)
                .setColorSelectListener(object : SelectColorDialog.OnColorSelecterListener {
                    override fun onSelectColor(color: Int) {
                        colourTempBack(color)
                    }
                }).build()

            selectTempDialog?.setCurrentColor(colorValue)
            selectTempDialog?.setViewType(1)
            selectTempDialog?.show()
        }
    }

    /*
    * 颜色选择回调
    * */
    abstract fun colourSelectBack(color: Int)
    /*
   * 色温选择回调
   * */
    abstract fun colourTempBack(color: Int)

}
