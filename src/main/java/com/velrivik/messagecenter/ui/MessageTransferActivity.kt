/*
 * Handles a tapped push message that arrives through intent extras, then closes itself. Type 0
 * with a message body shows a family invitation dialog. The activity finishes when that dialog is
 * dismissed or when the view model reports an answer. Any other type sends the message to a
 * destination screen and finishes at once. That routing depends on login state. A logged-in user
 * is routed right away. With a stored refresh token, the home screen opens first and routing runs
 * 1500 ms later. Otherwise the login screen opens. Toast observers are registered without a
 * lifecycle, so `onDestroy` removes them.
 */
package com.velrivik.messagecenter.ui

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.velrivik.base.CommonWebPageActivity
import com.velrivik.base.HttpUICallback
import com.velrivik.base.constant.Constant
import com.velrivik.base.utils.ActivityManager
import com.velrivik.base.utils.DialogUtil
import com.velrivik.base.utils.RouterRuler
import com.velrivik.base.utils.SingleToast
import com.velrivik.base.utils.StatusNavigationBarUtils
import com.velrivik.base.view.DialogCommonEntity
import com.velrivik.messagecenter.entity.TBPushMessageBodyEntity
import com.velrivik.messagecenter.vm.MessageTransferActivityVM
import com.velrivik.tsmartlightlib.BrideDexLight
import com.velrivik.tsmartlightlib.entity.ComponentEntity
import com.velrivik.bridedex.messagecenter.R
import com.bridedex.core.BrideDexCore
import com.bridedex.core.entity.TSDevice
import com.bridedex.core.https.action.IHttpAction
import com.bridedex.device.BrideDexDevice
import com.bridedex.user.BrideDexUser

