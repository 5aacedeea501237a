/*
 * Shows one community topic, keyed by the String extra "topicId": the header (poster, time,
 * content, likes, replies), the topic's photos as a thumbnail strip above a large picture, the
 * avatars of the users who liked it, and its comments page by page. A logged-in user can like or
 * unlike the topic and send a comment, with one picked picture if wanted. Each change posts an
 * EventHuoDong ("Like0", "Like1", "pinglun") so the list that opened this screen can update its
 * row; like changes made in the comment thread come back as "HuoDongDetailsActivity0/1".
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
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;
import com.zm.importmall.R;
import com.zm.importmall.auxiliary.base.BaseActivity;
import com.zm.importmall.auxiliary.base.ItemClickListener;
import com.zm.importmall.auxiliary.community.CommunityApi;
import com.zm.importmall.auxiliary.utils.ImageLoader;
import com.zm.importmall.auxiliary.widget.imageloader.GlideImageLoader;
import com.zm.importmall.auxiliary.widget.listener.DebouncedClickListener;
import com.zm.importmall.auxiliary.widget.scrollable.ScrollableListView;
import com.zm.importmall.auxiliary.widget.toast.ToastUtils;
import com.zm.importmall.module.discovery.PhotoLook;
import com.zm.importmall.module.discovery.entity.EventHuoDong;
import com.zm.importmall.module.home.adapter.CommentAdapter;
import com.zm.importmall.module.home.adapter.HomeCommunityDetailIconPhotoAdapter;
import com.zm.importmall.module.home.adapter.HomeCommunityDetailPhotoAdapter;
import com.zm.importmall.module.home.api.CommentApi;
import com.zm.importmall.module.home.entity.CommentEntity;
import com.zm.importmall.module.home.entity.HomeCommunityEntity;
import com.zm.importmall.module.user.ActivityLogin;
import com.zm.importmall.module.user.session.UserStorage;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/*
 * 首页社区  详情
 * */

public class HomeCommunityDetailActivity extends BaseActivity {

    private ImageView avatarView, likeIconView, bigPhotoView;
    private TextView userNameView, postTimeView, contentView, likeCountView, replyCountView, likeUsersView, selectPhotoView, sendView;
    private EditText contentEdit;
    private SmartRefreshLayout refreshLayout;
    private ScrollableListView commentListView;
    private CommentAdapter commentAdapter;
    private RecyclerView photoRecyclerView, likeUsersRecyclerView;
    private HomeCommunityDetailPhotoAdapter photoAdapter;
    private HomeCommunityDetailIconPhotoAdapter likeUsersAdapter;
    /**
     * Declared as ArrayList rather than List so the click handler can pass it straight to
     * PhotoLook as a Serializable extra.
     */
    private ArrayList<String> photos = new ArrayList<>();
    private List<String> likeUsers = new ArrayList<>();

