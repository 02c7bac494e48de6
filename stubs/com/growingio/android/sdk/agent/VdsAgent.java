/* Stand-in for GrowingIO's VdsAgent: tracks nothing; toasts and dialogs are still shown. */
package com.growingio.android.sdk.agent;

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

public class VdsAgent {

	public static void onClick(Object listener, View view) {
	}

	public static void onItemClick(Object listener, AdapterView<?> parent, View view, int position, long id) {
	}

	public static void showToast(Toast toast) {
		toast.show();
	}

	public static void showDialog(Dialog dialog) {
		dialog.show();
	}
}
