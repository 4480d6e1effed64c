/*
 * Hosts an OpenGL game renderer and bridges it to the soft keyboard through a companion
 * GameEditText. Static openIMEKeyboard and closeIMEKeyboard post messages to a handler built in
 * the constructor. The handler shows or hides the keyboard on the text field. A view must be
 * constructed, and setTextField called, before either static call is handled.
 */
package com.tordetix.mango;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Message;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

public class GameGLSurfaceView extends GLSurfaceView {
	private static GameGLRender mRenderer = null;

	private boolean isRead = false;

	private Timer mTimer = null;
	private TimerTask mTask = null;
	
	private Handler mHandler = null;
	private Message mMessage = null;
	
	static int mScreenWidth 	= 0;
	static int mScreenHeight	= 0;
	
	private boolean mbLoop		= false;
	
	/**
	 * Last constructed view. The static keyboard calls read text through it.
	 */
	private static GameGLSurfaceView mainView = null;
	
	private static final int HANDLER_OPEN_IME_KEYBOARD = 2;
	private static final int HANDLER_CLOSE_IME_KEYBOARD = 3;
	private static Handler handler;
	private static TextInputWraper textInputWraper;
	private GameEditText mTextField;
	
	public GameGLSurfaceView(Context context, int w, int h) {
		super(context);
		
		mScreenWidth	= w;
		mScreenHeight	= h;
		
		mRenderer = new GameGLRender();
		setFocusableInTouchMode(true);
		this.setRenderer(mRenderer);
		mainView = this;
		textInputWraper = new TextInputWraper();
		// The handler is bound to the looper of the thread running the constructor, so keyboard
		// work happens on that thread rather than on the caller's.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				if (msg.what == HANDLER_OPEN_IME_KEYBOARD) {
					mTextField.setText((String) msg.obj);
					mTextField.requestFocus();
					imm.showSoftInput(mTextField, 0);
				} else if (msg.what == HANDLER_CLOSE_IME_KEYBOARD) {
					imm.hideSoftInputFromWindow(mTextField.getWindowToken(), 0);
					// Focus returns to the GL view after hiding, so key events reach it again.
					requestFocus();
				}
			}
		};
	}

	public TextView getTextField() {
		return mTextField;
	}

	/**
	 * Wires the editor-action listener and back-reference only when both objects exist, then takes
	 * focus back for the view.
	 */
	public void setTextField(GameEditText textField) {
		mTextField = textField;
		if (mTextField != null && textInputWraper != null) {
			mTextField.setOnEditorActionListener(textInputWraper);
			mTextField.setMainView(this);
			requestFocus();
		}
	}

	public static void openIMEKeyboard() {
		Message msg = new Message();
		msg.what = HANDLER_OPEN_IME_KEYBOARD;
		// The field is filled with getContentText's result when the keyboard opens.
		msg.obj = mainView.getContentText();
		handler.sendMessage(msg);
	}

	public static void closeIMEKeyboard() {
		Message msg = new Message();
		msg.what = HANDLER_CLOSE_IME_KEYBOARD;
		handler.sendMessage(msg);
	}


	public void insertText(final String text) {
		this.queueEvent(new Runnable() {
			@Override
			public void run() {
			}
		});
	}
	
	public void deleteBackward() {
		this.queueEvent(new Runnable() {
			@Override
			public void run() {
			}
		});
	}
	private String getContentText() {
		return "";
	}

}
