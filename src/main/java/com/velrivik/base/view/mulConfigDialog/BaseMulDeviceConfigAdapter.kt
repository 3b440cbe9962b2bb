/*
 * Binds every row to one layout that holds a device icon, a name, a progress bar and a result
 * icon. The icon and name come from the subclass, and the status code from getConfigResult picks
 * between the progress bar and a success or fail image. Subclasses implement setDeviceIconAndName,
 * getConfigResult and setConfigResult, and can reach the registered ConfigFinishListener through a
 * protected field.
 */
package com.velrivik.base.view.mulConfigDialog

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.bumptech.glide.request.RequestOptions
import com.velrivik.base.BaseRvHolder
import com.velrivik.base.R
import com.velrivik.base.adapter.BaseRvAdapter

abstract class BaseMulDeviceConfigAdapter<T>(context: Context, data: List<T>):BaseRvAdapter<T>(context, data) {

    /**
     * These are the status codes getConfigResult returns. convert shows the success or fail image
     * for 2 and 3, and the progress bar for any other value, including 1.
     */
    protected val RESULT_CONFING = 1
    protected val RESULT_SUCC = 2
    protected val RESULT_FAIL = 3

    /**
     * One drawable serves as the placeholder, fallback and error image for any Glide request that
     * uses these options.
     */
    protected val options: RequestOptions = RequestOptions().placeholder(R.drawable.device_card_default_dark)
        .fallback(R.drawable.device_card_default_dark).error(R.drawable.device_card_default_dark);


    override fun getLayoutViewId(viewType: Int): Int {
        return R.layout.item_mul_config_device
    }

    override fun convert(holder: BaseRvHolder?, entity: T, position: Int) {
        // If a row lacks the icon or name view, binding stops here and the progress and result
        // views are left untouched.
        val ivIcon = holder?.getView<ImageView>(R.id.iv_icon)?:return

        val tvName = holder?.getView<TextView>(R.id.tv_device_name)?: return

        setDeviceIconAndName(ivIcon, tvName, entity)

        //进度条
        val progressBar = holder?.getView<ProgressBar>(R.id.progress_bar)
        //结果
        val ivResult = holder?.getView<ImageView>(R.id.iv_result)

        val result = getConfigResult(entity)

        if (result == RESULT_SUCC){
            progressBar?.visibility = View.GONE
            ivResult?.visibility = View.VISIBLE
            ivResult?.setImageResource(R.drawable.add_mesh_success)
        } else if (result == RESULT_FAIL) {
            progressBar?.visibility = View.GONE
            ivResult?.visibility = View.VISIBLE
            ivResult?.setImageResource(R.drawable.add_mesh_fail)
        }else {
            progressBar?.visibility = View.VISIBLE
            ivResult?.visibility = View.GONE
        }
    }

    abstract fun setDeviceIconAndName(ivIcon: ImageView, tvDeviceName: TextView, entity: T)
    abstract fun getConfigResult(entity: T): Int
    abstract fun setConfigResult(id: String, success: Boolean)

    /**
     * The field is protected so subclasses can report completion; this class never calls it.
     */
    protected var myConfigFinishListener: ConfigFinishListener? = null

    fun setOnConfigFinishListener(configFinishListener: ConfigFinishListener) {
        myConfigFinishListener = configFinishListener
    }

    interface ConfigFinishListener {
        fun onConfigFinish()
    }
}
