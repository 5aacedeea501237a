/*
 * Stand-in for the shop's backend: orders and group buys (food-trade-api), the endpoints
 * auxiliary/community OrderApi and AddressApi call, plus submitOrder and cancelOrder
 * (OrderDeleteDiaolog). Orders live per user in user.list("orders") in the shape the app's Order
 * parses, with a few fields of the server's own (teamNum, grouponCode, couponHisId, traces,
 * withdrawType, withdrawReason).
 * orderState: 13 to pay, 17 cancelled, 23 to share, 51 to ship, 53 to receive, 57 received,
 * 61 refund pending, 71 return pending; grouponState: 0 single, 1 running, 2 succeeded, 3 failed.
 */
package mallserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

final class OrderEndpoints {

    private static final String ORDER = "food-trade-api/order/";
    private static final int PAGE_SIZE = 10;

    static void register(final MallServer s) {
        // pageIndex from 1; state (13/23/51/53) only when filtering
        s.route(ORDER + "queryOrders", true, new Handler() {
            @Override
            public Object handle(Request req) throws ApiError {
                expire(s);
                int state = req.intParam("state", 0);
                List<JsonObject> found = new ArrayList<JsonObject>();
                for (JsonObject order : newestFirst(req.user)) {
                    if (state <= 0 || MallServer.num(order, "orderState") == state) {
                        found.add(order);
                    }
                }
                return page(found, req.intParam("pageIndex", 1));
            }
        });
        // state: grouponState 1/2/3
        s.route(ORDER + "queryGroupons", true, new Handler() {
            @Override
            public Object handle(Request req) throws ApiError {
                expire(s);
                int state = req.intParam("state", 0);
                List<JsonObject> found = new ArrayList<JsonObject>();
                for (JsonObject order : newestFirst(req.user)) {
                    if (MallServer.num(order, "orderType") == 2 && MallServer.num(order, "grouponState") == state) {
                        found.add(order);
                    }
                }
                return page(found, req.intParam("pageIndex", 1));
            }
        });
        // the members of the group buy an order belongs to, leader first
        s.route(ORDER + "queryGrouponDetail", false, new Handler() {
            @Override
            public Object handle(Request req) throws ApiError {
                expire(s);
                JsonObject order = findOrder(s, req.param("orderCode"));
                if (order == null) {
                    throw new ApiError("NOT_FOUND", "订单不存在");
                }
                JsonArray data = new JsonArray();
                for (JsonObject member : members(s, MallServer.str(order, "grouponCode"))) {
                    JsonObject o = new JsonObject();
                    o.add("teamNum", order.get("teamNum"));
                    o.add("isLeader", member.get("isLeader"));
                    o.add("avatarPic", userOf(s, member).profile.get("avatarPic"));
                    data.add(o);
                }
                return data;
            }
        });
        s.route(ORDER + "queryOrderNum", true, new Handler() {
            @Override
            public Object handle(Request req) throws ApiError {
                expire(s);
                return counts(req.user, "orderState", 13, 23, 51, 53);
            }
        });
        s.route(ORDER + "queryGrouponNum", true, new Handler() {
            @Override
            public Object handle(Request req) throws ApiError {
                expire(s);
                return counts(req.user, "grouponState", 1, 2, 3);
            }
        });
        s.route(ORDER + "queryOrderById", true, new Handler() {
            @Override
            public Object handle(Request req) throws ApiError {
                expire(s);
                return order(req.user, req.param("orderId"));
            }
        });
        s.route(ORDER + "refund", true, new AfterSale(51, 61));
        s.route(ORDER + "returnGoods", true, new AfterSale(53, 71));
        s.route(ORDER + "confirmReceive", true, new Handler() {
            @Override
            public Object handle(Request req) throws ApiError {
                JsonObject order = order(req.user, req.param("orderId"));
                inState(order, 53);
                order.addProperty("orderState", 57);
                trace(order, "已签收", "收件人：" + MallServer.str(req.user.profile, "userName"));
                return null;
            }
        });
        s.route(ORDER + "remindSend", true, new Handler() {
            @Override
            public Object handle(Request req) throws ApiError {
                JsonObject order = order(req.user, req.param("orderId"));
                inState(order, 51);
                order.addProperty("remindSend", 1);
                s.log("order " + MallServer.str(order, "orderCode") + ": buyer asks to ship");
                return null;
            }
        });
        s.route("food-trade-api/express/getTraceByOrderId", true, new Handler() {
            @Override
            public Object handle(Request req) throws ApiError {
                JsonObject order = order(req.user, req.param("orderId"));
                JsonArray traces = new JsonArray();
                JsonArray steps = order.has("traces") ? order.getAsJsonArray("traces") : new JsonArray();
                for (int i = steps.size() - 1; i >= 0; i--) {
                    traces.add(steps.get(i));
                }
                return traces;
            }
        });
        s.route("food-trade-api/express/getExpressNameByCode", false, new Handler() {
            @Override
            public Object handle(Request req) throws ApiError {
                JsonObject companies = s.catalogue().getAsJsonObject("expressCompanies");
                String code = req.param("code");
                if (code == null || !companies.has(code)) {
                    throw new ApiError("NOT_FOUND", "未知的快递公司");
                }
                return companies.get(code);
            }
        });
        // orderId; only an order still to pay can be cancelled (13 → 17)
        s.route(ORDER + "cancelOrder", true, new Handler() {
            @Override
            public Object handle(Request req) throws ApiError {
                JsonObject order = order(req.user, req.param("orderId"));
                inState(order, 13);
                order.addProperty("orderState", 17);
                return null;
            }
        });
        // productId, num, buyerNum (1 single, else the group size), addressId, couponHisId
        // (optional), orderCode (optional: the group buy to join); answers the new orderId
        s.route(ORDER + "submitOrder", true, new Handler() {
            @Override
            public Object handle(Request req) throws ApiError {
                return submit(s, req).get("orderId");
            }
        });
    }

