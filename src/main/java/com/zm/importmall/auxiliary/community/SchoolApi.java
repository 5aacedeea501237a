/*
 * Wraps the school, area and user-profile endpoints: each static method posts a form through the
 * shared HttpClient and turns the JSON "data" value into School objects, or plain strings for the
 * initials call. Results go to SchoolListCallback or InitialListCallback. School also serves as a
 * general name holder: it carries area names and ids for getCities and the new avatar URL for
 * updateAvatar. The two school queries sort by name with SchoolNameComparator before delivery. The
 * four profile edits post a single field each to the same user edit endpoint.
 */
package com.zm.importmall.auxiliary.community;

import okhttp3.FormBody;

import com.zm.importmall.auxiliary.config.ApiUrls;
import com.zm.importmall.auxiliary.http.HttpClient;
import com.zm.importmall.auxiliary.utils.DateJsonUtils;
import com.zm.importmall.module.user.entity.School;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 学校列表Api
 *
 */

public class SchoolApi {

    /**
     * Lists the schools for the given initial. Each reply element becomes a School with only name
     * set, and the list is sorted by name before delivery. callback may be null.
     */
    public static void getSchoolsByInitial(String initial, final SchoolListCallback callback){
        FormBody formBody = new FormBody.Builder()
                .add("initial",initial+"")
                .build();
        HttpClient.getInstance().post(ApiUrls.SCHOOL_QUERY_URL, formBody, new HttpClient.ResultCallback() {
            @Override
            public void onSuccess(String result) {

                try {
                    JSONArray jsonArray = new JSONObject(result).getJSONArray("data");
                    if(jsonArray!=null){
                        List<School> schoolList = new ArrayList<>();
                        for(int i =0;i<jsonArray.length();i++){
                            JSONObject schoolObject = jsonArray.getJSONObject(i);
                            School school = new School();
                            school.name = DateJsonUtils.optString(schoolObject,"schoolName");
                            schoolList.add(school);
                        }
                        // Sorting happens here, after parsing, so callers always get name order
                        // whatever order the reply used.
                        Collections.sort(schoolList,new SchoolNameComparator());
                        if(callback!=null){
                            callback.onSuccess(schoolList);
                        }
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Reached only after a JSONException, and it passes an empty message, unlike the
                // other parse failures in this class, which carry text.
                onError("","");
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
     * Fetches the initials as plain strings, kept in reply order with no sorting. Unlike most
     * calls here, callback must not be null.
     */
    public static void getInitials(final InitialListCallback callback){
        FormBody formBody = new FormBody.Builder()
                .build();
        HttpClient.getInstance().post(ApiUrls.SCHOOL_INITIAL_QUERY_URL, formBody, new HttpClient.ResultCallback() {
            @Override
            public void onSuccess(String result) {

                try {
                    JSONArray jsonArray = new JSONObject(result).getJSONArray("data");
                    if(jsonArray!=null){
                        List<String> initials = new ArrayList<>();
                        for(int i =0;i<jsonArray.length();i++){
                            String value = jsonArray.getString(i);
                            initials.add(value);
                        }
                        callback.onSuccess(initials);
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                onError("","解析学校首字母错误");
            }

            @Override
            public void onError(String errorCode, String message) {
                callback.onError(message);
            }
        });
    }


    /**
     * Used by both school queries, getCities and all four profile edits. The edits other than
     * updateAvatar pass null to onSuccess.
     */
    public interface SchoolListCallback{
        void onSuccess(List<School> schoolList);
        void onError(String message);
    }


    public interface InitialListCallback{
        void onSuccess(List<String> initials);
        void onError(String message);
    }


    /**
     * Same endpoint, parsing and sorting as getSchoolsByInitial, but the filter is sent as
     * schoolName instead of initial.
     */
    public static void searchSchools(String name, final SchoolListCallback callback){
        FormBody formBody = new FormBody.Builder()
                .add("schoolName",name+"")
                .build();
        HttpClient.getInstance().post(ApiUrls.SCHOOL_QUERY_URL, formBody, new HttpClient.ResultCallback() {
            @Override
            public void onSuccess(String result) {

                try {
                    JSONArray jsonArray = new JSONObject(result).getJSONArray("data");
                    if(jsonArray!=null){
                        List<School> schoolList = new ArrayList<>();
                        for(int i =0;i<jsonArray.length();i++){
                            JSONObject schoolObject = jsonArray.getJSONObject(i);
                            School school = new School();
                            school.name = DateJsonUtils.optString(schoolObject,"schoolName");
                            schoolList.add(school);
                        }
                        Collections.sort(schoolList,new SchoolNameComparator());
                        if(callback!=null){
                            callback.onSuccess(schoolList);
                        }
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                onError("","");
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
     * 排序
     */
    static class SchoolNameComparator implements Comparator{
        @Override
        public int compare(Object o1, Object o2) {
            // The Comparator is raw, so these casts throw ClassCastException if anything other
            // than a School is compared.
            School s1 = (School)o1;
            School s2 = (School)o2;
            // String.compareTo orders by UTF-16 code unit, so uppercase sorts before lowercase
            // ("Zoo" before "apple") and Chinese names follow code point order, not pinyin.
            return s1.name.compareTo(s2.name);
        }
    }

    /**
     * Posts schoolName, and schoolId under the key studentNumber, to the user edit endpoint. The
     * reply is not read, and success passes null.
     */
    public static void bindSchool(String schoolName, String schoolId, final SchoolListCallback callback){
        FormBody formBody = new FormBody.Builder()
                .add("schoolName",schoolName)
                .add("studentNumber",schoolId)
                .build();
        HttpClient.getInstance().post(ApiUrls.USER_EDIT_INFO_URL, formBody, new HttpClient.ResultCallback() {
            @Override
            public void onSuccess(String result) {
                if(callback!=null){
                    callback.onSuccess(null);
                }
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
     * Lists the child areas of areaPid. Each areaName is stored in name and its areaId in letter.
     * Unlike the school queries, the result keeps reply order.
     */
    public static void getCities(String areaPid, final SchoolListCallback callback){
        FormBody formBody = new FormBody.Builder()
                .add("areaPid",areaPid+"")
                .build();
        HttpClient.getInstance().post(ApiUrls.AREA_QUERY_URL, formBody, new HttpClient.ResultCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONArray array = new JSONObject(result).getJSONArray("data");
                    if(array!=null){
                        List<School> infoList = new ArrayList<>();
                        for(int i = 0;i<array.length();i++){
                            JSONObject object = array.getJSONObject(i);
                            School info = new School();
                            info.name = DateJsonUtils.optString(object,"areaName");
                            info.letter = DateJsonUtils.optString(object,"areaId");
                            infoList.add(info);
                        }
                        if(callback!=null){
                            callback.onSuccess(infoList);
                        }
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                onError("","解析城市列表错误");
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
     * Saves a new autograph through the user edit endpoint. Only that field is sent, and success
     * passes null.
     */
    public static void updateAutograph(String autograph, final SchoolListCallback callback){
        FormBody formBody = new FormBody.Builder()
                .add("autograph",autograph)
                .build();
        HttpClient.getInstance().post(ApiUrls.USER_EDIT_INFO_URL, formBody, new HttpClient.ResultCallback() {
            @Override
            public void onSuccess(String result) {
                if(callback!=null){
                    callback.onSuccess(null);
                }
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
     * Same edit flow as updateAutograph, sending only userName.
     */
    public static void updateUserName(String userName, final SchoolListCallback callback){
        FormBody formBody = new FormBody.Builder()
                .add("userName",userName)
                .build();
        HttpClient.getInstance().post(ApiUrls.USER_EDIT_INFO_URL, formBody, new HttpClient.ResultCallback() {
            @Override
            public void onSuccess(String result) {
                if(callback!=null){
                    callback.onSuccess(null);
                }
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
     * Saves a new avatar URL. Unlike the other edits, it reads the reply: the avatarPic in the
     * "data" object is returned as the name of a one-element School list.
     */
    public static void updateAvatar(String url, final SchoolListCallback callback){
        FormBody formBody = new FormBody.Builder()
                .add("avatarPic",url)
                .build();
        HttpClient.getInstance().post(ApiUrls.USER_EDIT_INFO_URL, formBody, new HttpClient.ResultCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    // getJSONObject throws when "data" is missing or is not an object, so such
                    // replies go to the catch and then to the parse-error onError.
                    JSONObject object = new JSONObject(result).getJSONObject("data");
                    if(object!=null){
                        List<School> infoList = new ArrayList<>();
                        School info = new School();
                        info.name = DateJsonUtils.optString(object,"avatarPic");
                        infoList.add(info);

                        if(callback!=null){
                            callback.onSuccess(infoList);
                        }
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                onError("","解析用户数据错误");
            }

            @Override
            public void onError(String errorCode, String message) {
                if(callback!=null){
                    callback.onError(message);
                }
            }
        });
    }

}
