/*
 * Stand-in for the shop's backend: the product page, the product type tree, the order
 * confirmation (default address, coupons usable for a product) and WeChat prepay. Orders are made
 * by OrderEndpoints' submitOrder. prePay only hands out the WeChat APP-pay parameters: the order
 * stays unpaid until WeChat's pay notification (MallServer.payNotify, sent by tests only).
 */
package mallserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.UUID;

final class TradeEndpoints {

    /** The app id the app registers with WeChat, and the shop's WeChat pay merchant number. */
    private static final String APP_ID = "YOUR_WECHAT_APP_ID";
    private static final String PARTNER_ID = "1900000109";

    static void register(final MallServer s) {
        // productId; isCollect from the logged-in user's favourites
        s.route("food-home-api/home/product/info/query", false, new Handler() {
            @Override
            public Object handle(Request req) throws ApiError {
                JsonObject product = s.find("products", "productId", req.param("productId"));
                if (product == null) {
                    throw new ApiError("NOT_FOUND", "商品不存在");
                }
                JsonObject data = product.deepCopy();
                boolean collected = req.user != null
                        && AddressEndpoints.favourite(req.user, product.get("productId").getAsInt()) != null;
                data.addProperty("isCollect", collected ? 1 : 0);
                return data;
            }
        });
        // the type tree: id, name, photo, son[]
        s.route("food-home-api/home/product/type/query", false, new Handler() {
            @Override
            public Object handle(Request req) throws ApiError {
                return s.catalogue().getAsJsonArray("productTypes");
            }
        });
        s.route("food-user-api/user/defaultAddress/query", true, new Handler() {
            @Override
            public Object handle(Request req) throws ApiError {
                for (JsonObject address : req.user.list("addresses")) {
                    if (MallServer.num(address, "isDefault") == 1) {
                        JsonObject data = address.deepCopy();
                        data.addProperty("haveDefault", true);
                        return data;
                    }
                }
                JsonObject none = new JsonObject();
                none.addProperty("haveDefault", false);
                return none;
            }
        });
        // productsJson: [{productId:7,price:50.0,num:2}] (keys unquoted); the user's unused
        // coupons whose quota the goods reach
        s.route("food-user-api/user/coupon/queryByProduct", true, new Handler() {
            @Override
            public Object handle(Request req) throws ApiError {
                double total = 0;
                try {
                    // the lenient parser takes the unquoted keys the app sends
                    for (JsonElement e : new JsonParser().parse(req.param("productsJson")).getAsJsonArray()) {
                        JsonObject item = e.getAsJsonObject();
                        if (s.find("products", "productId", item.get("productId").getAsString()) == null) {
                            throw new ApiError("NOT_FOUND", "商品不存在");
                        }
                        total += item.get("price").getAsDouble() * item.get("num").getAsInt();
                    }
                } catch (RuntimeException e) {
                    throw new ApiError("PARAM_ERROR", "商品参数错误");
                }
                JsonArray usable = new JsonArray();
                for (JsonObject coupon : req.user.list("coupons")) {
                    if (ProfileEndpoints.couponState(coupon) == 1 && total >= coupon.get("quota").getAsDouble()) {
                        usable.add(coupon);
                    }
                }
                return usable;
            }
        });
        // orderId, userId, totalFee (the amount the pay page shows), openId
        s.route("food-trade-api/pay/prePay", true, new Handler() {
            @Override
            public Object handle(Request req) throws ApiError {
                JsonObject order = OrderEndpoints.order(req.user, req.param("orderId"));
                if (MallServer.num(order, "orderState") != 13) {
                    throw new ApiError("STATE_ERROR", "订单已支付或已关闭");
                }
                double fee;
                try {
                    fee = Double.parseDouble(req.param("totalFee"));
                } catch (RuntimeException e) {
                    throw new ApiError("PARAM_ERROR", "支付金额错误");
                }
                if (Math.abs(fee - order.get("actualPrice").getAsDouble()) > 0.001) {
                    throw new ApiError("PARAM_ERROR", "支付金额错误");
                }
                String prepayId = "wx" + s.nextId() + UUID.randomUUID().toString().replace("-", "").substring(0, 12);
                order.addProperty("prepayId", prepayId);
                JsonObject data = new JsonObject();
                data.addProperty("appid", APP_ID);
                data.addProperty("partnerid", PARTNER_ID);
                data.addProperty("prepayid", prepayId);
                data.addProperty("package", "Sign=WXPay");
                data.addProperty("noncestr", UUID.randomUUID().toString().replace("-", ""));
                data.addProperty("timestamp", (MallServer.now() / 1000) + "");
                data.addProperty("sign", Integer.toHexString((prepayId + data.get("noncestr").getAsString()).hashCode()).toUpperCase());
                s.log("prepay " + prepayId + " for order " + MallServer.str(order, "orderCode") + ", awaiting WeChat's notification");
                return data;
            }
        });
    }
}
