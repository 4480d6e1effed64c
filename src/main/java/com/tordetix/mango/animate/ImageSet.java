/*
 * Holds a set of drawable frames, backed either by a PipImage or by one Image cut into a grid of
 * tiles. For the tile case, each frame's rectangle is packed into one long in tileRects.
 * bindTexture must run before drawFrame, because it uploads the image as a GL texture and then
 * drops the Image. The pipImg path forwards drawing, sizes and texture calls to PipImage.
 */
package com.tordetix.mango.animate;

import com.tordetix.android.opengl.GLBitmap;
import com.tordetix.android.opengl.GLGraphics;
import com.tordetix.android.opengl.GLTextureManager;
import com.tordetix.android.opengl.GLTextureWrapper;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ImageSet {
	
	public Image [] img;
	protected int tileNum;
	protected long [] tileRects;
	private GLTextureWrapper texture;
	
	public PipImage pipImg;
	
	protected ImageSet(){}
	
	/**
	 * The first bytes are checked for the PNG signature or the JPEG start marker, and such data
	 * becomes a single whole-image frame. Any other data is parsed as a PipImage.
	 */
	public ImageSet(byte [] data) throws IOException{
		// PNG 或 JPEG 数据直接作为单帧图片处理
		if( (data[0] == (byte)0x89 && data[1] == (byte)'P'
					 && data[2] == (byte)'N' && data[3] == (byte)'G')
				|| (data[0] == (byte)0xFF && data[1] == (byte)0xD8 &&
					data[2] == (byte)0xFF) ){
			Image img = Image.createImage(data, 0, data.length);
		
			initSimpleFrameSet(img, img.getWidth(), img.getHeight(), 1, 1);
		}else{
			pipImg = new PipImage(new ByteArrayInputStream(data)); 
		}
	}

	/**
	 * Splits the image into ln rows by cn columns of cw×ch tiles, in row-major order. Each long
	 * packs x in bits 48-63, y in 32-47, w in 16-31 and h in 0-15. For example, with cn=3 and
	 * 16×20 tiles, i=4 gives x=16 and y=20.
	 */
	public void initSimpleFrameSet(Image img, int cw, int ch, int ln, int cn){
		this.img = new Image[1];
		this.img[0] = img;
		tileNum = ln * cn;
		
		tileRects = new long[tileNum];
		
		long w = cw;
		long h = ch;
		
		for(int i = 0;i < tileNum; i++){
			long x = (i % cn) * w;
			long y = (i / cn) * h;
			
			tileRects[i] = (x << 48) | (y << 32) | (w << 16) | h; 
		}
	}
	
	public void drawFrame(Graphics g, int aid, int x, int y){
		drawFrame(g, aid, x, y, 0, Graphics.TOP|Graphics.LEFT);
	}
	
	public void drawFrame(Graphics g, int aid, int x, int y, int flip){
		drawFrame(g, aid, x, y, flip, Graphics.TOP|Graphics.LEFT);
	}
	
	public void drawFrame(Graphics g, int aid, int x, int y, int flip, boolean right){
		if(right){
			drawFrame(g, aid, x, y, flip, Graphics.TOP|Graphics.RIGHT);
		}else{
			drawFrame(g, aid, x, y, flip, Graphics.TOP|Graphics.LEFT);
		}
	}
	
	public void drawFrame(Graphics g, int aid, int x, int y, int flip, int anchor){
		drawFrame(g, aid, x, y, -1, -1, flip, anchor);
	}
	
	/**
	 * A w or h of -1 means the tile's own size. Anchor bits shift x and y from the anchor point to
	 * the top-left corner. For flip values of 4 and up, the drawn size is treated as rotated, so h
	 * offsets x and w offsets y.
	 */
	public void drawFrame(Graphics g, int aid, int x, int y, int w, int h, int flip, int anchor){
		if(pipImg != null){
			try {
				pipImg.draw(g, aid, x, y, w, h, flip, anchor);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			long bounds = tileRects[aid];
			
			if(w == -1){
				w = (short)(bounds >> 16);
			}
			
			if(h == -1){
				h = (short)bounds;
			}
			
			if(flip < 4){
				if((anchor & Graphics.HCENTER) > 0){
					x -= w / 2;
				}else if((anchor & Graphics.RIGHT) > 0){
					x -= w;
				}
				
				if((anchor & Graphics.VCENTER) > 0){
					y -= h / 2;
				}else if((anchor & Graphics.BOTTOM) > 0){
					y -= h;
				}
			}else{
				if((anchor & Graphics.HCENTER) > 0){
					x -= h / 2;
				}else if((anchor & Graphics.RIGHT) > 0){
					x -= h;
				}
				
				if((anchor & Graphics.VCENTER) > 0){
					y -= w / 2;
				}else if((anchor & Graphics.BOTTOM) > 0){
					y -= w;
				}
			}
					
			((GLGraphics)g).drawTexture(texture, aid, flip, x, y, w, h);
		}
	}
	
	public int getFrameCount(){
		return pipImg != null ? pipImg.getFrameCount() : tileNum;
	}
	
	public int getBlockCount(){
		return pipImg != null ? pipImg.getBlockCount() : 0;
	}
	
	public int getFrameWidth(int aid){
		if(aid < 0)return 0;
		
		return pipImg != null ? pipImg.getWidth(aid) : (int)((tileRects[aid] >> 16) & 0xFFFF);
	}
	
	public int getFrameHeight(int aid){
		if(aid < 0)return 0;
		
		return pipImg != null ? pipImg.getHeight(aid) : (int)((tileRects[aid]) & 0xFFFF);
	}

	/**
	 * Registers every Image as one dynamic texture and defines one area per tile. offsets is read
	 * after the call, and each row gives the x,y shift added for its image. A second call returns
	 * early once texture is set.
	 */
	public void bindTexture(String key, String group) {
		if(pipImg != null){
			pipImg.bindTexture(key, group);
			
			return;
		}
		
		if(texture != null)return;
		
		int [][] offsets = new int[img.length][];
		
		GLBitmap [] bitmaps = new GLBitmap[img.length];
		
		for(int i = 0;i < img.length;i++){
			bitmaps[i] = new GLBitmap(img[i].getBitmap(), new byte[0], true);
		}
		
		texture = new GLTextureWrapper(GLTextureManager.registerDynamicImage(key, group, bitmaps, offsets), tileRects.length);
		
		for(int i = 0;i < tileRects.length;i++){
			long rect = tileRects[i];
			short x = (short)(rect >> 48);
			
			// The top two bits of the stored x choose the image row in offsets, and the low 14
			// bits are the x within it. Tiles from initSimpleFrameSet have p 0 while x stays below
			// 16384.
			int p = (x >> 14) & 3;
			
			texture.defineArea((x&0x3FFF) + offsets[p][0], (short)(rect>>32) + offsets[p][1],
							   (short)(rect>>16), (short)(rect));
		}
		
		// After upload the Image is dropped, so later drawing goes only through the texture.
		img = null;
	}
	
	public GLTextureWrapper getTexture(){
		return pipImg != null ? pipImg.getTexture() : texture;
	}
}
