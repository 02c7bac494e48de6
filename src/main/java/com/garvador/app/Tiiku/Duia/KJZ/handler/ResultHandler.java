package com.garvador.app.Tiiku.Duia.KJZ.handler;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/** Answers of the API on the main thread: every answer goes to onResult, one whose state is not 0 also to onError. */
public class ResultHandler extends Handler {
	public ResultHandler() {
		super(Looper.getMainLooper());
	}

	@Override
	public void handleMessage(Message msg) {
		Bundle data = msg.getData();
		onResult(msg.what, data);
		if (data.getInt("state", 0) != 0) {
			onError(data.getString("stateInfo"));
		}
	}

	public void onResult(int what, Bundle data) {
	}

	public void onError(String stateInfo) {
	}
}
