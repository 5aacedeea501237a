/*
 * Binds one community post per row: poster details, text, like and reply counts, a photo grid and
 * up to three reply previews. Tapping the row or the reply block records clickedPosition and opens
 * the post detail screen with the topic id. Tapping a photo opens the photo viewer with the post's
 * whole photo list. The like icon opens login when no user is logged in, and otherwise toggles the
 * like through CommentApi. On success it updates both the views and the entity, so a rebind keeps
 * the new state.
 */
package com.zm.importmall.module.home.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zm.importmall.R;
import com.zm.importmall.auxiliary.base.ListBaseAdapter;
import com.zm.importmall.auxiliary.base.ListItemHolder;
import com.zm.importmall.auxiliary.utils.ImageLoader;
import com.zm.importmall.auxiliary.widget.ui.MyGridView;
import com.zm.importmall.module.discovery.PhotoLook;
import com.zm.importmall.module.home.HomeCommunityDetailActivity;
import com.zm.importmall.module.home.api.CommentApi;
import com.zm.importmall.module.home.entity.CommentEntity;
import com.zm.importmall.module.home.entity.HomeCommunityEntity;
import com.zm.importmall.module.user.ActivityLogin;
import com.zm.importmall.module.user.session.UserStorage;

import java.util.List;

/**
 * @Description 首页 社区 列表item
 */

public class HomeCommunityAdapter extends ListBaseAdapter<HomeCommunityEntity> {

