/* Replacement of xUtils' RequestParams: the parameters of a request, texts and files. */
package com.lidroid.xutils.http;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class RequestParams {

	private final List<String> names = new ArrayList<String>();
	/** Strings and Files, in the order of names. */
	private final List<Object> values = new ArrayList<Object>();

	/** A null value is left out. */
	public void addBodyParameter(String name, String value) {
		if (value != null) {
			names.add(name);
			values.add(value);
		}
	}

	public void addBodyParameter(String name, File file) {
		names.add(name);
		values.add(file);
	}

	/** A UTF-8 form, or multipart/form-data when a parameter is a file. */
	public RequestBody toBody() {
		boolean multipart = false;
		for (Object value : values) {
			multipart |= value instanceof File;
		}
		if (!multipart) {
			FormBody.Builder form = new FormBody.Builder();
			for (int i = 0; i < names.size(); i++) {
				form.add(names.get(i), (String) values.get(i));
			}
			return form.build();
		}
		MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
		for (int i = 0; i < names.size(); i++) {
			Object value = values.get(i);
			if (value instanceof File) {
				body.addFormDataPart(names.get(i), ((File) value).getName(),
						RequestBody.create(MediaType.get("application/octet-stream"), (File) value));
			} else {
				body.addFormDataPart(names.get(i), (String) value);
			}
		}
		return body.build();
	}
}
