/*
 * Tests GLGraphics, which records drawing calls into GLPaint batches and replays them on
 * apply(GL10), and GLBufferManager, which pools the vertex buffers those batches use. A batch ends
 * when translation, scale or clip changes after it has drawn something, and each batch is replayed
 * with its own glTranslatef, glScissor and glColor4f. The tests replay into a RecordingGL10 and
 * read back call arguments and vertex buffers, with a 480×800 screen and the old clip mode set
 * before each.
 */
package com.tordetix.android.opengl;

import static org.junit.Assert.*;

import org.robolectric.RobolectricTestRunner;
import com.tordetix.stubs.RecordingGL10;

import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(RobolectricTestRunner.class)
public class GLGraphicsTest {

	@Before
	public void screen() {
		GLGraphics.screenWidth = 480;
		GLGraphics.screenHeight = 800;
		GLGraphics.newClipMode = false;
	}

	/**
	 * Collects argument index of every recorded call of the named method, in call order.
	 */
	static List<Object> args(RecordingGL10 rec, String name, int index) {
		List<Object> found = new ArrayList<Object>();
		for (RecordingGL10.Call call : rec.calls(name)) {
			found.add(call.args[index]);
		}
		return found;
	}

	static short[] shorts(Object buffer, int count) {
		short[] result = new short[count];
		((ShortBuffer) buffer).duplicate().get(result);
		return result;
	}

	@Test
	public void shapesAreReplayedWithTranslationClipAndColour() {
		GLGraphics g = new GLGraphics();
		g.setColorFilter(0xff00ff00);
		g.setColor(0xffff00);
		g.fillRect(10, 20, 30, 5);
		g.drawRect(0, 0, 10, 10);
		g.drawLine(0, 0, 5, 5);
		g.fillRoundRect(0, 0, 40, 40, 4, 4);
		g.drawRoundRect(0, 0, 40, 40, 4, 4);
		g.drawArc(50, 50, 20, 20, 0, 90);
		g.fillArc(50, 50, 20, 20, 0, 90);
		g.fillTriangle(0, 0, 5, 0, 0, 5);
		g.translate(5, 6);
		g.setClip(10, 10, 100, 50);
		g.fillRect(20, 20, 200, 10);
		RecordingGL10 rec = new RecordingGL10();
		g.apply(rec.gl());

		assertArrayEquals(new Object[] { 0, 0, 480, 800 }, rec.calls("glViewport").get(0).args);
		// Shapes of the same mode join one draw: drawRect with drawLine, drawRoundRect with
		// drawArc, fillArc with fillTriangle; the translate and clip start the sixth.
		assertEquals(List.of(GL10.GL_TRIANGLES, GL10.GL_LINES, GL10.GL_TRIANGLES, GL10.GL_LINES, GL10.GL_TRIANGLES,
				GL10.GL_TRIANGLES), args(rec, "glDrawArrays", 0));
		// drawRect's five points and drawLine's two make 4 + 1 segments
		assertEquals(10, args(rec, "glDrawArrays", 2).get(1));
		// fillRect(10, 20, 30, 5) becomes two triangles spanning x 10 to 39 and y −20 to −25, y
		// negated for GL.
		assertArrayEquals(new short[] { 10, -20, 10, -25, 39, -20, 10, -25, 39, -20, 39, -25 },
				shorts(args(rec, "glVertexPointer", 3).get(0), 12));
		// Yellow through the green filter comes out pure green.
		assertArrayEquals(new Object[] { 0f, 1f, 0f, 1f }, rec.calls("glColor4f").get(1).args);
		assertEquals(List.of(0f, 5f), args(rec, "glTranslatef", 0));
		assertEquals(List.of(-0f, -6f), args(rec, "glTranslatef", 1));
		// The clip is not moved by the translation, and GL's scissor counts from the bottom: y =
		// 800 − 10 − 50 = 740.
		assertArrayEquals(new Object[] { 10, 740, 100, 50 }, rec.calls("glScissor").get(0).args);
	}

