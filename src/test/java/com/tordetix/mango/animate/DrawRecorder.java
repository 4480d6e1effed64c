/*
 * Overrides only the two tile draws, so everything else GLGraphics does still runs; each call
 * becomes one line in draws, with px and the filter written as the draw received them. image()
 * gives the encoded bytes an ImageSet is built from.
 */
package com.tordetix.mango.animate;

import android.graphics.Bitmap;

import com.tordetix.android.opengl.GLGraphics;
import com.tordetix.android.opengl.GLTextureWrapper;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/** A GLGraphics that notes the texture draws ImageSet and PipAnimateSet hand it, with the colour filter then. */
class DrawRecorder extends GLGraphics {
	/**
	 * Lines in call order, read by the tests.
	 */
	final List<String> draws = new ArrayList<String>();

	@Override
	public void drawTexture(GLTextureWrapper texture, int slot, int px, int x, int y, int w, int h) {
		draws.add("tile " + slot + " " + px + " " + x + "," + y + " " + w + "x" + h + " " + Integer.toHexString(getColorFilter()));
	}

	@Override
	public void drawTextureFree(GLTextureWrapper texture, int slot, int px, int x0, int y0, int x1, int y1, int x2, int y2, int x3, int y3) {
		draws.add("free " + slot + " " + px + " " + x0 + "," + y0 + " " + x1 + "," + y1 + " " + x2 + "," + y2 + " " + x3 + "," + y3
				+ " " + Integer.toHexString(getColorFilter()));
	}

	/**
	 * A solid image of one colour, encoded in the given format at quality 100.
	 */
	static byte[] image(int w, int h, int color, Bitmap.CompressFormat format) {
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(format, 100, out);
		return out.toByteArray();
	}
}
