// Stand-in for JPush (cn.jpush.android.api.TagAliasCallback), a push service that can't be had here:
// told the result of setting an alias.
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {

    void gotResult(int responseCode, String alias, Set<String> tags);
}
