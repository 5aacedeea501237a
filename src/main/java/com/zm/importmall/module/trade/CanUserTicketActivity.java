/*
 * Shows the coupons passed in the "TicketList" extra as a vertical RecyclerView list. Tapping one
 * posts that Ticket on EventBus and closes the screen, and ActivitySubmitOrder's
 * onEventMainThread(Ticket) handler receives it and recalculates the amount to pay.
 */
package com.zm.importmall.module.trade;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zm.importmall.R;
import com.zm.importmall.auxiliary.base.BaseActivity;
import com.zm.importmall.auxiliary.base.ItemClickListener;
import com.zm.importmall.module.user.adapter.TicketAdapter;
import com.zm.importmall.module.user.entity.Ticket;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class CanUserTicketActivity extends BaseActivity {

    private RecyclerView ticketListView;
    private TicketAdapter ticketAdapter;
    private List<Ticket> tickets = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_can_use_tiket);
        initViews();
    }

    private void initViews(){
            // The list comes entirely from the Intent, and the adapter is given this same list, so
            // adapter positions index it directly.
            tickets = (List<Ticket>) getIntent().getSerializableExtra("TicketList");
            ticketAdapter = new TicketAdapter(this,tickets, R.layout.activity_my_ticket_item,0);
            ticketListView = (RecyclerView) findViewById(R.id.rlv_can_use_ticket);
            ticketListView.setHasFixedSize(true);
            ticketListView.setNestedScrollingEnabled(false);
            LinearLayoutManager layoutManager = new LinearLayoutManager(CanUserTicketActivity.this);
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            ticketListView.setLayoutManager(layoutManager);
            ticketListView.setAdapter(ticketAdapter);
            ticketAdapter.setRecyclerOnIntemClickListener(new ItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // Posts the Ticket object itself as the event; a subscriber registered for
                    // Ticket, such as the order screen, receives it, and finish returns the user
                    // there.
                    EventBus.getDefault().post(tickets.get(position));
                    finish();
                }
            });
    }
}
