/*
 * The static block loads the library when the class is first used, and the native methods can run
 * only after that load succeeds.
 */
package com.tordetix.mango.ndk;

/**
 * Entry points of the native game engine (libmango).
 */
public class NDKMain {
	static {
		System.loadLibrary("mango");
	}

	public static native void gmaininitialization(int width, int height, String dataPath, String imei,
			String uiModel, String clientVersion, String apkPath, String macAddr, String serial);

	public static native void gmaindestroy();

	public static native void phonemodel(String model);
}
