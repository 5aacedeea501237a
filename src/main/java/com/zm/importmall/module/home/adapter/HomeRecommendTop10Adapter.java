/*
 * Binds a list of top-ranked images, loading each entity's picture with a corner argument of 10,
 * larger than the 4 that the other adapters here pass.
 */
package com.zm.importmall.module.home.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.zm.importmall.R;
import com.zm.importmall.auxiliary.base.CommonRecyclerAdapter;
import com.zm.importmall.auxiliary.base.RecyclerViewHolder;
import com.zm.importmall.auxiliary.utils.ImageLoader;
import com.zm.importmall.module.home.entity.HomeCommonAPIEntity;

import java.util.List;

public class HomeRecommendTop10Adapter extends CommonRecyclerAdapter<HomeCommonAPIEntity> {


    /**
     * The context is only handed to the base class and is not kept.
     */
    public HomeRecommendTop10Adapter(Context context, List<HomeCommonAPIEntity> list, int layout) {
        super(context, list, layout);
    }


    @Override
    public void bindItem(RecyclerViewHolder helper, final HomeCommonAPIEntity item, int position) {

        ImageView iv = (ImageView) helper.findView(R.id.iv_recommend_top10_item);
        ImageLoader.loadRoundImage(item.picture, iv, 10);

    }




}
