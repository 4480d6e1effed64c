package com.tordetix.mango;

import android.opengl.GLSurfaceView;

import com.tordetix.android.opengl.GLGraphics;
import com.tordetix.android.opengl.GLTextureManager;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The GL work of each frame: textures reload on a new surface, the 2D projection follows the
 * size (GLGraphics gives y negated, so y runs from 0 at the top to -height), and each frame draws
 * into graphics, updates the textures and applies the batches.
 */
public class GameGLRender implements GLSurfaceView.Renderer {

	protected GLGraphics graphics = new GLGraphics();

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		GLTextureManager.onContextChanged(gl);
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		GLGraphics.screenWidth = width;
		GLGraphics.screenHeight = height;
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		gl.glOrthof(0, width, -height, 0, -1, 1);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		graphics.clear();
		draw(graphics);
		GLTextureManager.update(gl);
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
		graphics.apply(gl);
	}

	/**
	 * What a view draws in each frame.
	 */
	protected void draw(GLGraphics g) {
	}
}
