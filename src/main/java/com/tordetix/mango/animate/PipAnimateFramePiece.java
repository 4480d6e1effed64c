/*
 * Holds one decoded frame piece; drawAnimateFrame reuses a single instance, which selectPiece
 * refills for every piece it draws.
 */
package com.tordetix.mango.animate;

/**
 * One piece of a frame, as PipAnimateSet.selectPiece decodes it: image frame iframe of image set
 * imageID, drawn with its top left at (x, y) from the frame's origin, with the flip ImageSet takes.
 * trans is the piece's PTFM transform, or null.
 */
public class PipAnimateFramePiece {
	public int imageID;
	public int iframe;
	public int x;
	public int y;
	public int flip;
	public PieceTransform trans;
}
