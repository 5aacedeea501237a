/*
 * Renders each group-size integer as a row label by appending the fixed suffix 人团 to the number,
 * so 3 shows as 3人团. The CommonRecyclerAdapter base holds the list and calls bindItem once per
 * visible row.
 */
package com.zm.importmall.module.trade.adapter;

import android.content.Context;
import android.widget.TextView;

import com.zm.importmall.R;
import com.zm.importmall.auxiliary.base.CommonRecyclerAdapter;
import com.zm.importmall.auxiliary.base.RecyclerViewHolder;

import java.util.List;

public class PeopleSelectRlvAdapter extends CommonRecyclerAdapter<Integer> {
    private Context context;

    public PeopleSelectRlvAdapter(Context context, List<Integer> data, int layoutId) {
        super(context, data, layoutId);
        this.context = context;
    }

    @Override
    public void bindItem(RecyclerViewHolder holder, Integer item, int position) {
        TextView numTv = (TextView) holder.findView(R.id.people_select_pop_tv);
        numTv.setText(item+"人团");
    }
}
