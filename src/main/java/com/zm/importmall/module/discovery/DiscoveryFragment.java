/*
 * Builds the discovery tab: an auto-playing banner, four shortcut entries, an add-post button and
 * a three-column grid of community posts with pull-to-refresh and load-more. The view is inflated
 * once and then reused. That first inflation also starts the news and banner loads and registers
 * with EventBus, which onDestroy undoes. The page field is shared by the refresh listener and
 * loadNews, and loadNews clears the list only for page 1. EventBus messages either update the like
 * state of the post last opened, tracked by selectedIndex, or trigger a reload.
 */
package com.zm.importmall.module.discovery;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;
import com.zm.importmall.R;
import com.zm.importmall.auxiliary.base.BaseFragment;
import com.zm.importmall.auxiliary.community.CommunityApi;
import com.zm.importmall.auxiliary.utils.ScreenUtils;
import com.zm.importmall.auxiliary.widget.banner.Banner;
import com.zm.importmall.auxiliary.widget.listener.DebouncedClickListener;
import com.zm.importmall.auxiliary.widget.toast.ToastUtils;
import com.zm.importmall.entrance.ApplicationEntrance;
import com.zm.importmall.module.discovery.adapter.DiscoveryPictureAdapter;
import com.zm.importmall.module.discovery.entity.EventHuoDong;
import com.zm.importmall.module.discovery.entity.NewsThing;
import com.zm.importmall.module.home.HomeCommunityDetailActivity;
import com.zm.importmall.module.home.adapter.AutoFlingBannerAdapter;
import com.zm.importmall.module.home.api.HomeApi;
import com.zm.importmall.module.home.entity.HomeCommonAPIEntity;
import com.zm.importmall.module.user.ActivityLogin;
import com.zm.importmall.module.user.session.UserStorage;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class DiscoveryFragment extends BaseFragment {
    private SmartRefreshLayout refreshLayout;
    private GridView gridView;
    private DiscoveryPictureAdapter adapter;
    /**
     * Owned by this fragment and shared by reference with the grid adapter, so every change is
     * followed by notifyDataSetChanged.
     */
    private List<NewsThing> newsList = new ArrayList<>();
    private int page = 1;
    private int itemWidth = 0;
    private Banner banner;
    private AutoFlingBannerAdapter bannerAdapter;
    private View activityView, newsView, peopleView, hotView, addView;
    private View rootView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Caching rootView means a recreated view reuses the same hierarchy. Initialization, the
        // first loads and EventBus registration therefore run once per fragment instance; EventBus
        // throws if the same subscriber registers twice.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_discovery, null);
            initViews();
            loadNews();
            loadBanner();
            EventBus.getDefault().register(this);
        }
        return rootView;
    }

    private void loadBanner() {
        HomeApi.getColumnProducts(9, new HomeApi.ProductListCallback() {
            @Override
            public void onSuccess(List<HomeCommonAPIEntity> entities) {
                // The banner is set again with the filled adapter, and its indicator is sized to
                // the entry count before autoplay starts. On error the empty banner from initViews
                // stays in place.
                bannerAdapter.setData(entities);
                bannerAdapter.notifyDataSetChanged();
                banner.setAdapter(bannerAdapter);
                banner.updateLayout(entities.size(), 35, 0);
                banner.startAutoFling();
            }

            @Override
            public void onError(String errMsg) {

            }
        });
    }

    private void initViews() {
        activityView = rootView.findViewById(R.id.ll_discovery_activity);
        newsView = rootView.findViewById(R.id.ll_discovery_news);
        peopleView = rootView.findViewById(R.id.ll_discovery_people);
        hotView = rootView.findViewById(R.id.ll_discovery_hot);
        addView = rootView.findViewById(R.id.iv_discovery_add);

        addView.setOnClickListener(clickListener);
        activityView.setOnClickListener(clickListener);
        newsView.setOnClickListener(clickListener);
        peopleView.setOnClickListener(clickListener);
        hotView.setOnClickListener(clickListener);
        banner = rootView.findViewById(R.id.banner_discover);
        bannerAdapter = new AutoFlingBannerAdapter();
        // The height follows a 750:320 ratio of the screen width. Multiplying before dividing
        // keeps precision: 1080 gives 345600 / 750 = 460.
        int height = 320 * ScreenUtils.getScreenWidth(ApplicationEntrance.getInstance()) / 750;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
        banner.setLayoutParams(params);
        banner.setAdapter(bannerAdapter);

        // Width of one of three grid columns after subtracting the dp2px value of 6 from the
        // screen width. If that value is 18, 1080 gives (1080 - 18) / 3 = 354, which the adapter
        // receives as the image size.
        itemWidth = (ScreenUtils.getScreenWidth(ApplicationEntrance.getInstance()) - ScreenUtils.dp2px(ApplicationEntrance.getInstance(), 6.0f)) / 3;
        refreshLayout = rootView.findViewById(R.id.smart_refresh_ly);
        refreshLayout.setOnRefreshLoadmoreListener(createRefreshListener());
        gridView = rootView.findViewById(R.id.rlv_discovery_fragment);

        adapter = new DiscoveryPictureAdapter(rootView.getContext(), newsList, R.layout.fragment_discovery_item);
        adapter.setImageSize(itemWidth);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Remembered so that later like events can update this post after the user
                // returns.
                selectedIndex = position;
                NewsThing newsThing = newsList.get(position);
                Intent intent;
                // Types 1 and 2 open HuoDongDetailsActivity; every other type, including 0, opens
                // HomeCommunityDetailActivity.
                if (newsThing.type == 2 || newsThing.type == 1) {
                    intent = new Intent(getContext(), HuoDongDetailsActivity.class);
                    intent.putExtra("topicId", newsThing.topicId + "");
                } else {
                    intent = new Intent(getContext(), HomeCommunityDetailActivity.class);
                    intent.putExtra("topicId", "" + newsThing.topicId);
                }
                startActivity(intent);
            }
        });
    }

    /**
     * Created when the fragment is constructed, so it already exists when initViews attaches it.
     */
    DebouncedClickListener clickListener = new DebouncedClickListener() {
        @Override
        protected void onViewClicked(View view) {
            switch (view.getId()) {
                case R.id.iv_discovery_add:
                    // Adding a post needs a logged-in user; otherwise the login screen opens
                    // instead.
                    if (UserStorage.isLoggedIn(ApplicationEntrance.getInstance()))
                        startActivity(new Intent(getContext(), AddPostActivity.class));
                    else
                        startActivity(new Intent(getContext(), ActivityLogin.class));
                    break;
                case R.id.ll_discovery_activity:
                    Intent intent = new Intent(getContext(), HuoDongActivity.class);
                    // Each entry passes its label in desc. The activity and people entries share
                    // HuoDongActivity, while the latest and hot entries share PostListActivity.
                    intent.putExtra("desc", "活动");
                    startActivity(intent);
                    break;
                case R.id.ll_discovery_news:
                    Intent newsIntent = new Intent(getContext(), PostListActivity.class);
                    newsIntent.putExtra("desc", "最新");
                    startActivity(newsIntent);
                    break;
                case R.id.ll_discovery_people:
                    Intent peopleIntent = new Intent(getContext(), HuoDongActivity.class);
                    peopleIntent.putExtra("desc", "红人");
                    startActivity(peopleIntent);
                    break;
                case R.id.ll_discovery_hot:
                    Intent hotIntent = new Intent(getContext(), PostListActivity.class);
                    hotIntent.putExtra("desc", "热门");
                    startActivity(hotIntent);
                    break;
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the one-time registration in onCreateView.
        EventBus.getDefault().unregister(this);
    }

    private int selectedIndex = -1;

    /**
     * EventBus delivers to this method on the main thread because of its name, so the grid can be
     * touched directly.
     */
    public void onEventMainThread(EventHuoDong event) {
        if ("Like0".equals(event.message)) {
            // The bounds check covers the case of no selection yet (-1) and a list that shrank
            // after a refresh.
            if (newsList.size() > selectedIndex && selectedIndex != -1) {
                NewsThing model = newsList.get(selectedIndex);
                // Like0 lowers the count and sets isLiked to 0; Like1 below does the reverse.
                model.likeNum--;
                model.isLiked = 0;
            }
            adapter.notifyDataSetChanged();
        } else if ("Like1".equals(event.message)) {
            if (newsList.size() > selectedIndex && selectedIndex != -1) {
                NewsThing model = newsList.get(selectedIndex);
                model.likeNum++;
                model.isLiked = 1;
            }
            adapter.notifyDataSetChanged();
        } else if ("SendPostActivity".equals(event.message)) {
            // A new post is the newest, so the grid reloads from page 1 to show it first.
            page = 1;
            loadNews();
        }

    }

    public void loadNews() {
        CommunityApi.getNewsList(3, page, 20, new CommunityApi.NewsListCallback() {
            @Override
            public void onSuccess(List<NewsThing> newsThings) {
                // Page 1 replaces the list; later pages append, so page 2 adds its items after
                // those of the first page.
                if (page == 1)
                    newsList.clear();
                newsList.addAll(newsThings);
                adapter.notifyDataSetChanged();
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadmore();
            }

            @Override
            public void onFailure(String errMsg) {
                // Rolling back a failed load-more makes the next pull retry the same page. A
                // failure on page 3 resets page to 2, so the next load-more asks for 3 again. Page
                // 1 is never lowered.
                if (page > 1)
                    page--;
                ToastUtils.showToast(errMsg);
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadmore();
            }
        });
    }

    public OnRefreshLoadmoreListener createRefreshListener() {
        return new OnRefreshLoadmoreListener() {
            @Override
            public void onRefresh(RefreshLayout layout) {
                // The 1 second delay is posted on the grid, so the reload runs on the main thread
                // after the pull gesture.
                gridView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        page = 1;
                        loadNews();
                    }
                }, 1000);
            }

            @Override
            public void onLoadmore(RefreshLayout layout) {
                gridView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The page is advanced before the request, and loadNews rolls it back on
                        // failure.
                        page++;
                        loadNews();
                    }
                }, 1000);
            }
        };
    }
}
