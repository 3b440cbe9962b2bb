/*
 * Shows one family's settings: a header with its name, room count and device count above a list of
 * members, plus dialogs for renaming and leaving the family. The family comes in as the "family"
 * extra in initData, and the screen closes at once if that extra is missing. Rename and leave
 * requests go to FamilySettingActivityVM, whose LiveData results update the header, set the
 * activity result and post an EventBus event so family lists refresh. Member editing and room
 * management run as child activities, and their OK results refresh the list or update the room
 * count. The current user's type decides whether the header and the QR button can be used.
 */
package com.velrivik.lidot.user.ui.family

import android.app.Activity
import android.content.Intent
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import com.velrivik.base.BaseListActivity
import com.velrivik.base.adapter.BaseRvAdapter
import com.velrivik.base.bean.XgEvent
import com.velrivik.base.utils.DialogUtil
import com.velrivik.base.utils.TextViewUtils
import com.velrivik.base.utils.TranslateUtils
import com.velrivik.base.view.DialogCommonBottomEntity
import com.velrivik.base.view.DialogCommonEntity
import com.velrivik.lidot.user.R
import com.velrivik.lidot.user.adapter.FamilyMemberAdapter
import com.velrivik.lidot.user.vm.family.FamilySettingActivityVM
import com.bridedex.home.entity.TSFamily
import com.bridedex.home.entity.TSFamilyMember
import org.greenrobot.eventbus.EventBus

/**
 * Implements the adapter's member listener, so its add-member and leave-family callbacks arrive in
 * onAddMember and onLeaveFamily.
 */
