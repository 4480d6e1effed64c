package com.tordetix.android.opengl;

import android.opengl.GLUtils;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

/**
 * A texture that sub-images are packed into and released from. Free space is a list of
 * rectangles: an image takes the first that fits, and what is left to its right and below stays
 * free. Pending sub-images are uploaded on bind.
 */
public class GLMutableTexture extends GLTexture {

	protected List<GLBitmap> pendingBitmap = new ArrayList<GLBitmap>();
	protected List<int[]> pendingPos = new ArrayList<int[]>();
	protected List<GLRectangle> freeAreas = new ArrayList<GLRectangle>();
	protected List<GLRectangle> usedAreas = new ArrayList<GLRectangle>();
	protected boolean smoothScale = true;

	public GLMutableTexture(int width, int height) {
		this.width = width;
		this.height = height;
		reinit();
	}

	public void setSmoothScale(boolean smoothScale) {
		this.smoothScale = smoothScale;
	}

	/**
	 * Places every image or none: areas[i] becomes the {x, y} of images[i]. False when they don't
	 * all fit.
	 */
	public synchronized boolean addImage(GLBitmap[] images, int[][] areas) {
		List<GLRectangle> oldFree = new ArrayList<GLRectangle>(freeAreas);
		int used = usedAreas.size();
		for (int i = 0; i < images.length; i++) {
			int w = images[i].bitmap.getWidth();
			int h = images[i].bitmap.getHeight();
			GLRectangle area = null;
			for (GLRectangle free : freeAreas) {
				if (free.width >= w && free.height >= h) {
					area = free;
					break;
				}
			}
			if (area == null) {
				freeAreas = oldFree;
				usedAreas.subList(used, usedAreas.size()).clear();
				return false;
			}
			freeAreas.remove(area);
			freeAreas.add(new GLRectangle(area.x + w, area.y, area.width - w, h));
			freeAreas.add(new GLRectangle(area.x, area.y + h, area.width, area.height - h));
			usedAreas.add(new GLRectangle(area.x, area.y, w, h));
		}
		for (int i = 0; i < images.length; i++) {
			GLRectangle area = usedAreas.get(used + i);
			areas[i] = new int[] { area.x, area.y };
			pendingBitmap.add(images[i]);
			pendingPos.add(areas[i]);
		}
		return true;
	}

	public synchronized void releaseAreas(int[][] areas) {
		for (int[] pos : areas) {
			for (int i = 0; i < usedAreas.size(); i++) {
				GLRectangle area = usedAreas.get(i);
				if (area.x == pos[0] && area.y == pos[1]) {
					freeAreas.add(usedAreas.remove(i));
					break;
				}
			}
		}
		if (usedAreas.isEmpty()) {
			reinit();
		}
	}

	public boolean isEmpty() {
		return usedAreas.isEmpty();
	}

	/**
	 * Empties the texture and keeps its GL name.
	 */
	public synchronized void reinit() {
		usedAreas.clear();
		freeAreas.clear();
		freeAreas.add(new GLRectangle(0, 0, width, height));
		pendingBitmap.clear();
		pendingPos.clear();
	}

	/**
	 * The GL context was lost with the texture: the next bind creates it again.
	 */
	public void reload() {
		if (loaded) {
			loaded = false;
			GLTextureManager.textureCounter--;
		}
	}

	public synchronized void reloadImages(GLBitmap[] images, int[][] areas) {
		for (int i = 0; i < images.length; i++) {
			pendingBitmap.add(images[i]);
			pendingPos.add(areas[i]);
		}
	}

	@Override
	public void destroy(GL10 gl) {
		if (loaded && gl != null) {
			gl.glDeleteTextures(1, new int[] { textureID }, 0);
			loaded = false;
			GLTextureManager.textureCounter--;
		}
		reinit();
	}

	@Override
	public synchronized void bind(GL10 gl) {
		if (!loaded) {
			int[] textureIDs = new int[1];
			gl.glGenTextures(1, textureIDs, 0);
			textureID = textureIDs[0];
			gl.glBindTexture(GL10.GL_TEXTURE_2D, textureID);
			int filter = smoothScale ? GL10.GL_LINEAR : GL10.GL_NEAREST;
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, filter);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, filter);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
			gl.glTexImage2D(GL10.GL_TEXTURE_2D, 0, GL10.GL_RGBA, width, height, 0, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, null);
			loaded = true;
			GLTextureManager.textureCounter++;
		} else {
			gl.glBindTexture(GL10.GL_TEXTURE_2D, textureID);
		}
		for (int i = 0; i < pendingBitmap.size(); i++) {
			GLBitmap image = pendingBitmap.get(i);
			GLUtils.texSubImage2D(GL10.GL_TEXTURE_2D, 0, pendingPos.get(i)[0], pendingPos.get(i)[1], image.bitmap);
			if (image.recyclable) {
				image.bitmap.recycle();
			}
		}
		pendingBitmap.clear();
		pendingPos.clear();
	}
}
