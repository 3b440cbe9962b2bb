/*
 * Gives pages a fixed setup order. The view is inflated, then the status bar height and the host's
 * permission manager are read, then the view model is created and observed, and only then do the
 * subclass hooks run. The VM type is read by reflection from the subclass's generic argument.
 */
package com.velrivik.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.velrivik.base.utils.BaseUtil;
import com.velrivik.base.utils.DialogUtil;
import com.velrivik.base.utils.PermissionsManager;
import com.velrivik.base.utils.SingleToast;

import java.lang.reflect.ParameterizedType;

/**
 * Base page: inflates getLayoutId, resolves VM from the subclass's generic argument (the subclass
 * must extend this with a class argument directly), then runs initData, initUi, initListener and
 * initLiveData.
 */
public abstract class BaseFragment<VM extends BaseViewModel> extends Fragment implements View.OnClickListener,
        PermissionsManager.RequestPermissionCallBack {

    public VM vm;
    public View rootView;
    public int statusBarHeight;
    /**
     * The host activity's manager, so the results it receives reach this page's callbacks.
     */
    protected PermissionsManager permissionsManager;

    @LayoutRes
    protected abstract int getLayoutId();

    protected abstract void initData();

    protected abstract void initUi();

    protected abstract void initListener();

    protected abstract void initLiveData();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Passes false for attach because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(getLayoutId(), container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        statusBarHeight = BaseUtil.getStatusHeight(requireContext());
        if (requireActivity() instanceof BaseActivity) {
            // Stays null when the host is not a BaseActivity, so subclasses must check it before
            // use.
            permissionsManager = ((BaseActivity<?>) requireActivity()).getPermissionsManager();
        }
        // initVM runs before the hooks, so vm is never null inside initData, initUi, initListener
        // or initLiveData.
        initVM();
        initData();
        initUi();
        initListener();
        initLiveData();
    }

    @SuppressWarnings("unchecked")
    protected Class<VM> getVMClass() {
        // For a class declared as extending BaseFragment<HomeViewModel>, the first type argument
        // is HomeViewModel. A deeper subclass gets a superclass that is not parameterized, and the
        // cast throws ClassCastException.
        ParameterizedType type = (ParameterizedType) getClass().getGenericSuperclass();
        return (Class<VM>) type.getActualTypeArguments()[0];
    }

    /**
     * The page's own view model; its loading and toast requests are shown while the view lives.
     */
    protected void initVM() {
        // Scoped to this fragment, so the same instance is returned after a configuration change.
        vm = new ViewModelProvider(this).get(getVMClass());
        vm.getLoadingShow().observe(getViewLifecycleOwner(), show -> {
            // Null and false both dismiss the loading dialog.
            if (show != null && show) {
                DialogUtil.showLoading(requireActivity(), "", true);
            } else {
                DialogUtil.dismissLoading();
            }
        });
        vm.getToastShow().observe(getViewLifecycleOwner(), this::playToast);
        // Holds a string resource id, which is resolved with getString before it is shown.
        vm.getToastShowRes().observe(getViewLifecycleOwner(), res -> {
            if (res != null) {
                playToast(getString(res));
            }
        });
    }

    public void playToast(String msg) {
        SingleToast.show(requireContext(), msg);
    }

    /**
     * Empty defaults, so subclasses override only the callbacks they need.
     */
    @Override
    public void onClick(View v) {
    }

    @Override
    public void onPermissionsSuccess(int requestcode) {
    }

    @Override
    public void onPermissionsFailure(int requestcode) {
    }
}
