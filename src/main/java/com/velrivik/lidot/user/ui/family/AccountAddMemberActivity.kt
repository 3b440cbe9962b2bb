/*
 * Runs one screen that adds a new member to a family, or edits or removes an existing one,
 * depending on whether the "member" extra carries a userId. initData reads the intent extras into
 * the view model, and updateUI sets which rows are enabled, which controls are shown, and the
 * starting values. Taps open shared input dialogs that update the working name, account and type.
 * Save sends either an add or an edit request through the view model, and its LiveData observers
 * close the screen with RESULT_OK on a non-null result. Back compares the starting snapshot with
 * the working values to decide whether to ask before leaving.
 */
package com.velrivik.lidot.user.ui.family

import android.app.Activity
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import com.velrivik.base.BaseActivity
import com.velrivik.base.utils.DialogUtil
import com.velrivik.base.utils.TextViewUtils
import com.velrivik.base.view.DialogCommonBottomEntity
import com.velrivik.base.view.DialogCommonEntity
import com.velrivik.lidot.user.R
import com.velrivik.lidot.user.vm.family.AccountAddMemberActivityVM
import com.bridedex.core.utils.UserVerifyUtil
import com.bridedex.home.entity.TSFamily
import com.bridedex.home.entity.TSFamilyMember
import com.bridedex.user.BrideDexUser

/**
 * 添加成员
 */
class AccountAddMemberActivity : BaseActivity<AccountAddMemberActivityVM>() {

    override fun getCenterLayoutId(): Int = R.layout.user_activity_account_add_member

    /**
     * A missing "family" extra ends the screen at once. A missing "member" extra becomes an empty
     * TSFamilyMember with no userId, which selects add mode here and again later in onClick, where
     * vm.tsFamilyMember is checked.
     */
    override fun initData() {
        val family = intent.getParcelableExtra<TSFamily>("family")
        if (family != null) {
            val member = intent.getParcelableExtra<TSFamilyMember>("member") ?: TSFamilyMember()
            vm.tsFamily = family
            updateUI(family, member)
            vm.tsFamilyMember = member
        } else
            finish()
    }

