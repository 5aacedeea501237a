/*
 * Binds date rows in a selection list. The row whose position equals selectedPosition is drawn
 * with red text and its marker view shown, and every other row gets grey text with the marker
 * hidden.
 */
package com.zm.importmall.module.home.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.zm.importmall.R;
import com.zm.importmall.auxiliary.base.CommonRecyclerAdapter;
import com.zm.importmall.auxiliary.base.RecyclerViewHolder;
import com.zm.importmall.module.home.entity.DateSelectEntity;

import java.util.List;

public class DateSelectPopAdapter extends CommonRecyclerAdapter<DateSelectEntity> {

    private Context context;
    /**
     * The value -1 matches no row, so nothing is highlighted at first; the setter does not redraw
     * rows, so the caller must refresh the list to show a change.
     */
    private int selectedPosition = -1;

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public DateSelectPopAdapter(Context context, List<DateSelectEntity> list, int layout) {
        super(context, list, layout);
        this.context = context;
    }


    @Override
    public void bindItem(RecyclerViewHolder helper, DateSelectEntity item, int position) {
        final TextView tvDate = (TextView) helper.findView(R.id.date_select_pop_item_tv);
        View iv = helper.findView(R.id.date_select_pop_item_iv);
        // Concatenating with an empty string turns a null date into the text "null" instead of
        // throwing.
        tvDate.setText(""+item.date);
        tvDate.setTextColor(selectedPosition == position ? context.getResources().getColor(R.color.color_FF3D3D) : context.getResources().getColor(R.color.color_999999));
        iv.setVisibility(selectedPosition == position ? View.VISIBLE:View.GONE);
    }


}
