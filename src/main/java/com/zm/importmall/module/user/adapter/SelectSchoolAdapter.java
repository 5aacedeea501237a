/*
 * Binds school names into recycler rows, optionally centering the text and highlighting one row
 * with bold text and a white background.
 */
package com.zm.importmall.module.user.adapter;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.zm.importmall.R;
import com.zm.importmall.auxiliary.base.CommonRecyclerAdapter;
import com.zm.importmall.auxiliary.base.RecyclerViewHolder;
import com.zm.importmall.module.user.entity.School;

import java.util.List;

public class SelectSchoolAdapter extends CommonRecyclerAdapter<School> {
    /**
     * Starts at -1, which matches no position, and nothing here changes it, so every row takes the
     * else branch and has its background cleared.
     */
    private int selectedPosition = -1;

    private String gravityTag;

    public SelectSchoolAdapter(Context context, List<School> list, int holderId) {
        super(context, list, holderId);
    }

    @Override
    public void bindItem(RecyclerViewHolder holder, School school, int position) {

        TextView itemSelectSchool = holder.findView(R.id.tv_select_school_item);
        itemSelectSchool.setText(school.name);
        // Calling equals on the literal means a null gravityTag simply skips the centering.
        if ("left".equals(gravityTag)) {
            itemSelectSchool.setGravity(Gravity.CENTER);
        }
        if (selectedPosition == position) {
            itemSelectSchool.getPaint().setFakeBoldText(true);
            itemSelectSchool.setBackgroundResource(R.color.color_FFFFFF);
        } else {
           itemSelectSchool.setBackground(null);
        }
    }
}
