/*
 * Paged list of all the user's orders. loadOrders fetches page pageIndex, passing -1 as the first
 * argument. On page 1 it replaces the list; on later pages it appends. In both success and failure
 * it finishes the refresh and the load-more on the refresh layout. Of the two layout callbacks
 * built by createRefreshListener, one resets pageIndex to 1 and the other advances it, each after a
 * one-second delay. A PayEventEntity reloads from page 1, and tapping an order opens its details
 * by orderId.
 */
package com.zm.importmall.module.user;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.zm.importmall.R;
import com.zm.importmall.auxiliary.base.BaseActivity;
import com.zm.importmall.auxiliary.base.ItemClickListener;
import com.zm.importmall.auxiliary.community.OrderApi;
import com.zm.importmall.auxiliary.widget.toast.ToastUtils;
import com.zm.importmall.module.user.adapter.MyOrderAdapter;
import com.zm.importmall.module.user.entity.Order;
import com.zm.importmall.module.user.entity.PayEventEntity;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class AllOrderActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private MyOrderAdapter adapter;
    /**
     * Backing list shared with the adapter; it is mutated in place and never replaced.
     */
    private List<Order> orders;
    private SmartRefreshLayout refreshLayout;
    private int pageIndex = 1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_all_order);
        recyclerView = findViewById(R.id.rlv_all_order);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        orders = new ArrayList<>();
        adapter = new MyOrderAdapter(this, orders, R.layout.activity_my_order_rlv_item);
        recyclerView.setAdapter(adapter);
        adapter.setRecyclerOnIntemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent i = new Intent(getApplicationContext(), MyOrderDetailsActivity.class);
                // Only the orderId is passed, under the key order.
                i.putExtra("order",orders.get(position).orderId);
                startActivity(i);
            }
        });
        refreshLayout = findViewById(R.id.smart_refresh_ly);
        refreshLayout.setOnRefreshLoadmoreListener(createRefreshListener());
        loadOrders();
        // Registration happens after the first load is already started.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Reloads from page 1, so the list is rebuilt rather than the current page appended again.
     */
    public void onEventMainThread(PayEventEntity payEvent) {
        pageIndex = 1;
        loadOrders();
    }

    private void loadOrders() {
        OrderApi.getOrderList(-1, pageIndex, new OrderApi.OrderListCallback() {
            @Override
            public void onSuccess(List<Order> orderList) {
                // Only page 1 clears the list, so a reset callback followed by a successful load
                // shows just the first page again.
                if (pageIndex == 1) {
                    orders.clear();
                }
                orders.addAll(orderList);
                adapter.notifyDataSetChanged();
                // Both finish calls are made whatever kind of request this was, and on failure as
                // well as on success.
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadmore();
            }

            @Override
            public void onError(String msg) {
                // Step back so the failed page is requested again next time
                if (pageIndex > 1) {
                    pageIndex--;
                }
                ToastUtils.showToast(msg);
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadmore();
            }
        });
    }

    public com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener createRefreshListener() {
        return new com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Each callback waits 1000 ms before touching pageIndex, so every trigger changes
                // it once when its own delay expires.
                recyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pageIndex = 1;
                        loadOrders();
                    }
                }, 1000);
            }

            @Override
            public void onLoadmore(RefreshLayout refreshLayout) {
                recyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The page advances before the request is made; onError steps it back so
                        // the same page is tried next time.
                        pageIndex += 1;
                        loadOrders();
                    }
                }, 1000);
            }
        };
    }
}
