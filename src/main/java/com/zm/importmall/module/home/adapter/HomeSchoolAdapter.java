/*
 * Binds each guide label to a rounded school picture sized from the screen width; no text is set
 * for these cells.
 */
package com.zm.importmall.module.home.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zm.importmall.R;
import com.zm.importmall.auxiliary.base.AdapterItemHolder;
import com.zm.importmall.auxiliary.base.InflatingListAdapter;
import com.zm.importmall.auxiliary.utils.ImageLoader;
import com.zm.importmall.auxiliary.utils.ScreenUtils;
import com.zm.importmall.module.home.entity.HomeCommonAPIEntity2;

import java.util.List;

/**
 * @Description 首页 推荐  学校 列表item 图片适配器
 */

public class HomeSchoolAdapter extends InflatingListAdapter<HomeCommonAPIEntity2> {

    /**
     * Kept for the screen-width lookup in bindItem.
     */
    private Context context;

    public HomeSchoolAdapter(Context con, List<HomeCommonAPIEntity2> items, int layout) {
        super(con, items, layout);
        this.context = con;
    }

    @Override
    public void bindItem(AdapterItemHolder holder, HomeCommonAPIEntity2 label, int position) {
        ImageView iv = (ImageView) holder.findView(R.id.home_recommend_school_item_iv);
        // Width and height are 80 and 65 out of 375 of the screen width, using integer division; a
        // 1080 px wide screen gives 230 by 187 px.
        iv.setLayoutParams(new RelativeLayout.LayoutParams(ScreenUtils.getScreenWidth(context) * 80 / 375, ScreenUtils.getScreenWidth(context) * 65 / 375));
        ImageLoader.loadRoundImage(label.guideLabelPic, iv, 4);
    }
}
