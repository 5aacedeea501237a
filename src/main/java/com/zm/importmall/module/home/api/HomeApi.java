/*
 * Loads the home screen's guide labels, column products and recommended products. Each method
 * posts a small form through HttpClient, walks the "data" array into a fresh entity list and hands
 * the finished list to its callback once. A non-empty array ends in onSuccess. An empty array
 * calls neither callback. Missing or malformed JSON ends in onError with a fixed message.
 */
package com.zm.importmall.module.home.api;

import okhttp3.FormBody;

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
     * Sends type as guideLabelType and returns each label's id, name and picture.
     */
    public static void getGuideLabels(int type, final GuideLabelCallback callback) {
        // Created per call and final so the anonymous callback can fill it. Calls never share a
        // list.
        final List<HomeCommonAPIEntity2> resultList = new ArrayList<>();
        FormBody body = new FormBody.Builder()
                .add("guideLabelType", "" + type)
                .build();
        HttpClient.getInstance().post(ApiUrls.GUIDE_LABEL_QUERY_URL, body, new HttpClient.ResultCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    // Throws JSONException if "data" is absent or is not an array, which is
                    // handled by the catch below.
                    JSONArray array = object.getJSONArray("data");
                    // With an empty array no callback fires at all, so a caller showing a loading
                    // state is never told the request finished.
                    if (array != null && array.length() > 0) {
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject item = array.getJSONObject(i);

                            HomeCommonAPIEntity2 labelEntity = new HomeCommonAPIEntity2();
                            labelEntity.guideLabelId = DateJsonUtils.optInt(item, "guideLabelId");
                            labelEntity.guideLabelName = DateJsonUtils.optString(item, "guideLabelName");
                            labelEntity.guideLabelPic = DateJsonUtils.optString(item, "guideLabelPic");
                            resultList.add(labelEntity);
                        }
                        callback.onSuccess(resultList);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // This is the inner ResultCallback's onError, which passes the fixed message
                    // on to callback.onError.
                    onError("", "解析导航标签错误");
                }
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
                callback.onError(errorMessage);
            }
        });
    }

    /**
     * Sends type as columnType. Each product also carries columnId, remark, label and url besides
     * name, picture and prices.
     */
    public static void getColumnProducts(int type, final ProductListCallback callback) {
        final List<HomeCommonAPIEntity> resultList = new ArrayList<>();
        FormBody body = new FormBody.Builder()
                .add("columnType", "" + type)
                .build();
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

                            goodsEntity.productId = DateJsonUtils.optInt(item, "productId");
                            goodsEntity.columnId = DateJsonUtils.optInt(item, "columnId");
                            goodsEntity.remark = DateJsonUtils.optString(item, "remark");
                            goodsEntity.picture = DateJsonUtils.optString(item, "picture");
                            goodsEntity.productName = DateJsonUtils.optString(item, "productName");
                            goodsEntity.label = DateJsonUtils.optString(item, "label");
                            // Prices are read as doubles. optDouble is used for both the original
                            // and the discounted price.
                            goodsEntity.originalPrice = DateJsonUtils.optDouble(item, "originalPrice");
                            goodsEntity.discountPrice = DateJsonUtils.optDouble(item, "discountPrice");
                            goodsEntity.url = DateJsonUtils.optString(item, "url");
                            resultList.add(goodsEntity);
                        }
                        callback.onSuccess(resultList);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    onError("", "解析栏目商品错误");
                }
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
                callback.onError(errorMessage);
            }
        });
    }

    /**
     * Always asks for page 1 with 30 items, with no paging. It fills fewer fields than
     * getColumnProducts, so columnId, remark and url keep the entity's defaults.
     */
    public static void getRecommendProducts(final ProductListCallback callback) {
        final List<HomeCommonAPIEntity> resultList = new ArrayList<>();
        FormBody body = new FormBody.Builder()
                .add("pageIndex", "1")
                .add("pageSize", "30")
                .build();
        HttpClient.getInstance().post(ApiUrls.GUESS_LIKE_URL, body, new HttpClient.ResultCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    JSONArray array = object.getJSONArray("data");
                    // As with the other lists, an empty "data" array means no callback; a parse
                    // error goes to onError.
                    if (array != null && array.length() > 0) {
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject item = array.getJSONObject(i);

                            HomeCommonAPIEntity goodsEntity = new HomeCommonAPIEntity();

                            goodsEntity.productId = DateJsonUtils.optInt(item, "productId");
                            goodsEntity.productName = DateJsonUtils.optString(item, "productName");
                            goodsEntity.picture = DateJsonUtils.optString(item, "picture");
                            goodsEntity.originalPrice = DateJsonUtils.optDouble(item, "originalPrice");
                            goodsEntity.discountPrice = DateJsonUtils.optDouble(item, "discountPrice");
                            goodsEntity.label = DateJsonUtils.optString(item, "label");
                            resultList.add(goodsEntity);
                        }
                        callback.onSuccess(resultList);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    onError("", "解析推荐商品错误");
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
