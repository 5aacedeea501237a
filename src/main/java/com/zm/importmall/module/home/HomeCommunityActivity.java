/*
 * Lists community topics fetched page by page from ApiUrls.TOPIC_QUERY_URL, parsing each JSON item
 * into a HomeCommunityEntity for HomeCommunityAdapter. Page 1 replaces the adapter's data and
 * later pages append to it. The activity is subscribed to EventBus from onCreate until onDestroy.
 * On "Like0", "Like1" or "pinglun" messages it adjusts the counts of the row at
 * adapter.clickedPosition, so the list reflects changes made on another screen.
 */
package com.zm.importmall.module.home;

import okhttp3.FormBody;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;
import com.zm.importmall.R;
import com.zm.importmall.auxiliary.base.BaseActivity;
import com.zm.importmall.auxiliary.config.ApiUrls;
import com.zm.importmall.auxiliary.http.HttpClient;
import com.zm.importmall.auxiliary.utils.DateJsonUtils;
import com.zm.importmall.auxiliary.widget.scrollable.ScrollableListView;
import com.zm.importmall.auxiliary.widget.toast.ToastUtils;
import com.zm.importmall.module.discovery.entity.EventHuoDong;
import com.zm.importmall.module.home.adapter.HomeCommunityAdapter;
import com.zm.importmall.module.home.entity.CommentEntity;
import com.zm.importmall.module.home.entity.HomeCommunityEntity;
import com.zm.importmall.module.user.session.UserStorage;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 首页社区  列表
 * */

public class HomeCommunityActivity extends BaseActivity {

