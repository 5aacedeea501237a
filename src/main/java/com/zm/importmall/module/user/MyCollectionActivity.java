/*
 * Lists the user's favourite products in a refreshable RecyclerView, reusing the all-order layout
 * and HomeRecommendNewGoodsAdapter. loadFavorites refills the shared favorites list from CollectApi.
 * updateEmptyState then switches between the list and an empty container that holds an
 * OrderNoFragment set to "收藏". Loading runs on every onResume, including the first, and again from
 * the callback built by createRefreshListener. Each load replaces the whole list rather than paging.
 */
package com.zm.importmall.module.user;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;
import com.zm.importmall.R;
import com.zm.importmall.auxiliary.base.BaseActivity;
import com.zm.importmall.auxiliary.base.ItemClickListener;
import com.zm.importmall.auxiliary.community.CollectApi;
import com.zm.importmall.auxiliary.utils.ScreenUtils;
import com.zm.importmall.auxiliary.widget.toast.ToastUtils;
import com.zm.importmall.auxiliary.widget.ui.TitleBar;
import com.zm.importmall.module.home.adapter.HomeRecommendNewGoodsAdapter;
import com.zm.importmall.module.home.api.HomeRouter;
import com.zm.importmall.module.home.entity.HomeCommonAPIEntity;

import java.util.ArrayList;
import java.util.List;

public class MyCollectionActivity extends BaseActivity {

    private TitleBar titleBar;
    private View emptyView;

    private RecyclerView recyclerView;
    private HomeRecommendNewGoodsAdapter adapter;
    /**
     * The adapter is given this same list instance, so it must be changed in place with clear and
     * addAll, never reassigned.
     */
    private List<HomeCommonAPIEntity> favorites;
    private SmartRefreshLayout refreshLayout;

    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;
    private OrderNoFragment orderNoFragment;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_all_order);

        titleBar = (TitleBar) this.findViewById(R.id.titlebar);
        titleBar.setTitle("我的收藏");

        emptyView = findViewById(R.id.fl_all_order_noMessage);
        recyclerView = (RecyclerView) this.findViewById(R.id.rlv_all_order);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        SmartRefreshLayout.LayoutParams params = (SmartRefreshLayout.LayoutParams) recyclerView.getLayoutParams();
        // Sets left and bottom margins of 15 through ScreenUtils.dpToPx. The cast to
        // SmartRefreshLayout's params type requires the RecyclerView to sit directly inside that
        // layout.
        params.setMargins(ScreenUtils.dpToPx(getApplicationContext(), 15.0F), 0, 0, ScreenUtils.dpToPx(getApplicationContext(), 15.0F));
        recyclerView.setLayoutParams(params);
        //创建adapter
        favorites = new ArrayList<>();
        adapter = new HomeRecommendNewGoodsAdapter(MyCollectionActivity.this, favorites, R.layout.home_recommend_new_goods_item);
        recyclerView.setAdapter(adapter);
        adapter.setRecyclerOnIntemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Opens the product through HomeRouter with a route string; for example, productId
                // 42 gives "native_new?a_name=trade.GoodsDetail&productId=42".
                HomeRouter.openPage(MyCollectionActivity.this, "native_new?a_name=trade.GoodsDetail&productId=" + favorites.get(position).productId);
            }
        });

        refreshLayout = (SmartRefreshLayout) this.findViewById(R.id.smart_refresh_ly);
        // createRefreshListener only builds the listener object passed here.
        refreshLayout.setOnRefreshLoadmoreListener(createRefreshListener());

        initFragment();
    }

    private void initFragment() {
        fragmentManager = this.getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        orderNoFragment = new OrderNoFragment();
        orderNoFragment.setType("收藏");
        // Committed once in onCreate; afterwards the fragment stays in the empty container and
        // only that container's visibility changes.
        fragmentTransaction.add(R.id.fl_all_order_noMessage, orderNoFragment).commit();
    }

    private void updateEmptyState() {
        // Only the item count decides which view shows; with zero favourites the list container is
        // hidden entirely.
        if (favorites.size() > 0) {
            refreshLayout.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            refreshLayout.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }


    private void loadFavorites() {
        CollectApi.loadFavorites(new CollectApi.CollectCallback() {
            @Override
            public void onFavorites(List<HomeCommonAPIEntity> products) {
                // Clearing first makes each load a full replacement, so repeated resumes never
                // duplicate entries.
                favorites.clear();
                favorites.addAll(products);
                adapter.notifyDataSetChanged();
                updateEmptyState();

                refreshLayout.finishRefresh();
            }

            @Override
            public void onError(String msg) {
                ToastUtils.showToast(msg);
                updateEmptyState();

                refreshLayout.finishRefresh();
            }
        });
    }

    public OnRefreshLoadmoreListener createRefreshListener() {
        return new OnRefreshLoadmoreListener() {
            @Override
            public void onRefresh(RefreshLayout layout) {
                // Waits 1000 ms before reloading; postDelayed on a View runs the Runnable on the
                // main thread.
                recyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadFavorites();
                    }
                }, 1000);
            }

            @Override
            public void onLoadmore(RefreshLayout layout) {
                recyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // This callback loads nothing; after the same delay it only calls finishLoadmore() on
                        // the layout.
                        refreshLayout.finishLoadmore();
                    }
                }, 1000);
            }
        };
    }


    @Override
    protected void onResume() {
        super.onResume();
        // This is also the first load, since onResume follows onCreate, and it refreshes the list
        // on every return to this screen.
        loadFavorites();
    }


}
