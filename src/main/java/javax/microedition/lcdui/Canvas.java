/*
 * Holds static switches only; there is no instance state or drawing here, and subclasses inherit
 * Displayable's commands.
 */
package javax.microedition.lcdui;

/**
 * Rendering switches shared by the core and the GL code.
 */
public abstract class Canvas extends Displayable {
	/** 1 or 2, set by XuanYuanActivity.applyAndroid4. */
	public static int GL_VERSION;

	public static boolean openglMode;

	public static boolean forceOpenGL;

	/**
	 * The game draws on android.opengl.GLSurfaceView, which drops its GL context on pause, so
	 * GLTextureManager keeps a disk copy of each dynamic image to reload.
	 */
	public static boolean useSystemGLSurfaceView = true;
}
