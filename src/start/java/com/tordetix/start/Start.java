/*
 * Runs one JUnit method under RobolectricTestRunner: it builds the activity, idles the main
 * looper, then finds the logo and steps it by hand before writing screenshots. runMainLooper and
 * the idle after each frame are what let posted UI work, such as the logo's removal, run.
 */
package com.tordetix.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.tordetix.android.Activity.XuanYuanActivity;
import com.tordetix.android.Platform;
import com.tordetix.mango.GlobalVar;
import com.tordetix.mango.ndk.LogoView;
import com.tordetix.stubs.RecordingGL10;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start, not a test: Robolectric stands in for the device. It launches XuanYuanActivity from
 * the manifest as Android does (create, start, resume, visible), runs the main looper for a few
 * seconds, drives the logo's renderer with the recording GL10 (no GL thread runs here) for the
 * frames the logo asks for, and saves PNGs of the window and of any dialog showing under target/.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() throws Exception {
		System.out.println("start: launching XuanYuanActivity");
		Activity activity = Robolectric.buildActivity(XuanYuanActivity.class).setup().get();
		// Three real seconds of idling, every 50 ms, let the work the activity posts during
		// startup run.
		runMainLooper(3000);

		LogoView logo = null;
		// When several children are LogoViews, the last one is kept.
		for (int i = 0; i < GlobalVar.GlobalLayout.getChildCount(); i++) {
			if (GlobalVar.GlobalLayout.getChildAt(i) instanceof LogoView) {
				logo = (LogoView) GlobalVar.GlobalLayout.getChildAt(i);
			}
		}
		if (logo != null) {
			RecordingGL10 recorder = new RecordingGL10();
			// The surface is created and then changed once before any draw, the order
			// GLSurfaceView would use, with the display size from Platform.
			logo.renderer.onSurfaceCreated(recorder.gl(), null);
			logo.renderer.onSurfaceChanged(recorder.gl(), Platform.displayWidth, Platform.displayHeight);
			int frames = 0;
			// Idling after each frame runs the removal posted on the minFrame'th draw, so
			// getParent turns null and the loop stops; the 10000-frame cap ends the loop for a
			// logo that never leaves.
			while (logo.getParent() != null && frames < 10000) {
				logo.renderer.onDrawFrame(recorder.gl());
				shadowOf(Looper.getMainLooper()).idle();
				frames++;
			}
			System.out.println("start: logo drew " + frames + " frames (" + recorder.calls("glDrawArrays").size()
					+ " glDrawArrays, " + recorder.calls("glTexImage2D").size() + " glTexImage2D, "
					+ recorder.calls.size() + " GL calls), then " + (logo.getParent() == null ? "left the layout" : "stayed"));
		}

		save(activity.getWindow().getDecorView(), "start-window.png");
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			save(dialog.getWindow().getDecorView(), "start-dialog.png");
		}
	}

	private static void runMainLooper(long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
	}

	private static void save(View view, String name) throws IOException {
		// Bitmap.createBitmap rejects a zero size, so a view with no size still gives a 1 by 1
		// image.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		// target is relative to the working directory and is created if missing.
		File file = new File("target", name);
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("start: saved " + file.getPath() + " (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
	}
}
