/*
 * Shows a QR code that invites people into a family. initData requires the "family" and "self"
 * parcelables and then asks the view model for an invite id. Each non-null id from
 * familyQrCodeGetLiveData becomes a payload holding the environment's companyId, type 3, a display
 * name and the family name. That payload is turned into JSON, Base64-encoded and drawn as a bitmap
 * on an IO coroutine, then set on the image from the main thread. The refresh button asks for a
 * new id, and qrJob keeps only the latest render running until onDestroy cancels it.
 */
package com.velrivik.lidot.user.ui.family

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.google.gson.Gson
import com.velrivik.base.BaseActivity
import com.velrivik.base.bean.QRShareBean
import com.velrivik.base.bean.QRShareCommon
import com.velrivik.base.bean.QRSharePayload
import com.velrivik.base.utils.QrCodeUtils
import com.velrivik.lib.itv.Base64Util
import com.velrivik.lidot.user.R
import com.velrivik.lidot.user.vm.family.QrAddMemberActivityVM
import com.bridedex.core.BrideDexEnvironment
import com.bridedex.home.entity.TSFamily
import com.bridedex.home.entity.TSFamilyMember
import com.bridedex.user.BrideDexUser
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * @Package com.velrivik.lidot.user.ui.family
 * @Description:二维码创建者
 *
 */
class QrAddMemberActivity : BaseActivity<QrAddMemberActivityVM>() {
    /**
     * Set only after both extras are present. It is read later for the family name in the payload
     * and to request a new id on refresh.
     */
    private var tsFamily : TSFamily? = null
    private var selfEntity: TSFamilyMember? = null
    /**
     * The render currently in flight. It is replaced each time a new invite id arrives.
     */
    private var qrJob: Job? = null

    override fun getCenterLayoutId(): Int {
        return R.layout.user_activity_qr_add_member
    }

    override fun initData() {
        val family = intent.getParcelableExtra<TSFamily>("family")
        if (family == null){
            finish()
            return
        }

        val self = intent.getParcelableExtra<TSFamilyMember>("self")
        if (self == null){
            finish()
            return
        }

        this.tsFamily = family
        this.selfEntity = self

        vm.familyQrCodeGet(family)
    }

    override fun initUi() {
        mTitleBar.setTitleText(getString(R.string.user_qr_add_member))
    }


    /**
     * The refresh click listener is registered here, alongside the observer.
     */
    override fun initLiveData() {
        findViewById<TextView>(R.id.tv_refresh).setOnClickListener(this)

        vm.familyQrCodeGetLiveData.observe(this){
            if (it != null){
                onQrCode(it)
            }
        }
    }

    private fun onQrCode(inviteId:String){
        val common = QRShareCommon().apply {
            companyId = BrideDexEnvironment.instance.companyId
            type = 3
        }

        val bean = QRShareBean().apply {
            this.common = common
        }

        bean.payload = QRSharePayload().apply {
            this.inviteId = inviteId
            // The first non-empty value wins, in this order: nickname in family, then userName,
            // then phone, then email. For example, with no nickname and an empty userName but a
            // phone set, the phone is used. If tsUser is null the result is "", even when a
            // nickname exists.
            this.inviteName =  run {
                BrideDexUser.getInstance().tsUser?.run {
                    if (!selfEntity?.nickNameInFamily.isNullOrEmpty()){
                        return@run selfEntity?.nickNameInFamily
                    }else if (!userName.isNullOrEmpty()){
                        return@run userName
                    }else if (!phone.isNullOrEmpty()){
                        return@run phone
                    }else if (!email.isNullOrEmpty()){
                        return@run email
                    }
                    return@run ""
                } ?: ""
            }
            this.familyName = tsFamily?.familyName ?: ""
        }

        // 切换到子线程
        qrJob?.cancel()
        // This scope is not tied to the activity lifecycle, so the job must be cancelled in
        // onDestroy. An older render that is still pending is cancelled first.
        qrJob = CoroutineScope(Dispatchers.IO).launch {
            // 子线程中执行
            val jsonStr = Gson().toJson(bean)

            // The QR content is Base64 of the JSON's bytes, not the raw JSON.
            val jsonValue = Base64Util.encodeToString(jsonStr.toByteArray())
            val bitmap = QrCodeUtils.createQRCode(
                jsonValue,
                450,
                ContextCompat.getColor(this@QrAddMemberActivity, R.color.color_text_normal),
                0
            )
            // The view can only be updated on the main thread. A null bitmap shows a failure toast
            // instead.
            withContext(Dispatchers.Main) {
                // 切换回主线程并更新 UI
                if (bitmap != null) {
                    findViewById<ImageView>(R.id.image_qr).setImageBitmap(bitmap)
                } else {
                    playToast(getString(R.string.device_text_for_create_share_failure))
                }
            }
        }
    }


    /**
     * The render job is cancelled before the base class teardown runs.
     */
    override fun onDestroy() {
        qrJob?.cancel()
        qrJob = null
        super.onDestroy()
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when(v.id){
            R.id.tv_refresh -> {
                // refresh qr code
                tsFamily?.let {
                    vm.familyQrCodeGet(it)
                }

            }
        }
    }
}
