package com.tordetix.android;

import android.graphics.Typeface;
import android.widget.TextView;

/**
 * The application's resources and defaults for the lcdui widgets.
 */
public class Toolkit {
	private MangoApplication application;

	public Toolkit(MangoApplication application) {
		this.application = application;
	}

	/**
	 * "layout.textviewcontent" gives R.layout.textviewcontent of the application's R class; 0 when
	 * there is none.
	 */
	public int getResourceId(String name) {
		try {
			int dot = name.indexOf('.');
			Class<?> type = Class.forName(application.getResourceClass().getName() + "$" + name.substring(0, dot));
			return type.getField(name.substring(dot + 1)).getInt(null);
		} catch (Exception e) {
			return 0;
		}
	}

	public void setDefaultTypeface(TextView view) {
		view.setTypeface(Typeface.DEFAULT);
	}
}
