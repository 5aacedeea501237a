/*
 * Stand-in for the shop's backend (food-*-api): one POST as an endpoint sees it.
 */
package mallserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Request {
    /** The user of the request's token; null when not logged in. */
    public final User user;
    public final MallServer server;
    /** The `authorization` header as sent, or null. */
    public final String token;

    final Map<String, List<String>> params = new LinkedHashMap<String, List<String>>();
    final Map<String, List<byte[]>> files = new LinkedHashMap<String, List<byte[]>>();
    String info = "";
    String newToken;

    Request(User user, MallServer server, String token) {
        this.user = user;
        this.server = server;
        this.token = token;
    }

    void add(String name, String value) {
        List<String> values = params.get(name);
        if (values == null) {
            values = new ArrayList<String>();
            params.put(name, values);
        }
        values.add(value);
    }

    void addFile(String name, byte[] data) {
        List<byte[]> values = files.get(name);
        if (values == null) {
            values = new ArrayList<byte[]>();
            files.put(name, values);
        }
        values.add(data);
    }

    /** A form or multipart text field (the last one of that name), null if absent. */
    public String param(String name) {
        List<String> values = params.get(name);
        return values == null ? null : values.get(values.size() - 1);
    }

    public int intParam(String name, int def) {
        try {
            return Integer.parseInt(param(name).trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    /** A multipart file part (the first one of that name), null if absent. */
    public byte[] file(String name) {
        List<byte[]> values = files.get(name);
        return values == null ? null : values.get(0);
    }

    /** Every multipart file part of that name, in the order sent. */
    public List<byte[]> files(String name) {
        List<byte[]> values = files.get(name);
        return values == null ? new ArrayList<byte[]>() : values;
    }

    /** Sets the errorInfo of a success envelope (e.g. the login's "LOGIN_SUCCESS"). */
    public void info(String errorInfo) {
        info = errorInfo;
    }

    /** Logs the user in and sends its new token in the `authorization` response header. */
    public String login(User u) {
        newToken = server.login(u);
        return newToken;
    }
}
