/*
 * Tests how GLFontTexture caches drawn strings: glyphs are rendered into bitmaps that wait in
 * pendingBitmap until GLGraphics.apply binds the texture and uploads them. Each string's vertex
 * batch is kept in bufferSearchTable for reuse. Every test starts from a cleared texture manager,
 * a 480×800 screen and a 16 px default font, and replays draws into a RecordingGL10 to check the
 * GL calls.
 */
package com.tordetix.android.opengl;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Typeface;

import com.tordetix.stubs.RecordingGL10;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.lcdui.Graphics;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GLFontTextureTest {

	GLGraphics g;
	GLFontTexture font;

	@Before
	public void fresh() {
		GLTextureManager.init(RuntimeEnvironment.getApplication());
		GLTextureManager.clear();
		GLGraphics.screenWidth = 480;
		GLGraphics.screenHeight = 800;
		g = new GLGraphics();
		font = GLTextureManager.registerFont(Typeface.DEFAULT, 16);
	}

	static boolean inked(Bitmap glyph) {
		// A glyph counts as inked if it differs from a blank bitmap of the same size and config.
		return !glyph.sameAs(Bitmap.createBitmap(glyph.getWidth(), glyph.getHeight(), glyph.getConfig()));
	}

	@Test
	public void drawStringRendersGlyphsUploadsThemOnBindAndReusesTheBatch() {
		g.setColor(0x0000ff);
		g.drawString("Hi", 10, 20, 0);
		assertEquals(2, font.pendingBitmap.size());
		assertTrue(inked(font.pendingBitmap.get(0)) && inked(font.pendingBitmap.get(1)));
		RecordingGL10 rec = new RecordingGL10();
		g.apply(rec.gl());
		assertTrue(font.pendingBitmap.isEmpty());
		// Argument 3 of glTexImage2D is the width, 512 for the registered font's texture.
		assertEquals(512, rec.calls("glTexImage2D").get(0).args[3]);
		// Two glyphs at six vertices each give 12 vertices in one GL_TRIANGLES draw.
		assertArrayEquals(new Object[] { GL10.GL_TRIANGLES, 0, 12 }, rec.calls("glDrawArrays").get(0).args);
		// 0x0000ff becomes blue with full alpha.
		assertArrayEquals(new Object[] { 0f, 0f, 1f, 1f }, rec.calls("glColor4f").get(1).args);

		GLPaint.AtomicPaint cached = font.bufferSearchTable.get("Hi").paint;
		g.drawString("Hi", 50, 70, 0);
		rec = new RecordingGL10();
		g.apply(rec.gl());
		assertEquals(1, font.bufferSearchTable.size());
		assertSame(cached.vertexPointer.buffer, rec.calls("glVertexPointer").get(1).args[3]);
		// The reused batch is moved by translation: from (10, 20) to (50, 70) is 40 across and 50
		// down, negative because GL's y runs upward.
		assertEquals(40f, rec.calls("glTranslatef").get(1).args[0]);
		assertEquals(-50f, rec.calls("glTranslatef").get(1).args[1]);
		// a destroyed texture takes its glyphs along
		font.destroy(rec.gl());
		g.drawString("Hi", 0, 0, 0);
		assertEquals(2, font.pendingBitmap.size());
	}

	@Test
	public void anchorsPlaceTheString() {
		int width = font.stringWidth("R", 16), height = font.getFontHeight(16);
		g.drawString("R", 100, 100, Graphics.RIGHT | Graphics.BOTTOM);
		// RIGHT | BOTTOM puts the string's far corner at x, y, so the reference point is 100 minus
		// the width and the height.
		assertEquals(100 - width, font.bufferSearchTable.get("R").refx);
		assertEquals(100 - height, font.bufferSearchTable.get("R").refy);
		g.drawString("C", 100, 100, Graphics.HCENTER | Graphics.VCENTER);
		assertEquals(100 - font.stringWidth("C", 16) / 2, font.bufferSearchTable.get("C").refx);
		assertEquals(100 - height / 2, font.bufferSearchTable.get("C").refy);
		try {
			// BASELINE is refused with IllegalArgumentException.
			g.drawString("B", 100, 100, Graphics.LEFT | Graphics.BASELINE);
			fail();
		} catch (IllegalArgumentException expected) {
		}
		// a string wholly outside the clip is not drawn
		g.setClip(0, 0, 50, 50);
		g.drawString("X", 100, 100, 0);
		assertNull(font.bufferSearchTable.get("X"));
	}

	@Test
	public void draw3DStringDrawsAnOutlineInTheShadowColour() {
		int width = font.stringWidth("3D", 16);
		g.draw3DString("3D", 100, 50, Graphics.RIGHT | Graphics.TOP, 0x00ff00);
		GLFontTexture.DrawTextBufferNode node = font.bufferSearchTable.get("3D");
		// The outline adds 2 to the width and the text sits 1 px in from it, so refx is 100 −
		// width − 2 + 1 and refy 50 + 1.
		assertEquals(100 - width - 2 + 1, node.refx);
		assertEquals(51, node.refy);
		// 2 chars, each drawn 8 times for the outline, at 6 vertices a glyph.
		assertEquals(2 * 8 * 6, node.backgroundPaint.count);
		RecordingGL10 rec = new RecordingGL10();
		g.apply(rec.gl());
		// The outline is drawn first in the shadow colour, then the text in white with its 12
		// vertices.
		assertArrayEquals(new Object[] { 0f, 1f, 0f, 1f }, rec.calls("glColor4f").get(1).args);
		assertArrayEquals(new Object[] { 1f, 1f, 1f, 1f }, rec.calls("glColor4f").get(2).args);
		assertEquals(12, rec.calls("glDrawArrays").get(1).args[2]);
	}

	@Test
	public void aFullGlyphTextureStartsOver() {
		GLFontTexture probe = new GLFontTexture(Typeface.DEFAULT, 16, 512, 512, 1f);
		// Measured on a full-size texture so the small one can be sized to exactly W plus A across
		// and one line high.
		int w = (int) probe.fontPaint.measureText("W");
		// one row: "WI" leaves no room for A, so "WA" starts over
		GLFontTexture small = new GLFontTexture(Typeface.DEFAULT, 16, w + (int) probe.fontPaint.measureText("A"),
				probe.lineHeight, 1f);
		small.drawString(g, "WI", 0, 0, -1, 16);
		// The wipe drops "WI" from the table and leaves only W and A pending.
		small.drawString(g, "WA", 7, 9, -1, 16);
		assertNull(small.bufferSearchTable.get("WI"));
		assertEquals(2, small.pendingBitmap.size());
		// built again from its first char
		short[] vertices = new short[14];
		small.bufferSearchTable.get("WA").paint.vertexPointer.buffer.duplicate().get(vertices);
		// Shorts come in x, y pairs, six vertices a glyph, so index 0 is the first x at 7 and
		// index 12 the second glyph's first x at 7 + w.
		assertEquals(7, vertices[0]);
		assertEquals(7 + w, vertices[12]);
		assertEquals(2 * 6, small.bufferSearchTable.get("WA").paint.count);
	}
}
