/*
 * Title-bar screen named 忘记密码 (forgot password); its back button closes it.
 */
package com.garvador.app.Tiiku.Duia.KJZ.activity.login;

import com.garvador.app.Tiiku.Duia.KJZ.base.TitleActivity;

public class Forget01Activity extends TitleActivity {
	public Forget01Activity() {
		super("忘记密码");
	}
}
