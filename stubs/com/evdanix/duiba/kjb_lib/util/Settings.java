/* Stand-in for the points mall module's Settings: logs the call. */
package com.evdanix.duiba.kjb_lib.util;

import android.content.Context;
import android.util.Log;

public class Settings {

	public static void refresh(Context context) {
		Log.i("Settings", "refresh " + context);
	}
}
