/*
 * Draws one string at a time as white text on a black ARGB_8888 bitmap, hands the bitmap's pixels
 * to a native method, and estimates text widths with several per-character rules. createTextBitmap
 * must run first, because it sets the shared static paint, bitmap, canvas and font name that
 * DrawTextBitmap, setFontHeight and the width methods read. The font size is never taken directly:
 * chooseBestPaintFor picks the largest size whose line height fits a requested pixel height. Width
 * results can be adjusted per exact string through charWidthAddition. Private helpers also wrap
 * and cap text into lines for a given area.
 */
package com.tordetix.mango;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.FontMetricsInt;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.Log;

import com.tordetix.android.Platform;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.LinkedList;

public class TextBitmap {
	/**
	 * Extra pixels added at the end of getTextWidth, getTextWidth1 and getTextWidth2, keyed by the
	 * whole measured string; strings without an entry, or with a zero entry, keep their computed
	 * width.
	 */
	public static HashMap<String,Integer> charWidthAddition = new HashMap<String,Integer>();
	
	/**
	 * Tries text sizes 5 to 98 and returns the size just below the first whose line height (bottom
	 * minus top) is larger than height. For example, if size 19 gives 22 px and size 20 gives 23
	 * px, a height of 22 yields size 19.
	 */
	protected static Paint chooseBestPaintFor(String fontName, int height) {
		for (int i = 5; i < 100; i++) {
			Paint paint = newPaint(fontName, i, ALIGNLEFT);
			FontMetricsInt tmpFontMetricsInt = paint.getFontMetricsInt();
			if(tmpFontMetricsInt.bottom - tmpFontMetricsInt.top > height) {
				// Steps back to the previous size, which still fit; if size 5 already exceeds
				// height, the result is size 4.
				i -= 1;
				return newPaint(fontName, i, ALIGNLEFT);
			}
		}
		
		// no size exceeded the height: fall back to the largest tried size
		return newPaint(fontName, 99, ALIGNLEFT);
	}
	
