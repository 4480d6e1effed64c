/*
 * Holds the texture coordinates of rectangular areas of one GL texture, both as pixel rectangles
 * and as twelve precomputed coordinate values per area. defineArea appends an area and returns its
 * index; getAreaParam copies that area's coordinates into a caller's array, mirrored according to
 * a flip code. The coordinates are stored as raw float bits in int arrays, so callers must read
 * them back as floats. clear only resets the count, so indices restart at 0 and the old slots get
 * overwritten.
 */
package com.tordetix.android.opengl;

public class GLTextureWrapper {

	protected GLTexture texture;
	/**
	 * Twelve ints per area: the float bits of the six (u, v) vertices of two triangles, in the
	 * order (x1,y1) (x2,y1) (x1,y2) (x2,y1) (x1,y2) (x2,y2).
	 */
	protected int[] subImagePos;
	/**
	 * Four shorts per area: x, y, width and height in pixels, narrowed to 16 bits.
	 */
	protected short[] subImageSize;
	protected int subImageCount = 0;
	
/**
 * capacity sets how many areas fit before the first resize.
 */
public GLTextureWrapper(GLTexture texture, int capacity) {
	this.texture = texture;
	subImagePos = new int[12 * capacity];
	subImageSize = new short[4 * capacity];
}
	
public GLTexture getTexture() {
	return texture;
}

/**
 * Writes twelve ints at offset in the same vertex order as stored; codes 0 and 5 copy as is, and
 * any code outside 0 to 7 writes nothing.
 */
public void getAreaParam(int area, int flip, int[] params, int offset) {
	area *= 12;
	switch (flip) {
	case 0:
	case 5:
		System.arraycopy(subImagePos, area, params, offset, 12);
		break;
	case 1:
	case 4:
		{
			// vertical coordinates swapped
			int x1 = subImagePos[area + 0];
			// Stored index 5 holds the top v and index 1 the bottom v, so exchanging them mirrors
			// the area vertically.
			int y1 = subImagePos[area + 5];
			int x2 = subImagePos[area + 2];
			int y2 = subImagePos[area + 1];
			params[offset++] = x1;
			params[offset++] = y1;
			params[offset++] = x2;
			params[offset++] = y1;
			params[offset++] = x1;
			params[offset++] = y2;
			params[offset++] = x2;
			params[offset++] = y1;
			params[offset++] = x1;
			params[offset++] = y2;
			params[offset++] = x2;
			params[offset++] = y2;
		}
		break;
	case 2:
	case 7:
		{
			// horizontal coordinates swapped
			int x1 = subImagePos[area + 2];
			int y1 = subImagePos[area + 1];
			int x2 = subImagePos[area + 0];
			int y2 = subImagePos[area + 5];
			params[offset++] = x1;
			params[offset++] = y1;
			params[offset++] = x2;
			params[offset++] = y1;
			params[offset++] = x1;
			params[offset++] = y2;
			params[offset++] = x2;
			params[offset++] = y1;
			params[offset++] = x1;
			params[offset++] = y2;
			params[offset++] = x2;
			params[offset++] = y2;
		}
		break;
	case 3:
	case 6:
		{
			// both horizontal and vertical coordinates swapped
			int x1 = subImagePos[area + 2];
			int y1 = subImagePos[area + 5];
			int x2 = subImagePos[area + 0];
			int y2 = subImagePos[area + 1];
			params[offset++] = x1;
			params[offset++] = y1;
			params[offset++] = x2;
			params[offset++] = y1;
			params[offset++] = x1;
			params[offset++] = y2;
			params[offset++] = x2;
			params[offset++] = y1;
			params[offset++] = x1;
			params[offset++] = y2;
			params[offset++] = x2;
			params[offset++] = y2;
		}
		break;
	default:
		break;
	}
}

/**
 * Returns the pixel values as given to defineArea, sign-extended from the short.
 */
public int getAreaX(int area) {
	return subImageSize[area * 4 + 0];
}

public int getAreaY(int area) {
	return subImageSize[area * 4 + 1];
}

public int getAreaWidth(int area) {
	return subImageSize[area * 4 + 2];
}

public int getAreaHeight(int area) {
	return subImageSize[area * 4 + 3];
}

public int getAreaCount() {
	return subImageCount;
}

/**
 * Grows both arrays by about half their current number of areas: a capacity of 4 becomes 6, and a
 * capacity of 0 grows one area at a time.
 */
public int defineArea(int x, int y, int width, int height) {
	// Resize array if necessary
	if (subImageCount >= subImagePos.length / 12) {
		int newLength = subImagePos.length + Math.max(12, subImagePos.length / 24 * 12);
		int[] newArray = new int[newLength];
		System.arraycopy(subImagePos, 0, newArray, 0, subImagePos.length);
		subImagePos = newArray;
		
		short[] newSizeArray = new short[subImageSize.length + Math.max(4, subImageSize.length / 8 * 4)];
		System.arraycopy(subImageSize, 0, newSizeArray, 0, subImageSize.length);
		subImageSize = newSizeArray;
	}
	
	subImageSize[subImageCount * 4 + 0] = (short) x;
	subImageSize[subImageCount * 4 + 1] = (short) y;
	subImageSize[subImageCount * 4 + 2] = (short) width;
	subImageSize[subImageCount * 4 + 3] = (short) height;
	
	// Example with a 1024x1024 texture, x 0, y 0, width 256, height 128: fx1 0, fy1 0.125, fx2
	// 0.25, fy2 0, so y1 is the bottom edge and y2 the top.
	float fx1 = (float) x / texture.width;
	float fy1 = (float) (y + height) / texture.height;
	float fx2 = fx1 + (float) width / texture.width;
	float fy2 = fy1 - (float) height / texture.height;
	
	// The raw bits keep each float exactly, so getAreaParam can copy or swap them as plain ints.
	int ix1 = Float.floatToRawIntBits(fx1);
	int iy1 = Float.floatToRawIntBits(fy1);
	int ix2 = Float.floatToRawIntBits(fx2);
	int iy2 = Float.floatToRawIntBits(fy2);
	
	// Store the positions
	int offset = subImageCount * 12;
	// triangle 1- 
	subImagePos[offset++] = ix1;
	subImagePos[offset++] = iy1;
	subImagePos[offset++] = ix2;
	subImagePos[offset++] = iy1;
	subImagePos[offset++] = ix1;
	subImagePos[offset++] = iy2;
	// triangle 2- 
	subImagePos[offset++] = ix2;
	subImagePos[offset++] = iy1;
	subImagePos[offset++] = ix1;
	subImagePos[offset++] = iy2;
	subImagePos[offset++] = ix2;
	subImagePos[offset++] = iy2;
	
	subImageCount++;	
	// The returned index is the value to pass to getAreaParam and the getArea methods.
	return subImageCount - 1;
}

public void clear() {
	subImageCount = 0;
}
}
