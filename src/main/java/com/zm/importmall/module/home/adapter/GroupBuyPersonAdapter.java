/*
 * Shows group-buy participants as a row of avatar slots. The constructor appends null entries to
 * the given list until it holds maxCount, and bindItem draws a placeholder image for each null and
 * a circular avatar for each url. Every slot is a fixed 38dp square with a 14dp top margin and the
 * configurable left margin, and only the first slot shows the founder label.
 */
package com.zm.importmall.module.home.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zm.importmall.R;
import com.zm.importmall.auxiliary.base.CommonRecyclerAdapter;
import com.zm.importmall.auxiliary.base.RecyclerViewHolder;
import com.zm.importmall.auxiliary.utils.ImageLoader;

import java.util.List;

/**
 * 购买成功后，拼团人员的展示
 */
public class GroupBuyPersonAdapter extends CommonRecyclerAdapter<String> {

    private Context context;
    /**
     * Target slot count. For example, 2 persons with maxCount 5 get 3 nulls appended, giving 5
     * rows; a list already at or above maxCount is left unchanged.
     */
    private int maxCount;
    private int leftMargin = 0;
    private List<String> persons;


    /**
     * Read in bindItem, so a new value applies only to rows bound afterwards.
     */
    public void setLeftMargin(int leftMargin) {
        this.leftMargin = leftMargin;
    }

    public GroupBuyPersonAdapter(Context context, List<String> list, int layout, int maxCount) {
        super(context, list, layout);
        this.context = context;
        this.maxCount = maxCount;
        this.persons = list;
        // pad with empty slots up to maxCount
        if(list.size() < maxCount){
            int emptySlots = maxCount - list.size();
            for(int i=0;i<emptySlots;i++){
                // This adds to the list object that was passed in, so that list must be mutable,
                // and the caller sees the added nulls as well.
                list.add(null);
            }
        }
    }


    @Override
    public void bindItem(RecyclerViewHolder helper, String item, int position) {
        RelativeLayout layout = (RelativeLayout)helper.findView(R.id.group_buy_person_item_ll);
        ImageView iv = (ImageView) helper.findView(R.id.group_buy_person_item_iv);
        TextView tvFounder = (TextView) helper.findView(R.id.group_buy_person_item_tv);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) context.getResources().getDimension(R.dimen.dimen_38dp), (int)context.getResources().getDimension(R.dimen.dimen_38dp));
        params.topMargin = (int)context.getResources().getDimension(R.dimen.dimen_14dp);
        params.leftMargin = leftMargin;
        layout.setLayoutParams(params);

        // Position 0 always shows the founder label, whatever it holds, including a null
        // placeholder slot.
        tvFounder.setVisibility(position ==0 ? View.VISIBLE:View.GONE);
        if(item == null){
            iv.setImageResource(R.mipmap.iv_group_pay_success_no_persion);
        }else{
            ImageLoader.loadCircleImage(item, iv, null);
        }

    }


}
