/*
 * Title-bar screen named 绑定手机 (bind phone); its back button closes the screen.
 */
package com.garvador.app.Tiiku.Duia.KJZ.activity.usercenter;

import com.garvador.app.Tiiku.Duia.KJZ.base.TitleActivity;

public class CheckMobileActivity extends TitleActivity {
	public CheckMobileActivity() {
		super("绑定手机");
	}
}
