/*
 * Loads one page of coupons for a given state. loadTickets posts the state, the page index and a
 * fixed page size of 20. It then parses the response's data array into Ticket objects and passes
 * the list to the callback. Parse failures go through the same onError path as request errors, so
 * the caller sees only an error message.
 */
package com.zm.importmall.auxiliary.community;

import okhttp3.FormBody;

import com.zm.importmall.auxiliary.config.ApiUrls;
import com.zm.importmall.auxiliary.http.HttpClient;
import com.zm.importmall.auxiliary.utils.DateJsonUtils;
import com.zm.importmall.module.user.entity.Ticket;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TicketApi {

    /**
     * Callback that receives either the parsed page or an error message; a null callback is
     * allowed.
     */
    public interface TicketListCallback {
        void onSuccess(List<Ticket> list);

        void onError(String errorMessage);
    }

    public static void loadTickets(final int state,int pageIndex, final TicketListCallback callback) {

        // Values are sent as form strings; pageIndex is passed through as given.
        FormBody params = new FormBody.Builder()
                .add("state", state + "")
                .add("pageIndex", pageIndex + "")
                .add("pageSize", "20")
                .build();

        HttpClient.getInstance().post(ApiUrls.COUPON_BY_STATE_URL, params, new HttpClient.ResultCallback() {
            @Override
            public void onSuccess(String resultString) {
                try {
                    JSONObject jsonObject = new JSONObject(resultString);
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    if( jsonArray==null){
                        // Routes to this callback's own onError, so the caller gets the parse
                        // message with an empty code.
                        onError("", "解析券列表错误");
                    }else{

                        List<Ticket> list = new ArrayList<>();

                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject dataJson = jsonArray.getJSONObject(i);
                            Ticket ticket = new Ticket();
                            ticket.amount = DateJsonUtils.optDouble(dataJson, "amount");
                            ticket.couponName = DateJsonUtils.optString(dataJson, "couponName");
                            ticket.couponHisId = DateJsonUtils.optString(dataJson, "couponHisId");
                            ticket.remark = DateJsonUtils.optString(dataJson, "remark");
                            // endTime is reformatted to yyyy-MM-dd by DateJsonUtils.formatDate.
                            ticket.endTime = DateJsonUtils.formatDate(DateJsonUtils.optString(dataJson, "endTime"), "yyyy-MM-dd");
                            ticket.couponType = DateJsonUtils.optInt(dataJson, "couponType");
                            ticket.couponRange = DateJsonUtils.optInt(dataJson, "couponRange");
                            ticket.quota = DateJsonUtils.optDouble(dataJson, "quota");
                            ticket.amount = DateJsonUtils.optDouble(dataJson, "amount");
                            // State is not read from the response; each ticket takes the state
                            // that was requested.
                            ticket.state = state;
                            list.add(ticket);
                        }
                        // An empty data array still calls onSuccess, with an empty list.
                        if (callback != null )
                            callback.onSuccess(list);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    onError("", "解析券列表错误");
                }
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
                // The error code is dropped; only the message reaches the caller.
                if (callback != null)
                    callback.onError(errorMessage);
            }
        });
    }
}
