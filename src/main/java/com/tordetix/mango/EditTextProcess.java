/*
 * Gives the game a way to drive text entry fields through NDKMIDlet.display. A factory builds
 * EditTextAttr records with a unique ID, colors and editType bits, and setters fill in bounds,
 * size, limits and text. Focus calls open the input once per record, flagged by imeShow. The
 * listener stores the result, capped by maxLength, and notifies native code.
 * GlobalVar.pauseUIEvent is raised whenever focus is requested and cleared only when input ends.
 */
package com.tordetix.mango;

import com.tordetix.android.Platform;
import com.tordetix.mango.ndk.NDKMIDlet;

import javax.microedition.lcdui.Display;

public class EditTextProcess {
	/**
	 * Next ID handed out. Each factory call takes the current value and then increments it, so
	 * records get 1001, 1002 and so on.
	 */
	private static int editTextID = 1001;
	
	public static native void txtfieldFinishInput();
	
	
	/**
	 * Builds a record with black text and a zero background. When posNum is true, bit 2 is ORed
	 * into whatever editType the record starts with.
	 */
	public static EditTextAttr createOneEditText(boolean posNum) {
		EditTextAttr attr = new EditTextAttr();
		attr.textcolor = 0xFF000000;
		attr.textbackcolor = 0x0;
		attr.editorID = editTextID;
		if (posNum) {
			attr.editType |= 2;
		}
		editTextID++;
		return attr;
	}
	
	/**
	 * Replaces editType with the caller's type plus bit 4. For example, type 1 gives 5.
	 */
	public static EditTextAttr createOneEditText2(int type) {
		EditTextAttr attr = new EditTextAttr();
		attr.textcolor = 0xFF000000;
		attr.textbackcolor = 0x0;
		attr.editorID = editTextID;
		attr.editType = type | 4;
		editTextID++;
		return attr;
	}
	

	/**
	 * Like createOneEditText but with a different text color, and bit 4 is always set. With posNum
	 * true, both bits 2 and 4 are added.
	 */
	public static EditTextAttr createOneEditText3(boolean posNum) {
		EditTextAttr attr = new EditTextAttr();
		attr.textcolor = 0xFFEDDDAE;
		attr.textbackcolor = 0x0;
		attr.editorID = editTextID;
		if (posNum) {
			attr.editType |= 2;
		}
		
		attr.editType = attr.editType | 4;
		editTextID++;
		return attr;
	}
	
	public static void useDefaultSet(EditTextAttr attr, boolean useDefault) {
		attr.useDefault = useDefault;
	}

	public static void setTextSize(EditTextAttr attr, int textSize) {
		attr.textSize = textSize;
	}
	
	/**
	 * If the input is already showing, the new bounds go straight to the display. They are also
	 * stored so the next showing uses them.
	 */
	public static void setBound(EditTextAttr attr, int x, int y, int w, int h) {
		if (attr.imeShow) {
			NDKMIDlet.display.resetEditPosition(x, y, w, h);
		}
		attr.x = x;
		attr.y = y;
		attr.w = w;
		attr.h = h;
	}
	
	public static void removeEditText(EditTextAttr attr) {
	}
	
	public static void setText(EditTextAttr attr, String str) {
		attr.text = str;
	}
	public static String getText(EditTextAttr attr) {
		return attr.text;
	}
	public static void requestFocus(EditTextAttr attr) {
		showIme(attr);
	}
		
	public static void requestFocus2(EditTextAttr attr) {
		showIme2(attr);
	}

	/**
	 * Stops the display's input only if this record had opened it, then clears the flag so the
	 * next focus request opens it again.
	 */
	public static void releaseFocus(EditTextAttr attr) {
		if (attr.imeShow) NDKMIDlet.display.stopInput();
		attr.imeShow = false;
	}
	
	public static void setMaxLength(EditTextAttr attr, int maxLength) {
		attr.maxLength = maxLength;
	}

