/*
 * Persists the logged-in user's profile and authorization string in the private "User"
 * SharedPreferences file, and a search-history list as Gson JSON in a separate "SearchHistory"
 * file. isLoggedIn treats a non-empty authorization as logged in. isLoginValid checks a different
 * marker for each of its two baseUrlType values: the stored userId for one and a dealSessionId
 * read through PrefsUtils for the other. checkLoginThen runs a callback only when the chosen check
 * passes.
 */
package com.zm.importmall.module.user.session;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zm.importmall.auxiliary.utils.PrefsUtils;
import com.zm.importmall.entrance.ApplicationEntrance;
import com.zm.importmall.module.user.entity.UserEntity;

import java.util.ArrayList;
import java.util.List;

public class UserStorage {
    /**
     * These two strings are the only baseUrlType values that isLoginValid and checkLoginThen act
     * on; any other value counts as not logged in.
     */
    private static final String JN_BASE_URL = "jn";
    private static final String JIN_SHI_BASE_URL = "jin_shi_platform";
    private static final String PREFS_USER = "User";
    private static final String PREFS_USER_ID = "userId";

    /**
     * 保存User到SharedPreference
     */
    public static void saveUser(Context context, UserEntity user) {
        // The context argument is not used here; the application context always supplies the
        // preferences.
        SharedPreferences sp = ApplicationEntrance.getAppContext().getSharedPreferences(PREFS_USER, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();

        edit.putBoolean("isBindXuexiao", user.isBindXuexiao);// 是否绑定了学校
        edit.putString("avatarPic", user.avatarPic);
        edit.putString("mobileNum", user.mobileNum);
        edit.putString("openId", user.openId);
        edit.putString("studentNumber", user.studentNumber);//  学号
        edit.putString("schoolDept", user.schoolDept);
        edit.putString("autograph", user.autograph);
        edit.putString("unionId", user.unionId);
        edit.putString("userName", user.userName);
        edit.putInt("sex", user.sex);
        edit.putInt("userId", user.userId);
        edit.putString("schoolName", user.schoolName);

        // commit writes to disk synchronously; its boolean result is ignored.
        edit.commit();
    }

    public static void saveUser(UserEntity user) {
        saveUser(ApplicationEntrance.getAppContext(), user);
    }

    /**
     * 从SharedPreference读取保存的User
     */
    public static UserEntity loadUser(Context context) {
        // As in saveUser, the passed context is ignored. Missing keys fall back to "" for strings,
        // -1 for sex and userId, and false for isBindXuexiao.
        SharedPreferences sp = ApplicationEntrance.getAppContext().getSharedPreferences(PREFS_USER, Context.MODE_PRIVATE);
        UserEntity user = new UserEntity();

        // 返回用户信息
        user.userName = sp.getString("userName", ""); // 用户昵称
        user.mobileNum = sp.getString("mobileNum", "");
        user.avatarPic = sp.getString("avatarPic", ""); // 用户头像
        user.openId = sp.getString("openId", "");
        user.schoolDept = sp.getString("schoolDept", "");
        user.autograph = sp.getString("autograph", "");
        user.studentNumber = sp.getString("studentNumber", ""); // 学号
        user.unionId = sp.getString("unionId", "");
        user.sex = sp.getInt("sex", -1);
        user.userId = sp.getInt("userId", -1);
        user.isBindXuexiao = sp.getBoolean("isBindXuexiao", false);
        user.schoolName = sp.getString("schoolName", "");

        return user;
    }

    public static UserEntity loadUser() {
        return loadUser(ApplicationEntrance.getAppContext());
    }

    /**
     * 保存登录用户的用户凭证
     */
    public static void saveAuthorization(Context context, String authorization) {
        // The token goes into the same "User" file as the profile, and isLoggedIn reads it back
        // from there.
        SharedPreferences sp = ApplicationEntrance.getAppContext().getSharedPreferences(PREFS_USER, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString("userAuthorization", authorization);
        edit.commit();
    }

    /**
     * 获取登录用户的用户凭证
     */
    public static String getAuthorization(Context context) {
        // Unlike the other methods, this one uses the context it is given.
        SharedPreferences sp = context.getSharedPreferences(PREFS_USER, Context.MODE_PRIVATE);
        return sp.getString("userAuthorization", "");
    }

    public static String getAuthorization() {
        return getAuthorization(ApplicationEntrance.getAppContext());
    }

    /**
     * 隐藏号码中间四位
     */
    public static String maskPhone(String phoneno) {
        // Keeps the first three characters and everything from index 7 on, so "12345678901"
        // becomes "123****8901". Input shorter than seven characters makes substring throw.
        return phoneno == null ? "" : phoneno.substring(0, 3) + "****" + phoneno.substring(7, phoneno.length());
    }

    /**
     * 判断是否登录
     */
    public static boolean isLoggedIn(Context context) {
        // A missing key and an empty stored string both read as not logged in.
        return !TextUtils.isEmpty(context.getSharedPreferences(PREFS_USER, Context.MODE_PRIVATE).getString("userAuthorization", ""));
    }

    public static boolean isLoggedIn() {
        return isLoggedIn(ApplicationEntrance.getAppContext());
    }

    public static void saveSearchHistory(Context context, List<String> value) {
        // A separate preferences file keeps the history apart from the user data.
        SharedPreferences sp = context.getSharedPreferences("SearchHistory", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        String strJson = new Gson().toJson(value);
        // clear() drops every key in this file before the single JSON key is written, so each save
        // replaces the whole list.
        edit.clear();
        edit.putString("SearchHistory", strJson);
        edit.commit();
    }

    public static List<String> loadSearchHistory(Context context) {
        SharedPreferences sp = context.getSharedPreferences("SearchHistory", Context.MODE_PRIVATE);
        List<String> goodsList = new ArrayList<>();
        // With nothing saved yet, strJson is null and the empty list created above is returned.
        String strJson = sp.getString("SearchHistory", null);
        if (strJson != null) {
            Gson gson = new Gson();
            goodsList = gson.fromJson(strJson, new TypeToken<List<String>>() {
            }.getType());
        }
        return goodsList;
    }

    /**
     * Returns false for an unknown type and for any exception; a null baseUrlType makes the string
     * switch throw, and the catch turns that into false.
     */
    public static boolean isLoginValid(Context context, String baseUrlType) {
        boolean isValid = false;
        try {
            switch (baseUrlType) {
                case JIN_SHI_BASE_URL:
                    // Reads the "User" file that saveUser writes; a logout stores userId -1 again.
                    String userId = "" + context.getSharedPreferences(PREFS_USER, Context.MODE_PRIVATE).getInt(PREFS_USER_ID, -1);
                    // The int is turned into a string before the compare: a stored userId of 1024
                    // gives "1024", which is valid, while the default gives "-1", which is not.
                    if (TextUtils.equals("-1", userId)) {
                        isValid = false;
                    } else {
                        isValid = true;
                    }
                    break;
                case JN_BASE_URL:
                    // The session id is read through PrefsUtils, not from the "User" file used by
                    // the other case.
                    String dealSessionId = PrefsUtils.getString(context, "dealSessionId", "");
                    if (TextUtils.isEmpty(dealSessionId)) {
                        isValid = false;
                    } else {
                        isValid = true;
                    }
                    break;
                default:
                    isValid = false;
            }
        } catch (Exception ex) {
            isValid = false;
        }
        return isValid;
    }

    public static void checkLoginThen(Context context, String baseUrlType, LoginCallback callback) {
        checkLoginThen(context, baseUrlType, null, callback);
    }

    public static void checkLoginThen(Context context, String baseUrlType, String loginMode, LoginCallback callback) {
        // A null callback makes the call a no-op, so no login check is run.
        if (null == callback) {
            return;
        }
        // The callback runs only when the login check for the given type passes. Otherwise the
        // method returns without calling anything, so callers get no signal of failure. Unlike
        // isLoginValid, this switch sits outside any try, so baseUrlType must not be null.
        switch (baseUrlType) {
            case JIN_SHI_BASE_URL:
                if (isLoginValid(context, baseUrlType)) {
                    callback.onAuthorized();
                }
                break;
            case JN_BASE_URL:
                if (isLoginValid(context, baseUrlType)) {
                    callback.onAuthorized();
                } else {
                    if (isLoginValid(context, JIN_SHI_BASE_URL)) {

                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Implemented by callers of checkLoginThen; onAuthorized is invoked at most once per call, and
     * only on a passed check.
     */
    public interface LoginCallback {
        void onAuthorized();
    }
}
