/*
 * Packs many small bitmaps into shared GL textures, grouped in named pools, and keeps one font
 * texture per font size. Callers register images into a pool by name and get back the texture that
 * holds them plus the areas they use. When the system GL surface view is in use, the pixels of
 * each image are also written to a ".cache" file so the pool can upload them again after a GL
 * context change. Textures taken out of pools go to a shared recycle list for reuse at the same
 * size. init must run before any call that touches the pool map.
 */
package com.tordetix.android.opengl;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Debug;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.lcdui.Canvas;

public class GLTextureManager {

	/**
	 * Default size of each new pool texture; font textures use these, or half of them for small
	 * fonts.
	 */
	public static final int IMAGE_TEXTURE_WIDTH = 1024;
	public static final int IMAGE_TEXTURE_HEIGHT = 1024;
	public static final int FONT_TEXTURE_WIDTH = 1024;
	public static final int FONT_TEXTURE_HEIGHT = 1024;
	
	/**
	 * Last GL handed to update or onContextChanged; clear and pool destruction use it, since those
	 * calls receive no GL.
	 */
	protected static GL10 latestGL;
	
	/**
	 * Names of pools whose new textures get smooth scaling turned off; it is read only when a
	 * texture joins a pool, so textures already in the pool keep their setting.
	 */
	protected static Set<String> nonSmoothPools = new HashSet<String>();
	/**
	 * Stays null until init, so every pool lookup before init throws NullPointerException.
	 */
	protected static Map<String, DynamicTexturePool> dynamicPool;
	/**
	 * Keyed by font size alone, so a second typeface at the same size gets the first cached
	 * texture back.
	 */
	protected static Map<Integer, GLFontTexture> fontTextureCache = new HashMap<Integer, GLFontTexture>();
	
	/**
	 * Textures taken out of pools, kept for reuse by createMutableTexture when the width and
	 * height match exactly.
	 */
	protected static List<GLMutableTexture> recycledTexture = new ArrayList<GLMutableTexture>();
	
	protected static File cacheDir;
	
	public static void init(Context context) {
		// Replaces the map outright; pools already in it are dropped without being cleared or
		// destroyed.
		dynamicPool = new HashMap<String, DynamicTexturePool>();
		cacheDir = context.getFilesDir();
	}
	
	/**
	 * Binds every texture of every pool each time it is called; a null GL is only recorded.
	 */
	public static void update(GL10 gl) {
		latestGL = gl;
		if (gl != null) {
			for (DynamicTexturePool pool : dynamicPool.values()) {
				pool.applyAll(gl);
			}
		}
	}
	
	/**
	 * First fit on exact size, e.g. a recycled 512x512 texture is never used for a 1024x1024
	 * request; removing inside the loop is fine because the method returns at once.
	 */
	protected static GLMutableTexture createMutableTexture(int textureWidth, int textureHeight) {
		for (int i = 0; i < recycledTexture.size(); i++) {
			GLMutableTexture texture = recycledTexture.get(i);
			if (texture.getWidth() == textureWidth && texture.getHeight() == textureHeight) {
				recycledTexture.remove(i);
				return texture;
			}
		}
		return new GLMutableTexture(textureWidth, textureHeight);
	}
	
	public static void clear() {
		// destroy the old dynamic pools
		for (DynamicTexturePool pool : dynamicPool.values()) {
			pool.clear(true);
		}
		dynamicPool = new HashMap<String, GLTextureManager.DynamicTexturePool>();
		// destroy the old fonts
		for (GLFontTexture texture : fontTextureCache.values()) {
			texture.destroy(latestGL);
		}
		fontTextureCache.clear();
		// destroy the recycled ones
		for (GLMutableTexture texture : recycledTexture) {
			texture.destroy(latestGL);
		}
		recycledTexture.clear();
	}
	
	/**
	 * Pools survive a context change and reload their contents, while fonts are destroyed with a
	 * null GL and recycled textures are dropped with no destroy call.
	 */
	public static void onContextChanged(GL10 gl) {
		latestGL = gl;
		// force reload the old dynamic pools
		for (DynamicTexturePool pool : dynamicPool.values()) {
			pool.onContextChanged(gl);
		}
		// destroy the old fonts
		for (GLFontTexture texture : fontTextureCache.values()) {
			texture.destroy(null);
		}
		fontTextureCache.clear();
		// drop the recycled ones
		recycledTexture.clear();
	}
	
	/**
	 * Only textures created after this call use the new size; textures already in the pool keep
	 * theirs.
	 */
	public static void setTextureSize(String name, int width, int height) {
		DynamicTexturePool pool = dynamicPool.get(name);
		if (pool == null) {
			pool = new DynamicTexturePool();
			pool.name = name;
			dynamicPool.put(name, pool);
		}
		pool.textureWidth = width;
		pool.textureHeight = height;
	}
	
