package com.garvador.app.Tiiku.Duia.KJZ.bean;

/** Event of the login screen closing: whether it signed in and the index of the screen that opened it. */
public class LogintoPersonBean {
	private boolean islogin;
	private int currentindex;

	public void setIslogin(boolean islogin) {
		this.islogin = islogin;
	}

	public void setCurrentindex(int currentindex) {
		this.currentindex = currentindex;
	}
}