    private SmartRefreshLayout refreshLayout;
    private ScrollableListView listView;
    private HomeCommunityAdapter adapter;
    /**
     * Page counter shared by both refresh callbacks. Each load receives it as a parameter.
     */
    private int page = 1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_community);
        initViews();
        loadPage(page);

        // Registered in onCreate and unregistered in onDestroy, so the bus stops delivering events
        // to this activity once it is destroyed.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * The onEventMainThread name makes EventBus deliver on the main thread, so adapter data can be
     * changed directly. Messages other than the three below are ignored.
     */
    public void onEventMainThread(EventHuoDong event) {
        if ("Like0".equals(event.message)) {
            // A row is touched only when clickedPosition is a valid index, meaning not -1 and
            // below the size; the adapter refresh runs either way. Example: with 3 rows, a
            // clickedPosition of 3 skips the change.
            if (adapter.getItems().size() > adapter.clickedPosition && adapter.clickedPosition != -1) {
                HomeCommunityEntity homeCommunityEntity = adapter.getItems().get(adapter.clickedPosition);
                homeCommunityEntity.likeNum--;
                homeCommunityEntity.isMyLike = 0;
            }
            adapter.notifyDataSetChanged();

        } else if ("Like1".equals(event.message)) {
            if (adapter.getItems().size() > adapter.clickedPosition && adapter.clickedPosition != -1) {
                HomeCommunityEntity homeCommunityEntity = adapter.getItems().get(adapter.clickedPosition);
                homeCommunityEntity.likeNum++;
                homeCommunityEntity.isMyLike = 1;
            }
            adapter.notifyDataSetChanged();

        } else if ("pinglun".equals(event.message)) {
            if (adapter.getItems().size() > adapter.clickedPosition && adapter.clickedPosition != -1) {
                HomeCommunityEntity homeCommunityEntity = adapter.getItems().get(adapter.clickedPosition);
                // A new comment raises replyNum by one and leaves the like fields alone.
                homeCommunityEntity.replyNum++;
            }
            adapter.notifyDataSetChanged();

        }

    }

    private void initViews() {
        refreshLayout = findViewById(R.id.smart_refresh_ly);
        refreshLayout.setOnRefreshLoadmoreListener(createRefreshListener());

        listView = findViewById(R.id.home_community_lv);
        adapter = new HomeCommunityAdapter();
        listView.setAdapter(adapter);
    }

    //下拉刷新和上拉加载
    public OnRefreshLoadmoreListener createRefreshListener() {
        return new OnRefreshLoadmoreListener() {
            @Override
            public void onRefresh(RefreshLayout layout) {
                // Same 1500 ms delay as the other callback, but posted on the list view.
                listView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        page = 1;
                        loadPage(page);
                        refreshLayout.finishRefresh();
                    }
                }, 1500);
            }

            @Override
            public void onLoadmore(RefreshLayout layout) {
                listView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        page++;
                        loadPage(page);
                        refreshLayout.finishLoadmore();
                    }
                }, 1500);
            }
        };
    }

    private void loadPage(final int page) {

        // The request sends form fields: userId from UserStorage.getAuthorization(), the page
        // index, and a fixed page size of 10.
        FormBody.Builder formBuilder = new FormBody.Builder()
                .add("userId", UserStorage.getAuthorization() + "");
        formBuilder.add("pageIndex", page + "");
        formBuilder.add("pageSize", "10");

        HttpClient.getInstance().post(ApiUrls.TOPIC_QUERY_URL, formBuilder.build(), new HttpClient.ResultCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject res = new JSONObject(result);
                    // A missing data array throws JSONException, which is caught below, leaving
                    // the list as it was.
                    JSONArray arr = res.getJSONArray("data");
                    // An empty array changes nothing, even for page 1, so a reload that returns no
                    // topics keeps the old rows.
                    if (arr != null && arr.length() > 0) {
                        List<HomeCommunityEntity> communities = new ArrayList<>();
                        for (int i = 0; i < arr.length(); i++) {
                            JSONObject obj = arr.getJSONObject(i);
                            HomeCommunityEntity community = new HomeCommunityEntity();
                            community.topicId = DateJsonUtils.optLong(obj, "topicId");
                            community.replyNum = optInt(obj, "replyNum");
                            community.posterId = optInt(obj, "posterId");
                            community.likeNum = optInt(obj, "likeNum");
                            community.isMyLike = optInt(obj, "isMyLike");
                            community.posterName = optString(obj, "posterName");
                            community.schoolName = optString(obj, "schoolName");
                            community.postTime = optString(obj, "postTime");
                            community.posterAvatarPic = optString(obj, "posterAvatarPic");
                            community.content = optString(obj, "content");

                            // Replies are read only when the key is present and not null. replys
                            // is assigned only for a non-empty array; otherwise it keeps the
                            // entity's default. Each reply id is read from the key replayId.
                            if (!obj.isNull("replys")) {
                                JSONArray itemArray = obj.getJSONArray("replys");
                                if (itemArray.length() > 0) {
                                    community.replys = new ArrayList<>();
                                    for (int j = 0; j < itemArray.length(); j++) {
                                        JSONObject item = itemArray.getJSONObject(j);
                                        CommentEntity commentEntity = new CommentEntity();
                                        commentEntity.replyerName = optString(item, "replyerName");
                                        commentEntity.content = optString(item, "content");
                                        commentEntity.replyerId = BaseActivity.optLong(item, "replayId");
                                        community.replys.add(commentEntity);
                                    }
                                }
                            }

                            // photos is always assigned, as an empty list when the key is absent,
                            // null or empty.
                            ArrayList<String> photos = new ArrayList<>();
                            if (!obj.isNull("photos")) {
                                JSONArray itemArray = obj.getJSONArray("photos");
                                if (itemArray.length() > 0) {
                                    for (int j = 0; j < itemArray.length(); j++) {
                                        photos.add(itemArray.get(j).toString());
                                    }
                                }
                            }

                            community.photos = photos;

                            communities.add(community);

                        }

                        // Page 1 swaps the adapter's data and higher pages append, so pages 1 and
                        // 2 of 10 topics give 20 rows.
                        if (page == 1) {
                            adapter.setItems(communities);
                        } else {
                            adapter.addItems(communities);
                        }
                    }
                } catch (JSONException e) {
                    // One malformed item aborts the whole page, and nothing parsed from that
                    // response reaches the adapter.
                    e.printStackTrace();
                }
            }

            // The existing rows remain; a failed load-more is rolled back so the next pull asks
            // for the same page again. Page 1 is never lowered.
            @Override
            public void onError(String errCode, String msg) {
                if (HomeCommunityActivity.this.page > 1)
                    HomeCommunityActivity.this.page--;
                ToastUtils.showToast(msg);
            }
        });


    }


}