	/**
	 * fontSize is used as a pixel line height for chooseBestPaintFor, not as the text size. This
	 * call replaces the shared paint, bitmap and canvas, so it must come before any drawing or
	 * measuring.
	 */
	public static void createTextBitmap(String fontName, int fontSize, int align, int width, int height) {
		s_fontname = fontName;
		s_curFontSize = fontSize;
		paint = chooseBestPaintFor(fontName, fontSize);
		FontMetricsInt tmpFontMetricsInt = paint.getFontMetricsInt();
		// top is negative (above the baseline), so negating it and adding bottom gives the full
		// line height; for example, top -18 and bottom 5 give 23.
		s_curFontHeight = -tmpFontMetricsInt.top + tmpFontMetricsInt.bottom;
		s_width = width;
		s_height = height;
		bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.BLACK);
		canvas = new Canvas(bitmap);
	}
	
	public static void setFontHeight(int height) {
		paint = chooseBestPaintFor(s_fontname, height);
		FontMetricsInt tmpFontMetricsInt = paint.getFontMetricsInt();
		s_curFontHeight = -tmpFontMetricsInt.top + tmpFontMetricsInt.bottom;
	}
	
	/**
	 * Baseline y equals s_curFontHeight minus bottom, which is -top, so the font's top line sits
	 * at row 0; with top -18 and bottom 5 the text is drawn at y 18. Text wider than the bitmap is
	 * cut off at its right edge.
	 */
	public static void DrawTextBitmap(String word) {
		Paint.FontMetricsInt tmpFontMetricsInt = paint.getFontMetricsInt();
		
		//calc x-axis and y-axis
		
		int x = 0;
		int y = s_curFontHeight - tmpFontMetricsInt.bottom;
		
        // Cleared on every call, so no pixels from the previous word remain.
        bitmap.eraseColor(Color.BLACK);
        
        // A single space is not drawn and leaves the bitmap all black; longer strings are drawn
        // even if they contain spaces.
        if (!" ".equals(word)) {
        	paint.setColor(Color.WHITE);
        	canvas.drawText(word, x, y, paint);
        }
        
        
        // Runs for every word, including the single-space case, so native code always gets the
        // current bitmap.
        initNativeObject(bitmap);
	}

	/**
	 * For a single character, the width comes from the reference glyph 测 if its code is above
	 * 0xff, from half of it minus 5 for a space, or else from the character's own bounds, plus 1.
	 * For longer strings, it takes the whole-string bounds, adds half of 测 minus 4 per space, and
	 * adds 2 per non-space character below 0xff. For example, if 测 is 20 wide, a lone space gives
	 * 20/2-5+1 = 6.
	 */
	public static int getTextWidth(String word) {
		Rect text_rect = new Rect();
		int text_width = 0;
		if (word.length() == 1) {
			if (word.charAt(0) > 0xff) {
				//chinese word or simbol
				paint.getTextBounds("测", 0, 1, text_rect);
		    	text_width = text_rect.width();
			} else if (word.charAt(0) == ' '){
				paint.getTextBounds("测", 0, 1, text_rect);
				text_width = text_rect.width()/2 - 5;
			}
			
			else {
				paint.getTextBounds(word, 0, 1, text_rect);
		    	text_width = text_rect.width();
			}
			
			text_width +=1;
		} else {
			paint.getTextBounds(word, 0, word.length(), text_rect);
			text_width = text_rect.width();
			
			String str_word = word.replace(" ", "");
			paint.getTextBounds("测", 0, 1, text_rect);
			int iSpaceWidth = text_rect.width()/2 - 4;
			text_width += (word.length() - str_word.length())*iSpaceWidth;
			
			for (int i = 0 ; i < str_word.length(); i++) {
				// The character 0xff itself gets no extra 2 here, and the single-character branch
				// does not treat it as wide either.
				if (str_word.charAt(i) < 0xff) {
					text_width += 2;
				}
			}
		}
		int iAddWidth = 0;
		if (charWidthAddition.containsKey(word)) {
			iAddWidth = charWidthAddition.get(word);
		}
		if (iAddWidth != 0) {
			text_width += iAddWidth;
		}
		return text_width;
	}
	
	/**
	 * Starts from the whole string's bounds, which single characters outside the listed classes
	 * keep. Multi-character strings are instead summed per character, and the final result is
	 * rounded up to an even number.
	 */
	public static int getTextWidth1(String word) {
		Rect text_rect = new Rect();
		paint.getTextBounds(word, 0, word.length(), text_rect);
		int text_width = text_rect.width();
		
		if (word.length() == 1) {
			char ch = word.charAt(0);
			
			if (ch >= 0x4e00 && ch < 0x9eaf) {
				paint.getTextBounds("测", 0, 1, text_rect);
				text_width = text_rect.width() + 2;
			} else if (ch == '，' || ch == '。' || ch == '？' || ch == '【' || ch == '】' || ch == '（' || ch == '）' || ch == '！' || ch == '：') {
				//chinese punctuation
				paint.getTextBounds("中", 0, 1, text_rect);
				text_width = text_rect.width();
			} else if ((ch >= 0xac00 && ch < 0xd7af) || 
					(ch >= 0x1100 && ch < 0x11ff) ||
					(ch >= 0x3130 && ch < 0x318f) ||
					(ch >= 0xa960 && ch < 0xa97f) ||
					(ch >= 0xd7b0 && ch < 0xd7ff)) {
				Rect text_rect_word = new Rect();
				paint.getTextBounds(word, 0, 1, text_rect_word);
				paint.getTextBounds("\ubefb", 0, 1, text_rect);
				int iRectWidth = text_rect.width();
				if (iRectWidth < text_rect_word.width())
					iRectWidth = text_rect_word.width();
				text_width = iRectWidth+2;
			} else if (ch == ' ') {
				paint.getTextBounds("测", 0, 1, text_rect);
				text_width = text_rect.width();
			} else if (ch >= '0' && ch <= '9') {
				paint.getTextBounds("8", 0, 1, text_rect);
				text_width = text_rect.width();
			}
		} else {
			// Reference widths are measured once before the loop. Each character in the 0x4e00
			// range then counts hanzi_length+1, which is the width of 测 plus 3. A space counts the
			// full width of 测, and every digit counts the width of "8".
			paint.getTextBounds("测", 0, 1, text_rect);
			int hanzi_length =  text_rect.width() + 2;
			int space_width = text_rect.width();
			paint.getTextBounds("中", 0, 1, text_rect);
			int common_length = text_rect.width();
			paint.getTextBounds("8", 0, 1, text_rect);
			int number_length = text_rect.width();
			
			text_width = 0;
			int iCJKCount = 0;
			for (int i = 0; i < word.length(); i++) {
				char ch = word.charAt(i);
				if (ch >= 0x4e00 && ch < 0x9eaf) {
					text_width += hanzi_length+1;
					
					iCJKCount++;
				} else if (ch == '，' || ch == '。' || ch == '？' || ch == '【' || ch == '】' || ch == '（' || ch == '）' || ch == '！' || ch == '：') {
					text_width += common_length + 1;
				} else if (ch == ' ') {
					text_width += space_width ;
				} else if (ch >= '0' && ch <= '9') {
					text_width += number_length ;
				} else {
					char cha[] = {ch};
					paint.getTextBounds(cha, 0, 1, text_rect);
					text_width += text_rect.width();
				}
			}
			
			// Removes one pixel when at least two characters fall in that range. For example, with
			// 测 at 20 px, "测测" gives 23+23-1 = 45, which the even rounding below raises to 46.
			if (iCJKCount >= 2)
				text_width--;
		}
		
		int iAddWidth = 0;
		if (charWidthAddition.containsKey(word)) {
			iAddWidth = charWidthAddition.get(word);
		}
		if (iAddWidth != 0) {
			text_width += iAddWidth;
		}
		// Java's % gives -1 for odd negatives, so those are also raised, for example -3 to -2.
		if((text_width % 2) != 0) {
			text_width += 1;
		}
		
		return text_width;
	}
	/**
	 * Follows getTextWidth1 with these differences for a single character: the 0x4e00 range adds 1
	 * instead of 2, a space uses the width of "8", other characters use their own first-character
	 * bounds, and results outside 0..150 become 0. The final result is also floored at 0.
	 */
	public static int getTextWidth2(String word) {
		Rect text_rect = new Rect();
		paint.getTextBounds(word, 0, word.length(), text_rect);
		int text_width = text_rect.width();
		
		if (word.length() == 1) {
			char ch = word.charAt(0);
			
			if (ch >= 0x4e00 && ch < 0x9eaf) {
				paint.getTextBounds("测", 0, 1, text_rect);
				text_width = text_rect.width() + 1;
			} else if (ch == '，' || ch == '。' || ch == '？' || ch == '【' || ch == '】' || ch == '（' || ch == '）' || ch == '！' || ch == '：') {
				//chinese punctuation
				paint.getTextBounds("中", 0, 1, text_rect);
				text_width = text_rect.width();
			} else if ((ch >= 0xac00 && ch < 0xd7af) || 
					(ch >= 0x1100 && ch < 0x11ff) ||
					(ch >= 0x3130 && ch < 0x318f) ||
					(ch >= 0xa960 && ch < 0xa97f) ||
					(ch >= 0xd7b0 && ch < 0xd7ff)) {
				Rect text_rect_word = new Rect();
				paint.getTextBounds(word, 0, 1, text_rect_word);
				paint.getTextBounds("\ubefb", 0, 1, text_rect);
				int iRectWidth = text_rect.width();
				if (iRectWidth < text_rect_word.width())
					iRectWidth = text_rect_word.width();
				text_width = iRectWidth+2;
			} else if (ch == ' ') {
				paint.getTextBounds("8", 0, 1, text_rect);
				text_width = text_rect.width();
			} else if (ch >= '0' && ch <= '9') {
				paint.getTextBounds("8", 0, 1, text_rect);
				text_width = text_rect.width();
			} else {
				paint.getTextBounds(word, 0, 1, text_rect);
				text_width = text_rect.width();
			}
			
			// Applies before charWidthAddition and the even rounding, so an addition can still
			// move the result outside this range.
			if (text_width < 0 || text_width > 150) {
				text_width = 0;
			}
		} else {
			paint.getTextBounds("测", 0, 1, text_rect);
			int hanzi_length =  text_rect.width() + 2;
			int space_width = text_rect.width();
			paint.getTextBounds("中", 0, 1, text_rect);
			int common_length = text_rect.width();
			paint.getTextBounds("8", 0, 1, text_rect);
			int number_length = text_rect.width();
			
			text_width = 0;
			int iCJKCount = 0;
			for (int i = 0; i < word.length(); i++) {
				char ch = word.charAt(i);
				if (ch >= 0x4e00 && ch < 0x9eaf) {
					text_width += hanzi_length+1;
					
					iCJKCount++;
				} else if (ch == '，' || ch == '。' || ch == '？' || ch == '【' || ch == '】' || ch == '（' || ch == '）' || ch == '！' || ch == '：') {
					text_width += common_length + 1;
				} else if (ch == ' ') {
					text_width += space_width ;
				} else if (ch >= '0' && ch <= '9') {
					text_width += number_length ;
				} else {
					char cha[] = {ch};
					paint.getTextBounds(cha, 0, 1, text_rect);
					text_width += text_rect.width();
				}
			}
			
			if (iCJKCount >= 2)
				text_width--;
		}
		
		int iAddWidth = 0;
		if (charWidthAddition.containsKey(word)) {
			iAddWidth = charWidthAddition.get(word);
		}
		if (iAddWidth != 0) {
			text_width += iAddWidth;
		}
		if((text_width % 2) != 0) {
			text_width += 1;
		}

		// Stops a negative charWidthAddition entry from producing a negative width.
		if((text_width < 0)) {
			text_width = 0;
		}
		
		return text_width;
	}
	
	/**
	 * Measures only the first character's ink height, not the line height; word must be non-empty.
	 */
	public static int getTextHeight(String word) {
		Rect text_rect = new Rect();
		paint.getTextBounds(word, 0, 1, text_rect);
		return text_rect.height();
	}

	/**
	 * The bottom-minus-top line height set by the last createTextBitmap or setFontHeight.
	 */
	public static int getFontHeight() {
		return s_curFontHeight;
	}
	
	/**
	 * Builds its own paint with fontSize as the real text size, leaving the shared paint
	 * untouched. The base width is only the first character's bounds, and the result is returned
	 * as the text "width,height".
	 */
	public static String getTextSizeWithFont(String word, String fontName, int fontSize) {
		Paint paint = newPaint(fontName, fontSize, ALIGNLEFT);
		Rect text_rect = new Rect();
		paint.getTextBounds(word, 0, 1, text_rect);
		
		int iTextWidth = text_rect.width();
		String strReplace = word.replaceAll(" ", "");
		if (strReplace.length() != word.length()) {//has space
			paint.getTextBounds("测", 0, 1, text_rect);
			int iSpaceWidth = text_rect.width()/2 - 4;
			iTextWidth += (word.length() - strReplace.length())*iSpaceWidth;
		}
		
		String strReplaceEng1 = word.replace("1", "");
		if (strReplaceEng1.length() != word.length()) {//has 1
			// Adds 2 px for each "1" in word.
			iTextWidth += 2 * (word.length() - strReplaceEng1.length());
		}
		
		// The height comes from the last bounds measured: 测 when word has a space, otherwise its
		// first character.
		return iTextWidth + "," + text_rect.height();
	}
	
	private static final int ALIGNLEFT = 49; // '1'
	private static final int ALIGNRIGHT = 50; // '2'
	private static final int ALIGNCENTER = 51; // '3'
	private static Bitmap bitmap;
	private static int s_height;
	private static int s_width;
	private static String s_fontname;
	private static int s_curFontSize;
	private static int s_curFontHeight;
	private static Canvas canvas ;
	private static Paint paint ;
	private static TextProperty textProperty;

	/**
	 * Receives the bitmap's width, height and four bytes per pixel, as filled by getPixels.
	 */
	private static native void nativeInitBitmapDC(int width, int height, byte data[]);
	
	/**
	 * Returns the x anchor for a paint aligned the same way: 0 for left, the full width for right
	 * (the text's right edge), half the width for center, and 0 for unknown codes.
	 */
	private static int computeX(Paint paint, String text, int destAreaWidth, int align) {
		int displayX = 0;

		switch (align) {
		case ALIGNLEFT:
			displayX = 0;
			break;
		case ALIGNRIGHT:
			displayX = destAreaWidth;
			break;
		case ALIGNCENTER:
			
			displayX = destAreaWidth / 2;
			break;
		default:
			displayX = 0;
			break;
		}
		return displayX;
	}

	/**
	 * A width of 0 means no wrapping, so maxWidth is the widest measured line; otherwise it is
	 * simply the area width. Line height here is descent minus ascent, which is tighter than the
	 * top-to-bottom height used elsewhere.
	 */
	private static TextProperty computeTextProperty(String text, Paint paint, int destAreaWidth, int destAreaHeight) {
		int maxWidth = 0;
		FontMetricsInt tmpFontMetricsInt = paint.getFontMetricsInt();
		int heightPerLine = (int) Math.ceil(tmpFontMetricsInt.descent - tmpFontMetricsInt.ascent);
		String[] lines = splitString(text, destAreaHeight, destAreaWidth, paint);
		if (destAreaWidth == 0) {
			for (String line : lines) {
				int currentLineWidth = (int) Math.ceil(paint.measureText(line, 0, line.length()));
				if (currentLineWidth > maxWidth) {
					maxWidth = currentLineWidth;
				}
			}
		} else {
			maxWidth = destAreaWidth;
		}
		return new TextProperty(maxWidth, heightPerLine, lines);
	}

	/**
	 * Splits on newlines, wraps lines wider than destAreaWidth, and caps the count at
	 * destAreaHeight / heightPerLine; for example, a height of 50 with 22 px lines allows 2 lines.
	 * In the wrapping branch a cap of 0 means no limit. Without a width, a nonzero height smaller
	 * than one line yields an empty array.
	 */
	private static String[] splitString(String text, int destAreaHeight, int destAreaWidth, Paint paint) {
		String[] lines = text.split("\\n");
		FontMetricsInt tmpFontMetricsInt = paint.getFontMetricsInt();
		int heightPerLine = (int) Math.ceil(tmpFontMetricsInt.descent - tmpFontMetricsInt.ascent);
		int maxLineCount = destAreaHeight / heightPerLine;

		if (destAreaWidth != 0) {
			LinkedList<String> linesList = new LinkedList<String>();
			for (String tmp : lines) {
				int lineWidth = (int) Math.ceil(paint.measureText(tmp));
				if (lineWidth > destAreaWidth) {
					LinkedList<String> extraLines = divideStringWithMaxWidth(paint, tmp, destAreaWidth);
					linesList.addAll(extraLines);
				} else {
					linesList.add(tmp);
				}
				// One wrapped line can add several lines at once and overshoot the cap, so the
				// loop below trims the extra lines from the end.
				if ((maxLineCount > 0) && (linesList.size() >= maxLineCount)) {
					break;
				}
			}
			if ((maxLineCount > 0) && (linesList.size() > maxLineCount)) {
				while (linesList.size() > maxLineCount) {
					linesList.removeLast();
				}
			}
			lines = new String[linesList.size()];
			linesList.toArray(lines);
		} else if ((destAreaHeight != 0) && (lines.length > maxLineCount)) {
			LinkedList<String> tmpList = new LinkedList<String>();
			for (int i = 0; i < maxLineCount; i++) {
				tmpList.add(lines[i]);
			}
			lines = new String[tmpList.size()];
			tmpList.toArray(lines);
		} else {
			return lines;
		}
		return lines;
	}

	/**
	 * Greedy wrap that grows [start, end) until the measured width reaches destWidth. It then
	 * breaks at the last space after start, else before the overflowing character, else exactly at
	 * end when the width equals destWidth or one character alone is wider.
	 */
	private static LinkedList<String> divideStringWithMaxWidth(Paint paint, String source, int destWidth) {
		int sourceLength = source.length();
		LinkedList<String> result = new LinkedList<String>();
		int start = 0;
		for (int end = 1; end <= sourceLength; end++) {
			int subLineNewWidth = (int) Math.ceil(paint.measureText(source, start, end));
			if (subLineNewWidth >= destWidth) {
				String tmp = source.substring(0, end);
				int lastSpaceIndexInTmp = tmp.lastIndexOf(" ");
				// only break at a space inside the current line
				if (lastSpaceIndexInTmp > start) {
					String lastText = source.substring(start, lastSpaceIndexInTmp);
					result.add(lastText);
					// start moves onto the space, so the next line begins with it. The loop's
					// end++ then resumes measuring one character past the space.
					start = lastSpaceIndexInTmp;
					end = lastSpaceIndexInTmp;
				} else if (subLineNewWidth > destWidth && end - 1 > start) {
					String lastText = source.substring(start, end - 1);
					result.add(lastText);
					start = end - 1;
					// The overflowing character is carried over, and after end++ the next pass
					// measures it as the start of a new line.
					end = end - 1;
				} else {
					String lastText = source.substring(start, end);
					result.add(lastText);
					start = end;
				}
			}
		}
		// Adds the unbroken tail; an empty source produces an empty list.
		if (start < sourceLength) {
			String lastText = source.substring(start);
			result.add(lastText);
		}
		return result;
	}

	/**
	 * A name ending in ".ttf" is loaded from the app assets through Platform.mainActivity and
	 * falls back to the default typeface if loading throws. A null name uses the default typeface,
	 * and any other name is looked up as a family. Every paint is white and anti-aliased.
	 */
	private static Paint newPaint(String fontName, int fontSize, int align) {
		Paint ret = new Paint();
		ret.setColor(Color.WHITE);
		ret.setTextSize(fontSize);
		ret.setAntiAlias(true);
		if ((fontName != null) && fontName.endsWith(".ttf")) {
			try {
				AssetManager am = Platform.mainActivity.getAssets();
				Typeface tf = Typeface.createFromAsset(am, fontName);
				ret.setTypeface(tf);
			} catch (Exception e) {
			      Log.e("TextBitmap", "error to create ttf type face: " + fontName);
			      ret.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
			}
		} else if (fontName == null) {
			ret.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
		} else {
			ret.setTypeface(Typeface.create(fontName, Typeface.NORMAL));
		}

		switch (align) {
		case ALIGNLEFT:
			ret.setTextAlign(Align.LEFT);
			break;
		case ALIGNRIGHT:
			ret.setTextAlign(Align.RIGHT);
			break;
		case ALIGNCENTER:
			ret.setTextAlign(Align.CENTER);
			break;
		default:
			ret.setTextAlign(Align.LEFT);
			break;
		}
		return ret;
	}

	/**
	 * Returns " " for an empty string and puts a space at the start of each empty line. For
	 * example, "a\n\nb" becomes "a\n \nb" and "\nx" becomes " \nx", while a trailing newline gets
	 * no space.
	 */
	private static String refactorString(String src) {
		if (src.compareTo("") == 0) {
			return " ";
		}
		StringBuilder builder = new StringBuilder(src);
		int i = 0;
		for (int j = builder.indexOf("\n"); j != -1; j = builder.indexOf("\n", i)) {
			if (((j != 0) && (builder.charAt(j - 1) != '\n'))) {
				i = j + 1;
			} else {
				builder.insert(i, " ");
				i = j + 2;
			}
			if (i > builder.length() || j == builder.length()) {
				break;
			}
		}
		return builder.toString();
	}

	private static void initNativeObject(Bitmap bitmap) {
		byte[] data = getPixels(bitmap);
		// A null bitmap skips the native call.
		if (data == null) {
			return;
		}
		nativeInitBitmapDC(bitmap.getWidth(), bitmap.getHeight(), data);
	}

	private static byte[] getPixels(Bitmap bitmap) {
		if (bitmap != null) {
			// Four bytes per pixel, matching ARGB_8888; the array holds width times height times 4
			// bytes.
			byte[] pixels = new byte[bitmap.getWidth() * bitmap.getHeight() * 4];
			ByteBuffer buf = ByteBuffer.wrap(pixels);
			buf.order(ByteOrder.nativeOrder());
			bitmap.copyPixelsToBuffer(buf);
			return pixels;
		}
		return null;
	}

	/**
	 * Result of computeTextProperty; totalHeight is heightPerLine times the line count, for
	 * example 22 × 3 = 66.
	 */
	private static class TextProperty {
		int heightPerLine;
		int maxWidth;
		String[] lines;
		int totalHeight;

		TextProperty(int maxWidth, int heightPerLine, String[] lines) {
			this.maxWidth = maxWidth;
			this.heightPerLine = heightPerLine;
			this.totalHeight = (heightPerLine * lines.length);
			this.lines = lines;
		}
	}
}
