/*
 * Supplies banner pages for an auto-flinging pager. createView builds a full-size, center-cropped
 * ImageView and stores the Context it is given. bindView fills that view with an entity's picture
 * and sets a click handler that routes to the entity's url through HomeRouter. The handler reads
 * the Context stored by createView, so createView has to run before any click can work.
 */
package com.zm.importmall.module.home.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zm.importmall.auxiliary.utils.ImageLoader;
import com.zm.importmall.auxiliary.widget.banner.AutoFlingPagerAdapter;
import com.zm.importmall.auxiliary.widget.listener.DebouncedClickListener;
import com.zm.importmall.module.home.api.HomeRouter;
import com.zm.importmall.module.home.entity.HomeCommonAPIEntity;

public class AutoFlingBannerAdapter extends AutoFlingPagerAdapter<HomeCommonAPIEntity> {

    /**
     * Set in createView and read by the click handlers attached in bindView; it is null until
     * createView has run.
     */
    private Context context;

    @Override
    public View createView(Context context) {
        this.context = context;
        ImageView imageView = new ImageView(context);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        imageView.setAdjustViewBounds(true);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setLayoutParams(params);
        return imageView;
    }

    @Override
    public void bindView(HomeCommonAPIEntity entity, View view, int position) {
        ImageView imageView = (ImageView) view;
        // Layout and scaling are applied again on every bind, with the same values as createView,
        // so the bound view is full-size and center-cropped even if its params changed after
        // creation.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        imageView.setAdjustViewBounds(true);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setLayoutParams(params);
        ImageLoader.loadRoundImage(entity.picture, imageView, 4);
        imageView.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onViewClicked(View v) {
                // The listener captures this bind's entity, so each page opens its own url.
                HomeRouter.openPage(context, entity.url);
            }
        });
    }

    @Override
    public String getTitle(int i) {
        // Every page gets an empty title.
        return "";
    }
}
