/*
 * Title-bar screen named 注册 (register); its back button closes it.
 */
package com.garvador.app.Tiiku.Duia.KJZ.activity.login;

import com.garvador.app.Tiiku.Duia.KJZ.base.TitleActivity;

public class RegistActivity extends TitleActivity {
	public RegistActivity() {
		super("注册");
	}
}
