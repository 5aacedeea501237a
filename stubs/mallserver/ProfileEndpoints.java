/*
 * Stand-in for the shop's backend: schools, areas, profile edits, verification codes and coupons
 * (the endpoints auxiliary/community SchoolApi, VerifyApi and TicketApi call).
 */
package mallserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Base64;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

final class ProfileEndpoints {

    static void register(final MallServer s) {
        // users who have just checked the code sent to their present number
        final Set<String> checked = new HashSet<String>();

        s.route("food-home-api/home/cfg/school/initial/query", false, new Handler() {
            @Override
            public Object handle(Request req) throws ApiError {
                Set<String> initials = new TreeSet<String>();
                for (JsonElement e : s.catalogue().getAsJsonArray("schools")) {
                    initials.add(MallServer.str(e.getAsJsonObject(), "initial"));
                }
                JsonArray data = new JsonArray();
                for (String initial : initials) {
                    data.add(initial);
                }
                return data;
            }
        });
        // by `initial`, or by a part of the name in `schoolName`
        s.route("food-home-api/home/cfg/school/query", false, new Handler() {
            @Override
            public Object handle(Request req) throws ApiError {
                String initial = req.param("initial");
                String name = req.param("schoolName");
                JsonArray data = new JsonArray();
                for (JsonElement e : s.catalogue().getAsJsonArray("schools")) {
                    JsonObject school = e.getAsJsonObject();
                    if ((initial == null || MallServer.str(school, "initial").equalsIgnoreCase(initial))
                            && (name == null || MallServer.str(school, "schoolName").contains(name.trim()))) {
                        data.add(school);
                    }
                }
                return data;
            }
        });
        // children of areaPid; "" gives the provinces
        s.route("food-home-api/home/cfg/area/query", false, new Handler() {
            @Override
            public Object handle(Request req) throws ApiError {
                String parent = req.param("areaPid") == null ? "" : req.param("areaPid");
                JsonArray data = new JsonArray();
                for (JsonElement e : s.catalogue().getAsJsonArray("areas")) {
                    JsonObject area = e.getAsJsonObject();
                    if (MallServer.str(area, "areaPid").equals(parent)) {
                        JsonObject o = new JsonObject();
                        o.add("areaId", area.get("areaId"));
                        o.add("areaName", area.get("areaName"));
                        data.add(o);
                    }
                }
                return data;
            }
        });
        // one of: schoolName + studentNumber, autograph, userName, avatarPic ("<ext>,<base64>")
        s.route("food-user-api/user/edit/info", true, new Handler() {
            @Override
            public Object handle(Request req) throws ApiError {
                JsonObject p = req.user.profile;
                if (req.param("schoolName") != null) {
                    if (req.param("schoolName").trim().isEmpty()) {
                        throw new ApiError("PARAM_ERROR", "请选择学校");
                    }
                    p.addProperty("schoolName", req.param("schoolName"));
                    p.addProperty("studentNumber", req.param("studentNumber") == null ? "" : req.param("studentNumber"));
                    p.addProperty("isBindXuexiao", true);
                }
                if (req.param("autograph") != null) {
                    p.addProperty("autograph", req.param("autograph"));
                }
                if (req.param("userName") != null) {
                    if (req.param("userName").trim().isEmpty()) {
                        throw new ApiError("PARAM_ERROR", "昵称不能为空");
                    }
                    p.addProperty("userName", req.param("userName").trim());
                }
                String avatar = req.param("avatarPic");
                if (avatar != null) {
                    int comma = avatar.indexOf(',');
                    if (comma > 0) {
                        byte[] image;
                        try {
                            image = Base64.getMimeDecoder().decode(avatar.substring(comma + 1));
                        } catch (IllegalArgumentException e) {
                            throw new ApiError("PARAM_ERROR", "头像数据错误");
                        }
                        avatar = s.saveFile(image, avatar.substring(0, comma));
                    }
                    p.addProperty("avatarPic", avatar);
                }
                return p;
            }
        });
        // type: firstBind (binding after a WeChat login), oldBind (present number), secondBind (new number)
        s.route("food-user-api/user/verify/send", false, new Handler() {
            @Override
            public Object handle(Request req) throws ApiError {
                String mobile = req.param("mobileNum");
                String type = req.param("type");
                if (mobile == null || !mobile.matches("1\\d{10}")) {
                    throw new ApiError("PARAM_ERROR", "手机号格式不正确");
                }
                if ("oldBind".equals(type) && (req.user == null
                        || !MallServer.str(req.user.profile, "mobileNum").equals(mobile))) {
                    throw new ApiError("PARAM_ERROR", "不是当前绑定的手机号");
                }
                User owner = s.userByMobile(mobile);
                if ("secondBind".equals(type) && owner != null) {
                    throw new ApiError("MOBILE_EXISTS", "该手机号已被绑定");
                }
                s.newCode(mobile);
                return null;
            }
        });
        s.route("food-user-api/user/check/oldverifycode", true, new Handler() {
            @Override
            public Object handle(Request req) throws ApiError {
                if (!s.takeCode(MallServer.str(req.user.profile, "mobileNum"), req.param("verifyCode"))) {
                    throw new ApiError("CODE_ERROR", "验证码错误");
                }
                checked.add(req.user.id);
                return null;
            }
        });
        s.route("food-user-api/user/reset/mobileNum", true, new Handler() {
            @Override
            public Object handle(Request req) throws ApiError {
                String mobile = req.param("mobileNum");
                if (!checked.contains(req.user.id)) {
                    throw new ApiError("CODE_ERROR", "请先验证原手机号");
                }
                User owner = s.userByMobile(mobile);
                if (owner != null && owner != req.user) {
                    throw new ApiError("MOBILE_EXISTS", "该手机号已被绑定");
                }
                if (!s.takeCode(mobile, req.param("verifyCode"))) {
                    throw new ApiError("CODE_ERROR", "验证码错误");
                }
                checked.remove(req.user.id);
                req.user.profile.addProperty("mobileNum", mobile);
                return null;
            }
        });
        // state 1 unused, 2 used, 3 expired; pageIndex from 1
        s.route("food-user-api/user/coupon/queryByState", true, new Handler() {
            @Override
            public Object handle(Request req) throws ApiError {
                int state = req.intParam("state", 1);
                List<JsonObject> found = new ArrayList<JsonObject>();
                for (JsonObject coupon : req.user.list("coupons")) {
                    if (couponState(coupon) == state) {
                        found.add(coupon);
                    }
                }
                int size = req.intParam("pageSize", 20);
                int page = req.intParam("pageIndex", 1);
                return MallServer.slice(found, (page - 1) * size, page * size);
            }
        });
    }

    /** 2 once used, else 3 past its endTime, else 1. */
    static int couponState(JsonObject coupon) {
        if (MallServer.num(coupon, "state") == 2) {
            return 2;
        }
        return MallServer.millis(MallServer.str(coupon, "endTime")) < MallServer.now() ? 3 : 1;
    }
}
