/*
 * Binds plain strings into centered recycler rows and highlights the row at selectedPosition with
 * bold text and a white background.
 */
package com.zm.importmall.module.user.adapter;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.zm.importmall.R;
import com.zm.importmall.auxiliary.base.CommonRecyclerAdapter;
import com.zm.importmall.auxiliary.base.RecyclerViewHolder;

import java.util.List;

public class SelectSchoolLeftAdapter extends CommonRecyclerAdapter<String> {
    /**
     * -1 matches no position, so no row is highlighted until a caller sets one.
     */
    private int selectedPosition = -1;

    /**
     * Only stores the index; the highlight moves once rows are rebound, for example after
     * notifyDataSetChanged.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public SelectSchoolLeftAdapter(Context context, List<String> list, int holderId) {
        super(context, list, holderId);
    }

    @Override
    public void bindItem(RecyclerViewHolder holder, String school, int position) {

        TextView itemSelectSchool = holder.findView(R.id.tv_select_school_item);
        itemSelectSchool.setText(school);
        itemSelectSchool.setGravity(Gravity.CENTER);
        // Bold is reset first because a recycled view may still carry it from a previously
        // selected row.
        itemSelectSchool.getPaint().setFakeBoldText(false);
        if (selectedPosition == position) {
            itemSelectSchool.getPaint().setFakeBoldText(true);
            itemSelectSchool.setBackgroundResource(R.color.color_FFFFFF);
        } else {
            itemSelectSchool.setBackground(null);
        }
    }
}
