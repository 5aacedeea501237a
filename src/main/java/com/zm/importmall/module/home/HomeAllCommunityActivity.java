/*
 * Shows one community comment passed in the launching Intent under "CommentEntity", and lists its
 * replies below, loaded page by page through CommunityApi. initViews must run before the first
 * load because it reads the comment whose replyerId keys every page request. The comments list
 * belongs to the activity and is handed to HomeAllCommunityAdapter, so every load or send edits it
 * in place and then notifies the adapter. Liking and sending share one debounced click listener.
 * Both send a logged-out user to ActivityLogin, and the screen changes only after CommentApi
 * reports success.
 */
package com.zm.importmall.module.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;
import com.zm.importmall.R;
import com.zm.importmall.auxiliary.community.CommunityApi;
import com.zm.importmall.auxiliary.base.BaseActivity;
import com.zm.importmall.auxiliary.utils.ImageLoader;
import com.zm.importmall.auxiliary.widget.listener.DebouncedClickListener;
import com.zm.importmall.auxiliary.widget.toast.ToastUtils;
import com.zm.importmall.module.discovery.entity.EventHuoDong;
import com.zm.importmall.module.home.api.CommentApi;
import com.zm.importmall.module.home.adapter.HomeAllCommunityAdapter;
import com.zm.importmall.module.home.entity.CommentEntity;
import com.zm.importmall.module.user.ActivityLogin;
import com.zm.importmall.module.user.session.UserStorage;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/*
 * 首页社区  全文
 * */

public class HomeAllCommunityActivity extends BaseActivity {

