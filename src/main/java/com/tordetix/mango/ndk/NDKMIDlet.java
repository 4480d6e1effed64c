/*
 * startApp stores this MIDlet's Display in the static display field, so that field is null until
 * the app has started.
 */
package com.tordetix.mango.ndk;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet of the native game; its Display is where the Java side shows alerts and text input.
 */
public class NDKMIDlet extends MIDlet {
	public static Display display;

	@Override
	protected void startApp() {
		display = Display.getDisplay(this);
	}

	@Override
	protected void destroyApp(boolean unconditional) {
	}
}
