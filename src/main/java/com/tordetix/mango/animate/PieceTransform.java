package com.tordetix.mango.animate;

/**
 * One frame piece's PTFM record. The piece turns by rotate degrees and scales by scalex, scaley
 * percent about its anchor (anchorx, anchory: a point of the piece's image, from its top left),
 * and its colour is filtered by the ARGB color.
 */
public class PieceTransform {
	public int anchorx;
	public int anchory;
	public int rotate;
	public int scalex;
	public int scaley;
	public int color;
}
