/*
 * Binds a user's group-buy orders into recycler rows with photo, product name, price, a result
 * badge and two detail links. The badge depends on one adapter-wide status set through setStatus,
 * so every row in a list shows the same badge. Taps on the detail links are passed with the row
 * position to the OrderItemListener, while a photo tap opens the product detail page through
 * HomeRouter.
 */
package com.zm.importmall.module.user.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zm.importmall.R;
import com.zm.importmall.auxiliary.base.CommonRecyclerAdapter;
import com.zm.importmall.auxiliary.base.RecyclerViewHolder;
import com.zm.importmall.auxiliary.utils.ImageLoader;
import com.zm.importmall.module.home.api.HomeRouter;
import com.zm.importmall.module.user.entity.Order;

import java.util.List;

public class MyGroupBuyAdapter extends CommonRecyclerAdapter<Order> {

    /**  拼团状态标志  */
    private int status;
    /**
     * Must be set through setListener before a detail link is tapped, because the click handlers
     * call it without a null check.
     */
    private OrderItemListener listener;

    public void setStatus(int status) {
        this.status = status;
    }

    public MyGroupBuyAdapter(Context context, List<Order> list, int holderId) {
        super(context, list, holderId);
    }


//  Status = 1为拼团中（进行中）
//  Status = 2 为拼团成功（等待分享）
//  Status = 3 为拼团失败（团已结束）


    @Override
    public void bindItem(RecyclerViewHolder holder, final Order order, final int position) {
        final ImageView itemState = holder.findView(R.id.tv_group_buy_rlv_item_state);
        final ImageView itemPhoto = holder.findView(R.id.iv_group_buy_rlv_item_photo);
        TextView itemValue = holder.findView(R.id.tv_group_buy_rlv_item_value);
        TextView itemMoney = holder.findView(R.id.tv_group_buy_rlv_item_money);
        TextView itemGroup = holder.findView(R.id.tv_group_buy_rlv_item_group_detail);
        TextView itemOrder = holder.findView(R.id.tv_group_buy_rlv_item_order_detail);

        ImageLoader.loadRoundImage(order.picture, itemPhoto, 4);
        itemValue.setText(order.productName);
        itemMoney.setText("¥" + order.cost);



        // Status 1 hides the badge, 2 shows the success image and 3 the failure image; any other
        // value leaves the badge as the recycled view last had it.
        switch (status) {
            case 1:
                itemState.setVisibility(View.GONE);
                break;

            case 2:
                itemState.setVisibility(View.VISIBLE);
                itemState.setImageResource(R.mipmap.iv_group_buy_item_success_iv);
                break;

            case 3:
                itemState.setVisibility(View.VISIBLE);
                itemState.setImageResource(R.mipmap.iv_group_buy_item_defult_iv);
                break;

            default:
                break;
        }

        itemGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the position captured when the row was bound, so the listener indexes the
                // list as it stood at that bind.
                listener.onGroupDetailClick(position);
            }
        });

        itemOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onOrderDetailClick(position);
            }
        });

        itemPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds the route from the order's productId; context comes from the superclass,
                // since this class declares none.
                HomeRouter.openPage(context, "native_new?a_name=trade.GoodsDetail&productId=" + order.productId);
            }
        });
    }

    public void setListener(OrderItemListener listener) {
        this.listener = listener;
    }

    public interface OrderItemListener {

        void onGroupDetailClick(int position);

        void onOrderDetailClick(int position);
    }
}
