package com.zm.importmall.module.home.api;

import a.p;

import com.zm.importmall.auxiliary.config.ApiUrls;
import com.zm.importmall.auxiliary.http.HttpClient;
import com.zm.importmall.auxiliary.utils.DateJsonUtils;
import com.zm.importmall.module.home.entity.HomeCommonAPIEntity;
import com.zm.importmall.module.home.entity.HomeCommonAPIEntity2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页相关API
 */

public class HomeApi {

    /**
     * Fetches guide labels of the given type.
     */
    public static void getGuideLabels(int type, final GuideLabelCallback callback) {
        final List<HomeCommonAPIEntity2> resultList = new ArrayList<>();
        p body;
        body = new p.a_2()
                .a("guideLabelType", "" + type)
                .a();
        HttpClient.getInstance().post(ApiUrls.GUIDE_LABEL_QUERY_URL, body, new HttpClient.ResultCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    JSONArray array = object.getJSONArray("data");
                    // An empty "data" array calls neither callback, so the caller gets no reply at
                    // all.
                    if (array != null && array.length() > 0) {
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject item = array.getJSONObject(i);

                            HomeCommonAPIEntity2 tabEntity = new HomeCommonAPIEntity2();
                            tabEntity.guideLabelId = DateJsonUtils.b(item, "guideLabelId");
                            tabEntity.guideLabelName = DateJsonUtils.c(item, "guideLabelName");
                            tabEntity.guideLabelPic = DateJsonUtils.c(item, "guideLabelPic");
                            resultList.add(tabEntity);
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

    /**
     * Fetches products for a column type; unlike the other lists, each item also gets columnId,
     * remark and url.
     */
    public static void getColumnProducts(int type, final ProductListCallback callback) {
        final List<HomeCommonAPIEntity> resultList = new ArrayList<>();
        p body;
        body = new p.a_2()
                .a("columnType", "" + type)
                .a();
        HttpClient.getInstance().post(ApiUrls.COLUMN_QUERY_URL, body, new HttpClient.ResultCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    JSONArray array = object.getJSONArray("data");
                    if (array != null && array.length() > 0) {
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject item = array.getJSONObject(i);

                            HomeCommonAPIEntity goodsEntity = new HomeCommonAPIEntity();

                            goodsEntity.productId = DateJsonUtils.b(item, "productId");
                            goodsEntity.columnId = DateJsonUtils.b(item, "columnId");
                            goodsEntity.remark = DateJsonUtils.c(item, "remark");
                            goodsEntity.picture = DateJsonUtils.c(item, "picture");
                            goodsEntity.productName = DateJsonUtils.c(item, "productName");
                            goodsEntity.label = DateJsonUtils.c(item, "label");
                            goodsEntity.originalPrice = DateJsonUtils.a(item, "originalPrice");
                            goodsEntity.discountPrice = DateJsonUtils.a(item, "discountPrice");
                            goodsEntity.url = DateJsonUtils.c(item, "url");
                            resultList.add(goodsEntity);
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

    /**
     * Always requests the first page of 30 items; there is no paging here.
     */
    public static void getRecommendProducts(final ProductListCallback callback) {
        final List<HomeCommonAPIEntity> resultList = new ArrayList<>();
        p body;
        body = new p.a_2()
                .a("pageIndex", "1")
                .a("pageSize", "30")
                .a();
        HttpClient.getInstance().post(ApiUrls.GUESS_LIKE_URL, body, new HttpClient.ResultCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    JSONArray array = object.getJSONArray("data");
                    // As with the other lists, no data means no callback, and parse errors are
                    // swallowed.
                    if (array != null && array.length() > 0) {
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject item = array.getJSONObject(i);

                            HomeCommonAPIEntity goodsEntity = new HomeCommonAPIEntity();

                            goodsEntity.productId = DateJsonUtils.b(item, "productId");
                            goodsEntity.productName = DateJsonUtils.c(item, "productName");
                            goodsEntity.picture = DateJsonUtils.c(item, "picture");
                            goodsEntity.originalPrice = DateJsonUtils.a(item, "originalPrice");
                            goodsEntity.discountPrice = DateJsonUtils.a(item, "discountPrice");
                            goodsEntity.label = DateJsonUtils.c(item, "label");
                            resultList.add(goodsEntity);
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

    public interface GuideLabelCallback {

        void onSuccess(List<HomeCommonAPIEntity2> list);

        void onError(String message);
    }

    public interface ProductListCallback {

        void onSuccess(List<HomeCommonAPIEntity> list);

        void onError(String message);
    }
}
