/*
 * Base ViewModel that exposes LiveData which the UI observes for toasts and the loading dialog.
 * Plain setters use value, and the WorkThread variants use postValue for calls made off the main
 * thread.
 */
package com.velrivik.base

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.annotation.StringRes
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.velrivik.base.utils.DialogUtil

open class BaseViewModel : ViewModel() {
    //显示提示弹窗
    val toastShow = MutableLiveData<String>()
    val toastShowRes = MutableLiveData<Int>()
    //是否显示Loading弹窗
    val loadingShow = MutableLiveData<Boolean>()

    val mHandler = Handler(Looper.getMainLooper()) // Handler与UI线程关联

    fun showLoading(b:Boolean){
        loadingShow.value = b
    }

    fun showToast(s:String){
        toastShow.value = s
    }

    /**
     * Resource ids go to a separate LiveData, so the observer resolves the text with its own
     * context.
     */
    fun showToast(@StringRes res:Int){
        toastShowRes.value = res
    }

    fun showLoadingWorkThread(b:Boolean){
        loadingShow.postValue(b)
    }

    fun showToastWorkThread(s:String){
        toastShow.postValue(s)
    }

    /**
     * Context must be an Activity, or the cast throws when the loading dialog is cancelled.
     * Cancelling dismisses the dialog and then finishes the screen.
     */
    fun onDialogCancel(context:Context) {
        DialogUtil.getLoading()?.setOnCancelListener {
            it.dismiss()
            (context as Activity).finish()
        }
    }
}
