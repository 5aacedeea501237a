/*
 * Binds community comment rows and handles liking. Each row shows the avatar, name, text, time and
 * like count, with colour and icon chosen by isLiked. Tapping the like area opens the login screen
 * when no user is logged in. Otherwise it asks CommentApi to change the like state, and only on
 * success does it flip isLiked on the entity, move likeNum by one and repaint the row. On failure
 * nothing changes, and the row keeps its earlier state.
 */
package com.zm.importmall.module.home.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zm.importmall.R;
import com.zm.importmall.auxiliary.base.CommonRecyclerAdapter;
import com.zm.importmall.auxiliary.base.RecyclerViewHolder;
import com.zm.importmall.auxiliary.utils.ImageLoader;
import com.zm.importmall.module.home.api.CommentApi;
import com.zm.importmall.module.home.entity.CommentEntity;
import com.zm.importmall.module.user.ActivityLogin;
import com.zm.importmall.module.user.session.UserStorage;

import java.util.List;

public class HomeAllCommunityAdapter extends CommonRecyclerAdapter<CommentEntity> {

    private Context context;

    public HomeAllCommunityAdapter(Context context, List<CommentEntity> list, int layout) {
        super(context, list, layout);
        this.context=context;
    }

    @Override
    public void bindItem(RecyclerViewHolder helper, final CommentEntity item, int position) {

        ImageView ivPortrait = (ImageView) helper.findView(R.id.iv_all_comment_item_userPhoto);
        final ImageView ivSave = (ImageView) helper.findView(R.id.tv_all_comment_item_sav_key);
        TextView tvUserName = (TextView) helper.findView(R.id.tv_all_comment_item_userName);
        TextView tvReplyValue = (TextView) helper.findView(R.id.tv_all_comment_item_value);
        TextView tvTime = (TextView) helper.findView(R.id.tv_all_comment_item_time);
        View llSave = helper.findView(R.id.ll_all_comment_item_sav_key);
        final TextView tvfabulous = (TextView) helper.findView(R.id.tv_all_comment_item_number);

        ImageLoader.loadCircleImage(item.avatarPic,ivPortrait,null);
        tvUserName.setText(""+item.replyerName);
        tvReplyValue.setText(""+item.content);
        tvfabulous.setText(""+item.likeNum);
        tvTime.setText(""+item.beforeTime);
        // An isLiked of 0 means not liked, drawn grey with the outline icon; any other value is
        // drawn as liked, in red with the filled icon.
        tvfabulous.setTextColor(item.isLiked==0?context.getResources().getColor(R.color.color_999999):context.getResources().getColor(R.color.color_FF3D3D));
        ivSave.setImageResource(item.isLiked==0? R.mipmap.iv_home_community_unsave:R.mipmap.iv_home_community_save);


        llSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(!UserStorage.isLoggedIn()){
                    context.startActivity(new Intent(context, ActivityLogin.class));
                    return;
                }

                // Action 1 is sent when the comment is not yet liked and 2 when it is; the 6 is
                // passed through as given.
                int type = item.isLiked==0? 1:2;

                // The request is keyed on replyerId, converted to a string.
                CommentApi.changeLikeState(null, ""+item.replyerId, type, 6, new CommentApi.ActionCallback() {
                    @Override
                    public void onSuccess() {
                        // The repaint reads isLiked before the flip below and draws the opposite
                        // of the old state, so these two lines must stay above the toggle.
                        tvfabulous.setTextColor(item.isLiked==0?context.getResources().getColor(R.color.color_FF3D3D):context.getResources().getColor(R.color.color_999999));
                        ivSave.setImageResource(item.isLiked==0? R.mipmap.iv_home_community_save:R.mipmap.iv_home_community_unsave);
                        item.isLiked = item.isLiked == 0 ? 1 : 0;
                        // The count follows the new state. For example, unliked with 7 likes
                        // becomes liked with 8, and liked with 8 becomes unliked with 7. Because
                        // the entity itself is changed, a later rebind shows the new values.
                        item.likeNum = item.isLiked ==1 ? (item.likeNum + 1) : (item.likeNum - 1);
                        tvfabulous.setText(""+item.likeNum);
                    }

                    @Override
                    public void onFailure() {

                    }
                });


            }
        });

    }

}
