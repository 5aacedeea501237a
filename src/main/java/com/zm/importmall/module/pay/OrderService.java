/*
 * Places orders and starts their WeChat payment. submitOrder posts an OrderRequest to the submit
 * endpoint and hands the raw reply (its "data" is the new order id) to the caller. requestWxPrepay
 * asks the server for the WeChat APP-pay parameters of an order and passes them to the WeChat app
 * as a PayReq; WeChat reports the result to wxapi.WXPayEntryActivity, which posts PayEventEntity
 * on success. Nobody is told of a failure, so failures are toasted here.
 */
package com.zm.importmall.module.pay;

import android.app.Activity;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zm.importmall.auxiliary.config.ApiUrls;
import com.zm.importmall.auxiliary.http.HttpClient;
import com.zm.importmall.auxiliary.widget.toast.ToastUtils;
import com.zm.importmall.entrance.ApplicationEntrance;
import com.zm.importmall.module.pay.entity.OrderRequest;

import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderService {

    /**
     * The app id registered with WeChat, the same one the share dialog and the login use.
     */
    public static final String WX_APP_ID = "YOUR_WECHAT_APP_ID";

    public interface OrderCallback {
        void onSuccess(String response);

        void onFailure(String retData);
    }

    /**
     * 提交订单
     */
    public static void submitOrder(Activity activity, OrderRequest request, final OrderCallback callback) {
        FormBody.Builder builder = new FormBody.Builder();
        addField(builder, "productId", request.productId);
        addField(builder, "num", request.num);
        addField(builder, "price", request.price);
        addField(builder, "expressCost", request.expressCost);
        addField(builder, "totalPrice", request.totalPrice);
        addField(builder, "payAmount", request.payAmount);
        addField(builder, "buyType", request.buyType);
        addField(builder, "buyerNum", request.buyerNum);
        addField(builder, "userId", request.userId);
        addField(builder, "addressId", request.addressId);
        addField(builder, "orderType", request.orderType);
        addField(builder, "picture", request.picture);
        addField(builder, "couponAmount", request.couponAmount);
        addField(builder, "couponHisId", request.couponHisId);
        HttpClient.getInstance().post(ApiUrls.SUBMIT_ORDER_URL, builder.build(), new HttpClient.ResultCallback() {
            @Override
            public void onSuccess(String response) {
                callback.onSuccess(response);
            }

            @Override
            public void onError(String errorCode, String message) {
                ToastUtils.showToast(message);
                callback.onFailure(message);
            }
        });
    }

    /**
     * FormBody refuses null values, so fields left null are not sent.
     */
    private static void addField(FormBody.Builder builder, String name, String value) {
        if (value != null) {
            builder.add(name, value);
        }
    }

    /**
     * 微信预支付：取得支付参数后调起微信
     */
    public static void requestWxPrepay(String orderId, String userId, String amount, String openId) {
        FormBody formBody = new FormBody.Builder()
                .add("orderId", orderId)
                .add("userId", userId)
                .add("totalFee", amount)
                .add("openId", openId)
                .build();
        HttpClient.getInstance().post(ApiUrls.PRE_PAY_URL, formBody, new HttpClient.ResultCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject data = new JSONObject(response).getJSONObject("data");
                    PayReq req = new PayReq();
                    req.appId = data.getString("appid");
                    req.partnerId = data.getString("partnerid");
                    req.prepayId = data.getString("prepayid");
                    req.packageValue = data.getString("package");
                    req.nonceStr = data.getString("noncestr");
                    req.timeStamp = data.getString("timestamp");
                    req.sign = data.getString("sign");
                    IWXAPI api = WXAPIFactory.createWXAPI(ApplicationEntrance.getContext(), WX_APP_ID, true);
                    api.registerApp(WX_APP_ID);
                    api.sendReq(req);
                } catch (JSONException e) {
                    ToastUtils.showToast("支付参数错误");
                }
            }

            @Override
            public void onError(String errorCode, String message) {
                ToastUtils.showToast(message);
            }
        });
    }
}