	/**
	 * Creates the pool on first use; the areas array is kept as passed and returned later by
	 * getRegisteredPos.
	 */
	public static GLTexture registerDynamicImage(String name, String imageName, GLBitmap[] subImages, int[][] areas) {
		DynamicTexturePool pool = dynamicPool.get(name);
		if (pool == null) {
			pool = new DynamicTexturePool();
			pool.name = name;
			dynamicPool.put(name, pool);
		}
		return pool.registerImage(imageName, subImages, areas);
	}
	
	public static boolean isRegisteredImage(String name, String imageName) {
		DynamicTexturePool pool = dynamicPool.get(name);
		if (pool == null) {
			return false;
		}
		return pool.imageToTextureMap.containsKey(imageName);
	}
	
	public static GLTexture getRegisteredTexture(String name, String imageName) {
		DynamicTexturePool pool = dynamicPool.get(name);
		if (pool == null) {
			return null;
		}
		return pool.imageToTextureMap.get(imageName);
	}
	
	public static int[][] getRegisteredPos(String name, String imageName) {
		DynamicTexturePool pool = dynamicPool.get(name);
		if (pool == null) {
			return null;
		}
		return pool.imageToAreasMap.get(imageName);
	}
	
	public static void unregisterDynamicImage(String name, String imageName) {
		DynamicTexturePool pool = dynamicPool.get(name);
		if (pool != null) {
			pool.unregisterImage(imageName);
		}
	}
	
	/**
	 * Passing true removes the name, so new textures in that pool scale smoothly again.
	 */
	public static void setNonSmoothPool(String name, boolean smoothScale) {
		if (smoothScale) {
			nonSmoothPools.remove(name);
		} else {
			nonSmoothPools.add(name);
		}
	}
	
	/**
	 * Unlike clear(), the pool stays in the map and its textures are reinitialised and moved to
	 * the recycle list instead of being destroyed.
	 */
	public static void clearDynamicPool(String name) {
		DynamicTexturePool pool = dynamicPool.get(name);
		if (pool != null) {
			pool.clear(false);
		}
	}
	
	public static float fontScale = 1f;
	
	/**
	 * On a cache hit both the typeface and the current fontScale are ignored.
	 */
	public static GLFontTexture registerFont(Typeface typeface, int fontSize) {
		if (fontTextureCache.containsKey(fontSize)) {
			return fontTextureCache.get(fontSize);
		} else {
			// Sizes up to 16 use half-size textures: fontSize 16 gives 512x512, fontSize 17 gives
			// 1024x1024.
			int textureWidth = fontSize <= 16 ? FONT_TEXTURE_WIDTH/2 : FONT_TEXTURE_WIDTH;
			int textureHeight = fontSize <= 16 ? FONT_TEXTURE_HEIGHT/2 : FONT_TEXTURE_HEIGHT;
			GLFontTexture font = new GLFontTexture(typeface, fontSize, textureWidth, textureHeight, fontScale);
			fontTextureCache.put(fontSize, font);
			return font;
		}
	}
	
	public static int textureCounter;
	
	/**
	 * Reports pool count, font count, textureCounter, recycled count and native heap bytes in that
	 * order.
	 */
	public static String getReport() {
		return "p: " + dynamicPool.size() + ", f: " + fontTextureCache.size()
			+ ", t: " + textureCounter + ", c:" + recycledTexture.size() + ", m: " + Debug.getNativeHeapAllocatedSize();
	}
	
