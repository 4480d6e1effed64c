/*
 * Decodes once in createImage and keeps the Bitmap; the width, the height and getBitmap all read
 * that same bitmap.
 */
package javax.microedition.lcdui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * An immutable image backed by an Android Bitmap.
 */
public class Image {
	private final Bitmap bitmap;

	private Image(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	/**
	 * Decodes PNG or JPEG data. As in MIDP, data that does not decode throws
	 * IllegalArgumentException.
	 */
	public static Image createImage(byte[] imageData, int imageOffset, int imageLength) {
		// Only the imageLength bytes from imageOffset are decoded; BitmapFactory returns null
		// rather than throwing for data it cannot decode, hence the check.
		Bitmap bitmap = BitmapFactory.decodeByteArray(imageData, imageOffset, imageLength);
		if (bitmap == null) {
			throw new IllegalArgumentException();
		}
		return new Image(bitmap);
	}

	public int getWidth() {
		return bitmap.getWidth();
	}

	public int getHeight() {
		return bitmap.getHeight();
	}

	/**
	 * Returns the backing Bitmap itself, not a copy.
	 */
	public Bitmap getBitmap() {
		return bitmap;
	}
}
