/*
 * Stand-in for the shop's backend: the community (food-activity-api) endpoints that
 * auxiliary/community/CommunityApi calls. Topics come from catalogue.json ("topics"); new posts,
 * replies and likes are kept in that parsed catalogue, in memory.
 */
package mallserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

final class CommunityEndpoints {

    private static final String TOPIC = "food-activity-api/community/topic/";

    static void register(final MallServer s) {
        s.route(TOPIC + "getActivityTopic", false, new TopicList(1, false));
        s.route(TOPIC + "getCelebrityTopic", false, new TopicList(2, false));
        s.route(TOPIC + "getNewestTopic", false, new TopicList(0, false));
        s.route(TOPIC + "getHottestTopic", false, new TopicList(0, true));
        s.route(TOPIC + "getTopicExtInfoByTopicId", false, new Handler() {
            @Override
            public Object handle(Request req) throws ApiError {
                return topicJson(topic(s, req.param("topicId")), viewer(req));
            }
        });
        s.route(TOPIC + "getPhotosByTopicId", false, new Handler() {
            @Override
            public Object handle(Request req) throws ApiError {
                JsonArray data = new JsonArray();
                for (JsonElement photo : topic(s, req.param("topicId")).getAsJsonArray("photos")) {
                    JsonObject o = new JsonObject();
                    o.add("picture", photo);
                    data.add(o);
                }
                return data;
            }
        });
        // multipart: userId, content and one part "imgs" per picture
        s.route(TOPIC + "saveNewTopic", true, new Handler() {
            @Override
            public Object handle(Request req) throws ApiError {
                String content = req.param("content") == null ? "" : req.param("content").trim();
                List<byte[]> images = req.files("imgs");
                if (content.isEmpty() && images.isEmpty()) {
                    throw new ApiError("PARAM_ERROR", "内容不能为空");
                }
                JsonArray photos = new JsonArray();
                for (byte[] image : images) {
                    photos.add(s.saveFile(image, "png"));
                }
                JsonObject p = req.user.profile;
                JsonObject t = new JsonObject();
                t.addProperty("topicId", s.nextId());
                t.addProperty("type", 3);
                t.addProperty("title", "");
                t.addProperty("brief", content.length() > 30 ? content.substring(0, 30) : content);
                t.add("posterId", p.get("userId"));
                t.add("userName", p.get("userName"));
                t.add("avatarPic", p.get("avatarPic"));
                t.add("schoolName", p.get("schoolName"));
                t.addProperty("content", content);
                t.addProperty("picture", photos.size() > 0 ? photos.get(0).getAsString() : "");
                t.add("photos", photos);
                t.addProperty("createTime", MallServer.iso(MallServer.now()));
                t.add("likers", new JsonArray());
                t.add("replies", new JsonArray());
                s.catalogue().getAsJsonArray("topics").add(t);
                return null;
            }
        });
        // type 1 like, 2 unlike; topicId for a topic, replyId for a reply
        s.route(TOPIC + "like", true, new Handler() {
            @Override
            public Object handle(Request req) throws ApiError {
                JsonObject target = req.param("topicId") != null
                        ? topic(s, req.param("topicId")) : reply(s, req.param("replyId"));
                JsonArray likers = target.getAsJsonArray("likers");
                boolean liked = liked(target, req.user.id);
                if (req.intParam("type", 0) == 1 && !liked) {
                    JsonObject liker = new JsonObject();
                    liker.addProperty("userId", req.user.id);
                    liker.add("avatarPic", req.user.profile.get("avatarPic"));
                    likers.add(liker);
                } else if (req.intParam("type", 0) == 2 && liked) {
                    for (int i = 0; i < likers.size(); i++) {
                        if (MallServer.str(likers.get(i).getAsJsonObject(), "userId").equals(req.user.id)) {
                            likers.remove(i);
                            break;
                        }
                    }
                }
                return null;
            }
        });
        // pageIndex is a zero-based page number here
        s.route(TOPIC + "getLikersByTopicId", false, new Handler() {
            @Override
            public Object handle(Request req) throws ApiError {
                JsonArray likers = topic(s, req.param("topicId")).getAsJsonArray("likers");
                int size = req.intParam("pageSize", 100);
                int from = req.intParam("pageIndex", 0) * size;
                JsonArray list = new JsonArray();
                for (int i = from; i < Math.min(from + size, likers.size()); i++) {
                    JsonObject o = new JsonObject();
                    o.add("avatarPic", likers.get(i).getAsJsonObject().get("avatarPic"));
                    list.add(o);
                }
                JsonObject data = new JsonObject();
                data.add("list", list);
                return data;
            }
        });
        // comments of a topic (topicId) or the replies under a comment (parentId), newest first;
        // pageIndex is the start offset and pageSize the end index
        s.route(TOPIC + "getRepliesByTopicId", false, new Handler() {
            @Override
            public Object handle(Request req) throws ApiError {
                JsonArray source = req.param("parentId") != null
                        ? reply(s, req.param("parentId")).getAsJsonArray("list")
                        : topic(s, req.param("topicId")).getAsJsonArray("replies");
                List<JsonObject> all = new ArrayList<JsonObject>();
                for (JsonElement e : source) {
                    all.add(replyJson(e.getAsJsonObject(), viewer(req), true));
                }
                Collections.reverse(all);
                return MallServer.slice(all, req.intParam("pageIndex", 0), req.intParam("pageSize", 10));
            }
        });
    }

