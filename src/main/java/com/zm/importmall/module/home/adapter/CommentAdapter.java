/*
 * Binds one comment per list row: the commenter's avatar, name, relative time, text, an optional
 * picture, a like count and a block of up to three nested replies. Tapping the like area has two
 * outcomes. With no logged-in user it opens the login screen. Otherwise it sends a like or unlike
 * request through CommentApi, and on success it flips the row's colour, icon and count and updates
 * the entity's isLiked and likeNum fields, so a later rebind of the same item shows the same
 * state. The reply block reuses three inflated child rows across rebinds and hides any row that
 * has no reply to show.
 */
package com.zm.importmall.module.home.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zm.importmall.R;
import com.zm.importmall.auxiliary.base.ListBaseAdapter;
import com.zm.importmall.auxiliary.base.ListItemHolder;
import com.zm.importmall.auxiliary.utils.ImageLoader;
import com.zm.importmall.auxiliary.widget.toast.ToastUtils;
import com.zm.importmall.module.home.api.CommentApi;
import com.zm.importmall.module.home.entity.CommentEntity;
import com.zm.importmall.module.user.ActivityLogin;
import com.zm.importmall.module.user.session.UserStorage;

import java.util.List;

/**
 * @Description 评论列表适配器
 */

public class CommentAdapter extends ListBaseAdapter<CommentEntity> {

    /**
     * Layout inflated for each row; convert looks up every view below by id, so these ids must
     * exist in it.
     */
    @Override
    protected int getLayoutId() {
        return R.layout.common_comment_item;
    }

    @Override
    protected void convert(ListItemHolder holder, int position, final Context context) {
        // items is held by ListBaseAdapter, and position indexes into it.
        final CommentEntity comment = items.get(position);
        ImageView userPhoto = (ImageView) holder.getRootView().findViewById(R.id.iv_common_comment_userPhoto);
        final TextView userName = (TextView) holder.getRootView().findViewById(R.id.tv_common_comment_userName);
        final TextView time = (TextView) holder.getRootView().findViewById(R.id.tv_common_comment_time);
        final TextView value = (TextView) holder.getRootView().findViewById(R.id.tv_common_comment_value);
        final TextView number = (TextView) holder.getRootView().findViewById(R.id.tv_common_comment_number);
        final ImageView iv = (ImageView) holder.getRootView().findViewById(R.id.tv_common_comment_sav_key);
        ImageView image = (ImageView) holder.getRootView().findViewById(R.id.iv_common_comment_img);

        // Concatenating with an empty string turns a null field into the text "null" instead of
        // throwing.
        userName.setText(comment.replyerName + "");
        time.setText(comment.beforeTime + "");
        ImageLoader.loadCircleImage(comment.avatarPic, userPhoto, null);

        // The picture view is set both ways, shown for a non-empty url and GONE for a null or
        // empty one, so a recycled row never keeps the previous comment's visibility.
        if (!TextUtils.isEmpty(comment.picture)) {
            image.setVisibility(View.VISIBLE);
            ImageLoader.loadBitmap(comment.picture, image, null);
        } else {
            image.setVisibility(View.GONE);
        }

        value.setText(comment.content + "");
        number.setText(comment.likeNum + "");
        // isLiked 0 means not liked (grey count, empty icon); any other value is drawn as liked
        // (red count, filled icon).
        number.setTextColor(comment.isLiked == 0 ? context.getResources().getColor(R.color.color_999999) : context.getResources().getColor(R.color.color_FF3D3D));
        iv.setImageResource(comment.isLiked == 0 ? R.mipmap.iv_home_community_unsave : R.mipmap.iv_home_community_save);

        holder.findView(R.id.ll_common_comment_sav_key).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (!UserStorage.isLoggedIn()) {
                    Intent intent = new Intent(context, ActivityLogin.class);
                    context.startActivity(intent);
                } else {
                    // type 1 asks for a like and 2 for an unlike, chosen from the state before the
                    // tap.
                    int type = comment.isLiked == 0 ? 1 : 2;
                    CommentApi.changeLikeState(null, comment.replyerId + "", type, UserStorage.loadUser().userId, new CommentApi.ActionCallback() {
                        @Override
                        public void onSuccess() {
                            // Colour and icon are read from the state before the flip below, so
                            // they show the new state. Example: isLiked 0 and likeNum 5 give a red
                            // count and the filled icon, then isLiked becomes 1 and likeNum 6.
                            number.setTextColor(comment.isLiked == 0 ? context.getResources().getColor(R.color.color_FF3D3D) : context.getResources().getColor(R.color.color_999999));
                            iv.setImageResource(comment.isLiked == 0 ? R.mipmap.iv_home_community_save : R.mipmap.iv_home_community_unsave);
                            comment.isLiked = comment.isLiked == 0 ? 1 : 0;
                            if (comment.isLiked == 1) {
                                comment.likeNum++;
                            } else {
                                comment.likeNum--;
                            }
                            number.setText(comment.likeNum + "");
                        }

                        @Override
                        public void onFailure() {
                            // Shows a "like failed" toast; the views and the entity keep their old
                            // state.
                            ToastUtils.showToast("点赞失败");
                        }
                    });
                }

            }
        });

        View lv = holder.getRootView().findViewById(R.id.ll_common_comment_comment_layout);
        List<CommentEntity> list = comment.list;
        // A null or empty reply list hides the whole reply block, including the count label.
        if (null != list && list.size() > 0) {
            TextView textView = (TextView) holder.getRootView().findViewById(R.id.tv_home_message_lookComment);
            textView.setText("共" + list.size() + "条回复 >");
            lv.setVisibility(View.VISIBLE);

            LinearLayout lin = (LinearLayout) holder.getRootView().findViewById(R.id.ll_home_message_lookComment_layout);
            // The three reply rows are inflated only when the container is empty, so a recycled
            // row view keeps them and no more than three replies are ever shown.
            if (lin.getChildCount() <= 0) {
                for (int i = 0; i < 3; i++) {
                    View view = LayoutInflater.from(context).inflate(R.layout.common_comment_comment_item, null, false);
                    lin.addView(view);
                }
            }

            int childCount = lin.getChildCount();
            int size = list.size();
            // Example: with 2 replies, rows 0 and 1 are filled and made visible and row 2 is set
            // GONE; with 5 replies, rows 0 to 2 show the first three, while the label above still
            // reads 5.
            for (int i = 0; i < childCount; i++) {
                if (i < size) {
                    CommentEntity commentEntity = list.get(i);
                    View childAt = lin.getChildAt(i);
                    TextView name = (TextView) childAt.findViewById(R.id.common_comment_item_name);
                    TextView replyValue = (TextView) childAt.findViewById(R.id.common_comment_item_value);
                    name.setText(commentEntity.replyerName + "");
                    replyValue.setText(commentEntity.content + "");
                    if (childAt.getVisibility() == View.GONE) {
                        childAt.setVisibility(View.VISIBLE);
                    }
                } else {
                    View childAt = lin.getChildAt(i);
                    childAt.setVisibility(View.GONE);
                }
            }

        } else {
            lv.setVisibility(View.GONE);
        }

    }


}
