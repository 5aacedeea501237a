/*
 * Lets the user pick up to nine device images in a four-column grid and hands the picks on when
 * confirm is tapped. The caller names itself in the "Class" extra. From SendPostActivity, earlier
 * picks arrive in "list" and are preselected, and confirm returns the selection with result code
 * 18. From AddPostActivity, confirm starts SendPostActivity with the selection. selectedPhotos is
 * the shared state: each tap adds or removes a path, then the button text and the whole grid are
 * refreshed.
 */
package com.zm.importmall.module.discovery;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zm.importmall.R;
import com.zm.importmall.auxiliary.base.BaseActivity;
import com.zm.importmall.auxiliary.base.CommonRecyclerAdapter;
import com.zm.importmall.auxiliary.base.RecyclerViewHolder;
import com.zm.importmall.auxiliary.utils.ImageLoader;
import com.zm.importmall.auxiliary.utils.ScreenUtils;
import com.zm.importmall.auxiliary.widget.toast.ToastUtils;
import com.zm.importmall.entrance.ApplicationEntrance;

import java.util.ArrayList;
import java.util.List;

public class SelectPhotoActivity extends BaseActivity implements View.OnClickListener {

	// 上个页面的类名
	private String fromClass;
	// 选择照片的布局
	private RecyclerView recyclerView;
	// 选择照片的数据源
	private List<String> photoList;
	// 选择照片的适配器
	private CommonRecyclerAdapter<String> photoAdapter;
	// 选择的照片列表
	private ArrayList<String> selectedPhotos;
	// 确定按钮
	private TextView confirmButton;

	// item尺寸
	private int itemSize = 0;
	// 最多选择
	private int maxSelect = 9;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_discover_send_post_select_photo);
		// An ArrayList, so it can go straight into intent extras; paths are kept in tap order.
		selectedPhotos = new ArrayList<>();

		// Only "AddPostActivity" and "SendPostActivity" lead to an action on confirm; any other
		// value makes confirm just close the screen.
		fromClass = getIntent().getStringExtra("Class");
		// True only when the caller is SendPostActivity, whose earlier picks are restored as
		// selected.
		if (!"AddPostActivity".equals(fromClass) && "SendPostActivity".equals(fromClass)) {
			// 跳转过来的
			selectedPhotos.addAll(getIntent().getStringArrayListExtra("list"));
		}

		initViews();
	}

	/**
	 * 初始化控件并加载相册图片
	 */
	private void initViews() {
		confirmButton = (TextView) findViewById(R.id.tv_send_post_select_photo_ok);
		confirmButton.setOnClickListener(this);
		updateConfirmText();
		recyclerView = (RecyclerView) findViewById(R.id.rlv_send_post_select_photo);

		// 创建布局管理器
		GridLayoutManager manager = new GridLayoutManager(getApplicationContext(), 4);
		recyclerView.setLayoutManager(manager);

		// 数据源
		photoList = new ArrayList<>();
		try {
			// Queries all external images, newest taken first; each row's DATA column holds the
			// file path. Any failure here leaves the grid empty.
			Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null,
					null, null, MediaStore.Images.Media.DATE_TAKEN + " DESC");
			while (cursor.moveToNext()) {
				// 获取图片的路径
				String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
				// 将图片的路径添加到集合当中
				photoList.add(path);
			}
			cursor.close();
		}
		catch (Exception e) {
		}

		// Four columns share the screen width minus 10dp, e.g. 1080px with 10dp as 30px gives
		// (1080 - 30) / 4 = 262px per cell.
		itemSize = (ScreenUtils.getScreenWidth(ApplicationEntrance.getInstance()) - ScreenUtils.dp2px(ApplicationEntrance.getInstance(), 10f)) / 4;

		// 创建适配器
		photoAdapter = new CommonRecyclerAdapter<String>(getApplicationContext(), photoList, R.layout.activity_discover_select_photo_item) {
			@Override
			public void bindItem(RecyclerViewHolder holder, final String path, int position) {
				View itemFrame = holder.findView(R.id.fl_select_photo_item);
				ImageView photoImage = (ImageView) holder.findView(R.id.iv_select_photo_item_photo);
				holder.findView(R.id.view_select_photo_item_bg);
				final View maskBtn = holder.findView(R.id.fl_select_photo_item_select);
				final View numView = holder.findView(R.id.tv_select_photo_item_number);


				// 设置宽度
				ViewGroup.LayoutParams params = itemFrame.getLayoutParams();
				params.width = itemSize;
				params.height = itemSize;
				itemFrame.setLayoutParams(params);
				// The number view serves as the selected marker and is set on every bind, so a
				// recycled cell never keeps an old state.
				if (selectedPhotos.indexOf(path) != -1) {
					numView.setVisibility(View.VISIBLE);
				} else {
					numView.setVisibility(View.GONE);
				}

				// 展示图片
				ImageLoader.loadImage(path, photoImage);
				// 点击事件
				maskBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The marker's visibility, set during bind, decides whether this tap
						// deselects or selects.
						if (numView.getVisibility() == View.VISIBLE) {
							// 移除掉这张图片
							selectedPhotos.remove(path);
						} else {
							// 添加这张图片
							if (selectedPhotos.size() >= maxSelect) {
								// Once maxSelect (9) photos are picked, a further add is refused
								// with a toast and nothing is refreshed.
								ToastUtils.showToast("最多可选" + maxSelect + "张照片");
								return;
							}
							selectedPhotos.add(path);
						}
						updateConfirmText();
						// A full refresh keeps every cell's marker in step with selectedPhotos.
						photoAdapter.notifyDataSetChanged();
					}
				});
			}
		};

		// 绑定适配器
		recyclerView.setAdapter(photoAdapter);
	}

	/**
	 * 更新确认按钮的文字
	 */
	private void updateConfirmText() {
		if (selectedPhotos.size() > 0) {
			confirmButton.setText("确定(" + selectedPhotos.size() + ")");
		} else {
			confirmButton.setText("确定");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_send_post_select_photo_ok:
			// 确定
			// 判断跳转的类型
			if ("AddPostActivity".equals(fromClass)) {
				// 打开发帖页面
				Intent intent = new Intent(getApplicationContext(), SendPostActivity.class);
				intent.putExtra("Class", "SelectPhotoActivity");
				intent.putExtra("list", selectedPhotos);
				startActivity(intent);
			} else if ("SendPostActivity".equals(fromClass)) {
				// 返回选择结果
				Intent intent = new Intent();
				intent.putExtra("list", selectedPhotos);
				// Result code 18 and the selection are delivered back to SendPostActivity when
				// this screen finishes.
				setResult(18, intent);
			}
			// 关闭当前页面
			finish();
			break;
		}
	}
}
