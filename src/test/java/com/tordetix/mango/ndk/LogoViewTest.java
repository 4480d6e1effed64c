/*
 * Starts the activity, finds the LogoView it puts in the global layout, and drives its renderer by
 * hand with a RecordingGL10 in the order a GLSurfaceView would: created, changed, then frames.
 * After 199 frames the logo is still attached with one texture made, and the 200th frame takes it
 * off the layout.
 */
package com.tordetix.mango.ndk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.tordetix.android.Activity.XuanYuanActivity;
import com.tordetix.android.opengl.GLTextureManager;
import com.tordetix.mango.GlobalVar;
import com.tordetix.stubs.RecordingGL10;

import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LogoViewTest {

	@Test
	public void startPlaysTheLogoForItsFramesThenLeaves() {
		Robolectric.buildActivity(XuanYuanActivity.class).setup();
		LogoView logo = null;
		// Keeps the last LogoView child found.
		for (int i = 0; i < GlobalVar.GlobalLayout.getChildCount(); i++) {
			if (GlobalVar.GlobalLayout.getChildAt(i) instanceof LogoView) {
				logo = (LogoView) GlobalVar.GlobalLayout.getChildAt(i);
			}
		}
		assertNotNull(logo);
		assertNotNull(GLTextureManager.getRegisteredTexture("logo", "logo0"));

		RecordingGL10 recorder = new RecordingGL10();
		GL10 gl = recorder.gl();
		logo.renderer.onSurfaceCreated(gl, null);
		logo.renderer.onSurfaceChanged(gl, 480, 800);
		// Runs frames 1 to 199, one draw each.
		for (int i = 1; i < 200; i++) {
			logo.renderer.onDrawFrame(gl);
		}
		assertSame(GlobalVar.GlobalLayout, logo.getParent());
		assertEquals(199, recorder.calls("glDrawArrays").size());
		assertEquals(1, recorder.calls("glGenTextures").size());

		// the 64x64 piece sits at -32, -32 from the centre of the screen; y goes to GL negated
		ShortBuffer vertices = (ShortBuffer) recorder.calls("glVertexPointer").get(0).args[3];
		// The screen centre is (240, 400), so the 64x64 piece spans x 208 to 272 and y 368 to 432;
		// vertex 0 is its lower corner at screen y 432, stored as -432, and vertex 5 is the
		// opposite corner at (272, -368).
		assertEquals(208, vertices.get(0));
		assertEquals(-432, vertices.get(1));
		assertEquals(272, vertices.get(10));
		assertEquals(-368, vertices.get(11));

		logo.renderer.onDrawFrame(gl);
		assertNull(logo.getParent());
	}
}
