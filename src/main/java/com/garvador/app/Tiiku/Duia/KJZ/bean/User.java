/*
 * Holds one backend account: its numeric id, email, password, username, mobile number, three
 * picture URLs and the outside-login flag. UserManager writes it to the app settings with fastjson
 * and parses it back from there.
 */
package com.garvador.app.Tiiku.Duia.KJZ.bean;

/** An account of the app's backend; otherLogin: signed in through QQ, WeChat or Xiaomi. */
public class User {
	/**
	 * UserManager.getUserId turns this into the text form, so 101 becomes "101".
	 */
	private int id;
	private String email;
	private String password;
	private String username;
	private String mobile;
	/**
	 * Three URL fields, read and written independently; nothing here links them.
	 */
	private String picUrl;
	private String picUrlMid;
	private String picUrlMin;
	private boolean otherLogin;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

	public String getPicUrlMid() {
		return picUrlMid;
	}

	public void setPicUrlMid(String picUrlMid) {
		this.picUrlMid = picUrlMid;
	}

	public String getPicUrlMin() {
		return picUrlMin;
	}

	public void setPicUrlMin(String picUrlMin) {
		this.picUrlMin = picUrlMin;
	}

	public void setOtherLogin(boolean otherLogin) {
		this.otherLogin = otherLogin;
	}
}