    /**
     * An empty member.userId means add mode. Otherwise the member's current data is shown, and the
     * permission branches below decide what may be changed.
     */
    private fun updateUI(family: TSFamily, member: TSFamilyMember) {
        if (!TextUtils.isEmpty(member.userId)) {
            // 编辑成员
            mTitleBar.setTitleText(getString(R.string.user_edit_member))
            // Both rows start disabled in edit mode, and only the name row can be re-enabled
            // below, so the account can never be changed while editing.
            findViewById<TextView>(R.id.text_member_name).isEnabled = false
            findViewById<TextView>(R.id.text_member_account).isEnabled = false
            // Without an end drawable, padding is added so the read-only values line up. The
            // editable branches put back the arrow icon and remove this padding.
            findViewById<TextView>(R.id.text_member_name_value)
                .setPadding(0, 0, resources.getDimensionPixelOffset(R.dimen.dp4), 0)
            findViewById<TextView>(R.id.text_member_account_value)
                .setPadding(0, 0, resources.getDimensionPixelOffset(R.dimen.dp4), 0)
            TextViewUtils.setTextViewDrawable(
                this,
                findViewById(R.id.text_member_name_value),
                0,
                0,
                0,
                0
            )
            TextViewUtils.setTextViewDrawable(
                this,
                findViewById(R.id.text_member_account_value),
                0,
                0,
                0,
                0
            )
            // Permissions and save start hidden and are shown again only by the branches that
            // allow editing.
            findViewById<Group>(R.id.group_permissions).visibility = View.GONE
            findViewById<TextView>(R.id.text_save).visibility = View.GONE

            val tsUser = BrideDexUser.getInstance().tsUser
            // member.userId is known to be non-empty here, so a null tsUser never matches. A user
            // editing their own entry may change only the name.
            if (tsUser?.userId == member.userId) {
                // 修改自己
                findViewById<TextView>(R.id.text_member_name).isEnabled = true
                TextViewUtils.setTextViewDrawable(
                    this,
                    findViewById(R.id.text_member_name_value),
                    0,
                    0,
                    R.drawable.personal_right_icon,
                    0
                )
                findViewById<TextView>(R.id.text_member_name_value).setPadding(0, 0, 0, 0)
                findViewById<TextView>(R.id.text_save).visibility = View.VISIBLE
            } else if ((family.userType == 0 && (member.userType == 0 || member.userType == 3))
                || family.userType == 1 || member.userType == 2
            ) {
                // 无编辑权限
            } else {
                // 管理员修改普通成员
                findViewById<TextView>(R.id.text_member_name).isEnabled = true
                // This is reached only when no no-permission rule matches. For example,
                // family.userType 0 with member.userType 1 lands here, while family.userType 1
                // never does for another member.
                TextViewUtils.setTextViewDrawable(
                    this,
                    findViewById(R.id.text_member_name_value),
                    0,
                    0,
                    R.drawable.personal_right_icon,
                    0
                )
                findViewById<TextView>(R.id.text_member_name_value).setPadding(0, 0, 0, 0)
                findViewById<Group>(R.id.group_permissions).visibility = View.VISIBLE
                findViewById<TextView>(R.id.text_save).visibility = View.VISIBLE

                // The activity is the click listener, and onClick matches the id tv_right2 to open
                // the removal dialog.
                mTitleBar.tv_right2?.let {
                    it.visibility = View.VISIBLE
                    it.setBackgroundResource(R.drawable.diy_delete_icon)
                    it.setOnClickListener(this)
                }
            }

            // The name falls back in order to nickname in family, userName, phone, email, and then
            // the placeholder string. For example, with empty nickname and userName but a phone
            // set, the phone becomes the name.
            val name = if (!TextUtils.isEmpty(member.nickNameInFamily))
                member.nickNameInFamily
            else if (!TextUtils.isEmpty(member.userName))
                member.userName
            else if (!TextUtils.isEmpty(member.phone))
                member.phone
            else if (!TextUtils.isEmpty(member.email))
                member.email
            else getString(R.string.user_info_empty)

            val account = if (!TextUtils.isEmpty(member.phone))
                member.phone
            else if (!TextUtils.isEmpty(member.email))
                member.email
            else getString(R.string.user_info_empty)

            // Only the displayed text is masked; the snapshot and working fields below keep the
            // unmasked strings.
            findViewById<TextView>(R.id.text_member_name_value).text =
                UserVerifyUtil.accountMask(name)
            findViewById<TextView>(R.id.text_member_account_value).text =
                UserVerifyUtil.accountMask(account)
            // The two choices are kept mutually exclusive. A member.userType of 0 or 3 selects
            // administrator, and every other value selects ordinary member.
            findViewById<TextView>(R.id.text_administrator).isSelected =
                (member.userType == 0 || member.userType == 3)
            findViewById<TextView>(R.id.text_ordinary_members).isSelected =
                !findViewById<TextView>(R.id.text_administrator).isSelected

            // The type is reduced to 0 or 1, so a member with userType 3 is recorded as 0. Because
            // the snapshot equals the working values, pressing back without changes exits straight
            // away.
            mInitMemberName = name
            mInitMemberAccount = account
            mInitMemberUserType =
                if (findViewById<TextView>(R.id.text_administrator).isSelected) 0 else 1

            mMemberName = name
            mMemberAccount = account
            mMemberUserType =
                if (findViewById<TextView>(R.id.text_administrator).isSelected) 0 else 1

        } else {
            // 添加成员
            mTitleBar.setTitleText(getString(R.string.user_add_member))
            // Ordinary member is selected to match the default mMemberUserType of 1. Name and
            // account stay null until the user confirms an entry.
            findViewById<TextView>(R.id.text_member_name).isEnabled = true
            findViewById<TextView>(R.id.text_member_account).isEnabled = true
            findViewById<TextView>(R.id.text_ordinary_members).isSelected = true
            findViewById<TextView>(R.id.text_administrator).isSelected = false
        }
    }

    /**
     * These hold the working values, which only the input dialogs, the type toggles and updateUI
     * change.
     */
    private var mMemberName: String? = null
    private var mMemberAccount: String? = null
    private var mMemberUserType = 1

    /**
     * One lazily built entity serves both input dialogs. Each use overwrites the title, hint,
     * prefill and listener before showing it, so settings from the other dialog do not carry over.
     */
    private val mDialogCommonEntity by lazy {
        DialogCommonEntity().apply {
            cancelable = false
            canceledOnTouchOutside = false
            inputMaxLength = 50
            inputColor = ContextCompat.getColor(this@AccountAddMemberActivity,R.color.color_text_normal)
            inputHintColor = ContextCompat.getColor(this@AccountAddMemberActivity,R.color.color_text_hint)
            leftBtnText = getString(R.string.common_string_cancel)
            rightBtnText = getString(R.string.common_text_confirm)
        }
    }

