/*
 * Wraps the order and group-purchase endpoints: each static method builds an OkHttp form body,
 * posts it through the shared HttpClient instance, and turns the JSON reply's "data" value into
 * Order, GroupPurchase or OrderNumber objects for one of the nested callback interfaces. In the
 * list and count calls, a parse failure is sent to the anonymous ResultCallback's own onError, so
 * callers get transport errors and unreadable replies through the same onError(String). The action
 * calls (withdraw, confirm receipt, remind) never read the reply body and report success with a
 * null argument. No state is kept between calls. The calls that send userId read the user from
 * UserStorage each time.
 */
package com.zm.importmall.auxiliary.community;

import okhttp3.FormBody;

import com.zm.importmall.auxiliary.config.ApiUrls;
import com.zm.importmall.auxiliary.http.HttpClient;
import com.zm.importmall.auxiliary.utils.DateJsonUtils;
import com.zm.importmall.module.user.entity.GroupPurchase;
import com.zm.importmall.module.user.entity.Order;
import com.zm.importmall.module.user.entity.OrderNumber;
import com.zm.importmall.module.user.session.UserStorage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单Api
 *
 */

public class OrderApi {

    /**
     * Requests one page of orders; state is sent only when it is positive, so 0 or a negative
     * value asks for every state. For example, state 0 and page 2 send just pageIndex=2, while
     * state 3 and page 2 send pageIndex=2 and state=3. callback may be null.
     */
    public static void getOrderList(int state, int page, final OrderListCallback callback){
        FormBody.Builder builder = new FormBody.Builder()
                .add("pageIndex",page+"");
        if(state > 0){
            builder.add("state",state+"");
        }
        FormBody formBody = builder.build();
        // post does not return the orders; they reach the caller only later, through the
        // ResultCallback passed here.
        HttpClient.getInstance().post(ApiUrls.ORDERS_QUERY_URL, formBody, new HttpClient.ResultCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    // In org.json, getJSONArray throws JSONException when "data" is missing or is
                    // not an array, so such replies fall into the catch and then into the
                    // parse-error onError below.
                    JSONArray jsonArray = new JSONObject(result).getJSONArray("data");
                    if(jsonArray!=null){
                        List<Order> orderList = new ArrayList<>();
                        // Each element becomes one Order, in reply order. Of all the fields, only
                        // createTime goes through formatDateTime before it is stored.
                        for(int i =0;i<jsonArray.length();i++){
                            JSONObject object = jsonArray.getJSONObject(i);
                            Order order = new Order();
                            order.orderId = DateJsonUtils.optString(object,"orderId");
                            order.orderCode = DateJsonUtils.optString(object,"orderCode");
                            order.productName = DateJsonUtils.optString(object,"productName");
                            order.productId = DateJsonUtils.optString(object,"productId");
                            order.cost = DateJsonUtils.optDouble(object,"cost");
                            order.num = DateJsonUtils.optInt(object,"num");
                            order.orderPrice = DateJsonUtils.optDouble(object,"orderPrice");
                            order.discountPrice = DateJsonUtils.optDouble(object,"discountPrice");
                            order.expressPrice = DateJsonUtils.optDouble(object,"expressPrice");
                            order.actualPrice = DateJsonUtils.optDouble(object,"actualPrice");
                            order.grouponState = DateJsonUtils.optInt(object,"grouponState");
                            order.grouponEndTime = DateJsonUtils.optString(object,"grouponEndTime");
                            order.expressNo = DateJsonUtils.optString(object,"expressNo");
                            order.orderState = DateJsonUtils.optInt(object,"orderState");
                            order.orderType = DateJsonUtils.optInt(object,"orderType");
                            order.picture = DateJsonUtils.optString(object,"picture");
                            order.createTime = DateJsonUtils.formatDateTime(DateJsonUtils.optString(object,"createTime"));
                            order.addressId = DateJsonUtils.optString(object,"addressId");
                            order.isLeader = DateJsonUtils.optInt(object,"isLeader");
                            order.expressCode = DateJsonUtils.optString(object,"expressCode");
                            order.remindSend = DateJsonUtils.optInt(object,"remindSend");
                            orderList.add(order);
                        }
                        if(callback!=null){
                            callback.onSuccess(orderList);
                        }
                        // Returning here keeps a successful parse from also reaching the error
                        // call below.
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Reached only after a JSONException. It calls this anonymous object's onError,
                // which reuses the null-guarded path, so the caller gets this fixed message
                // instead of the exception.
                onError("","解析订单信息错误");
            }

            @Override
            public void onError(String errorCode, String message) {
                if(callback!=null){
                    callback.onError(message);
                }
            }
        });
    }


    /**
     * Result channel for getOrderList and getGroupPurchaseList. confirmReceive and remindSend also
     * use it, and they pass null to onSuccess because they read no order data.
     */
    public interface OrderListCallback{

        void onSuccess(List<Order> orderList);

        void onError(String message);
    }


    /**
     * Requests one page of group-purchase orders. Unlike getOrderList, state is always sent, even
     * when it is 0. userId comes from UserStorage.loadUser() on every call. Fewer Order fields are
     * filled than in getOrderList: orderType, isLeader, expressCode and remindSend are not read,
     * and grouponEndTime is kept as sent rather than formatted.
     */
    public static void getGroupPurchaseList(int state, int page, final OrderListCallback callback){
        FormBody formBody = new FormBody.Builder()
                .add("state",state+"")
                .add("pageIndex",page+"")
                .add("userId",UserStorage.loadUser().userId+"")
                .build();
        HttpClient.getInstance().post(ApiUrls.GROUPONS_QUERY_URL, formBody, new HttpClient.ResultCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONArray jsonArray = new JSONObject(result).getJSONArray("data");
                    if(jsonArray!=null){
                        List<Order> orderList = new ArrayList<>();
                        for(int i =0;i<jsonArray.length();i++){
                            JSONObject object = jsonArray.getJSONObject(i);
                            Order order = new Order();
                            order.orderId = DateJsonUtils.optString(object,"orderId");
                            order.orderCode = DateJsonUtils.optString(object,"orderCode");
                            order.productName = DateJsonUtils.optString(object,"productName");
                            order.productId = DateJsonUtils.optString(object,"productId");
                            order.cost = DateJsonUtils.optDouble(object,"cost");
                            order.num = DateJsonUtils.optInt(object,"num");
                            order.orderPrice = DateJsonUtils.optDouble(object,"orderPrice");
                            order.discountPrice = DateJsonUtils.optDouble(object,"discountPrice");
                            order.expressPrice = DateJsonUtils.optDouble(object,"expressPrice");
                            order.actualPrice = DateJsonUtils.optDouble(object,"actualPrice");
                            order.grouponState = DateJsonUtils.optInt(object,"grouponState");
                            order.grouponEndTime = DateJsonUtils.optString(object,"grouponEndTime");
                            order.expressNo = DateJsonUtils.optString(object,"expressNo");
                            order.orderState = DateJsonUtils.optInt(object,"orderState");
                            order.picture = DateJsonUtils.optString(object,"picture");
                            order.createTime = DateJsonUtils.formatDateTime(DateJsonUtils.optString(object,"createTime"));
                            order.addressId = DateJsonUtils.optString(object,"addressId");
                            orderList.add(order);
                        }
                        if(callback!=null){
                            callback.onSuccess(orderList);
                        }
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                onError("","解析团购信息错误");
            }

            @Override
            public void onError(String errorCode, String message) {
                if(callback!=null){
                    callback.onError(message);
                }
            }
        });
    }

    public interface GroupPurchaseCallback{
        void onSuccess(GroupPurchase groupPurchase);
        void onError(String message);
    }

    /**
     * Fetches the members of the group purchase identified by orderCode and folds them into one
     * GroupPurchase. teamNum comes from the first member, and there is one avatar per member with
     * the leader's first. callback may be null.
     */
    public static void getGroupPurchaseDetail(String orderCode, final GroupPurchaseCallback callback){
        FormBody formBody = new FormBody.Builder()
                .add("orderCode",orderCode)
                .build();
        HttpClient.getInstance().post(ApiUrls.GROUPON_DETAIL_URL, formBody, new HttpClient.ResultCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONArray jsonArray = new JSONObject(result).getJSONArray("data");
                    if(jsonArray!=null){
                        GroupPurchase groupPurchase = new GroupPurchase();
                        // The avatar list is created before the loop, so an empty "data" array
                        // still gives onSuccess a GroupPurchase with an empty list and teamNum
                        // never assigned.
                        groupPurchase.avatarPic = new ArrayList<>();
                        for(int i = 0;i<jsonArray.length();i++){
                            JSONObject object = jsonArray.getJSONObject(i);
                            // teamNum is read from the first element only; later elements with a
                            // different value do not change it.
                            if(i ==0){
                                groupPurchase.teamNum = DateJsonUtils.optInt(object,"teamNum");
                            }
                            int isLeader = DateJsonUtils.optInt(object,"isLeader");
                            String avatarPic = DateJsonUtils.optString(object,"avatarPic");
                            // A leader (isLeader == 1) is inserted at index 0 and everyone else is
                            // appended. So members A, L (the leader), B arrive as [L, A, B]. If
                            // more than one element is marked as leader, the last one read ends up
                            // first.
                            if(isLeader == 1){
                                groupPurchase.avatarPic.add(0,avatarPic);
                            }else{
                                groupPurchase.avatarPic.add(avatarPic);
                            }
                        }
                        if(callback!=null){
                            callback.onSuccess(groupPurchase);
                        }
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                onError("","解析团购详情错误");
            }

            @Override
            public void onError(String errorCode, String message) {
                if(callback!=null){
                    callback.onError(message);
                }
            }
        });
    }

    /**
     * Result channel for the two count calls. Each OrderNumber pairs a state, kept as a string,
     * with its count.
     */
    public interface OrderNumbersCallback{
        void onSuccess(List<OrderNumber> numbers);
        void onError(String message);
    }

    /**
     * Unlike the list calls, a null callback throws here. A parse failure reaches onError.
     */
    public static void getOrderNumbers(final OrderNumbersCallback callback){
        FormBody formBody = new FormBody.Builder()
                .build();
        HttpClient.getInstance().post(ApiUrls.ORDER_NUM_URL, formBody, new HttpClient.ResultCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    // Each element yields one OrderNumber mapping orderState to num, in reply
                    // order. A missing or non-array "data" throws into the catch below.
                    JSONArray array = new JSONObject(result).getJSONArray("data");
                    if(array!=null){
                        List<OrderNumber> orderNumberList = new ArrayList<>();
                        for(int i = 0;i<array.length();i++){
                            JSONObject object = array.getJSONObject(i);
                            OrderNumber orderNumber = new OrderNumber();
                            orderNumber.orderState = DateJsonUtils.optString(object,"orderState");
                            orderNumber.num = DateJsonUtils.optInt(object,"num");
                            orderNumberList.add(orderNumber);
                        }
                        callback.onSuccess(orderNumberList);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    onError("","解析订单数量错误");
                }
            }

            @Override
            public void onError(String errorCode, String message) {
                callback.onError(message);
            }
        });
    }

    /**
     * Same flow as getOrderNumbers, but against the group-purchase count endpoint. A null callback
     * likewise throws, and a parse failure reaches onError with its own message.
     */
    public static void getGrouponNumbers(final OrderNumbersCallback callback){
        FormBody formBody = new FormBody.Builder()
                .build();
        HttpClient.getInstance().post(ApiUrls.GROUPON_NUM_URL, formBody, new HttpClient.ResultCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONArray array = new JSONObject(result).getJSONArray("data");
                    if(array!=null){
                        List<OrderNumber> orderNumberList = new ArrayList<>();
                        for(int i = 0;i<array.length();i++){
                            JSONObject object = array.getJSONObject(i);
                            OrderNumber orderNumber = new OrderNumber();
                            // The grouponState value is stored in the orderState field, so both
                            // count calls can share OrderNumber and OrderNumbersCallback.
                            orderNumber.orderState = DateJsonUtils.optString(object,"grouponState");
                            orderNumber.num = DateJsonUtils.optInt(object,"num");
                            orderNumberList.add(orderNumber);
                        }
                        callback.onSuccess(orderNumberList);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    onError("","解析团购数量错误");
                }
            }

            @Override
            public void onError(String errorCode, String message) {
                callback.onError(message);
            }
        });
    }


    public interface OrderCallback{
        void onSuccess(Order order);
        void onError(String message);
    }

    /**
     * Loads one order by id, sending userId from UserStorage.loadUser(). It fills the same fields
     * as getOrderList, except that grouponEndTime also goes through formatDateTime here. The
     * reply's "data" must be a JSON object rather than an array. callback must not be null, since
     * it is called without a check.
     */
    public static void getOrderById(String orderId, final OrderCallback callback){
        FormBody formBody = new FormBody.Builder()
                .add("userId",UserStorage.loadUser().userId+"")
                .add("orderId",orderId+"")
                .build();
        HttpClient.getInstance().post(ApiUrls.ORDER_BY_ID_URL, formBody, new HttpClient.ResultCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result).getJSONObject("data");
                    Order order = new Order();
                    order.orderId = DateJsonUtils.optString(object,"orderId");
                    order.orderCode = DateJsonUtils.optString(object,"orderCode");
                    order.productName = DateJsonUtils.optString(object,"productName");
                    order.productId = DateJsonUtils.optString(object,"productId");
                    order.cost = DateJsonUtils.optDouble(object,"cost");
                    order.num = DateJsonUtils.optInt(object,"num");
                    order.orderPrice = DateJsonUtils.optDouble(object,"orderPrice");
                    order.discountPrice = DateJsonUtils.optDouble(object,"discountPrice");
                    order.expressPrice = DateJsonUtils.optDouble(object,"expressPrice");
                    order.actualPrice = DateJsonUtils.optDouble(object,"actualPrice");
                    order.grouponState = DateJsonUtils.optInt(object,"grouponState");
                    order.grouponEndTime = DateJsonUtils.formatDateTime(DateJsonUtils.optString(object,"grouponEndTime"));
                    order.expressNo = DateJsonUtils.optString(object,"expressNo");
                    order.orderState = DateJsonUtils.optInt(object,"orderState");
                    order.orderType = DateJsonUtils.optInt(object,"orderType");
                    order.picture = DateJsonUtils.optString(object,"picture");
                    order.createTime = DateJsonUtils.formatDateTime(DateJsonUtils.optString(object,"createTime"));
                    order.addressId = DateJsonUtils.optString(object,"addressId");
                    order.isLeader = DateJsonUtils.optInt(object,"isLeader");
                    order.expressCode = DateJsonUtils.optString(object,"expressCode");
                    order.remindSend = DateJsonUtils.optInt(object,"remindSend");
                    callback.onSuccess(order);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String errorCode, String message) {
                callback.onError(message);
            }
        });
    }

    /**
     * Posts a withdrawal request to whatever URL the caller passes, so one method serves every
     * withdrawal endpoint the callers use. The reply body is not read: any success from HttpClient
     * becomes onSuccess(null). callback must not be null.
     */
    public static void withdrawOrder(String requestUrl, String orderType, String orderId, String orderCode, String withdrawType, String withdrawReason, final GroupPurchaseCallback callback){
        // Each value is joined with an empty string, so a null argument is sent as the text "null"
        // rather than being left out.
        FormBody formBody = new FormBody.Builder()
                .add("orderType",orderType+"")
                .add("orderId",orderId+"")
                .add("orderCode",orderCode+"")
                .add("withdrawType",withdrawType+"")
                .add("withdrawReason",withdrawReason+"")
                .build();
        HttpClient.getInstance().post(requestUrl, formBody, new HttpClient.ResultCallback() {
            @Override
            public void onSuccess(String result) {
                callback.onSuccess(null);
            }

            @Override
            public void onError(String errorCode, String message) {
                callback.onError(message);
            }
        });
    }


    /**
     * Marks an order as received. The reply is not read, onSuccess gets null instead of a list,
     * and callback must not be null.
     */
    public static void confirmReceive(String orderType, String orderId, String orderCode, final OrderListCallback callback){
        FormBody formBody = new FormBody.Builder()
                .add("orderType",orderType+"")
                .add("orderId",orderId+"")
                .add("orderCode",orderCode+"")
                .build();
        HttpClient.getInstance().post(ApiUrls.CONFIRM_RECEIVE_URL, formBody, new HttpClient.ResultCallback() {
            @Override
            public void onSuccess(String result) {
                callback.onSuccess(null);
            }

            @Override
            public void onError(String errorCode, String message) {
                callback.onError(message);
            }
        });
    }


    /**
     * Sends a shipping reminder for orderId. Like confirmReceive, it reports success with a null
     * list and needs a non-null callback.
     */
    public static void remindSend(String orderId, final OrderListCallback callback){
        FormBody formBody = new FormBody.Builder()
                .add("orderId",orderId+"")
                .build();
        HttpClient.getInstance().post(ApiUrls.REMIND_SEND_URL, formBody, new HttpClient.ResultCallback() {
            @Override
            public void onSuccess(String result) {
                callback.onSuccess(null);
            }

            @Override
            public void onError(String errorCode, String message) {
                callback.onError(message);
            }
        });
    }

}
