/*
 * Wraps the favorites endpoints: loadFavorites posts an empty form and converts the reply's data
 * array into HomeCommonAPIEntity items, and updateFavorites posts product ids with an operation
 * type. Both deliver results through CollectCallback via the shared HttpClient singleton. Parse
 * failures are rerouted through the ResultCallback's own onError, so they reach the caller the
 * same way network errors do.
 */
package com.zm.importmall.auxiliary.community;

import okhttp3.FormBody;

import com.zm.importmall.auxiliary.config.ApiUrls;
import com.zm.importmall.auxiliary.http.HttpClient;
import com.zm.importmall.auxiliary.utils.DateJsonUtils;
import com.zm.importmall.module.home.entity.HomeCommonAPIEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的收藏
 */

public class CollectApi {
    public static void loadFavorites(final CollectCallback callback){
        FormBody body = new FormBody.Builder().build();

        HttpClient.getInstance().post(ApiUrls.COLLECT_QUERY_URL, body, new HttpClient.ResultCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    // getJSONArray throws JSONException when data is absent or not an array; that
                    // is caught and reported through the error call at the end.
                    JSONArray jsons = new JSONObject(response).getJSONArray("data");
                    if(jsons != null){
                        List<HomeCommonAPIEntity> favoriteList = new ArrayList<HomeCommonAPIEntity>();
                        for(int i=0;i<jsons.length();i++){
                            JSONObject json = jsons.getJSONObject(i);
                            HomeCommonAPIEntity favorite = new HomeCommonAPIEntity();
                            favorite.productName = DateJsonUtils.optString(json, "productName");
                            // productId is read as an int and both prices as doubles through
                            // DateJsonUtils, so the values used for missing keys come from that
                            // helper.
                            favorite.productId = DateJsonUtils.optInt(json, "productId");
                            favorite.originalPrice = DateJsonUtils.optDouble(json, "originalPrice");
                            favorite.discountPrice = DateJsonUtils.optDouble(json, "discountPrice");
                            favorite.discount = DateJsonUtils.optString(json, "discount");
                            favorite.picture = DateJsonUtils.optString(json, "picture");
                            favoriteList.add(favorite);
                        }
                        if(callback != null){
                            callback.onFavorites(favoriteList);
                            return ;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Reached on a JSONException or when callback is null; in the null case the
                // forwarded error is dropped as well.
                onError("", "解析收藏错误");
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
     * ids is posted verbatim as productIds, so acting on several products means passing them
     * already joined into one string; type is passed through unchanged as well.
     */
    public static void updateFavorites(String ids, String type, final CollectCallback callback){
        FormBody body = new FormBody.Builder()
                .add("productIds", ids)
                .add("type", type)
                .build();

        HttpClient.getInstance().post(ApiUrls.COLLECT_EDIT_URL, body, new HttpClient.ResultCallback() {
            @Override
            public void onSuccess(String response) {
                if(callback != null){
                    // The reply is not parsed and onFavorites receives null, so implementations
                    // must treat a null list as a finished update, not as an empty favorites list.
                    callback.onFavorites(null);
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

    public interface CollectCallback{
        void onFavorites(List<HomeCommonAPIEntity> favorites);
        void onError(String error);
    }
}
