/*
 * Stand-in for the shop's backend: WeChat login, binding a phone to a new WeChat account, the
 * profile, logout and the user's messages (the endpoints module/user posts to itself). WeChat's
 * own authorization server can't be had: wechatCode plays it, handing out the one-time codes that
 * WeChat gives the app after the user agrees to log in.
 */
package mallserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class UserEndpoints {

    /** WeChat login codes not yet used: code -> the WeChat account's unionId. */
    private static final Map<String, String> WECHAT_CODES = new HashMap<String, String>();

    /**
     * What WeChat hands the app when the user agrees to log in with the account unionId: a code
     * the shop exchanges once for that account.
     */
    public static String wechatCode(MallServer s, String unionId) {
        String code = "wx" + Integer.toHexString(s.nextId()) + Long.toHexString(System.nanoTime());
        synchronized (WECHAT_CODES) {
            WECHAT_CODES.put(code, unionId);
        }
        return code;
    }

    static User userByUnionId(MallServer s, String unionId) {
        for (User user : s.users()) {
            if (MallServer.str(user.profile, "unionId").equals(unionId)) {
                return user;
            }
        }
        return null;
    }

    /** A message in the shape MessageFragment parses; type "1" system, "2" notice. */
    public static void addMessage(User user, String type, String content) {
        JsonObject message = new JsonObject();
        message.addProperty("type", type);
        message.addProperty("content", content);
        message.addProperty("createTime", MallServer.iso(MallServer.now()));
        user.list("messages").add(message);
    }

    static void register(final MallServer s) {
        // WeChat accounts that logged in without a phone: they may bind one
        final Set<String> unbound = new HashSet<String>();

        s.route("food-user-api/user/weChatLogin", false, new Handler() {
            @Override
            public Object handle(Request req) throws ApiError {
                String unionId;
                synchronized (WECHAT_CODES) {
                    unionId = req.param("code") == null ? null : WECHAT_CODES.remove(req.param("code"));
                }
                if (unionId == null) {
                    throw new ApiError("WECHAT_CODE_ERROR", "微信授权失败，请重新登录");
                }
                User user = userByUnionId(s, unionId);
                if (user == null || MallServer.str(user.profile, "mobileNum").isEmpty()) {
                    unbound.add(unionId);
                    req.info("NO_BIND_MOBILENUM");
                    JsonObject data = new JsonObject();
                    data.addProperty("unionId", unionId);
                    return data;
                }
                req.info("LOGIN_SUCCESS");
                req.login(user);
                return user.profile;
            }
        });
        s.route("food-user-api/user/bind/mobileNum", false, new Handler() {
            @Override
            public Object handle(Request req) throws ApiError {
                String unionId = req.param("unionId");
                String mobile = req.param("mobileNum");
                if (unionId == null || !unbound.contains(unionId)) {
                    throw new ApiError("WECHAT_CODE_ERROR", "微信授权已失效，请重新登录");
                }
                User owner = s.userByMobile(mobile);
                if (owner != null && !MallServer.str(owner.profile, "unionId").equals(unionId)) {
                    throw new ApiError("MOBILE_EXISTS", "该手机号已被绑定");
                }
                if (!s.takeCode(mobile, req.param("verifyCode"))) {
                    throw new ApiError("CODE_ERROR", "验证码错误");
                }
                unbound.remove(unionId);
                User user = userByUnionId(s, unionId);
                if (user == null) {
                    user = s.newUser();
                    user.profile.addProperty("unionId", unionId);
                    addMessage(user, "1", "欢迎来到进口商城，新人优惠券已放入您的账户");
                }
                user.profile.addProperty("mobileNum", mobile);
                req.login(user);
                return user.profile;
            }
        });
        s.route("food-user-api/user/info", true, new Handler() {
            @Override
            public Object handle(Request req) throws ApiError {
                return req.user.profile;
            }
        });
        s.route("food-user-api/user/logout", true, new Handler() {
            @Override
            public Object handle(Request req) throws ApiError {
                s.logout(req.token);
                return null;
            }
        });
        // type "1" system messages, "2" notices; newest first
        s.route("food-user-api/user/msg/query", true, new Handler() {
            @Override
            public Object handle(Request req) throws ApiError {
                List<JsonObject> messages = new ArrayList<JsonObject>();
                for (JsonObject m : req.user.list("messages")) {
                    if (MallServer.str(m, "type").equals(req.param("type"))) {
                        messages.add(m);
                    }
                }
                Collections.sort(messages, new Comparator<JsonObject>() {
                    @Override
                    public int compare(JsonObject a, JsonObject b) {
                        return Long.compare(MallServer.millis(MallServer.str(b, "createTime")),
                                MallServer.millis(MallServer.str(a, "createTime")));
                    }
                });
                JsonArray data = new JsonArray();
                for (JsonObject m : messages) {
                    data.add(m);
                }
                return data;
            }
        });
    }
}