    /** Refund (51 → 61) or return (53 → 71), with the reason number and text. */
    private static class AfterSale implements Handler {
        private final int from;
        private final int to;

        AfterSale(int from, int to) {
            this.from = from;
            this.to = to;
        }

        @Override
        public Object handle(Request req) throws ApiError {
            JsonObject order = order(req.user, req.param("orderId"));
            inState(order, from);
            int reason = req.intParam("withdrawType", 0);
            if (reason < 1 || reason > 4) {
                throw new ApiError("PARAM_ERROR", "请选择原因");
            }
            order.addProperty("orderState", to);
            order.addProperty("withdrawType", reason);
            order.addProperty("withdrawReason", req.param("withdrawReason") == null ? "" : req.param("withdrawReason"));
            return null;
        }
    }

    private static JsonObject submit(MallServer s, Request req) throws ApiError {
        JsonObject product = s.find("products", "productId", req.param("productId"));
        int num = req.intParam("num", 0);
        if (product == null) {
            throw new ApiError("NOT_FOUND", "商品不存在");
        }
        if (num < 1) {
            throw new ApiError("PARAM_ERROR", "购买数量错误");
        }
        JsonObject address = AddressEndpoints.address(req.user, req.param("addressId"));
        int buyerNum = req.intParam("buyerNum", 1);
        JsonObject leader = null;
        if (req.param("orderCode") != null) {
            leader = findOrder(s, req.param("orderCode"));
            if (leader == null || MallServer.num(leader, "grouponState") != 1
                    || !MallServer.str(leader, "productId").equals(MallServer.str(product, "productId"))) {
                throw new ApiError("GROUPON_ERROR", "该团已结束");
            }
            for (JsonObject member : members(s, MallServer.str(leader, "grouponCode"))) {
                if (userOf(s, member) == req.user) {
                    throw new ApiError("GROUPON_ERROR", "你已在团中");
                }
            }
            buyerNum = MallServer.num(leader, "teamNum");
        } else {
            boolean offered = false;
            for (JsonElement e : product.getAsJsonArray("getBuyDirection")) {
                JsonObject d = e.getAsJsonObject();
                offered |= MallServer.num(d, "buyerNum") == buyerNum && MallServer.num(d, "isShow") == 1;
            }
            if (!offered) {
                throw new ApiError("PARAM_ERROR", "不支持该购买方式");
            }
        }
        double cost = product.get("discountPrice").getAsDouble();
        double orderPrice = MallServer.money(cost * num);
        double express = product.get("expressCost").getAsDouble();
        double coupon = 0;
        JsonObject ticket = null;
        if (req.param("couponHisId") != null) {
            for (JsonObject c : req.user.list("coupons")) {
                if (MallServer.str(c, "couponHisId").equals(req.param("couponHisId"))) {
                    ticket = c;
                }
            }
            if (ticket == null || ProfileEndpoints.couponState(ticket) != 1
                    || orderPrice < ticket.get("quota").getAsDouble()) {
                throw new ApiError("COUPON_ERROR", "优惠券不可用");
            }
            coupon = ticket.get("amount").getAsDouble();
            ticket.addProperty("state", 2);
        }
        long now = MallServer.now();
        String orderId = s.nextId() + "";
        String orderCode = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(now)) + orderId;
        JsonObject o = new JsonObject();
        o.addProperty("orderId", orderId);
        o.addProperty("orderCode", orderCode);
        o.addProperty("userId", req.user.id);
        o.add("productId", product.get("productId"));
        o.add("productName", product.get("productName"));
        o.add("picture", product.get("picture"));
        o.addProperty("cost", cost);
        o.addProperty("num", num);
        o.addProperty("orderPrice", orderPrice);
        o.addProperty("discountPrice", coupon);
        o.addProperty("expressPrice", express);
        o.addProperty("actualPrice", Math.max(0, MallServer.money((orderPrice + express) / buyerNum - coupon)));
        o.addProperty("orderType", buyerNum > 1 ? 2 : 1);
        o.addProperty("orderState", 13);
        o.addProperty("grouponState", 0);
        o.addProperty("teamNum", buyerNum);
        o.addProperty("isLeader", buyerNum > 1 && leader == null ? 1 : 0);
        o.addProperty("grouponCode", leader != null ? MallServer.str(leader, "grouponCode") : orderCode);
        o.addProperty("grouponEndTime", leader != null ? MallServer.str(leader, "grouponEndTime")
                : buyerNum > 1 ? MallServer.iso(now + 24 * 3600000L) : "");
        o.addProperty("createTime", MallServer.iso(now));
        o.add("addressId", address.get("addressId"));
        o.addProperty("expressNo", "");
        o.addProperty("expressCode", "");
        o.addProperty("remindSend", 0);
        if (ticket != null) {
            o.add("couponHisId", ticket.get("couponHisId"));
        }
        req.user.list("orders").add(o);
        return o;
    }

    /** WeChat's pay notification: a single order waits for shipping, a group order for its team. */
    static void paid(MallServer s, String orderCode) {
        JsonObject order = findOrder(s, orderCode);
        if (order == null || MallServer.num(order, "orderState") != 13) {
            s.log("pay notification ignored for " + orderCode);
            return;
        }
        if (MallServer.num(order, "orderType") == 1) {
            order.addProperty("orderState", 51);
            return;
        }
        order.addProperty("orderState", 23);
        order.addProperty("grouponState", 1);
        List<JsonObject> members = members(s, MallServer.str(order, "grouponCode"));
        if (members.size() >= MallServer.num(order, "teamNum")) {
            for (JsonObject member : members) {
                member.addProperty("orderState", 51);
                member.addProperty("grouponState", 2);
            }
        }
    }

    /** The seller hands a paid order to the first express company of the catalogue. */
    static void ship(MallServer s, String orderCode) {
        JsonObject order = findOrder(s, orderCode);
        if (order == null || MallServer.num(order, "orderState") != 51) {
            s.log("nothing to ship for " + orderCode);
            return;
        }
        Map.Entry<String, JsonElement> company =
                s.catalogue().getAsJsonObject("expressCompanies").entrySet().iterator().next();
        order.addProperty("orderState", 53);
        order.addProperty("expressCode", company.getKey());
        order.addProperty("expressNo", company.getKey() + s.nextId());
        trace(order, "【" + company.getValue().getAsString() + "】已揽收", "运单号：" + MallServer.str(order, "expressNo"));
    }

    /** Group buys past their end time without a full team fail, and their orders await refund. */
    static void expire(MallServer s) {
        for (User user : s.users()) {
            for (JsonObject order : user.list("orders")) {
                if (MallServer.num(order, "grouponState") == 1
                        && MallServer.millis(MallServer.str(order, "grouponEndTime")) < MallServer.now()) {
                    order.addProperty("grouponState", 3);
                    order.addProperty("orderState", 61);
                }
            }
        }
    }

    /** An order of any user, by orderCode or orderId. */
    static JsonObject findOrder(MallServer s, String codeOrId) {
        for (User user : s.users()) {
            for (JsonObject order : user.list("orders")) {
                if (MallServer.str(order, "orderCode").equals(codeOrId) || MallServer.str(order, "orderId").equals(codeOrId)) {
                    return order;
                }
            }
        }
        return null;
    }

    static JsonObject order(User user, String orderId) throws ApiError {
        for (JsonObject order : user.list("orders")) {
            if (MallServer.str(order, "orderId").equals(orderId)) {
                return order;
            }
        }
        throw new ApiError("NOT_FOUND", "订单不存在");
    }

    /** The paid orders of one group buy, leader first. */
    private static List<JsonObject> members(MallServer s, String grouponCode) {
        List<JsonObject> members = new ArrayList<JsonObject>();
        for (User user : s.users()) {
            for (JsonObject order : user.list("orders")) {
                if (MallServer.str(order, "grouponCode").equals(grouponCode) && MallServer.num(order, "grouponState") > 0) {
                    members.add(MallServer.num(order, "isLeader") == 1 ? 0 : members.size(), order);
                }
            }
        }
        return members;
    }

    private static User userOf(MallServer s, JsonObject order) {
        for (User user : s.users()) {
            if (user.id.equals(MallServer.str(order, "userId"))) {
                return user;
            }
        }
        return null;
    }

    private static void inState(JsonObject order, int state) throws ApiError {
        if (MallServer.num(order, "orderState") != state) {
            throw new ApiError("STATE_ERROR", "订单状态已变更，请刷新");
        }
    }

    /** A logistics step; AcceptTime as the logistics screen shows it. */
    private static void trace(JsonObject order, String station, String remark) {
        if (!order.has("traces")) {
            order.add("traces", new JsonArray());
        }
        JsonObject step = new JsonObject();
        step.addProperty("AcceptStation", station);
        step.addProperty("AcceptTime", new SimpleDateFormat("yyyy-MM-dd   HH:mm:ss").format(new Date(MallServer.now())));
        step.addProperty("Remark", remark);
        order.getAsJsonArray("traces").add(step);
    }

    private static List<JsonObject> newestFirst(User user) {
        List<JsonObject> orders = new ArrayList<JsonObject>(user.list("orders"));
        Collections.reverse(orders);
        return orders;
    }

    private static JsonArray page(List<JsonObject> items, int page) {
        return MallServer.slice(items, (page - 1) * PAGE_SIZE, page * PAGE_SIZE);
    }

    private static JsonArray counts(User user, String key, int... states) {
        JsonArray data = new JsonArray();
        for (int state : states) {
            int num = 0;
            for (JsonObject order : user.list("orders")) {
                if (MallServer.num(order, key) == state) {
                    num++;
                }
            }
            JsonObject o = new JsonObject();
            o.addProperty(key, state + "");
            o.addProperty("num", num);
            data.add(o);
        }
        return data;
    }
}
