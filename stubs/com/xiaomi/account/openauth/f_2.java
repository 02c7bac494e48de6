/* Stand-in for a Xiaomi account future: with no Xiaomi service here, a() always refuses. */
package com.xiaomi.account.openauth;

import android.accounts.OperationCanceledException;

import java.io.IOException;

public class f_2<V> {

	f_2() {
	}

	/** The result; always throws e_2 here. */
	public V a() throws IOException, OperationCanceledException, e_2 {
		throw new e_2("authorization refused: no Xiaomi account service");
	}
}