	public static void setVisible(EditTextAttr attr, boolean visible) {
	}
	
	public static int getEditID(EditTextAttr attr) {
		return attr.editorID;
	}
	
	public static boolean isImeShow(EditTextAttr attr) {
		return attr.imeShow;
	}

	public static void setEditTextColor(EditTextAttr attr, int textcolor, int textbackcolor) {
		attr.textcolor = textcolor;
		attr.textbackcolor = textbackcolor;
	}
	
	private static void showIme(final EditTextAttr aEditText) {
		// Both globals are set on every call, even when the input is already open.
		GlobalVar.formBackAction = true;
		GlobalVar.pauseUIEvent = true;
		if (!aEditText.imeShow) {
			aEditText.imeShow = true;
			

			int textcolor 	= aEditText.textcolor;
			int textbackcolor 	= aEditText.textbackcolor;
			int textSize 	= aEditText.textSize;
			int x 	= aEditText.x;
			int y 	= aEditText.y;
			int w 	= aEditText.w;
			int h 	= aEditText.h;
			
			// Defaults override the record: black on white, size 0, and a 100-high strip inset 100
			// from each side. A 1280-wide display gives w = 1080.
			if (aEditText.useDefault) {
				textcolor 		= 0xFF000000;
				textbackcolor 	= 0xFFFFFFFF;
				textSize 		= 0;
				
				x 	= 100;
				y 	= 0;
				w 	= Platform.displayWidth - 200;
				h 	= 100;
			}
			NDKMIDlet.display.getInput2(aEditText.editType, aEditText.text, 
					new Display.TextInputListener(){
				public void onTextInputEnd(String str) {
					// A maxLength of 0 or less means no limit. With maxLength 10, a 14-character
					// entry keeps its first 10 characters.
					if (aEditText.maxLength > 0 && str.length() > aEditText.maxLength) {
						aEditText.text = str.substring(0, aEditText.maxLength);
					} else {
						aEditText.text = str;
					}
					EditTextProcess.txtfieldFinishInput();
					GlobalVar.pauseUIEvent = false;
					// Clearing imeShow here lets a later focus request open a new input instead of
					// only pushing text.
					aEditText.imeShow = false;
				};
			} , textcolor, textbackcolor, textSize, 
				x, y, w, h);
		} else {
			// Already open: pushes the stored text to the active input instead of opening another.
			NDKMIDlet.display.setText(aEditText.text);
		}
	}
	
	private static void showIme2(final EditTextAttr aEditText) {
		GlobalVar.formBackAction = true;
		GlobalVar.pauseUIEvent = true;
		if (!aEditText.imeShow) {
			aEditText.imeShow = true;
			// The size is written back to the record, so it stays 26 after this call and later
			// uses see the forced value.
			aEditText.textSize = 26;
				
			int textcolor 	= aEditText.textcolor;
			int textbackcolor 	= aEditText.textbackcolor;
			int textSize 	= aEditText.textSize;
			String string	= aEditText.text; 
			// The stored text is cleared while editing and replaced only when the listener
			// receives the result. useDefault is not consulted here.
			aEditText.text = "";
			int x 	= aEditText.x;
			int y 	= aEditText.y;
			int w 	= aEditText.w;
			int h 	= aEditText.h;
			
			NDKMIDlet.display.getInput2(aEditText.editType, string, 
					new Display.TextInputListener(){
				public void onTextInputEnd(String str) {
					if (aEditText.maxLength > 0 && str.length() > aEditText.maxLength) {
						aEditText.text = str.substring(0, aEditText.maxLength);
					} else {
						aEditText.text = str;
					}
					EditTextProcess.txtfieldFinishInput();
					GlobalVar.pauseUIEvent = false;
					aEditText.imeShow = false;
				};
			} , textcolor, textbackcolor, textSize, 
					x, y, w, h);
		} else {
			NDKMIDlet.display.setText(aEditText.text);
		}
	}

}
