/*
 * Shows one order's details and the actions allowed in its current state. onCreate reads the order
 * number from the intent, builds the views and dialogs, then fetches the order and the recommended
 * products. When the order arrives, bindOrder fills the labels and picks state-specific buttons,
 * and loadAddress then fetches the delivery address by the order's addressId. Action buttons
 * call OrderApi, post a PayEventEntity so other screens can refresh, and then reload or rebind the
 * order. Unpaid orders show a two-hour payment countdown that closes the screen when it runs out,
 * and a PayEventEntity whose flag is "1" closes it too.
 */
package com.zm.importmall.module.user;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zm.importmall.R;
import com.zm.importmall.auxiliary.config.ApiUrls;
import com.zm.importmall.auxiliary.community.AddressApi;
import com.zm.importmall.auxiliary.community.OrderApi;
import com.zm.importmall.auxiliary.base.BaseActivity;
import com.zm.importmall.auxiliary.utils.DateJsonUtils;
import com.zm.importmall.auxiliary.utils.ImageLoader;
import com.zm.importmall.auxiliary.widget.listener.DebouncedClickListener;
import com.zm.importmall.auxiliary.widget.dialog.InvitationFriendDialog;
import com.zm.importmall.auxiliary.widget.dialog.OrderDeleteDiaolog;
import com.zm.importmall.auxiliary.widget.dialog.OrderReturnGoodsDialog;
import com.zm.importmall.auxiliary.widget.toast.ToastUtils;
import com.zm.importmall.auxiliary.widget.ui.GeneralRecommendView;
import com.zm.importmall.module.home.api.HomeApi;
import com.zm.importmall.module.home.entity.HomeCommonAPIEntity;
import com.zm.importmall.module.trade.ActivityPaySubmit;
import com.zm.importmall.module.user.entity.Address;
import com.zm.importmall.module.user.entity.GroupPurchase;
import com.zm.importmall.module.user.entity.Order;
import com.zm.importmall.module.user.entity.PayEventEntity;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单详情
 *
 */
public class MyOrderDetailsActivity extends BaseActivity {

	private GeneralRecommendView recommendView;
	private TextView nameText;
	private TextView timeMoneyText;
	private TextView addressText;
	private TextView stateText;
	private TextView valueText;
	private TextView moneyText;
	private TextView goodsNumberText;
	private TextView orderNumberText;
	private TextView createTimeText;
	private TextView paidMoneyText;
	private TextView postageText;
	private TextView totalMoneyText;
	private TextView returnButton;
	private TextView ordinaryButton;
	private TextView redButton;
	private View timeLayout;
	private TextView countDownText;
	private View divider;
	private ImageView photo;

	private String orderNo;
	private Order order;
	private Address address;
	/**
	 * Kept for the click handlers, which start activities and dialogs from inside anonymous
	 * listeners.
	 */
	private Context context;

	private OrderDeleteDiaolog deleteDialog;
	private OrderReturnGoodsDialog returnDialog;
	/**
	 * Only created for unpaid orders that still have payment time left.
	 */
	private CountDownTimer countDownTimer;

