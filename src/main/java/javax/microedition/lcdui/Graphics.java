/*
 * Holds only anchor flags and a font, and the font is null until setFont is called.
 */
package javax.microedition.lcdui;

/**
 * MIDP drawing context. Only the anchors and the current font live here; GLGraphics does the
 * drawing.
 */
public class Graphics {
	/**
	 * The anchors are bits combined with |, e.g. TOP|LEFT is 20, as PipAnimateSet passes it.
	 */
	public static final int HCENTER = 1;
	public static final int VCENTER = 2;
	public static final int LEFT = 4;
	public static final int RIGHT = 8;
	public static final int TOP = 16;
	public static final int BOTTOM = 32;
	public static final int BASELINE = 64;

	private Font font;

	public void setFont(Font font) {
		this.font = font;
	}

	public Font getFont() {
		return font;
	}
}
