/*
 * Binds each guide label to a grid cell that shows the label's picture with rounded corners and
 * its name below, with the square picture sized from the screen width.
 */
package com.zm.importmall.module.home.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zm.importmall.R;
import com.zm.importmall.auxiliary.base.AdapterItemHolder;
import com.zm.importmall.auxiliary.base.InflatingListAdapter;
import com.zm.importmall.auxiliary.utils.ImageLoader;
import com.zm.importmall.auxiliary.utils.ScreenUtils;
import com.zm.importmall.module.home.entity.HomeCommonAPIEntity2;

import java.util.List;

public class HomeClassifyAdapter extends InflatingListAdapter<HomeCommonAPIEntity2> {
    /**
     * Kept for the screen-width lookup in bindItem.
     */
    private Context context;

    public HomeClassifyAdapter(Context con, List<HomeCommonAPIEntity2> items, int layout) {
        super(con, items, layout);
        this.context = con;
    }

    @Override
    public void bindItem(AdapterItemHolder holder, HomeCommonAPIEntity2 label, int position) {
        ImageView iv = (ImageView) holder.findView(R.id.home_recommend_classify_item_iv);
        TextView tv = (TextView) holder.findView(R.id.home_recommend_classify_item_tv);
        // The side is 60/375 of the screen width, using integer division; on a 1080 px wide screen
        // 1080*60/375 gives 172 px.
        iv.setLayoutParams(new RelativeLayout.LayoutParams(ScreenUtils.getScreenWidth(context) * 60 / 375, ScreenUtils.getScreenWidth(context) * 60 / 375));
        ImageLoader.loadRoundImage(label.guideLabelPic, iv, 4);
        tv.setText("" + label.guideLabelName);
    }
}
