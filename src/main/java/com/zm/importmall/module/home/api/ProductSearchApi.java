/*
 * Runs a paged product search. It builds a form from whichever filters are non-null, posts it
 * through HttpClient, and converts the "data" array into HomeCommonAPIEntity items. Every parsed
 * response reaches onSuccess, even when the page is empty. Malformed or missing JSON goes to
 * onError with a fixed message.
 */
package com.zm.importmall.module.home.api;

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
 * 商品搜索相关API
 */

public class ProductSearchApi {

    /**
     * Each call fetches one page of 20 items. The caller tracks pageIndex and asks for the next
     * page itself.
     */
    public static void searchProducts(String productName, String newTypeId, String guideLabelId, String sort, int pageIndex, final ProductSearchCallback callback) {

        FormBody.Builder builder = new FormBody.Builder()
                .add("pageIndex", "" + pageIndex)
                .add("pageSize", "20");


        // Only null omits a filter. An empty string is still sent as an empty value.
        if (productName != null) {
            builder.add("productName", "" + productName);
        }

        if (newTypeId != null) {
            // The type filter is sent under the key "typeId".
            builder.add("typeId", "" + newTypeId);
        }

        if (guideLabelId != null) {
            builder.add("guideLabelId", "" + guideLabelId);
        }

        if (sort != null) {
            // The sort order is sent under the key "state".
            builder.add("state", "" + sort);
        }


        HttpClient.getInstance().post(ApiUrls.PRODUCT_QUERY_URL, builder.build(), new HttpClient.ResultCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    // A missing "data" key throws JSONException, so it goes to onError rather than
                    // producing an empty list.
                    JSONArray array = object.getJSONArray("data");
                    // An empty page reaches onSuccess as an empty list, so a caller can tell the
                    // end of results (and an empty search) from a stalled request.
                    List<HomeCommonAPIEntity> resultList = new ArrayList<>();
                    if (array != null && array.length() > 0) {
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject item = array.getJSONObject(i);
                            // Only prices, id, name and picture are filled. Other entity fields
                            // keep their defaults.
                            HomeCommonAPIEntity entity = new HomeCommonAPIEntity();
                            entity.originalPrice = DateJsonUtils.optDouble(item, "originalPrice");
                            entity.discountPrice = DateJsonUtils.optDouble(item, "discountPrice");
                            entity.productId = DateJsonUtils.optInt(item, "productId");
                            entity.productName = DateJsonUtils.optString(item, "productName");
                            entity.picture = DateJsonUtils.optString(item, "picture");
                            resultList.add(entity);
                        }
                    }
                    callback.onSuccess(resultList);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Calls this ResultCallback's onError, which forwards the fixed message to the
                    // caller.
                    onError("", "解析商品列表错误");
                }
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
                callback.onError(errorMessage);
            }
        });
    }

    /**
     * onSuccess may receive an empty list. onError gets either the server's message or the
     * parse-error text.
     */
    public interface ProductSearchCallback {

        void onSuccess(List<HomeCommonAPIEntity> resultList);

        void onError(String message);
    }
}
