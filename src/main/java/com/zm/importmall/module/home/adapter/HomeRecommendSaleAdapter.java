/*
 * Binds sale category tiles. The tile container takes the width set through setItemWidth and is
 * centered horizontally. The image is sized from the screen width, given 4dp side margins and
 * centered. The picture and the name shown come from the entity's label fields.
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
import com.zm.importmall.auxiliary.utils.ScreenUtils;
import com.zm.importmall.module.home.entity.HomeCommonAPIEntity2;

import java.util.List;

public class HomeRecommendSaleAdapter extends CommonRecyclerAdapter<HomeCommonAPIEntity2> {

    private Context context;
    /**
     * Pixel width for each tile. It is 0 until setItemWidth is called and is applied again on
     * every bind.
     */
    private int  itemWidth;


    public void setItemWidth(int itemWidth) {
        this.itemWidth = itemWidth;
    }

    public HomeRecommendSaleAdapter(Context context, List<HomeCommonAPIEntity2> list, int layout) {
        super(context, list, layout);
        this.context = context;
    }

    @Override
    public void bindItem(RecyclerViewHolder helper, HomeCommonAPIEntity2 item, int position) {
        View rl = (View)helper.findView(R.id.home_recommend_sale_item_rl);
        ImageView iv = (ImageView)helper.findView(R.id.home_recommend_sale_item_iv);
        TextView tv = (TextView)helper.findView(R.id.home_recommend_sale_item_tv);

        // The container's existing params are reused, so its parent must be a RelativeLayout for
        // this cast to hold; adding the same rule on each bind leaves the result unchanged.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)rl.getLayoutParams();
        layoutParams.width = itemWidth;
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        rl.setLayoutParams(layoutParams);

        // Uses a 78:85 ratio of a 375-wide design. On a 1080-pixel screen this is 224 by 244
        // pixels.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((ScreenUtils.getScreenWidth(context)*78/375), (ScreenUtils.getScreenWidth(context)*85/375));
        params.leftMargin = (int)context.getResources().getDimension(R.dimen.dimen_4dp);
        params.rightMargin = (int)context.getResources().getDimension(R.dimen.dimen_4dp);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        iv.setLayoutParams(params);
        ImageLoader.loadRoundImage(item.guideLabelPic, iv, 4);

        // A null name shows as the text "null" because of the string concatenation.
        tv.setText(""+item.guideLabelName);
    }


}
