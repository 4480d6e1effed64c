package com.tordetix.android.opengl;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

/**
 * A direct short buffer in native order for GL pointers. capIndex is its GLBufferManager size
 * class, -1 when it is not pooled.
 */
public class GLShortBuffer {

	public ShortBuffer buffer;
	public int capIndex;
	protected boolean recyclable = true;

	public GLShortBuffer(int size, int capIndex) {
		buffer = ByteBuffer.allocateDirect(size * 2).order(ByteOrder.nativeOrder()).asShortBuffer();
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
