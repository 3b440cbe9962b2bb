package com.velrivik.lidot.user.ui.fragment

import android.annotation.SuppressLint
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.velrivik.base.BaseFragment
import com.velrivik.base.bean.XgEvent
import com.velrivik.base.utils.RouterRuler
import com.velrivik.base.view.DialogCommonEntity
import com.velrivik.lidot.user.R
import com.velrivik.lidot.user.ui.personalcenter.ActivityAbout
import com.velrivik.lidot.user.ui.personalcenter.ActivityLanguage
import com.velrivik.lidot.user.ui.personalcenter.ActivityPersonalCenter
import com.velrivik.lidot.user.ui.personalcenter.UpgradeActivity
import com.velrivik.lidot.user.ui.voice.VoiceServiceActivity
import com.velrivik.lidot.user.vm.MineVM
import com.bridedex.core.BrideDexLanguage
import com.bridedex.core.entity.Languages
import com.bridedex.core.entity.TSUser
import com.bridedex.device.entity.TSProduct
import com.bridedex.tcp.tcp.AppTool
import com.bridedex.user.BrideDexUser
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 描述：  个人中心
 */
class FragmentMine : BaseFragment<MineVM>() {

    /**
     * True only after the version row is tapped. The automatic check in initData then only toggles
     * the red dot and never opens UpgradeActivity.
     */
    private var isUserCheck = false
    /**
     * Unread messages and repair notices are tracked separately so the combined badge stays on
     * while either is unread.
     */
    private var isMessageUnread = false
    private var isRepairUnread = false

