/*
 * Drives GLTextureManager's static API: images are packed into named pools of fixed-size textures,
 * pending bitmaps are uploaded on update, GLGraphics batches draw textured quads, and textures are
 * rebuilt after a context change. RecordingGL10 records each GL call with its arguments, so the
 * tests check what reached GL. Pools, recycled textures and switches live in statics, which is why
 * fresh() resets them and tests put back any flag they flip.
 */
package com.tordetix.android.opengl;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.tordetix.mango.animate.ImageSet;
import com.tordetix.stubs.RecordingGL10;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GLTextureManagerTest {

	/**
	 * The manager and the screen size are static, so this reset keeps one test's registrations
	 * from leaking into the next.
	 */
	@Before
	public void fresh() {
		GLTextureManager.init(RuntimeEnvironment.getApplication());
		GLTextureManager.clear();
		GLGraphics.screenWidth = 480;
		GLGraphics.screenHeight = 800;
	}

	static GLBitmap image(int width, int height) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.RED);
		return new GLBitmap(bitmap, new byte[0], true);
	}

	/**
	 * Six (u, v) pairs, one per vertex of a quad's two triangles, are read from a duplicate so the
	 * recorded buffer's position stays put.
	 */
	static float[] floats(Object buffer) {
		float[] result = new float[12];
		((FloatBuffer) buffer).duplicate().get(result);
		return result;
	}

	/**
	 * Offset counts shorts, so 12 skips one quad's six x, y pairs.
	 */
	static short[] shorts(GLShortBuffer buffer, int offset) {
		return GLGraphicsTest.shorts(buffer.buffer.duplicate().position(offset), 12);
	}

	@Test
	public void imageSetFrameIsPackedUploadedAndDrawn() throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		image(16, 8).bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
		ImageSet set = new ImageSet(png.toByteArray());
		set.bindTexture("ui", "logo");
		assertArrayEquals(new int[] { 0, 0 }, GLTextureManager.getRegisteredPos("ui", "logo")[0]);
		GLMutableTexture texture = (GLMutableTexture) GLTextureManager.getRegisteredTexture("ui", "logo");
		GLGraphics g = new GLGraphics();
		set.drawFrame(g, 0, 30, 40);
		RecordingGL10 rec = new RecordingGL10();
		GLTextureManager.update(rec.gl());
		g.apply(rec.gl());

		assertTrue(texture.pendingBitmap.isEmpty());
		// args[3] is the upload width: the 16 by 8 frame went into a 1024-wide texture.
		assertEquals(1024, rec.calls("glTexImage2D").get(0).args[3]);
		assertArrayEquals(new Object[] { GL10.GL_TRIANGLES, 0, 6 }, rec.calls("glDrawArrays").get(0).args);
		// Screen y is negated for GL: the frame at 30,40 spans x 30 to 46 and y -40 to -48.
		assertArrayEquals(new short[] { 30, -48, 46, -48, 30, -40, 46, -48, 30, -40, 46, -40 },
				GLGraphicsTest.shorts(rec.calls("glVertexPointer").get(0).args[3], 12));
		// Coordinates are frame size over texture size, 16/1024 and 8/1024, with v at its largest
		// on the lower screen edge.
		float u = 16 / 1024f, v = 8 / 1024f;
		assertArrayEquals(new float[] { 0, v, u, v, 0, 0, u, v, 0, 0, u, 0 },
				floats(rec.calls("glTexCoordPointer").get(0).args[3]), 0);
	}

	@Test
	public void flipCodesTurnAndMirrorTheArea() {
		GLTextureWrapper wrapper = new GLTextureWrapper(new GLMutableTexture(64, 64), 1);
		wrapper.defineArea(0, 0, 16, 8);
		GLGraphics g = new GLGraphics();
		// Flip 2 keeps the 16 by 8 outline but swaps u, so .25 (16/64) comes first.
		g.drawTexture(wrapper, 0, 2, 0, 0);
		// Flip 5 turns the area, landing 8 wide and 16 tall.
		g.drawTexture(wrapper, 0, 5, 0, 0);
		g.drawTextureFree(wrapper, 0, 0, 0, 0, 10, 0, 12, 10, -2, 10);
		// Its own colour puts this quad in a second atomic; centred on 100,100 and turned, it
		// spans x 96 to 104 and y 92 to 108.
		g.drawTextureRotate(wrapper, 0, 0, 100, 100, 90, 0xff0000ff);
		// clipped by its turned size: 16 down reaches the clip, 8 does not
		g.setClip(0, 10, 50, 50);
		g.drawTexture(wrapper, 0, 0, 0, 0);
		g.drawTexture(wrapper, 0, 4, 0, 0);
		g.currentPaint.endDraw();

		GLPaint.AtomicPaint quads = g.paints.get(0).atomics.get(0);
		// Three six-vertex quads: both flipped draws and the free one.
		assertEquals(18, quads.count);
		assertArrayEquals(new short[] { 0, -8, 16, -8, 0, 0, 16, -8, 0, 0, 16, 0 }, shorts(quads.vertexPointer, 0));
		assertArrayEquals(new float[] { .25f, .125f, 0, .125f, .25f, 0, 0, .125f, .25f, 0, 0, 0 },
				floats(quads.texturePointer.buffer), 0);
		assertArrayEquals(new short[] { 0, 0, 0, -16, 8, 0, 0, -16, 8, 0, 8, -16 }, shorts(quads.vertexPointer, 12));
		assertArrayEquals(new short[] { -2, -10, 12, -10, 0, 0, 12, -10, 0, 0, 10, 0 }, shorts(quads.vertexPointer, 24));
		GLPaint.AtomicPaint turned = g.paints.get(0).atomics.get(1);
		assertEquals(0xff0000ff, turned.color);
		assertArrayEquals(new short[] { 96, -92, 96, -108, 104, -92, 96, -108, 104, -92, 104, -108 },
				shorts(turned.vertexPointer, 0));
		assertEquals(6, g.paints.get(1).atomics.get(0).count);
	}

	@Test
	public void poolsPackReleaseRecycleAndRefuse() {
		// With 64 by 64 textures, two 32 by 32 images fill the top row and the next one starts at
		// (0,32).
		GLTextureManager.setTextureSize("p", 64, 64);
		int[][] a = new int[2][], b = new int[1][], c = new int[1][], e = new int[1][];
		GLTexture first = GLTextureManager.registerDynamicImage("p", "a", new GLBitmap[] { image(32, 32), image(32, 32) }, a);
		assertSame(first, GLTextureManager.registerDynamicImage("p", "b", new GLBitmap[] { image(32, 32) }, b));
		assertArrayEquals(new int[][] { { 0, 0 }, { 32, 0 } }, a);
		assertArrayEquals(new int[] { 0, 32 }, b[0]);
		// Only a 32 by 32 corner is left, so the 64 by 64 image opens a second texture.
		GLTexture second = GLTextureManager.registerDynamicImage("p", "c", new GLBitmap[] { image(64, 64) }, c);
		assertNotSame(first, second);
		GLTextureManager.unregisterDynamicImage("p", "b");
		GLTextureManager.unregisterDynamicImage("p", "a");
		// the emptied texture is recycled and taken again when the head is full
		assertSame(first, GLTextureManager.registerDynamicImage("p", "e", new GLBitmap[] { image(64, 32) }, e));
		assertArrayEquals(new int[] { 0, 0 }, e[0]);
		try {
			// An image larger than the pool's texture size is refused.
			GLTextureManager.registerDynamicImage("p", "big", new GLBitmap[] { image(128, 128) }, new int[1][]);
			fail();
		} catch (IllegalArgumentException expected) {
		}
		GLTextureManager.clearDynamicPool("p");
		assertFalse(GLTextureManager.isRegisteredImage("p", "c"));
		assertTrue(GLTextureManager.recycledTexture.contains(second) && ((GLMutableTexture) second).isEmpty());

		GLTextureManager.setNonSmoothPool("q", false);
		// A non-smooth pool binds with GL_NEAREST; the argument is compared as a float because
		// glTexParameterf takes one.
		GLTexture sharp = GLTextureManager.registerDynamicImage("q", "n", new GLBitmap[] { image(8, 8) }, new int[1][]);
		RecordingGL10 rec = new RecordingGL10();
		sharp.bind(rec.gl());
		assertEquals((float) GL10.GL_NEAREST, rec.calls("glTexParameterf").get(0).args[2]);
		GLTextureManager.setNonSmoothPool("q", true);
	}

	@Test
	public void contextChangeReloadsFromTheCacheFiles() {
		File files = RuntimeEnvironment.getApplication().getFilesDir();
		Canvas.useSystemGLSurfaceView = true;
		GLTextureManager.registerDynamicImage("p", "red", new GLBitmap[] { image(4, 4) }, new int[1][]);
		assertTrue(new File(files, "red.cache").exists());
		GLTextureManager.update(new RecordingGL10().gl());
		RecordingGL10 second = new RecordingGL10();
		// A context change generates the one texture at once, and its cache file still decodes to
		// red.
		GLTextureManager.onContextChanged(second.gl());
		assertEquals(1, second.calls("glGenTextures").size());
		assertEquals(Color.RED, GLTextureManager.loadTextureFromCache("red")[0].bitmap.getPixel(3, 3));
		GLTextureManager.unregisterDynamicImage("p", "red");
		assertFalse(new File(files, "red.cache").exists());

		// With the switch off no cache file is written, and nothing is generated until the next
		// update.
		Canvas.useSystemGLSurfaceView = false;
		GLTextureManager.registerDynamicImage("p", "blue", new GLBitmap[] { image(4, 4) }, new int[1][]);
		RecordingGL10 third = new RecordingGL10();
		GLTextureManager.onContextChanged(third.gl());
		assertFalse(new File(files, "blue.cache").exists());
		assertTrue(third.calls("glGenTextures").isEmpty());
		GLTextureManager.update(third.gl());
		assertEquals(1, third.calls("glGenTextures").size());
		Canvas.useSystemGLSurfaceView = true;
	}
}
