/*
 * Shows the orders for one status in a paged pull-to-refresh list and opens an order's details on
 * tap. The host sets the status first. Then onCreateView inflates the view once, and initViews
 * builds the adapter around the shared orders list. Every onResume and refresh loads page 1,
 * and load-more the next page. A successful page 1 replaces the list and later pages add to
 * it, while a failed later page steps the counter back so the next attempt asks for the same page.
 */
package com.zm.importmall.module.user;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;
import com.zm.importmall.R;
import com.zm.importmall.auxiliary.base.BaseFragment;
import com.zm.importmall.auxiliary.base.ItemClickListener;
import com.zm.importmall.auxiliary.community.OrderApi;
import com.zm.importmall.auxiliary.widget.toast.ToastUtils;
import com.zm.importmall.module.user.adapter.MyOrderAdapter;
import com.zm.importmall.module.user.entity.Order;

import java.util.ArrayList;
import java.util.List;

public class MyOrderFragment extends BaseFragment{
    private int status;
    private View rootView;
    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;
    private MyOrderAdapter adapter;
    private List<Order> orders;
    /**
     * Next page to request, counted from 1; refresh sets it back to 1 and load-more raises it
     * before each request.
     */
    private int page = 1;

    /**
     * Call before the view is first created, because initViews hands this value to the adapter
     * only once; later calls change only what loadOrders requests.
     */
    public void setStatus(int status) {
        this.status = status;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is kept across onCreateView calls, so views, adapter and list are
        // built once per fragment instance.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.activity_my_order_rlv, null);
            initViews();
        }
        return rootView;
    }

    private void loadOrders(){
        OrderApi.getOrderList(status, page, new OrderApi.OrderListCallback() {
            @Override
            public void onSuccess(List<Order> orderList) {
                // Page 1 is a fresh load, so the old rows are dropped; a refresh after three pages
                // leaves only the new first page.
                if (page == 1) {
                    orders.clear();
                }
                orders.addAll(orderList);
                adapter.notifyDataSetChanged();
                // 结束刷新和加载更多
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadmore();
            }

            @Override
            public void onError(String error) {
                // Undoes the load-more increment so a retry asks for the same page. If page 3
                // fails, page goes back to 2 and the next load-more asks for 3 again. Page 1 is
                // never lowered.
                if (page > 1) {
                    page--;
                }
                ToastUtils.showToast(error);
                // 结束刷新和加载更多
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadmore();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to the fragment, so the list is fetched again from page 1.
        page = 1;
        loadOrders();
    }

    private void initViews(){
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rlv_my_order);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        orders = new ArrayList<>();
        adapter = new MyOrderAdapter(
                rootView.getContext(),
                orders,
                R.layout.activity_my_order_rlv_item);
        adapter.setStatus(status);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        adapter.setRecyclerOnIntemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                Intent intent = new Intent(getContext(), MyOrderDetailsActivity.class);
                // Only the order id is passed, under the key "order"; position indexes the same
                // list the adapter shows.
                intent.putExtra("order", orders.get(position).orderId);
                startActivity(intent);
            }
        });

        refreshLayout = (SmartRefreshLayout)rootView.findViewById(R.id.smart_refresh_ly);
        // Hands the layout the listener from createRefreshListener, whose two callbacks reload
        // page 1 or the next page.
        refreshLayout.setOnRefreshLoadmoreListener(createRefreshListener());
    }

    public OnRefreshLoadmoreListener createRefreshListener() {
        return new OnRefreshLoadmoreListener() {
            @Override
            public void onRefresh(RefreshLayout rl) {
                // 刷新
                recyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Both callbacks wait 1000 ms on the recycler view's message queue before
                        // they change page and fetch.
                        page = 1;
                        loadOrders();
                    }
                }, 1000);
            }

            @Override
            public void onLoadmore(RefreshLayout rl) {
                // 加载更多
                recyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Page is raised before the request, and onError in loadOrders lowers it
                        // again if the request fails.
                        page++;
                        loadOrders();
                    }
                }, 1000);
            }
        };
    }
}
