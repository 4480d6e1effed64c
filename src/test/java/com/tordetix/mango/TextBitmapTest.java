/*
 * Checks TextBitmap's font fitting, text measuring and drawing against a Paint built the same way
 * in the test. The helpers rebuild the expected size from a line height and measure glyph bounds,
 * so each assertion states a width or height rule in terms of real glyph sizes rather than fixed
 * numbers.
 */
package com.tordetix.mango;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import com.tordetix.EngineLog;
import com.tordetix.android.Activity.XuanYuanActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class TextBitmapTest {

	private static Paint paint(int size) {
		Paint paint = new Paint();
		paint.setTextSize(size);
		paint.setAntiAlias(true);
		paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
		return paint;
	}

	/**
	 * Line height is the font's bottom minus its top.
	 */
	private static int lineHeight(int size) {
		Paint.FontMetricsInt metrics = paint(size).getFontMetricsInt();
		return metrics.bottom - metrics.top;
	}

	/** The text size createTextBitmap should pick for a line height. */
	private static int fittedSize(int height) {
		// Counts up from 5 while the next size still fits, so 5 is returned even when its own line
		// is taller than height.
		int size = 5;
		while (lineHeight(size + 1) <= height) {
			size++;
		}
		return size;
	}

	private static Rect bounds(Paint paint, String text) {
		Rect rect = new Rect();
		paint.getTextBounds(text, 0, text.length(), rect);
		return rect;
	}

	private static int countWhite(Bitmap bitmap) {
		int white = 0;
		for (int x = 0; x < bitmap.getWidth(); x++) {
			for (int y = 0; y < bitmap.getHeight(); y++) {
				white += bitmap.getPixel(x, y) == Color.WHITE ? 1 : 0;
			}
		}
		return white;
	}

	@Test
	public void engineWordIsDrawnWhiteOnBlackAndHandedToTheEngine() throws Exception {
		Robolectric.buildActivity(XuanYuanActivity.class).setup();
		EngineLog log = new EngineLog();
		TextBitmap.createTextBitmap(null, 30, '1', 64, 32);
		TextBitmap.DrawTextBitmap("测W");
		// The bitmap is private and static, so it is read by reflection.
		Field field = TextBitmap.class.getDeclaredField("bitmap");
		field.setAccessible(true);
		Bitmap bitmap = (Bitmap) field.get(null);
		assertTrue(countWhite(bitmap) > 20);
		// Unpainted pixels stay black, as the top-right corner shows.
		assertEquals(Color.BLACK, bitmap.getPixel(63, 0));

		TextBitmap.DrawTextBitmap(" ");
		assertEquals(0, countWhite(bitmap));
		// Each draw reports the bitmap to the engine; 8192 is 64 × 32 × 4.
		assertEquals("[nativeInitBitmapDC 64 32 8192, nativeInitBitmapDC 64 32 8192]", log.lines().toString());

		// A missing .ttf falls back to the default typeface.
		TextBitmap.createTextBitmap("missing.ttf", 30, '1', 64, 32);
		assertEquals(lineHeight(fittedSize(30)), TextBitmap.getFontHeight());
	}

	@Test
	public void sizeIsTheLargestWhoseLineFitsAndWidthsFollowTheirRules() {
		TextBitmap.createTextBitmap(null, 30, '1', 64, 32);
		assertEquals(lineHeight(fittedSize(30)), TextBitmap.getFontHeight());
		TextBitmap.setFontHeight(20);
		assertEquals(lineHeight(fittedSize(20)), TextBitmap.getFontHeight());

		Paint paint = paint(fittedSize(20));
		int hanzi = bounds(paint, "测").width();
		// Every hanzi is measured as the sample 测 plus one, so 中 gets the same width.
		assertEquals(hanzi + 1, TextBitmap.getTextWidth("中"));
		// A space is half a hanzi less 4.
		assertEquals(hanzi / 2 - 4, TextBitmap.getTextWidth(" "));
		assertEquals(bounds(paint, "a b").width() + hanzi / 2 - 4 + 4, TextBitmap.getTextWidth("a b"));

		int twoHanzi = 2 * (hanzi + 3) - 1;
		// getTextWidth1 allows each hanzi 3 extra, drops 1 from the total and rounds up to even.
		assertEquals(twoHanzi + twoHanzi % 2, TextBitmap.getTextWidth1("测试"));
		int eight = bounds(paint, "8").width();
		int spaceAs8 = eight + eight % 2;
		// getTextWidth2 measures a space as an 8, rounded up to even.
		assertEquals(spaceAs8, TextBitmap.getTextWidth2(" "));
		assertEquals(bounds(paint, "测").height(), TextBitmap.getTextHeight("测试"));

		Paint twenty = paint(20);
		// getTextSizeWithFont uses size 20 as given, not fitted, and returns width and height
		// joined by a comma.
		int width = bounds(twenty, "1").width() + bounds(twenty, "测").width() / 2 - 4 + 4;
		assertEquals(width + "," + bounds(twenty, "测").height(), TextBitmap.getTextSizeWithFont("1 1", null, 20));
	}
}