    /** Lists of topics: type 0 = all; hottest sorts by likes plus replies, else newest first. */
    private static class TopicList implements Handler {
        private final int type;
        private final boolean hottest;

        TopicList(int type, boolean hottest) {
            this.type = type;
            this.hottest = hottest;
        }

        @Override
        public Object handle(Request req) throws ApiError {
            List<JsonObject> all = new ArrayList<JsonObject>();
            for (JsonElement e : req.server.catalogue().getAsJsonArray("topics")) {
                JsonObject t = e.getAsJsonObject();
                if (type == 0 || MallServer.num(t, "type") == type) {
                    all.add(topicJson(t, viewer(req)));
                }
            }
            Collections.sort(all, new Comparator<JsonObject>() {
                @Override
                public int compare(JsonObject a, JsonObject b) {
                    if (hottest) {
                        int heat = heat(b) - heat(a);
                        if (heat != 0) {
                            return heat;
                        }
                    }
                    int time = Long.compare(MallServer.millis(MallServer.str(b, "createTime")),
                            MallServer.millis(MallServer.str(a, "createTime")));
                    return time != 0 ? time : Long.compare(b.get("topicId").getAsLong(), a.get("topicId").getAsLong());
                }
            });
            return MallServer.slice(all, req.intParam("pageIndex", 0), req.intParam("pageSize", 20));
        }

        private static int heat(JsonObject t) {
            return MallServer.num(t, "likeNum") + MallServer.num(t, "replyNum");
        }
    }

    /** The id of the user the answer is for: the token's user, else the loginUserId sent. */
    static String viewer(Request req) {
        return req.user != null ? req.user.id : req.param("loginUserId");
    }

    static JsonObject topic(MallServer s, String topicId) throws ApiError {
        JsonObject t = topicId == null ? null : s.find("topics", "topicId", topicId);
        if (t == null) {
            throw new ApiError("NOT_FOUND", "话题不存在");
        }
        return t;
    }

    /** A comment or a reply under one, anywhere in the topics. */
    static JsonObject reply(MallServer s, String replyId) throws ApiError {
        for (JsonElement t : s.catalogue().getAsJsonArray("topics")) {
            for (JsonElement r : t.getAsJsonObject().getAsJsonArray("replies")) {
                if (MallServer.str(r.getAsJsonObject(), "replayId").equals(replyId)) {
                    return r.getAsJsonObject();
                }
                for (JsonElement n : r.getAsJsonObject().getAsJsonArray("list")) {
                    if (MallServer.str(n.getAsJsonObject(), "replayId").equals(replyId)) {
                        return n.getAsJsonObject();
                    }
                }
            }
        }
        throw new ApiError("NOT_FOUND", "评论不存在");
    }

