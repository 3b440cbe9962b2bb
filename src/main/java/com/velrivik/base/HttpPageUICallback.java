/*
 * Posting the dialog dismissal and the error text through MAIN moves that UI work to the main
 * thread, whatever thread the callback runs on. postValue delivers the rows to observers on the
 * main thread as well, so a list screen's observer receives either a page or null.
 */
package com.velrivik.base;

import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.MutableLiveData;

import com.bridedex.core.callback.HttpPageDataCallback;
import com.bridedex.core.https.action.IHttpAction;
import com.velrivik.base.utils.CloudErrorDes;
import com.velrivik.base.utils.DialogUtil;

import java.util.List;

/**
 * Paged cloud callback for screens, like HttpUICallback: success posts the page's rows to the
 * given LiveData, failure shows the cloud's error text and posts null.
 */
public abstract class HttpPageUICallback<T> extends HttpPageDataCallback<T> {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /**
     * Null after the no-argument constructor; results then only close the dialog and show errors.
     */
    private MutableLiveData<List<T>> liveData;

    public HttpPageUICallback() {
    }

    public HttpPageUICallback(MutableLiveData<List<T>> liveData) {
        this.liveData = liveData;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onSuccess(IHttpAction action, int totalCount, List<? extends T> data) {
        MAIN.post(DialogUtil::dismissLoading);
        if (liveData != null) {
            // The cast relabels List<? extends T> as List<T> without copying the list.
            liveData.postValue((List<T>) data);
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
