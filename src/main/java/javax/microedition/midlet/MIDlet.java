/*
 * Holds the static handles the MIDP layer uses, and public wrappers let other packages start and
 * stop a MIDlet.
 */
package javax.microedition.midlet;

import android.app.Activity;

import com.tordetix.android.Toolkit;

public abstract class MIDlet {
	public static MIDlet DEFAULT_MIDLET;
	/**
	 * Alert and Display post to this activity, so it must be set before they are used.
	 */
	public static Activity DEFAULT_ACTIVITY;
	public static Toolkit DEFAULT_TOOLKIT;

	protected MIDlet() {
		// Each MIDlet built replaces DEFAULT_MIDLET, so the field names the latest one.
		DEFAULT_MIDLET = this;
	}

	protected abstract void startApp() throws MIDletStateChangeException;

	protected abstract void destroyApp(boolean unconditional) throws MIDletStateChangeException;

	public void doStartApp() throws MIDletStateChangeException {
		startApp();
	}

	public void doDestroyApp(boolean unconditional) throws MIDletStateChangeException {
		destroyApp(unconditional);
	}
}
