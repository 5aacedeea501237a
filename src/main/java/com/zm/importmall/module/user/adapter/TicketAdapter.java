/*
 * Renders coupons as recycler rows: the amount with an enlarged number, the spending threshold,
 * the name, expiry and remark, and a state line with a badge or a use button chosen from
 * ticket.state. The use button's action depends on the ticketType passed to the constructor. Only
 * type 1 does anything, opening the home page through SchemeLauncher.
 */
package com.zm.importmall.module.user.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zm.importmall.R;
import com.zm.importmall.auxiliary.base.CommonRecyclerAdapter;
import com.zm.importmall.auxiliary.base.RecyclerViewHolder;
import com.zm.importmall.auxiliary.scheme.SchemeLauncher;
import com.zm.importmall.auxiliary.scheme.config.SchemeConfig;
import com.zm.importmall.auxiliary.widget.listener.DebouncedClickListener;
import com.zm.importmall.module.user.entity.Ticket;

import java.util.List;

public class TicketAdapter extends CommonRecyclerAdapter<Ticket> {

    private int textSize;
    /** 为 1 时点击“使用”跳转到首页 */
    private int ticketType;


    public TicketAdapter(Context context, List<Ticket> list, int holderId,int ticketType) {
        super(context, list, holderId);
        // Read once, in pixels: getDimension returns a float and the cast drops the fraction, and
        // AbsoluteSizeSpan(int) also takes pixels.
        textSize = (int) context.getResources().getDimension(R.dimen.dimen_19sp);
        this.ticketType = ticketType;
    }



    @Override
    public void bindItem(RecyclerViewHolder holder, final Ticket ticket, int position) {

        TextView itemMoney = holder.findView(R.id.tv_ticket_item_money);
        TextView itemValueMoney = holder.findView(R.id.tv_ticket_item_moneyDesc);
        TextView itemValue = holder.findView(R.id.tv_ticket_item_name);
        TextView itemState = holder.findView(R.id.tv_ticket_item_state);
        TextView itemExplain = holder.findView(R.id.tv_ticket_item_desc);
        TextView itemUse = holder.findView(R.id.tv_ticket_item_use);
        ImageView itemIcon = holder.findView(R.id.iv_ticket_item_state);
        TextView itemTime = holder.findView(R.id.tv_ticket_item_time);

        SpannableString spanString = new SpannableString("¥" + ticket.amount);
        AbsoluteSizeSpan absoluteSizeSpan = new AbsoluteSizeSpan(textSize);
        // The span starts at index 1, so only the number is resized and the "¥" keeps the view's
        // own size: for amount 20 the text is "¥20" and "20" is drawn at textSize.
        spanString.setSpan(absoluteSizeSpan, 1, spanString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        itemMoney.setText(spanString);

        itemValueMoney.setText("满"+ticket.quota +"可用");
        itemValue.setText(ticket.couponName);
        itemTime.setText("有效期: " + ticket.endTime);


        /** ticket.state 返回2时代表已经使用  3 已经过期失效 */
        if (ticket.state == 2) {
            itemState.setText("此券已使用");
            itemUse.setVisibility(View.GONE);
            itemIcon.setVisibility(View.VISIBLE);
            itemIcon.setImageResource(R.mipmap.ticket_use);
        } else if (ticket.state == 3) {
            itemUse.setVisibility(View.GONE);
            itemIcon.setVisibility(View.VISIBLE);
            itemIcon.setImageResource(R.mipmap.ticket_overdue);
            itemState.setText("此券已失效");
        } else {
            // Any state other than 2 or 3 counts as unused and shows the use button instead of the
            // badge.
            itemIcon.setVisibility(View.GONE);
            itemUse.setVisibility(View.VISIBLE);
            itemState.setText("此券未使用");
        }

        // The listener is set on every row even when the button is hidden; for any ticketType
        // other than 1 a tap does nothing.
        itemUse.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onViewClicked(View v) {
                if(ticketType == 1){
                    SchemeLauncher.open(context,
                            SchemeConfig.scheme + "://" +
                            SchemeConfig.host + "/native?name=home&index=1");
                }

            }
        });

        // Appending "" shows a null remark as "null".
        itemExplain.setText(ticket.remark + "");
    }
}
