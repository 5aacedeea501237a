// Stand-in for SmartRefreshLayout 1.0.x (com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener):
// the pull-down and pull-up callbacks of a refresh layout.
package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public interface OnRefreshLoadmoreListener {

    void onRefresh(RefreshLayout refreshlayout);

    void onLoadmore(RefreshLayout refreshlayout);
}
