package com.tordetix.android.opengl;

/**
 * Scratch a GLPaint collects one draw's vertices (x, y shorts) and texture coordinates (u, v) in
 * before endDraw copies them into GL buffers. capacity counts triangles; it grows as needed.
 */
public class GLPaintBuffer {

	protected short[] vertices;
	protected float[] texCoords;
	protected int size;

	public GLPaintBuffer(int capacity) {
		vertices = new short[capacity * 6];
		texCoords = new float[capacity * 6];
	}

	protected void ensure(int more) {
		if (size + more > vertices.length) {
			int length = Math.max(size + more, vertices.length * 2);
			short[] newVertices = new short[length];
			System.arraycopy(vertices, 0, newVertices, 0, size);
			vertices = newVertices;
			float[] newTexCoords = new float[length];
			System.arraycopy(texCoords, 0, newTexCoords, 0, size);
			texCoords = newTexCoords;
		}
	}
}
