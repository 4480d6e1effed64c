/*
 * Reads the whole layout in the constructor: it decodes each block into an Image and packs each
 * frame rectangle into tileRects as x, y, width and height in 16-bit fields, high to low. Drawing
 * and sizing are left to the methods inherited from ImageSet. getWidth, getHeight and draw only
 * pass their arguments on to those frame methods.
 */
package com.tordetix.mango.animate;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A multi-frame image: the frames are rectangles cut from up to four blocks (PNG or JPEG images),
 * bound into one texture and drawn as ImageSet draws its own tiles. Layout, big-endian:
 * <pre>
 * byte  block count (1 to 4, so the data never starts like PNG or JPEG)
 *       per block: int length, then that many bytes of PNG or JPEG
 * short frame count
 *       per frame: byte block, short x, short y, short width, short height (inside its block)
 * </pre>
 */
public class PipImage extends ImageSet {

	protected int blockNum;

	public PipImage(InputStream in) throws IOException{
		DataInputStream dis = new DataInputStream(in);

		// The block count sizes img; a block that does not decode makes Image.createImage throw
		// IllegalArgumentException.
		blockNum = dis.readByte();
		img = new Image[blockNum];
		for(int i = 0;i < blockNum;i++){
			byte [] data = new byte[dis.readInt()];
			dis.readFully(data);
			img[i] = Image.createImage(data, 0, data.length);
		}

		// tileNum and tileRects are not declared here, so the inherited frame methods read what
		// this loop fills.
		tileNum = dis.readShort();
		tileRects = new long[tileNum];
		for(int i = 0;i < tileNum;i++){
			// The block goes in the top two bits of x, where bindTexture reads it.
			long block = dis.readByte();
			tileRects[i] = (block << 62) | ((long)dis.readShort() << 48) | ((long)dis.readShort() << 32)
					| ((long)dis.readShort() << 16) | dis.readShort();
		}
	}

	public int getBlockCount(){
		return blockNum;
	}

	public int getWidth(int aid){
		return getFrameWidth(aid);
	}

	public int getHeight(int aid){
		return getFrameHeight(aid);
	}

	public void draw(Graphics g, int aid, int x, int y, int w, int h, int flip, int anchor){
		drawFrame(g, aid, x, y, w, h, flip, anchor);
	}
}
