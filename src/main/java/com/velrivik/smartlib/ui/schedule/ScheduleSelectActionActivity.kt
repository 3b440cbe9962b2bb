/*
 * Lets the user pick an action for a schedule and hands it back to the calling screen as the
 * activity result. Group controls passed in under "groupList" are sorted by actionType into four
 * lists. Each list sits behind its own button, and all four buttons open one shared selection
 * dialog, whose confirm returns the chosen strings under "actionList". The first button opens the
 * device list screen instead, and its result is passed back whenever it carries a "cmdBean".
 */
package com.velrivik.smartlib.ui.schedule

import android.app.Activity
import android.content.Intent
import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import com.velrivik.base.BaseActivity
import com.velrivik.base.BaseViewModel
import com.velrivik.smartlib.R
import com.velrivik.smartlib.dialog.ScheduleSelectActionDialog
import com.velrivik.smartlib.ui.SmartEditActionDeviceListActivity
import com.velrivik.tsmartlightlib.entity.DeviceCmdBean
import com.velrivik.tsmartlightlib.entity.GroupControlBean

class ScheduleSelectActionActivity : BaseActivity<BaseViewModel>() {
    /**
     * Created in initUi and reused by all four category buttons, so initUi must run before any
     * click reaches onClick.
     */
    private lateinit var selectDialog:ScheduleSelectActionDialog
    /**
     * Holds every bean from the intent. The four lists below each hold the beans of one actionType
     * group, filled in initData.
     */
    private val listGroup = ArrayList<GroupControlBean>()
    private val listOnoff = ArrayList<GroupControlBean>()
    private val listColor = ArrayList<GroupControlBean>()
    private val listScene = ArrayList<GroupControlBean>()
    private val listOneExecute = ArrayList<GroupControlBean>()


    override fun getCenterLayoutId(): Int {
        return R.layout.activity_schedule_select_action
    }

    override fun initData() {
        mTitleBar.setTitleText(getString(R.string.smart_add_actions))
        // If the extra is missing, every list stays empty, so buttons 2 to 5 are disabled below.
        val beanList = intent.getParcelableArrayListExtra<GroupControlBean>("groupList")
        beanList?.let { listGroup.addAll(it) }
        // actionType 0 goes to on/off, 1 to colour, 2 and 4 to scene and 3 to one-click. Any
        // other type is dropped from every category.
        listGroup.forEach {
            when (it.actionType) {
                0 -> {
                    listOnoff.add(it)
                }
                1 -> {
                    listColor.add(it)
                }
                2, 4 -> {
                    listScene.add(it)
                }
                3 -> {
                    listOneExecute.add(it)
                }
            }
        }
        // A button is enabled only when its category has at least one bean. For example, types [0,
        // 2, 4, 7] give one on/off bean and two scene beans, which leaves tv_action3 and
        // tv_action5 disabled. tv_action1 is not touched here.
        findViewById<TextView>(R.id.tv_action2).isEnabled = listOnoff.size > 0
        findViewById<TextView>(R.id.tv_action3).isEnabled = listColor.size > 0
        findViewById<TextView>(R.id.tv_action4).isEnabled = listScene.size > 0
        findViewById<TextView>(R.id.tv_action5).isEnabled = listOneExecute.size > 0
    }

    override fun initUi() {
        findViewById<TextView>(R.id.tv_action1).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_action2).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_action3).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_action4).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_action5).setOnClickListener(this)
        selectDialog = ScheduleSelectActionDialog(this)
        selectDialog.setOnClickConfirmLister(object :ScheduleSelectActionDialog.onClickConfirmLister{
            override fun onConfirm(beanList: MutableList<String>) {
                val intent = Intent()
                // The chosen strings go back under "actionList", and finish() closes this screen
                // so the caller gets them right away.
                intent.putStringArrayListExtra("actionList", beanList as ArrayList<String>)
                setResult(Activity.RESULT_OK, intent)
                finish()//销毁
            }

        })
    }

    override fun initLiveData() {

    }

    /**
     * Registered as a property initializer so the launcher exists before the activity starts, as
     * the Activity Result API requires. The same Intent is forwarded as this screen's result, and
     * the screen closed, only for an OK result whose data holds a "cmdBean". Any other outcome
     * keeps the user here to choose again.
     */
    private val requestDevice = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == RESULT_OK) {
            val data = result.data
            if (data != null) {
                Log.i("TAG", "DEVICE NAME=${data.getParcelableExtra<DeviceCmdBean>("cmdBean")}")
                if (data.getParcelableExtra<DeviceCmdBean>("cmdBean") != null) {
                    setResult(RESULT_OK, data)
                    finish()
                }
            }
        }
    }

    override fun onClick(v: View) {
        super.onClick(v)
        // Each button is looked up again and compared with v. The last four branches fill the
        // shared dialog with one category list, passing null as the second argument, then set its
        // title and show it.
        when (v) {
            findViewById<TextView>(R.id.tv_action1) -> {
                val intent = Intent(this@ScheduleSelectActionActivity,SmartEditActionDeviceListActivity::class.java)
                requestDevice.launch(intent)
            }
            findViewById<TextView>(R.id.tv_action2) -> {
                selectDialog.setDataList(listOnoff,null)
                selectDialog.setDialogName(getString(R.string.device_list_all_on_off))
                selectDialog.show()
            }
            findViewById<TextView>(R.id.tv_action3) -> {
                selectDialog.setDataList(listColor,null)
                selectDialog.setDialogName(getString(R.string.device_list_that_move_light_toning))
                selectDialog.show()
            }
            findViewById<TextView>(R.id.tv_action4) -> {
                selectDialog.setDataList(listScene,null)
                selectDialog.setDialogName(getString(R.string.device_list_group_scene))
                selectDialog.show()
            }
            findViewById<TextView>(R.id.tv_action5) -> {
                selectDialog.setDataList(listOneExecute,null)
                selectDialog.setDialogName(getString(R.string.device_list_one_click))
                selectDialog.show()
            }
        }
    }
}
