package com.tordetix.android.Activity;

import android.content.Context;

import com.tordetix.mango.GlobalVar;
import com.tordetix.mango.ResManager;

import java.io.FileOutputStream;

/**
 * Small records kept in the application's private storage.
 */
public class RmsUtil {
	/**
	 * The stored bytes, or null when nothing is stored under that name.
	 */
	public static byte[] loadRMSFile(String name) {
		try {
			return ResManager.getBytesFromInput(GlobalVar.GlobalContext.openFileInput(name));
		} catch (Exception e) {
			return null;
		}
	}

	public static void saveRMSFile(String name, byte[] data) {
		try {
			FileOutputStream out = GlobalVar.GlobalContext.openFileOutput(name, Context.MODE_PRIVATE);
			out.write(data);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