    private RecyclerView recyclerView;//评论列表
    private HomeAllCommunityAdapter adapter;
    private ImageView userPhoto, contentImage, saveIcon;
    private TextView userName, contentText, likeNumText, timeText, sendText;
    private EditText contentEdit;
    /**
     * Handed to the adapter in initViews. Loads and sends change it in place, then call
     * notifyDataSetChanged.
     */
    private List<CommentEntity> comments = new ArrayList<>();
    /**
     * The comment shown in the header, read from the Intent. Its isLiked and likeNum are changed
     * locally after a like request succeeds.
     */
    private CommentEntity comment;
    private SmartRefreshLayout refreshLayout;
    /**
     * Next page to request, starting at 1. Page 1 replaces the list and any higher page appends to
     * it.
     */
    private int page = 1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_community);
        // Must come after initViews, because loadPage reads comment.replyerId, which
        // initViews fills.
        initViews();
        loadPage(page);
    }


    //加载数据

    private void loadPage(final int page) {
        // The page is a parameter rather than the field, so the callback compares against the page
        // it actually asked for. The comment's replyerId, turned into a string, selects whose
        // replies are listed.
        CommunityApi.getCommentList(null, comment.replyerId + "", page, new CommunityApi.CommentListCallback() {
            @Override
            public void onSuccess(List<CommentEntity> comments) {
                // The parameter comments shadows the field, hence the qualified name. Page 1
                // clears first so that a reload doesn't duplicate rows; later pages append, so two
                // successful pages of n rows give 2n rows.
                if (page == 1) {
                    HomeAllCommunityActivity.this.comments.clear();
                    HomeAllCommunityActivity.this.comments.addAll(comments);
                    adapter.notifyDataSetChanged();
                } else {
                    HomeAllCommunityActivity.this.comments.addAll(comments);
                    adapter.notifyDataSetChanged();
                }
            }

            // On failure nothing changes and the list keeps what it had.
            @Override
            public void onFailure(String err) {

            }
        });
    }


    private void initViews() {
        // Callers must put a CommentEntity under this key, since every line below dereferences
        // comment.
        comment = (CommentEntity) getIntent().getSerializableExtra("CommentEntity");
        refreshLayout = findViewById(R.id.smart_refresh_ly);
        refreshLayout.setOnRefreshLoadmoreListener(createRefreshListener());
        userPhoto = findViewById(R.id.iv_all_comment_userPhoto);
        contentImage = findViewById(R.id.iv_all_comment_img);
        userName = findViewById(R.id.tv_all_comment_userName);
        contentText = findViewById(R.id.tv_all_comment_value);
        timeText = findViewById(R.id.tv_all_comment_time);
        likeNumText = findViewById(R.id.tv_all_comment_number);
        saveIcon = findViewById(R.id.tv_all_comment_sav_key);
        sendText = findViewById(R.id.home_all_community_detail_send_tv);
        contentEdit = findViewById(R.id.home_all_community_detail_content_et);

        ImageLoader.loadCircleImage(comment.avatarPic, userPhoto, null);

        // The image view is shown only when picture is non-empty. Otherwise it is GONE, so it
        // takes no space.
        if (!TextUtils.isEmpty(comment.picture))//有图
        {
            contentImage.setVisibility(View.VISIBLE);
            ImageLoader.loadBitmap(comment.picture, contentImage, null);
        } else {
            contentImage.setVisibility(View.GONE);
        }


        // Concatenating with "" turns each field into text, so numbers need no conversion and a
        // null field shows as the word null.
        userName.setText(comment.replyerName + "");
        contentText.setText(comment.content + "");
        likeNumText.setText(comment.likeNum + "");
        timeText.setText(comment.beforeTime + "");

        // An isLiked of 0 means not liked and gives a grey count and the unsave icon. Any other
        // value gives a red count and the save icon.
        likeNumText.setTextColor(comment.isLiked == 0 ? getResources().getColor(R.color.color_999999) : getResources().getColor(R.color.color_FF3D3D));
        saveIcon.setImageResource(comment.isLiked == 0 ? R.mipmap.iv_home_community_unsave : R.mipmap.iv_home_community_save);

        saveIcon.setOnClickListener(clickListener);
        sendText.setOnClickListener(clickListener);
        findViewById(R.id.ll_all_comment_sav_key).setOnClickListener(clickListener);

        adapter = new HomeAllCommunityAdapter(HomeAllCommunityActivity.this, comments, R.layout.all_comment_item);
        recyclerView = findViewById(R.id.rlv_all_comment_ll);
        // Nested scrolling is turned off, so this list doesn't take part in nested scrolling with
        // its parent.
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        LinearLayoutManager lm = new LinearLayoutManager(this);
        lm.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(lm);
        recyclerView.setAdapter(adapter);


        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The send label turns red while the box holds any text and goes back to dark grey
                // when it is emptied. Only the colour changes here; the length check that gates
                // sending is in the click listener.
                sendText.setTextColor(s.length() > 0 ? getResources().getColor(R.color.color_FF3D3D) : getResources().getColor(R.color.color_333333));
            }
        });

    }

    /**
     * One debounced listener serves the like row (and its icon) and the send label, branching on
     * the clicked view's id.
     */
    private DebouncedClickListener clickListener = new DebouncedClickListener() {
        @Override
        protected void onViewClicked(View v) {
            if (v.getId() == R.id.ll_all_comment_sav_key || v.getId() == R.id.tv_all_comment_sav_key) {
                // A logged-out user goes to login and no request is made.
                if (!UserStorage.isLoggedIn()) {
                    startActivity(new Intent(HomeAllCommunityActivity.this, ActivityLogin.class));
                } else {
                    // The request value is 1 when the comment is not yet liked (isLiked 0) and 2
                    // otherwise.
                    int type = comment.isLiked == 0 ? 1 : 2;
                    CommentApi.changeLikeState(null, comment.replyerId + "", type, 6, new CommentApi.ActionCallback() {
                        @Override
                        public void onSuccess() {
                            // Colours and icon are chosen from the old isLiked, so these two lines
                            // must stay ahead of the toggle. Example: isLiked 0 and likeNum 5 give
                            // a red count, the save icon, isLiked 1, likeNum 6 and the event
                            // HuoDongDetailsActivity1.
                            likeNumText.setTextColor(comment.isLiked == 0 ? getResources().getColor(R.color.color_FF3D3D) : getResources().getColor(R.color.color_999999));
                            saveIcon.setImageResource(comment.isLiked == 0 ? R.mipmap.iv_home_community_save : R.mipmap.iv_home_community_unsave);
                            comment.isLiked = comment.isLiked == 0 ? 1 : 0;
                            comment.likeNum = comment.isLiked == 1 ? (comment.likeNum + 1) : (comment.likeNum - 1);
                            likeNumText.setText(comment.likeNum + "");

                            // Posts one of two fixed EventHuoDong messages on the default
                            // EventBus, so subscribers can mirror the new like state.
                            if (comment.isLiked == 1) {
                                EventBus.getDefault().post(new EventHuoDong("HuoDongDetailsActivity1"));
                            } else {
                                EventBus.getDefault().post(new EventHuoDong("HuoDongDetailsActivity0"));
                            }
                        }

                        // On failure the header stays exactly as it was.
                        @Override
                        public void onFailure() {

                        }
                    });
                }

            } else if (v.getId() == R.id.home_all_community_detail_send_tv) {

                if (!UserStorage.isLoggedIn()) {
                    startActivity(new Intent(HomeAllCommunityActivity.this, ActivityLogin.class));
                } else {
                    // Empty input sends nothing. The text is sent as typed, so whitespace-only
                    // text still goes out.
                    if (contentEdit.getText().length() > 0) {
                        CommentApi.sendComment(null, comment.replyerId + "", contentEdit.getText().toString(), new CommentApi.CommentCallback() {
                            @Override
                            public void onSuccess(CommentEntity comment) {
                                // The callback's comment parameter shadows the field, so here
                                // comment is the newly created reply. It is inserted at index 0 so
                                // it shows first, then the box is cleared and the keyboard hidden.
                                HomeAllCommunityActivity.this.comments.add(0, comment);
                                adapter.notifyDataSetChanged();
                                contentEdit.setText("");
                                hideSoftInput();
                                ToastUtils.showToast("成功");
                            }

                            @Override
                            public void onError(String errMsg) {
                                // The error message is shown as received, and the typed text stays
                                // in the box for another try.
                                ToastUtils.showToast(errMsg);
                            }
                        });
                    }
                }
            }
        }


    };

    //下拉刷新和上拉加载
    public OnRefreshLoadmoreListener createRefreshListener() {
        // The returned listener is registered in initViews. Both callbacks wait 1500 ms, posted on
        // the refresh layout, before loading.
        return new OnRefreshLoadmoreListener() {
            @Override
            public void onRefresh(RefreshLayout layout) {
                refreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Resetting to 1 makes the load replace the list rather than append to it.
                        page = 1;
                        loadPage(page);
                        refreshLayout.finishRefresh();
                    }
                }, 1500);
            }

            @Override
            public void onLoadmore(RefreshLayout layout) {
                refreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Advanced before the request, so the field always holds the last page
                        // asked for.
                        page++;
                        loadPage(page);
                        refreshLayout.finishLoadmore();
                    }
                }, 1500);
            }
        };
    }
}
