/*
 * Binds new-goods cards whose extra text depends on a mode. Each card gets a rounded image sized
 * from the screen width and the product name. The price and label views are then all hidden, and
 * are shown again only where the mode allows it and the data is present. Mode 0 shows prices, 1
 * shows the label and 2 shows both; any other value leaves only the image and name.
 */
package com.zm.importmall.module.home.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zm.importmall.R;
import com.zm.importmall.auxiliary.base.CommonRecyclerAdapter;
import com.zm.importmall.auxiliary.base.RecyclerViewHolder;
import com.zm.importmall.auxiliary.utils.ImageLoader;
import com.zm.importmall.auxiliary.utils.ScreenUtils;
import com.zm.importmall.module.home.entity.HomeCommonAPIEntity;

import java.util.List;

public class HomeRecommendNewGoodsAdapter extends CommonRecyclerAdapter<HomeCommonAPIEntity> {

    private Context context;
    /**
     * Defaults to 0 (prices only); it is read during each bind, so a change appears only on rows
     * bound afterwards.
     */
    private int mode;


    public void setMode(int mode) {
        this.mode = mode;
    }

    public HomeRecommendNewGoodsAdapter(Context context, List<HomeCommonAPIEntity> list, int layout) {
        super(context, list, layout);
        this.context = context;
    }


    @Override
    public void bindItem(RecyclerViewHolder helper, HomeCommonAPIEntity item, int position) {
        ImageView iv = (ImageView) helper.findView(R.id.home_recommend_new_goods_item_iv);
        TextView tvName = (TextView) helper.findView(R.id.home_recommend_new_goods_item_tv);
        TextView tvTag = (TextView) helper.findView(R.id.home_recommend_new_goods_item_tag);
        TextView tvPriceNew = (TextView) helper.findView(R.id.home_recommend_new_goods_item_newPrice);
        TextView tvPriceOld = (TextView) helper.findView(R.id.home_recommend_new_goods_item_oldPrice);

        // Uses a 150:72 ratio of a 375-wide design. On a 1080-pixel screen the image is 432 by 207
        // pixels.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((ScreenUtils.getScreenWidth(context)*150/375), (ScreenUtils.getScreenWidth(context)*72/375));
        params.topMargin = (int)context.getResources().getDimension(R.dimen.dimen_14dp);
        iv.setLayoutParams(params);
        ImageLoader.loadRoundImage(item.picture, iv, 4);

        tvName.setText(""+item.productName);
        // Hiding all three first matters because rows are recycled: a view shown for an earlier
        // item would otherwise stay visible for this one.
        tvPriceNew.setVisibility(View.GONE);
        tvPriceOld.setVisibility(View.GONE);
        tvTag.setVisibility(View.GONE);


        // mode 0: prices, 1: label, 2: prices and label
        if(mode == 0){
            // A price of zero or less counts as absent, and its view stays hidden.
            if(item.discountPrice > 0){
                tvPriceNew.setVisibility(View.VISIBLE);
                tvPriceNew.setText("¥" + item.discountPrice);
            }
            if(item.originalPrice > 0){
                tvPriceOld.setVisibility(View.VISIBLE);
                tvPriceOld.setText("¥" + item.originalPrice);
                // setFlags replaces every paint flag with strike-through alone, so any other flag
                // set on this paint is cleared.
                tvPriceOld.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            }
        }else if(mode == 1){
            // TextUtils.isEmpty treats both null and empty labels as missing.
            if(!TextUtils.isEmpty(item.label)){
                tvTag.setVisibility(View.VISIBLE);
                tvTag.setText(""+item.label);
            }
        }else if(mode == 2){
            if(item.discountPrice > 0){
                tvPriceNew.setVisibility(View.VISIBLE);
                tvPriceNew.setText("¥" + item.discountPrice);
            }
            if(item.originalPrice > 0){
                tvPriceOld.setVisibility(View.VISIBLE);
                tvPriceOld.setText("¥" + item.originalPrice);
                tvPriceOld.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            }
            if(!TextUtils.isEmpty(item.label)){
                tvTag.setVisibility(View.VISIBLE);
                tvTag.setText(""+item.label);
            }
        }

    }

}
