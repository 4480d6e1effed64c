/*
 * Parses a whole animation set in one pass of the constructor, in file order, into flat arrays
 * that position tables index, and then draws from them. A caller turns a tick into an animation
 * frame with getAnimateFrame and passes it to drawAnimateFrame. That method walks the frame's
 * packed pieces through selectPiece and draws each one through its ImageSet or GLGraphics. This
 * class's own code never sets animateFrameTransform or pieceTransform; the extensions are built
 * with this set, and while either array is null every entry counts as having no transform.
 * LogoView binds the textures once after loading and then draws on every render.
 */
package com.tordetix.mango.animate;

import com.tordetix.android.opengl.GLGraphics;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Arrays;

import javax.microedition.lcdui.Graphics;

/**
 * An animation set, read from a .ctn file. Layout, big-endian:
 * <pre>
 * short image set count; per set: int length, then that many bytes for ImageSet (PNG, JPEG or
 *       PipImage data)
 * short frame count; per frame: short piece count; per piece: byte imageID, byte flip,
 *       short iframe, short x, short y (the piece's top left from the frame's origin)
 * short animation count; per animation: short frame count; per animation frame: short frame
 * then, to the end: a four-letter tag ("AFTF", "PTFM"), int length, and that many bytes for the
 *       extension whose getTypeID is the tag; blocks with other tags are skipped.
 * </pre>
 * An animation frame (aid) is an index into animateData; animatePos[a] is the first animation
 * frame of animation a and animatePos[a + 1] ends it. framePos does the same for the pieces of
 * each frame in frameData.
 */
public class PipAnimateSet {

	/**
	 * Indexed by a piece's imageID; the constructor builds one per image set record, in file
	 * order.
	 */
	public ImageSet [] imageSets;
	/** The frame each animation frame shows. */
	public int [] animateData;
	/**
	 * Holds the animation count plus one entries, and animatePos[0] is 0; e.g. frame counts 3 and
	 * 2 give {0, 3, 5}.
	 */
	public int [] animatePos;
	/** Each piece packs imageID, flip, iframe, x and y into 8, 8 and three 16-bit fields, high to low. */
	public long [] frameData;
	/**
	 * Same shape as animatePos, but for pieces: piece counts 2, 0 and 4 give {0, 2, 2, 6}, and a
	 * frame with no pieces draws nothing.
	 */
	public int [] framePos;
	/**
	 * Indexed by animation frame (aid), as getDelay and drawAnimateFrame read it; it is null when
	 * the data has no such block, and single entries may be null.
	 */
	public AnimateFrameTransform [] animateFrameTransform;
	/**
	 * Indexed by a piece's position in frameData (pid); a null array or a null entry means the
	 * piece has no transform.
	 */
	public PieceTransform [] pieceTransform;

	/**
	 * Scratch piece that drawAnimateFrame reuses so drawing a frame allocates no piece objects;
	 * each selectPiece call overwrites it.
	 */
	private PipAnimateFramePiece piece = new PipAnimateFramePiece();

