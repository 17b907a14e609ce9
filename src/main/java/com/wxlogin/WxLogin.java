/*
 * Relays sign-in outcomes to one static listener; setListener must run before loginSuccess or
 * loginFail, which call it directly.
 */
package com.wxlogin;

public class WxLogin {
	public interface Listener {
		void onSuccess(WxUserInfo user);
		void onFail(String msg);
	}

	private static Listener listener;

	public static void setListener(Listener l) {
		listener = l;
	}

	public static void loginSuccess(WxUserInfo user) {
		listener.onSuccess(user);
	}

	public static void loginFail(String msg) {
		listener.onFail(msg);
	}
}
