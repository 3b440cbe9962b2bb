package com.velrivik.base;

import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.MutableLiveData;

import com.bridedex.core.callback.HttpFormatCallback;
import com.bridedex.core.https.action.IHttpAction;
import com.velrivik.base.utils.CloudErrorDes;
import com.velrivik.base.utils.DialogUtil;

/**
 * Cloud callback for screens: success hides the loading dialog and posts the data to the given
 * LiveData; failure hides the loading dialog, shows the cloud's error text and posts null.
 */
public abstract class HttpUICallback<T> extends HttpFormatCallback<T> {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private MutableLiveData<T> liveData;

    public HttpUICallback() {
    }

    public HttpUICallback(MutableLiveData<T> liveData) {
        this.liveData = liveData;
    }

    @Override
    public void onSuccess(IHttpAction action, T data) {
        MAIN.post(DialogUtil::dismissLoading);
        if (liveData != null) {
            liveData.postValue(data);
        }
    }

    @Override
    public void onFail(IHttpAction action, String message, int code) {
        MAIN.post(() -> {
            DialogUtil.dismissLoading();
            CloudErrorDes.INSTANCE.showErrorDes(code, message);
        });
        if (liveData != null) {
            liveData.postValue(null);
        }
    }
}
