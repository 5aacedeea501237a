/*
 * Shows a paged product list from ProductSearchApi, searched either by keyword (type "1") or by
 * numeric id (type "2"). Pull-to-refresh and load-more drive the page counter. initViews reads the
 * intent extras and installs the listener returned by createRefreshListener before onCreate requests
 * page 1. Each listener callback waits 1.5 seconds, adjusts page and calls loadGoods, whose
 * callbacks replace the list on page 1 and append on later pages.
 */
package com.zm.importmall.module.classify;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;
import com.zm.importmall.R;
import com.zm.importmall.auxiliary.base.BaseActivity;
import com.zm.importmall.auxiliary.widget.toast.ToastUtils;
import com.zm.importmall.auxiliary.widget.ui.GeneralRecommendView;
import com.zm.importmall.auxiliary.widget.ui.TitleBar;
import com.zm.importmall.module.home.api.ProductSearchApi;
import com.zm.importmall.module.home.entity.HomeCommonAPIEntity;

import java.util.List;

public class GoodsListActivity extends BaseActivity {
    private String keyword = "";
    /**
     * Page counter shared with the refresh listener: reset to 1 on refresh and incremented on
     * load-more.
     */
    private int page = 1;
    private String type = "";
    private SmartRefreshLayout refreshLayout;
    private GeneralRecommendView recommendView;
    /**
     * Id used by type "2" searches; -1 means the extra was absent, and then nothing is loaded.
     */
    private int id = -1;
    private TextView emptyView;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_list);
        initViews();
        loadGoods(keyword, page);
    }

    private TitleBar titleBar;

    private void initViews() {
        type = getIntent().getStringExtra("type");
        // The data extra serves as the keyword for type "1" and as the title text for either type.
        keyword = getIntent().getStringExtra("data");
        id = getIntent().getIntExtra("data2", -1);

        refreshLayout = findViewById(R.id.smart_refresh_ly);
        // The listener also uses recommendView, which is assigned just below; its callbacks only
        // run after a later user gesture.
        refreshLayout.setOnRefreshLoadmoreListener(createRefreshListener());

        recommendView = findViewById(R.id.grv_goods_list);
        titleBar = findViewById(R.id.activity_goods_list_titlebar);
        emptyView = findViewById(R.id.tv_goods_list);
        titleBar.getTitleTextView().setText(keyword);
    }

    public OnRefreshLoadmoreListener createRefreshListener() {
        return new OnRefreshLoadmoreListener() {
            @Override
            public void onRefresh(RefreshLayout layout) {
                // The delay is posted on recommendView, so the reload runs on the main thread. The
                // layout's finishRefresh() call follows the request immediately rather than waiting
                // for the response.
                recommendView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        page = 1;
                        loadGoods(keyword, page);
                        refreshLayout.finishRefresh();
                    }
                }, 1500);
            }

            @Override
            public void onLoadmore(RefreshLayout layout) {
                recommendView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Load-more advances the page before requesting: after pages 1 and 2, the
                        // next pull asks for 3.
                        page++;
                        loadGoods(keyword, page);
                        refreshLayout.finishLoadmore();
                    }
                }, 1500);
            }
        };
    }

    /**
     * The page parameter shadows the field, so the callbacks below compare against the page this
     * request was made for, even if the field changes before the response. Any type other than "1"
     * or "2" loads nothing.
     */
    public void loadGoods(String keyword, int page) {
        if ("1".equals(type))
            ProductSearchApi.searchProducts(keyword, null, null, null, page, new ProductSearchApi.ProductSearchCallback() {
                @Override
                public void onSuccess(List<HomeCommonAPIEntity> entities) {
                    // Only a first page decides emptiness. An empty first page shows emptyView,
                    // while later pages always hide it and append, even when they return nothing.
                    if (page == 1) {
                        emptyView.setVisibility(entities.size() > 0 ? View.GONE : View.VISIBLE);
                        recommendView.setData(entities);
                    } else {
                        emptyView.setVisibility(View.GONE);
                        recommendView.addData(entities);
                    }
                }

                @Override
                public void onError(String errMsg) {
                    // Rolling back a failed load-more makes the next pull ask for the same page
                    // again; page 1 is never lowered.
                    if (GoodsListActivity.this.page > 1)
                        GoodsListActivity.this.page--;
                    ToastUtils.showToast(errMsg);
                }
            });
        else if ("2".equals(type)) {
            if (id == -1)
                return;
            // The id goes into the second argument as a string, with the keyword slot left null.
            ProductSearchApi.searchProducts(null, "" + id, null, null, page, new ProductSearchApi.ProductSearchCallback() {
                @Override
                public void onSuccess(List<HomeCommonAPIEntity> entities) {
                    if (page == 1) {
                        emptyView.setVisibility(entities.size() > 0 ? View.GONE : View.VISIBLE);
                        recommendView.setData(entities);
                    } else {
                        emptyView.setVisibility(View.GONE);
                        recommendView.addData(entities);
                    }
                }

                @Override
                public void onError(String errMsg) {
                    if (GoodsListActivity.this.page > 1)
                        GoodsListActivity.this.page--;
                    ToastUtils.showToast(errMsg);
                }
            });
        }
    }
}
