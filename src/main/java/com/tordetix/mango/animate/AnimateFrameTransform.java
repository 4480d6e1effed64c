package com.tordetix.mango.animate;

/**
 * One animation frame's AFTF record. delay is how many ticks the frame stays (a frame without a
 * record, or with delay 0, stays one tick). When transform is set, the whole frame is turned by
 * rotate degrees and scaled by scalex, scaley percent about the point it is drawn at, and its
 * colour is filtered by the ARGB color.
 */
public class AnimateFrameTransform {
	public boolean transform;
	public int speedFactor;
	public int delay;
	public int rotate;
	public int scalex;
	public int scaley;
	public int color;
}
