/* Stand-in for the Xiaomi account error. */
package com.xiaomi.account.openauth;

public class e_2 extends Exception {

	public e_2(String message) {
		super(message);
	}
}
