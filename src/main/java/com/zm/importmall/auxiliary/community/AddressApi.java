/*
 * Wraps the shipping-address and shipment-tracking endpoints: each static method builds a form
 * body, posts it through the shared HttpClient singleton and turns the JSON reply into Address
 * objects for an AddressCallback, or a string for a CodeCallback. Replies are read from a
 * top-level "data" field. When parsing fails, the anonymous ResultCallback calls its own onError
 * with a fixed message, so callers see parse failures on the same path as network errors. No state
 * is kept between calls.
 */
package com.zm.importmall.auxiliary.community;

import okhttp3.FormBody;

import android.text.TextUtils;

import com.zm.importmall.auxiliary.config.ApiUrls;
import com.zm.importmall.auxiliary.http.HttpClient;
import com.zm.importmall.auxiliary.utils.DateJsonUtils;
import com.zm.importmall.module.user.entity.Address;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收货地址
 */

public class AddressApi {
    /**
     * The type value is sent unchanged, isDefault is sent in its string form and areaId is always
     * 1. Fields are concatenated onto an empty string, so a null name, phone, address or city is
     * posted as the text null rather than left out.
     */
    public static void saveAddress(int type, Address address, final AddressCallback callback){
        FormBody.Builder bodyBuilder = new FormBody.Builder()
                .add("type", type+"")
                .add("isDefault", address.isDefault+"")
                .add("mobile", ""+address.phone)
                .add("receiver", ""+address.name)
                .add("addressDetail", ""+address.address)
                .add("addressArea", ""+address.city)
                .add("areaId", "1");

        // addressId is added only when non-empty, so an Address built without an id posts none,
        // while one filled by listAddresses or loadAddress carries its id.
        if(!TextUtils.isEmpty(address.addressId)){
            bodyBuilder.add("addressId", ""+address.addressId);
        }
        HttpClient.getInstance().post(ApiUrls.ADDRESS_EDIT_URL, bodyBuilder.build(), new HttpClient.ResultCallback() {
            @Override
            public void onSuccess(String response) {
                if(callback != null){
                    // The reply body is not parsed and the callback gets a freshly constructed
                    // Address, so onAddress here only signals completion and does not carry the
                    // saved record.
                    callback.onAddress(new Address());
                }
            }

            @Override
            public void onError(String errorCode, String message) {
                if(callback != null){
                    callback.onError(message);
                }
            }
        });
    }

    public static void listAddresses(final AddressCallback callback){
        FormBody body = new FormBody.Builder().build();

        HttpClient.getInstance().post(ApiUrls.ADDRESS_QUERY_URL, body, new HttpClient.ResultCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    // getJSONArray throws JSONException when data is missing or not an array,
                    // which lands in the catch and then the parse-error call below.
                    JSONArray jsons = new JSONObject(response).getJSONArray("data");
                    if(jsons != null){
                        List<Address> addresses = new ArrayList<Address>();
                        for(int i=0;i<jsons.length();i++){
                            JSONObject json = jsons.getJSONObject(i);
                            Address address = new Address();
                            address.addressId = DateJsonUtils.optString(json, "addressId");
                            address.name = DateJsonUtils.optString(json, "receiver");
                            address.phone = DateJsonUtils.optString(json, "mobile");
                            address.address = DateJsonUtils.optString(json, "addressDetail");
                            address.city = DateJsonUtils.optString(json, "addressArea");
                            address.isDefault = DateJsonUtils.optInt(json, "isDefault");

                            addresses.add(address);
                        }
                        // With a null callback the built list is discarded and control falls
                        // through to the error call, which does nothing for a null callback.
                        if(callback != null){
                            callback.onAddressList(addresses);
                            return;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Reached after any JSONException or when no callback took the list; it invokes
                // this ResultCallback's onError, which forwards to the caller.
                onError("", "解析收货地址错误");
            }

            @Override
            public void onError(String errorCode, String message) {
                if(callback != null){
                    callback.onError(message);
                }
            }
        });
    }

    /**
     * Fetches one address by id with the same key mapping as listAddresses; here the callback is
     * used without a null check, so one must be supplied.
     */
    public static void loadAddress(String id, final AddressCallback callback){
        FormBody body = new FormBody.Builder()
                .add("addressId", ""+id)
                .build();

        HttpClient.getInstance().post(ApiUrls.ADDRESS_BY_ID_URL, body, new HttpClient.ResultCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    // getJSONObject requires data to be an object; a missing or array-valued data
                    // throws and is reported as a parse error.
                    JSONObject json = new JSONObject(response).getJSONObject("data");
                    if(json != null){
                        Address address = new Address();
                        address.addressId = DateJsonUtils.optString(json, "addressId");
                        address.name = DateJsonUtils.optString(json, "receiver");
                        address.phone = DateJsonUtils.optString(json, "mobile");
                        address.address = DateJsonUtils.optString(json, "addressDetail");
                        address.city = DateJsonUtils.optString(json, "addressArea");
                        address.isDefault = DateJsonUtils.optInt(json, "isDefault");
                        callback.onAddress(address);
                        return ;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                onError("", "解析地址错误");
            }

            @Override
            public void onError(String errorCode, String message) {
                callback.onError(message);
            }
        });
    }

    /**
     * Fetches trace entries for an order and reuses Address as a carrier: address holds
     * AcceptStation, phone holds AcceptTime and city holds Remark, so readers of this list must
     * use that mapping rather than the field names.
     */
    public static void loadLogistics(String orderNumber, final AddressCallback callback){
        FormBody body = new FormBody.Builder()
                .add("orderId", ""+orderNumber)
                .build();

        HttpClient.getInstance().post(ApiUrls.EXPRESS_TRACE_URL, body, new HttpClient.ResultCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONArray jsons = new JSONObject(response).getJSONArray("data");
                    if(jsons != null){
                        List<Address> addressList = new ArrayList<Address>();
                        for(int i=0;i<jsons.length();i++){
                            JSONObject json = jsons.getJSONObject(i);
                            Address address = new Address();
                            address.address = DateJsonUtils.optString(json, "AcceptStation");
                            address.phone = DateJsonUtils.optString(json, "AcceptTime");
                            address.city = DateJsonUtils.optString(json, "Remark");
                            addressList.add(address);
                        }
                        callback.onAddressList(addressList);
                        return ;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                onError("", "解析物流信息错误");
            }

            @Override
            public void onError(String errorCode, String message) {
                callback.onError(message);
            }
        });
    }

    /**
     * Posts a code and reports the reply's data value as a string; a parse failure only prints the
     * stack trace and an HTTP error is ignored, so in both cases the callback is never called.
     */
    public static void sendCode(String code, final CodeCallback callback){
        FormBody body = new FormBody.Builder()
                .add("code", ""+code)
                .build();

        HttpClient.getInstance().post(ApiUrls.EXPRESS_NAME_URL, body, new HttpClient.ResultCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    callback.onSuccess("" + json.getString("data"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String errorCode, String message) {
            }
        });
    }

    /**
     * One interface serves all address calls and each method uses only part of it: saveAddress and
     * loadAddress call onAddress, while listAddresses and loadLogistics call onAddressList.
     */
    public interface AddressCallback{
        void onAddress(Address address);
        void onAddressList(List<Address> addresses);
        void onError(String error);
    }

    public interface CodeCallback{
        void onSuccess(String name);
    }
}
