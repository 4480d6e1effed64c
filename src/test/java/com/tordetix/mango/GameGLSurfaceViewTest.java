/*
 * Tests the GL renderer's surface lifecycle and the IME hand-off between GameGLSurfaceView and a
 * GameEditText. The renderer is driven by hand with RecordingGL10 contexts, so the tests count
 * texture generation, clears and viewports per frame; the keyboard test idles the main looper so
 * posted work runs before each check.
 */
package com.tordetix.mango;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import com.tordetix.android.opengl.GLBitmap;
import com.tordetix.android.opengl.GLGraphics;
import com.tordetix.android.opengl.GLTextureManager;
import com.tordetix.stubs.RecordingGL10;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class GameGLSurfaceViewTest {

	@Test
	public void rendererReloadsTexturesSizesAndAppliesEachFrame() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// A registered image gives the renderer one texture to generate.
		GLTextureManager.init(activity);
		android.graphics.Bitmap image = android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888);
		GLTextureManager.registerDynamicImage("view", "image", new GLBitmap[] { new GLBitmap(image, new byte[0], false) }, new int[1][]);
		GameGLRender renderer = new GameGLRender();

		RecordingGL10 first = new RecordingGL10();
		renderer.onSurfaceCreated(first.gl(), null);
		// The surface size goes into GLGraphics, and the projection spans x 0 to 320 and y -480 to
		// 0, matching the negated screen y of drawn vertices.
		renderer.onSurfaceChanged(first.gl(), 320, 480);
		assertEquals(320, GLGraphics.screenWidth);
		assertEquals(480, GLGraphics.screenHeight);
		assertArrayEquals(new Object[] { 0f, 320f, -480f, 0f, -1f, 1f }, first.calls("glOrthof").get(0).args);
		renderer.onDrawFrame(first.gl());
		renderer.onDrawFrame(first.gl());
		// The texture is generated once across two frames, while each frame clears and sets the
		// viewport.
		assertEquals(1, first.calls("glGenTextures").size());
		assertEquals(2, first.calls("glClear").size());
		assertEquals(2, first.calls("glViewport").size());

		// a new surface lost the old textures: the next frame makes them again
		RecordingGL10 second = new RecordingGL10();
		renderer.onSurfaceCreated(second.gl(), null);
		renderer.onDrawFrame(second.gl());
		assertEquals(1, second.calls("glGenTextures").size());
	}

	@Test
	public void keyboardOpensOnTheFieldAndTheImeActionEndsInput() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		GameGLSurfaceView view = new GameGLSurfaceView(activity, 480, 800);
		GameEditText field = new GameEditText(activity);
		FrameLayout layout = new FrameLayout(activity);
		layout.addView(view);
		layout.addView(field);
		activity.setContentView(layout);
		view.setTextField(field);
		InputMethodManager imm = activity.getSystemService(InputMethodManager.class);

		// The static call posts its work, so the looper is idled before checking.
		GameGLSurfaceView.openIMEKeyboard();
		ShadowLooper.idleMainLooper();
		assertTrue(shadowOf(imm).isSoftInputVisible());
		assertTrue(field.hasFocus());

		field.setText("hello");
		// The IME action hides the keyboard and gives focus back to the GL view.
		field.onEditorAction(EditorInfo.IME_ACTION_DONE);
		ShadowLooper.idleMainLooper();
		assertFalse(shadowOf(imm).isSoftInputVisible());
		assertTrue(view.hasFocus());
	}
}
