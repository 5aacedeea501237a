/*
 * Shows a paged three-column grid of post pictures from CommunityApi and opens a detail screen for
 * the tapped post. The "desc" extra labels the title bar and also picks the list category passed
 * to getNewsList. Pull-to-refresh resets pageIndex to 1, load-more increments it, and loadPosts
 * replaces the list on page 1 or appends otherwise. The last tapped position is kept so that like
 * events posted on EventBus while a detail screen is open can update that post's like count and
 * state.
 */
package com.zm.importmall.module.discovery;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;
import com.zm.importmall.R;
import com.zm.importmall.auxiliary.base.AdapterItemHolder;
import com.zm.importmall.auxiliary.base.BaseActivity;
import com.zm.importmall.auxiliary.base.InflatingListAdapter;
import com.zm.importmall.auxiliary.community.CommunityApi;
import com.zm.importmall.auxiliary.utils.ImageLoader;
import com.zm.importmall.auxiliary.utils.ScreenUtils;
import com.zm.importmall.auxiliary.widget.toast.ToastUtils;
import com.zm.importmall.auxiliary.widget.ui.TitleBar;
import com.zm.importmall.entrance.ApplicationEntrance;
import com.zm.importmall.module.discovery.entity.EventHuoDong;
import com.zm.importmall.module.discovery.entity.NewsThing;
import com.zm.importmall.module.home.HomeCommunityDetailActivity;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class PostListActivity extends BaseActivity {
	private TitleBar titleBar;
	// 标题
	private String title;
	// 新闻帖子列表
	private List<NewsThing> newsList;
	// 分页
	private int pageIndex = 1;

	// 刷新控件
	private SmartRefreshLayout refreshLayout;
	// 展示数据列表的控件
	private GridView gridView;
	// 数据源适配器
	private InflatingListAdapter<NewsThing> adapter;

	// item尺寸
	private int itemSize = 0;
	// 上次点击的位置
	private int selectedPosition = -1;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_discovery_post_list);
		title = getIntent().getStringExtra("desc");
		titleBar = (TitleBar) findViewById(R.id.titlebar);
		titleBar.setTitle(title);
		// 初始化控件
		gridView = (GridView) findViewById(R.id.gv_all_order);
		// 初始化数据源
		newsList = new ArrayList<>();
		// Three columns share the screen width minus 6dp of spacing, e.g. a 1080px screen where
		// 6dp is 18px gives (1080 - 18) / 3 = 354px per square cell.
		itemSize = (ScreenUtils.getScreenWidth(ApplicationEntrance.getInstance()) - ScreenUtils.dp2px(ApplicationEntrance.getInstance(), 6.0f)) / 3;
		adapter = new InflatingListAdapter<NewsThing>(this, newsList, R.layout.activity_discovery_post_list_item) {
			@Override
			public void bindItem(AdapterItemHolder holder, NewsThing thing, int position) {
				// 照片
				ImageView photoIV = (ImageView) holder.findView(R.id.iv_post_list_item_photo);
				// The cast requires the photo view's parent in the item layout to be a
				// LinearLayout.
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) photoIV.getLayoutParams();
				params.width = itemSize;
				params.height = itemSize;
				photoIV.setLayoutParams(params);

				ImageLoader.loadImage(thing.picture, photoIV);
			}
		};
		// 与数据源匹配
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Remembered so onEventMainThread knows which post a later like event refers to;
				// it stays -1 until the first tap.
				selectedPosition = position;
				NewsThing newsThing = newsList.get(position);
				// Types 1 and 2 open HuoDongDetailsActivity; every other type falls to default and
				// opens HomeCommunityDetailActivity. Both pass topicId as a string.
				switch (newsThing.type) {
					default:
							Intent intent = new Intent(getApplicationContext(), HomeCommunityDetailActivity.class);
							intent.putExtra("topicId", newsThing.topicId+"");
							startActivity(intent);

						break;
					case 1:
					case 2:
						Intent detailIntent = new Intent(getApplicationContext(), HuoDongDetailsActivity.class);
						detailIntent.putExtra("topicId", newsThing.topicId+"");
						startActivity(detailIntent);
						break;
				}

			}
		});

		refreshLayout = (SmartRefreshLayout) findViewById(R.id.smart_refresh_ly);
		refreshLayout.setOnRefreshLoadmoreListener(createRefreshListener());
		loadPosts();

		// Registered here and unregistered in onDestroy, so like events reach this screen only
		// while it exists.
		EventBus.getDefault().register(this);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Called by EventBus on the main thread. "Like0" lowers likeNum by one and clears isLiked, and
	 * "Like1" raises it and sets isLiked. Both change only the last tapped post, and only while
	 * its index is still inside the list.
	 */
	public void onEventMainThread(EventHuoDong event) {
		if ("Like0".equals(event.message)) {
			if (newsList.size() > selectedPosition && selectedPosition != -1) {
				NewsThing newsThing=newsList.get(selectedPosition);
				newsThing.likeNum=newsThing.likeNum-1;
				newsThing.isLiked=0;
			}
			adapter.notifyDataSetChanged();

		} else if ("Like1".equals(event.message)) {

			if (newsList.size() > selectedPosition && selectedPosition != -1) {
				NewsThing newsThing=newsList.get(selectedPosition);
				newsThing.likeNum=newsThing.likeNum+1;
				newsThing.isLiked=1;
			}
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 加载当前页的帖子列表
	 */
	public void loadPosts() {
		// Category is 3 when the title is the literal 最新 and 4 otherwise; each page holds 20
		// posts, and pageIndex is 1-based.
		CommunityApi.getNewsList("最新".equals(title) ? 3 : 4, pageIndex, 20, new CommunityApi.NewsListCallback() {
			@Override
			public void onSuccess(List<NewsThing> newsThings) {
				// Page 1 means a first load or a refresh, so the old posts are dropped before the
				// new ones are added.
				if (pageIndex == 1) {
					newsList.clear();
				}
				newsList.addAll(newsThings);
				adapter.notifyDataSetChanged();
				// Both finish calls run because the callback cannot tell whether a refresh or a
				// load-more started it.
				refreshLayout.finishRefresh();
				refreshLayout.finishLoadmore();
			}

			@Override
			public void onFailure(String message) {
				// Undoes the increment from onLoadmore so the next load-more asks for the same
				// page again; page 1 is never lowered.
				if (pageIndex > 1) {
					pageIndex--;
				}
				ToastUtils.showToast(message);
				refreshLayout.finishRefresh();
				refreshLayout.finishLoadmore();
			}
		});

	}

	public OnRefreshLoadmoreListener createRefreshListener() {
		return new OnRefreshLoadmoreListener() {
			public void onRefresh(RefreshLayout refreshLayout) {
				// The reload is posted 1000 ms later on the grid's message queue rather than run
				// at once.
				gridView.postDelayed(new Runnable() {
					public void run() {
						pageIndex = 1;
						loadPosts();
					}
				}, 1000l);
			}

			public void onLoadmore(RefreshLayout refreshLayout) {
				gridView.postDelayed(new Runnable() {
					public void run() {
						pageIndex++;
						loadPosts();
					}
				}, 1000l);
			}
		};
	}
}
