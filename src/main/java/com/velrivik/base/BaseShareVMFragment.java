package com.velrivik.base;

import android.app.Activity;

import androidx.lifecycle.ViewModelProvider;

/**
 * A page inside an activity that shares the activity's view model (the same VM class); the
 * activity already shows that view model's loading and toasts.
 */
public abstract class BaseShareVMFragment<VM extends BaseViewModel> extends BaseFragment<VM> {

    public Activity mActivity;

    @Override
    protected void initVM() {
        mActivity = requireActivity();
        vm = new ViewModelProvider(requireActivity()).get(getVMClass());
    }
}
