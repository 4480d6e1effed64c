package com.tordetix.android.opengl;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A sub-image for a GLMutableTexture. data is its encoded file, or empty when only the bitmap is
 * known; with recyclable the bitmap is recycled once uploaded.
 */
public class GLBitmap {

	public Bitmap bitmap;
	public byte[] data;
	public boolean recyclable;

	public GLBitmap(Bitmap bitmap, byte[] data, boolean recyclable) {
		this.bitmap = bitmap;
		this.data = data;
		this.recyclable = recyclable;
	}

	/**
	 * Writes the byte length then the encoded image: data, or the bitmap as PNG when data is
	 * empty.
	 */
	public void save(DataOutputStream dos) throws IOException {
		byte[] bytes = data;
		if (bytes.length == 0) {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
			bytes = bos.toByteArray();
		}
		dos.writeInt(bytes.length);
		dos.write(bytes);
	}

	public static GLBitmap load(DataInputStream dis) throws IOException {
		byte[] bytes = new byte[dis.readInt()];
		dis.readFully(bytes);
		return new GLBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.length), bytes, true);
	}
}
