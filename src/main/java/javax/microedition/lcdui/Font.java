/*
 * Wraps one anti-aliased Paint; the default font is built at text size 16 on the first request and
 * reused after that.
 */
package javax.microedition.lcdui;

import android.graphics.Paint;
import android.graphics.Typeface;

/**
 * A font is the Paint that carries its typeface and text size.
 */
public class Font {
	private static Font defaultFont;

	private final Paint paint;

	private Font(Typeface typeface, int size) {
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setTypeface(typeface);
		paint.setTextSize(size);
	}

	public static Font getDefaultFont() {
		if (defaultFont == null) {
			defaultFont = new Font(Typeface.DEFAULT, 16);
		}
		return defaultFont;
	}

	public Paint getTypefacePaint() {
		// Returns the same Paint each time, so changes made to it change the font.
		return paint;
	}
}
