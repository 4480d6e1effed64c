package com.tordetix.android.opengl;

/**
 * Integer rectangle for clips: x and y are the top-left corner, right and bottom edges excluded.
 */
public class GLRectangle {

	public int x, y, width, height;

	public GLRectangle(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	/**
	 * This becomes the common part of both. Disjoint rectangles leave a zero width or height.
	 */
	public void intersect(GLRectangle r) {
		int x2 = Math.min(x + width, r.x + r.width);
		int y2 = Math.min(y + height, r.y + r.height);
		x = Math.max(x, r.x);
		y = Math.max(y, r.y);
		width = Math.max(0, x2 - x);
		height = Math.max(0, y2 - y);
	}

	public boolean contains(GLRectangle r) {
		return contains(r.x, r.y, r.width, r.height);
	}

	public boolean contains(int x, int y, int w, int h) {
		return x >= this.x && y >= this.y && x + w <= this.x + width && y + h <= this.y + height;
	}

	public boolean intersects(int x, int y, int w, int h) {
		return x < this.x + width && this.x < x + w && y < this.y + height && this.y < y + h;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof GLRectangle)) {
			return false;
		}
		GLRectangle r = (GLRectangle) o;
		return x == r.x && y == r.y && width == r.width && height == r.height;
	}
}
