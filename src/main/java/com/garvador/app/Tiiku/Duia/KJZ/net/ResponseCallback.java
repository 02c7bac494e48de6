package com.garvador.app.Tiiku.Duia.KJZ.net;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

/** An API answer for a handler: subclasses parse it into the bundle and send the message; a failure is sent as state -1. */
public class ResponseCallback extends RequestCallBack<String> {
	protected final Message message;
	protected final Bundle bundle;
	protected final Handler handler;

	public ResponseCallback(Message message, Bundle bundle, Handler handler) {
		this.message = message;
		this.bundle = bundle;
		this.handler = handler;
	}

	@Override
	public void onSuccess(ResponseInfo<String> info) {
	}

	@Override
	public void onFailure(HttpException error, String msg) {
		bundle.putInt("state", -1);
		bundle.putString("stateInfo", TextUtils.isEmpty(msg) ? "网络请求失败" : msg);
		message.setData(bundle);
		handler.sendMessage(message);
	}
}
