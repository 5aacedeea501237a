/*
 * Stand-in for the shop's backend: the home endpoints (food-home-api) that module/home calls,
 * columns, guide labels, guess-you-like, the product search, hot keys, the app version and the
 * home community list, plus the comment/reply posts of module/home/api/CommentApi. Everything is
 * read from catalogue.json; searches are counted in memory to rank the hot keys.
 */
package mallserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class HomeEndpoints {

    private static final String HOME = "food-home-api/home/";
    private static final String TOPIC = "food-activity-api/community/topic/";

    static void register(final MallServer s) {
        // columnType 2 banner, 3 image link, 4 Top10, 5 swipe cards, 6 new goods, 7 hot, 8 sale, 9 discovery
        s.route(HOME + "cfg/column/query", false, new Handler() {
            @Override
            public Object handle(Request req) throws ApiError {
                int type = req.intParam("columnType", 0);
                JsonArray data = new JsonArray();
                for (JsonElement e : s.catalogue().getAsJsonArray("columns")) {
                    JsonObject c = e.getAsJsonObject();
                    if (MallServer.num(c, "columnType") != type) {
                        continue;
                    }
                    JsonObject p = s.find("products", "productId", MallServer.str(c, "productId"));
                    JsonObject o = p == null ? new JsonObject() : product(p);
                    o.add("productId", c.get("productId"));
                    o.add("columnId", c.get("columnId"));
                    o.add("remark", c.get("remark"));
                    o.add("picture", c.get("picture"));
                    o.add("url", c.get("url"));
                    data.add(o);
                }
                return data;
            }
        });
        // guideLabelType 1 校园派, 2 校园生活, 3 热门分类
        s.route(HOME + "cfg/guidelable/query", false, new Handler() {
            @Override
            public Object handle(Request req) throws ApiError {
                int type = req.intParam("guideLabelType", 0);
                JsonArray data = new JsonArray();
                for (JsonElement e : s.catalogue().getAsJsonArray("guideLabels")) {
                    JsonObject g = e.getAsJsonObject();
                    if (MallServer.num(g, "guideLabelType") == type) {
                        JsonObject o = g.deepCopy();
                        o.remove("guideLabelType");
                        data.add(o);
                    }
                }
                return data;
            }
        });
        // best sellers first; pageIndex is 1-based
        s.route(HOME + "product/guesslike/query", false, new Handler() {
            @Override
            public Object handle(Request req) throws ApiError {
                List<JsonObject> all = products(s);
                Collections.sort(all, new Comparator<JsonObject>() {
                    @Override
                    public int compare(JsonObject a, JsonObject b) {
                        return MallServer.num(b, "sales") - MallServer.num(a, "sales");
                    }
                });
                return page(req, all);
            }
        });
        s.route(HOME + "product/query", false, new Handler() {
            @Override
            public Object handle(Request req) throws ApiError {
                return page(req, search(s, req));
            }
        });
        // the catalogue's hot keys, the most searched first
        s.route(HOME + "cfg/hotkey/query", false, new Handler() {
            @Override
            public Object handle(Request req) throws ApiError {
                List<String> keys = new ArrayList<String>();
                for (JsonElement e : s.catalogue().getAsJsonArray("hotKeys")) {
                    keys.add(e.getAsString());
                }
                Collections.sort(keys, new Comparator<String>() {
                    @Override
                    public int compare(String a, String b) {
                        return searches(b) - searches(a);
                    }
                });
                JsonArray data = new JsonArray();
                for (String key : keys) {
                    data.add(key);
                }
                return data;
            }
        });
        s.route(HOME + "cfg/app/version", false, new Handler() {
            @Override
            public Object handle(Request req) throws ApiError {
                return s.catalogue().getAsJsonObject("appVersion");
            }
        });
        // ordinary posts (not activity 1 / celebrity 2), newest first; pageIndex is 1-based
        s.route(HOME + "community/topic/query", false, new Handler() {
            @Override
            public Object handle(Request req) throws ApiError {
                String viewer = req.user != null ? req.user.id : req.param("userId");
                List<JsonObject> all = new ArrayList<JsonObject>();
                for (JsonElement e : s.catalogue().getAsJsonArray("topics")) {
                    JsonObject t = e.getAsJsonObject();
                    int type = MallServer.num(t, "type");
                    if (type != 1 && type != 2) {
                        all.add(t);
                    }
                }
                Collections.sort(all, new Comparator<JsonObject>() {
                    @Override
                    public int compare(JsonObject a, JsonObject b) {
                        return Long.compare(MallServer.millis(MallServer.str(b, "createTime")),
                                MallServer.millis(MallServer.str(a, "createTime")));
                    }
                });
                List<JsonObject> rows = new ArrayList<JsonObject>();
                for (JsonObject t : all) {
                    JsonObject info = CommunityEndpoints.topicJson(t, viewer);
                    JsonObject o = new JsonObject();
                    o.add("topicId", t.get("topicId"));
                    o.add("posterId", t.get("posterId"));
                    o.add("posterName", t.get("userName"));
                    o.add("posterAvatarPic", t.get("avatarPic"));
                    o.add("schoolName", t.get("schoolName"));
                    o.add("content", t.get("content"));
                    o.add("photos", t.get("photos"));
                    o.add("postTime", info.get("beforeTime"));
                    o.add("likeNum", info.get("likeNum"));
                    o.add("replyNum", info.get("replyNum"));
                    o.add("isMyLike", info.get("isLiked"));
                    JsonArray replys = new JsonArray();
                    JsonArray replies = t.getAsJsonArray("replies");
                    for (int i = replies.size() - 1; i >= 0 && replys.size() < 3; i--) {
                        JsonObject r = replies.get(i).getAsJsonObject();
                        JsonObject preview = new JsonObject();
                        preview.add("replayId", r.get("replayId"));
                        preview.add("replyerName", r.get("userName"));
                        preview.add("content", r.get("content"));
                        replys.add(preview);
                    }
                    o.add("replys", replys);
                    rows.add(o);
                }
                return page(req, rows);
            }
        });
        // a comment on a topic (topicId) or a reply under a comment (replyId)
        s.route(TOPIC + "reply", true, new Handler() {
            @Override
            public Object handle(Request req) throws ApiError {
                return CommunityEndpoints.addReply(s, req.user, req.param("topicId"), req.param("replyId"),
                        content(req), null);
            }
        });
        // multipart: the same fields and an optional picture part "img"
        s.route(TOPIC + "replyWithImg", true, new Handler() {
            @Override
            public Object handle(Request req) throws ApiError {
                byte[] img = req.file("img");
                return CommunityEndpoints.addReply(s, req.user, req.param("topicId"), req.param("replyId"),
                        content(req), img == null ? null : s.saveFile(img, "png"));
            }
        });
    }

    private static final Map<String, Integer> SEARCHES = new HashMap<String, Integer>();

    private static synchronized int searches(String key) {
        int n = 0;
        for (Map.Entry<String, Integer> e : SEARCHES.entrySet()) {
            if (e.getKey().contains(key)) {
                n += e.getValue();
            }
        }
        return n;
    }

    private static synchronized void countSearch(String keyword) {
        Integer n = SEARCHES.get(keyword);
        SEARCHES.put(keyword, n == null ? 1 : n + 1);
    }

    private static String content(Request req) throws ApiError {
        String content = req.param("content") == null ? "" : req.param("content").trim();
        if (content.isEmpty()) {
            throw new ApiError("PARAM_ERROR", "内容不能为空");
        }
        return content;
    }

    /**
     * Filters: productName (keyword in the name or label), typeId (the type or any type under it),
     * guideLabelId; state sorts by price, 1 rising and 2 falling, else catalogue order.
     */
    private static List<JsonObject> search(MallServer s, Request req) {
        String keyword = req.param("productName");
        if (keyword != null && !keyword.trim().isEmpty()) {
            countSearch(keyword.trim());
        }
        Set<Integer> types = req.param("typeId") == null ? null : typeAndChildren(s, req.intParam("typeId", -1));
        String label = req.param("guideLabelId");
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonObject p : products(s)) {
            if (keyword != null && !MallServer.str(p, "productName").contains(keyword.trim())
                    && !MallServer.str(p, "label").contains(keyword.trim())) {
                continue;
            }
            if (types != null && !types.contains(MallServer.num(p, "typeId"))) {
                continue;
            }
            if (label != null && !hasLabel(p, label)) {
                continue;
            }
            found.add(p);
        }
        final int state = req.intParam("state", 0);
        if (state == 1 || state == 2) {
            Collections.sort(found, new Comparator<JsonObject>() {
                @Override
                public int compare(JsonObject a, JsonObject b) {
                    int c = Double.compare(a.get("discountPrice").getAsDouble(), b.get("discountPrice").getAsDouble());
                    return state == 1 ? c : -c;
                }
            });
        }
        return found;
    }

    private static boolean hasLabel(JsonObject p, String label) {
        if (p.has("guideLabelIds")) {
            for (JsonElement id : p.getAsJsonArray("guideLabelIds")) {
                if (id.getAsString().equals(label)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static Set<Integer> typeAndChildren(MallServer s, int typeId) {
        Set<Integer> ids = new HashSet<Integer>();
        ids.add(typeId);
        collect(s.catalogue().getAsJsonArray("productTypes"), typeId, false, ids);
        return ids;
    }

    private static void collect(JsonArray nodes, int typeId, boolean under, Set<Integer> ids) {
        if (nodes == null) {
            return;
        }
        for (JsonElement e : nodes) {
            JsonObject node = e.getAsJsonObject();
            boolean inside = under || MallServer.num(node, "id") == typeId;
            if (inside) {
                ids.add(MallServer.num(node, "id"));
            }
            collect(node.getAsJsonArray("son"), typeId, inside, ids);
        }
    }

    private static List<JsonObject> products(MallServer s) {
        List<JsonObject> all = new ArrayList<JsonObject>();
        for (JsonElement e : s.catalogue().getAsJsonArray("products")) {
            all.add(e.getAsJsonObject());
        }
        return all;
    }

    /** One product as the home lists parse it. */
    private static JsonObject product(JsonObject p) {
        JsonObject o = new JsonObject();
        for (String key : new String[]{"productId", "productName", "picture", "label", "discount",
                "originalPrice", "discountPrice"}) {
            o.add(key, p.get(key));
        }
        return o;
    }

    /** Page pageIndex (1-based) of pageSize items, each in the list shape. */
    private static JsonArray page(Request req, List<JsonObject> all) {
        int size = req.intParam("pageSize", 20);
        int from = (req.intParam("pageIndex", 1) - 1) * size;
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (int i = Math.max(from, 0); i < Math.min(from + size, all.size()); i++) {
            JsonObject o = all.get(i);
            rows.add(o.has("productId") && o.has("productRule") ? product(o) : o);
        }
        return MallServer.slice(rows, 0, rows.size());
    }
}
