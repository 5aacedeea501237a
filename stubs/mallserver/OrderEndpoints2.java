/*
 * Stand-in for the shop's backend: the order call the mine tab's order screens make beyond what
 * OrderEndpoints serves, cancelling an unpaid order (OrderDeleteDiaolog, CANCEL_ORDER_URL).
 */
package mallserver;

import com.google.gson.JsonObject;

final class OrderEndpoints2 {

    static void register(final MallServer s) {
        // orderId; only an order still to pay can be cancelled (13 → 17)
        s.route("food-trade-api/order/cancelOrder", true, new Handler() {
            @Override
            public Object handle(Request req) throws ApiError {
                JsonObject order = OrderEndpoints.order(req.user, req.param("orderId"));
                if (MallServer.num(order, "orderState") != 13) {
                    throw new ApiError("STATE_ERROR", "订单状态已变更，请刷新");
                }
                order.addProperty("orderState", 17);
                return null;
            }
        });
    }
}
