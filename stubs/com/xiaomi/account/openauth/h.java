/* Stand-in for a Xiaomi authorization result. */
package com.xiaomi.account.openauth;

public interface h {

	/** the access token */
	String a();

	/** the MAC key */
	String b();

	/** the MAC algorithm */
	String c();

	/** whether authorization failed */
	boolean d();
}
