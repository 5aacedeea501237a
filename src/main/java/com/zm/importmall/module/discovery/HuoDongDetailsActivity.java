/*
 * Shows one topic's details, keyed by the topicId extra. It loads three things: the topic into the
 * header views and a WebView, the paged comments into CommentAdapter, and the like-user images
 * into a horizontal RecyclerView. A logged-in user can toggle the topic's like and post a comment,
 * with one picked image if wanted. Each successful action updates the local counts and posts an
 * EventHuoDong so HuoDongActivity can update its row. EventHuoDong messages coming back from the
 * comment screen change the tapped comment's like state. initViews must run before any load,
 * because every callback touches the views and adapters it creates.
 */
package com.zm.importmall.module.discovery;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;
import com.zm.importmall.R;
import com.zm.importmall.auxiliary.base.BaseActivity;
import com.zm.importmall.auxiliary.community.CommunityApi;
import com.zm.importmall.auxiliary.utils.ImageLoader;
import com.zm.importmall.auxiliary.widget.imageloader.GlideImageLoader;
import com.zm.importmall.auxiliary.widget.listener.DebouncedClickListener;
import com.zm.importmall.auxiliary.widget.scrollable.ScrollableListView;
import com.zm.importmall.auxiliary.widget.toast.ToastUtils;
import com.zm.importmall.module.discovery.entity.EventHuoDong;
import com.zm.importmall.module.discovery.entity.NewsThing;
import com.zm.importmall.module.home.HomeAllCommunityActivity;
import com.zm.importmall.module.home.adapter.CommentAdapter;
import com.zm.importmall.module.home.adapter.HomeCommunityDetailIconPhotoAdapter;
import com.zm.importmall.module.home.api.CommentApi;
import com.zm.importmall.module.home.entity.CommentEntity;
import com.zm.importmall.module.home.entity.HomeCommunityEntity;
import com.zm.importmall.module.user.ActivityLogin;
import com.zm.importmall.module.user.session.UserStorage;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class HuoDongDetailsActivity extends BaseActivity {
    private ImageView avatarView;
    private ImageView likeIconView;
    private ScrollableListView commentListView;
    private CommentAdapter commentAdapter;
    private HomeCommunityDetailIconPhotoAdapter photoAdapter;
    private TextView userNameView;
    private TextView replyCountView;
    private TextView likeCountView;
    private TextView postTimeView;
    private TextView photoLikeView;
    private TextView selectPhotoTextView;
    private TextView sendView;
    private EditText contentEditText;
    private WebView contentWebView;
    private HomeCommunityEntity community;
    private RecyclerView photoRecyclerView;
    private SmartRefreshLayout refreshLayout;
    /**
     * Shared with photoAdapter. Each successful load replaces its contents completely.
     */
    private List<String> photoList = new ArrayList<>();
    /**
     * An empty value means the comment is sent as text only. The picker result sets it, and only a
     * successful send clears it.
     */
    private String imagePath = "";
    private String topicId = "";
    /**
     * 1-based comment page. Pull-down resets it, load-more increments it, and a failed load rolls
     * it back.
     */
    private int commentPage = 1;
    /**
     * Nothing in this class changes it, so the like-user list is always requested with page 1.
     */
    private int photoPage = 1;

    /**
     * Index of the comment last opened, or -1. onEventMainThread applies like changes to this
     * comment.
     */
    public int selectedCommentPosition = -1;//点击评论索引

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discovery_huo_dong_details);

        topicId = getIntent().getStringExtra("topicId");
        // Views and adapters must exist before the three loads below, because their callbacks
        // write into them.
        initViews();
        loadCommunityDetail();
        loadComments();
        loadLikeUsers(photoPage);
        EventBus.getDefault().register(this);
    }

    private void loadCommunityDetail() {
        CommunityApi.getTopicDetail(topicId + "", new CommunityApi.TopicDetailCallback() {
            @Override
            public void onSuccess(HomeCommunityEntity entity) {
                // Stored so the like handler can read and change isMyLike, likeNum and replyNum.
                community = entity;
                bindCommunityDetail();
            }

            @Override
            public void onFailure(String errorMsg) {
                ToastUtils.showToast(errorMsg);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Reads the adapter's own item list, so changes show after notifyDataSetChanged.
     * "HuoDongDetailsActivity0" undoes a like on the selected comment and
     * "HuoDongDetailsActivity1" adds one. An index of -1 or one out of range changes nothing.
     */
    public void onEventMainThread(EventHuoDong event) {
        List<CommentEntity> entityList = commentAdapter.getItems();
        if ("HuoDongDetailsActivity0".equals(event.message)) {
            if (entityList.size() > selectedCommentPosition && selectedCommentPosition != -1) {
                CommentEntity commentEntity = entityList.get(selectedCommentPosition);
                commentEntity.likeNum--;
                commentEntity.isLiked = 0;
            }
            commentAdapter.notifyDataSetChanged();
        } else if ("HuoDongDetailsActivity1".equals(event.message)) {
            if (entityList.size() > selectedCommentPosition && selectedCommentPosition != -1) {
                CommentEntity commentEntity = entityList.get(selectedCommentPosition);
                commentEntity.likeNum++;
                commentEntity.isLiked = 1;
            }
            commentAdapter.notifyDataSetChanged();
        }
    }

    /**
     * One debounced listener handles every clickable view. Each click first hides the soft
     * keyboard, then branches on the view id.
     */
    private DebouncedClickListener clickListener = new DebouncedClickListener() {
        @Override
        protected void onViewClicked(final View v) {
            hideSoftInput();
            switch (v.getId()) {
                case R.id.home_community_detail_back:
                    finish();
                    break;
                case R.id.home_community_detail_user_like_iv:
                case R.id.ll_community_detail_user_like: {
                    // A guest is sent to the login screen and no request is made.
                    if (!UserStorage.isLoggedIn()) {
                        startActivity(new Intent(getApplicationContext(), ActivityLogin.class));
                        return;
                    }
                    // Until the topic's details have loaded, its like state is unknown and the tap
                    // does nothing.
                    if (community == null) {
                        return;
                    }
                    // isMyLike 1 sends sendLike with 2 as its second argument and undoes the like
                    // locally, while 0 sends 1 and adds one. For example, likeNum 5 with isMyLike
                    // 1 becomes 4 and 0, and "Like0" is posted. Any other isMyLike value does
                    // nothing.
                    if (community.isMyLike == 1) {
                        // The view is disabled while the request is pending, so a second tap can't
                        // send a second toggle. Both callbacks re-enable it.
                        v.setEnabled(false);
                        CommunityApi.sendLike(1, 2, topicId + "", new CommunityApi.NewsListCallback() {
                            @Override
                            public void onSuccess(List<NewsThing> newsThings) {
                                likeIconView.setImageResource(R.mipmap.huodong_praise_n);
                                likeCountView.setTextColor(getResources().getColor(R.color.color_999999));
                                // The pre-decrement changes the model and the shown count in the
                                // same step.
                                likeCountView.setText(--community.likeNum + "");
                                community.isMyLike = 0;
                                // The message matches the "Like0" branch in HuoDongActivity, which
                                // changes the list row the same way.
                                EventBus.getDefault().post(new EventHuoDong("Like0"));
                                v.setEnabled(true);
                            }

                            @Override
                            public void onFailure(String errorMsg) {
                                ToastUtils.showToast(errorMsg);
                                v.setEnabled(true);
                            }
                        });
                    } else if (community.isMyLike == 0) {
                        v.setEnabled(false);
                        CommunityApi.sendLike(1, 1, topicId + "", new CommunityApi.NewsListCallback() {
                            @Override
                            public void onSuccess(List<NewsThing> newsThings) {
                                likeIconView.setImageResource(R.mipmap.huodong_praise_y);
                                likeCountView.setTextColor(getResources().getColor(R.color.color_FF3D3D));
                                likeCountView.setText(++community.likeNum + "");
                                community.isMyLike = 1;
                                // "Like1" lets the list screen add one to the row it opened.
                                EventBus.getDefault().post(new EventHuoDong("Like1"));
                                v.setEnabled(true);
                            }

                            @Override
                            public void onFailure(String errorMsg) {
                                ToastUtils.showToast(errorMsg);
                                v.setEnabled(true);
                            }
                        });
                    }
                    break;
                }
                case R.id.home_community_detail_selectPhoto_fl: {
                    // 选择图片
                    ImagePicker imagePicker = ImagePicker.getInstance();
                    imagePicker.setImageLoader(new GlideImageLoader());//设置图片加载器
                    imagePicker.setMultiMode(false);
                    imagePicker.setShowCamera(true);
                    imagePicker.setCrop(false);
                    final Intent intent = new Intent(getApplicationContext(), ImageGridActivity.class);
                    // Request code 100 is the one onActivityResult checks to read the picked
                    // image.
                    startActivityForResult(intent, 100);
                    break;
                }
                case R.id.home_community_detail_send_tv: {
                    if (!UserStorage.isLoggedIn()) {
                        startActivity(new Intent(getApplicationContext(), ActivityLogin.class));
                        return;
                    }
                    // Trimming makes text of only whitespace count as empty, so it is rejected
                    // below.
                    String content = contentEditText.getText().toString().trim();
                    if (TextUtils.isEmpty(content)) {
                        ToastUtils.showToast("不能回复空白内容");
                        return;
                    }

                    // Without a picked image, sendComment is used; with one, sendCommentWithImage
                    // sends the path as well.
                    if (TextUtils.isEmpty(imagePath)) {
                        CommentApi.sendComment(topicId + "", null, content, new CommentApi.CommentCallback() {
                            @Override
                            public void onSuccess(CommentEntity entity) {
                                contentEditText.setText("");
                                hideSoftInput();
                                ToastUtils.showToast("成功");
                                // Clearing the path and hiding the indicator makes the next
                                // comment text-only unless a new image is picked.
                                imagePath = "";
                                selectPhotoTextView.setVisibility(View.GONE);
                                // The new comment is added to the adapter without reloading. The
                                // reply count goes up by one once the topic has loaded, and "活动评论"
                                // tells the list screen to do the same.
                                commentAdapter.addItemFirst(entity);
                                if (community != null) {
                                    replyCountView.setText(++community.replyNum + "");
                                }
                                EventBus.getDefault().post(new EventHuoDong("活动评论"));
                            }
                            @Override
                            public void onError(String errorMsg) {
                                // The typed text and picked image are kept on failure, so the user
                                // can send again.
                                ToastUtils.showToast("发送失败");
                            }
                        });
                    } else {
                        CommentApi.sendCommentWithImage(topicId + "", null, content, imagePath, new CommentApi.CommentCallback() {
                            @Override
                            public void onSuccess(CommentEntity entity) {
                                contentEditText.setText("");
                                hideSoftInput();
                                ToastUtils.showToast("成功");
                                // Same reset as the text-only branch, so both paths leave the form
                                // in the same state.
                                imagePath = "";
                                selectPhotoTextView.setVisibility(View.GONE);
                                commentAdapter.addItemFirst(entity);
                                if (community != null) {
                                    replyCountView.setText(++community.replyNum + "");
                                }
                                EventBus.getDefault().post(new EventHuoDong("活动评论"));
                            }
                            @Override
                            public void onError(String errorMsg) {
                                ToastUtils.showToast("发送失败");
                            }
                        });
                    }
                    break;
                }
            }
        }
    };

    /**
     * Fills the header from community, and does nothing while it is null. The topic's HTML body is
     * wrapped in a page that links the contentStyle.css asset, then loaded into the WebView as a
     * UTF-8 string.
     */
    private void bindCommunityDetail() {
        if (community != null) {
            ImageLoader.loadCircleImage(community.posterAvatarPic, avatarView, R.mipmap.ic_launcher);
            userNameView.setText(community.posterName != null ? community.posterName : "");
            postTimeView.setText(community.postTime != null ? community.postTime : "");
            replyCountView.setText(community.replyNum + "");
            likeCountView.setText(community.likeNum + "");
            // isMyLike 0 shows the count in grey and any other value shows it in red. The icon
            // choice on the next line follows the same test.
            likeCountView.setTextColor(community.isMyLike == 0 ? getResources().getColor(R.color.color_999999) : getResources().getColor(R.color.color_FF3D3D));
            likeIconView.setImageResource(community.isMyLike == 0 ? R.mipmap.iv_home_community_unsave : R.mipmap.iv_home_community_save);
            // The like-user caption is the count followed by "人喜欢"; for example, 12 becomes
            // "12人喜欢".
            photoLikeView.setText(community.likeNum + "人喜欢");
            String contentHeader = "<html><header><link rel=\"stylesheet\" href=\"file:///android_asset/contentStyle.css\" type=\"text/css\"></header><body>";
            String contentFooter = "</body></html>";
            String contentString = contentHeader + community.content + contentFooter;
            contentWebView.loadDataWithBaseURL(null, contentString, "text/html", "UTF-8", null);
        }
    }


    /**
     * Loads the images of users who liked the topic. Each success replaces photoList, so repeated
     * calls don't duplicate entries. The caption and the row are shown only when at least one
     * image came back.
     */
    private void loadLikeUsers(int page) {
        CommunityApi.getLikeUsers(topicId + "", page, new CommunityApi.ImageListCallback() {
            @Override
            public void onSuccess(List<String> images) {
                photoList.clear();
                photoList.addAll(images);
                photoAdapter.notifyDataSetChanged();
                if (photoList.size() > 0) {
                    photoRecyclerView.setVisibility(View.VISIBLE);
                    photoLikeView.setVisibility(View.VISIBLE);
                } else {
                    photoLikeView.setVisibility(View.GONE);
                    photoRecyclerView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(String errorMsg) {
                // After a failure, images from an earlier success stay visible. The section is
                // hidden only when nothing has been loaded.
                if (photoList.size() <= 0) {
                    photoLikeView.setVisibility(View.GONE);
                    photoRecyclerView.setVisibility(View.GONE);
                }
                ToastUtils.showToast(errorMsg);
            }
        });
    }

    /**
     * Page 1 replaces the adapter's comments and later pages are appended. A failure on a page
     * above 1 rolls commentPage back, so the next load-more retries that page. Both outcomes make
     * the same two refreshLayout calls.
     */
    private void loadComments() {
        CommunityApi.getCommentList(topicId + "", null, commentPage, new CommunityApi.CommentListCallback() {
            @Override
            public void onSuccess(List<CommentEntity> comments) {
                if (commentPage == 1) {
                    commentAdapter.setItems(comments);
                } else {
                    commentAdapter.addItems(comments);
                }
                refreshLayout.finishLoadmore();
                refreshLayout.finishRefresh();
            }

            @Override
            public void onFailure(String errorMsg) {
                if (commentPage > 1) {
                    commentPage--;
                }
                refreshLayout.finishLoadmore();
                refreshLayout.finishRefresh();
            }
        });
    }

    private void initViews() {
        selectPhotoTextView = (TextView) findViewById(R.id.home_community_detail_selectPhoto_tv);
        findViewById(R.id.home_community_detail_selectPhoto_fl).setOnClickListener(clickListener);

        contentWebView = (WebView) findViewById(R.id.web_huo_dong_details);
        // setInitialScale takes a percentage, so the page starts at 39% scale together with the
        // wide-viewport and overview-mode settings below.
        contentWebView.setInitialScale(39);
        WebSettings settings = contentWebView.getSettings();
        settings.setSupportZoom(false);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setDefaultTextEncodingName("utf-8");
        settings.setLoadsImagesAutomatically(true);
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // These two setters exist only from API 16, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            contentWebView.getSettings().setAllowFileAccessFromFileURLs(false);
            contentWebView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        }
        // getDimension returns pixels as a float, which is truncated to int for the default font
        // size.
        settings.setDefaultFontSize((int) getResources().getDimension(R.dimen.dimen_26sp));
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.smart_refresh_ly);
        // Pull-down and load-more are handled by the listener that createRefreshListener builds.
        refreshLayout.setOnRefreshLoadmoreListener(createRefreshListener());
        avatarView = (ImageView) findViewById(R.id.home_community_detail_user_iv);
        userNameView = (TextView) findViewById(R.id.home_community_detail_user_name);
        postTimeView = (TextView) findViewById(R.id.home_community_detail_user_time);
        photoLikeView = (TextView) findViewById(R.id.home_community_detail_photo_rlv_like_tv);
        contentEditText = (EditText) findViewById(R.id.home_community_detail_content_et);
        replyCountView = (TextView) findViewById(R.id.home_community_detail_user_message);
        likeCountView = (TextView) findViewById(R.id.home_community_detail_user_like);
        sendView = (TextView) findViewById(R.id.home_community_detail_send_tv);
        likeIconView = (ImageView) findViewById(R.id.home_community_detail_user_like_iv);
        findViewById(R.id.ll_community_detail_user_like).setOnClickListener(clickListener);
        likeIconView.setOnClickListener(clickListener);
        sendView.setOnClickListener(clickListener);
        photoAdapter = new HomeCommunityDetailIconPhotoAdapter(this, photoList, R.layout.home_community_detail_icon_photo_item);
        photoRecyclerView = (RecyclerView) findViewById(R.id.home_community_detail_photo_rlv);
        photoRecyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        photoRecyclerView.setLayoutManager(layoutManager);
        photoRecyclerView.setAdapter(photoAdapter);
        commentListView = (ScrollableListView) findViewById(R.id.home_community_detail_slv);
        commentAdapter = new CommentAdapter();
        // The comment adapter starts empty and is filled by loadComments.
        commentListView.setAdapter(commentAdapter);

        commentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions past the adapter's items are ignored. Otherwise the position is
                // remembered, so like events from the opened screen update this comment.
                if (commentAdapter.getItems().size() > position) {
                    selectedCommentPosition = position;
                    Intent intent = new Intent(getApplicationContext(), HomeAllCommunityActivity.class);
                    intent.putExtra("CommentEntity", commentAdapter.getItems().get(position));
                    startActivity(intent);
                }
            }
        });
        findViewById(R.id.home_community_detail_back).setOnClickListener(clickListener);

        contentEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only the send button's colour changes: red when there is text, dark grey when
                // empty. The empty check happens on click.
                sendView.setTextColor(s.length() > 0 ? getResources().getColor(R.color.color_FF3D3D) : getResources().getColor(R.color.color_333333));
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the picker's RESULT_CODE_ITEMS with non-null data for request 100 is handled. Any
        // other result leaves imagePath unchanged.
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS && data != null) {
            if (requestCode == 100) {
                // Only the first selected item is used. Its path becomes imagePath, and the
                // indicator is shown.
                List<?> images = (List<?>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
                if (images.size() > 0) {
                    imagePath = ((com.lzy.imagepicker.bean.ImageItem) images.get(0)).path;
                    selectPhotoTextView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * The onRefresh override waits 1500 ms, then resets commentPage to 1 and reloads the comments,
     * topic details and like-user images. The onLoadmore override waits 1500 ms, then loads only
     * the next comment page. Both delays are posted on commentListView, so the work runs on the main thread.
     */
    public OnRefreshLoadmoreListener createRefreshListener() {
        return new OnRefreshLoadmoreListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                commentListView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        commentPage = 1;
                        loadComments();
                        loadCommunityDetail();
                        loadLikeUsers(photoPage);
                    }
                }, 1500);
            }

            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                commentListView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        commentPage++;
                        loadComments();
                    }
                }, 1500);
            }
        };
    }
}
