// Stand-in for SmartRefreshLayout 1.0.x (com.scwang.smartrefresh.layout.api.RefreshLayout), which is
// not served from a Maven repository here: the calls the app makes on a refresh layout.
package com.scwang.smartrefresh.layout.api;

import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;

public interface RefreshLayout {

    RefreshLayout setOnRefreshLoadmoreListener(OnRefreshLoadmoreListener listener);

    /** Starts a refresh as if the user had pulled down; false when one is already running. */
    boolean autoRefresh();

    RefreshLayout finishRefresh();

    RefreshLayout finishLoadmore();
}
