package com.tordetix.android;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;

/**
 * Hands the activity's life cycle and its back, menu and volume keys to the application.
 */
public class StandardActivity extends Activity {
	protected MangoApplication application;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		application.preCreate(savedInstanceState);
		super.onCreate(savedInstanceState);
		application.postCreate(savedInstanceState);
	}

	@Override
	protected void onPause() {
		application.prePause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		application.postDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			return application.onKeyBackDown();
		case KeyEvent.KEYCODE_MENU:
			return application.onKeyMenuDown();
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			return application.onKeyVolumeDown();
		case KeyEvent.KEYCODE_VOLUME_UP:
			return application.onKeyVolumeUp();
		default:
			return super.onKeyDown(keyCode, event);
		}
	}
}
