/*
 * Tracks the current Displayable and runs a single on-screen text editor. setCurrent records the
 * new screen at once and posts Alert.show. The input methods post their work to
 * MIDlet.DEFAULT_ACTIVITY's UI thread, so editText and inputListener are only touched there.
 * getInput2 opens the editor, setText and resetEditPosition change it, and either the IME action
 * or stopInput ends it through endInput, which hands the text to the listener once.
 */
package javax.microedition.lcdui;

import android.content.Context;
import android.text.InputType;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tordetix.mango.GlobalVar;

import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet's screen. Every call may come from any thread; the views are touched on the UI
 * thread only.
 */
public class Display {
	/**
	 * The one Display kept; getDisplay replaces it when a different MIDlet asks.
	 */
	private static Display display;

	private final MIDlet midlet;

	/**
	 * Alert's dismiss listener also writes this field, on the UI thread.
	 */
	Displayable current;

	private EditText editText;

	private TextInputListener inputListener;

	/**
	 * Receives the editor's text once input ends, either by the IME action or by stopInput.
	 */
	public interface TextInputListener {
		void onTextInputEnd(String str);
	}

	private Display(MIDlet midlet) {
		this.midlet = midlet;
	}

	/**
	 * One Display per MIDlet; asking again with the same MIDlet gives the same Display.
	 */
	public static Display getDisplay(MIDlet midlet) {
		// A different MIDlet gets a fresh Display, which drops the old one's current screen and
		// editor fields.
		if (display == null || display.midlet != midlet) {
			display = new Display(midlet);
		}
		return display;
	}

	public Displayable getCurrent() {
		return current;
	}

	/**
	 * An Alert is current while its dialog shows.
	 */
	public void setCurrent(final Displayable next) {
		// previous is taken before current changes, so the alert can hand back the screen it
		// covered.
		final Displayable previous = current;
		current = next;
		// Other Displayables are only recorded here; nothing is shown for them.
		if (next instanceof Alert) {
			MIDlet.DEFAULT_ACTIVITY.runOnUiThread(new Runnable() {
				public void run() {
					((Alert) next).show(Display.this, previous);
				}
			});
		}
	}

	/**
	 * Opens an editor over GlobalVar.GlobalLayout at x, y, w, h. Bit 2 of editType asks for digits
	 * only; a textSize of 0 keeps the editor's own size. An input still open is ended first.
	 */
	public void getInput2(final int editType, final String text, final TextInputListener listener,
			final int textColor, final int backColor, final int textSize,
			final int x, final int y, final int w, final int h) {
		MIDlet.DEFAULT_ACTIVITY.runOnUiThread(new Runnable() {
			public void run() {
				// The open editor's listener gets its text before the new listener is stored.
				if (editText != null) {
					endInput();
				}
				Context context = GlobalVar.GlobalLayout.getContext();
				editText = new EditText(context);
				inputListener = listener;
				// e.g. editType 3 has the 2 bit set and gives a number keyboard, while editType 1
				// gives text.
				editText.setInputType((editType & 2) != 0 ? InputType.TYPE_CLASS_NUMBER : InputType.TYPE_CLASS_TEXT);
				editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
				editText.setTextColor(textColor);
				editText.setBackgroundColor(backColor);
				if (textSize > 0) {
					// The size is in raw pixels, not scaled text units.
					editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
				}
				editText.setText(text);
				editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					// Any editor action, including Enter from a hardware key, ends input.
					public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
						endInput();
						return true;
					}
				});
				// The editor is attached and focused before showSoftInput is asked to show the
				// keyboard for it.
				GlobalVar.GlobalLayout.addView(editText, bounds(x, y, w, h));
				editText.requestFocus();
				((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(editText, 0);
			}
		});
	}

	/**
	 * Replaces the text of the open editor.
	 */
	public void setText(final String text) {
		MIDlet.DEFAULT_ACTIVITY.runOnUiThread(new Runnable() {
			public void run() {
				// Does nothing when no editor is open.
				if (editText != null) {
					editText.setText(text);
				}
			}
		});
	}

	public void resetEditPosition(final int x, final int y, final int w, final int h) {
		MIDlet.DEFAULT_ACTIVITY.runOnUiThread(new Runnable() {
			public void run() {
				if (editText != null) {
					editText.setLayoutParams(bounds(x, y, w, h));
				}
			}
		});
	}

	/**
	 * Ends the open input as the IME action does.
	 */
	public void stopInput() {
		MIDlet.DEFAULT_ACTIVITY.runOnUiThread(new Runnable() {
			public void run() {
				if (editText != null) {
					endInput();
				}
			}
		});
	}

	/**
	 * The margins put the editor's top left at (x, y) inside the layout, sized w by h, all in
	 * pixels.
	 */
	private static FrameLayout.LayoutParams bounds(int x, int y, int w, int h) {
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(w, h);
		params.leftMargin = x;
		params.topMargin = y;
		return params;
	}

	/**
	 * Removes the editor, hides the keyboard and hands its text to the listener.
	 */
	private void endInput() {
		// Callers check that editText is set, or this would throw NullPointerException; the fields
		// are cleared first, so a stopInput or a second IME action posted in the meantime finds no
		// editor.
		EditText editor = editText;
		TextInputListener listener = inputListener;
		editText = null;
		inputListener = null;
		((InputMethodManager) editor.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(editor.getWindowToken(), 0);
		GlobalVar.GlobalLayout.removeView(editor);
		listener.onTextInputEnd(editor.getText().toString());
	}
}
