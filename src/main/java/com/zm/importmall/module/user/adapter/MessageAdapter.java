/*
 * Shows each message as two text lines, its value and its time, in a recycler row whose layout id
 * is handed to the CommonRecyclerAdapter superclass; bindItem looks up both views by id and sets
 * them straight from the message fields.
 */
package com.zm.importmall.module.user.adapter;

import android.content.Context;
import android.widget.TextView;

import com.zm.importmall.R;
import com.zm.importmall.auxiliary.base.CommonRecyclerAdapter;
import com.zm.importmall.auxiliary.base.RecyclerViewHolder;
import com.zm.importmall.module.user.entity.MyMessage;

import java.util.List;

public class MessageAdapter extends CommonRecyclerAdapter<MyMessage> {


    private int type;

    public void setType(int type) {
        this.type = type;
    }

    public MessageAdapter(Context context, List<MyMessage> list, int holderId) {
        super(context, list, holderId);
    }

    @Override
    public void bindItem(RecyclerViewHolder holder, MyMessage message, int position) {
        TextView itemValue = holder.findView(R.id.tv_my_message_item_value);
        TextView itemTime = holder.findView(R.id.tv_my_message_item_time);

        itemValue.setText(message.value);
        itemTime.setText(message.time);

    }
}
