/*
 * Shows one group-buy order. onCreate reads the order id from the intent and loads the order. Only
 * once the order arrives does it start the address and group-purchase requests, then bind the
 * views and fill them from the order. The address and group-purchase callbacks write into views
 * that initViews binds, so they rely on being delivered after initViews has run. The order's
 * grouponState picks the header look and the status text, and decides whether a 24-hour countdown
 * from the creation time runs; one shared click listener handles taps on the header, the invite
 * text and the service text.
 */
package com.zm.importmall.module.user;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zm.importmall.R;
import com.zm.importmall.auxiliary.community.AddressApi;
import com.zm.importmall.auxiliary.community.OrderApi;
import com.zm.importmall.auxiliary.base.BaseActivity;
import com.zm.importmall.auxiliary.config.ApiUrls;
import com.zm.importmall.auxiliary.config.AppUtils;
import com.zm.importmall.auxiliary.scheme.SchemeLauncher;
import com.zm.importmall.auxiliary.scheme.config.SchemeConfig;
import com.zm.importmall.auxiliary.utils.DateJsonUtils;
import com.zm.importmall.auxiliary.utils.FileUtils;
import com.zm.importmall.auxiliary.utils.ImageLoader;
import com.zm.importmall.auxiliary.widget.dialog.InvitationFriendDialog;
import com.zm.importmall.module.user.entity.Address;
import com.zm.importmall.module.user.entity.GroupPurchase;
import com.zm.importmall.module.user.entity.Order;

import java.math.BigDecimal;
import java.util.List;

public class GroupBuyOrderDetailsActivity extends BaseActivity {

    /**
     * Null until the order loads; initViews, loadGroupPurchase, the click listener and the countdown
     * all read it, so none of them may run before the load completes.
     */
    private Order order;
    private Address address;
    private ImageView stateIcon ;
    private LinearLayout stateClickLayout ;
    private LinearLayout stateDetailLayout ;
    private ImageView stateRightIcon ;
    private TextView stateLabel ;
    private TextView findFriendView ;
    private TextView statePriceView ;
    private TextView nameView ;
    private TextView addressView ;
    private TextView stateView ;
    private ImageView photoIcon ;
    private TextView valueView ;
    private TextView moneyView ;
    private TextView goodsNumberView ;
    private TextView subtotalView ;
    private TextView expressPriceView ;
    private TextView actualPriceView ;
    private TextView stateTimeView ;
    private TextView serviceView ;

    private GroupPurchase groupPurchase ;

    private String orderId ;
    private String addressId ;

    /**
     * Copy of order.grouponState taken on load: 1 is waiting for the group, 2 waiting for
     * shipment, 3 failed; 0 leaves the header as the layout defines it.
     */
    private int grouponState ;

