/* Stand-in for JPush: no push service; setting tags answers at once with the tags given. */
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

import java.util.Set;

public class JPushInterface {

	public static void setTags(Context context, Set<String> tags, TagAliasCallback callback) {
		Log.i("JPushInterface", "setTags " + tags);
		callback.gotResult(0, null, tags);
	}
}
