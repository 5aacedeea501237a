/*
 * Shows a paged coupon list for one ticket type inside MyTicketActivity's pager. onCreateView
 * inflates the view once and starts loading page 1. The pull and load-more callbacks from
 * createRefreshListener set pageNo and call loadTickets after a 1000 ms delay. loadTickets clears
 * the list only for page 1 and appends otherwise. It rolls pageNo back on failure, then switches
 * between the list and an empty view.
 */
package com.zm.importmall.module.user;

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
import com.zm.importmall.auxiliary.community.TicketApi;
import com.zm.importmall.auxiliary.base.BaseFragment;
import com.zm.importmall.auxiliary.widget.toast.ToastUtils;
import com.zm.importmall.module.user.adapter.TicketAdapter;
import com.zm.importmall.module.user.entity.Ticket;

import java.util.ArrayList;
import java.util.List;

public class MyTicketFragment extends BaseFragment {

    private View rootView;
    private RecyclerView recyclerView;
    private List<Ticket> tickets;
    private TicketAdapter adapter;
    private SmartRefreshLayout refreshLayout;
    private View emptyView;
    /**
     * Passed as the type to TicketApi.loadTickets. It must be set before the view is created,
     * because the first load starts there.
     */
    private int ticketType;
    /**
     * The 1-based page of the latest request: reset to 1 on pull and incremented on load more.
     */
    public int pageNo = 1;

    public void setTicketType(int ticketType) {
        this.ticketType = ticketType;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // rootView is kept when the view is recreated, so view setup and the first load happen
        // once per fragment instance, and later calls return the same view.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.activity_my_order_rlv, null);
            initViews();
            loadTickets();
        }
        return rootView;
    }

    public void loadTickets() {
        TicketApi.loadTickets(this.ticketType, pageNo,
                new TicketApi.TicketListCallback() {
            @Override
            public void onSuccess(List<Ticket> list) {
                // Page 1 replaces the list and later pages append. For example, after a pull,
                // pageNo 1 clears the old coupons before the new ones are added.
                if (pageNo == 1) {
                    tickets.clear();
                }
                tickets.addAll(list);
                adapter.notifyDataSetChanged();
                updateEmptyView();
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadmore();
            }

            @Override
            public void onError(String msg) {
                // A failed load-more undoes its increment. If page 3 fails, pageNo drops back to
                // 2, so the next load more asks for page 3 again. Page 1 is never lowered.
                if (pageNo != 1) {
                    pageNo = pageNo - 1;
                }
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadmore();
                ToastUtils.showToast(msg);
                // The empty view is recomputed on failure too, so a failed first load with no
                // coupons shows it.
                updateEmptyView();
            }
        });
    }

    private void initViews() {
        emptyView = rootView.findViewById(R.id.ll_order_rlv_noMessage);
        recyclerView = rootView.findViewById(R.id.rlv_my_order);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Created here and handed to TicketAdapter, so loadTickets must refill this same list
        // rather than replace it.
        tickets = new ArrayList<Ticket>();
        this.adapter = new TicketAdapter(rootView.getContext(), this.tickets, R.layout.activity_my_ticket_item, 1);
        recyclerView.setAdapter(this.adapter);
        adapter.notifyDataSetChanged();
        refreshLayout = rootView.findViewById(R.id.smart_refresh_ly);
        refreshLayout.setOnRefreshLoadmoreListener(createRefreshListener());
    }

    private void updateEmptyView() {
        // With at least one ticket the list is shown; with none, the list is hidden and the empty
        // view shown instead, while the refresh layout stays so a pull can still reload.
        if(this.tickets.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }


    public OnRefreshLoadmoreListener createRefreshListener() {
        return new OnRefreshLoadmoreListener() {
            // pull to refresh: reload from the first page
            @Override
            public void onRefresh(final RefreshLayout refreshLayout) {
                // The reload runs 1000 ms later on the main thread through the RecyclerView's post
                // queue.
                recyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pageNo = 1;
                        loadTickets();
                    }
                }, 1000);

            }

            // load more: fetch the next page
            @Override
            public void onLoadmore(final RefreshLayout refreshLayout) {
                recyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The increment happens before the call so loadTickets requests the next
                        // page; onError reverts it if that load fails.
                        pageNo = pageNo + 1;
                        loadTickets();
                    }
                }, 1000);
            }
        };
    }

}
