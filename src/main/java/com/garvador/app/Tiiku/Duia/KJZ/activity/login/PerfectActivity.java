/*
 * Title-bar screen named 完善资料 (complete profile); its back button closes it.
 */
package com.garvador.app.Tiiku.Duia.KJZ.activity.login;

import com.garvador.app.Tiiku.Duia.KJZ.base.TitleActivity;

public class PerfectActivity extends TitleActivity {
	public PerfectActivity() {
		super("完善资料");
	}
}
