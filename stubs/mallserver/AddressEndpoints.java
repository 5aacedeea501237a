/*
 * Stand-in for the shop's backend: a user's addresses and favourites (the endpoints
 * auxiliary/community AddressApi and CollectApi call), kept per user in memory.
 */
package mallserver;

import com.google.gson.JsonObject;

import java.util.List;

final class AddressEndpoints {

    static void register(final MallServer s) {
        // type 1 add, 2 edit, 3 delete (edit and delete name the addressId)
        s.route("food-user-api/user/address/edit", true, new Handler() {
            @Override
            public Object handle(Request req) throws ApiError {
                List<JsonObject> addresses = req.user.list("addresses");
                int type = req.intParam("type", 0);
                JsonObject address;
                if (type == 1) {
                    address = new JsonObject();
                    address.addProperty("addressId", s.nextId() + "");
                } else if (type == 2 || type == 3) {
                    address = address(req.user, req.param("addressId"));
                } else {
                    throw new ApiError("PARAM_ERROR", "操作类型错误");
                }
                if (type == 3) {
                    addresses.remove(address);
                    if (MallServer.num(address, "isDefault") == 1 && !addresses.isEmpty()) {
                        addresses.get(0).addProperty("isDefault", 1);
                    }
                    return null;
                }
                for (String key : new String[]{"receiver", "mobile", "addressDetail"}) {
                    if (req.param(key) == null || req.param(key).trim().isEmpty()) {
                        throw new ApiError("PARAM_ERROR", "请填写完整的收货信息");
                    }
                }
                for (String key : new String[]{"receiver", "mobile", "addressDetail", "addressArea", "areaId"}) {
                    address.addProperty(key, req.param(key) == null ? "" : req.param(key));
                }
                // the first address is the default one
                boolean isDefault = req.intParam("isDefault", 0) == 1 || addresses.isEmpty()
                        || (addresses.size() == 1 && type == 2);
                if (isDefault) {
                    for (JsonObject other : addresses) {
                        other.addProperty("isDefault", 0);
                    }
                }
                address.addProperty("isDefault", isDefault ? 1 : 0);
                if (type == 1) {
                    addresses.add(address);
                }
                return null;
            }
        });
        s.route("food-user-api/user/address/query", true, new Handler() {
            @Override
            public Object handle(Request req) throws ApiError {
                return req.user.list("addresses");
            }
        });
        s.route("food-user-api/user/address/queryByAddressId", true, new Handler() {
            @Override
            public Object handle(Request req) throws ApiError {
                return address(req.user, req.param("addressId"));
            }
        });
        s.route("food-user-api/user/product/collect/query", true, new Handler() {
            @Override
            public Object handle(Request req) throws ApiError {
                return req.user.list("favourites");
            }
        });
        // productIds: comma-separated; type 1 add, 2 remove
        s.route("food-user-api/user/product/collect/edit", true, new Handler() {
            @Override
            public Object handle(Request req) throws ApiError {
                List<JsonObject> favourites = req.user.list("favourites");
                String ids = req.param("productIds") == null ? "" : req.param("productIds");
                for (String id : ids.split(",")) {
                    JsonObject product = s.find("products", "productId", id.trim());
                    if (product == null) {
                        throw new ApiError("NOT_FOUND", "商品不存在");
                    }
                    JsonObject old = favourite(req.user, product.get("productId").getAsInt());
                    if (req.intParam("type", 0) == 2) {
                        favourites.remove(old);
                    } else if (old == null) {
                        JsonObject f = new JsonObject();
                        for (String key : new String[]{"productId", "productName", "originalPrice",
                                "discountPrice", "discount", "picture"}) {
                            f.add(key, product.get(key));
                        }
                        favourites.add(0, f);
                    }
                }
                return null;
            }
        });
    }

    static JsonObject address(User user, String addressId) throws ApiError {
        for (JsonObject address : user.list("addresses")) {
            if (MallServer.str(address, "addressId").equals(addressId)) {
                return address;
            }
        }
        throw new ApiError("NOT_FOUND", "地址不存在");
    }

    /** The user's favourite entry for the product, null if not a favourite. */
    static JsonObject favourite(User user, int productId) {
        for (JsonObject f : user.list("favourites")) {
            if (MallServer.num(f, "productId") == productId) {
                return f;
            }
        }
        return null;
    }
}
