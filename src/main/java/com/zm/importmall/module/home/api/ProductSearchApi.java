package com.zm.importmall.module.home.api;

import a.p;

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
     * Pages are 20 items each; pageIndex is sent as given, with no range check.
     */
    public static void searchProducts(String productName, String newTypeId, String guideLabelId, String sort, int pageIndex, final ProductSearchCallback callback) {

        p.a_2 builder;

        builder = new p.a_2()
                .a("pageIndex", "" + pageIndex)
                .a("pageSize", "20");


        // Each filter is sent only when non-null; an empty string is still sent as an empty value.
        if (productName != null) {
            builder.a("productName", "" + productName);
        }

        if (newTypeId != null) {
            builder.a("typeId", "" + newTypeId);
        }

        if (guideLabelId != null) {
            builder.a("guideLabelId", "" + guideLabelId);
        }

        if (sort != null) {
            // The sort option goes to the server under the key "state".
            builder.a("state", "" + sort);
        }


        HttpClient.getInstance().post(ApiUrls.PRODUCT_QUERY_URL, builder.a(), new HttpClient.ResultCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    JSONArray array = object.getJSONArray("data");
                    // An empty page calls neither callback, so a caller paging through results
                    // cannot tell the end of results from a stalled request.
                    if (array != null && array.length() > 0) {
                        List<HomeCommonAPIEntity> resultList = new ArrayList<>();
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject item = array.getJSONObject(i);
                            HomeCommonAPIEntity entity = new HomeCommonAPIEntity();
                            entity.originalPrice = DateJsonUtils.a(item, "originalPrice");
                            entity.discountPrice = DateJsonUtils.a(item, "discountPrice");
                            entity.productId = DateJsonUtils.b(item, "productId");
                            entity.productName = DateJsonUtils.c(item, "productName");
                            entity.picture = DateJsonUtils.c(item, "picture");
                            resultList.add(entity);
                        }
                        callback.onSuccess(resultList);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
                callback.onError(errorMessage);
            }
        });
    }

    public interface ProductSearchCallback {

        void onSuccess(List<HomeCommonAPIEntity> resultList);

        void onError(String message);
    }
}