class MessageTransferActivity : AppCompatActivity() {
    /**
     * This is set in `onCreate` before `initLiveData` and `initData`, which both use it.
     */
    private lateinit var vm: MessageTransferActivityVM
    /**
     * Created on the main thread during construction, so its delayed routing runs on that thread.
     */
    private val handler = Handler()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusNavigationBarUtils.setLightStatusBar(this, true)
        vm = ViewModelProviders.of(this)[MessageTransferActivityVM::class.java]
        // Observers are attached before `initData`, so a quick answer to the invite still finishes
        // the activity.
        initLiveData()
        initData()
    }

    private fun initData() {
        // A missing extra gives -1, which takes the non-invite branch.
        val messageType = intent.getIntExtra("PUSH_MESSAGE_TYPE", -1)
        val messageTitle = intent.getStringExtra("PUSH_MESSAGE_TITLE")
        val message = intent.getParcelableExtra<TBPushMessageBodyEntity>("PUSH_MESSAGE")
        if (messageType == 0) {
            if (message != null) {
                showFamilyInvite(messageTitle, message)
            } else {
                finish()
            }
        } else {
            // The activity finishes right after routing starts, so the destination screen opens
            // over whatever activity is current.
            message?.let {
                skipMessageHandle(message)
            }
            finish()
        }
    }

    private fun initLiveData() {
        // These observers have no lifecycle owner, so they stay active until `onDestroy` removes
        // them.
        vm.toastShow.observeForever(toastObserve)
        vm.toastShowRes.observeForever(toastObserveRes)
        vm.loadingShow.observe(this) {
            if (it == null || !it) {
                dismissLoading()
            } else {
                showLoading()
            }
        }
        // Any emission closes the activity, whatever its value.
        vm.familyInviteAccept.observe(this) {
            finish()
        }
    }

    private fun skipMessageHandle(message: TBPushMessageBodyEntity) {
        if (BrideDexCore.instance.isLogged()) {
            skipMessage(message)
        } else {
            val refreshToken = BrideDexUser.getInstance().tsUser?.tsToken?.refreshToken
            // A null or empty refresh token both lead to the login screen, and the message itself
            // is dropped.
            if (TextUtils.isEmpty(refreshToken)) {
                RouterRuler.getInstance().startLoginActivity(this,null)
            } else {
                RouterRuler.getInstance().startHomeActivity(this)
                // Routing waits 1500 ms so that it starts after the home screen has been launched.
                handler.postDelayed({ skipMessage(message) }, 1500)
            }
        }
    }

    private fun showFamilyInvite(title: String?, message: TBPushMessageBodyEntity) {
        // The dialog cannot be dismissed by touching outside it. Refuse sends 2 and accept sends 1
        // with `message.id`. Every dismissal, from either button or otherwise, finishes the
        // activity.
        val entity = DialogCommonEntity()
        entity.title = title
        entity.titleSize = 18
        entity.titleColor = ContextCompat.getColor(this, R.color.color_text_normal)
        entity.canceledOnTouchOutside = false
        entity.msg = message.text
        entity.msgColor = ContextCompat.getColor(this, R.color.color_text_hint)
        entity.msgGravity = Gravity.CENTER
        entity.msgSize = 14
        entity.leftBtnText = getString(R.string.user_refused_join)
        entity.leftTextColorRes = R.color.color_text_hint
        entity.leftClick = View.OnClickListener {
            vm.familyInviteAccept(message.id, 2)
            DialogUtil.dismissDialog()
        }
        entity.rightBtnText = getString(R.string.user_accept_invite)
        entity.rightTextColorRes = R.color.theme_color
        entity.rightClick = View.OnClickListener {
            vm.familyInviteAccept(message.id, 1)
            DialogUtil.dismissDialog()
        }
        entity.dismissListener = DialogInterface.OnDismissListener {
            finish()
        }
        DialogUtil.showCommonTipDialog(this, entity)
    }

    //处理APP跳转
    private fun skipMessage(msg: TBPushMessageBodyEntity) {
        // Navigation starts from the activity the manager reports as current, not necessarily this
        // one. If it reports none, nothing happens, and so does any `msgType` other than 0, 1 or
        // 2.
        val activity = ActivityManager.getManager().currentActivity
        if (activity != null) {
            when (msg.msgType) {
                0 -> {
                    //消息中心 只在关闭状态开启，否则不处理
                    if (activity.javaClass != MessageCenterActivity::class.java) {
                        RouterRuler.getInstance().startMessageCenterActivity(activity)
                    }
                }
                1 -> {
                    // For type 1, `msg.id` is used as the device id. The detail is fetched, then
                    // the device page opens 500 ms later. A null result opens nothing.
                    BrideDexDevice.getInstance().deviceDetail(msg.id, object : HttpUICallback<TSDevice>() {
                        override fun onSuccess(action: IHttpAction, data: TSDevice?) {
                            super.onSuccess(action, data)
                            Handler().postDelayed({
                                data?.let {
                                    gotoDeviceDetail(activity, it)
                                }
                            }, 500)
                        }
                    })
                }
                2 -> {
                    // For type 2 with a non-empty URL, any open web page activity is closed first,
                    // so the new one replaces it instead of stacking.
                    if (!TextUtils.isEmpty(msg.url)) {
                        ActivityManager.getManager().CloseActivity(CommonWebPageActivity::class.java)
                        val intent = Intent(activity, CommonWebPageActivity::class.java)
                        intent.putExtra(Constant.KEY_FOR_WEB_PAGE_TITLE, getString(R.string.message_center_system_message))
                        intent.putExtra(Constant.KEY_FOR_WEB_PAGE_URL, msg.url)
                        activity.startActivity(intent)
                    }
                }
            }
        }
    }

    private fun gotoDeviceDetail(activity: Activity, tbDevice: TSDevice) {
        // The device's page follows its product's light component, as in the device list.
        BrideDexLight.getInstance().getProductComponentInfo(tbDevice.productId, object : HttpUICallback<ComponentEntity>() {
            override fun onSuccess(action: IHttpAction, data: ComponentEntity?) {
                super.onSuccess(action, data)
                val router = RouterRuler.getInstance()
                // A null component id, or one not listed below, opens no page.
                when (data?.id) {
                    "0455ea53eaec11ed9f1b005056b95f9f" -> router.startHumanBodySensorActivity(activity, tbDevice, false)
                    "d6a6739efba911ed86d7005056b95f9f" -> router.startSpliceLampActivity(activity, tbDevice, false)
                    "0dc4f1e9eaec11ed9f1b005056b95f9f" -> router.startCenterDeviceDetailActivity(activity, tbDevice.id)
                    "5aaa7078eae911ed9f1b005056b95f9f", "92c3bf28be1611ed9f1b005056b95f9f",
                    "7b064a8468767e12f6217f77969de3b5", "f8d317a7d1fa11ed9f1b005056b95f9f" ->
                        router.startDeviceRGBDetailActivity(activity, tbDevice, false)
                    "18648fb9be1411ed9f1b005056b95f9f", "186e05a91f7921673729728a58017623",
                    "4ebfcda4bedf11ed9f1b005056b95f9f" -> router.startRGBICCWDeviceDetailActivity(activity, tbDevice, false)
                    "540fc0cdeae911ed9f1b005056b95f9f" -> router.startGatewayActivity(activity, tbDevice, false)
                    "e613bc1beaeb11ed9f1b005056b95f9f" -> router.startCurtainActivity(activity, tbDevice, false)
                }
            }
        })
    }

    private fun playToast(msg: String) {
        SingleToast.show(applicationContext, msg)
    }

    private fun playToast(msg: Int?) {
        // A null resource id shows nothing.
        if (msg != null) playToast(getString(msg))
    }

    private fun showLoading() {
        DialogUtil.showLoading(this, "", true)
    }

    private fun dismissLoading() {
        DialogUtil.dismissLoading()
    }

    override fun onDestroy() {
        super.onDestroy()
        // These are the two observers added with `observeForever`. Leaving them attached would
        // keep this activity referenced after it is destroyed.
        vm.toastShow.removeObserver(toastObserve)
        vm.toastShowRes.removeObserver(toastObserveRes)
    }

    /**
     * Property initializers run at construction, before `onCreate`, so both observers exist when
     * `initLiveData` registers them.
     */
    private val toastObserve = Observer<String> {
        playToast(it)
    }
    private val toastObserveRes = Observer<Int> {
        playToast(it)
    }
}
