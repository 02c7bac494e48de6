/* Replacement of the question bank module's QbankUserHelper: keeps the user it is given. */
package com.evdanix.ssxqbank.api;

public class QbankUserHelper {

	public static int userId;
	/** "1" for a VIP, "0" otherwise */
	public static String vip;

	public static void setUserInfo(int userId, String vip) {
		QbankUserHelper.userId = userId;
		QbankUserHelper.vip = vip;
	}
}