	@Override
	@SuppressLint("WrongConstant")
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_order_details);
		context = this;

		// dialog
		deleteDialog = new OrderDeleteDiaolog(this);

		Intent intent = getIntent();
        orderNo = intent.getStringExtra("order");
        // returnDialog must exist before any click reaches clickListener, which shows it for
        // refunds and returns.
        returnDialog = new OrderReturnGoodsDialog(this);
		initViews();

		// The two requests run independently; the recommendations replace the four placeholder
		// items from initViews whenever they arrive.
		loadOrder();
		loadRecommendations();
	}

	/**
	 * 加载订单推荐数据
	 */
	private void loadRecommendations() {
		HomeApi.getRecommendProducts(new HomeApi.ProductListCallback() {
			@Override
			public void onSuccess(List<HomeCommonAPIEntity> products) {
				recommendView.setData(products);
			}

			// On failure the placeholder items from initViews stay in place.
			@Override
			public void onError(String message) {

			}
		});
	}

	/**
	 * 加载订单信息
	 */
	private void loadOrder() {
		// Appending "" turns a missing "order" extra into the text "null" instead of passing null.
		OrderApi.getOrderById(orderNo + "", new OrderApi.OrderCallback() {
			@Override
			public void onSuccess(Order result) {
				order = result;
				bindOrder();

				// Runs only after order is set, because loadAddress reads order.addressId.
				loadAddress();
			}

			@Override
			public void onError(String message) {
			}
		});
	}

	private void startCountDown() {
		long createMillis = DateJsonUtils.parseDateTimeToMillis(order.createTime);
		// The payment window is two hours from creation. For an order created 90 minutes ago,
		// 7,200,000 − 5,400,000 leaves 1,800,000 ms, or 30 minutes. At zero or less no timer
		// starts and timeLayout keeps the layout's own visibility.
		long millisLeft = 2 * 3600 * 1000 - (System.currentTimeMillis() - createMillis);
		if (millisLeft > 0) {
			timeLayout.setVisibility(View.VISIBLE);
			timeMoneyText.setText("需付款：¥" + order.actualPrice);
			countDownTimer = new CountDownTimer(millisLeft, 1000) {

				public void onTick(long millisUntilFinished) {
					// Splits the remaining time into hours, minutes and seconds. For 3,725,000 ms,
					// s = 3725, h = 1, m = (3725 − 3600) / 60 = 2 and sc = 3725 − 3600 − 120 = 5,
					// shown as "01:02:05".
					long s = millisUntilFinished / 1000;
					long h = s / 3600;
					long m = (s - 60 * h * 60) / 60;
					long sc = s - 60 * h * 60 - 60 * m;
					String time = "";
					// Each part is padded to two digits, and zero prints as "00".
					if (h <= 0) {
						time += "00:";
					} else if (h < 10) {
						time += "0" + h + ":";
					} else {
						time += h + ":";
					}

					if (m <= 0) {
						time += "00:";
					} else if (m < 10) {
						time += "0" + m + ":";
					} else {
						time += m + ":";
					}

					if (sc <= 0) {
						time += "00";
					} else if (sc < 10) {
						time += "0" + sc;
					} else {
						time += sc;
					}
					countDownText.setText(time);
				}

				public void onFinish() {

					// When the payment window ends, the screen closes.
					finish();
				}

			};
			countDownTimer.start();
		}
	}

	/**
	 * 绑定订单详情
	 */
	private void bindOrder() {
		if (order != null) {
			ImageLoader.loadRoundImage(order.picture, photo, 4);
			// Shows the address id until bindAddress replaces this text with the recipient's name
			// and phone.
			nameText.setText(order.addressId + "");
			valueText.setText(order.productName);
			moneyText.setText("¥" + order.cost);
			goodsNumberText.setText("x" + order.num);
			orderNumberText.setText("订单编号：" + order.orderCode);
			createTimeText.setText("下单时间：" + order.createTime);
			paidMoneyText.setText("商品金额：¥" + order.cost);
			totalMoneyText.setText("¥" + order.actualPrice);
			// Zero or negative postage is shown as free shipping.
			if (order.expressPrice <= 0) {
				postageText.setText("运费：包邮");
			} else {
				postageText.setText("运费：¥" + order.expressPrice);
			}

			// Every action view is hidden first and given back clickListener, so a rebind after a
			// state change, such as confirming receipt, leaves only the buttons and actions the
			// new state shows.
			ordinaryButton.setVisibility(View.GONE);
			redButton.setVisibility(View.GONE);
			ordinaryButton.setOnClickListener(clickListener);
			redButton.setOnClickListener(clickListener);
			divider.setVisibility(View.GONE);
			returnButton.setVisibility(View.GONE);
			// States not listed here keep whatever stateText already holds and show no buttons.
			switch (order.orderState) {
				case 13: { // 未付款
					stateText.setText("待支付");
					setCancelButton(ordinaryButton, order.orderId);

					setPayButton(redButton);

					startCountDown();
					break;
				}
				case 23: { // 待分享
					stateText.setText("待分享");
					setShareButton(redButton);
					break;
				}
				case 51: { // 待发货
					stateText.setText("待发货");
					// Because && binds tighter than ||, this is true for any order with orderType
					// 1, or for an order with orderType 2 where isLeader is 1.
					if (order.isLeader == 1 && order.orderType == 2 || order.orderType == 1) {
						divider.setVisibility(View.VISIBLE);
						returnButton.setVisibility(View.VISIBLE);
						returnButton.setText("退款");
					}
					setRemindButton(ordinaryButton);

					break;
				}
				case 53: { // 待收货
					stateText.setText("待收货");
					if (order.isLeader == 1 && order.orderType == 2 || order.orderType == 1) {
						divider.setVisibility(View.VISIBLE);
						returnButton.setVisibility(View.VISIBLE);
						returnButton.setText("退货");
						// Confirm receipt is offered only under the same condition; otherwise
						// redButton stays hidden.
						setConfirmButton(redButton);
					}
					setLogisticsButton(ordinaryButton);
					break;
				}
				case 57: { // 已签收
					stateText.setText("已签收");
					break;
				}
				case 61: { // 待退款
					stateText.setText("待退款");
					// Refund and return states show ordinaryButton only as a status label; no
					// helper installs a listener for it here.
					ordinaryButton.setVisibility(View.VISIBLE);
					ordinaryButton.setText("待退款");
					break;
				}
				case 63: { // 退款中
					stateText.setText("退款中");
					ordinaryButton.setVisibility(View.VISIBLE);
					ordinaryButton.setText("退款中");
					break;
				}
				case 65: { // 已退款
					stateText.setText("已退款");
					ordinaryButton.setVisibility(View.VISIBLE);
					ordinaryButton.setText("已退款");
					break;
				}
				case 71: { // 待退货
					stateText.setText("待退货");
					ordinaryButton.setVisibility(View.VISIBLE);
					ordinaryButton.setText("待退货");
					break;
				}
				case 73: { // 退货中
					stateText.setText("退货中");
					ordinaryButton.setVisibility(View.VISIBLE);
					ordinaryButton.setText("待退货");
					break;
				}
				case 75: { // 已退货
					stateText.setText("已退货");
					ordinaryButton.setVisibility(View.VISIBLE);
					ordinaryButton.setText("已退货");
					break;
				}
			}
		}
	}

	/**
	 * Overwrites the address-id text set by bindOrder with the name and phone, and fills the city
	 * and street line.
	 */
	private void bindAddress() {
		if (address != null) {
			nameText.setText(address.name + "  " + address.phone);
			addressText.setText(address.city + "  " + address.address);
		}
	}

	/**
	 * 加载收货地址
	 */
	public void loadAddress() {
		// Reads order.addressId, so it must only run once order is set; loadOrder calls it right
		// after bindOrder. Only the single-address callback updates the screen, and a list result
		// is ignored.
		AddressApi.loadAddress(order.addressId, new AddressApi.AddressCallback() {
			@Override
			public void onAddressList(List<Address> addressList) {
			}

			@Override
			public void onAddress(Address addr) {
				address = addr;
				bindAddress();
			}

			@Override
			public void onError(String message) {
				ToastUtils.showToast(message);
			}
		});

	}

	/**
	 * init View
	 */
	private void initViews() {
		// This registration, paired with the unregister in onDestroy, lets onEventMainThread
		// receive PayEventEntity posts on the main thread.
		EventBus.getDefault().register(this);

		recommendView = (GeneralRecommendView) findViewById(R.id.grv_order_details);
		recommendView.setType(0);
		// label
		nameText = (TextView) findViewById(R.id.tv_order_details_name);
		timeLayout = findViewById(R.id.rl_order_time_layout);
		countDownText = (TextView) findViewById(R.id.tv_order_time);
		timeMoneyText = (TextView) findViewById(R.id.tv_order_time_money);
		addressText = (TextView) findViewById(R.id.tv_order_details_address);
		stateText = (TextView) findViewById(R.id.tv_order_details_state);
		valueText = (TextView) findViewById(R.id.tv_order_details_value);
		moneyText = (TextView) findViewById(R.id.tv_order_details_money);
		goodsNumberText = (TextView) findViewById(R.id.tv_order_details_goodsNumber);
		orderNumberText = (TextView) findViewById(R.id.tv_order_details_orderNumber);
		createTimeText = (TextView) findViewById(R.id.tv_order_details_time);
		paidMoneyText = (TextView) findViewById(R.id.tv_order_details_money1);
		postageText = (TextView) findViewById(R.id.tv_order_details_postage);
		totalMoneyText = (TextView) findViewById(R.id.tv_order_details_totalMoney);

		returnButton = (TextView) findViewById(R.id.tv_order_details_returnButton);
		ordinaryButton = (TextView) findViewById(R.id.tv_order_details_ordinaryButton);
		redButton = (TextView) findViewById(R.id.tv_order_details_redButton);
		divider = findViewById(R.id.view_order_details_k2);

		photo = (ImageView) findViewById(R.id.iv_order_details_photo);

		recommendView = (GeneralRecommendView) findViewById(R.id.grv_order_details);
		// Four empty entities fill the recommendation grid until loadRecommendations supplies real
		// products.
		List<HomeCommonAPIEntity> recommendEntities = new ArrayList<>();
		recommendEntities.add(new HomeCommonAPIEntity());
		recommendEntities.add(new HomeCommonAPIEntity());
		recommendEntities.add(new HomeCommonAPIEntity());
		recommendEntities.add(new HomeCommonAPIEntity());
		recommendView.setData(recommendEntities);

		// All three buttons start with the shared clickListener. bindOrder's helpers replace it on
		// ordinaryButton and redButton whenever they show them, so only returnButton keeps it for
		// good.
		returnButton.setOnClickListener(clickListener);
		ordinaryButton.setOnClickListener(clickListener);
		redButton.setOnClickListener(clickListener);
	}

	/**
	 * 取消订单
	 */
	private void setCancelButton(final TextView button, final String orderId) {
		button.setVisibility(View.VISIBLE);
		button.setText("取消订单");
		button.setOnClickListener(new DebouncedClickListener() {
			@Override
			protected void onViewClicked(View v) {
				// Opens deleteDialog with type 0 and this order's id.
				deleteDialog.showWithType(0, orderId);
			}
		});
	}

	/**
	 * 支付
	 */
	private void setPayButton(final TextView button) {
		button.setVisibility(View.VISIBLE);
		button.setText("立即付款");
		button.setOnClickListener(new DebouncedClickListener() {
			@Override
			protected void onViewClicked(View v) {
				Intent intent = new Intent(context, ActivityPaySubmit.class);
				// ActivityPaySubmit receives the order id under "orderId".
				intent.putExtra("orderId", order.orderId);
				context.startActivity(intent);
			}
		});
	}

	/**
	 * 立即分享
	 */
	private void setShareButton(final TextView button) {
		button.setVisibility(View.VISIBLE);
		button.setText("立即分享");
		button.setOnClickListener(new DebouncedClickListener() {
			@Override
			protected void onViewClicked(View v) {
				// Opens InvitationFriendDialog pointing at the share page under ApiUrls.BASE_URL,
				// passing the order code as text.
				new InvitationFriendDialog(context, ApiUrls.BASE_URL + "wxAuthorize-master/assist/share/share.html", "您的好友邀请您发起团购", "当下网红潮流零食文化，精品狠货任你挑选", "", order.orderCode + "", false).show();
			}
		});
	}

	/**
	 * 提醒发货
	 */
	private void setRemindButton(final TextView button) {
		button.setVisibility(View.VISIBLE);
		// A remindSend of 0 means no reminder has been sent yet. Any other value shows "已提醒" and
		// installs no listener, so the button keeps clickListener from bindOrder, whose switch
		// has no case for it.
		if (order.remindSend == 0) {
			button.setText("提醒发货");
			button.setOnClickListener(new DebouncedClickListener() {
				@Override
				protected void onViewClicked(View v) {
					OrderApi.remindSend(order.orderId + "", new OrderApi.OrderListCallback() {
						@Override
						public void onSuccess(List<Order> orders) {
							// Reloading rebinds from the server's copy, so a changed remindSend
							// turns the button into "已提醒"; the event lets other screens refresh.
							loadOrder();
							EventBus.getDefault().post(new PayEventEntity("提醒发货"));
						}

						@Override
						public void onError(String message) {
							ToastUtils.showToast(message);
						}
					});
				}
			});
		} else {
			button.setText("已提醒");
		}
	}

	/**
	 * 查看物流
	 */
	private void setLogisticsButton(final TextView button) {
		button.setVisibility(View.VISIBLE);
		button.setText("查看物流");
		button.setOnClickListener(new DebouncedClickListener() {
			@Override
			protected void onViewClicked(View v) {
				Intent intent = new Intent(context, MyOrderLogisticsActivity.class);
				// The whole Order object goes into the intent, so Order must be Serializable or
				// Parcelable for this putExtra to compile.
				intent.putExtra("order", order);
				context.startActivity(intent);
			}
		});
	}

	/**
	 * 确认收货
	 */
	private void setConfirmButton(final TextView button) {
		button.setVisibility(View.VISIBLE);
		button.setText("确认收货");
		button.setOnClickListener(new DebouncedClickListener() {
			@Override
			protected void onViewClicked(View v) {
				OrderApi.confirmReceive(order.orderType + "", order.orderId + "", order.orderCode + "", new OrderApi.OrderListCallback() {
					@Override
					public void onSuccess(List<Order> orders) {
						EventBus.getDefault().post(new PayEventEntity("确认收货"));
						// The state is set to 57 locally and rebound instead of reloaded, which
						// hides the buttons and shows "已签收" without another request.
						order.orderState = 57;
						bindOrder();
					}

					@Override
					public void onError(String message) {
						ToastUtils.showToast(message);
					}
				});
			}
		});
	}

	DebouncedClickListener clickListener = new DebouncedClickListener() {
		@Override
		protected void onViewClicked(View v) {
			switch (v.getId()) {
				case R.id.tv_order_details_returnButton: {
					// The label set by bindOrder decides the request. "退货" sends a goods return to
					// RETURN_GOODS_URL with dialog type 1; anything else sends a refund to
					// REFUND_URL with dialog type 0.
					if (returnButton.getText().toString().equals("退货")) {
						returnDialog.showWithType(1);
						returnDialog.setReasonListener(new OrderReturnGoodsDialog.OnReasonSelectedListener() {
							@Override
							public void onReasonSubmit(String withdrawType, String reason) {
								// The withdrawType and reason chosen in the dialog are forwarded
								// after the order's own type, id and code. On success the order is
								// reloaded so the new after-sale state is shown.
								OrderApi.withdrawOrder(ApiUrls.RETURN_GOODS_URL, order.orderType + "", order.orderId + "", order.orderCode, withdrawType, reason, new OrderApi.GroupPurchaseCallback() {
									@Override
									public void onSuccess(GroupPurchase purchase) {
										ToastUtils.showToast("申请退货成功");
										EventBus.getDefault().post(new PayEventEntity("申请退货成功"));
										loadOrder();
									}

									@Override
									public void onError(String message) {
										ToastUtils.showToast("申请退货失败");
									}
								});
							}
						});
					} else {
						returnDialog.showWithType(0);
						returnDialog.setReasonListener(new OrderReturnGoodsDialog.OnReasonSelectedListener() {
							@Override
							public void onReasonSubmit(String withdrawType, String reason) {
								OrderApi.withdrawOrder(ApiUrls.REFUND_URL, order.orderType + "", order.orderId + "", order.orderCode, withdrawType, reason, new OrderApi.GroupPurchaseCallback() {
									@Override
									public void onSuccess(GroupPurchase purchase) {
										ToastUtils.showToast("申请退款成功");
										EventBus.getDefault().post(new PayEventEntity("申请退款成功"));
										loadOrder();
									}

									@Override
									public void onError(String message) {
										ToastUtils.showToast("申请退款失败");
									}
								});
							}
						});
					}
					break;
				}
				// Only reached while redButton still carries clickListener, because every helper
				// that shows redButton installs its own listener.
				case R.id.tv_order_details_redButton: {
					Intent intent = new Intent(MyOrderDetailsActivity.this, ActivityPaySubmit.class);
					intent.putExtra("orderId", order.orderId);
					startActivity(intent);
					break;
				}
				default:
					break;
			}
		}
	};

	/**
	 * EventBus calls this on the main thread. A flag of "1" closes the details screen, and any
	 * other flag is ignored.
	 */
	public void onEventMainThread(PayEventEntity entity) {
		if ("1".equals(entity.getFlag())) {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
	}
}
