/*
 * Stand-in for the SY277 login and payment SDK, which is not part of this project. It answers
 * through the registered callback on the caller's thread: init succeeds, login signs in a guest
 * account, pay answers unpaid (no payment can be made here) and exit answers as a user who
 * confirms leaving.
 */
package com.sy277.sdk.core;

import android.app.Activity;

import com.sy277.sdk.callback.SY277Callback;
import com.sy277.sdk.model.PayParams;

import java.util.UUID;

public class SY277SDK {
	private static final SY277SDK INSTANCE = new SY277SDK();

	private SY277Callback callback;
	/** The last order handed to pay, for whoever checks what the game asked for. */
	public PayParams lastPay;

	public static SY277SDK getInstance() {
		return INSTANCE;
	}

	public void setDebug(boolean debug) {
	}

	public void registerCallback(SY277Callback callback) {
		this.callback = callback;
	}

	public void init(Activity activity, String appId, String cpId, String appKey) {
		callback.onInit(true, "init " + appId);
	}

	public void login(Activity activity) {
		callback.onLogin(true, "guest", UUID.randomUUID().toString(), "");
	}

	public void pay(Activity activity, PayParams params) {
		lastPay = params;
		callback.onPay(false, "unpaid " + params.out_trade_no);
	}

	public void exit(Activity activity, int type) {
		callback.onExit(true, "exit");
	}
}
