/*
 * Renders a user's orders as recycler rows and turns each order's state code into a label plus up
 * to two action buttons. bindItem sets the shared fields, then a switch on orderState calls the
 * bind*Action helpers. Each helper shows one button, sets its text and installs a debounced click
 * handler. Actions either open another screen (payment, logistics), open a dialog (cancel, share),
 * or call OrderApi and then change the backing data (remind, confirm) before notifyDataSetChanged
 * redraws all rows.
 */
package com.zm.importmall.module.user.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zm.importmall.R;
import com.zm.importmall.auxiliary.community.OrderApi;
import com.zm.importmall.auxiliary.base.CommonRecyclerAdapter;
import com.zm.importmall.auxiliary.base.RecyclerViewHolder;
import com.zm.importmall.auxiliary.config.ApiUrls;
import com.zm.importmall.auxiliary.utils.ImageLoader;
import com.zm.importmall.auxiliary.widget.dialog.InvitationFriendDialog;
import com.zm.importmall.auxiliary.widget.dialog.OrderDeleteDiaolog;
import com.zm.importmall.auxiliary.widget.listener.DebouncedClickListener;
import com.zm.importmall.auxiliary.widget.toast.ToastUtils;
import com.zm.importmall.module.trade.ActivityPaySubmit;
import com.zm.importmall.module.user.MyOrderLogisticsActivity;
import com.zm.importmall.module.user.entity.Order;

import java.util.List;

public class MyOrderAdapter extends CommonRecyclerAdapter<Order> {
    private int status;
    private Context context;
    /**
     * One delete dialog is built in the constructor and reused by every row's cancel button; each
     * tap passes its own order id.
     */
    private OrderDeleteDiaolog deleteDialog;

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * The same list handed to the superclass; bindConfirmAction removes confirmed orders from it
     * before calling notifyDataSetChanged.
     */
    private List<Order> orders;

    public MyOrderAdapter(Context context, List<Order> list, int holderId) {
        super(context, list, holderId);
        this.orders = list;
        this.context = context;
        this.deleteDialog = new OrderDeleteDiaolog(context);
    }

    @Override
    public void bindItem(RecyclerViewHolder holder, final Order item, int position) {

        TextView itemState = holder.findView(R.id.tv_order_rlv_item_state);
        ImageView itemPhoto = holder.findView(R.id.iv_order_rlv_item_photo);
        TextView itemValue = holder.findView(R.id.tv_order_rlv_item_value);
        TextView itemMoney = holder.findView(R.id.tv_order_rlv_item_money);
        TextView itemGoods1 = holder.findView(R.id.tv_order_rlv_item_goodsNumber1);
        TextView itemGoods2 = holder.findView(R.id.tv_order_rlv_item_goodsNumber2);
        TextView itemTotal = holder.findView(R.id.tv_order_rlv_item_totalMoney);
        TextView itemPostage = holder.findView(R.id.tv_order_rlv_item_postage);

        TextView ordinaryButton = holder.findView(R.id.tv_order_rlv_item_ordinaryButton);
        TextView redButton = holder.findView(R.id.tv_order_rlv_item_redButton);
        // Both buttons start hidden and without a listener because views are recycled. Each state
        // below re-shows only the buttons it binds, so a row never keeps another order's buttons
        // or actions.
        ordinaryButton.setVisibility(View.GONE);
        redButton.setVisibility(View.GONE);
        ordinaryButton.setOnClickListener(null);
        redButton.setOnClickListener(null);

        ImageLoader.loadRoundImage(item.picture, itemPhoto, -1);
        itemValue.setText(item.productName);
        itemMoney.setText("¥" + item.cost);

        // The quantity appears twice: for num 3 the row shows "x3" and "共3件商品".
        itemGoods1.setText("x" + item.num);
        itemGoods2.setText("共" + item.num + "件商品");
        itemTotal.setText("¥" + item.orderPrice);

        // Zero or negative postage reads as free shipping: 0 gives "（含邮费：包邮）", while 8 gives
        // "（含邮费：¥8）".
        if (item.expressPrice <= 0) {
            itemPostage.setText("（含邮费：包邮）");
        } else {
            itemPostage.setText("（含邮费：¥" + item.expressPrice + "）");
        }



        // Codes follow the table below this method. States 17 and 57 show only the label. States
        // 61 to 75 show the ordinary button as a second status label with no listener, because
        // both listeners were cleared above.
        switch (item.orderState) {
            case 13:
                itemState.setText("待支付");
                bindCancelAction(ordinaryButton, item.orderId);
                bindPayAction(redButton, item);
                break;


            case 17:
                itemState.setText("已取消");
                break;

            case 23:
                itemState.setText("待分享");
                // Sharing uses the order code, not the order id.
                bindShareAction(redButton, item.orderCode);
                break;



            case 51:
                itemState.setText("待发货");
                bindRemindAction(ordinaryButton, item);
                break;


            case 53:
                itemState.setText("待收货");  //待收货
                bindLogisticsAction(ordinaryButton, item);
                // && binds tighter than ||, so this reads (isLeader == 1 && orderType == 2) ||
                // orderType == 1. OrderType 1 always gets the confirm button and orderType 2 only
                // for the leader, so isLeader 0 with orderType 2 shows just the logistics button.
                if (item.isLeader == 1 && item.orderType == 2 || item.orderType == 1) {
                    bindConfirmAction(redButton, item);
                }
                break;


            case 57:
                itemState.setText("已签收");
                break;


            case 61:
                itemState.setText("待退款");
                ordinaryButton.setVisibility(View.VISIBLE);
                ordinaryButton.setText("待退款");
                break;


            case 63:
                itemState.setText("退款中");
                ordinaryButton.setVisibility(View.VISIBLE);
                ordinaryButton.setText("退款中");
                break;

            case 65:
                itemState.setText("已退款");
                ordinaryButton.setVisibility(View.VISIBLE);
                ordinaryButton.setText("已退款");
                break;



            case 71:
                itemState.setText("待退货");
                ordinaryButton.setVisibility(View.VISIBLE);
                ordinaryButton.setText("待退货");
                break;

            case 73:
                itemState.setText("退货中");
                ordinaryButton.setVisibility(View.VISIBLE);
                ordinaryButton.setText("退货中");
                break;

            case 75:
                itemState.setText("已退货");
                ordinaryButton.setVisibility(View.VISIBLE);
                ordinaryButton.setText("已退货");
                break;

            default:
                break;
        }
    }




