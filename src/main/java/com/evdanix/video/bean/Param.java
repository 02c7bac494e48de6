/*
 * Pairs a parameter name with an untyped value. Both are fixed at construction and read only
 * through getters.
 */
package com.evdanix.video.bean;

/** One signed request parameter. */
public class Param {
	private String key;
	private Object value;

	public Param(String key, Object value) {
		this.key = key;
		this.value = value;
	}

	public String getKey() {
		return key;
	}

	public Object getValue() {
		return value;
	}
}
