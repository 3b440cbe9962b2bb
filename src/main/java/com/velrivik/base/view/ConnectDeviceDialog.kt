/*
 * A dialog reporting a device connection that switches between a progress panel and an error
 * panel. Each update shows the dialog if it is hidden. Progress makes the dialog non-cancelable,
 * while an error lets back or an outside tap close it.
 */
package com.velrivik.base.view

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.velrivik.base.R

class ConnectDeviceDialog(context: Context) : Dialog(context) {
    private val dialogView: View =
        LayoutInflater.from(context).inflate(R.layout.dialog_connect_device, null)

    init {
        setContentView(dialogView)
        val window = this.window
        if (window != null) {
            // Centered with a scale animation, dimmed to half behind, on a transparent background,
            // and full-width with content height.
            window.setWindowAnimations(R.style.Dialog_Anim_Scale_center)
            window.setGravity(Gravity.CENTER)
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            window.setDimAmount(0.5f)
            window.setBackgroundDrawableResource(android.R.color.transparent)
            window.attributes.width = ViewGroup.LayoutParams.MATCH_PARENT
            window.attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT
        }
    }

    fun setProgress(progress: Int) {
        if (!isShowing) {
            super.show()
        }
        // Cancellation is blocked on every update, so an earlier error() state cannot leave the
        // dialog closable during progress.
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        findViewById<ConstraintLayout>(R.id.cl_progress).visibility = View.VISIBLE
        findViewById<ConstraintLayout>(R.id.cl_error).visibility = View.GONE
        // For example, 45 shows "45%". The value goes unchanged to the circular view as well.
        findViewById<TextView>(R.id.text_progress).text = progress.toString()+"%"
        findViewById<CircularProgressView>(R.id.progressBar).setProgress(progress)
    }

    fun error() {
        if (!isShowing) {
            super.show()
        }
        setCancelable(true)
        setCanceledOnTouchOutside(true)
        findViewById<ConstraintLayout>(R.id.cl_progress).visibility = View.GONE
        findViewById<ConstraintLayout>(R.id.cl_error).visibility = View.VISIBLE
    }

}
