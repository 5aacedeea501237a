/*
 * Builds the user profile screen: one inflated view whose taps either open account screens or,
 * when no one is logged in, the login screen. Profile text and avatar come from UserStorage on
 * each resume. Order-status counts are fetched through OrderApi on resume, when the fragment is
 * shown again, and on each PayEventEntity event. The callbacks fill the four badge views and two
 * static count maps, and each order-count result or error then posts an EventHuoDong. EventBus
 * registration happens once, when the view is first built, and is removed in onDestroy.
 */
package com.zm.importmall.module.user;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zm.importmall.R;
import com.zm.importmall.auxiliary.community.OrderApi;
import com.zm.importmall.auxiliary.base.BaseFragment;
import com.zm.importmall.auxiliary.utils.ImageLoader;
import com.zm.importmall.auxiliary.widget.listener.DebouncedClickListener;
import com.zm.importmall.entrance.ApplicationEntrance;
import com.zm.importmall.module.discovery.entity.EventHuoDong;
import com.zm.importmall.module.user.entity.OrderNumber;
import com.zm.importmall.module.user.entity.PayEventEntity;
import com.zm.importmall.module.user.entity.UserEntity;
import com.zm.importmall.module.user.session.UserStorage;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 描述：用户信息界面
 */
public  class UserFragment extends BaseFragment {
    /**
     * Kept across onCreateView calls so the layout is inflated, and its listeners and EventBus
     * registration set up, only once per fragment instance.
     */
    private View rootView;
    private UserEntity user;
    private ImageView userPhoto;
    private TextView loginText;
    private TextView userNameText;
    private TextView stayPayNumber;
    private TextView stayShareNumber;
    private TextView staySendGoodsNumber;
    private TextView stayCloseGoodsNumber;
    private TextView lookAllText;
    private TextView userDescText;
    private ImageView userArrow;
    private ImageView loginIcon;

    private ImageView settingButton;
    private ImageView messageButton;
    private View stayPayLayout;
    private View stayShareLayout;
    private View staySendGoodsLayout;
    private View stayCloseGoodsLayout;

    private View spellGroupLayout;
    private View ticketLayout;
    private View addressLayout;
    private View collectionLayout;