	public PipAnimateSet(byte [] data) throws Exception{
		DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));

		// Each image set record is length-prefixed, so the whole record is read before ImageSet
		// sees it.
		imageSets = new ImageSet[dis.readShort()];
		for(int i = 0;i < imageSets.length;i++){
			byte [] img = new byte[dis.readInt()];
			dis.readFully(img);
			imageSets[i] = new ImageSet(img);
		}

		// Has one slot more than the frame count so that framePos[i + 1] can close frame i.
		framePos = new int[dis.readShort() + 1];
		frameData = new long[0];
		for(int i = 0;i < framePos.length - 1;i++){
			framePos[i + 1] = framePos[i] + dis.readShort();
			// frameData grows to the running piece total, so frame i's pieces land from
			// framePos[i] up to framePos[i + 1].
			frameData = Arrays.copyOf(frameData, framePos[i + 1]);
			for(int j = framePos[i];j < framePos[i + 1];j++){
				// imageID and flip are masked to 0 to 255 and each short to 16 bits, so a negative
				// value can't spill sign bits into the higher fields; x = -3 is stored as 0xFFFD,
				// and selectPiece's short cast gives -3 back.
				frameData[j] = (long)(dis.readByte() & 0xFF) << 56 | (long)(dis.readByte() & 0xFF) << 48
						| (long)(dis.readShort() & 0xFFFF) << 32 | (dis.readShort() & 0xFFFFL) << 16 | (dis.readShort() & 0xFFFFL);
			}
		}

		// Built the same way as framePos; each entry of animateData is a frame index.
		animatePos = new int[dis.readShort() + 1];
		animateData = new int[0];
		for(int i = 0;i < animatePos.length - 1;i++){
			animatePos[i + 1] = animatePos[i] + dis.readShort();
			animateData = Arrays.copyOf(animateData, animatePos[i + 1]);
			for(int j = animatePos[i];j < animatePos[i + 1];j++){
				animateData[j] = dis.readShort();
			}
		}

		// Blocks are read until the stream is empty; data cut short inside a block makes readFully
		// throw EOFException.
		PipAnimateSetExtension [] extensions = {new AnimateFrameTransformExtension(this), new PieceTransformExtension(this)};
		byte [] tag = new byte[4];
		while(dis.available() > 0){
			dis.readFully(tag);
			byte [] block = new byte[dis.readInt()];
			dis.readFully(block);
			for(int i = 0;i < extensions.length;i++){
				// The four tag bytes become a string one char per byte (ISO-8859-1) before the
				// compare.
				if(extensions[i].getTypeID().equals(new String(tag, "ISO-8859-1"))){
					extensions[i].fromByteArray(block);
				}
			}
		}
	}

	/**
	 * Registers every image set into the GLTextureManager pool named key, as images key0, key1...
	 */
	public void bindTexture(String key){
		for(int i = 0;i < imageSets.length;i++){
			imageSets[i].bindTexture(key, key + i);
		}
	}

	/**
	 * Decodes frame piece pid into piece; with transform, piece.trans is its PTFM transform.
	 */
	public void selectPiece(int pid, boolean transform, PipAnimateFramePiece piece){
		long data = frameData[pid];
		// The unsigned shift gives imageID 0 to 255, and the masks give flip 0 to 255 and iframe 0
		// to 65535; only x and y are cast back to signed shorts.
		piece.imageID = (int)(data >>> 56);
		piece.flip = (int)(data >> 48) & 0xFF;
		piece.iframe = (int)(data >> 32) & 0xFFFF;
		piece.x = (short)(data >> 16);
		piece.y = (short)data;
		// Without transform, or with no PTFM data, piece.trans is null and the piece draws plain.
		piece.trans = transform && pieceTransform != null ? pieceTransform[pid] : null;
	}

	/**
	 * Gives the ticks animation frame aid lasts: its AFTF delay when that is above zero, else 1,
	 * so every frame lasts at least one tick.
	 */
	private int getDelay(int aid){
		AnimateFrameTransform trans = animateFrameTransform != null ? animateFrameTransform[aid] : null;

		return trans != null && trans.delay > 0 ? trans.delay : 1;
	}

	/**
	 * The animation frame animation shows at tick, counting each frame's delay and looping.
	 */
	public int getAnimateFrame(int animation, int tick){
		// Sums the animation's delays, e.g. delays 2, 1 and 3 give 6; an animation with no frames
		// leaves total at 0, and the modulo then throws ArithmeticException.
		int total = 0;
		for(int i = animatePos[animation];i < animatePos[animation + 1];i++){
			total += getDelay(i);
		}

		// Wraps tick into one loop of the animation; a negative tick keeps a negative remainder,
		// so the loop below stops at once on the first frame.
		tick %= total;
		int aid = animatePos[animation];
		// Subtracts delays until tick goes negative: with delays 2, 1 and 3 and tick 8, the
		// remainder 2 passes the first frame (0 left) and reaches -1 on the second frame, which is
		// returned.
		while((tick -= getDelay(aid)) >= 0){
			aid++;
		}
		return aid;
	}

	/**
	 * Draws animation frame aid with its origin at (x, y). Pieces without a transform are drawn by
	 * their ImageSet; the others are turned and scaled through MathUtil.sin and cos about their
	 * anchor, then about (x, y) by the frame's transform: a piece left upright is drawn stretched
	 * by its ImageSet, a turned one on its four corners (which GLGraphics draws without colour).
	 */
	public void drawAnimateFrame(Graphics g, int aid, int x, int y){
		// The cast needs g to be a GLGraphics; any other Graphics throws ClassCastException.
		GLGraphics gl = (GLGraphics)g;
		AnimateFrameTransform frameTrans = animateFrameTransform != null ? animateFrameTransform[aid] : null;
		// A frame transform whose transform flag is off counts as none, so its colour, rotation
		// and scale are all ignored.
		if(frameTrans != null && !frameTrans.transform){
			frameTrans = null;
		}

		// The caller's filter is saved so that each piece is filtered from it rather than from the
		// previous piece, and it is put back after the loop.
		int filter = gl.getColorFilter();
		int frame = animateData[aid];
		for(int i = framePos[frame];i < framePos[frame + 1];i++){
			selectPiece(i, true, piece);
			ImageSet set = imageSets[piece.imageID];
			PieceTransform trans = piece.trans;

			// -1 is passed for the piece colour or the frame colour when that level has no
			// transform.
			gl.setColorFilter(gl.filterColor(filter, gl.filterColor(trans != null ? trans.color : -1,
					frameTrans != null ? frameTrans.color : -1)));
			// With no transform at either level, ImageSet alone draws the piece at the origin plus
			// its offset.
			if(trans == null && frameTrans == null){
				set.drawFrame(g, piece.iframe, x + piece.x, y + piece.y, piece.flip);
				continue;
			}

			// A quarter-turned piece (flip 4 to 7) is its height across and its width down.
			boolean turned = piece.flip >= 4;
			int w = set.getFrameWidth(piece.iframe), h = set.getFrameHeight(piece.iframe);
			int across = turned ? h : w, down = turned ? w : h;
			int ax = trans != null ? trans.anchorx : 0, ay = trans != null ? trans.anchory : 0;
			// Corners top left, top right, bottom left, bottom right, from the anchor.
			int [] p = {-ax, -ay, across - ax, -ay, -ax, down - ay, across - ax, down - ay};
			// The piece's own rotation and scale act about its anchor, which is (0, 0) in p at
			// this point.
			if(trans != null){
				turn(p, trans.rotate, trans.scalex, trans.scaley, 0, 0);
			}
			// Moves the corners into frame space, e.g. a piece at (5, 5) with anchor (10, 5) puts
			// the anchor at (15, 10).
			turn(p, 0, 100, 100, piece.x + ax, piece.y + ay);
			if(frameTrans != null){
				// The frame's rotation and scale act about the frame origin, after the piece has
				// been placed.
				turn(p, frameTrans.rotate, frameTrans.scalex, frameTrans.scaley, 0, 0);
			}
			// Last, moves everything to the screen point (x, y).
			turn(p, 0, 100, 100, x, y);

			if(p[1] == p[3] && p[0] == p[4]){
				// Not turned (or turned half round, which the negative sizes give): a stretched tile.
				// ImageSet takes a quarter-turned piece's size unturned: its width is the one down.
				int sx = p[2] - p[0], sy = p[5] - p[1];
				set.drawFrame(g, piece.iframe, p[0], p[1], turned ? sy : sx, turned ? sx : sy, piece.flip, Graphics.TOP|Graphics.LEFT);
			}else{
				// The corners go top left, top right, bottom right, bottom left, round the quad
				// rather than in p's row order.
				gl.drawTextureFree(set.getTexture(), piece.iframe, piece.flip, p[0], p[1], p[2], p[3], p[6], p[7], p[4], p[5]);
			}
		}
		// Puts back the filter the caller had.
		gl.setColorFilter(filter);
	}

	/**
	 * Scales each point by scalex, scaley percent, turns it by rotate degrees, then moves it by
	 * (dx, dy).
	 */
	private static void turn(int [] p, int rotate, int scalex, int scaley, int dx, int dy){
		// sin and cos are read once for all four corners, and each rotated coordinate is divided
		// by 10000 after its two products are summed.
		int sin = MathUtil.sin(rotate), cos = MathUtil.cos(rotate);

		for(int i = 0;i < p.length;i += 2){
			// Scaling truncates toward zero before the rotation, e.g. 3 at 150 percent gives 4.
			int px = p[i] * scalex / 100, py = p[i + 1] * scaley / 100;
			p[i] = (px * cos - py * sin) / 10000 + dx;
			p[i + 1] = (px * sin + py * cos) / 10000 + dy;
		}
	}
}
