/* Replacement of the live module's UserInfo: keeps the VIP flag (preferences "r_zhibo", key "isVip"). */
package com.evdanix.r_zhibo.utils;

import android.content.Context;

public class UserInfo {

	public static void setVip(Context context, boolean isVip) {
		context.getSharedPreferences("r_zhibo", Context.MODE_PRIVATE).edit().putBoolean("isVip", isVip).apply();
	}
}
