/*
 * Starts the target activity from the given one with a plain explicit intent and no extras.
 */
package com.garvador.app.Tiiku.Duia.KJZ.util;

import android.app.Activity;
import android.content.Intent;

public class IntentUtil {
	public static void jumpActivity(Activity activity, Class<?> target) {
		activity.startActivity(new Intent(activity, target));
	}
}
