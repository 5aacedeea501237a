/*
 * Binds a row of small circular avatars for the community detail screen, sizing each square to
 * 54/750 of the screen width with a 5dp right margin.
 */
package com.zm.importmall.module.home.adapter;

import android.content.Context;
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
public class HomeCommunityDetailIconPhotoAdapter extends CommonRecyclerAdapter<String> {

    private Context context;

    public HomeCommunityDetailIconPhotoAdapter(Context context, List<String> list, int layout) {
        super(context, list, layout);
        this.context = context;
    }

    @Override
    public void bindItem(RecyclerViewHolder helper, String item, int position) {
        ImageView iv = (ImageView) helper.findView(R.id.home_community_detail_icon_photo_item_iv);
        // Both sides scale with the screen width. On a 1080-pixel screen, 1080*54/750 gives 77
        // pixels after integer division.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ScreenUtils.getScreenWidth(context)*54/750, ScreenUtils.getScreenWidth(context)*54/750);
        params.rightMargin = (int) context.getResources().getDimension(R.dimen.dimen_5dp);
        iv.setLayoutParams(params);
        ImageLoader.loadCircleImage(item, iv, null);
    }


}
