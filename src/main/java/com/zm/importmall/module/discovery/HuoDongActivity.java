/*
 * Shows a paged list of NewsThing items fetched with CommunityApi.getNewsList. Pull-down and
 * load-more on the SmartRefreshLayout both go through loadNews, and they share the page
 * field. Tapping a row remembers its position and opens HuoDongDetailsActivity for that row's
 * topicId. EventHuoDong messages from that screen then change the like or reply counts of the
 * remembered row in place. The activity registers with EventBus in onCreate and unregisters in
 * onDestroy, so events only arrive while it exists.
 */
package com.zm.importmall.module.discovery;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;
import com.zm.importmall.R;
import com.zm.importmall.auxiliary.base.BaseActivity;
import com.zm.importmall.auxiliary.base.ItemClickListener;
import com.zm.importmall.auxiliary.community.CommunityApi;
import com.zm.importmall.auxiliary.utils.ScreenUtils;
import com.zm.importmall.auxiliary.widget.toast.ToastUtils;
import com.zm.importmall.auxiliary.widget.ui.TitleBar;
import com.zm.importmall.module.discovery.adapter.HuoDongAdapter;
import com.zm.importmall.module.discovery.entity.EventHuoDong;
import com.zm.importmall.module.discovery.entity.NewsThing;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class HuoDongActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private List<NewsThing> newsList;
    private HuoDongAdapter adapter;
    private SmartRefreshLayout refreshLayout;
    /**
     * 1-based page number for the next request. The refresh override resets it to 1, the load-more
     * override increments it, and onFailure rolls it back.
     */
    private int page = 1;
    private View lineView;
    private String title;//标题
    private TitleBar titleBar;
    /**
     * Position of the last tapped row, or -1 before any tap. onEventMainThread uses it to decide
     * which row an incoming event updates.
     */
    private int clickedPosition = -1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_all_order);

        // The "desc" extra is both the title bar text and the value loadNews uses to
        // choose newsType.
        title = getIntent().getStringExtra("desc");

        lineView = findViewById(R.id.view_line);
        ViewGroup.LayoutParams layoutParams = lineView.getLayoutParams();
        layoutParams.height = ScreenUtils.dpToPx(getApplicationContext(), 10.0F);
        // The divider spans the full width and is 10dp tall.
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lineView.setLayoutParams(layoutParams);
        lineView.setBackgroundResource(R.color.color_F8F8F8);

        titleBar = (TitleBar) findViewById(R.id.titlebar);
        titleBar.setTitle(title);

        recyclerView = (RecyclerView) findViewById(R.id.rlv_all_order);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));

        newsList = new ArrayList<NewsThing>();
        // The adapter gets the same list instance, so changes made to newsList appear after
        // notifyDataSetChanged.
        adapter = new HuoDongAdapter(getApplicationContext(), newsList, R.layout.activity_discover_huo_dong_item);
        recyclerView.setAdapter(adapter);

        adapter.setRecyclerOnIntemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                clickedPosition = position;
                Intent intent = new Intent(getApplicationContext(), HuoDongDetailsActivity.class);
                // The numeric topicId is concatenated with "" because the details screen reads it
                // back with getStringExtra("topicId").
                intent.putExtra("topicId", newsList.get(position).topicId + "");
                startActivity(intent);
            }
        });

        refreshLayout = (SmartRefreshLayout) findViewById(R.id.smart_refresh_ly);
        refreshLayout.setOnRefreshLoadmoreListener(createRefreshListener());
        // Initial load of page 1.
        loadNews();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus calls onEventMainThread on the main thread for each EventHuoDong posted. "Like0"
     * undoes a like and "Like1" adds one on the remembered row, while "活动评论" counts one more
     * reply. A position that is -1 or past the end of the list changes nothing, but the adapter is
     * still notified.
     */
    public void onEventMainThread(EventHuoDong event) {
        if ("Like0".equals(event.message)) {
            if (newsList.size() > clickedPosition && clickedPosition != -1) {
                NewsThing newsThing = newsList.get(clickedPosition);
                newsThing.likeNum--;
                newsThing.isLiked = 0;
            }
            adapter.notifyDataSetChanged();
        } else if ("Like1".equals(event.message)) {
            if (newsList.size() > clickedPosition && clickedPosition != -1) {
                NewsThing newsThing = newsList.get(clickedPosition);
                newsThing.likeNum++;
                newsThing.isLiked = 1;
            }
            adapter.notifyDataSetChanged();
        } else if ("活动评论".equals(event.message)) {
            if (newsList.size() > clickedPosition && clickedPosition != -1) {
                NewsThing newsThing = newsList.get(clickedPosition);
                newsThing.replyNum++;
            }
            adapter.notifyDataSetChanged();
        }
    }

    public void loadNews() {
        // newsType is 1 only when the title is exactly "活动". Any other title, including a missing
        // one, requests type 2.
        int newsType = 2;
        if ("活动".equals(title)) {
            newsType = 1;
        }
        // Requests 20 items per page.
        CommunityApi.getNewsList(newsType, page, 20, new CommunityApi.NewsListCallback() {
            @Override
            public void onSuccess(List<NewsThing> newsThings) {
                // Page 1 replaces the list so a refresh doesn't duplicate rows. Any later page is
                // appended to the end.
                if (page == 1) {
                    newsList.clear();
                }
                newsList.addAll(newsThings);
                adapter.notifyDataSetChanged();
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadmore();
            }

            @Override
            public void onFailure(String errorMsg) {
                // Rolling back lets the next load-more ask for the same page again. For example,
                // if page 3 fails, page goes back to 2 and the next load-more requests 3. Page 1
                // is never decremented.
                if (page > 1)
                    page--;
                ToastUtils.showToast(errorMsg);
                // Failure makes the same two refreshLayout calls as success, so both paths end the
                // same way.
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadmore();
            }
        });
    }

    /**
     * The onRefresh override waits 1000 ms, then reloads from page 1. The onLoadmore override
     * waits 1000 ms, then loads the next page. Both delays are posted on recyclerView, so the reload runs on the main
     * thread.
     */
    public OnRefreshLoadmoreListener createRefreshListener() {
        return new OnRefreshLoadmoreListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                recyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        page = 1;
                        loadNews();
                    }
                }, 1000);
            }

            @Override
            public void onLoadmore(RefreshLayout refreshLayout) {
                recyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        page++;
                        loadNews();
                    }
                }, 1000);
            }
        };
    }
}
