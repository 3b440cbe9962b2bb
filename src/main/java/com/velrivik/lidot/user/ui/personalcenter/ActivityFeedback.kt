/*
 * Collects a feedback report and sends it with BrideDexOther.feedbackSave. The type comes from a
 * selection dialog as a position index and the product from ProductListActivity. The device comes
 * from FeedbackSelectDeviceActivity, which is given the product's id. Pictures come from the
 * system picker as file paths that the grid adapter shows. submit() checks that a type is picked
 * and text is entered, shows a loader and sends all fields, with the pictures as File objects; the
 * callback hides the loader and either closes the screen or shows the cloud's error text.
 */
package com.velrivik.lidot.user.ui.personalcenter

import android.content.Intent
import android.provider.MediaStore
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.velrivik.base.BaseActivity
import com.velrivik.base.BaseViewModel
import com.velrivik.base.utils.CloudErrorDes
import com.velrivik.lidot.user.R
import com.velrivik.lidot.user.adapter.FeedbackImageAdapter
import com.velrivik.lidot.user.dialog.FeedbackTypeSelectDialog
import com.velrivik.lidot.user.utils.MiPictureHelper
import com.bridedex.core.entity.TSDevice
import com.bridedex.core.https.action.impl.UploadAction
import com.bridedex.core.https.callback.UploadCallback
import com.bridedex.device.entity.TSProductSubClassify
import com.bridedex.other.BrideDexOther
import org.json.JSONObject
import java.io.File

/**
 * 意见反馈: type, topic, text, contact, the product and device it is about, and up to three pictures
 * from the album, uploaded together.
 */
class ActivityFeedback : BaseActivity<BaseViewModel>() {

    companion object {
        /**
         * Request codes that tell apart the three pickers whose results arrive in
         * onActivityResult.
         */
        private const val REQUEST_PRODUCT = 1
        private const val REQUEST_DEVICE = 2
        private const val REQUEST_IMAGE = 3
    }

    /** The position picked in the type dialog; -1 while none is picked. */
    private var feedbackType = -1
    private var product: TSProductSubClassify? = null
    private var device: TSDevice? = null
    /**
     * Paths of the picked pictures in pick order; the adapter is built on this list and redrawn
     * after each add.
     */
    private val imagePaths = mutableListOf<String>()
    private lateinit var imageAdapter: FeedbackImageAdapter

    /**
     * Built lazily on the first tap and kept for later taps.
     */
    private val typeDialog by lazy {
        FeedbackTypeSelectDialog(this).apply {
            setTitle(getString(R.string.user_feedback_type))
            setOnClickConfirmLister(object : FeedbackTypeSelectDialog.OnClickConfirmLister {
                override fun onConfirm(position: Int, type: String) {
                    // submit() sends the position, not the label, as the type; the label only
                    // fills the text view.
                    feedbackType = position
                    findViewById<TextView>(R.id.tv_feedback_type).text = type
                }
            })
        }
    }

    override fun getCenterLayoutId() = R.layout.user_activity_feedback

    override fun initUi() {
        mTitleBar.setTitleText(R.string.user_personal_feedback)
        imageAdapter = FeedbackImageAdapter(this, imagePaths)
        // The adapter calls this when a picture is to be added; ACTION_PICK returns a content URI
        // that is handled under REQUEST_IMAGE.
        imageAdapter.mAddImageListener = object : FeedbackImageAdapter.AddImageListener {
            override fun addImage() {
                startActivityForResult(Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_IMAGE)
            }
        }
        findViewById<RecyclerView>(R.id.rv_feedback_image).apply {
            layoutManager = GridLayoutManager(this@ActivityFeedback, 3)
            adapter = imageAdapter
        }
        findViewById<View>(R.id.tv_feedback_type).setOnClickListener(this)
        findViewById<View>(R.id.tv_feedback_product).setOnClickListener(this)
        findViewById<View>(R.id.tv_feedback_device).setOnClickListener(this)
        findViewById<View>(R.id.btn_feedback_submit).setOnClickListener(this)
    }

    override fun initData() {
    }

    override fun initLiveData() {
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.tv_feedback_type -> typeDialog.show()
            R.id.tv_feedback_product -> startActivityForResult(Intent(this, ProductListActivity::class.java)
                .putExtra("title", getString(R.string.user_feedback_product)).putExtra("actionType", 1), REQUEST_PRODUCT)
            R.id.tv_feedback_device -> {
                // The devices offered are those of the product picked first.
                val productId = product?.productId
                if (productId == null) {
                    playToast(R.string.user_feedback_select_product_first)
                } else {
                    startActivityForResult(Intent(this, FeedbackSelectDeviceActivity::class.java).putExtra("productId", productId), REQUEST_DEVICE)
                }
            }
            R.id.btn_feedback_submit -> submit()
        }
    }

    private fun submit() {
        val describe = findViewById<EditText>(R.id.et_feedback_content).text.toString().trim()
        // The type is checked before the text, so with both missing only the type prompt is shown.
        if (feedbackType < 0) {
            playToast(R.string.user_feedback_select_type)
            return
        }
        if (TextUtils.isEmpty(describe)) {
            playToast(R.string.user_feedback_content_empty)
            return
        }
        showLoading()
        // Contact link and topic are sent trimmed and may be empty; device and product ids go as
        // null when not picked.
        BrideDexOther.getInstance().feedbackSave(feedbackType,
            findViewById<EditText>(R.id.et_feedback_link).text.toString().trim(),
            findViewById<EditText>(R.id.et_feedback_topic).text.toString().trim(),
            describe, device?.id, product?.productId, imagePaths.map { File(it) },
            object : UploadCallback {
                // Uploads answer on the HTTP client's thread, so the screen is updated on its own.
                override fun onSuccess(content: String?) = runOnUiThread {
                    dismissLoading()
                    // The upload answers in the cloud's envelope; status 0 is success.
                    val answer = JSONObject(content ?: "{}")
                    // A missing body is read as "{}", whose absent status defaults to 1 and so
                    // counts as a failure.
                    if (answer.optInt("status", 1) == 0) {
                        playToast(R.string.user_feedback_success)
                        finish()
                    } else {
                        // A missing message is read as an empty string before CloudErrorDes turns
                        // the status into text.
                        CloudErrorDes.showErrorDes(answer.optInt("status", 1), answer.optString("message"))
                    }
                }

                override fun onFail(action: UploadAction, message: String?, code: Int) = runOnUiThread {
                    dismissLoading()
                    CloudErrorDes.showErrorDes(code, message)
                }
            })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled picks and results without data change nothing.
        if (resultCode != RESULT_OK || data == null) return
        when (requestCode) {
            REQUEST_PRODUCT -> {
                product = data.getParcelableExtra("product")
                // A new product drops the device picked for the old one.
                device = null
                // The product name fills its field, and the device field is emptied to match the
                // reset.
                findViewById<TextView>(R.id.tv_feedback_product).text = product?.product?.name
                findViewById<TextView>(R.id.tv_feedback_device).text = ""
            }
            REQUEST_DEVICE -> {
                device = data.getParcelableExtra("device")
                findViewById<TextView>(R.id.tv_feedback_device).text = device?.deviceName
            }
            // MiPictureHelper resolves the picked URI to a file path; if no path comes back, the
            // picture is not added.
            REQUEST_IMAGE -> data.data?.let { MiPictureHelper.getPath(this, it) }?.let {
                imagePaths.add(it)
                imageAdapter.notifyDataSetChanged()
            }
        }
    }
}
