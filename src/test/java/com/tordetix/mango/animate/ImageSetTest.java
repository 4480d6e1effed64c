/*
 * Tests ImageSet with two inputs: a plain PNG or JPEG, read as one frame and no blocks, and a pip
 * image, whose blocks are separate PNGs that frames are cut from. bindTexture registers the images
 * in a pool, sets the wrapper's areas from the registered positions and returns the same wrapper
 * when repeated; DrawRecorder then shows where each anchor puts the frame.
 */
package com.tordetix.mango.animate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap.CompressFormat;

import com.tordetix.android.opengl.GLTextureManager;
import com.tordetix.android.opengl.GLTextureWrapper;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Arrays;

import javax.microedition.lcdui.Graphics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImageSetTest {

	@Test
	public void pngOrJpegIsOneFrameBoundIntoThePoolAndDrawnByAnchor() throws Exception {
		GLTextureManager.init(RuntimeEnvironment.getApplication());
		ImageSet png = new ImageSet(DrawRecorder.image(32, 16, 0xFFFF0000, CompressFormat.PNG));
		ImageSet jpeg = new ImageSet(DrawRecorder.image(8, 6, 0xFF0000FF, CompressFormat.JPEG));
		assertEquals(Arrays.asList(1, 32, 16, 0), Arrays.asList(png.getFrameCount(), png.getFrameWidth(0), png.getFrameHeight(0), png.getBlockCount()));
		assertEquals(Arrays.asList(1, 8, 6), Arrays.asList(jpeg.getFrameCount(), jpeg.getFrameWidth(0), jpeg.getFrameHeight(0)));

		png.bindTexture("sets", "png");
		GLTextureWrapper texture = png.getTexture();
		int[] pos = GLTextureManager.getRegisteredPos("sets", "png")[0];
		assertEquals(Arrays.asList(pos[0], pos[1], 32, 16), Arrays.asList(texture.getAreaX(0), texture.getAreaY(0), texture.getAreaWidth(0), texture.getAreaHeight(0)));
		png.bindTexture("sets", "png");
		assertSame(texture, png.getTexture());

		DrawRecorder g = new DrawRecorder();
		png.drawFrame(g, 0, 100, 100);
		// Centring moves the 32 by 16 frame back by half: 100 − 16, 100 − 8.
		png.drawFrame(g, 0, 100, 100, 0, Graphics.HCENTER | Graphics.VCENTER);
		// With true, flip 2 is placed to end at x: 100 − 32 = 68.
		png.drawFrame(g, 0, 100, 100, 2, true);
		// RIGHT|BOTTOM gives 100 − 32, 100 − 16.
		png.drawFrame(g, 0, 100, 100, 0, Graphics.RIGHT | Graphics.BOTTOM);
		// a quarter-turned flip takes the height across and the width down
		png.drawFrame(g, 0, 100, 100, 5, Graphics.HCENTER | Graphics.BOTTOM);
		// A 10 by 8 size replaces the frame's own and is centred at 100 − 5, 100 − 4.
		png.drawFrame(g, 0, 100, 100, 10, 8, 0, Graphics.HCENTER | Graphics.VCENTER);
		// Recorded sizes stay the area's 32 by 16 even for the turned draw, which sits at 100 − 8,
		// 100 − 32.
		assertEquals(Arrays.asList("tile 0 0 100,100 32x16 ffffffff", "tile 0 0 84,92 32x16 ffffffff", "tile 0 2 68,100 32x16 ffffffff",
				"tile 0 0 68,84 32x16 ffffffff", "tile 0 5 92,68 32x16 ffffffff", "tile 0 0 95,96 10x8 ffffffff"), g.draws);
	}

	@Test
	public void pipImageCutsFramesFromItsBlocks() throws Exception {
		GLTextureManager.init(RuntimeEnvironment.getApplication());
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		// The pip layout: a block count byte, then each block's length and PNG bytes, then a frame
		// count short and, per frame, a block byte and x, y, width, height shorts.
		out.writeByte(2);
		for (byte[] block : new byte[][] { DrawRecorder.image(16, 16, 0xFF00FF00, CompressFormat.PNG), DrawRecorder.image(8, 4, 0xFFFFFF00, CompressFormat.PNG) }) {
			out.writeInt(block.length);
			out.write(block);
		}
		out.writeShort(3);
		// Frames 0 and 1 are two 8 by 8 quarters of block 0; frame 2 is 6 by 4 of block 1.
		for (int[] frame : new int[][] { { 0, 0, 0, 8, 8 }, { 0, 8, 8, 8, 8 }, { 1, 2, 0, 6, 4 } }) {
			out.writeByte(frame[0]);
			for (int i = 1; i < 5; i++) {
				out.writeShort(frame[i]);
			}
		}
		ImageSet set = new ImageSet(bytes.toByteArray());
		assertNotNull(set.pipImg);
		assertEquals(Arrays.asList(3, 2, 6, 4), Arrays.asList(set.getFrameCount(), set.getBlockCount(), set.getFrameWidth(2), set.getFrameHeight(2)));

		set.bindTexture("sets", "pip");
		GLTextureWrapper texture = set.getTexture();
		int[][] pos = GLTextureManager.getRegisteredPos("sets", "pip");
		// Frame areas are block positions plus the frame's offset within its block.
		assertEquals(Arrays.asList(pos[0][0] + 8, pos[0][1] + 8, pos[1][0] + 2, pos[1][1], 6),
				Arrays.asList(texture.getAreaX(1), texture.getAreaY(1), texture.getAreaX(2), texture.getAreaY(2), texture.getAreaWidth(2)));

		DrawRecorder g = new DrawRecorder();
		// Centring the 6 by 4 frame at 10,10 gives 7,8.
		set.drawFrame(g, 2, 10, 10, 1, Graphics.HCENTER | Graphics.VCENTER);
		assertEquals(Arrays.asList("tile 2 1 7,8 6x4 ffffffff"), g.draws);
	}
}
