/*
 * Shows one group-buy status list, chosen by type, as a paged RecyclerView inside a
 * SmartRefreshLayout. The owner must call setType before the view is created, because initViews
 * passes type to the adapter and to every OrderApi.getGroupPurchaseList call. The page counter is shared by
 * loadOrders and the two callbacks from createRefreshListener: one callback resets it to 1 and the
 * other increments it. loadOrders then replaces the list for page 1 and appends for any later
 * page. Tapping an item opens ActivityGroupPaySuccess or GroupBuyOrderDetailsActivity for that
 * order's orderId.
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
import com.zm.importmall.auxiliary.community.OrderApi;
import com.zm.importmall.auxiliary.widget.toast.ToastUtils;
import com.zm.importmall.module.trade.ActivityGroupPaySuccess;
import com.zm.importmall.module.user.adapter.MyGroupBuyAdapter;
import com.zm.importmall.module.user.entity.Order;

import java.util.ArrayList;
import java.util.List;

public class MyGroupBuyFragment extends BaseFragment {

    private View rootView;//根视图
    private RecyclerView recyclerView;

    private List<Order> orders;
    private MyGroupBuyAdapter adapter;

    /**
     * Defaults to 0 if setType is never called; MyGroupBuyActivity sets 1, 2 or 3.
     */
    private int type;

    private SmartRefreshLayout refreshLayout;
    /**
     * Numbering starts at 1, and each request asks for this page.
     */
    private int page = 1;

    public void setType(int type) {
        this.type = type;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated only once and then reused. When the fragment's view is recreated,
        // the list, adapter and data are kept and no new load starts.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.activity_my_order_rlv, null);
            initViews();
        }
        return rootView;
    }

    private void initViews() {

        recyclerView = (RecyclerView) (rootView.findViewById(R.id.rlv_my_order));
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        //创建adapter
        orders = new ArrayList<>();
        adapter = new MyGroupBuyAdapter(rootView.getContext(), orders, R.layout.activity_group_buy_rle_item);
        // type is read only once here, so changing it later doesn't reach the adapter.
        adapter.setStatus(type);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        adapter.setListener(adapterListener);

        refreshLayout = (SmartRefreshLayout) rootView.findViewById(R.id.smart_refresh_ly);
        refreshLayout.setOnRefreshLoadmoreListener(createRefreshListener());

        loadOrders();
    }

    //列表项点击事件
    private MyGroupBuyAdapter.OrderItemListener adapterListener = new MyGroupBuyAdapter.OrderItemListener() {
        @Override
        public void onGroupDetailClick(int position) {
            Intent intent = new Intent(rootView.getContext(), ActivityGroupPaySuccess.class);
            // Both handlers index orders by the adapter position, which lines up because the
            // adapter was given this same list.
            intent.putExtra("orderId", orders.get(position).orderId);
            intent.putExtra("isShow", false);
            startActivity(intent);
        }

        @Override
        public void onOrderDetailClick(int position) {
            Intent intent = new Intent(rootView.getContext(), GroupBuyOrderDetailsActivity.class);
            intent.putExtra("orderId", orders.get(position).orderId);
            startActivity(intent);
        }
    };

    private void loadOrders() {
        OrderApi.getGroupPurchaseList(type, page, new OrderApi.OrderListCallback() {
            @Override
            public void onSuccess(List<Order> orderList) {
                // Page 1 replaces the list and later pages append; for example, two loads of 10
                // items through page 2 give 20 rows.
                if (page == 1) {
                    orders.clear();
                }

                orders.addAll(orderList);
                adapter.notifyDataSetChanged();

                refreshLayout.finishRefresh();
                refreshLayout.finishLoadmore();
            }

            @Override
            public void onError(String msg) {
                // Undoes the increment made before a next-page request, so the same page is asked
                // for again next time; for example, a failed page 3 falls back to 2. Page 1 is
                // never lowered.
                if (page > 1) {
                    page--;
                }

                ToastUtils.showToast(msg);

                // Both finishRefresh() and finishLoadmore() run on failure exactly as on success.
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadmore();
            }
        });
    }

    public OnRefreshLoadmoreListener createRefreshListener() {
        return new OnRefreshLoadmoreListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                recyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Resetting before the call makes the response clear the list instead of
                        // appending to it.
                        page = 1;
                        loadOrders();
                    }
                }, 1000);
            }

            @Override
            public void onLoadmore(RefreshLayout refreshLayout) {
                recyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Incremented before the request; onError rolls it back if the request
                        // fails.
                        page++;
                        loadOrders();
                    }
                }, 1000);
            }
        };
    }
}
