/*
 * Assembles animation-set files byte by byte with DataOutputStream and parses them with
 * PipAnimateSet, so each layout here is the file format as the parser reads it. That layout is a
 * short count of embedded PNG images, each after an int length, then a short count of frames each
 * listing pieces, then a short count of animations listing frame indices, then tagged blocks
 * written by block(). The first test checks the parsed PTFM anchors, which frame each tick shows,
 * the texture names bindTexture registers and the draws DrawRecorder records. The second replays
 * GLGraphics onto RecordingGL10 and measures the vertex edges of quarter-turned pieces.
 */
package com.tordetix.mango.animate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap.CompressFormat;

import com.tordetix.android.opengl.GLGraphics;
import com.tordetix.android.opengl.GLTextureManager;
import com.tordetix.stubs.RecordingGL10;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PipAnimateSetTest {

	/**
	 * Each block is a four-byte tag, an int byte count and then the payload, so a reader can step
	 * over a block by its count; writeBytes keeps only the low byte of each char, so tags must be
	 * plain ASCII.
	 */
	private static void block(DataOutputStream out, String tag, ByteArrayOutputStream data) throws Exception {
		out.writeBytes(tag);
		out.writeInt(data.size());
		data.writeTo(out);
	}

	/** An AFTF block of transforming records: animation frame, delay, rotate, scalex, scaley, colour. */
	private static void aftf(DataOutputStream out, int[][] records) throws Exception {
		ByteArrayOutputStream aftf = new ByteArrayOutputStream();
		DataOutputStream data = new DataOutputStream(aftf);
		// The record count leads, then each record takes 23 bytes: int frame, a byte 1 and an int
		// 0 that every record here shares, int delay, three shorts and the int colour.
		data.writeInt(records.length);
		for (int[] trans : records) {
			data.writeInt(trans[0]);
			data.writeByte(1);
			data.writeInt(0);
			data.writeInt(trans[1]);
			data.writeShort(trans[2]);
			data.writeShort(trans[3]);
			data.writeShort(trans[4]);
			data.writeInt(trans[5]);
		}
		block(out, "AFTF", aftf);
	}

	@Test
	public void framesOfPiecesAreTimedTurnedAndColouredByTheirBlocks() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeShort(2);
		// Two PNGs of 20x10 and 8x4, each written after its int byte length.
		for (byte[] image : new byte[][] { DrawRecorder.image(20, 10, 0xFFFF0000, CompressFormat.PNG), DrawRecorder.image(8, 4, 0xFF0000FF, CompressFormat.PNG) }) {
			out.writeInt(image.length);
			out.write(image);
		}
		// frame 0: image 0 at (5, 6); frame 1: image 1 at (10, 20); animation 0 shows frame 0 then 1
		out.writeShort(2);
		// Each frame holds one piece: byte image index, byte flip (0 here, unturned; the second
		// test uses 5), a short 0, then short x and y.
		for (int[] piece : new int[][] { { 0, 5, 6 }, { 1, 10, 20 } }) {
			out.writeShort(1);
			out.writeByte(piece[0]);
			out.writeByte(0);
			out.writeShort(0);
			out.writeShort(piece[1]);
			out.writeShort(piece[2]);
		}
		// One animation of two frames, indices 0 and 1.
		out.writeShort(1);
		out.writeShort(2);
		out.writeShort(0);
		out.writeShort(1);
		// Shaped like block(): tag XXXX, length 2 and a two-byte payload, written ahead of AFTF
		// and PTFM; no assertion reads it.
		out.writeBytes("XXXX");
		out.writeInt(2);
		out.writeShort(-1);

		// animation frame 0: half a turn; animation frame 1: three ticks, half height, half alpha
		aftf(out, new int[][] { { 0, 0, 180, 100, 100, -1 }, { 1, 3, 0, 100, 50, 0x80FFFFFF } });
		// image 1 frame 0 is anchored at (2, 1); frame 1's piece turns a quarter at twice the width, in green
		ByteArrayOutputStream ptfm = new ByteArrayOutputStream();
		DataOutputStream data = new DataOutputStream(ptfm);
		data.writeInt(1);
		// 1<<16 and 2<<16|1 pack two 16-bit values high and low; the assertions read the second as
		// anchor x 2, y 1 belonging to image 1, which is why pieceTransform[1] is set and
		// pieceTransform[0] stays null.
		data.writeInt(1 << 16);
		data.writeInt(2 << 16 | 1);
		data.writeInt(1);
		data.writeInt(1 << 16);
		data.writeShort(90);
		data.writeShort(200);
		data.writeShort(100);
		data.writeInt(0xFF00FF00);
		block(out, "PTFM", ptfm);

		PipAnimateSet set = new PipAnimateSet(bytes.toByteArray());
		assertNull(set.pieceTransform[0]);
		assertEquals(Arrays.asList(2, 1), Arrays.asList(set.pieceTransform[1].anchorx, set.pieceTransform[1].anchory));
		int[] frames = new int[6];
		for (int tick = 0; tick < 6; tick++) {
			frames[tick] = set.getAnimateFrame(0, tick);
		}
		// A delay of 0 still holds frame 0 for one tick and delay 3 holds frame 1 for three, so
		// the cycle is four ticks: tick 0 shows 0, ticks 1 to 3 show 1, tick 4 wraps back to 0.
		assertEquals("[0, 1, 1, 1, 0, 1]", Arrays.toString(frames));

		// The texture manager needs a context before bindTexture; each image is then registered
		// under the set's key as the key plus its index.
		GLTextureManager.init(RuntimeEnvironment.getApplication());
		set.bindTexture("anim");
		assertTrue(GLTextureManager.isRegisteredImage("anim", "anim0") && GLTextureManager.isRegisteredImage("anim", "anim1"));

		DrawRecorder g = new DrawRecorder();
		set.drawAnimateFrame(g, 0, 100, 200);
		set.drawAnimateFrame(g, 1, 100, 200);
		// corners about the anchor (-2,-1) (6,-1) (-2,3) (6,3), doubled across, turned, put at (12, 21),
		// halved down and moved to (100, 200)
		assertEquals(Arrays.asList("tile 0 0 95,194 -20x-10 ffffffff", "free 0 0 113,208 113,216 109,216 109,208 8000ff00"), g.draws);
		// Drawing leaves the graphics colour filter back at -1, even after the half-alpha green
		// piece.
		assertEquals(-1, g.getColorFilter());
	}

	@Test
	public void quarterTurnedPiecesStayTurnedUnderTransforms() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		byte[] image = DrawRecorder.image(20, 10, 0xFFFF0000, CompressFormat.PNG);
		out.writeShort(1);
		out.writeInt(image.length);
		out.write(image);
		// one frame: image 0 turned a quarter (flip 5) at (0, 0), shown by three animation frames
		out.writeShort(1);
		out.writeShort(1);
		// Image 0, flip 5, then a short 0 and short x and y of 0, laid out as in the first test's
		// pieces.
		out.write(new byte[] { 0, 5, 0, 0, 0, 0, 0, 0 });
		out.writeShort(1);
		out.writeShort(3);
		// Three animation frames, each a short frame index of 0.
		out.write(new byte[6]);
		// animation frame 1: twice as wide; animation frame 2: turned a quarter
		aftf(out, new int[][] { { 1, 0, 0, 200, 100, -1 }, { 2, 0, 90, 100, 100, -1 } });

		PipAnimateSet set = new PipAnimateSet(bytes.toByteArray());
		GLTextureManager.init(RuntimeEnvironment.getApplication());
		set.bindTexture("turned");
		// The draws go to GLGraphics, and apply() later issues them against the recording GL,
		// whose first glVertexPointer buffer holds the vertices of all three quads.
		GLGraphics g = new GLGraphics();
		for (int aid = 0; aid < 3; aid++) {
			set.drawAnimateFrame(g, aid, 0, 0);
		}
		RecordingGL10 rec = new RecordingGL10();
		g.apply(rec.gl());
		// 36 shorts are three quads of six x,y vertices, 12 shorts apiece.
		short[] v = new short[36];
		((ShortBuffer) rec.calls("glVertexPointer").get(0).args[3]).duplicate().get(v);
		// each quad's screen edges along the image's width (left-bottom to right-bottom) and height
		List<String> edges = new ArrayList<String>();
		for (int i = 0; i < 36; i += 12) {
			// Vertex 0 to vertex 1 gives the image's width edge and vertex 0 to vertex 2 its
			// height edge; y differences are taken in reverse because GL's y points up, so these
			// read as screen directions.
			edges.add((v[i + 2] - v[i]) + "," + (v[i + 1] - v[i + 3]) + " " + (v[i + 4] - v[i]) + "," + (v[i + 1] - v[i + 5]));
		}
		// Unscaled, the turned image's width runs 20 down the screen and its height 10 across;
		// doubling screen x stretches the height to 20 rather than the width; the extra quarter
		// turn makes a half turn in all, so the width runs 20 leftward.
		assertEquals(Arrays.asList("0,20 10,0", "0,20 20,0", "-20,0 0,10"), edges);
	}
}
