/*
 * Fills each grid cell from a home entity: its picture is loaded into the photo view through
 * ImageLoader.loadImageWithCorners, and its product name goes into the text view below it.
 */
package com.zm.importmall.module.user.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.zm.importmall.R;
import com.zm.importmall.auxiliary.base.AdapterItemHolder;
import com.zm.importmall.auxiliary.base.InflatingListAdapter;
import com.zm.importmall.auxiliary.utils.ImageLoader;
import com.zm.importmall.module.home.entity.HomeCommonAPIEntity;

import java.util.List;

public class GoodsGridAdapter extends InflatingListAdapter<HomeCommonAPIEntity> {

    private Context context;
    public GoodsGridAdapter(Context context, List<HomeCommonAPIEntity> list, int holderId) {
        super(context, list, holderId);
        this.context = context;
    }


    @Override
    public void bindItem(AdapterItemHolder holder, HomeCommonAPIEntity item, int position) {

        ImageView photo = (ImageView) holder.findView(R.id.iv_my_goods_item_photo);
        TextView name = (TextView) holder.findView(R.id.tv_goods_item_desc);

        ImageLoader.loadImageWithCorners(item.picture, photo, false, false, true, true,4);
        // Concatenating with an empty string turns a null productName into the text "null" instead
        // of passing null to setText.
        name.setText(item.productName + "");
    }
}
