/*
 * Stand-in for the JPush SDK (cn.jpush.android.api): the answer to an alias/tags request.
 * code 0 means the push service took the alias and tags.
 */
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
	void gotResult(int code, String alias, Set<String> tags);
}
