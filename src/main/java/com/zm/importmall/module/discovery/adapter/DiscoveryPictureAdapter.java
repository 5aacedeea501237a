/*
 * Binds each NewsThing's picture into a square image cell whose side is the pixel value given to
 * setImageSize.
 */
package com.zm.importmall.module.discovery.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zm.importmall.R;
import com.zm.importmall.auxiliary.base.AdapterItemHolder;
import com.zm.importmall.auxiliary.base.InflatingListAdapter;
import com.zm.importmall.auxiliary.utils.ImageLoader;
import com.zm.importmall.module.discovery.entity.NewsThing;

import java.util.List;

public class DiscoveryPictureAdapter extends InflatingListAdapter<NewsThing> {

	public void setImageSize(int imageSize) {
		this.imageSize = imageSize;
	}

	/**
	 * Defaults to 0, so setImageSize must be called before rows are bound or the images get zero
	 * width and height.
	 */
	private int imageSize;

	public DiscoveryPictureAdapter(Context context, List<NewsThing> datas, int itemLayoutId) {
		super(context, datas, itemLayoutId);
	}

	@Override
	public void bindItem(AdapterItemHolder holder, NewsThing thing, int position) {
		ImageView imageView = (ImageView) holder.findView(R.id.iv_discovery_item);
		// The cast needs the ImageView's parent in the item layout to be a LinearLayout.
		LinearLayout.LayoutParams params=(LinearLayout.LayoutParams)imageView.getLayoutParams();
		params.width=imageSize;
		params.height=imageSize;
		imageView.setLayoutParams(params);

		ImageLoader.loadImage(thing.picture,imageView);
	}

}
