/* Stand-in for SmartRefreshLayout 1.x (its old com.scwang.smartrefresh package is served by no registry): told when a pull starts a refresh. */
package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public interface OnRefreshListener {
    void onRefresh(RefreshLayout refreshLayout);
}
