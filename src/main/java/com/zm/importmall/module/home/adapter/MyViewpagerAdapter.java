/*
 * Feeds a ViewPager a practically endless run of image pages. It reports Integer.MAX_VALUE pages
 * and maps each position onto the list with a modulo. Each page is a new ImageView whose click
 * opens the mapped entity's url, and destroyItem removes that view from the container again.
 */
package com.zm.importmall.module.home.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zm.importmall.auxiliary.utils.ImageLoader;
import com.zm.importmall.module.home.api.HomeRouter;
import com.zm.importmall.module.home.entity.HomeCommonAPIEntity;

import java.util.List;

public class MyViewpagerAdapter extends PagerAdapter {

    private Context context;
    private List<HomeCommonAPIEntity> items;

    public MyViewpagerAdapter(List<HomeCommonAPIEntity> items, Context context){
        this.context=context;
        this.items=items;
    }

    @Override
    public int getCount() {
        // endless paging; positions wrap around the item list
        return Integer.MAX_VALUE;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // Each page's key object is its view itself, so an identity comparison is enough.
        return view==o;
    }
    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        ImageView img=new ImageView(context);
        // With 3 items, position 7 shows items[7 % 3], which is items[1]. The list must hold at
        // least one item because its size is the divisor.
        ImageLoader.loadRoundImage(items.get(position % items.size()).picture, img, 4);
        container.addView(img);
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The index is worked out again when the page is clicked, so it follows the list's
                // contents at that moment.
                HomeRouter.openPage(context, items.get(position % items.size()).url);
            }
        });
        return img;
    }
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

        container.removeView((View)object);

    }
}
