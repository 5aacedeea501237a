/*
 * Shows one or more images full screen in a swipeable pager and closes when the close view is
 * tapped. onCreate reads the paths from the launching intent, preferring a string list extra named
 * "photo" and falling back to a single string extra with the same name. initPager then builds an
 * adapter that creates a zoomable view per page and loads its path with Glide. Each view is kept
 * in photoViews so destroyItem can remove the same view by position.
 */
package com.zm.importmall.module.discovery;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.zm.importmall.R;
import com.zm.importmall.auxiliary.base.BaseActivity;
import com.zm.importmall.auxiliary.widget.ui.ZoomImageView;

import java.util.ArrayList;
import java.util.List;

public class PhotoLook extends BaseActivity {

	/**
	 * Image paths, one per page; initPager closes the screen if this is still null after onCreate.
	 */
	private List<String> photoPaths;
	private ViewPager viewPager;
	/**
	 * Views created by the adapter, indexed by page position, so destroyItem can find the view it
	 * must remove.
	 */
	private ImageView[] photoViews;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_look);
		setStatusBarBackground(Color.TRANSPARENT);
		Intent intent = getIntent();
		try {
			photoPaths = intent.getStringArrayListExtra("photo");
			// A caller that sent a single path gets a one-element list, so the pager code handles
			// both cases the same way.
			if (photoPaths == null) {
				String path = intent.getStringExtra("photo");
				photoPaths = new ArrayList<>();
				photoPaths.add(path);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		viewPager = (ViewPager) findViewById(R.id.vp_photo_look);
		findViewById(R.id.iv_photo_look).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		initPager();
	}

	/**
	 * 设置图片翻页适配器
	 */
	protected void initPager() {
		// 没有图片时关闭页面
		if (photoPaths == null) {
			finish();
		} else {
			// Sized once to the path count, which getCount also reports, so every position the
			// pager asks for has a slot.
			photoViews = new ImageView[photoPaths.size()];
			viewPager.setAdapter(new PagerAdapter() {

				@Override
				public Object instantiateItem(ViewGroup container, final int position) {
					ZoomImageView imageView = new ZoomImageView(PhotoLook.this);
					imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
					// 加载图片
					Glide.with(PhotoLook.this).load(photoPaths.get(position)).into(imageView);
					container.addView(imageView);
					photoViews[position] = imageView;
					return imageView;
				}

				@Override
				public void destroyItem(ViewGroup container, int position, Object object) {
					container.removeView(photoViews[position]);
				}

				@Override
				public boolean isViewFromObject(View view, Object object) {
					// instantiateItem returns the view itself as the page key, so an identity
					// check is enough.
					return view == object;
				}

				@Override
				public int getCount() {
					return photoPaths.size();
				}
			});
		}
	}

}