    /*
     "13"为待付款,
    "17"为已取消,
    "23"为待分享,
    "51"为待发货,
    "53"为待收货,
    "57"为完成,
   "61"为待退款,
    "63"为退款中,
    "65"为已退款,
    "71"为待退货,
    "73"为退货中,
    "75"为已退货
     */

    /** 待付款可取消订单 */
    private void bindCancelAction(TextView button, final String orderId) {
        // Opens the shared delete dialog with type 0 for this order id; what happens next is up to
        // the dialog.
        button.setVisibility(View.VISIBLE);
        button.setText("取消订单");
        button.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onViewClicked(View v) {
                deleteDialog.showWithType(0, orderId);
            }
        });
    }

    /** 待支付去支付 */
    private void bindPayAction(TextView button, final Order order) {
        button.setVisibility(View.VISIBLE);
        button.setText("立即付款");
        button.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onViewClicked(View v) {
                // The payment screen receives only the order id, under the key "orderId".
                Intent intent = new Intent(context, ActivityPaySubmit.class);
                intent.putExtra("orderId",order.orderId);
                context.startActivity(intent);
            }
        });
    }

    /** 待分享去分享 */
    private void bindShareAction(TextView button, final String orderCode) {
        button.setVisibility(View.VISIBLE);
        button.setText("立即分享");
        button.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onViewClicked(View v) {
                // Opens a share dialog pointing at the share page under ApiUrls.BASE_URL, with
                // fixed title and description texts and the order code as a string; the
                // concatenation turns a null orderCode into "null".
                new InvitationFriendDialog(context,ApiUrls.BASE_URL+"wxAuthorize-master/assist/share/share.html",
                        "您的好友邀请您发起团购",
                        "当下网红潮流零食文化，精品狠货任你挑选",
                        "", orderCode+"",false).show();
            }
        });
    }

    /**
     * Only remindSend 0 gets a clickable button; any other value shows "已提醒" and keeps the
     * listener that bindItem cleared.
     */
    private void bindRemindAction(TextView button, final Order order) {
        button.setVisibility(View.VISIBLE);
        if (order.remindSend == 0) {
            button.setText("提醒发货");
            button.setOnClickListener(new DebouncedClickListener() {
                @Override
                protected void onViewClicked(View v) {
                    OrderApi.remindSend(order.orderId+"", new OrderApi.OrderListCallback() {
                        @Override
                        public void onSuccess(List<Order> list) {
                            // Marks the order locally instead of reloading, and the full refresh
                            // rebinds this row into the "已提醒" branch. The returned list is
                            // ignored, and onError does nothing, so a failed request leaves the
                            // button clickable.
                            order.remindSend = 1;
                            notifyDataSetChanged();
                        }

                        @Override
                        public void onError(String error) {
                        }
                    });
                }
            });
        } else {
            button.setText("已提醒");
        }
    }

    private void bindLogisticsAction(TextView button, final Order order) {
        button.setVisibility(View.VISIBLE);
        button.setText("查看物流");
        button.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onViewClicked(View v) {
                Intent intent = new Intent(context, MyOrderLogisticsActivity.class);
                // Passes the whole Order as an extra, so Order must be Serializable or Parcelable
                // for this putExtra overload to apply.
                intent.putExtra("order", order);
                context.startActivity(intent);
            }
        });
    }

    private void bindConfirmAction(TextView button, final Order order) {
        button.setVisibility(View.VISIBLE);
        button.setText("确认收货");
        button.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onViewClicked(View v) {

                // Sends the order type, id and code as strings; the concatenation sends a null id
                // or code as "null".
                OrderApi.confirmReceive(order.orderType+"",order.orderId+"",order.orderCode+"",
                        new OrderApi.OrderListCallback() {
                    @Override
                    public void onSuccess(List<Order> list) {
                        // Removes the confirmed order from the shared list by equals and redraws
                        // every row, so it leaves this list; an error only shows a toast and keeps
                        // the row.
                        orders.remove(order);
                        notifyDataSetChanged();
                    }

                    @Override
                    public void onError(String error) {
                        ToastUtils.showToast(error);
                    }
                });

            }
        });
    }
}