    /**
     * Position of the last row opened for detail, -1 until then; only row and reply-block taps set
     * it, while photo and like taps leave it. Public, so it is readable from outside the adapter.
     */
    public int clickedPosition = -1;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_home_community_item;
    }

    @Override
    protected void convert(ListItemHolder holder, final int position, final Context con) {
        final LinearLayout ll = (LinearLayout) holder.getRootView().findViewById(R.id.ll_home_community_item);
        final HomeCommunityEntity entity = items.get(position);
        ImageView userPhotoImg = (ImageView) holder.getRootView().findViewById(R.id.iv_home_community_item_userPhoto);
        final TextView userName = (TextView) holder.getRootView().findViewById(R.id.tv_home_community_item_userName);
        TextView userType = (TextView) holder.getRootView().findViewById(R.id.tv_home_community_item_userType);
        TextView time = (TextView) holder.getRootView().findViewById(R.id.tv_home_community_item_time);
        TextView value = (TextView) holder.getRootView().findViewById(R.id.tv_home_community_item_value);
        final TextView number = (TextView) holder.getRootView().findViewById(R.id.tv_home_community_item_number);
        TextView commentNumber = (TextView) holder.getRootView().findViewById(R.id.tv_home_community_item_comment_number);
        final ImageView iv = (ImageView) holder.getRootView().findViewById(R.id.tv_home_community_item_sav_key);

        userName.setText("" + entity.posterName);
        userType.setText("" + entity.schoolName);
        time.setText("" + entity.postTime);
        ImageLoader.loadCircleImage(entity.posterAvatarPic, userPhotoImg, null);

        value.setText("" + entity.content);
        number.setText("" + entity.likeNum);
        commentNumber.setText("" + entity.replyNum);
        // isMyLike 0 draws a grey count and the empty icon; any other value draws red and the
        // filled icon.
        number.setTextColor(entity.isMyLike == 0 ? con.getResources().getColor(R.color.color_999999) : con.getResources().getColor(R.color.color_FF3D3D));
        iv.setImageResource(entity.isMyLike == 0 ? R.mipmap.iv_home_community_unsave : R.mipmap.iv_home_community_save);

        final MyGridView gv = (MyGridView) holder.getRootView().findViewById(R.id.home_community_item_gv);
        // A new grid adapter is built on every bind. PhotoGridAdapter sizes its cells with the
        // same photo-count buckets used for the column count just below.
        final PhotoGridAdapter adapter = new PhotoGridAdapter(con, entity.photos, R.layout.home_community_gv_item);

        // Example: 1 photo gives 1 column; 2 or 4 photos give 2 columns (four as 2x2); 0, 3, 5 or
        // more give 3 columns. A null list leaves whatever column count the recycled grid already
        // had.
        if (entity.photos != null && entity.photos.size() == 1) {
            gv.setNumColumns(1);
        } else if (entity.photos != null && (entity.photos.size() == 2 || entity.photos.size() == 4)) {
            gv.setNumColumns(2);
        } else if (entity.photos != null) {
            gv.setNumColumns(3);
        }
        gv.setAdapter(adapter);


        final View lv = holder.getRootView().findViewById(R.id.ll_home_community_item_comment_layout);
        List<CommentEntity> list = entity.replys;

        if (null != list && list.size() > 0) {
            lv.setVisibility(View.VISIBLE);
            LinearLayout lin = (LinearLayout) holder.getRootView().findViewById(R.id.ll_home_message_lookComment_layout);
            // Three reply rows are inflated only the first time this row view is bound; later
            // binds reuse them, so no more than three replies are previewed.
            if (lin.getChildCount() <= 0) {
                for (int i = 0; i < 3; i++) {
                    View view = LayoutInflater.from(con).inflate(R.layout.activity_home_community_comment_item, null, false);
                    lin.addView(view);
                }
            }

            int childCount = lin.getChildCount();
            int size = list.size();
            // Rows beyond the reply count are hidden, and rows within it are shown again if a
            // previous bind had hidden them.
            for (int i = 0; i < childCount; i++) {
                if (i < size) {
                    CommentEntity commentEntity = list.get(i);
                    View childAt = lin.getChildAt(i);
                    TextView name = (TextView) childAt.findViewById(R.id.tv_home_community_comment_item_name);
                    TextView replyValue = (TextView) childAt.findViewById(R.id.tv_home_community_comment_item_value);
                    name.setText("" + commentEntity.replyerName);
                    replyValue.setText("" + commentEntity.content);
                    if (childAt.getVisibility() == View.GONE) {
                        childAt.setVisibility(View.VISIBLE);
                    }
                } else {
                    View childAt = lin.getChildAt(i);
                    childAt.setVisibility(View.GONE);
                }
            }
            // A view holds a single click listener, so this empty one is replaced by the
            // detail-opening listener set on lv further down.
            lv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        } else {
            lv.setVisibility(View.GONE);
        }


        //item点击跳转事件
        ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickedPosition = position;
                Intent intent = new Intent(con, HomeCommunityDetailActivity.class);
                intent.putExtra("topicId", entity.topicId + "");
                con.startActivity(intent);
            }
        });

        //评论点击事件
        lv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickedPosition = position;
                Intent intent = new Intent(con, HomeCommunityDetailActivity.class);
                intent.putExtra("topicId", entity.topicId + "");
                con.startActivity(intent);
            }
        });

        // 图片点击事件
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int posi, long l) {
                // The tapped index posi is not passed on; the viewer receives the post's full
                // photo list.
                Intent intent = new Intent(con, PhotoLook.class);
                intent.putExtra("photo", entity.photos);
                con.startActivity(intent);
            }
        });

        // 点赞事件
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!UserStorage.isLoggedIn()) {
                    Intent intent = new Intent(con, ActivityLogin.class);
                    con.startActivity(intent);
                } else {
                    // type 1 asks for a like and 2 for an unlike, chosen from the state before the
                    // tap.
                    int type = entity.isMyLike == 0 ? 1 : 2;
                    // Post likes send the topic id as the first argument and null as the second;
                    // CommentAdapter sends null first and the reply id second.
                    CommentApi.changeLikeState(entity.topicId + "", null, type, 6, new CommentApi.ActionCallback() {
                        @Override
                        public void onSuccess() {
                            // Colour and icon are read from the state before the flip, so they
                            // show the new state. Example: isMyLike 1 and likeNum 10 give a grey
                            // count and the empty icon, then isMyLike becomes 0 and likeNum 9.
                            number.setTextColor(entity.isMyLike == 0 ? con.getResources().getColor(R.color.color_FF3D3D) : con.getResources().getColor(R.color.color_999999));
                            iv.setImageResource(entity.isMyLike == 0 ? R.mipmap.iv_home_community_save : R.mipmap.iv_home_community_unsave);
                            entity.isMyLike = entity.isMyLike == 0 ? 1 : 0;
                            entity.likeNum = entity.isMyLike == 1 ? entity.likeNum + 1 : entity.likeNum - 1;
                            number.setText("" + entity.likeNum);
                        }

                        @Override
                        public void onFailure() {

                        }
                    });
                }
            }
        });

    }

}
