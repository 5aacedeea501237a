/*
 * Binds each NewsThing to a RecyclerView row showing author, avatar, time, title, brief, reply
 * count and like count, and lets the user toggle the like from the row. convert reads the item's
 * isLiked flag to pick the icon and colour. It then wires a click handler that calls
 * CommunityApi.sendLike. Only on success does it flip isLiked and likeNum on the same NewsThing,
 * so a later rebind shows the new state.
 */
package com.zm.importmall.module.discovery.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zm.importmall.R;
import com.zm.importmall.auxiliary.base.CommonRecyclerAdapter;
import com.zm.importmall.auxiliary.base.RecyclerViewHolder;
import com.zm.importmall.auxiliary.community.CommunityApi;
import com.zm.importmall.auxiliary.utils.ImageLoader;
import com.zm.importmall.auxiliary.widget.toast.ToastUtils;
import com.zm.importmall.module.discovery.entity.NewsThing;

import java.util.List;

public class HuoDongAdapter extends CommonRecyclerAdapter<NewsThing> {
	public HuoDongAdapter(Context context, List<NewsThing> datas, int itemLayoutId) {
		super(context, datas, itemLayoutId);
	}

	@Override
	public void bindItem(RecyclerViewHolder holder, NewsThing thing, int position) {

		ImageView userPhoto = (ImageView) holder.findView(R.id.iv_huo_dong_item_userPhoto);
		ImageView praiseImage = (ImageView) holder.findView(R.id.iv_huo_dong_item_praise);
		TextView userNameText = (TextView) holder.findView(R.id.tv_huo_dong_item_userName);
		TextView timeText = (TextView) holder.findView(R.id.tv_huo_dong_item_time);
		TextView titleText = (TextView) holder.findView(R.id.tv_huo_dong_item_title);
		TextView valueText = (TextView) holder.findView(R.id.tv_huo_dong_item_value);
		TextView commentText = (TextView) holder.findView(R.id.tv_huo_dong_item_comment);
		TextView praiseText = (TextView) holder.findView(R.id.tv_huo_dong_item_praise);
		View praiseLayout = holder.findView(R.id.ll_huo_dong_item_praise);

		// Counts are turned into text with + "" because an int passed to setText would be taken as
		// a resource id; for brief and userName the same concatenation turns a null into the text
		// "null".
		commentText.setText(thing.replyNum + "");
		praiseText.setText(thing.likeNum + "");
		valueText.setText(thing.brief + "");
		userNameText.setText(thing.userName + "");
		timeText.setText(thing.beforeTime);
		titleText.setText(thing.title);

		ImageLoader.loadCircleImage(thing.avatarPic, userPhoto, -1);

		// Only 1 counts as liked; any other value gets the grey icon and colour.
		if (thing.isLiked == 1) {
			praiseImage.setImageResource(R.mipmap.huodong_praise_y);
			praiseText.setTextColor(context.getResources().getColor(R.color.color_FF3D3D));
		} else {
			praiseImage.setImageResource(R.mipmap.huodong_praise_n);
			praiseText.setTextColor(context.getResources().getColor(R.color.color_999999));
		}

		praiseLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Only 1 and 0 are handled, so any other isLiked value makes the tap do nothing.
				if (thing.isLiked == 1) {//取消喜欢
					// The view stays disabled until a callback arrives, so repeat taps can't send
					// a second request; both success and failure re-enable it.
					view.setEnabled(false);
					// This branch passes 2 as the second argument and the other branch passes 1;
					// the topic id is sent as text.
					CommunityApi.sendLike(1, 2, thing.topicId + "",
							new CommunityApi.NewsListCallback() {
								@Override
								public void onSuccess(List<NewsThing> datas) {
									praiseImage.setImageResource(R.mipmap.huodong_praise_n);
									praiseText.setTextColor(context.getResources().getColor(R.color.color_999999));
									// Pre-decrement changes the stored count before it is shown,
									// e.g. likeNum 5 becomes 4 and 4 is displayed.
									praiseText.setText(--thing.likeNum + "");
									thing.isLiked = 0;
									view.setEnabled(true);
								}

								@Override
								public void onFailure(String message) {
									ToastUtils.showToast(message);
									view.setEnabled(true);
								}
							});
				} else if (thing.isLiked == 0) {
					view.setEnabled(false);
					CommunityApi.sendLike(1, 1, thing.topicId + "",
							new CommunityApi.NewsListCallback() {
								@Override
								public void onSuccess(List<NewsThing> datas) {
									praiseImage.setImageResource(R.mipmap.huodong_praise_y);
									praiseText.setTextColor(context.getResources().getColor(R.color.color_FF3D3D));
									// The like is applied to the item itself, so likeNum 5 becomes
									// and shows 6 and isLiked becomes 1.
									praiseText.setText(++thing.likeNum + "");
									thing.isLiked = 1;
									view.setEnabled(true);
								}

								@Override
								public void onFailure(String message) {
									ToastUtils.showToast(message);
									view.setEnabled(true);
								}
							});
				}
			}
		});
	}
}
