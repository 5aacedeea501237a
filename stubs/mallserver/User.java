/*
 * Stand-in for the shop's backend (food-*-api): one user account, held in memory.
 */
package mallserver;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class User {
    public final String id;
    /** The fields the app's UserEntity reads: userId, userName, mobileNum, avatarPic, ... */
    public final JsonObject profile = new JsonObject();
    private final Map<String, List<JsonObject>> lists = new HashMap<String, List<JsonObject>>();

    User(String id) {
        this.id = id;
    }

    /**
     * The user's collection by name ("addresses", "orders", "favourites", "coupons", "messages"
     * ...), each element in the JSON shape the app parses; created empty on first use.
     */
    public synchronized List<JsonObject> list(String name) {
        List<JsonObject> list = lists.get(name);
        if (list == null) {
            list = new ArrayList<JsonObject>();
            lists.put(name, list);
        }
        return list;
    }
}
