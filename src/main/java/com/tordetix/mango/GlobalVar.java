package com.tordetix.mango;

import android.app.Activity;
import android.content.Context;
import android.widget.FrameLayout;

public class GlobalVar {
	/** The packaged list of the game's data files, also kept in the data path. */
	public static final String ESSENTIAL_FILE_LIST = "essential.lst";
	/** Data files kept in one copy per UI model ("name_Android4.etf.gz"). */
	public static final String POSTFIX_ETF = ".etf";

	public static FrameLayout GlobalLayout;
	public static Context GlobalContext;
	public static Activity GlobalActivity;
	public static String uiMode = "";

	public static boolean hasParterLogo = false;
	public static boolean formBackAction = false;
	public static boolean pauseUIEvent = false;

	public static String getUIModel() {
		return uiMode;
	}

	public static String getClientVersion() {
		try {
			return GlobalContext.getPackageManager().getPackageInfo(GlobalContext.getPackageName(), 0).versionName;
		} catch (Exception e) {
			return "";
		}
	}
}