    override fun initLiveData() {
        findViewById<TextView>(R.id.text_member_name).setOnClickListener(this)
        findViewById<TextView>(R.id.text_member_account).setOnClickListener(this)
        findViewById<TextView>(R.id.text_ordinary_members).setOnClickListener(this)
        findViewById<TextView>(R.id.text_administrator).setOnClickListener(this)
        findViewById<TextView>(R.id.text_save).setOnClickListener(this)

        // Save is re-enabled on every emission, null included, so the user can tap again after a
        // null result. Only a non-null value closes the screen.
        vm.accountAddMemberLiveData.observe(this) {
            findViewById<TextView>(R.id.text_save).isEnabled = true
            if (it != null) {
                playToast(getString(R.string.user_invitation_sent))
                setResult(Activity.RESULT_OK)
                finish()
            }
        }

        vm.editNameOrTypeLiveData.observe(this) {
            findViewById<TextView>(R.id.text_save).isEnabled = true
            if (it != null) {
                playToast(getString(R.string.common_save_success))
                setResult(Activity.RESULT_OK)
                finish()
            }
        }

        // The delete flow never disables save, so there is nothing to re-enable here.
        vm.deleteMemberLiveData.observe(this) {
            if (it != null) {
                playToast(getString(R.string.common_remove_success))
                setResult(Activity.RESULT_OK)
                finish()
            }
        }
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.tv_right2 -> DialogUtil.showCommonBottomDialog(
                this,
                mDialogCommonBottomEntity
            )
            R.id.text_member_name -> inputMemberName()
            R.id.text_member_account -> inputMemberAccount()
            // Selecting a type updates both the working value and the mutually exclusive selection
            // state.
            R.id.text_ordinary_members -> {
                mMemberUserType = 1
                findViewById<TextView>(R.id.text_ordinary_members).isSelected = true
                findViewById<TextView>(R.id.text_administrator).isSelected = false
            }

            R.id.text_administrator -> {
                mMemberUserType = 0
                findViewById<TextView>(R.id.text_ordinary_members).isSelected = false
                findViewById<TextView>(R.id.text_administrator).isSelected = true
            }

            R.id.text_save -> {
                // Add mode needs both a name and an account. A null name shows the nickname
                // prompt, and a null account with a name set shows the account prompt.
                if (TextUtils.isEmpty(vm.tsFamilyMember?.userId)) {
                    mMemberName?.let { userName ->
                        mMemberAccount?.let {
                            findViewById<TextView>(R.id.text_save).isEnabled = false
                            vm.accountAddMember(it, userName, mMemberUserType)
                        } ?: playToast(getString(R.string.user_setting_member_account))
                    } ?: playToast(getString(R.string.user_setting_member_nickname))
                } else {
                    // Save is disabled until editNameOrTypeLiveData emits. A member whose userType
                    // is 3 is sent with a null type, while any other member's selected 0 or 1 is
                    // sent.
                    findViewById<TextView>(R.id.text_save).isEnabled = false
                    vm.tsFamilyMember?.let {
                        vm.editNameOrType(
                            it, mMemberName,
                            if (it.userType == 3) null else mMemberUserType
                        )
                    }
                }
            }
        }
    }

    private fun inputMemberAccount() {
        mDialogCommonEntity.apply {
            title = getString(R.string.user_member_account2)
            inputHint = getString(R.string.user_setting_member_account)

            // The prefill comes from the last confirmed account, otherwise from the member's
            // phone, then email, then an empty string.
            input = getInputMemberAccount(vm.tsFamilyMember)
            inputClick = object : DialogCommonEntity.OnInputClickListener {
                override fun onLeft(obj: Any?) {
                    DialogUtil.dismissDialog()
                }

                override fun onRight(obj: Any?) {
                    // Blank or whitespace-only input is ignored and the dialog stays open. A valid
                    // entry is trimmed, shown unmasked and stored as the working account.
                    if (obj.toString().trim().length > 0) {
                        findViewById<TextView>(R.id.text_member_account_value).text =
                            obj.toString().trim()
                        mMemberAccount = obj.toString().trim()
                        DialogUtil.dismissDialog()
                    }
                }
            }
        }.also { DialogUtil.showCommonInputDialog(this, it) }
    }

    private fun inputMemberName() {
        mDialogCommonEntity.apply {
            title = getString(R.string.user_member_nickname2)
            inputHint = getString(R.string.user_input_member_nickname)

            // The prefill follows getInputMemberName, which puts the user's own edit first.
            input = getInputMemberName(vm.tsFamilyMember)
            inputClick = object : DialogCommonEntity.OnInputClickListener {
                override fun onLeft(obj: Any?) {
                    DialogUtil.dismissDialog()
                }

                override fun onRight(obj: Any?) {
                    // As with the account, blank input keeps the dialog open, and the trimmed
                    // value replaces both the shown name and mMemberName.
                    if (obj.toString().trim().length > 0) {
                        findViewById<TextView>(R.id.text_member_name_value).text =
                            obj.toString().trim()
                        mMemberName = obj.toString().trim()
                        DialogUtil.dismissDialog()
                    }
                }
            }
        }.also { DialogUtil.showCommonInputDialog(this, it) }
    }

    /**
     * 传给用户输入框显示
     */
    private fun getInputMemberName(member: TSFamilyMember?) = if (!TextUtils.isEmpty(mMemberName))
        /**
         * The user's latest confirmed entry wins. Otherwise the fallback order matches the
         * displayed name in updateUI, except that it ends with an empty string instead of the
         * placeholder text.
         */
        mMemberName
    else if (!TextUtils.isEmpty(member?.nickNameInFamily))
        member?.nickNameInFamily
    else if (!TextUtils.isEmpty(member?.userName))
        member?.userName
    else if (!TextUtils.isEmpty(member?.phone))
        member?.phone
    else if (!TextUtils.isEmpty(member?.email))
        member?.email
    else ""

    /**
     * 传给用户输入框显示
     */
    private fun getInputMemberAccount(member: TSFamilyMember?) =
        if (!TextUtils.isEmpty(mMemberAccount)) mMemberAccount
        else if (!TextUtils.isEmpty(member?.phone)) member?.phone
        else if (!TextUtils.isEmpty(member?.email)) member?.email
        else ""

    /**
     * Confirming closes the dialog first and then asks the view model to remove the member by
     * userId. The outcome arrives through deleteMemberLiveData.
     */
    private val mDialogCommonBottomEntity by lazy {
        DialogCommonBottomEntity().apply {
            title = getString(R.string.user_remove_member_hint2)
            contentText2 = getString(R.string.user_confirm_remove_menber)
            contentColor2 = ContextCompat.getColor(this@AccountAddMemberActivity,R.color.color_error_warn)
            contentClick2 = View.OnClickListener {
                DialogUtil.dismissDialog()
                vm.tsFamilyMember?.let { member ->
                    vm.deleteMember(member.userId)
                }
            }
            cancelClick = View.OnClickListener {
                DialogUtil.dismissDialog()
            }
        }
    }

    /**
     * These hold the starting snapshot, set only in edit mode by updateUI. In add mode they stay
     * null and 1.
     */
    private var mInitMemberName: String? = null
    private var mInitMemberAccount: String? = null
    private var mInitMemberUserType = 1

    /**
     * Any difference triggers the prompt. In add mode, confirming only a name (non-null against
     * null) or tapping administrator (0 against 1) is enough. Tapping ordinary member again (1
     * against 1) is not.
     */
    override fun onBackPressed() {
        val name = mInitMemberName != mMemberName
        val account = mInitMemberAccount != mMemberAccount
        val userType = mInitMemberUserType != mMemberUserType
        if (name || account || userType) {
            DialogUtil.showCommonTipDialog(this, mBackPromptEntity)
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Confirming leaves without setting a result, so the caller sees no RESULT_OK from this path.
     */
    private val mBackPromptEntity by lazy {
        DialogCommonEntity().apply {
            title = getString(R.string.common_prompt)
            msg = getString(R.string.device_list_exit_group_edit_tips)
            msgGravity = Gravity.CENTER
            leftBtnText = getString(R.string.common_string_cancel)
            rightBtnText = getString(R.string.common_text_confirm)
            leftClick = View.OnClickListener { DialogUtil.dismissDialog() }
            rightClick = View.OnClickListener {
                DialogUtil.dismissDialog()
                finish()
            }
        }
    }

    /**
     * Dismisses any dialog from DialogUtil still open when the activity is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        DialogUtil.dismissDialog()
    }

    override fun initUi() {

    }
}
