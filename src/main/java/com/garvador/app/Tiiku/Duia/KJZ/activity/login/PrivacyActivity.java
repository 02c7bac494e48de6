/*
 * Title-bar screen named 隐私声明 (privacy statement); its back button closes it.
 */
package com.garvador.app.Tiiku.Duia.KJZ.activity.login;

import com.garvador.app.Tiiku.Duia.KJZ.base.TitleActivity;

public class PrivacyActivity extends TitleActivity {
	public PrivacyActivity() {
		super("隐私声明");
	}
}
