package com.tordetix.android.opengl;

import javax.microedition.khronos.opengles.GL10;

/**
 * A GL texture: bind creates it on first use (loaded) and uploads what is pending.
 */
public abstract class GLTexture {

	protected int width, height;
	protected int textureID;
	protected boolean loaded;

	public abstract void bind(GL10 gl);

	public abstract void destroy(GL10 gl);

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
