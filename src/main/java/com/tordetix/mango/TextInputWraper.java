package com.tordetix.mango;

import android.view.KeyEvent;
import android.widget.TextView;

/**
 * Ends input on the IME action: the field's text goes to its game view and the keyboard closes.
 */
public class TextInputWraper implements TextView.OnEditorActionListener {

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		((GameEditText) v).mainView.insertText(v.getText().toString());
		GameGLSurfaceView.closeIMEKeyboard();
		return true;
	}
}
