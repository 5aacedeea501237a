/*
 * Shows the payment-result page for a group-buy order, driven by the order id passed in the
 * intent. Two chained network loads run first: the order, whose code then fetches the
 * group-purchase record. Only when both have arrived does bindViews build the screen. Layout size,
 * grid column count and avatar margins are all chosen from the group state, the team size and the
 * number of joined avatars. The state also picks the banner text, a 24-hour countdown for a
 * running group, and what the red action button does. The order and groupPurchase fields are
 * shared by every later step, so they must be filled before bindViews runs.
 */
package com.zm.importmall.module.trade;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zm.importmall.R;
import com.zm.importmall.auxiliary.base.BaseActivity;
import com.zm.importmall.auxiliary.community.OrderApi;
import com.zm.importmall.auxiliary.config.ApiUrls;
import com.zm.importmall.auxiliary.scheme.SchemeLauncher;
import com.zm.importmall.auxiliary.scheme.config.SchemeConfig;
import com.zm.importmall.auxiliary.utils.DateJsonUtils;
import com.zm.importmall.auxiliary.utils.ScreenUtils;
import com.zm.importmall.auxiliary.widget.dialog.InvitationFriendDialog;
import com.zm.importmall.auxiliary.widget.ui.GeneralRecommendView;
import com.zm.importmall.module.home.adapter.GroupBuyPersonAdapter;
import com.zm.importmall.module.home.api.HomeApi;
import com.zm.importmall.module.home.api.HomeRouter;
import com.zm.importmall.module.home.entity.HomeCommonAPIEntity;
import com.zm.importmall.module.user.MyOrderDetailsActivity;
import com.zm.importmall.module.user.entity.GroupPurchase;
import com.zm.importmall.module.user.entity.Order;

import java.util.ArrayList;
import java.util.List;

/**
 * 拼团-支付成功
 */

public class ActivityGroupPaySuccess extends BaseActivity {

    private TextView                     statusText;
    private TextView                     personCountText;
    private TextView                     actionButton;
    private LinearLayout                 detailLayout;
    private LinearLayout                 ruleLayout;
    private LinearLayout                 personLayout;
    private View                         ruleView;
    private RecyclerView                 personRecycler;
    private GroupBuyPersonAdapter        personAdapter;
    private GeneralRecommendView         recommendView;
    /**
     * Avatar URLs handed to the person adapter; filled once in bindViews from the group-purchase
     * record, and its size selects the grid margins.
     */
    private List<String>                 avatarList = new ArrayList<>();
    private TextView                     detailText;
    /**
     * Kept in a field so the timer started in startCountDown stays reachable while it rewrites the
     * status text every second, and is cancelled in onDestroy.
     */
    private CountDownTimer               countDownTimer;
    //拼团信息
    private GroupPurchase                groupPurchase;
    /**
     * Read from the launching intent and used only to fetch the order.
     */
    private String                       orderId;
    /**
     * Taken from the loaded order; it keys the group-purchase lookup and is passed into both
     * invitation dialogs.
     */
    private String                       orderCode;
    //是否显示邀请好友对话框
    private boolean                      showShareDialog = false;

    private int spanCount = 1; //根据拼团人数展示布局列数