	/**
	 * File layout: an int count, then each bitmap in its own save format; any failure is only
	 * printed, and a partly written file can remain.
	 */
	protected static void saveTextureToCache(String name, GLBitmap[] subImages) {
		File file = new File(cacheDir, name + ".cache");
		try (FileOutputStream fos = new FileOutputStream(file)) {
			DataOutputStream dos = new DataOutputStream(new BufferedOutputStream(fos, 8192));
			dos.writeInt(subImages.length);
			for (int i = 0; i < subImages.length; i++) {
				subImages[i].save(dos);
			}
			dos.flush();
			dos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	protected static void deleteTextureFromCache(String name) {
		new File(cacheDir, name + ".cache").delete();
	}
	
	/**
	 * Returns null on any failure, including a missing file; a file is read back as count then
	 * bitmaps, matching saveTextureToCache.
	 */
	protected static GLBitmap[] loadTextureFromCache(String name) {
		File file = new File(cacheDir, name + ".cache");
		try (FileInputStream fis = new FileInputStream(file)) {
			DataInputStream dis = new DataInputStream(new BufferedInputStream(fis, 8192));
			GLBitmap[] subImages = new GLBitmap[dis.readInt()];
			for (int i = 0; i < subImages.length; i++) {
				subImages[i] = GLBitmap.load(dis);
			}
			dis.close();
			return subImages;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Holds a list of textures plus head, the index of the texture tried first; head is -1 only
	 * while the list is empty.
	 */
	protected static class DynamicTexturePool {
		
		protected String name;
		protected List<GLMutableTexture> pool = new ArrayList<GLMutableTexture>();
		protected int head = -1;
		protected Map<String, GLMutableTexture> imageToTextureMap = new HashMap<String, GLMutableTexture>();
		protected Map<String, int[][]> imageToAreasMap = new HashMap<String, int[][]>();
		
		protected int textureWidth = IMAGE_TEXTURE_WIDTH;
		protected int textureHeight = IMAGE_TEXTURE_HEIGHT;
		
		/**
		 * Re-registering a name first frees its old areas, then tries the head texture, then the
		 * others in turn, then a new texture, and makes the one that accepts the image the new
		 * head.
		 */
		public GLTexture registerImage(String name, GLBitmap[] subImages, int[][] areas) {
			if (imageToTextureMap.containsKey(name)) {
				unregisterImage(name);
			}
			if (head == -1) {
				pool.add(createMutableTexture(textureWidth, textureHeight));
				if (nonSmoothPools.contains(this.name)) {
					pool.get(pool.size() - 1).setSmoothScale(false);
				}
				head = 0;
			}
			GLMutableTexture texture = pool.get(head);
			if (texture.addImage(subImages, areas)) {
				imageToTextureMap.put(name, texture);
				imageToAreasMap.put(name, areas);
				if (Canvas.useSystemGLSurfaceView) {
					saveTextureToCache(name, subImages);
				}
				return texture;
			} else {
				// Walks the list cyclically from head+1 back to head: with 3 textures and head 1
				// it tries 2 then 0; with 1 texture i becomes 0 at once and the loop does not run.
				for (int i = head + 1; (i %= pool.size()) != head; i++) {
					texture = pool.get(i);
					if (texture.addImage(subImages, areas)) {
						imageToTextureMap.put(name, texture);
						imageToAreasMap.put(name, areas);
						head = i;
						if (Canvas.useSystemGLSurfaceView) {
							saveTextureToCache(name, subImages);
						}
						return texture;
					}
				}
				// If an image is too big, there is no way to handle it.
				// You need to split the image into smaller ones.
				texture = createMutableTexture(textureWidth, textureHeight);
				pool.add(texture);
				if (nonSmoothPools.contains(this.name)) {
					pool.get(pool.size() - 1).setSmoothScale(false);
				}
				if (texture.addImage(subImages, areas)) {
					imageToTextureMap.put(name, texture);
					imageToAreasMap.put(name, areas);
					head = pool.size() - 1;
					if (Canvas.useSystemGLSurfaceView) {
						saveTextureToCache(name, subImages);
					}
					return texture;
				} else {
					// Even a fresh, empty texture of the pool's size could not take the image; the
					// new texture stays in the pool.
					throw new IllegalArgumentException("Image file is too large.");
				}
			}
		}
		
		/**
		 * Names that are not registered are ignored.
		 */
		public void unregisterImage(String name) {
			// find which texture the image belongs
			GLMutableTexture texture = imageToTextureMap.remove(name);
			if (texture == null) {
				return;
			} else {
				texture.releaseAreas(imageToAreasMap.remove(name));
				if (Canvas.useSystemGLSurfaceView) {
					deleteTextureFromCache(name);
				}
			}
			// The head texture is kept even when empty so the next registration has a target; head
			// falls back to 0 because removal can shift later indices.
			if (texture.isEmpty() && texture != pool.get(head)) {
				// If there are no images in a GLMutableTexture, then delete the texture.
				recycledTexture.add(texture);
				pool.remove(texture);
				head = 0;
			}
		}
		
		/**
		 * With destroy true the textures are deleted using latestGL; otherwise they are reset and
		 * recycled, and in both cases all registrations and their cache files are dropped.
		 */
		public void clear(boolean destroy) {
			for (int i = 0; i < pool.size(); i++) {
				if (destroy) {
					pool.get(i).destroy(latestGL);
				} else {
					pool.get(i).reinit();
					recycledTexture.add(pool.get(i));
				}
			}
			pool.clear();
			head = -1;
			if (Canvas.useSystemGLSurfaceView) {
				for (String name : imageToTextureMap.keySet()) {
					deleteTextureFromCache(name);
				}
			}
			imageToTextureMap.clear();
			imageToAreasMap.clear();
		}

		/**
		 * Reloads each texture first, then uploads again the cached pixels of every registered
		 * image; images with no readable cache file are skipped.
		 */
		public void onContextChanged(GL10 gl) {
			for (int i = 0; i < pool.size(); i++) {
				pool.get(i).reload();
			}
			// Load cached pixel data and reconstruct the textures.
			for (String name : imageToTextureMap.keySet()) {
				GLBitmap[] subImages = loadTextureFromCache(name);
				if (subImages == null) {
					continue;
				}
				int[][] areas = imageToAreasMap.get(name);
				GLMutableTexture texture = imageToTextureMap.get(name);
				texture.reloadImages(subImages, areas);
				texture.bind(gl);
			}
		}
		
		public void applyAll(GL10 gl) {
			for (int i = 0; i < pool.size(); i++) {
				pool.get(i).bind(gl);
			}
		}
		
	}
	
	
}
