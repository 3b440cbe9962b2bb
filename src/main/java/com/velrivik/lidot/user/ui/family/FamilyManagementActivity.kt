/*
 * Lists the user's families, lets the user add one and lets them answer pending invitations. The
 * add icon in the title bar opens a name-input dialog. Entries whose flag is 2 open an
 * accept/refuse dialog, and any other entry opens FamilySettingActivity. Adding a family or
 * answering an invite goes through the view model. A non-null result from either LiveData posts
 * the family-list-change XgEvent on EventBus and reloads the list. Both dialog entities are built
 * once; waitJoin rewrites the invite dialog's message and listeners before each showing.
 */
package com.velrivik.lidot.user.ui.family

import android.app.Activity
import android.content.Intent
import android.view.Gravity
import android.view.View
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import com.velrivik.base.BaseListActivity
import com.velrivik.base.adapter.BaseRvAdapter
import com.velrivik.base.bean.XgEvent
import com.velrivik.base.utils.DialogUtil
import com.velrivik.base.view.DialogCommonEntity
import com.velrivik.lidot.user.R
import com.velrivik.lidot.user.adapter.FamilyManagementAdapter
import com.velrivik.lidot.user.vm.family.FamilyManagementActivityVM
import com.bridedex.home.entity.TSFamily
import org.greenrobot.eventbus.EventBus

class FamilyManagementActivity : BaseListActivity<FamilyManagementActivityVM, TSFamily>() {

    /**
     * 添加家庭的弹窗
     */
    private val mAddFamilyEntity: DialogCommonEntity by lazy {
        // Built on first use, after the activity exists, because getString and ContextCompat need
        // its context.
        DialogCommonEntity().apply {
            cancelable = false
            canceledOnTouchOutside = false
            title = getString(R.string.user_add_family)
            inputMaxLength = 50
            inputHint = getString(R.string.user_family_name_hint)
            inputColor = ContextCompat.getColor(this@FamilyManagementActivity, R.color.color_text_normal)
            inputHintColor = ContextCompat.getColor(this@FamilyManagementActivity, R.color.color_text_hint)
            leftBtnText = getString(R.string.common_string_cancel)
            rightBtnText = getString(R.string.common_text_confirm)
            inputClick = object : DialogCommonEntity.OnInputClickListener {
                override fun onLeft(obj: Any?) {
                    DialogUtil.dismissDialog()
                }

                override fun onRight(obj: Any?) {
                    // Blank or whitespace-only input keeps the dialog open and sends nothing.
                    // Otherwise the trimmed text is sent, so "  Home " becomes "Home".
                    if (obj.toString().trim().isNotEmpty()) {
                        DialogUtil.dismissDialog()
                        vm.addFamily(obj.toString().trim())
                    }
                }
            }
        }
    }

    /**
     * 等待同意加入家庭的弹窗
     */
    private val mWaitJoinEntity: DialogCommonEntity by lazy {
        // Message and click listeners are left unset here; waitJoin fills them for the chosen
        // invite.
        DialogCommonEntity().apply {
            title = getString(R.string.user_invite_to_family)
            titleSize = 18
            titleColor = ContextCompat.getColor(this@FamilyManagementActivity, R.color.color_text_normal)
            msgColor = ContextCompat.getColor(this@FamilyManagementActivity, R.color.color_text_hint)
            msgGravity = Gravity.CENTER
            msgSize = 14
            leftBtnText = getString(R.string.user_refused_join)
            leftTextColorRes = R.color.color_text_hint
            rightBtnText = getString(R.string.user_accept_invite)
            rightTextColorRes = R.color.theme_color
        }
    }

    /**
     * Registered as a field initializer so it exists before the activity starts. The list is
     * reloaded only when the settings screen returns RESULT_OK.
     */
    private val launcher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        if (it.resultCode == Activity.RESULT_OK) {
            refreshList()
        }
    }

    override fun initUi() {
        super.initUi()

        setTitle(getString(R.string.user_family_management))

        setRight2Image(R.drawable.home_add_icon_normal)
        tvRight2.visibility = View.VISIBLE
        // Adds 12dp of right padding so the add icon sits off the screen edge.
        tvRight2.setPadding(0, 0, resources.getDimensionPixelOffset(R.dimen.dp12), 0)
    }

    override fun getListAdapter(): BaseRvAdapter<*> {
        // Gets the same listData that the click handler below indexes.
        return FamilyManagementAdapter(this, listData)
    }

    override fun initListener() {
        super.initListener()

        // Taps on the add icon are handled in onClick.
        tvRight2.setOnClickListener(this)

        listAdapter.setOnRvItemClickListener { v, position ->
            if (position < 0) {
                return@setOnRvItemClickListener
            }
            // Entries with flag 2 show the invitation dialog instead of opening settings.
            if (listData[position].flag != 2) {
                val intent = Intent(this, FamilySettingActivity::class.java)
                intent.putExtra("family", listData[position])
                launcher.launch(intent)
            } else {
                waitJoin(listData[position])
            }
        }

        // Null results are ignored. Otherwise the change is broadcast so EventBus subscribers can
        // reload, and then this list reloads too.
        vm.familyInviteAcceptLiveData.observe(this){
            if (it != null) {
                val xgEvent = XgEvent()
                xgEvent.action = "com.velrivik.bridedex.base.TAG_FOR_FAMILY_LIST_CHANGE"
                EventBus.getDefault().post(xgEvent)
                refreshList()
            }
        }

        // Same broadcast and reload as for invites, triggered after a family is added.
        vm.addFamilyLiveData.observe(this){
            if (it != null) {
                val xgEvent = XgEvent()
                xgEvent.action = "com.velrivik.bridedex.base.TAG_FOR_FAMILY_LIST_CHANGE"
                EventBus.getDefault().post(xgEvent)
                refreshList()
            }
        }

    }

    override fun initData() {
        // Initial load of the list.
        refreshList()
    }

    private fun waitJoin(familyEntity: TSFamily) {
        // A userType of 1 selects the first hint text and any other value the second. Both are
        // formatted with the sender first, then the family name.
        mWaitJoinEntity.msg = if (familyEntity.userType == 1) {
            String.format(getString(R.string.user_invite_to_family_hint,), familyEntity.sender, familyEntity.familyName)
        } else {
            String.format(getString(R.string.user_invite_to_family_hint2,), familyEntity.sender, familyEntity.familyName)
        }
        // Listeners are replaced on each call so they capture this entry's inviteId. The left
        // button sends 2 and the right button sends 1.
        mWaitJoinEntity.leftClick = View.OnClickListener {
            vm.familyInviteAccept(familyEntity.inviteId, 2)
            DialogUtil.dismissDialog()
        }
        mWaitJoinEntity.rightClick = View.OnClickListener {
            vm.familyInviteAccept(familyEntity.inviteId, 1)
            DialogUtil.dismissDialog()
        }
        DialogUtil.showCommonTipDialog(this, mWaitJoinEntity)
    }

    override fun onClick(v: View) {
        super.onClick(v)
        // Only the add icon opens the input dialog.
        if (v?.id == R.id.tv_right2) {
            DialogUtil.showCommonInputDialog(this, mAddFamilyEntity)
        }
    }
}