    /**
     * Static, so the same map is shared by every instance. Keys are the four Chinese order labels.
     * It is emptied and refilled on each successful order-count load, and emptied on error.
     */
    public static Map<String, Integer> payStatusCounts = new HashMap<>();
    /**
     * Static like payStatusCounts. It holds group-buy counts under three Chinese labels, is
     * rebuilt by each successful load and is emptied on error.
     */
    public static Map<String, Integer> groupBuyCounts = new HashMap<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView == null) {
            // With a null parent, the layout-root params in the XML are not applied; the fragment
            // manager attaches the returned view itself.
            rootView = inflater.inflate(R.layout.fragment_my, null);
            initViews();
        }
        return rootView;
    }

    private void initViews() {
        // Runs only inside the rootView == null branch, so the fragment registers once, matching
        // the single unregister in onDestroy. Greenrobot EventBus rejects a second register of the
        // same subscriber.
        EventBus.getDefault().register(this);

        // The user-info row needs no field; only its click is wired, and it shares one listener
        // with every other tappable view.
        rootView.findViewById(R.id.rl_my_userInfo).setOnClickListener(clickListener);
        userPhoto = (ImageView) rootView.findViewById(R.id.iv_my_userPhoto);
        loginText = (TextView) rootView.findViewById(R.id.tv_my_login);
        userNameText = (TextView) rootView.findViewById(R.id.tv_my_userName);
        stayPayNumber = (TextView) rootView.findViewById(R.id.tv_my_stayPay_number);
        stayShareNumber = (TextView) rootView.findViewById(R.id.tv_my_stayShare_number);
        staySendGoodsNumber = (TextView) rootView.findViewById(R.id.tv_my_staySendGoods_number);
        stayCloseGoodsNumber = (TextView) rootView.findViewById(R.id.tv_my_stayCloseGoods_number);
        lookAllText = (TextView) rootView.findViewById(R.id.tv_my_lookAll);
        userArrow = (ImageView) rootView.findViewById(R.id.iv_my_user_arrow);
        userDescText = (TextView) rootView.findViewById(R.id.tv_my_userDesc);
        loginIcon = (ImageView) rootView.findViewById(R.id.iv_my_user_login);
        settingButton = (ImageView) rootView.findViewById(R.id.iv_my_setting);
        messageButton = (ImageView) rootView.findViewById(R.id.iv_my_message);
        stayPayLayout = rootView.findViewById(R.id.rl_my_stayPay);
        stayShareLayout = rootView.findViewById(R.id.rl_my_stayShare);
        staySendGoodsLayout = rootView.findViewById(R.id.rl_my_staySendGoods);
        stayCloseGoodsLayout = rootView.findViewById(R.id.rl_my_stayCloseGoods);
        spellGroupLayout = rootView.findViewById(R.id.ll_my_spellGroup);
        ticketLayout = rootView.findViewById(R.id.ll_my_ticket);
        addressLayout = rootView.findViewById(R.id.ll_my_address);
        collectionLayout = rootView.findViewById(R.id.ll_my_collection);

        settingButton.setOnClickListener(clickListener);
        messageButton.setOnClickListener(clickListener);
        stayPayLayout.setOnClickListener(clickListener);
        stayShareLayout.setOnClickListener(clickListener);
        staySendGoodsLayout.setOnClickListener(clickListener);
        stayCloseGoodsLayout.setOnClickListener(clickListener);
        spellGroupLayout.setOnClickListener(clickListener);
        ticketLayout.setOnClickListener(clickListener);
        addressLayout.setOnClickListener(clickListener);
        collectionLayout.setOnClickListener(clickListener);
        lookAllText.setOnClickListener(clickListener);

        loginText.setOnClickListener(clickListener);
        userPhoto.setOnClickListener(clickListener);
    }

    /**
     * One listener serves every tappable view and dispatches on the view id.
     */
    DebouncedClickListener clickListener = new DebouncedClickListener() {
        @Override
        protected void onViewClicked(View v) {
            //需要登录处理
            int id = v.getId();
            // The settings icon opens without a login check. Any other id needs a stored
            // authorization, and without one every such tap opens the login screen.
            if (id == R.id.iv_my_setting || UserStorage.isLoggedIn()) {
                switch (v.getId()) {
                    //设置
                    case R.id.iv_my_setting: {
                        Intent intent = new Intent(getContext(), MySettingActivity.class);
                        startActivity(intent);
                        break;
                    }
                    //消息
                    case R.id.iv_my_message: {
                        startActivity(new Intent(rootView.getContext(), MessageActivity.class));
                        break;
                    }
                        //用户信息
                    case R.id.rl_my_userInfo:
                    // The info row and the avatar both open the same profile screen.
                    case R.id.iv_my_userPhoto: {
                        Intent userInfoIntent= new Intent(getActivity(), MyUserInfoActivity.class);
                        startActivity(userInfoIntent);
                        break;
                    }
                    //查看全部订单
                    case R.id.tv_my_lookAll: {
                        Intent allOrder = new Intent(getActivity(), AllOrderActivity.class);
                        startActivity(allOrder);
                        break;
                    }
                    //待付款
                    case R.id.rl_my_stayPay: {
                        Intent stayPayIntent = new Intent(getContext(), MyOrderActivity.class);
                        // selectPos values 0 to 3 follow the four badges in order: pay, share,
                        // send goods, receive goods.
                        stayPayIntent.putExtra("selectPos", 0);
                        startActivity(stayPayIntent);
                        break;
                    }
                    //待分享
                    case R.id.rl_my_stayShare: {
                        Intent stayShareIntent = new Intent(getContext(), MyOrderActivity.class);
                        stayShareIntent.putExtra("selectPos", 1);
                        startActivity(stayShareIntent);
                        break;
                    }
                    //待发货
                    case R.id.rl_my_staySendGoods: {
                        Intent staySendGoodsIntent = new Intent(getContext(), MyOrderActivity.class);
                        staySendGoodsIntent.putExtra("selectPos", 2);
                        startActivity(staySendGoodsIntent);
                        break;
                    }
                    //待收货
                    case R.id.rl_my_stayCloseGoods: {
                        Intent stayCloseGoodsIntent = new Intent(getContext(), MyOrderActivity.class);
                        stayCloseGoodsIntent.putExtra("selectPos", 3);
                        startActivity(stayCloseGoodsIntent);
                        break;
                    }
                    //拼团购商品
                    case R.id.ll_my_spellGroup: {
                        Intent spellGroupIntent = new Intent(getContext(), MyGroupBuyActivity.class);
                        startActivity(spellGroupIntent);

                        break;
                    }
                    //电子优惠券
                    case R.id.ll_my_ticket: {
                        Intent ticketIntent = new Intent(getContext(), MyTicketActivity.class);
                        startActivity(ticketIntent);
                        break;
                    }
                        //地址
                    case R.id.ll_my_address: {
                        Intent addressIntent = new Intent(getContext(), MyAddressActivity.class);
                        startActivity(addressIntent);
                        break;
                    }
                    //商品收藏
                    case R.id.ll_my_collection: {
                        Intent collectionIntent = new Intent(getContext(), MyCollectionActivity.class);
                        startActivity(collectionIntent);
                        break;
                    }
                    default:
                        break;
                }
            } else {
                // The Intent context only names the component; Fragment.startActivity still
                // launches it through the host activity.
                Intent intent = new Intent(ApplicationEntrance.getAppContext(), ActivityLogin.class);
                startActivity(intent);
            }
        }
    };

    /**
     * 获取订单数量
     */
    private void loadOrderCounts() {
        // The results only change the badges and payStatusCounts once the callback runs, so this
        // method returns before any counts are known.
        OrderApi.getOrderNumbers(new OrderApi.OrderNumbersCallback() {
            @Override
            public void onSuccess(List<OrderNumber> orderNumbers) {
                // All four badges are cleared and hidden first. A state missing from the response,
                // or with a count of 0, therefore stays hidden instead of showing an old number.
                payStatusCounts.clear();
                stayPayNumber.setText("");
                stayPayNumber.setVisibility(View.GONE);
                stayShareNumber.setText("");
                stayShareNumber.setVisibility(View.GONE);
                staySendGoodsNumber.setText("");
                staySendGoodsNumber.setVisibility(View.GONE);
                stayCloseGoodsNumber.setText("");
                stayCloseGoodsNumber.setVisibility(View.GONE);
                for (int i = 0; i < orderNumbers.size(); i++) {
                    final OrderNumber order = orderNumbers.get(i);
                    // Example: a response of [{orderState "13", num 2}, {orderState "51", num 0}]
                    // stores {待付款: 2, 待发货: 0}. The pay badge then shows "2", and the send-goods
                    // badge stays hidden because 0 is not above 0.
                    if ("13".equals(order.orderState)) {
                        payStatusCounts.put("待付款", order.num);
                        if (order.num > 0) {
                            stayPayNumber.setText(order.num + "");
                            stayPayNumber.setVisibility(View.VISIBLE);
                        }
                    } else if ("23".equals(order.orderState)) {
                        payStatusCounts.put("待分享", order.num);
                        if (order.num > 0) {
                            stayShareNumber.setText(order.num + "");
                            stayShareNumber.setVisibility(View.VISIBLE);
                        }
                    } else if ("51".equals(order.orderState)) {
                        payStatusCounts.put("待发货", order.num);
                        if (order.num > 0) {
                            staySendGoodsNumber.setText(order.num + "");
                            staySendGoodsNumber.setVisibility(View.VISIBLE);
                        }
                    } else if ("53".equals(order.orderState)) {
                        payStatusCounts.put("待收货", order.num);
                        if (order.num > 0) {
                            stayCloseGoodsNumber.setText(order.num + "");
                            stayCloseGoodsNumber.setVisibility(View.VISIBLE);
                        }
                    }
                }
                //发布通知  订单数量获取
                EventBus.getDefault().post(new EventHuoDong("UserFragment"));
            }

            // On failure the map is emptied before the EventHuoDong post, so a receiver that reads
            // payStatusCounts then finds no entries. The badges are hidden the same way as at the
            // start of onSuccess.
            @Override
            public void onError(String message) {
                payStatusCounts.clear();
                //发布通知  订单数量获取
                EventBus.getDefault().post(new EventHuoDong("UserFragment"));
                stayPayNumber.setText("");
                stayPayNumber.setVisibility(View.GONE);
                stayShareNumber.setText("");
                stayShareNumber.setVisibility(View.GONE);
                staySendGoodsNumber.setText("");
                staySendGoodsNumber.setVisibility(View.GONE);
                stayCloseGoodsNumber.setText("");
                stayCloseGoodsNumber.setVisibility(View.GONE);
            }
        });

        //团购订单
        OrderApi.getGrouponNumbers(new OrderApi.OrderNumbersCallback() {
            // Group-buy counts only go into groupBuyCounts; no view on this screen shows them.
            @Override
            public void onSuccess(List<OrderNumber> orderNumbers) {
                // Unknown state codes are skipped; only "1", "2" and "3" are stored, and a state
                // absent from the response keeps no old count.
                groupBuyCounts.clear();
                for (int i = 0; i < orderNumbers.size(); i++) {
                    final OrderNumber order = orderNumbers.get(i);
                    if ("1".equals(order.orderState)) {
                        groupBuyCounts.put("团购中", order.num);
                    } else if ("2".equals(order.orderState)) {
                        groupBuyCounts.put("团购成功", order.num);
                    } else if ("3".equals(order.orderState)) {
                        groupBuyCounts.put("团购失败", order.num);
                    }
                }
            }

            // Leaves the map empty, so no earlier counts survive a failed request.
            @Override
            public void onError(String message) {
                groupBuyCounts.clear();
            }
        });

    }

    /**
     * A user is loaded even when logged out; the fields then hold the defaults from loadUser.
     * Login state comes from the stored authorization, not the userId, and each ternary below
     * picks the logged-in value or the placeholder.
     */
    private void refreshUserInfo() {
        user = UserStorage.loadUser(rootView.getContext());
        // 加载用户头像
        if (UserStorage.isLoggedIn()) {
            // Loads the avatar URL as a circle and uses the default photo resource as its
            // placeholder.
            ImageLoader.loadCircleImage(user.avatarPic, userPhoto, R.mipmap.user_photo);
        } else {
            userPhoto.setImageResource(R.mipmap.user_photo);
        }
        // 用户名称
        userNameText.setText(UserStorage.isLoggedIn() ? user.userName : "GET不到姓名");
        userDescText.setText(UserStorage.isLoggedIn() ? user.autograph : "请先登录再喊话哦～");
        loginIcon.setImageResource(UserStorage.isLoggedIn() ? R.mipmap.my_user_login_y : R.mipmap.my_user_login_n);
        loginText.setVisibility(UserStorage.isLoggedIn() ? View.GONE : View.VISIBLE);
        userArrow.setVisibility(UserStorage.isLoggedIn() ? View.VISIBLE : View.GONE);
    }

    /**
     * Greenrobot EventBus delivers methods named onEventMainThread on the main thread. Each posted
     * PayEventEntity starts a fresh count load.
     */
    public void onEventMainThread(PayEventEntity event) {
        loadOrderCounts();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters after super.onDestroy(), pairing with the one registration in initViews.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding and showing a fragment does not call onResume, so counts are reloaded here as
        // well. The profile text is not refreshed on this path.
        if (!hidden) {
            loadOrderCounts();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Profile fields are refreshed first, then counts are requested; the counts arrive later
        // through the callbacks.
        refreshUserInfo();
        loadOrderCounts();
    }
}
