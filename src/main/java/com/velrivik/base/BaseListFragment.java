/*
 * Fragment counterpart of the list base. initUi finds the title bar, the list and the empty frame
 * in rootView and attaches the subclass adapter. initListener wires pull-to-refresh and load-more,
 * and initLiveData observes the view model's pages. pageIndex is shared: the listener sets or
 * raises it before calling vm.loadListData, and the observer reads it to choose between replacing
 * and appending.
 */
package com.velrivik.base;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.velrivik.base.adapter.BaseRvAdapter;
import com.velrivik.base.view.xrecycler.XRecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * A page holding one pull-to-refresh list, filled from vm.listData like BaseListActivity.
 */
public abstract class BaseListFragment<VM extends BaseListViewModel<T>, T> extends BaseFragment<VM> {

    public XRecyclerView xrvListContentContainer;
    public FrameLayout flContentEmpty;
    /**
     * Kept so showTitleBar can hide or show it later; it stays null until initUi runs.
     */
    private View titleBar;

    public List<T> listData = new ArrayList<>();
    public BaseRvAdapter listAdapter;
    public int pageIndex = 1;

    public abstract BaseRvAdapter getListAdapter();

    @Override
    protected int getLayoutId() {
        return R.layout.base_fragment_list;
    }

    @Override
    protected void initUi() {
        titleBar = rootView.findViewById(R.id.title_bar);
        xrvListContentContainer = rootView.findViewById(R.id.xrv_list_content_container);
        flContentEmpty = rootView.findViewById(R.id.fl_content_empty);
        xrvListContentContainer.setLayoutManager(new LinearLayoutManager(requireContext()));
        // listAdapter is assigned before xrvListOtherSet, so the hook can use it.
        listAdapter = getListAdapter();
        xrvListOtherSet();
        xrvListContentContainer.setAdapter(listAdapter);
        listAdapter.setHeaderCount(xrvListContentContainer.getHeaderCount());
    }

    public void xrvListOtherSet() {
    }

    @Override
    protected void initListener() {
        xrvListContentContainer.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                refreshList();
            }

            @Override
            public void onLoadMore() {
                pageIndex++;
                vm.loadListData(pageIndex);
            }
        });
    }

    @Override
    protected void initLiveData() {
        // Bound to the view's lifecycle rather than the fragment's, so an observer added for an
        // earlier view is dropped when that view is destroyed.
        vm.getListData().observe(getViewLifecycleOwner(), list -> {
            if (pageIndex == 1) {
                listData.clear();
            }
            // A null page adds nothing, and pageIndex keeps the value onLoadMore gave it.
            if (list != null) {
                listData.addAll(list);
            }
            listAdapter.notifyDataSetChanged();
            xrvListContentContainer.refreshComplete();
            xrvListContentContainer.loadMoreComplete();
            // Load-more stops once the rows held reach vm.total. For example, 40 rows against a
            // total of 45 still allows another page.
            xrvListContentContainer.setNoMore(listData.size() >= vm.total);
            flContentEmpty.setVisibility(listData.isEmpty() ? View.VISIBLE : View.GONE);
        });
    }

    public void refreshList() {
        pageIndex = 1;
        vm.loadListData(pageIndex);
    }

    public void showTitleBar(boolean show) {
        titleBar.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setCanRefresh(boolean canRefresh) {
        xrvListContentContainer.setPullRefreshEnabled(canRefresh);
    }

    public void addEmptyView(int layoutId) {
        // Replaces any earlier empty view, so calling this again swaps layouts rather than
        // stacking them.
        flContentEmpty.removeAllViews();
        flContentEmpty.addView(LayoutInflater.from(requireContext()).inflate(layoutId, flContentEmpty, false));
    }
}
