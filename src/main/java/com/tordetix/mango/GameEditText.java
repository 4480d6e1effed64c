package com.tordetix.mango;

import android.content.Context;
import android.widget.EditText;

/**
 * The text field of a GameGLSurfaceView; TextInputWraper hands its text to mainView.
 */
public class GameEditText extends EditText {

	GameGLSurfaceView mainView;

	public GameEditText(Context context) {
		super(context);
	}

	public void setMainView(GameGLSurfaceView view) {
		mainView = view;
	}
}