    /**
     * Adds a comment to a topic, or (replyId given) a reply under a comment, one level deep;
     * returns it in the shape the app parses.
     */
    static JsonObject addReply(MallServer s, User user, String topicId, String replyId, String content,
                               String picture) throws ApiError {
        JsonObject r = new JsonObject();
        r.addProperty("replayId", s.nextId());
        r.addProperty("userId", user.id);
        r.add("userName", user.profile.get("userName"));
        r.add("avatarPic", user.profile.get("avatarPic"));
        r.addProperty("content", content);
        r.addProperty("picture", picture == null ? "" : picture);
        r.addProperty("createTime", MallServer.iso(MallServer.now()));
        r.add("likers", new JsonArray());
        r.add("list", new JsonArray());
        if (replyId != null) {
            JsonObject parent = reply(s, replyId);
            // a reply to a reply goes under the top-level comment that holds it
            for (JsonElement t : s.catalogue().getAsJsonArray("topics")) {
                for (JsonElement c : t.getAsJsonObject().getAsJsonArray("replies")) {
                    if (c.getAsJsonObject().getAsJsonArray("list").contains(parent)) {
                        parent = c.getAsJsonObject();
                    }
                }
            }
            r.add("topicId", parent.get("topicId"));
            parent.getAsJsonArray("list").add(r);
        } else {
            JsonObject t = topic(s, topicId);
            r.add("topicId", t.get("topicId"));
            t.getAsJsonArray("replies").add(r);
        }
        return replyJson(r, user.id, true);
    }

    /** A topic as the lists and the detail answer it. */
    static JsonObject topicJson(JsonObject t, String viewer) {
        JsonObject o = new JsonObject();
        for (String key : new String[]{"topicId", "type", "posterId", "userName", "avatarPic", "schoolName",
                "title", "brief", "content", "picture", "createTime"}) {
            o.add(key, t.get(key));
        }
        int replies = 0;
        for (JsonElement r : t.getAsJsonArray("replies")) {
            replies += 1 + r.getAsJsonObject().getAsJsonArray("list").size();
        }
        o.addProperty("likeNum", t.getAsJsonArray("likers").size());
        o.addProperty("replyNum", replies);
        o.addProperty("isLiked", liked(t, viewer) ? 1 : 0);
        o.addProperty("beforeTime", beforeTime(MallServer.str(t, "createTime")));
        return o;
    }

    static JsonObject replyJson(JsonObject r, String viewer, boolean nested) {
        JsonObject o = new JsonObject();
        for (String key : new String[]{"topicId", "replayId", "userName", "content", "avatarPic", "createTime"}) {
            o.add(key, r.get(key));
        }
        o.addProperty("likeNum", r.getAsJsonArray("likers").size());
        o.addProperty("isLiked", liked(r, viewer) ? 1 : 0);
        o.addProperty("beforeTime", beforeTime(MallServer.str(r, "createTime")));
        if (nested) {
            o.add("picture", r.get("picture"));
            JsonArray list = new JsonArray();
            for (JsonElement n : r.getAsJsonArray("list")) {
                list.add(replyJson(n.getAsJsonObject(), viewer, false));
            }
            o.add("list", list);
        }
        return o;
    }

    static boolean liked(JsonObject o, String userId) {
        for (JsonElement e : o.getAsJsonArray("likers")) {
            if (MallServer.str(e.getAsJsonObject(), "userId").equals(userId)) {
                return true;
            }
        }
        return false;
    }

    /** "刚刚", "5分钟前", "3小时前", "2天前", else the date. */
    static String beforeTime(String iso) {
        long t = MallServer.millis(iso);
        long minutes = (MallServer.now() - t) / 60000;
        if (minutes < 1) {
            return "刚刚";
        } else if (minutes < 60) {
            return minutes + "分钟前";
        } else if (minutes < 24 * 60) {
            return minutes / 60 + "小时前";
        } else if (minutes < 30 * 24 * 60) {
            return minutes / (24 * 60) + "天前";
        }
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(t));
    }
}