    /**
     * Replaced in onCreate by the "topicId" extra, which is null when the extra is absent.
     */
    private String topicId = "";
    /**
     * Null until loadTopic succeeds; the like click and the reply counter check for this before
     * using it.
     */
    private HomeCommunityEntity community;
    /**
     * Empty means the comment goes out as text only.
     */
    private String imagePath = "";
    /**
     * Current comment page: reset to 1 by pull-to-refresh and raised by one on each load-more.
     */
    private int page = 1;
    /**
     * 点击评论索引, -1 until a comment is opened.
     */
    private int selectedCommentPosition = -1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_community_detail);
        topicId = getIntent().getStringExtra("topicId");
        initViews();
        // The four requests start together, and their callbacks can arrive in any order. Each one
        // only touches its own views, so none of them depends on another finishing first.
        loadTopic();
        loadPhotos();
        loadLikeUsers();
        loadComments(page);
        // Registered after the views exist, because onEventMainThread reads commentAdapter.
        // Unregistered in onDestroy so the bus no longer holds this activity once it is gone.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Like changes made on the opened comment's thread screen.
     */
    public void onEventMainThread(EventHuoDong event) {
        // Greenrobot EventBus finds this method by name and calls it on the main thread. The index
        // checks skip events when no comment has been opened yet, or when the list has since
        // shrunk so the saved index is out of range.
        List<CommentEntity> comments = commentAdapter.getItems();
        if (selectedCommentPosition == -1 || selectedCommentPosition >= comments.size()) {
            return;
        }
        CommentEntity comment = comments.get(selectedCommentPosition);
        // The events this screen posts itself ("Like0", "Like1", "pinglun") also arrive here,
        // match neither branch, and change nothing.
        if ("HuoDongDetailsActivity1".equals(event.message)) {
            // Only the local copy is updated, to mirror the like already made on the thread
            // screen. Nothing is reloaded from the server.
            comment.likeNum++;
            comment.isLiked = 1;
            commentAdapter.notifyDataSetChanged();
        } else if ("HuoDongDetailsActivity0".equals(event.message)) {
            comment.likeNum--;
            comment.isLiked = 0;
            commentAdapter.notifyDataSetChanged();
        }
    }

    private void initViews() {
        avatarView = findViewById(R.id.home_community_detail_user_iv);
        userNameView = findViewById(R.id.home_community_detail_user_name);
        postTimeView = findViewById(R.id.home_community_detail_user_time);
        contentView = findViewById(R.id.home_community_detail_content_tv);
        likeIconView = findViewById(R.id.home_community_detail_user_like_iv);
        likeCountView = findViewById(R.id.home_community_detail_user_like);
        replyCountView = findViewById(R.id.home_community_detail_user_message);
        likeUsersView = findViewById(R.id.home_community_detail_photo_rlv_like_tv);
        selectPhotoView = findViewById(R.id.home_community_detail_selectPhoto_tv);
        sendView = findViewById(R.id.home_community_detail_send_tv);
        contentEdit = findViewById(R.id.home_community_detail_content_et);
        bigPhotoView = findViewById(R.id.home_community_detail_big_iv);

        // All four clickable views share one listener and are told apart by id in onViewClicked.
        findViewById(R.id.ll_community_detail_user_like).setOnClickListener(clickListener);
        findViewById(R.id.home_community_detail_selectPhoto_fl).setOnClickListener(clickListener);
        sendView.setOnClickListener(clickListener);
        bigPhotoView.setOnClickListener(clickListener);

        refreshLayout = findViewById(R.id.smart_refresh_ly);
        refreshLayout.setOnRefreshLoadmoreListener(createRefreshListener());

        // 图片：一排缩略图，选中的显示在大图里
        photoAdapter = new HomeCommunityDetailPhotoAdapter(this, photos, R.layout.home_community_detail_photo_item);
        photoRecyclerView = findViewById(R.id.home_community_detail_photos_rlv);
        LinearLayoutManager photoLayoutManager = new LinearLayoutManager(this);
        photoLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        photoRecyclerView.setLayoutManager(photoLayoutManager);
        photoRecyclerView.setAdapter(photoAdapter);
        photoAdapter.setRecyclerOnIntemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Moves the thumbnail highlight and shows the tapped picture in the large view
                // with a corner radius of 4.
                photoAdapter.setSelectedPosition(position);
                photoAdapter.notifyDataSetChanged();
                ImageLoader.loadRoundImage(photos.get(position), bigPhotoView, 4);
            }
        });

        // 喜欢的人
        likeUsersAdapter = new HomeCommunityDetailIconPhotoAdapter(this, likeUsers, R.layout.home_community_detail_icon_photo_item);
        likeUsersRecyclerView = findViewById(R.id.home_community_detail_photo_rlv);
        LinearLayoutManager likeLayoutManager = new LinearLayoutManager(this);
        likeLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        likeUsersRecyclerView.setLayoutManager(likeLayoutManager);
        likeUsersRecyclerView.setAdapter(likeUsersAdapter);

        commentListView = findViewById(R.id.home_community_detail_slv);
        // The adapter owns its comment list. getItems() hands out that list, and loadComments, the
        // send callback and the event handler all change it directly and then notify.
        commentAdapter = new CommentAdapter();
        commentListView.setAdapter(commentAdapter);
        commentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows past the loaded comments are ignored. The tapped index is saved so that
                // like events coming back from the thread screen can be applied to this same row.
                if (position < commentAdapter.getItems().size()) {
                    selectedCommentPosition = position;
                    Intent intent = new Intent(HomeCommunityDetailActivity.this, HomeAllCommunityActivity.class);
                    // The whole CommentEntity is sent as an extra, so it has to be Serializable or
                    // Parcelable.
                    intent.putExtra("CommentEntity", commentAdapter.getItems().get(position));
                    startActivity(intent);
                }
            }
        });

        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only the colour changes: red once anything is typed, grey when empty.
                // Whitespace-only text still turns it red, but the send click trims the text and
                // refuses it.
                sendView.setTextColor(s.length() > 0 ? getResources().getColor(R.color.color_FF3D3D) : getResources().getColor(R.color.color_333333));
            }
        });
    }

    private void loadTopic() {
        CommunityApi.getTopicDetail(topicId, new CommunityApi.TopicDetailCallback() {
            @Override
            public void onSuccess(HomeCommunityEntity entity) {
                // Stored first because showLikeState and the like click both read community.
                community = entity;
                ImageLoader.loadCircleImage(community.posterAvatarPic, avatarView, null);
                // The + "" turns numeric fields into Strings, so setText(CharSequence) is called
                // instead of setText(int), which would look the number up as a resource id.
                userNameView.setText(community.posterName + "");
                postTimeView.setText(community.postTime + "");
                contentView.setText(community.content + "");
                replyCountView.setText(community.replyNum + "");
                // Safe to call here only because community was just set; it dereferences community
                // without a check.
                showLikeState();
            }

            @Override
            public void onFailure(String error) {
                ToastUtils.showToast(error);
            }
        });
    }

    private void showLikeState() {
        likeCountView.setText(community.likeNum + "");
        // Only 0 counts as not liked; any other value shows the red count and the filled icon.
        likeCountView.setTextColor(community.isMyLike == 0 ? getResources().getColor(R.color.color_999999) : getResources().getColor(R.color.color_FF3D3D));
        likeIconView.setImageResource(community.isMyLike == 0 ? R.mipmap.iv_home_community_unsave : R.mipmap.iv_home_community_save);
        // For example, a likeNum of 3 shows as "3人喜欢".
        likeUsersView.setText(community.likeNum + "人喜欢");
    }

    private void loadPhotos() {
        CommunityApi.getTopicImages(topicId, new CommunityApi.ImageListCallback() {
            @Override
            public void onSuccess(List<String> list) {
                photos.clear();
                photos.addAll(list);
                // Resets the highlight to the first thumbnail so it matches the large picture
                // loaded below.
                photoAdapter.setSelectedPosition(0);
                photoAdapter.notifyDataSetChanged();
                bigPhotoView.setVisibility(photos.isEmpty() ? View.GONE : View.VISIBLE);
                // With no photos both views are hidden. With exactly one, only the large picture
                // shows, since a strip of one thumbnail would repeat it. With two or more, both
                // show.
                photoRecyclerView.setVisibility(photos.size() > 1 ? View.VISIBLE : View.GONE);
                if (!photos.isEmpty()) {
                    ImageLoader.loadRoundImage(photos.get(0), bigPhotoView, 4);
                }
            }

            @Override
            public void onFailure(String msg) {

            }
        });
    }

    private void loadLikeUsers() {
        // Only the first page of likers is fetched. The like handler calls this again so the
        // current user appears in or disappears from the strip.
        CommunityApi.getLikeUsers(topicId, 1, new CommunityApi.ImageListCallback() {
            @Override
            public void onSuccess(List<String> list) {
                likeUsers.clear();
                likeUsers.addAll(list);
                likeUsersAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String msg) {

            }
        });
    }

    /**
     * Page 1 replaces the comments, later pages are appended.
     */
    private void loadComments(final int page) {
        // page is a final parameter, so the callback checks the page that was requested even if
        // the field has moved on by the time the reply arrives.
        CommunityApi.getCommentList(topicId, null, page, new CommunityApi.CommentListCallback() {
            @Override
            public void onSuccess(List<CommentEntity> entities) {
                // Page 1 comes from the first load or a refresh, so it replaces the old rows; any
                // other page is a load-more and is appended.
                if (page == 1) {
                    commentAdapter.getItems().clear();
                }
                commentAdapter.getItems().addAll(entities);
                commentAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String error) {

            }
        });
    }

    private DebouncedClickListener clickListener = new DebouncedClickListener() {
        @Override
        protected void onViewClicked(View v) {
            // Viewing the large picture does not need a login. PhotoLook gets the full photo list,
            // not just the picture on show.
            if (v.getId() == R.id.home_community_detail_big_iv) {
                Intent intent = new Intent(HomeCommunityDetailActivity.this, PhotoLook.class);
                intent.putExtra("photo", photos);
                startActivity(intent);
                return;
            }
            // 点赞、选图、发送都要先登录
            if (!UserStorage.isLoggedIn()) {
                startActivity(new Intent(HomeCommunityDetailActivity.this, ActivityLogin.class));
                return;
            }
            if (v.getId() == R.id.ll_community_detail_user_like) {
                // Clicks that land before the topic has loaded are dropped, since the current like
                // state is not known yet.
                if (community == null) {
                    return;
                }
                // Type 1 likes and type 2 unlikes, chosen from the current state. For example,
                // isMyLike 0 sends type 1, and on success isMyLike becomes 1 and likeNum goes up
                // by one.
                final int type = community.isMyLike == 0 ? 1 : 2;
                CommentApi.changeLikeState(topicId, null, type, 6, new CommentApi.ActionCallback() {
                    @Override
                    public void onSuccess() {
                        // Local state changes only after the server accepts the change, so a
                        // failure leaves the icon and count as they were.
                        community.isMyLike = type == 1 ? 1 : 0;
                        community.likeNum = type == 1 ? community.likeNum + 1 : community.likeNum - 1;
                        showLikeState();
                        loadLikeUsers();
                        EventBus.getDefault().post(new EventHuoDong(type == 1 ? "Like1" : "Like0"));
                    }

                    @Override
                    public void onFailure() {
                        ToastUtils.showToast("点赞失败");
                    }
                });
            } else if (v.getId() == R.id.home_community_detail_selectPhoto_fl) {
                // 选择图片
                ImagePicker imagePicker = ImagePicker.getInstance();
                // ImagePicker is a single shared instance, so every option is set again before
                // each pick: one image only, camera offered, no crop. Request code 100 is matched
                // in onActivityResult.
                imagePicker.setImageLoader(new GlideImageLoader());
                imagePicker.setMultiMode(false);
                imagePicker.setShowCamera(true);
                imagePicker.setCrop(false);
                startActivityForResult(new Intent(HomeCommunityDetailActivity.this, ImageGridActivity.class), 100);
            } else if (v.getId() == R.id.home_community_detail_send_tv) {
                String content = contentEdit.getText().toString().trim();
                if (TextUtils.isEmpty(content)) {
                    ToastUtils.showToast("不能回复空白内容");
                    return;
                }
                // One callback serves both the text-only and the image sends.
                CommentApi.CommentCallback callback = new CommentApi.CommentCallback() {
                    @Override
                    public void onSuccess(CommentEntity comment) {
                        contentEdit.setText("");
                        hideSoftInput();
                        ToastUtils.showToast("成功");
                        // Clearing the path and hiding the marker makes the next comment text-only
                        // unless a new picture is picked.
                        imagePath = "";
                        selectPhotoView.setVisibility(View.GONE);
                        // The new comment is put at the top from the server reply, without
                        // reloading the list.
                        commentAdapter.addItemFirst(comment);
                        if (community != null) {
                            // The pre-increment updates the model and shows the new value, so 5
                            // replies become 6. It is skipped when the topic has not loaded.
                            replyCountView.setText(++community.replyNum + "");
                        }
                        EventBus.getDefault().post(new EventHuoDong("pinglun"));
                    }

                    @Override
                    public void onError(String message) {
                        ToastUtils.showToast(message);
                    }
                };
                // The empty path set at start and after each send selects the text-only call.
                if (TextUtils.isEmpty(imagePath)) {
                    CommentApi.sendComment(topicId, null, content, callback);
                } else {
                    CommentApi.sendCommentWithImage(topicId, null, content, imagePath, callback);
                }
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or a result from anything else leaves any earlier chosen picture in
        // place.
        if (requestCode == 100 && resultCode == ImagePicker.RESULT_CODE_ITEMS && data != null) {
            List<?> images = (List<?>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
            if (images != null && images.size() > 0) {
                // Only the first item is used, which fits single-image mode. selectPhotoView then
                // shows as a marker that a picture will go with the comment.
                imagePath = ((ImageItem) images.get(0)).path;
                selectPhotoView.setVisibility(View.VISIBLE);
            }
        }
    }

    //下拉刷新和上拉加载
    public OnRefreshLoadmoreListener createRefreshListener() {
        // Both actions wait 1.5 s, then start their requests and close the indicator straight
        // away, without waiting for the replies.
        return new OnRefreshLoadmoreListener() {
            @Override
            public void onRefresh(RefreshLayout layout) {
                refreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        page = 1;
                        // A refresh reloads the topic, likers and first comment page; the photos
                        // are not fetched again.
                        loadTopic();
                        loadLikeUsers();
                        loadComments(page);
                        refreshLayout.finishRefresh();
                    }
                }, 1500);
            }

            @Override
            public void onLoadmore(RefreshLayout layout) {
                refreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // page is raised before the request, so load-more always asks for the page
                        // after the last one requested.
                        page++;
                        loadComments(page);
                        refreshLayout.finishLoadmore();
                    }
                }, 1500);
            }
        };
    }
}