	@Test
	public void roundShapesApplyAPendingClipTheyReachPast() {
		GLGraphics[] gs = { new GLGraphics(), new GLGraphics(), new GLGraphics() };
		for (GLGraphics g : gs) {
			g.setClip(0, 10, 100, 80);
		}
		// arcs are centred on x, y; a negative arc angle sweeps clockwise
		gs[0].drawArc(10, 20, 40, 40, 180, -90);
		gs[1].fillArc(10, 20, 40, 40, 90, 90);
		assertArrayEquals(gs[1].getArcPoints(40, 40, 90, 90), gs[0].getArcPoints(40, 40, 180, -90));
		// only the middle band lies in the clip, not the corners
		gs[2].fillRoundRect(0, 0, 100, 100, 10, 10);
		for (GLGraphics g : gs) {
			// Each shape reached past the clip, so the clip became part of the open batch.
			assertEquals(new GLRectangle(0, 10, 100, 80), g.currentPaint.getClip());
		}
	}

	@Test
	public void eachFrameStartsInTheColourApplyAssumes() {
		GLGraphics g = new GLGraphics();
		g.setColor(0xff8000);
		g.fillRect(0, 0, 10, 10);
		RecordingGL10 rec = new RecordingGL10();
		g.apply(rec.gl());
		g.clear();
		g.setColor(0, 0, 0, 0);
		g.fillRect(2, 2, 6, 6);
		g.apply(rec.gl());
		List<RecordingGL10.Call> colours = rec.calls("glColor4f");
		assertArrayEquals(new Object[] { 0f, 0f, 0f, 0f }, colours.get(colours.size() - 1).args);
		// After clear the transparent colour is still sent rather than assumed from the last
		// frame, and the two frames make two draws.
		assertEquals(2, rec.calls("glDrawArrays").size());
	}

	@Test
	public void translateScaleAndClipSplitOnlyNonEmptyBatches() {
		GLGraphics g = new GLGraphics();
		g.translate(3, 4);
		g.setScale(2);
		// Translate and scale on an empty batch change it in place.
		assertEquals(1, g.getPaintCount());
		g.fillRect(0, 0, 5, 5);
		// A zero translate changes nothing, so the batch stays; setScale after a draw splits off a
		// new one.
		g.translate(0, 0);
		assertEquals(1, g.getPaintCount());
		g.setScale(1);
		assertEquals(2, g.getPaintCount());
		g.translate(-3, -4);
		g.fillRect(0, 0, 5, 5);
		g.setClip(0, 0, 480, 800);
		assertEquals(800, g.getClipHeight());
		// a clip inside the batch's waits for a draw reaching outside it
		g.setClip(0, 0, 100, 100);
		g.fillRect(10, 10, 5, 5);
		g.fillRect(300, 300, 5, 5);
		// Neither draw crosses the new clip's edge, so the clip stays pending and no batch is
		// split.
		assertEquals(2, g.getPaintCount());
		assertEquals(2, g.getAtomicCount() + (g.currentPaint.drawing ? 1 : 0));
		// Crossing the clip's edge at 100 forces the clip in, starting batch 3.
		g.fillRect(90, 90, 20, 20);
		assertEquals(3, g.getPaintCount());
		assertEquals(new GLRectangle(0, 0, 100, 100), g.currentPaint.getClip());
		g.clipRect(50, 60, 100, 100);
		// clipRect intersects with the current clip: (50, 60, 100, 100) with (0, 0, 100, 100)
		// gives 50, 60, 50, 40.
		assertEquals(new GLRectangle(50, 60, 50, 40), g.clip);

		GLGraphics.newClipMode = true;
		g.setScale(2);
		g.setClip(0, 0, 240, 400);
		// In new clip mode at scale 2, 240×400 covers the whole 480×800 screen, so no clip is
		// kept.
		assertNull(g.clip);
		g.setClip(0, 0, 100, 100);
		g.fillRect(-5, 0, 10, 10);
		RecordingGL10 rec = new RecordingGL10();
		g.apply(rec.gl());
		// Scaled by 2 the 100×100 clip is 200×200 at GL y 800 − 200 = 600.
		assertArrayEquals(new Object[] { 0, 600, 200, 200 }, rec.calls("glScissor").get(1).args);
		// Scissoring is turned off once.
		assertEquals(1, rec.calls("glDisable").stream().filter(c -> c.args[0].equals(GL10.GL_SCISSOR_TEST)).count());
	}

