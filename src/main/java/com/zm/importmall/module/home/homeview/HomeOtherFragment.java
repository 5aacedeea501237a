/*
 * Home tab fragment holding only a bargain strip, filled from product column 8. rootView is
 * created once and reused, so the first load happens only on the first onCreateView.
 * Pull-to-refresh reloads column 8 after 1.5 seconds and closes the indicator, while load-more
 * only closes its indicator.
 */
package com.zm.importmall.module.home.homeview;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;
import com.zm.importmall.R;
import com.zm.importmall.auxiliary.base.BaseFragment;
import com.zm.importmall.auxiliary.widget.ui.BargainRecommendedView;
import com.zm.importmall.module.home.api.HomeApi;
import com.zm.importmall.module.home.entity.HomeCommonAPIEntity;

import java.util.List;

public class HomeOtherFragment extends BaseFragment {

    private View rootView;
    private SmartRefreshLayout refreshLayout;
    private BargainRecommendedView bargainView;//烫手货

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate and load only once; later calls return the kept view without fetching again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_home_other, null);
            initViews();
            loadData(8);//烫手货
        }
        return rootView;
    }

    private void initViews() {
        refreshLayout = (SmartRefreshLayout) rootView.findViewById(R.id.smart_refresh_ly);
        refreshLayout.setOnRefreshLoadmoreListener(createRefreshListener());

        bargainView = (BargainRecommendedView) rootView.findViewById(R.id.home_other_brv);
    }

    public OnRefreshLoadmoreListener createRefreshListener() {
        return new OnRefreshLoadmoreListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                rootView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadData(8);//烫手货
                        // Called right after the request is started, not from its callback.
                        refreshLayout.finishRefresh();
                    }
                }, 1500);
            }

            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                rootView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.finishLoadmore();
                    }
                }, 1500);
            }
        };
    }

    /**
     * Only type 8 updates the view, passing 1 to setData where HomeClassifyFragment passes 0;
     * errors are ignored, so the strip keeps its current content.
     */
    private void loadData(final int type) {
        HomeApi.getColumnProducts(type, new HomeApi.ProductListCallback() {
            @Override
            public void onSuccess(List<HomeCommonAPIEntity> responses) {
                //烫手货
                if (type == 8) {
                    bargainView.setData(responses, 1);
                }
            }

            @Override
            public void onError(String msg) {

            }
        });
    }
}