    //订单信息
    private int   groupState;//拼团状态
    private Order order;//订单信息

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_pay_success);
        initViews();
    }

    private void initViews() {
        // The payment screen sets isShow to true when it opens this page, so the invitation dialog
        // appears on arrival; other launchers that omit it get false.
        orderId = getIntent().getStringExtra("orderId");
        showShareDialog = getIntent().getBooleanExtra("isShow",false);
        // Views are not looked up here; they are bound later, after both loads return.
        loadOrder();
    }

    private void loadOrder() {
        // First of two chained loads; nothing is drawn until the second succeeds, and both error
        // callbacks leave the page as inflated.
        OrderApi.getOrderById(orderId, new OrderApi.OrderCallback() {
            @Override
            public void onSuccess(Order data) {
                order = data;
                // orderCode and grouponState are copied out here; the group state drives
                // layoutViews, updateGroupState and the margin choice in bindViews.
                orderCode = data.orderCode;
                groupState = data.grouponState;

                // Runs only after the order arrives because the group-purchase lookup is keyed by
                // the order code, not the order id.
                loadGroupPurchase(orderCode);
            }

            @Override
            public void onError(String message) {
            }
        });
    }

    private void loadGroupPurchase(String orderCode) {
        OrderApi.getGroupPurchaseDetail(orderCode, new OrderApi.GroupPurchaseCallback() {
            @Override
            public void onSuccess(GroupPurchase data) {
                groupPurchase = data;
                // Called from here so that bindViews sees both order and groupPurchase already
                // filled.
                bindViews();
            }

            @Override
            public void onError(String message) {

            }
        });
    }

    /**
     * Builds the whole screen once the data is present. Order matters: layoutViews must run before
     * the grid is created because it sets spanCount, and updateGroupState reads groupPurchase for
     * the missing-member count and order for the countdown start time.
     */
    private void bindViews() {
        statusText = (TextView) findViewById(R.id.activity_group_buy_success_state_tv);
        personCountText = (TextView) findViewById(R.id.activity_group_buy_success_state_person);
        actionButton = (TextView) findViewById(R.id.activity_group_buy_success_tv_red);
        detailLayout = (LinearLayout) findViewById(R.id.activity_group_buy_success_detail_ll);
        ruleLayout = (LinearLayout) findViewById(R.id.activity_group_buy_success_rule_ll);
        ruleView = findViewById(R.id.activity_group_buy_success_rule_view);
        personLayout = (LinearLayout) findViewById(R.id.activity_group_buy_success_state_person_ll);
        recommendView = (GeneralRecommendView) findViewById(R.id.group_buy_success_grv);
        detailText = (TextView) findViewById(R.id.activity_buy_success_detail_tv);
        detailLayout.setOnClickListener(clickListener);
        ruleLayout.setOnClickListener(clickListener);
        actionButton.setOnClickListener(clickListener);
        personRecycler = (RecyclerView) findViewById(R.id.rlv_group_buy_person);

        // 布局
        layoutViews();

        // 初始化布局
        updateGroupState(groupState);

        //参团人头像
        avatarList.addAll(groupPurchase.avatarPic);

        // Created after avatarList is filled, so the adapter starts with every joined member's
        // avatar and the record's team size.
        personAdapter = new GroupBuyPersonAdapter(
                ActivityGroupPaySuccess.this, avatarList,
                R.layout.group_buy_person_item, groupPurchase.teamNum);

        // Copies the width and height the recycler already has, including any set by layoutViews,
        // so only gravity and margins change below.
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
                personRecycler.getLayoutParams()
        );
        p.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER;

        // Margins are chosen by how many avatars have joined, not by team size. Each known count
        // gets a negative left margin that pulls the grid left, and outside state 1 a 10dp top
        // margin is added. For 2 and 4 avatars the adapter also gets a per-item left margin of
        // 32dp or 23dp. Counts other than 2, 4, 6 and 10 keep the copied params unchanged.
        if (avatarList.size() == 2) {
            personAdapter.setLeftMargin((int) this.getResources().getDimension(R.dimen.dimen_32dp));
            if (groupState == 1) {
                p.setMargins(
                        -(int) this.getResources().getDimension(R.dimen.dimen_16dp),
                        0,
                        0,
                        0
                );
                personRecycler.setLayoutParams(p);
            }else {
                p.setMargins(
                        -(int) this.getResources().getDimension(R.dimen.dimen_16dp),
                        (int) this.getResources().getDimension(R.dimen.dimen_10dp),
                        0,
                        0
                );
                personRecycler.setLayoutParams(p);
            }
        } else if (avatarList.size() == 4) {
            personAdapter.setLeftMargin((int) this.getResources().getDimension(R.dimen.dimen_23dp));
            if (groupState == 1) {
                p.setMargins(
                        -(int) this.getResources().getDimension(R.dimen.dimen_11dp),
                        0,
                        0,
                        0
                );
                personRecycler.setLayoutParams(p);
            }else {
                p.setMargins(
                        -(int) this.getResources().getDimension(R.dimen.dimen_11dp),
                        (int) this.getResources().getDimension(R.dimen.dimen_10dp),
                        0,
                        0
                );
                personRecycler.setLayoutParams(p);
            }
            personRecycler.setLayoutParams(p);
        } else if (avatarList.size() == 6) {
            // For 6 and 10 avatars no per-item margin is set on the adapter; only the grid's own
            // left offset changes, 15dp and 5dp respectively.
            if (groupState == 1) {
                p.setMargins(
                        -(int) this.getResources().getDimension(R.dimen.dimen_15dp),
                        0,
                        0,
                        0
                );
                personRecycler.setLayoutParams(p);
            }else {
                p.setMargins(
                        -(int) this.getResources().getDimension(R.dimen.dimen_15dp),
                        (int) this.getResources().getDimension(R.dimen.dimen_10dp),
                        0,
                        0
                );
                personRecycler.setLayoutParams(p);
            }
            personRecycler.setLayoutParams(p);
        } else if (avatarList.size() == 10) {
            if (groupState == 1) {
                p.setMargins(
                        -(int) this.getResources().getDimension(R.dimen.dimen_5dp),
                        0,
                        0,
                        0
                );
                personRecycler.setLayoutParams(p);
            }else {
                p.setMargins(
                        -(int) this.getResources().getDimension(R.dimen.dimen_5dp),
                        (int) this.getResources().getDimension(R.dimen.dimen_10dp),
                        0,
                        0
                );
                personRecycler.setLayoutParams(p);
            }
            personRecycler.setLayoutParams(p);
        }

        // spanCount comes from layoutViews: 2 or 4 for teams of that size, 3 for a team of 6 and 5
        // for a team of 10, so six members fill two rows of three and ten fill two rows of five;
        // other sizes and states keep a single column.
        personRecycler.setHasFixedSize(true);
        personRecycler.setLayoutManager(new GridLayoutManager(ActivityGroupPaySuccess.this, spanCount));
        personRecycler.setAdapter(personAdapter);
        detailText.setText("商品详情：" + order.productName);
        // The invitation dialog opens on arrival only when the launcher passed isShow true; in
        // state 1 the same dialog can also be opened from the action button.
        if (showShareDialog){
            InvitationFriendDialog dialog = new InvitationFriendDialog(ActivityGroupPaySuccess.this, ApiUrls.BASE_URL + "wxAuthorize-master/assist/share/share.html",
                    "您的好友邀请您发起团购",
                    "当下网红潮流零食文化，精品狠货任你挑选", "", orderCode + "", true);
            dialog.show();
        }

        // Recommended products load independently of the order data; on error the recommendation
        // view gets no data.
        HomeApi.getRecommendProducts(new HomeApi.ProductListCallback() {
            @Override
            public void onSuccess(List<HomeCommonAPIEntity> homeCommonAPIEntities) {
                recommendView.setData(homeCommonAPIEntities);
            }

            @Override
            public void onError(String message) {

            }
        });
    }

    /**
     * Sizes the person panel relative to screen width on a 750-unit design grid. Width is always
     * 610/750 of the screen; height is 214, 320, 160 or 266 units depending on state and team
     * size. On a 1080 px screen the width is 1080*610/750 = 878 px and a 214 height gives 308 px.
     * Multiplying before dividing keeps integer precision. The method also sets spanCount, which
     * bindViews uses for the grid.
     */
    private void layoutViews(){
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ScreenUtils.getScreenWidth(this) * 610 / 750, ScreenUtils.getScreenWidth(this) * 214 / 750);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER;
        layoutParams.topMargin = (int) getResources().getDimension(R.dimen.dimen_12dp);
        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(ScreenUtils.getScreenWidth(this) * 610 / 750, ScreenUtils.getScreenWidth(this) * 320 / 750);
        layoutParams2.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER;
        layoutParams2.topMargin = (int) getResources().getDimension(R.dimen.dimen_12dp);

        LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(ScreenUtils.getScreenWidth(this) * 610 / 750, ScreenUtils.getScreenWidth(this) * 160 / 750);
        layoutParams3.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER;
        layoutParams3.topMargin = (int) getResources().getDimension(R.dimen.dimen_12dp);
        LinearLayout.LayoutParams layoutParams4 = new LinearLayout.LayoutParams(ScreenUtils.getScreenWidth(this) * 610 / 750, ScreenUtils.getScreenWidth(this) * 266 / 750);
        layoutParams4.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER;
        layoutParams4.topMargin = (int) getResources().getDimension(R.dimen.dimen_12dp);


        // Wrap-content params for the recycler, applied only in states 2 and 3; bindViews later
        // copies this size before adding its margins.
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        p.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER;
        p.topMargin = (int) getResources().getDimension(R.dimen.dimen_8dp);


        //团购进行中背景
        if (groupState == 1) {
            // Teams of 2 and 4 use one background and show all members in a single row; teams of 6
            // and 10 share the other background and differ only in column count.
            if (groupPurchase.teamNum == 4 || groupPurchase.teamNum == 2) {
                personLayout.setBackgroundResource(R.mipmap.iv_group_pay_bg);
                personLayout.setLayoutParams(layoutParams);
                spanCount = groupPurchase.teamNum;
            } else if (groupPurchase.teamNum == 6) {
                personLayout.setBackgroundResource(R.mipmap.iv_group_pay_bg_six);
                personLayout.setLayoutParams(layoutParams2);
                spanCount = 3;
            } else if (groupPurchase.teamNum == 10) {
                personLayout.setBackgroundResource(R.mipmap.iv_group_pay_bg_six);
                personLayout.setLayoutParams(layoutParams2);
                spanCount = 5;
            }
        } else if (groupState == 2 || groupState == 3) {
            if (groupPurchase.teamNum == 4 || groupPurchase.teamNum == 2) {
                personLayout.setBackgroundResource(R.mipmap.iv_group_pay_bg);
                personLayout.setLayoutParams(layoutParams3);
                personRecycler.setLayoutParams(p);
                spanCount = groupPurchase.teamNum;
            }else if (groupPurchase.teamNum == 6) {
                personLayout.setBackgroundResource(R.mipmap.iv_group_pay_bg_six);
                personLayout.setLayoutParams(layoutParams4);
                personRecycler.setLayoutParams(p);
                spanCount = 3;
            }else if (groupPurchase.teamNum == 10) {
                personLayout.setBackgroundResource(R.mipmap.iv_group_pay_bg_six);
                personLayout.setLayoutParams(layoutParams4);
                personRecycler.setLayoutParams(p);
                spanCount = 5;
            }
        }
    }

    //拼团状态 1-拼团中，2-拼团成功，3-拼团失败
    private void updateGroupState(int grouponState) {
        // In case 1 the status text is left to the countdown, which writes the remaining time on
        // each tick. The missing count is team size minus joined avatars: a team of 4 with 1
        // avatar shows 还差3人. States 2 and 3 hide the rule link and the count and show the
        // order-detail row instead; state 4 changes nothing.
        switch (grouponState) {
            case 1:
                ruleLayout.setVisibility(View.VISIBLE);
                ruleView.setVisibility(View.VISIBLE);
                personCountText.setVisibility(View.VISIBLE);
                detailLayout.setVisibility(View.GONE);

                personCountText.setText("还差" + (groupPurchase.teamNum - groupPurchase.avatarPic.size()) + "人，快去邀请同学团购吧！");
                // This text doubles as the button's mode: the click listener compares against this
                // exact string to choose between the invite dialog and the home page.
                actionButton.setText("拉同学入坑");
                startCountDown();
                break;
            case 2:
                statusText.setText("恭喜您，团购成功！");
                ruleLayout.setVisibility(View.GONE);
                ruleView.setVisibility(View.GONE);
                personCountText.setVisibility(View.GONE);
                detailLayout.setVisibility(View.VISIBLE);
                actionButton.setText("去逛更多好货");
                break;
            case 3:
                statusText.setText("团购失败了，要不再试一次？");
                ruleLayout.setVisibility(View.GONE);
                ruleView.setVisibility(View.GONE);
                personCountText.setVisibility(View.GONE);
                detailLayout.setVisibility(View.VISIBLE);
                actionButton.setText("兜兜转转");
                break;
            case 4:
                break;
        }
    }

    /**
     * Counts down what remains of 24 hours from the order's creation time. If the order was placed
     * 3 hours ago, theTime is 86,400,000 - 10,800,000 = 75,600,000 ms, i.e. 21 hours. If 24 hours
     * or more have passed, no timer starts and the status text keeps its layout value.
     */
    private void startCountDown() {
        long placeOrderTime = DateJsonUtils.parseDateTimeToMillis(order.createTime);
        long currentTime = System.currentTimeMillis();
        long theTime = 24 * 60 * 60 * 1000;
        long offsetTime = currentTime - placeOrderTime;

        theTime = theTime - offsetTime;
        if (theTime <= 0) return;

        // Ticks once a second; onFinish does nothing, so the last value written stays on screen.
        countDownTimer = new CountDownTimer(theTime, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Splits the remaining milliseconds into hours, minutes and seconds. For
                // 75,000,000 ms: 75,000 s gives 20 h, (75,000 - 72,000)/60 = 50 min and 0 s, which
                // prints as 20:50:00.
                long currentSecond = millisUntilFinished / 1000; //秒
                long currentH = currentSecond / 3600;
                long currentM = (currentSecond - currentH * 60 * 60) / 60;
                long currentS = currentSecond - currentH * 60 * 60 - currentM * 60;
                String s = "";
                // Each part is padded to two digits and a zero part prints as 00, so the text
                // takes the HH:MM:SS form.
                if (currentH <= 0) {
                    s += "" + "00:";
                } else {
                    if (currentH < 10) {
                        s += "0" + currentH + ":";
                    } else {
                        s += currentH + ":";
                    }
                }
                if (currentM <= 0) {
                    s += "00:";
                } else {
                    if (currentM < 10) {
                        s += "0" + currentM + ":";
                    } else {
                        s += currentM + ":";
                    }
                }
                if (currentS <= 0) {
                    s += "00";
                } else {
                    if (currentS < 10) {
                        s += "0" + currentS;
                    } else {
                        s += currentS;
                    }
                }

                statusText.setText("剩余" + s + "结束");
            }

            @Override
            public void onFinish() {

            }
        };
        countDownTimer.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    /**
     * One listener serves the order-detail row, the rule row and the action button, branching on
     * view id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Opens the order details with the order id under the key "order" and closes this
            // page.
            if (v.getId() == R.id.activity_group_buy_success_detail_ll) {
                Intent intent = new Intent(ActivityGroupPaySuccess.this,
                        MyOrderDetailsActivity.class);
                intent.putExtra("order",order.orderId);
                startActivity(intent);
                finish();
            } else if (v.getId() == R.id.activity_group_buy_success_rule_ll) {
                // Opens the group-buying rules page by its relative path through HomeRouter.
                HomeRouter.openPage(ActivityGroupPaySuccess.this,"wxAuthorize-master/assist/set/GroupBuyingRules.html");
            } else if (v.getId() == R.id.activity_group_buy_success_tv_red) {
                // Decides by the button's current text, set in updateGroupState: only a running
                // group in state 1 shows the invite dialog; the success and failure states send
                // the user to the home page through the app's scheme link.
                if (actionButton.getText().equals("拉同学入坑")) {
                    InvitationFriendDialog dialog = new InvitationFriendDialog(ActivityGroupPaySuccess.this,
                            ApiUrls.BASE_URL + "wxAuthorize-master/assist/share/share.html",
                            "您的好友邀请您发起团购",
                            "当下网红潮流零食文化，精品狠货任你挑选",
                            "", orderCode + "",false);
                    dialog.show();
                } else {
                    SchemeLauncher.open(ActivityGroupPaySuccess.this,
                            SchemeConfig.scheme + "://" + SchemeConfig.host + "/native?name=home&index=1");
                }
            }
        }
    };
}
