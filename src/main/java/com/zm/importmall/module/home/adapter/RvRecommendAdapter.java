/*
 * Binds recommended-product rows. Each row has a wide rounded image sized from the screen width,
 * the product name, an optional label, and a price block switched by showPrice. Every row except
 * the last shows a divider. That check uses the list reference kept from the constructor, so it
 * follows that list's current size.
 */
package com.zm.importmall.module.home.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zm.importmall.R;
import com.zm.importmall.auxiliary.base.CommonRecyclerAdapter;
import com.zm.importmall.auxiliary.base.RecyclerViewHolder;
import com.zm.importmall.auxiliary.utils.ImageLoader;
import com.zm.importmall.auxiliary.utils.ScreenUtils;
import com.zm.importmall.module.home.entity.HomeCommonAPIEntity;

import java.util.List;

public class RvRecommendAdapter extends CommonRecyclerAdapter<HomeCommonAPIEntity> {

    private Context context;
    /**
     * A value of 0 hides the price block on every row and any other value shows it; it defaults to
     * 0.
     */
    private int showPrice;
    private List<HomeCommonAPIEntity> mList;

    public void setShowPrice(int showPrice) {
        this.showPrice = showPrice;
    }

    public RvRecommendAdapter(Context context, List<HomeCommonAPIEntity> list, int layout) {
        super(context, list, layout);
        this.context = context;
        this.mList = list;
    }


    @Override
    public void bindItem(RecyclerViewHolder helper, HomeCommonAPIEntity item, int position) {
        LinearLayout llPrice = (LinearLayout) helper.findView(R.id.rv_recommend_item_price_ll);
        ImageView iv = (ImageView) helper.findView(R.id.rv_recommend_item_iv);
        TextView tv = (TextView) helper.findView(R.id.rv_recommend_item_tv);
        TextView tvTag = (TextView) helper.findView(R.id.rv_recommend_item_tag);
        TextView tvPriceNew = (TextView) helper.findView(R.id.rv_recommend_item_price);
        TextView tvPriceOld = (TextView) helper.findView(R.id.rv_recommend_item_old_price);
        View viewLine = helper.findView(R.id.rv_recommend_item_view);

        // Uses a 345:145 ratio of a 375-wide design. On a 1080-pixel screen this is 993 by 417
        // pixels.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((ScreenUtils.getScreenWidth(context)*345/375), (ScreenUtils.getScreenWidth(context)*145/375));
        params.topMargin = (int)context.getResources().getDimension(R.dimen.dimen_17dp);
        iv.setLayoutParams(params);
        ImageLoader.loadRoundImage(item.picture, iv, 4);

        tv.setText(""+item.productName);
        // Only the exact empty string hides the tag; a null label is shown as the text "null".
        tvTag.setText("".equals(item.label) ? "" : ""+item.label);
        tvTag.setVisibility("".equals(item.label) ? View.GONE : View.VISIBLE);


        llPrice.setVisibility( showPrice == 0 ? View.GONE: View.VISIBLE);

        // Prices are written even while the block is hidden, and a zero price is still shown.
        tvPriceNew.setText("¥" + item.discountPrice);
        tvPriceOld.setText("¥" + item.originalPrice);
        // setFlags replaces all paint flags, so anti-aliasing is switched back on by the next
        // line.
        tvPriceOld.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        tvPriceOld.getPaint().setAntiAlias(true);

        // In a 5-item list, only position 4 hides its divider.
        viewLine.setVisibility(position == mList.size() - 1 ? View.GONE : View.VISIBLE);


    }




}
