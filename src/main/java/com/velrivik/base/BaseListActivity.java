/*
 * Base for a list screen shown in the activity's centre layout. initUi finds the title texts, the
 * list, the footer frame and the empty frame, then attaches the subclass adapter. initLiveData
 * wires the pull and load-more listener and then observes the view model's page LiveData. Each
 * load goes through vm.loadListData(pageIndex), and the observer merges the page it receives into
 * listData, ends the list's refresh and load state and toggles the empty view. pageIndex is shared
 * state: the listener moves it, and the observer reads it to tell a first page from a later one.
 */
package com.velrivik.base;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.velrivik.base.adapter.BaseRvAdapter;
import com.velrivik.base.view.xrecycler.XRecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * A titled screen holding one pull-to-refresh list. Pages of vm.listData are gathered in listData
 * (page 1 replaces it, later pages append) and shown by getListAdapter(); the empty view shows
 * while listData is empty.
 */
public abstract class BaseListActivity<VM extends BaseListViewModel<T>, T> extends BaseActivity<VM> {

    public XRecyclerView xrvListContentContainer;
    public FrameLayout flContentFooter;
    public FrameLayout flContentEmpty;
    public TextView tvTitle;
    public TextView tvRight1;
    public TextView tvRight2;

    public List<T> listData = new ArrayList<>();
    public BaseRvAdapter listAdapter;
    /**
     * Page last asked for. The observer reads it when a page arrives, so it must still hold that
     * page's number then.
     */
    public int pageIndex = 1;

    /**
     * The adapter for listData; built once, in initUi.
     */
    public abstract BaseRvAdapter getListAdapter();

    @Override
    protected int getCenterLayoutId() {
        return R.layout.base_activity_list;
    }

    @Override
    public void initUi() {
        showBack();
        tvTitle = findViewById(R.id.tv_title);
        tvRight1 = findViewById(R.id.tv_right1);
        tvRight2 = findViewById(R.id.tv_right2);
        xrvListContentContainer = findViewById(R.id.xrv_list_content_container);
        flContentFooter = findViewById(R.id.fl_content_footer);
        flContentEmpty = findViewById(R.id.fl_content_empty);
        xrvListContentContainer.setLayoutManager(new LinearLayoutManager(this));
        // The adapter is made before xrvListOtherSet, so that hook can already reach listAdapter.
        listAdapter = getListAdapter();
        xrvListOtherSet();
        xrvListContentContainer.setAdapter(listAdapter);
        // Read after setAdapter and the hook, so any headers added in xrvListOtherSet are counted.
        listAdapter.setHeaderCount(xrvListContentContainer.getHeaderCount());
    }

    /**
     * Hook for list settings (layout manager, decorations, headers, empty view) before the adapter
     * is attached.
     */
    public void xrvListOtherSet() {
    }

    /**
     * Pull to refresh reloads page 1; scrolling to the end loads the next page.
     */
    public void initListener() {
        xrvListContentContainer.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                refreshList();
            }

            @Override
            public void onLoadMore() {
                // Raised before the request, so the observer sees a value above 1 and appends
                // rather than replaces.
                pageIndex++;
                vm.loadListData(pageIndex);
            }
        });
    }

    @Override
    public void initLiveData() {
        // The listener is set here, just before the observer, so the pages it asks for have
        // somewhere to land.
        initListener();
        vm.getListData().observe(this, list -> {
            if (pageIndex == 1) {
                listData.clear();
            }
            if (list != null) {
                listData.addAll(list);
            } else if (pageIndex > 1) {
                pageIndex--;
            }
            listAdapter.notifyDataSetChanged();
            // Both states are ended because this one observer answers refreshes and load-mores
            // alike.
            xrvListContentContainer.refreshComplete();
            xrvListContentContainer.loadMoreComplete();
            // With total 45 and 20 rows a page, listData holds 40 after page 2, which is below 45,
            // so more can load. After page 3 it holds 45, so load-more stops. With total 0, any
            // list counts as complete.
            xrvListContentContainer.setNoMore(listData.size() >= vm.total);
            flContentEmpty.setVisibility(listData.isEmpty() ? View.VISIBLE : View.GONE);
        });
    }

    public void refreshList() {
        // Resetting to 1 before loading makes the observer replace listData instead of appending
        // to it.
        pageIndex = 1;
        vm.loadListData(pageIndex);
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        // Skips the title bar until initUi has found tvTitle.
        if (tvTitle != null) {
            mTitleBar.setTitleText(title == null ? "" : title.toString());
        }
    }

    public void setRight2Text(String text) {
        mTitleBar.setRight2Text(text);
    }

    public void setRight2Image(int resId) {
        mTitleBar.setRight2Drawable(resId);
    }

    public void setCanRefresh(boolean canRefresh) {
        xrvListContentContainer.setPullRefreshEnabled(canRefresh);
    }

    /**
     * Inflated against flContentEmpty without attaching, so the layout's root parameters apply.
     * The View overload then replaces whatever the frame held.
     */
    public void addEmptyView(int layoutId) {
        addEmptyView(LayoutInflater.from(this).inflate(layoutId, flContentEmpty, false));
    }

    public void addEmptyView(View view) {
        flContentEmpty.removeAllViews();
        flContentEmpty.addView(view);
    }

    public void addContentFooter(View view) {
        // Footers accumulate, one more view per call, unlike the empty view, which is replaced.
        flContentFooter.addView(view);
        flContentFooter.setVisibility(View.VISIBLE);
    }
}
