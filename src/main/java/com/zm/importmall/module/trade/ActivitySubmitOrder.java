/*
 * Builds the order-confirmation screen for buying one product and submits the order. initViews
 * must run first in onCreate: it registers with EventBus, reads the product and count from the
 * Intent, binds the views and computes the initial amounts that the later steps use. The default
 * address and, for buyType 1, the usable coupons are then fetched over HTTP and shown. A coupon
 * chosen in CanUserTicketActivity, an Address posted elsewhere, or a PayEventEntity arrive as
 * EventBus events that update the shared ticket, address, totalPrice and payAmount fields or close
 * the screen, and submitOrder sends those fields.
 */
package com.zm.importmall.module.trade;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zm.importmall.R;
import com.zm.importmall.auxiliary.base.BaseActivity;
import com.zm.importmall.auxiliary.config.ApiUrls;
import com.zm.importmall.auxiliary.http.HttpClient;
import com.zm.importmall.auxiliary.utils.DateJsonUtils;
import com.zm.importmall.auxiliary.utils.FileUtils;
import com.zm.importmall.auxiliary.utils.ImageLoader;
import com.zm.importmall.auxiliary.widget.toast.ToastUtils;
import com.zm.importmall.module.pay.OrderService;
import com.zm.importmall.module.pay.entity.OrderRequest;
import com.zm.importmall.module.trade.entity.GoodsDetailEntity;
import com.zm.importmall.module.user.MyAddressActivity;
import com.zm.importmall.module.user.entity.Address;
import com.zm.importmall.module.user.entity.PayEventEntity;
import com.zm.importmall.module.user.entity.Ticket;
import com.zm.importmall.module.user.session.UserStorage;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提交订单
 */
public class ActivitySubmitOrder extends BaseActivity {

    private ImageView photoView;
    private TextView valueText,moneyText,goodsCountText,typeText,expressCostText,
            goodsTotalText,priceText,payMoneyText,nameText,addressText;
    private TextView ticketCountText,ticketPriceText;
    private LinearLayout addressLayout,noAddressLayout,ticketLayout;
    private GoodsDetailEntity goodsDetail;
    private int buyCount;
    /**
     * productId, discountPrice and quantity copy values from goodsDetail and buyCount in initViews
     * so that loadTickets receives them as arguments.
     */
    private int productId = 0;
    private double discountPrice = 0 ;
    private int quantity = 0;
    /**
     * Coupons returned by loadTickets are appended here and never cleared in this class; the same
     * list object is passed to CanUserTicketActivity, and its size drives the "available" count.
     */
    private List<Ticket> tickets = new ArrayList<>();
    /**
     * Stays null until the default-address response is parsed or an Address event arrives; the
     * submit button does nothing while it is null.
     */
    private Address address;

    /** 订单id */
    private String orderId = "";

