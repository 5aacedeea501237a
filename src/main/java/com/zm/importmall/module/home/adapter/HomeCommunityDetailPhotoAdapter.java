/*
 * Binds a strip of photo thumbnails for community detail. The cell at selectedPosition (the first
 * one by default) gets a red outlined background, and the others get plain white. Each cell is one
 * sixth of the screen width once a 60/750 margin is removed. The thumbnail and its overlay are
 * squares of 106/750 of the screen width, and the overlay is hidden on every bind.
 */
package com.zm.importmall.module.home.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zm.importmall.R;
import com.zm.importmall.auxiliary.base.CommonRecyclerAdapter;
import com.zm.importmall.auxiliary.base.RecyclerViewHolder;
import com.zm.importmall.auxiliary.utils.ImageLoader;
import com.zm.importmall.auxiliary.utils.ScreenUtils;

import java.util.List;

/**
 * 社区详情
 */
public class HomeCommunityDetailPhotoAdapter extends CommonRecyclerAdapter<String> {

    private Context context;
    /**
     * Starts at 0, so the first photo is highlighted; the setter does not redraw rows, so the
     * caller must refresh the list after changing it.
     */
    private int selectedPosition = 0;

    public HomeCommunityDetailPhotoAdapter(Context context, List<String> list, int layout) {
        super(context, list, layout);
        this.context = context;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public int getSelectedPosition() {
        return this.selectedPosition;
    }

    @Override
    public void bindItem(RecyclerViewHolder helper, String item, int position) {

        View ll = helper.findView(R.id.home_community_detail_photo_item_rl);
        View viewBg = helper.findView(R.id.home_community_detail_photo_item_rl_bg);
        View view = helper.findView(R.id.home_community_detail_photo_item_rl2);
        ImageView iv = (ImageView) helper.findView(R.id.home_community_detail_photo_item_iv);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)ll.getLayoutParams();
        // On a 750-pixel screen this is (750 - 750*60/750)/6 = (750 - 60)/6 = 115 pixels per cell.
        layoutParams.width = (ScreenUtils.getScreenWidth(context)- ScreenUtils.getScreenWidth(context)*60/750)/6;
        ll.setLayoutParams(layoutParams);

        viewBg.setBackgroundResource(selectedPosition == position ? R.drawable.shape_bg_small_online_red3 : R.color.color_FFFFFF);


        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ScreenUtils.getScreenWidth(context)*106/750, ScreenUtils.getScreenWidth(context)*106/750);
        // A separate params object is made for the overlay, so the two views never share one
        // LayoutParams instance.
        RelativeLayout.LayoutParams overlayParams = new RelativeLayout.LayoutParams(ScreenUtils.getScreenWidth(context)*106/750, ScreenUtils.getScreenWidth(context)*106/750);

        iv.setLayoutParams(params);
        view.setLayoutParams(overlayParams);
        view.setVisibility(View.GONE);
        ImageLoader.loadRoundImage(item, iv, 4);
    }


}
