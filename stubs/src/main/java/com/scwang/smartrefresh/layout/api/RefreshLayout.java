/* Stand-in for SmartRefreshLayout 1.x (its old com.scwang.smartrefresh package is served by no registry): the layout a refresh listener is told about. */
package com.scwang.smartrefresh.layout.api;

public interface RefreshLayout {
}
