/*
 * Binds a horizontal list of promotional images, loading each entity's picture as a rounded image
 * with corner argument 4. This adapter does no sizing and handles no clicks.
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

public class HomeRecommendHandSlideAdapter extends CommonRecyclerAdapter<HomeCommonAPIEntity> {

    /**
     * The context is only handed to the base class; this adapter keeps no reference to it.
     */
    public HomeRecommendHandSlideAdapter(Context context, List<HomeCommonAPIEntity> list, int layout) {
        super(context, list, layout);
    }

    @Override
    public void bindItem(RecyclerViewHolder helper, final HomeCommonAPIEntity item, int position) {

        ImageView iv = (ImageView) helper.findView(R.id.iv_recommend_handslide_item);
        ImageLoader.loadRoundImage(item.picture, iv, 4);

    }
}
