/*
 * Stand-in for the SY277 login and payment SDK, which is not part of this project: the callback
 * through which the SDK answers the game.
 */
package com.sy277.sdk.callback;

public interface SY277Callback {
	void onInit(boolean isSucc, String msg);

	void onLogin(boolean isSucc, String username, String token, String moreInfo);

	void onPay(boolean status, String message);

	void onExit(boolean isSucc, String msg);

	void onUserLogout();
}