    private val dialogUpgrade: DialogCommonEntity by lazy {
        DialogCommonEntity().apply {
            title = getString(R.string.user_find_new_version)
            leftBtnText = getString(R.string.user_upgrade_withhold)
            rightBtnText = getString(R.string.device_list_more_update_right_now)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.user_fragment_mine
    }

    override fun initData() {
        vm.refreshUserInfo()
        vm.checkAppVersion()
    }

    @SuppressLint("SetTextI18n")
    override fun initUi() {
        // initUi can run again for a new view, and registering the same subscriber twice makes
        // EventBus throw.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }

        // Pull-to-refresh only re-fetches user info. The spinner is stopped in the
        // userInfoLiveData observer.
        view!!.findViewById<SmartRefreshLayout>(R.id.refresh_fragment_container)
            .setOnRefreshListener {
                vm.refreshUserInfo()
            }
        view!!.findViewById<SmartRefreshLayout>(R.id.refresh_fragment_container)
            .setEnableLoadMore(false)

        view!!.findViewById<TextView>(R.id.text_mine_language_value).apply {
            // Any language other than English, Chinese or Russian is shown with the "system"
            // label.
            text = when(BrideDexLanguage.getInstance().getLanguage()){
                Languages.ENGLISH -> getString(R.string.user_language_english)
                Languages.CHINESE -> getString(R.string.user_language_chinese)
                Languages.RUSSIAN -> getString(R.string.user_language_ru)
                else -> getString(R.string.user_language_system)
            }
        }
    }

    override fun initListener() {
        view!!.findViewById<ConstraintLayout>(R.id.cl_mine_share_devices).setOnClickListener(this)
        view!!.findViewById<ConstraintLayout>(R.id.cl_mine_message_center).setOnClickListener(this)
        view!!.findViewById<ConstraintLayout>(R.id.cl_mine_voice).setOnClickListener(this)
        view!!.findViewById<TextView>(R.id.text_mine_language).setOnClickListener(this)
        view!!.findViewById<TextView>(R.id.text_mine_user_guide).setOnClickListener(this)
        view!!.findViewById<TextView>(R.id.text_mine_app_version).setOnClickListener(this)
        view!!.findViewById<TextView>(R.id.text_mine_feedback).setOnClickListener(this)
        view!!.findViewById<TextView>(R.id.text_mine_about).setOnClickListener(this)
        view!!.findViewById<ConstraintLayout>(R.id.cl_user_info).setOnClickListener(this)
    }

    override fun initLiveData() {
            vm.userInfoLiveData.observe(this) { result ->
                setUserInfo(result)
                view!!.findViewById<SmartRefreshLayout>(R.id.refresh_fragment_container)
                    .finishRefresh()
            }

            vm.totalPointShowLiveData.observe(this) { isPoint ->
                isMessageUnread = isPoint == true
                // Posts 1 if either source is unread and 0 only when both are clear.
                onUnreadMessage(isMessageUnread||isRepairUnread)
                view!!.findViewById<TextView>(R.id.image_mine_share_dot).visibility = if (isMessageUnread) View.VISIBLE else View .GONE
            }

            vm.repairRedPointLiveData.observe(this){isPoint->
                isRepairUnread = isPoint == true
                onUnreadMessage(isMessageUnread||isRepairUnread)
                view!!.findViewById<ImageView>(R.id.image_mine_repair_dot).visibility = if (isRepairUnread) View.VISIBLE else View .GONE
            }

            vm.appUpgradePackage.observe(this) {
                if (it != null) {
                    // An upgrade exists only when the installed version code is lower than the
                    // package's versionCode.
                    if (AppTool.getAppVersionCode(requireContext()) < it.versionCode) {
                        //用户点击检查时才打开升级页面
                        if (isUserCheck) {
                            val intent = Intent(requireActivity(), UpgradeActivity::class.java)
                            intent.putExtra("upgradePackage", it)
                            startActivity(intent)
                        }
                        view!!.findViewById<View>(R.id.iv_new_version_dot).visibility = View.VISIBLE
                    } else {
                        view!!.findViewById<View>(R.id.iv_new_version_dot).visibility = View.GONE
                    }
                    // Reset after every non-null result, so later automatic checks do not open the
                    // upgrade page. A null result leaves the flag set.
                    isUserCheck = false
                }
            }

    }

    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.cl_user_info -> {
                val intent = Intent(context, ActivityPersonalCenter::class.java)
                startActivity(intent)
            }
            R.id.cl_mine_share_devices -> {
                RouterRuler.getInstance().startFamilyManagementActivity(context)
            }
            R.id.cl_mine_message_center -> {
                RouterRuler.getInstance().startMessageCenterActivity(context)
            }
            R.id.cl_mine_voice ->{
                val intent = Intent(context, VoiceServiceActivity::class.java)
                startActivity(intent)
            }
            R.id.text_mine_user_guide -> {
                val tsProduct = TSProduct()
                RouterRuler.getInstance().startUserGuideActivity(requireActivity(), tsProduct)
            }
            R.id.text_mine_app_version -> {
                //标记是用户点击检查的
                isUserCheck = true
                vm.checkAppVersion()
            }
            R.id.text_mine_language -> {
                val intent = Intent(context, ActivityLanguage::class.java)
                startActivity(intent)
            }
            R.id.text_mine_feedback -> {
                RouterRuler.getInstance().startFeedbackActivity(requireActivity())
            }
            R.id.text_mine_about -> {
                val intent = Intent(context, ActivityAbout::class.java)
                startActivity(intent)
            }
        }
    }

    private fun setUserInfo(tbUser: TSUser?) {

        // The avatar is loaded only when appUserInfo exists. It shows the default icon while
        // loading or on error, cropped to a circle.
        tbUser?.appUserInfo?.let {
            Glide.with(this).load(it.headImgUrl)
                .apply(RequestOptions.errorOf(R.drawable.personal_photo_icon))
                .apply(RequestOptions.placeholderOf(R.drawable.personal_photo_icon)).apply(
                    RequestOptions.circleCropTransform()
                ).into(view!!.findViewById<ImageView>(R.id.image_mine_photo_icon))
        }

        // An empty or missing user name shows the "set nickname" prompt instead.
        view!!.findViewById<TextView>(R.id.text_mine_nick_name).text =
            if (tbUser?.userName.isNullOrEmpty()) getString(R.string.user_personal_set_nick_name) else tbUser?.userName
        // The phone number is preferred, and the email is shown when the phone is null or empty.
        view!!.findViewById<TextView>(R.id.text_mine_phone_number).text =
            if (!TextUtils.isEmpty(tbUser?.phone)) tbUser?.phone else tbUser?.email
        view!!.findViewById<TextView>(R.id.text_mine_app_version_value).text = "V " + AppTool.getAppVersionName(context)

    }

    private fun onUnreadMessage(notice:Boolean){
        val e = XgEvent()
        // intArg 1 means something is unread and 0 means nothing is.
        e.intArg = if (notice) 1 else 0
        e.action = "com.velrivik.bridedex.base.TAG_FOR_UNREAD_MESSAGE"
        EventBus.getDefault().post(e)
    }

    /**
     * Runs on the main thread because the handlers update views and LiveData-backed state.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(e: XgEvent) {
        when (e.action) {
            "com.velrivik.bridedex.base.TAG_FOR_NEW_MESSAGE" -> {
                // A new-message event re-queries the unread count unless a message is already
                // marked unread and the event carries an objArg.
                if (!isMessageUnread || e.objArg == null) {
                    vm.totalPointShow()
                }
            }
            "com.velrivik.bridedex.app.TAG_FOR_UPDATE_USER_INFO" -> {
                // Refreshes from the TSUser held by BrideDexUser rather than fetching it again.
                setUserInfo(BrideDexUser.getInstance().tsUser)
            }
            "com.velrivik.bridedex.base.TAG_FOR_NEW_REPAIR"->{
                vm.repairRedPoint()
            }
            else -> {}
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the registration in initUi.
        EventBus.getDefault().unregister(this)
    }

}
