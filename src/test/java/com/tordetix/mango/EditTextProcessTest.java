/*
 * Checks EditTextProcess against a real EditText: attributes set on an EditTextAttr are shown when
 * focus is requested, the editor is added on top of GlobalVar.GlobalLayout, and ending input
 * copies its text back, logs txtfieldFinishInput and removes the editor. editor() finds the shown
 * field as the layout's last child, so null means it is gone.
 */
package com.tordetix.mango;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.tordetix.EngineLog;
import com.tordetix.android.Activity.XuanYuanActivity;
import com.tordetix.android.Platform;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class EditTextProcessTest {

	/**
	 * Building the activity sets up GlobalVar.GlobalLayout, which editor() reads.
	 */
	@Before
	public void startGame() {
		Robolectric.buildActivity(XuanYuanActivity.class).setup();
	}

	private static EditText editor() {
		View last = GlobalVar.GlobalLayout.getChildAt(GlobalVar.GlobalLayout.getChildCount() - 1);
		return last instanceof EditText ? (EditText) last : null;
	}

	/** Bounds, text and back colours and input type of the editor. */
	private static String shown(EditText editor) {
		FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) editor.getLayoutParams();
		// The background must be a ColorDrawable for this cast to hold.
		return p.leftMargin + "," + p.topMargin + "," + p.width + "," + p.height + "," + Integer.toHexString(editor.getCurrentTextColor())
				+ "," + Integer.toHexString(((ColorDrawable) editor.getBackground()).getColor()) + "," + editor.getInputType();
	}

	@Test
	public void engineFieldTakesInputAndGetsTextWhenImeActionEnds() {
		EngineLog log = new EngineLog();
		// true gives a numeric field, as the input type checked below shows.
		EditTextAttr attr = EditTextProcess.createOneEditText(true);
		EditTextProcess.setBound(attr, 10, 20, 300, 60);
		EditTextProcess.setEditTextColor(attr, 0xFF112233, 0xFF445566);
		EditTextProcess.setTextSize(attr, 30);
		EditTextProcess.setMaxLength(attr, 4);
		EditTextProcess.setText(attr, "12");
		EditTextProcess.requestFocus(attr);

		EditText editor = editor();
		assertEquals("10,20,300,60,ff112233,ff445566," + InputType.TYPE_CLASS_NUMBER, shown(editor));
		assertEquals("12", editor.getText().toString());
		assertEquals(30f, editor.getTextSize(), 0f);
		// Showing the editor sets pauseUIEvent and marks the IME shown.
		assertTrue(GlobalVar.pauseUIEvent && EditTextProcess.isImeShow(attr));

		editor.setText("123456");
		// After the IME action getText yields only the first four characters, the maximum length
		// set above; one finish line is logged and the editor is removed.
		editor.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertEquals("1234", EditTextProcess.getText(attr));
		assertEquals("[txtfieldFinishInput]", log.lines().toString());
		assertFalse(GlobalVar.pauseUIEvent || EditTextProcess.isImeShow(attr));
		assertNull(editor());
	}

	@Test
	public void newFieldsTakeNextIdAndTheirColoursAndBits() {
		EditTextAttr first = EditTextProcess.createOneEditText(false);
		EditTextAttr second = EditTextProcess.createOneEditText2(1);
		EditTextAttr third = EditTextProcess.createOneEditText3(true);
		// Ids start at 1001 or above and go up by one per field, whichever create method is used.
		assertTrue(first.editorID >= 1001);
		assertEquals((first.editorID + 1) + "," + (first.editorID + 2), second.editorID + "," + third.editorID);
		assertEquals("0,5,6,ff000000,ffedddae", first.editType + "," + second.editType + "," + third.editType + ","
				+ Integer.toHexString(first.textcolor) + "," + Integer.toHexString(third.textcolor));
	}

	@Test
	public void shownEditorFollowsBoundsTextAndRelease() {
		Platform.displayWidth = 720;
		EditTextAttr attr = EditTextProcess.createOneEditText(false);
		EditTextProcess.setBound(attr, 1, 2, 3, 4);
		// The default set overrides the 1,2,3,4 bounds: on a 720-wide display it gives 100 from
		// the left and 520 wide, leaving 100 on the right.
		EditTextProcess.useDefaultSet(attr, true);
		EditTextProcess.requestFocus(attr);
		EditText editor = editor();
		assertEquals("100,0,520,100,ff000000,ffffffff," + InputType.TYPE_CLASS_TEXT, shown(editor));

		// Bounds set while the editor is shown move it at once.
		EditTextProcess.setBound(attr, 5, 6, 200, 50);
		assertTrue(shown(editor).startsWith("5,6,200,50,"));
		EditTextProcess.setText(attr, "again");
		// A second focus request reuses the same editor and shows the new text.
		EditTextProcess.requestFocus(attr);
		assertEquals(editor, editor());
		assertEquals("again", editor.getText().toString());

		EngineLog log = new EngineLog();
		EditTextProcess.releaseFocus(attr);
		// Release is posted to the main looper, so the editor is only removed once the looper
		// idles.
		ShadowLooper.idleMainLooper();
		assertNull(editor());
		// The editor's text is kept on release.
		assertEquals("again", EditTextProcess.getText(attr));
		assertEquals("[txtfieldFinishInput]", log.lines().toString());
		assertFalse(GlobalVar.pauseUIEvent || EditTextProcess.isImeShow(attr));

		// requestFocus2: size 26, and the old text goes only to the editor.
		EditTextProcess.setText(attr, "old");
		EditTextProcess.requestFocus2(attr);
		// The attribute's text stays empty until the IME action copies the editor's text back.
		assertEquals("", EditTextProcess.getText(attr));
		assertEquals("old", editor().getText().toString());
		assertEquals(26f, editor().getTextSize(), 0f);
		editor().onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertEquals("old", EditTextProcess.getText(attr));
	}
}
