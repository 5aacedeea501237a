/*
 * Binds each photo url of a post into a rounded grid cell, and chooses the cell size from how many
 * photos the list holds. The size buckets match the column count that HomeCommunityAdapter sets on
 * the grid.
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

import java.util.List;

/**
 * 首页 社区 item 图片适配器
 */

public class PhotoGridAdapter extends InflatingListAdapter<String> {
    private Context context;
    /**
     * The same list that is passed to super; its size, not the position, decides the size of every
     * cell.
     */
    private List<String> photos;

    public PhotoGridAdapter(Context con, List<String> photos, int layout) {
        super(con, photos, layout);
        this.context = con;
        this.photos = photos;
    }

    @Override
    public void bindItem(AdapterItemHolder holder, String photo, int position) {
        ImageView iv = (ImageView) holder.findView(R.id.home_community_gv_item_iv);
        // Sizes are in 750ths of the screen width. On a 1080 px screen, one photo gives 993 by 460
        // px, two or four give 486 by 460 px, and any other count gives a 319 px square.
        if (photos.size() == 1) {
            iv.setLayoutParams(new RelativeLayout.LayoutParams(ScreenUtils.getScreenWidth(context) * 690 / 750, ScreenUtils.getScreenWidth(context) * 320 / 750));
        } else if (photos.size() == 2 || photos.size() == 4) {
            iv.setLayoutParams(new RelativeLayout.LayoutParams(ScreenUtils.getScreenWidth(context) * 338 / 750, ScreenUtils.getScreenWidth(context) * 320 / 750));
        } else {
            iv.setLayoutParams(new RelativeLayout.LayoutParams(ScreenUtils.getScreenWidth(context) * 222 / 750, ScreenUtils.getScreenWidth(context) * 222 / 750));
        }
        ImageLoader.loadRoundImage(photo, iv, 4);
    }
}
