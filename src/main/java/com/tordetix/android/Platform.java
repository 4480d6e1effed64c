package com.tordetix.android;

import android.app.Activity;

import javax.microedition.lcdui.Canvas;

public class Platform {
	public static Activity mainActivity;
	public static boolean autoShowDisplay = true;
	public static int displayWidth;
	public static int displayHeight;

	public static String getGLVersion() {
		return String.valueOf(Canvas.GL_VERSION);
	}
}
