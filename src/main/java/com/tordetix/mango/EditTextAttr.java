package com.tordetix.mango;

/**
 * State of one engine text field, kept and changed by EditTextProcess.
 */
public class EditTextAttr {
	public int editorID;
	/** Bit 2 asks for digits only. */
	public int editType;
	public String text = "";
	public int textcolor;
	public int textbackcolor;
	/** 0 keeps the editor's own size. */
	public int textSize;
	/** Shows the editor at EditTextProcess's default place and colours. */
	public boolean useDefault;
	public boolean imeShow;
	/** 0 or less means no limit. */
	public int maxLength;
	public int x, y, w, h;
}
