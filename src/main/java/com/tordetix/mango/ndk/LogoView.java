/*
 * Loads the animation and binds its textures once in the constructor; each renderer draw then
 * shows animation 0 at the draw count used as the tick, centred on the screen. After the
 * minFrame'th draw it posts its own removal from its parent. That removal runs on the UI thread,
 * and draws keep counting until it takes effect.
 */
package com.tordetix.mango.ndk;

import android.app.Activity;
import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.ViewGroup;

import com.tordetix.android.opengl.GLGraphics;
import com.tordetix.mango.GameGLRender;
import com.tordetix.mango.animate.PipAnimateSet;

/**
 * Plays the logo animation, read through the application's findResource, in the middle of the
 * screen for minFrame frames, then takes itself out of its layout on the UI thread. renderer is
 * what a GL thread (or anything driving the view off the device) calls.
 */
public class LogoView extends GLSurfaceView {

	public final GameGLRender renderer;
	private PipAnimateSet animate;
	private int frame = 0;

	public LogoView(Context context, String animateName, final int minFrame) {
		super(context);
		try {
			// A failed load is only printed: animate stays null and nothing is drawn, but frames
			// still count, so the view still removes itself.
			animate = new PipAnimateSet(((NDKApplication) NDKApplication.instance).findResource(animateName));
			animate.bindTexture("logo");
		} catch (Exception e) {
			e.printStackTrace();
		}

		renderer = new GameGLRender() {
			protected void draw(GLGraphics g) {
				if (animate != null) {
					animate.drawAnimateFrame(g, animate.getAnimateFrame(0, frame), GLGraphics.screenWidth / 2, GLGraphics.screenHeight / 2);
				}
				// ++frame equals minFrame only once, so the removal is posted once, while later
				// draws count on past minFrame.
				if (++frame == minFrame) {
					((Activity) getContext()).runOnUiThread(new Runnable() {
						public void run() {
							((ViewGroup) getParent()).removeView(LogoView.this);
						}
					});
				}
			}
		};
		setRenderer(renderer);
	}
}