class FamilySettingActivity : BaseListActivity<FamilySettingActivityVM, TSFamilyMember>(),
    FamilyMemberAdapter.OnClickMemberOperationListener {

    /**
     * 成员
     */
    private var mSelfEntity: TSFamilyMember? = null

    /**
     * 退出家庭弹窗
     */
    private val mDialogCommonBottomEntity: DialogCommonBottomEntity by lazy {
        // Built once, on first use; onLeaveFamily overwrites the title before every show.
        // Confirming closes the dialog before calling leaveFamily, and the outcome comes back
        // through leaveFamilyLiveData.
        val dialogCommon = DialogCommonBottomEntity()
        dialogCommon.title = getString(R.string.user_leave_family_hint)
        dialogCommon.contentText2 = getString(R.string.user_confirm_leave_family)
        dialogCommon.contentColor2 = ContextCompat.getColor(this, R.color.color_error_warn)
        dialogCommon.setContentClick2 {
            DialogUtil.dismissDialog()
            val viewModel = vm as FamilySettingActivityVM
            viewModel.leaveFamily()
        }
        dialogCommon.setCancelClick { DialogUtil.dismissDialog() }
        dialogCommon
    }

    /**
     * 编辑家庭弹窗
     */
    private val mEditFamilyNameEntity: DialogCommonEntity by lazy {
        // The dialog cannot be cancelled from outside, so it closes only through its buttons. Its
        // click handler is set in initListener, and onClick refills the input from the current
        // family name before each show.
        val dialogCommon = DialogCommonEntity()
        dialogCommon.cancelable = false
        dialogCommon.canceledOnTouchOutside = false
        dialogCommon.title = getString(R.string.user_edit_family_name)
        dialogCommon.inputMaxLength = 50
        dialogCommon.inputHint = getString(R.string.user_family_name_hint)
        dialogCommon.inputColor = ContextCompat.getColor(this, R.color.color_text_normal)
        dialogCommon.inputHintColor = ContextCompat.getColor(this, R.color.color_text_hint)
        dialogCommon.leftBtnText = getString(R.string.common_string_cancel)
        dialogCommon.rightBtnText = getString(R.string.common_text_confirm)
        dialogCommon
    }

    /**
     * 无法退出弹窗
     */
    private val mCantLeaveEntity: DialogCommonEntity by lazy {
        // Shown from two places: onLeaveFamily, when the family's userType is 3 and flag is 0, and
        // any emission of unableLeaveFamilyLiveData.
        val dialogCommon = DialogCommonEntity()
        dialogCommon.title = getString(R.string.user_unable_leave_family)
        dialogCommon.titleSize = 18
        dialogCommon.titleColor = ContextCompat.getColor(this, R.color.color_text_normal)
        dialogCommon.msg = getString(R.string.user_unable_leave_family_hint)
        dialogCommon.msgColor = ContextCompat.getColor(this, R.color.color_text_hint)
        dialogCommon.msgGravity = Gravity.CENTER
        dialogCommon.msgSize = 14
        dialogCommon.leftBtnText = getString(R.string.device_list_i_know)
        dialogCommon.leftTextColorRes = R.color.theme_color
        dialogCommon.leftClick = View.OnClickListener {
            DialogUtil.dismissDialog()
        }
        dialogCommon
    }

    /**
     * 列表头部View
     */
    private val mHeaderView by lazy {
        // Inflated against the list container without attaching, so it gets that parent's layout
        // params; xrvListOtherSet adds it as the list header.
        LayoutInflater.from(this).inflate(R.layout.user_layout_family_setting_header, xrvListContentContainer, false)
    }

    /**
     * These views are looked up lazily from the header, so the first access also inflates the
     * header.
     */
    private val mTvFamilyName: TextView by lazy {
        mHeaderView.findViewById(R.id.tv_family_name)
    }

    private val mTvFamilyNameValue: TextView by lazy {
        mHeaderView.findViewById(R.id.tv_family_name_value)
    }

    private val mTvRoomManagement: TextView by lazy {
        mHeaderView.findViewById(R.id.tv_room_management)
    }

    private val mTvRoomManagementValue: TextView by lazy {
        mHeaderView.findViewById(R.id.tv_room_management_value)
    }

    private val mTvDeviceNumValue: TextView by lazy {
        mHeaderView.findViewById(R.id.tv_device_num_value)
    }

    /**
     * 修改家庭成员信息返回
     */
    private val launcherFamilyMember: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (Activity.RESULT_OK == result.resultCode) {
                //修改成功，刷新数据
                refreshList()
            }
        }

    /**
     * 房间管理返回
     */
    private val launcherRoomManagement: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (Activity.RESULT_OK == result.resultCode && result != null) {
                val data = result.data
                if (data != null) {
                    // A missing ROOM_NUM extra gives 0. The count is also returned to the caller
                    // with type 0, together with the updated family.
                    vm.tsFamily?.roomNum = data.getIntExtra("ROOM_NUM", 0)
                    mTvRoomManagementValue.text = String.format(getString(R.string.user_room_num), vm.tsFamily?.roomNum)
                    val intent = Intent()
                    intent.putExtra("family", vm.tsFamily)
                    intent.putExtra("type", 0)
                    setResult(Activity.RESULT_OK, intent)
                }
            }
        }

    override fun initData() {
        // updateUI runs before refreshList, so the header shows the passed-in family while members
        // load.
        intent.getParcelableExtra<TSFamily>("family")?.let {
            vm.tsFamily = it
            updateUI(it)
            refreshList()
        } ?: finish()
    }

    override fun initUi() {
        super.initUi()
        tvTitle.text = getString(R.string.user_family_setting)
        setRight2Image(R.drawable.user_qr_add_member_icon)
    }

    override fun xrvListOtherSet() {
        super.xrvListOtherSet()
        // The family-name row gets its click listener here, and the room row gets its listener in
        // initListener; both clicks are handled in onClick by view id.
        xrvListContentContainer.addHeaderView(mHeaderView)
        mTvFamilyName.setOnClickListener(this)
    }

    override fun initListener() {
        super.initListener()
        mTvRoomManagement.setOnClickListener(this)
        tvRight2.setOnClickListener(this)
        (listAdapter as FamilyMemberAdapter).setOnClickAddMemberListener(this@FamilySettingActivity)
        (listAdapter as FamilyMemberAdapter).setOnRvItemClickListener { view, pos ->
            val intent = Intent(this, AccountAddMemberActivity::class.java)
            // The tapped member is passed on so the child screen edits that entry; an OK result
            // reloads the list.
            intent.putExtra("family", vm.tsFamily)
            intent.putExtra("member", listData[pos])
            launcherFamilyMember.launch(intent)
        }
        mEditFamilyNameEntity.inputClick = object : DialogCommonEntity.OnInputClickListener {
            override fun onLeft(value: Any?) {
                DialogUtil.dismissDialog()
            }

            override fun onRight(value: Any?) {
                // Names that are blank or only whitespace are ignored and the dialog stays open.
                // Otherwise the trimmed text is sent, so "  Home " becomes "Home".
                if (value.toString().trim().isNotEmpty()) {
                    val viewModel = vm as FamilySettingActivityVM
                    viewModel.editFamilyName(value.toString().trim())
                    DialogUtil.dismissDialog()
                }
            }
        }

        val viewModel = vm as FamilySettingActivityVM
        // mSelfEntity follows the latest emission. A null clears it, which sends a null "self"
        // extra to the QR screen and makes onLeaveFamily pick the second leave hint.
        viewModel.selfLiveData.observe(this) {
            if (it != null) {
                updateSelfUI(it.userType)
                mSelfEntity = it
            } else mSelfEntity = null
        }

        // A non-null value is the new name; the header shows it directly, and the family list
        // elsewhere is told to refresh.
        viewModel.editFamilyNameLiveData.observe(this) {
            if (it != null) {
                mTvFamilyNameValue.text = it
                val intent = Intent()
                intent.putExtra("family", viewModel.tsFamily)
                intent.putExtra("type", 0)
                setResult(Activity.RESULT_OK, intent)

                // 通知去刷新列表
                val event = XgEvent()
                event.action = "com.velrivik.bridedex.base.TAG_FOR_FAMILY_LIST_CHANGE"
                EventBus.getDefault().post(event)

                playToast(getString(R.string.common_modify_success))
            }
        }

        // Any emission, null included, shows the cannot-leave dialog.
        viewModel.unableLeaveFamilyLiveData.observe(this) {
            DialogUtil.showCommonTipDialog(this, mCantLeaveEntity)
        }

        // The result and the refresh event are sent before finish, so the caller and other lists
        // see the change once this screen closes.
        viewModel.leaveFamilyLiveData.observe(this) {
            if (it != null) {
                setResult(Activity.RESULT_OK)

                // 通知去刷新列表
                val event = XgEvent()
                event.action = "com.velrivik.bridedex.base.TAG_FOR_FAMILY_LIST_CHANGE"
                EventBus.getDefault().post(event)

                playToast(getString(R.string.user_leave_family_success))
                finish()
            }
        }

        viewModel.deviceNumLiveData.observe(this) {
            // A null count is shown as 0.
            mTvDeviceNumValue.text = String.format(getString(R.string.user_device_num), it ?: 0)
        }
    }

    private fun updateUI(family: TSFamily) {
        // The stored name goes through TranslateUtils.parseString before display, the same as the
        // rename dialog's prefill in onClick.
        mTvFamilyNameValue.text = TranslateUtils.parseString(this, family.familyName)
        mTvRoomManagementValue.text = String.format(getString(R.string.user_room_num), family.roomNum)
        updateSelfUI(family.userType)
    }

    private fun updateSelfUI(userType: Int) {
        // Only user types 0 and 3 get the arrow, the clickable name row, the list footer and the QR
        // code button. Every other type gets a read-only header.
        if (userType == 0 || userType == 3) {
            // Types 0 and 3 get the arrow with no padding. Other types drop the arrow and get 4dp
            // of end padding instead, which keeps the value text off the edge.
            TextViewUtils.setTextViewDrawable(
                this,
                mTvFamilyNameValue,
                0,
                0,
                R.drawable.personal_right_icon,
                0
            )
            mTvFamilyNameValue.setPadding(0, 0, 0, 0)
            (listAdapter as FamilyMemberAdapter).hideFooter(false)
            tvRight2.visibility = View.VISIBLE
            mTvFamilyName.isEnabled = true
        } else {
            TextViewUtils.setTextViewDrawable(this, mTvFamilyNameValue, 0, 0, 0, 0)
            mTvFamilyNameValue.setPadding(0, 0, resources.getDimensionPixelOffset(R.dimen.dp4), 0)
            (listAdapter as FamilyMemberAdapter).hideFooter(true)
            tvRight2.visibility = View.GONE
            mTvFamilyName.isEnabled = false
        }
    }

    override fun getListAdapter(): BaseRvAdapter<*> {
        // The adapter shares listData with the base list, so refreshList's changes reach it
        // without a copy.
        return FamilyMemberAdapter(this, listData, true, true)
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.tv_family_name -> {
                // Refilled from the family on each open, so text typed earlier and cancelled does
                // not carry over.
                mEditFamilyNameEntity.input = TranslateUtils.parseString(this, vm.tsFamily?.familyName ?: "")
                DialogUtil.showCommonInputDialog(this, mEditFamilyNameEntity)
            }
            R.id.tv_room_management -> {
                val intent = Intent(this, RoomManagementActivity::class.java)
                intent.putExtra("family", vm.tsFamily)
                launcherRoomManagement.launch(intent)
            }
            // The family's invitation QR code, for the members who may add others.
            R.id.tv_right2 -> startActivity(Intent(this, QrAddMemberActivity::class.java)
                .putExtra("family", vm.tsFamily).putExtra("self", mSelfEntity))
        }
    }

    override fun onAddMember() {
        val intent = Intent(this, AccountAddMemberActivity::class.java)
        intent.putExtra("family", vm.tsFamily)
        launcherFamilyMember.launch(intent)
    }

    override fun onLeaveFamily() {
        // The first check reads the family's userType and flag, while the title reads the member
        // record from selfLiveData. For example, userType 3 with flag 0 shows the cannot-leave
        // dialog; userType 3 with flag 1 shows the bottom dialog, titled by mSelfEntity's type.
        if (vm.tsFamily?.userType == 3 && vm.tsFamily?.flag == 0) {
            DialogUtil.showCommonTipDialog(this, mCantLeaveEntity)
        } else {
            mDialogCommonBottomEntity.title = if (mSelfEntity?.userType == 3) {
                getString(R.string.user_leave_family_hint)
            } else {
                getString(R.string.user_leave_family_hint2)
            }
            DialogUtil.showCommonBottomDialog(this, mDialogCommonBottomEntity)
        }
    }

    override fun onBackPressed() {
        // setResult(int) carries no data, so leaving by back always reports OK to the caller with
        // no extras.
        setResult(Activity.RESULT_OK)
        super.onBackPressed()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Closes any dialog DialogUtil still shows, so none stays open after this activity is
        // gone.
        DialogUtil.dismissDialog()
    }
}