    /**
     * Created only for state 1 and only while time remains in the 24-hour window; otherwise it
     * stays null.
     */
    private CountDownTimer countDownTimer ;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_group_buy_order_details);

        orderId = getIntent().getStringExtra("orderId");

        loadOrder();
    }

    private void loadOrder() {
        // The failure callback is empty, so on error the screen stays as inflated with nothing
        // bound.
        OrderApi.getOrderById(orderId, new OrderApi.OrderCallback() {
            @Override
            public void onSuccess(Order entity) {
                order = entity ;

                // Both values are cached before the follow-up calls, since loadAddress reads
                // addressId and initViews reads grouponState.
                grouponState = order.grouponState ;
                addressId = order.addressId ;

                // The two requests only start here, and initViews then runs synchronously, so the
                // views are bound by the time this callback returns.
                loadAddress();
                loadGroupPurchase();
                initViews();
            }

            @Override
            public void onError(String error) {

            }
        });

    }

    private void loadAddress(){
        AddressApi.loadAddress(addressId, new AddressApi.AddressCallback() {
            @Override
            public void onAddressList(List<Address> addresses) {

            }

            @Override
            public void onAddress(Address result) {
                address = result ;
                // Recipient line is '收货人：' plus name, two spaces and phone; the address line is
                // city, two spaces and street.
                nameView.setText("收货人："+address.name+"  "+address.phone) ;
                addressView.setText(address.city+"  "+address.address) ;
            }

            @Override
            public void onError(String message) {

            }
        });
    }

    private void loadGroupPurchase(){
        // Keyed by the order code, not by the order id used for the details request.
        OrderApi.getGroupPurchaseDetail(order.orderCode, new OrderApi.GroupPurchaseCallback() {
            @Override
            public void onSuccess(GroupPurchase result) {
                groupPurchase = result ;
                // Missing members are team size minus joined avatars, e.g. teamNum 3 with one
                // avatar gives '还差2人成团…'. The text is set in every state, even where the view is
                // hidden.
                findFriendView.setText("还差"+(groupPurchase.teamNum-groupPurchase.avatarPic.size())+"人成团，立即邀请同学 >");
            }

            @Override
            public void onError(String error) {

            }
        });
    }

    private void initViews(){
        stateIcon = (ImageView) findViewById(R.id.tv_group_buy_details_state_iv);
        stateClickLayout = (LinearLayout) findViewById(R.id.buy_details_state_ll);
        stateRightIcon = (ImageView) findViewById(R.id.tv_group_buy_details_state_right_iv);
        stateDetailLayout = (LinearLayout) findViewById(R.id.tv_group_buy_details_state_ll);
        stateLabel = (TextView) findViewById(R.id.tv_group_buy_details_state_tv);
        findFriendView = (TextView) findViewById(R.id.tv_group_buy_details_find_friend);
        statePriceView = (TextView) findViewById(R.id.tv_group_buy_details_state_price);

        nameView = (TextView) findViewById(R.id.tv_group_buy_details_name);
        addressView = (TextView) findViewById(R.id.tv_group_buy_details_address);

        stateView = (TextView) findViewById(R.id.tv_group_buy_details_state);
        photoIcon = (ImageView) findViewById(R.id.iv_group_buy_details_photo);
        valueView = (TextView) findViewById(R.id.tv_group_buy_details_value);
        moneyView = (TextView) findViewById(R.id.tv_group_buy_details_money);
        goodsNumberView = (TextView) findViewById(R.id.tv_group_buy_details_goodsNumber1);

        subtotalView = (TextView) findViewById(R.id.tv_group_buy_details_time);
        expressPriceView = (TextView) findViewById(R.id.tv_group_buy_details_yunfei);
        actualPriceView = (TextView) findViewById(R.id.tv_group_buy_details_acPrice);
        stateTimeView = (TextView) findViewById(R.id.tv_group_buy_details_state_time);
        serviceView = (TextView) findViewById(R.id.tv_group_buy_details_kefu);

        stateClickLayout.setOnClickListener(clickListener);
        findFriendView.setOnClickListener(clickListener);
        serviceView.setOnClickListener(clickListener);

        // Each case sets icon, right arrow, detail row, invite text and label together; a value
        // outside 1 to 3 changes none of them.
        if (grouponState!=0){
            switch (grouponState){
                case 1:
                    stateIcon.setImageResource(R.mipmap.iv_group_buy_time);
                    stateRightIcon.setVisibility(View.GONE);
                    stateDetailLayout.setVisibility(View.VISIBLE);
                    stateLabel.setText("等待团购");
                    findFriendView.setVisibility(View.VISIBLE);
                    statePriceView.setText("¥"+order.actualPrice);
                    startCountDown();
                    break;
                case 2:
                    stateIcon.setImageResource(R.mipmap.iv_group_buy_time);
                    stateRightIcon.setVisibility(View.GONE);
                    stateDetailLayout.setVisibility(View.GONE);
                    findFriendView.setVisibility(View.GONE);
                    stateLabel.setText("等待卖家发货");
                    break;
                case 3:
                    stateIcon.setImageResource(R.mipmap.iv_group_buy_defult);
                    stateRightIcon.setVisibility(View.VISIBLE);
                    stateDetailLayout.setVisibility(View.GONE);
                    findFriendView.setVisibility(View.GONE);
                    stateLabel.setText("团购失败了，要不再试一次？");
                    break;
            }
        }

        // The status line is chosen separately from the header; any other value keeps the layout's
        // text.
        if (order.grouponState==1){
            stateView.setText("拼团中");
        }else if (order.grouponState==2){
            stateView.setText("拼团成功");
        }else if (order.grouponState==3){
            stateView.setText("拼团失败");
        }


        ImageLoader.loadRoundImage(order.picture,photoIcon,4);
        valueView.setText(""+order.productName);
        moneyView.setText(""+order.cost);
        goodsNumberView.setText("x"+order.num);

        // The goods subtotal: unit cost times quantity, e.g. 12.5 × 3 = 37.5,
        // passed to FileUtils.roundDouble with 2 and ROUND_HALF_UP.
        subtotalView.setText("¥"+ FileUtils.roundDouble(order.cost*order.num,2,BigDecimal.ROUND_HALF_UP));
        // Only an exact zero shows the free-shipping label instead of a yen amount.
        if (order.expressPrice==0){
            expressPriceView.setText("免运费");
        }else{
            expressPriceView.setText("¥"+order.expressPrice);
        }
        actualPriceView.setText("¥"+order.actualPrice);
    }

    /**
     * One listener serves three views and dispatches on the tapped view id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId()==R.id.tv_group_buy_details_kefu){
                AppUtils.callService(GroupBuyOrderDetailsActivity.this);
            }else if (v.getId()==R.id.buy_details_state_ll){
                // The header only reacts for a failed group (state 3), the one state whose right
                // arrow is visible, and opens the home screen at index 1 through the app scheme.
                if (order.grouponState==3){
                    SchemeLauncher.open(GroupBuyOrderDetailsActivity.this,SchemeConfig.scheme + "://" + SchemeConfig.host
                            + "/native?name=home&index=1");
                }
            }else if (v.getId()==R.id.tv_group_buy_details_find_friend){
                // The invite dialog gets the share page under ApiUrls.BASE_URL, a fixed title and
                // text, two empty strings, the order code as a string and false.
                new InvitationFriendDialog(GroupBuyOrderDetailsActivity.this, ApiUrls.BASE_URL+"wxAuthorize-master/assist/share/share.html"
                        ,"您的好友邀请您发起团购","当下网红潮流零食文化，精品狠货任你挑选",""
                        ,""+order.orderCode,false).show();
            }
        }
    };

    /**
     * Counts down to the end of a 24-hour window that starts at order.createTime and writes the
     * rest into stateTimeView once a second.
     */
    private void startCountDown(){

        long create = DateJsonUtils.parseDateTimeToMillis(order.createTime);
        long current = System.currentTimeMillis();

        //距下单满24小时的剩余时间
        long time = 24*60*60*1000-(current-create);

        // An order created 20 hours ago leaves 4 × 3,600,000 = 14,400,000 ms; at zero or below no
        // timer is created and the time view keeps its layout text.
        if (time>0){

            // Ticks every 1000 ms; onFinish is empty, so the last value shown stays on screen.
            countDownTimer = new CountDownTimer(time,1000) {
                @Override
                public void onTick(long millisUntilFinished) {

                    ////小时
                    long hour = millisUntilFinished / 1000/3600 ;

                    ////分钟
                    long minute = (millisUntilFinished/1000 - 60*hour*60) /60  ;

                    ////秒
                    long second = millisUntilFinished/1000 - 60*hour*60 - 60*minute  ;


                    // For 3,725,000 ms: 3725 s gives hour 1, minute (3725 − 3600) / 60 = 2, second
                    // 3725 − 3600 − 120 = 5, shown as '01:02:05'. Parts below 10 get a leading
                    // zero, zero prints as '00', and larger parts print as they are.
                    String finalTime = "";
                    if (hour<=0){
                        finalTime = finalTime+"00:";
                    }else if (hour<10){
                        finalTime = finalTime+"0"+hour+":";
                    }else {
                        finalTime = finalTime+hour+":";
                    }

                    if (minute<=0){
                        finalTime = finalTime+"00:";
                    }else if (minute<10){
                        finalTime = finalTime+"0"+minute+":";
                    }else {
                        finalTime = finalTime+minute+":";
                    }

                    if (second<=0){
                        finalTime = finalTime+"00";
                    }else if (second<10){
                        finalTime = finalTime+"0"+second;
                    }else {
                        finalTime = finalTime+second;
                    }

                    stateTimeView.setText(finalTime);
                }

                @Override
                public void onFinish() {

                }
            };

            countDownTimer.start();

        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }
}
