package com.tordetix.android.opengl;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * A direct float buffer in native order for GL pointers. capIndex is its GLBufferManager size
 * class, -1 when it is not pooled.
 */
public class GLFloatBuffer {

	public FloatBuffer buffer;
	public int capIndex;
	protected boolean recyclable = true;

	public GLFloatBuffer(int size, int capIndex) {
		buffer = ByteBuffer.allocateDirect(size * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		this.capIndex = capIndex;
	}

	public boolean isRecyclable() {
		return recyclable;
	}

	public void setRecyclable(boolean recyclable) {
		this.recyclable = recyclable;
	}

	public void reset() {
		buffer.clear();
	}
}