    /**
     * totalPrice is discountPrice × buyCount without shipping; payAmount adds shipping, divides by
     * buyerNum and subtracts any chosen coupon.
     */
    private Double totalPrice = 0.0;
    private Double payAmount = 0.0;
    /**
     * The coupon chosen in CanUserTicketActivity; null means no coupon is sent with the order.
     */
    private Ticket ticket;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activtity_submit_order);
        initViews();
        loadDefaultAddress();
        // Coupons are requested only when buyType is 1; for any other buyType the coupon row is
        // hidden and tickets stays empty, so tapping the row only shows the no-coupon toast.
        if (goodsDetail.getBuyDirection.buyType == 1) {
            ticketLayout.setVisibility(View.VISIBLE);
            loadTickets(productId, discountPrice, quantity);
        } else {
            ticketLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 获取商品可用的优惠券
     */
    private void loadTickets(int productId,double price,int quantity){

        // Builds the JSON array text by concatenation, for example productId 7, price 50.0,
        // quantity 2 gives "[{productId:7,price:50.0,num:2}]".
        String productsJson = "[{productId:"+productId+",price:"+price+",num:"+quantity+"}]";
        FormBody formBody = new FormBody
                .Builder()
                .add("productsJson",productsJson)
                .build();
        HttpClient.getInstance().post(ApiUrls.COUPON_BY_PRODUCT_URL, formBody, new HttpClient.ResultCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray dataArray = jsonObject.getJSONArray("data");
                    // One Ticket is built per element of "data". A non-empty array shows "N张可用"
                    // with N being the array length; an empty array hides both coupon texts.
                    if(dataArray != null && dataArray.length() > 0){
                        for (int i = 0; i<dataArray.length(); i++){
                            JSONObject object = dataArray.getJSONObject(i);
                            Ticket ticket = new Ticket();
                            ticket.amount = optDouble(object, "amount");
                            ticket.couponName = optString(object, "couponName");
                            ticket.couponHisId = optString(object, "couponHisId");
                            ticket.remark = optString(object, "remark");
                            ticket.endTime = DateJsonUtils.formatDate(DateJsonUtils.optString(object, "endTime"), "yyyy-MM-dd");
                            ticket.couponType = optInt(object, "couponType");
                            ticket.couponRange = optInt(object, "couponRange");
                            ticket.quota = optDouble(object, "quota");
                            ticket.amount = optDouble(object, "amount");
                            tickets.add(ticket);
                        }
                        ticketCountText.setVisibility(View.VISIBLE);
                        ticketPriceText.setVisibility(View.VISIBLE);
                        ticketCountText.setText(dataArray.length()+"张可用");
                    }else{
                        // 无可用优惠券
                        ticketCountText.setVisibility(View.INVISIBLE);
                        ticketPriceText.setVisibility(View.INVISIBLE);
                    }
                } catch (JSONException e) {
                    // A malformed response only logs the stack trace, so the coupon texts keep
                    // their layout state and tickets keeps whatever was appended before the
                    // failure.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String code, String msg) {
            }
        });
    }

    /**
     * 获取默认收货地址
     */
    private void loadDefaultAddress(){

        FormBody formBody = new FormBody
                .Builder()
                .build();
        HttpClient.getInstance().post(ApiUrls.DEFAULT_ADDRESS_URL,formBody,new HttpClient.ResultCallback(){
            @Override
            public void onSuccess(String response) {
               try{
                   JSONObject jsonObject = new JSONObject(response);
                   JSONObject object = jsonObject.getJSONObject("data");
                   // address is assigned even when haveDefault is false, which makes it non-null
                   // for the submit button; submitOrder then relies on addressId to decide whether
                   // an address is usable.
                   address = new Address();
                   address.isDefault =   optInt(object,"isDefault");
                   address.address =   optString(object,"addressDetail");
                   address.haveDefault =   optBoolean(object,"haveDefault");
                   address.name =   optString(object,"receiver");
                   address.phone =   optString(object,"mobile");
                   address.city =   optString(object,"addressArea");
                   address.addressId = optString(object,"addressId");
                   // haveDefault alone picks which layout is visible, whatever isDefault holds.
                   if(address.haveDefault){
                       addressLayout.setVisibility(View.VISIBLE);
                       noAddressLayout.setVisibility(View.GONE);
                       nameText.setText("收货人："+address.name+"  "+address.phone);
                       addressText.setText(address.city+"  "+address.address);
                   }else{
                       addressLayout.setVisibility(View.GONE);
                       noAddressLayout.setVisibility(View.VISIBLE);
                   }
               }catch (JSONException e){
                   e.printStackTrace();
               }
            }

            @Override
            public void onError(String code, String msg) {

            }
        });
    }

    private void initViews(){
        // Registering here means the onEventMainThread handlers receive events from this point
        // until onDestroy unregisters them.
        EventBus.getDefault().register(this);
        goodsDetail = (GoodsDetailEntity) getIntent().getSerializableExtra("goodsDetailEntity");
        // The "Nub" extra gives the quantity and defaults to 1 when it is absent.
        buyCount = getIntent().getIntExtra("Nub",1);
        productId = goodsDetail.productId;
        discountPrice = goodsDetail.discountPrice;
        quantity = buyCount;
        photoView = (ImageView) findViewById(R.id.iv_submit_order_photo);
        valueText = (TextView) findViewById(R.id.tv_submit_order_value);
        moneyText = (TextView) findViewById(R.id.tv_submit_order_money);
        goodsCountText = (TextView) findViewById(R.id.tv_submit_order_goodsNumber1);
        typeText = (TextView) findViewById(R.id.tv_submit_order_type);
        expressCostText = (TextView) findViewById(R.id.tv_submit_order_expressCost);
        goodsTotalText = (TextView) findViewById(R.id.tv_submit_order_goodsNumber2);
        priceText = (TextView) findViewById(R.id.tv_submit_order_price);
        payMoneyText = (TextView) findViewById(R.id.tv_submit_order_pay_money);

        addressLayout = (LinearLayout) findViewById(R.id.submit_order_address);
        noAddressLayout = (LinearLayout) findViewById(R.id.submit_order_no_address);
        nameText = (TextView) findViewById(R.id.tv_submit_order_name);
        addressText = (TextView) findViewById(R.id.tv_submit_order_address);

        ticketCountText = (TextView) findViewById(R.id.tv_submit_order_ticket_nub);
        ticketPriceText = (TextView) findViewById(R.id.tv_submit_order_ticket_price);

        findViewById(R.id.tv_submit_order_submit).setOnClickListener(clickListener);
        findViewById(R.id.submit_order_address_rl).setOnClickListener(clickListener);
        ticketLayout = (LinearLayout) findViewById(R.id.submit_order_ticket_ll);
        ticketLayout.setOnClickListener(clickListener);

        ImageLoader.loadRoundImage(goodsDetail.picture,photoView,4);
        valueText.setText(""+goodsDetail.productName);
        moneyText.setText("¥"+goodsDetail.discountPrice);
        goodsCountText.setText("x"+buyCount);
        typeText.setText(goodsDetail.getBuyDirection.buyerNum == 1?"单人购" : goodsDetail.getBuyDirection.buyerNum+"人购");
        expressCostText.setText(goodsDetail.expressCost == 0 ? "免运费" : "¥"+goodsDetail.expressCost);
        goodsTotalText.setText("共"+buyCount+"件商品");
        // Price shown and payAmount use the same formula: with discountPrice 50, buyCount 2,
        // expressCost 10 and buyerNum 2 the value before FileUtils.roundDouble is (100 + 10) / 2 =
        // 55.
        priceText.setText("¥" + FileUtils.roundDouble((goodsDetail.discountPrice*buyCount+goodsDetail.expressCost)/goodsDetail.getBuyDirection.buyerNum,2, BigDecimal.ROUND_HALF_UP));
        // totalPrice excludes shipping and is not divided by buyerNum, so the same example gives
        // 100.
        totalPrice =  FileUtils.roundDouble(goodsDetail.discountPrice*buyCount,2, BigDecimal.ROUND_HALF_UP);
        payAmount =  FileUtils.roundDouble((goodsDetail.discountPrice*buyCount+goodsDetail.expressCost)/goodsDetail.getBuyDirection.buyerNum,2, BigDecimal.ROUND_HALF_UP);
        payMoneyText.setText("¥"+payAmount);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // One listener serves three views and branches on the clicked view's id.
            if(v.getId() == R.id.tv_submit_order_submit){
                //  提交订单
                if(address != null){
                     submitOrder();
                }
            }else if(v.getId() == R.id.submit_order_address_rl){
                //  地址切换
                Intent mIntent = new Intent(ActivitySubmitOrder.this, MyAddressActivity.class);
                // Sends the "IamComming" extra with value 1 to MyAddressActivity; a replacement
                // address reaches this screen only through onEventMainThread(Address).
                mIntent.putExtra("IamComming",1);
                startActivity(mIntent);
            }else if(v.getId() == R.id.submit_order_ticket_ll){
                //  优惠劵切换
                if(tickets.size() > 0){
                    Intent ticketintent = new Intent(ActivitySubmitOrder.this, CanUserTicketActivity.class);
                    // The field is an ArrayList, so the cast to Serializable holds;
                    // CanUserTicketActivity reads it back under the same "TicketList" key.
                    ticketintent.putExtra("TicketList", (Serializable) tickets);
                    startActivity(ticketintent);
                }else{
                    ToastUtils.showToast("暂无可用优惠券");
                }
            }
        }
    };

    /**
     * 提交订单
     */
    private void submitOrder() {
        // An empty addressId stops submission with a toast instead of sending the request.
        if("".equals(address.addressId)){
            ToastUtils.showToast("请编辑收货地址");
        }else{
            OrderRequest request = new OrderRequest();
            request.productId = goodsDetail.productId+"";
            request.num = buyCount +"";
            request.price = goodsDetail.discountPrice +"";
            request.expressCost = goodsDetail.expressCost +"";
            // Every numeric field is sent as text made by concatenating with an empty string.
            request.totalPrice = totalPrice +"";
            request.payAmount = payAmount +"";
            request.buyType = goodsDetail.getBuyDirection.buyType +"";
            request.buyerNum = goodsDetail.getBuyDirection.buyerNum +"";
            request.userId = UserStorage.loadUser().userId+"";
            request.addressId = address.addressId+"";
            request.orderType = "1";
            request.picture = goodsDetail.picture +"";
            // Coupon fields are added only after a coupon event has set ticket; couponAmount
            // additionally needs a positive amount and couponHisId a non-null id.
            if(ticket != null && ticket.amount > 0){
                request.couponAmount = ticket.amount+"";
            }
            if(ticket != null&& ticket.couponHisId != null){
                request.couponHisId = ticket.couponHisId + "";
            }
            OrderService.submitOrder(this, request, new OrderService.OrderCallback() {
                @Override
                public void onSuccess(String response) {
                    try{
                        JSONObject jsonObject = new JSONObject(response);
                        // The "data" string of the response is taken as the order id and handed to
                        // ActivityPaySubmit under "orderId"; a response without "data" ends in the
                        // catch block and nothing opens.
                        orderId = jsonObject.getString("data");
                        if(orderId != null){
                            Intent intent = new Intent(ActivitySubmitOrder.this,ActivityPaySubmit.class);
                            intent.putExtra("orderId",orderId);
                            startActivity(intent);
                        }
                    }catch (JSONException e){
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(String retData) {

                }
            });
        }
    }

    /**
     * Receives the Ticket that CanUserTicketActivity posts when a coupon is tapped; a null event
     * is ignored.
     */
    public void onEventMainThread(Ticket ticket){
        if(ticket != null){
            this.ticket = ticket;
            // The shown count is tickets.size() − 1: with 3 coupons it reads "2张可用", with 1 or 2
            // coupons the count text is hidden.
            if(tickets.size()-1 > 0){
                ticketCountText.setText(tickets.size()-1+"张可用");
            }else{
                ticketCountText.setVisibility(View.GONE);
            }
            ticketPriceText.setText("-"+this.ticket.amount);
            totalPrice =  FileUtils.roundDouble(goodsDetail.discountPrice*buyCount,2, BigDecimal.ROUND_HALF_UP);
            // Recomputes payAmount from scratch rather than from the current value, so picking
            // another coupon replaces the earlier discount instead of stacking it: (100 + 10) / 2
            // − 5 = 50 for a coupon amount of 5 in the earlier example.
            payAmount =  FileUtils.roundDouble((goodsDetail.discountPrice*buyCount+goodsDetail.expressCost)/goodsDetail.getBuyDirection.buyerNum - this.ticket.amount,2, BigDecimal.ROUND_HALF_UP);
            payMoneyText.setText("¥"+payAmount);
        }
    }

    /**
     * Replaces the current address with the posted one and always shows the address layout, since
     * any non-null Address is treated as usable here.
     */
    public void onEventMainThread(Address address){
        if(address != null){
            this.address = address;
            addressLayout.setVisibility(View.VISIBLE);
            noAddressLayout.setVisibility(View.GONE);
            nameText.setText("收货人："+this.address.name+"  "+this.address.phone);
            addressText.setText(this.address.city+"  "+this.address.address);
        }
    }

    /**
     * Any PayEventEntity closes this screen whatever its content.
     */
    public void onEventMainThread(PayEventEntity  payEventEntity){
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering pairs with the register call in initViews so EventBus stops delivering
        // events to this Activity after it is destroyed.
        EventBus.getDefault().unregister(this);
    }
}
