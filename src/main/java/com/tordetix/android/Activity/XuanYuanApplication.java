/*
 * Application object for the activity: it supplies the app's R class, handles the back key with a
 * time check, and loads resources, preferring unpacked files over bundled ones.
 */
package com.tordetix.android.Activity;

import android.app.Activity;

import com.tordetix.mango.ResManager;
import com.tordetix.mango.ndk.NDKApplication;

import java.io.File;
import java.io.FileInputStream;

import pip.com.xuanyuan.gameyouqu.R;

public class XuanYuanApplication extends NDKApplication {
	long lastTime = 0;
	
	public XuanYuanApplication(Activity activity) {
		super(activity);
	}
	
	@Override
	protected Class<R> getResourceClass() {
		return R.class;
	}

	@Override
	protected boolean onKeyBackDown() {
		// The first press only records the time; a later press finishes the activity only if more
		// than 3000 ms have passed since that first press, because lastTime is never reset.
		if(lastTime != 0) {
			if(System.currentTimeMillis() - lastTime > 3000) {
				context.finish();
			}
		} else {
			lastTime = System.currentTimeMillis();
		}
		return true;
	}

	@Override
	public byte[] findResource(String name) {
		File file = new File(mLocalDataPath, name);
		// A missing or empty file falls back to loadLocalResource; a read error prints the trace
		// and returns null.
		if (!file.exists() || 0 == file.length()) {
			return loadLocalResource(name);
		} else {
			try {
				FileInputStream in = new FileInputStream(file);
				if (null != in) {
					return ResManager.getBytesFromInput(in);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}
}
