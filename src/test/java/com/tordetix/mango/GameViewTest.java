/*
 * Tests the two software-rendered views, GameView and GameSurfaceView: creating each view's
 * surface calls gmaincreate with its size, and after that a timer's ticks run gmainloop and draw
 * the view's bitmap, with both calls seen as EngineLog lines. The timer runs on its own thread, so
 * the tests sleep 300 ms and idle the main looper before checking, and count log lines by prefix
 * to see how many ticks reached the engine.
 */
package com.tordetix.mango;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.View;

import com.tordetix.EngineLog;
import com.tordetix.mango.ndk.NDKMain;

import java.lang.reflect.Proxy;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class GameViewTest {

	/**
	 * Counts lines with the prefix; the tests use it to tell how many ticks ran.
	 */
	private static int count(List<String> lines, String prefix) {
		int count = 0;
		for (String line : lines) {
			count += line.startsWith(prefix) ? 1 : 0;
		}
		return count;
	}

	@Test
	public void startViewCreatesTheEngineThenEachTickRunsAndDrawsIt() throws Exception {
		// Loads and initialises NDKMain before any view calls into it.
		Class.forName(NDKMain.class.getName());
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		EngineLog log = new EngineLog();
		GameView view = new GameView(activity, 48, 32);
		view.getmBitmap().eraseColor(Color.RED);
		activity.setContentView(view);
		ShadowLooper.idleMainLooper();
		// Clears invalidations from the layout pass so only a tick's request counts.
		shadowOf(view).clearWasInvalidated();
		view.startView();
		assertEquals("[GameView.gmaincreate 48 32 bitmap]", log.lines().toString());

		// a tick asks for a draw; each draw runs the engine once and shows its bitmap
		Thread.sleep(300);
		ShadowLooper.idleMainLooper();
		assertTrue(shadowOf(view).wasInvalidated());
		Bitmap screen = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
		// One draw runs the engine once and copies the 48 by 32 bitmap unscaled at the origin: its
		// last pixel is red and the next diagonal pixel is untouched.
		view.draw(new Canvas(screen));
		assertEquals(1, count(log.lines(), "GameView.gmainloop"));
		assertEquals(Color.RED, screen.getPixel(47, 31));
		assertEquals(0, screen.getPixel(48, 32));
		// once the view leaves the window its timer posts no more ticks
		activity.setContentView(new View(activity));
		ShadowLooper.idleMainLooper();
		Thread.sleep(300);
		assertTrue(shadowOf(Looper.getMainLooper()).isIdle());
	}

	@Test
	public void surfaceCallbacksCreateTheEngineAndEachTickDrawsWithTheCostOverlay() throws Exception {
		Class.forName(NDKMain.class.getName());
		final Bitmap screen = Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888);
		// The proxy hands back a canvas over screen for lockCanvas and null for every other holder
		// call.
		final SurfaceHolder holder = (SurfaceHolder) Proxy.newProxyInstance(SurfaceHolder.class.getClassLoader(),
				new Class<?>[] { SurfaceHolder.class }, (proxy, method, args) -> method.getName().equals("lockCanvas") ? new Canvas(screen) : null);
		EngineLog log = new EngineLog();
		GameSurfaceView view = new GameSurfaceView(Robolectric.buildActivity(Activity.class).setup().get(), 100, 50) {
			@Override
			public SurfaceHolder getHolder() {
				return holder;
			}
		};
		view.getmBitmap().eraseColor(Color.BLUE);
		view.surfaceCreated(holder);
		assertEquals("[GameSurfaceView.gmaincreate 100 50 bitmap]", log.lines().toString());

		Thread.sleep(300);
		ShadowLooper.idleMainLooper();
		int loops = count(log.lines(), "GameSurfaceView.gmainloop");
		assertTrue(loops > 0);
		// The 100 by 50 bitmap sits at the origin.
		assertEquals(Color.BLUE, screen.getPixel(99, 49));
		// White pixels in rows 85 to 99, below the bitmap, show the cost overlay was drawn.
		int overlay = 0;
		for (int x = 0; x < 100; x++) {
			for (int y = 85; y < 100; y++) {
				overlay += screen.getPixel(x, y) == Color.WHITE ? 1 : 0;
			}
		}
		assertTrue(overlay > 0);

		// once the surface is gone no tick reaches the engine
		view.surfaceDestroyed(holder);
		Thread.sleep(300);
		ShadowLooper.idleMainLooper();
		assertEquals(loops, count(log.lines(), "GameSurfaceView.gmainloop"));

		// a new surface after the app returns starts the ticks again
		view.surfaceCreated(holder);
		Thread.sleep(300);
		ShadowLooper.idleMainLooper();
		assertTrue(count(log.lines(), "GameSurfaceView.gmainloop") > loops);
		// Destroying the surface again stops the timer before the test ends.
		view.surfaceDestroyed(holder);
	}
}
