package com.tordetix.android;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;

import com.tordetix.android.opengl.GLTextureManager;

import javax.microedition.midlet.MIDlet;

/**
 * What the activity delegates to: the platform set-up and the MIDlet that runs the game.
 */
public abstract class MangoApplication {
	public static Activity context;
	public static MangoApplication instance;

	protected MIDlet midlet;

	public MangoApplication(Activity activity) {
		context = activity;
		instance = this;
	}

	public void preCreate(Bundle savedInstanceState) {
		Platform.mainActivity = context;
		MIDlet.DEFAULT_ACTIVITY = context;
		MIDlet.DEFAULT_TOOLKIT = new Toolkit(this);
		GLTextureManager.init(context);
	}

	public void postCreate(Bundle savedInstanceState) {
		try {
			midlet = (MIDlet) Class.forName(getMIDletClass()).newInstance();
			midlet.doStartApp();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public void prePause() {
	}

	public void postDestroy() {
	}

	protected void initScreen() {
		DisplayMetrics metrics = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		Platform.displayWidth = metrics.widthPixels;
		Platform.displayHeight = metrics.heightPixels;
	}

	public MIDlet getMIDlet() {
		return midlet;
	}

	protected Class<?> getResourceClass() {
		return null;
	}

	protected abstract String getMIDletClass();

	public abstract byte[] findResource(String name);

	protected abstract boolean onKeyBackDown();

	protected abstract boolean onKeyMenuDown();

	protected abstract boolean onKeyVolumeDown();

	protected abstract boolean onKeyVolumeUp();
}