	@Test
	public void batchesOfAnotherContextAreDrawnInPlace() {
		GLGraphics src = new GLGraphics();
		src.setColor(0xff0000);
		src.fillRect(0, 0, 10, 10);
		GLGraphics g = new GLGraphics();
		g.drawBatch(src, 0xff00ff00);
		g.drawBatch2(src, 5, 7);
		g.fillRect(0, 0, 1, 1);
		RecordingGL10 rec = new RecordingGL10();
		g.apply(rec.gl());

		assertEquals(3, rec.calls("glDrawArrays").size());
		List<Object> pointers = args(rec, "glVertexPointer", 3);
		// Both replays of src share its vertex buffer rather than each having a copy.
		assertSame(pointers.get(0), pointers.get(1));
		// Only the drawBatch2 replay is offset, by 5, 7.
		assertEquals(List.of(0f, 5f, 0f), args(rec, "glTranslatef", 0));
		assertEquals(List.of(-0f, -7f, -0f), args(rec, "glTranslatef", 1));
		// The filtered replay turns red black with full alpha; drawBatch2 keeps src's red.
		assertArrayEquals(new Object[] { 0f, 0f, 0f, 1f }, rec.calls("glColor4f").get(1).args);
		assertArrayEquals(new Object[] { 1f, 0f, 0f, 1f }, rec.calls("glColor4f").get(2).args);
	}

	@Test
	public void permanentContextDestroyAndClear() {
		GLGraphics src = new GLGraphics();
		src.drawTexture(new GLTextureWrapper(new GLMutableTexture(8, 8), 1), 0, 0, 0, 0, 4, 4);
		src.currentPaint.endDraw();
		GLPaint.AtomicPaint atomic = src.currentPaint.atomics.get(0);
		GLGraphics g = new GLGraphics();
		g.permanent = true;
		try {
			// A permanent context refuses another context's batches.
			g.drawBatch(src);
			fail();
		} catch (IllegalArgumentException expected) {
		}
		try {
			g.drawBatch2(src, 0, 0);
			fail();
		} catch (IllegalArgumentException expected) {
		}
		// A single atomic is accepted, and taking it marks its buffers non-recyclable.
		g.drawBatch(atomic, -1);
		assertFalse(atomic.vertexPointer.isRecyclable() || atomic.texturePointer.isRecyclable());
		g.fillRect(0, 0, 10, 10);
		g.currentPaint.endDraw();
		GLShortBuffer own = g.currentPaint.atomics.get(1).vertexPointer;
		g.setColor(0x123456);
		g.translate(4, 4);
		g.clear();
		// clear returned the context's own buffer to the pool, so the next 12-short allocation
		// gets it back.
		assertSame(own, GLBufferManager.allocShortBuffer(12));
		assertEquals(1, g.getPaintCount());
		assertTrue(g.currentPaint.isEmpty());
		// clear also resets colour to -1 and translation to 0 and leaves one empty batch.
		assertEquals(-1, g.renderColor);
		assertEquals(0, g.getTranslateX());
		// borrowed draws stay with the context that made them
		g.fillRect(0, 0, 10, 10);
		GLGraphics other = new GLGraphics();
		other.drawBatch(g);
		other.destroy();
		// Destroying the borrowing context does not release g's buffer to the pool.
		assertNotSame(g.currentPaint.atomics.get(0).vertexPointer, GLBufferManager.allocShortBuffer(12));
	}

	@Test
	public void bufferManagerReusesSizeClasses() {
		GLFloatBuffer buffer = GLBufferManager.allocFloatBuffer(100);
		// 100 floats fall in size class 4, whose buffers hold 192.
		assertEquals(4, buffer.capIndex);
		assertEquals(192, buffer.buffer.capacity());
		GLBufferManager.release(buffer);
		// 150 is in the same class, so the released buffer is reused.
		assertSame(buffer, GLBufferManager.allocFloatBuffer(150));
		buffer.setRecyclable(false);
		GLBufferManager.release(buffer);
		// A non-recyclable buffer is not pooled on release.
		assertNotSame(buffer, GLBufferManager.allocFloatBuffer(150));
		GLShortBuffer large = GLBufferManager.allocShortBuffer(20000);
		// 20000 shorts is beyond every size class; such buffers are not pooled.
		assertEquals(-1, large.capIndex);
		GLBufferManager.release(large);
		assertNotSame(large, GLBufferManager.allocShortBuffer(20000));
	}
}
