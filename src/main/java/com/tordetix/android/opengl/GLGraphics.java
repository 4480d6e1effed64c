/*
 * Implements the lcdui Graphics drawing calls by recording them into a list of GLPaint batches
 * instead of drawing at once; apply(GL10) later replays every non-empty batch. Each batch captures
 * the translation, scale and clip in force when it was opened, so when one of these changes and
 * the open batch already holds draws, newBatch closes it and opens another; an empty batch is
 * simply updated in place. Colors are kept as ARGB and multiplied by a color filter into
 * renderColor, which is what the draw calls record. Primitives write y-negated short vertices into
 * a static scratch array shared by all instances, while image, RGB, region and stroke-style calls
 * throw.
 */
package com.tordetix.android.opengl;

import android.graphics.Typeface;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/*
 * Graphics object for OpenGL ES 1.0
 */
public class GLGraphics extends Graphics {

	/**
	 * When true, fillRect pulls the right edge in by one pixel (x + width - 1); being static, it
	 * affects every instance.
	 */
	public static boolean rectShrinkMode = true;

	/**
	 * Scratch vertex array shared by every instance and refilled by each primitive call: fillRect
	 * uses 12 shorts, drawRect 10, fillTriangle 6 and drawLine 4.
	 */
	protected static short[] vertexBuffer = new short[4 * 6];

	/**
	 * When true, the drawBatch overloads that take a GLGraphics throw, and drawBatch with an
	 * atomic marks its pointers non-recyclable.
	 */
	public boolean permanent = false;

	/**
	 * Batches in recording order; the open one, currentPaint, is normally last, and drawBatch2
	 * takes care to keep it there.
	 */
	protected List<GLPaint> paints;
	protected GLPaint currentPaint;
	protected GLPaintBuffer paintBuffer;
	/**
	 * currentColor is the ARGB value from setColor; renderColor is that value multiplied by
	 * colorFilter and is the color passed to the batches.
	 */
	protected int currentColor;
	protected int renderColor;
	protected float tx, ty, scale;
	/**
	 * null means no clip; the clip getters then report the full screen.
	 */
	protected GLRectangle clip;
	protected int colorFilter;
	protected Typeface fontFace;
	protected int fontSize;
	/**
	 * False when a new clip is stored but the open batch's wider clip is still in use;
	 * checkApplyClip applies it only once a draw reaches outside the new clip.
	 */
	protected boolean clipApplyed;

	public static int screenWidth, screenHeight;
	/**
	 * Incremented once per apply call; apply also resets the paint* fields below to null or zero
	 * before replaying batches.
	 */
	public static int tick = 0;
	public static GLTexture paintTexture;
	public static int paintColor;
	public static float paintScale, paintTransX, paintTransY;
	public static GLRectangle paintClip;
	/**
	 * Selects the full-screen test in setClip: true compares against the screen size divided by
	 * scale, false against the raw screen size.
	 */
	public static boolean newClipMode;

	/**
	 * Starts opaque white with no filter: filterColor(-1, -1) returns its second argument, -1. The
	 * paint buffer of 100 is shared by every batch this instance opens.
	 */
	public GLGraphics() {
		super();
		paints = new ArrayList<GLPaint>();
		currentColor = filterColor(0xffffffff, 0xffffffff);
		renderColor = currentColor;
		tx = 0;
		ty = 0;
		scale = 1.0f;
		clip = null;
		colorFilter = 0xffffffff;
		setFont(Font.getDefaultFont());
		clipApplyed = true;
		paintBuffer = new GLPaintBuffer(100);
		newBatch();
	}

	/**
	 * Copies the drawing state of src, deep-copying its clip, but not its batches; this instance
	 * starts with its own buffer and one empty batch.
	 */
	public GLGraphics(GLGraphics src) {
		super();
		paints = new ArrayList<GLPaint>();
		setFont(src.getFont());
		currentColor = src.currentColor;
		renderColor = src.renderColor;
		tx = src.tx;
		ty = src.ty;
		scale = src.scale;
		if (src.clip != null) {
			clip = new GLRectangle(src.clip.x, src.clip.y, src.clip.width,
					src.clip.height);
		}
		colorFilter = src.colorFilter;
		clipApplyed = true;
		paintBuffer = new GLPaintBuffer(100);
		newBatch();
	}

	/**
	 * Ends the open batch and appends a new one that captures the current tx, ty, scale and clip;
	 * the owner mark lets destroy release only batches this instance created.
	 */
	protected void newBatch() {
		if (currentPaint != null) {
			currentPaint.endDraw();
		}
		currentPaint = new GLPaint(tx, ty, scale, clip, paintBuffer);
		currentPaint.setOwner(this);
		paints.add(currentPaint);
	}

	public int getPaintCount() {
		return paints.size();
	}

	/**
	 * Sums the atomic draws held across all batches.
	 */
	public int getAtomicCount() {
		int result = 0;
		for (int i = 0; i < paints.size(); i++) {
			GLPaint paint = paints.get(i);
			result += paint.atomics.size();
		}
		return result;
	}

	/**
	 * Resets the static per-frame fields, disables texturing, clears the GL color and sets a
	 * full-screen viewport before ending the open batch and drawing each non-empty batch in list
	 * order.
	 */
	public void apply(GL10 gl) {
		tick++;
		paintTexture = null;
		paintColor = 0;
		paintScale = 0;
		paintClip = null;
		paintTransX = 0;
		paintTransY = 0;
		gl.glDisable(GL10.GL_TEXTURE_2D);
		gl.glColor4f(0, 0, 0, 0);
		gl.glViewport(0, 0, screenWidth, screenHeight);
		if (currentPaint != null) {
			currentPaint.endDraw();
		}
		for (int i = 0, size = paints.size(); i < size; i++) {
			GLPaint paint = paints.get(i);
			if (!paint.isEmpty()) {
				paint.draw(gl);
			}
		}
	}

	/**
	 * Caches the typeface and text size (truncated to int) that drawString uses to look up its
	 * font texture.
	 */
	public void setFont(Font font) {
		super.setFont(font);
		fontFace = font.getTypefacePaint().getTypeface();
		fontSize = (int) font.getTypefacePaint().getTextSize();
	}

	public void translate(int x, int y) {
		translate((float) x, (float) y);
	}

	/**
	 * The translation accumulates: translate(10, 0) twice gives tx 20. If the open batch already
	 * holds draws it is closed; the new batch captures the current clip, hence clipApplyed becomes
	 * true.
	 */
	public void translate(float x, float y) {
		tx += x;
		ty += y;
		if (currentPaint.getTranslateX() != tx
				|| currentPaint.getTranslateY() != ty) {
			if (currentPaint.isEmpty()) {
				currentPaint.setTranslateX(tx);
				currentPaint.setTranslateY(ty);
			} else {
				newBatch();
				clipApplyed = true;
			}
		}
	}

	/**
	 * Truncates toward zero: tx 2.7 gives 2 and -2.7 gives -2.
	 */
	public int getTranslateX() {
		return (int) tx;
	}

	public int getTranslateY() {
		return (int) ty;
	}

	/**
	 * Same batching rule as translate: update an empty batch in place, otherwise open a new one
	 * that carries the new scale and current clip.
	 */
	public void setScale(float scale) {
		this.scale = scale;
		if (currentPaint.getScale() != this.scale) {
			if (currentPaint.isEmpty()) {
				currentPaint.setScale(this.scale);
			} else {
				newBatch();
				clipApplyed = true;
			}
		}
	}

	public float getScale() {
		return scale;
	}

	public int getClipX() {
		if (clip == null) {
			return 0;
		} else {
			return clip.x;
		}
	}

	public int getClipY() {
		if (clip == null) {
			return 0;
		} else {
			return clip.y;
		}
	}

	/**
	 * With no clip the full screen size is reported, matching getClipX and getClipY returning 0.
	 */
	public int getClipWidth() {
		if (clip == null) {
			return screenWidth;
		} else {
			return clip.width;
		}
	}

	public int getClipHeight() {
		if (clip == null) {
			return screenHeight;
		} else {
			return clip.height;
		}
	}

	public void setColorFilter(int colorFilter) {
		this.colorFilter = colorFilter;
		this.renderColor = filterColor(currentColor, this.colorFilter);
	}

	public int getColorFilter() {
		return colorFilter;
	}

	/**
	 * The alpha byte is dropped, so opaque red reads back as 0xff0000.
	 */
	public int getColor() {
		return currentColor & 0x00ffffff;
	}

	public void setColor(int red, int green, int blue) {
		currentColor = 0xff000000 | (red << 16) | (green << 8) | (blue);
		this.renderColor = filterColor(currentColor, this.colorFilter);
	}

	/**
	 * Components are not masked, so each must lie in 0..255 or it spills into the neighbouring
	 * byte.
	 */
	public void setColor(int alpha, int red, int green, int blue) {
		currentColor = (alpha << 24) | (red << 16) | (green << 8) | (blue);
		this.renderColor = filterColor(currentColor, this.colorFilter);
	}

	public void setColor(int RGB) {
		// The arithmetic shift leaves alpha as given only when the top byte is nonzero: 0x00ff0000
		// becomes 0xffff0000, while 0x80ff0000 keeps its alpha 0x80.
		currentColor = ((RGB >> 24) == 0 ? 0xff000000 : 0) | RGB;
		this.renderColor = filterColor(currentColor, this.colorFilter);
	}

	public void setGrayScale(int value) {
		// value 128 gives 0x808080, which setColor then makes opaque.
		int color = value << 16 | value << 8 | value;
		this.setColor(color);
	}

	public int getRedComponent() {
		return (currentColor >>> 16) & 0xff;
	}

	public int getGreenComponent() {
		return (currentColor >>> 8) & 0xff;
	}

	public int getBlueComponent() {
		return (currentColor) & 0xff;
	}

	public int getGrayScale() {
		// Integer average, truncated: pure red gives (255 + 0 + 0) / 3 = 85.
		return (getRedComponent() + getGreenComponent() + getBlueComponent()) / 3;
	}

	public void clipRect(int x, int y, int width, int height) {
		if (clip == null) {
			setClip(x, y, width, height);
		} else {
			// intersect narrows newClip to its overlap with the current clip, so nested clipRect
			// calls can only shrink the area.
			GLRectangle newClip = new GLRectangle(x, y, width, height);
			newClip.intersect(clip);
			setClip(newClip.x, newClip.y, newClip.width, newClip.height);
		}
	}

	/**
	 * A rectangle covering the screen is stored as null (no clip). With screen 480x800 and scale
	 * 2, (0, 0, 240, 400) counts as full screen only when newClipMode is set. An unchanged clip
	 * returns early; otherwise the new clip is applied at once unless the open batch's clip
	 * already contains it, in which case applying is deferred.
	 */
	public void setClip(int x, int y, int width, int height) {
		GLRectangle newClip = null;
		if (newClipMode) {
			// a clip covering the whole scaled screen means no clip
			boolean clipIsScreen = (x <= 0 && y <= 0
					&& x + width >= screenWidth / scale && y + height >= screenHeight / scale);
			if (!clipIsScreen) {
				newClip = new GLRectangle(x, y, width, height);
			}
		} else {
			boolean clipIsScreen = (x <= 0 && y <= 0
					&& x + width >= screenWidth && y + height >= screenHeight);
			if (!clipIsScreen) {
				newClip = new GLRectangle(x, y, width, height);
			}
		}
		if (clip == newClip) {
			return;
		}
		// Only two non-null clips are compared by value; one null and one not always counts as a
		// change.
		if (clip == null || newClip == null) {
		} else {
			if (clip.equals(newClip)) {
				return;
			}
		}
		clip = newClip;
		if (isSubset(currentPaint.getClip(), clip)) {
			clipApplyed = false;
		} else {
			applyClip();
		}
	}

	/**
	 * A null outer rectangle stands for the whole screen and contains anything; a null inner one
	 * is only contained by a null outer.
	 */
	protected boolean isSubset(GLRectangle outer, GLRectangle inner) {
		if (outer == null) {
			return true;
		}
		if (inner == null) {
			return false;
		}
		return outer.contains(inner);
	}

	/**
	 * An empty batch just takes the clip; one holding draws is closed so earlier draws keep their
	 * old clip.
	 */
	public void applyClip() {
		if (currentPaint.isEmpty()) {
			currentPaint.setClip(clip);
		} else {
			newBatch();
		}
		clipApplyed = true;
	}

	// test if a rectangle is visible in the clip, applying the clip if needed
	protected boolean checkApplyClip(int x, int y, int w, int h) {
		// if no clip to be set, return true
		if (clip == null) {
		} else {
			// test if clip intersects the rectangle
			if (!clip.intersects((int) (x + tx), (int) (y + ty), w, h)) {
				// The rectangle, moved by the translation, misses the clip entirely, so callers
				// skip the draw.
				return false;
			}
			// test if the rectangle is inside clip
			// no depth or batch change or scale change, no need to set clip
			if (clipApplyed) {
			} else {
				// A draw lying wholly inside the new clip looks the same under the batch's wider
				// clip, so no batch break is needed; only a draw reaching outside forces
				// applyClip.
				if (!clip.contains((int) (x + tx), (int) (y + ty), w, h)) {
					// clip not set yet, set it
					applyClip();
				}
			}
		}
		// Also reached with no clip at all, so every draw passes.
		return true;
	}

	public void fillRect(int x, int y, int width, int height) {
		if (!checkApplyClip(x, y, width, height)) {
			return;
		}

		// y and height are negated to match the y-up vertex space. With x=10, y=20, w=5, h=3 in
		// shrink mode the two triangles are (10,-20),(10,-23),(14,-20) and
		// (10,-23),(14,-20),(14,-23), so the right edge sits at 14 rather than 15.
		y = -y;
		height = -height;
		if (rectShrinkMode) {
			vertexBuffer[0] = (short) x;
			vertexBuffer[1] = (short) y;
			vertexBuffer[2] = (short) x;
			vertexBuffer[3] = (short) (y + height);
			vertexBuffer[4] = (short) (x + width - 1);
			vertexBuffer[5] = (short) y;
			vertexBuffer[6] = (short) x;
			vertexBuffer[7] = (short) (y + height);
			vertexBuffer[8] = (short) (x + width - 1);
			vertexBuffer[9] = (short) y;
			vertexBuffer[10] = (short) (x + width - 1);
			vertexBuffer[11] = (short) (y + height);
		} else {
			vertexBuffer[0] = (short) x;
			vertexBuffer[1] = (short) y;
			vertexBuffer[2] = (short) x;
			vertexBuffer[3] = (short) (y + height);
			vertexBuffer[4] = (short) (x + width);
			vertexBuffer[5] = (short) y;
			vertexBuffer[6] = (short) x;
			vertexBuffer[7] = (short) (y + height);
			vertexBuffer[8] = (short) (x + width);
			vertexBuffer[9] = (short) y;
			vertexBuffer[10] = (short) (x + width);
			vertexBuffer[11] = (short) (y + height);
		}

		currentPaint.addDraw(vertexBuffer, 0, 12, renderColor);
	}

	/**
	 * Cache of the last quarter-ellipse request; callers share the returned array and must not
	 * modify it.
	 */
	private int roundPointsRx, roundPointsRy;
	private int[] roundPointsBuffer;

	/**
	 * Builds one quarter-ellipse outline as (dx, dy) pairs, stepping one unit along the longer
	 * radius so no step skips a pixel. For rx=2, ry=4 it steps dy from 0 to 4 with dx =
	 * round(sqrt((64 - dy*dy*4) / 16)), giving (2,0),(2,1),(2,2),(1,3),(0,4). Equal radii take the
	 * second branch.
	 */
	private int[] getRoundPoints(int rx, int ry) {
		if (roundPointsBuffer != null && roundPointsRx == rx
				&& roundPointsRy == ry) {
			return roundPointsBuffer;
		}
		int[] result;
		float rx2 = rx * rx;
		float ry2 = ry * ry;
		float rxry2 = rx2 * ry2;
		int count;
		if (rx < ry) {
			count = ry + 1;
			result = new int[count * 2];
			result[0] = rx;
			result[1] = 0;
			for (int i = 1; i <= ry; i++) {
				result[i * 2 + 1] = i;
				result[i * 2] = (int) Math.round(Math.sqrt((rxry2 - (i * i)
						* rx2)
						/ ry2));
			}
		} else {
			count = rx + 1;
			result = new int[count * 2];
			result[0] = 0;
			result[1] = ry;
			for (int i = 1; i <= rx; i++) {
				result[i * 2] = i;
				result[i * 2 + 1] = (int) Math.round(Math.sqrt((rxry2 - (i * i)
						* ry2)
						/ rx2));
			}
		}
		roundPointsBuffer = result;
		roundPointsRx = rx;
		roundPointsRy = ry;
		return result;
	}

	/**
	 * arcWidth and arcHeight act as corner radii: three rectangles cover the top strip, bottom
	 * strip and full-width middle, then each corner is filled as a fan of triangles from its
	 * centre. fillTriangle does no clip check, so the corner fans rely on the check at the top.
	 */
	public void fillRoundRect(int x, int y, int width, int height,
			int arcWidth, int arcHeight) {
		if (!checkApplyClip(x, y, width, height)) {
			return;
		}
		fillRect(x + arcWidth, y, width - 2 * arcWidth, arcHeight);
		fillRect(x + arcWidth, y + height - arcHeight, width - 2 * arcWidth,
				arcHeight);
		fillRect(x, y + arcHeight, width, height - arcHeight - arcHeight);

		int[] roundPoints = getRoundPoints(arcWidth, arcHeight);
		int count = roundPoints.length / 2;
		for (int i = 0; i < count - 1; i++) {
			// Top-left corner: both offsets are subtracted, pointing left and up from the corner
			// centre; the later loops flip the sign of dx, dy or both for the other corners.
			fillTriangle(x + arcWidth, y + arcHeight,
					x + arcWidth - roundPoints[i * 2], y + arcHeight
							- roundPoints[i * 2 + 1],
					x + arcWidth - roundPoints[i * 2 + 2], y + arcHeight
							- roundPoints[i * 2 + 3]);
		}
		for (int i = 0; i < count - 1; i++) {
			fillTriangle(x + width - arcWidth, y + arcHeight,
					x + width - arcWidth + roundPoints[i * 2], y + arcHeight
							- roundPoints[i * 2 + 1], x + width - arcWidth
							+ roundPoints[i * 2 + 2], y
							+ arcHeight - roundPoints[i * 2 + 3]);
		}
		for (int i = 0; i < count - 1; i++) {
			fillTriangle(x + arcWidth, y + height - arcHeight, x + arcWidth
					- roundPoints[i * 2], y + height - arcHeight
					+ roundPoints[i * 2 + 1], x + arcWidth - roundPoints[i * 2
					+ 2], y + height - arcHeight + roundPoints[i * 2 + 3]);
		}
		for (int i = 0; i < count - 1; i++) {
			fillTriangle(x + width - arcWidth, y + height - arcHeight, x
					+ width - arcWidth + roundPoints[i * 2], y + height
					- arcHeight + roundPoints[i * 2 + 1], x + width - arcWidth
					+ roundPoints[i * 2 + 2], y + height - arcHeight
					+ roundPoints[i * 2 + 3]);
		}
	}

	/**
	 * Image, RGB, region and stroke-style calls are not supported here and throw
	 * IllegalArgumentException.
	 */
	public void drawImage(Image img, int x, int y, int anchor) {
		throw new IllegalArgumentException("this method can't be used.");
	}

	public void drawImage(Image img, int x, int y, int anchor, float alpha) {
		throw new IllegalArgumentException("this method can't be used.");
	}

	public void drawLine(int x1, int y1, int x2, int y2) {
		// The result is ignored; the call only forces a deferred clip to be applied when the whole
		// translated screen is not inside it.
		checkApplyClip(0, 0, screenWidth, screenHeight);
		vertexBuffer[0] = (short) x1;
		vertexBuffer[1] = (short) -y1;
		vertexBuffer[2] = (short) x2;
		vertexBuffer[3] = (short) -y2;
		currentPaint.drawLines(vertexBuffer, 0, 4, renderColor);
	}

	public void drawRect(int x, int y, int width, int height) {
		if (!checkApplyClip(x, y, width, height)) {
			return;
		}
		// The outline vertices are, in order, (x,-y), (x,-y-h-1), (x+w-1,-y-h-1), (x+w-1,-y),
		// (x-1,-y); for 0,0,10,5 that is (0,0),(0,-6),(9,-6),(9,0),(-1,0).
		y = -y;
		vertexBuffer[0] = (short) x;
		vertexBuffer[1] = (short) y;
		vertexBuffer[2] = (short) x;
		vertexBuffer[3] = (short) (y + -height - 1);
		vertexBuffer[4] = (short) (width + x - 1);
		vertexBuffer[5] = (short) (y + -height - 1);
		vertexBuffer[6] = (short) (width + x - 1);
		vertexBuffer[7] = (short) (y);
		vertexBuffer[8] = (short) (x - 1);
		vertexBuffer[9] = (short) (y);
		currentPaint.drawLines(vertexBuffer, 0, 10, renderColor);
	}

	/**
	 * Uses the same radius convention as fillRoundRect: four edges go through drawLine, which
	 * negates y itself, while the corner points are converted here by hand, turning (dx, dy) into
	 * (x+arcWidth-dx, -(y+arcHeight-dy)) for the top-left corner.
	 */
	public void drawRoundRect(int x, int y, int width, int height,
			int arcWidth, int arcHeight) {
		if (!checkApplyClip(x, y, width, height)) {
			return;
		}

		// draw lines
		drawLine(x + arcWidth, y, width + x - arcWidth, y);
		drawLine(x + arcWidth, height + y - 1, width + x - arcWidth, height + y
				- 1);
		drawLine(x, y + arcHeight, x, height + y - arcHeight);
		drawLine(width + x - 1, y + arcHeight, width + x - 1, height + y
				- arcHeight);

		// draw corners
		int[] roundPoints = getRoundPoints(arcWidth, arcHeight);
		int count = roundPoints.length;
		short[] arcBuffer = new short[count];

		for (int i = 0; i < count; i += 2) {
			arcBuffer[i] = (short) (-roundPoints[i] + x + arcWidth);
			arcBuffer[i + 1] = (short) (-(-roundPoints[i + 1] + y + arcHeight));
		}
		currentPaint.drawLines(arcBuffer, 0, count, renderColor);

		for (int i = 0; i < count; i += 2) {
			// The right corners use -1 to meet the right edge, which drawLine places at width + x
			// - 1.
			arcBuffer[i] = (short) (roundPoints[i] + x + width - arcWidth - 1);
			arcBuffer[i + 1] = (short) (-(-roundPoints[i + 1] + y + arcHeight));
		}
		currentPaint.drawLines(arcBuffer, 0, count, renderColor);

		for (int i = 0; i < count; i += 2) {
			arcBuffer[i] = (short) (-roundPoints[i] + x + arcWidth);
			arcBuffer[i + 1] = (short) (-(roundPoints[i + 1] + y + height
					- arcHeight - 1));
		}
		currentPaint.drawLines(arcBuffer, 0, count, renderColor);

		for (int i = 0; i < count; i += 2) {
			arcBuffer[i] = (short) (roundPoints[i] + x + width - arcWidth - 1);
			arcBuffer[i + 1] = (short) (-(roundPoints[i + 1] + y + height
					- arcHeight - 1));
		}
		currentPaint.drawLines(arcBuffer, 0, count, renderColor);
	}

	/**
	 * An anchor of 0 means TOP|LEFT, and an anchor with no horizontal bit leaves x unchanged.
	 * HCENTER with a 40-pixel string at x=100 draws from 80; BASELINE is refused.
	 */
	public void drawString(String str, int x, int y, int anchor) {
		GLFontTexture fontText = GLTextureManager.registerFont(this.fontFace,
				this.fontSize);

		if (anchor == 0) {
			anchor = Graphics.TOP | Graphics.LEFT;
		}

		switch (anchor & (LEFT | RIGHT | HCENTER)) {
		case LEFT:
			break;
		case RIGHT:
			x -= fontText.stringWidth(str, fontSize);
			break;
		case HCENTER:
			x -= fontText.stringWidth(str, fontSize) / 2;
			break;
		}

		switch (anchor & (TOP | BASELINE | BOTTOM | VCENTER)) {
		case TOP:
			break;
		case VCENTER:
			y -= fontText.getFontHeight(fontSize) / 2;
			break;
		case BASELINE:
			throw new IllegalArgumentException("this option is not allowed.");
		case BOTTOM:
			y -= fontText.getFontHeight(fontSize);
			break;
		}

		if (clip != null
				&& !checkApplyClip(x, y,
						fontText.stringWidth(str, fontSize),
						fontText.getFontHeight(fontSize))) {
			return;
		}

		fontText.drawString(this, str, x, y, renderColor,
				fontSize);
	}

	/**
	 * The shadowed text box is 2 pixels larger each way, so RIGHT with a 40-pixel string at x=100
	 * starts at 58 and HCENTER at 79. A filter color with zero alpha is made opaque before being
	 * multiplied by this instance's colorFilter.
	 */
	public void draw3DString(String str, int x, int y, int anchor, int filterColor) {
		GLFontTexture fontText = GLTextureManager.registerFont(this.fontFace,
				this.fontSize);

		if (anchor == 0) {
			anchor = Graphics.TOP | Graphics.LEFT;
		}

		switch (anchor & (LEFT | RIGHT | HCENTER)) {
		case LEFT:
			break;
		case RIGHT:
			x -= fontText.stringWidth(str, fontSize) + 2;
			break;
		case HCENTER:
			x -= fontText.stringWidth(str, fontSize) / 2 + 1;
			break;
		}

		switch (anchor & (TOP | BASELINE | BOTTOM | VCENTER)) {
		case TOP:
			break;
		case VCENTER:
			y -= fontText.getFontHeight(fontSize) / 2 + 1;
			break;
		case BASELINE:
			throw new IllegalArgumentException("this option is not allowed.");
		case BOTTOM:
			y -= fontText.getFontHeight(fontSize) + 2;
			break;
		}

		if (clip != null
				&& !checkApplyClip(
						x,
						y,
						fontText.stringWidth(str, fontSize) + 2,
						fontText.getFontHeight(fontSize) + 2)) {
			return;
		}

		if ((filterColor & 0xff000000) == 0) {
			filterColor |= 0xff000000;
		}
		fontText.draw3DString(this, str, x, y, renderColor, filterColor(filterColor, this.colorFilter),
				fontSize);
	}

	public void drawSubstring(String str, int offset, int len, int x, int y,
			int anchor) {
		// offset + len is an end index; a range outside str throws from substring.
		drawString(str.substring(offset, offset + len), x, y, anchor);
	}

	public void drawChars(char[] data, int offset, int length, int x, int y,
			int anchor) {
		drawString(new String(data, offset, length), x, y, anchor);
	}

	public void drawChar(char character, int x, int y, int anchor) {
		drawString(new String(new char[] { character }), x, y, anchor);
	}

	/**
	 * Cache of the last getArcPoints request, keyed on the normalized angles.
	 */
	private short[] arcPointsBuffer;
	private int arcPointsWidth;
	private int arcPointsHeight;
	private int arcPointsStartAngle;
	private int arcPointsArcAngle;

	public short[] getArcPoints(int w, int h, int startAngle, int arcAngle) {
		// A negative arcAngle sweeps clockwise: the same points as the positive sweep that ends at
		// startAngle.
		if (arcAngle < 0) {
			startAngle += arcAngle;
			arcAngle = -arcAngle;
		}
		if (arcPointsBuffer != null && arcPointsWidth == w
				&& arcPointsHeight == h && arcPointsStartAngle == startAngle
				&& arcPointsArcAngle == arcAngle) {
			return arcPointsBuffer;
		}
		short[] result;
		// One point per degree, so arcAngle + 1 points. The points are offsets from the ellipse
		// centre with radii w/2 and h/2, and y grows upward. The result is cached and shared like
		// getRoundPoints.
		result = new short[(arcAngle + 1) * 2];
		// Integer halves: a width of 101 gives radius 50.
		int a = w / 2;
		int b = h / 2;
		double temp;
		for (int i = 0; i <= arcAngle; i++) {
			temp = ((i + startAngle) % 360) * Math.PI / 180;
			// Truncates toward zero: with a=50 at 45 degrees, 35.36 becomes 35, and -35.36 becomes
			// -35.
			result[i * 2] = (short) (a * Math.cos(temp));
			result[i * 2 + 1] = (short) (b * Math.sin(temp));
		}
		arcPointsBuffer = result;
		arcPointsWidth = w;
		arcPointsHeight = h;
		arcPointsStartAngle = startAngle;
		arcPointsArcAngle = arcAngle;
		return result;
	}

	/**
	 * x and y are the ellipse centre, as the clip box starting at x - width/2 shows. Subtracting
	 * the y-up offset from the negated centre puts 90 degrees above the centre on screen.
	 */
	public void drawArc(int x, int y, int width, int height, int startAngle,
			int arcAngle) {
		if (!checkApplyClip(x - width / 2, y - height / 2, width, height)) {
			return;
		}
		short[] usePoints = getArcPoints(width, height, startAngle, arcAngle);
		short[] arcBuffer = new short[usePoints.length];
		for (int j = 0; j < arcBuffer.length; j += 2) {
			arcBuffer[j] = (short) (x + usePoints[j]);
			arcBuffer[j + 1] = (short) (-y + usePoints[j + 1]);
		}
		currentPaint.drawLines(arcBuffer, 0, arcBuffer.length, renderColor);
	}

	public void fillArc(int x, int y, int width, int height, int startAngle,
			int arcAngle) {
		if (!checkApplyClip(x - width / 2, y - height / 2, width, height)) {
			return;
		}
		short[] usePoints = getArcPoints(width, height, startAngle, arcAngle);
		final int count = usePoints.length / 2;
		for (int j = 0; j < count - 1; j++) {
			// Truncated points repeat on small radii; skipping repeats avoids zero-area triangles.
			if (usePoints[j * 2] == usePoints[j * 2 + 2]
					&& usePoints[j * 2 + 1] == usePoints[j * 2 + 3]) {
				continue;
			}
			// The fan is built in screen coordinates because fillTriangle negates y itself, so the
			// offset's y is subtracted.
			fillTriangle(x, y, x + usePoints[j * 2], y - usePoints[j * 2 + 1],
					x + usePoints[j * 2 + 2], y - usePoints[j * 2 + 3]);
		}
	}

	public void drawRGB(int[] rgbData, int offset, int scanlength, int x, int y,
			int width, int height, boolean processAlpha) {
		throw new IllegalArgumentException("this method can't be used.");
	}

	/**
	 * No clip check is made here; callers that need one do it first.
	 */
	public void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3) {
		vertexBuffer[0] = (short) x1;
		vertexBuffer[1] = (short) (-y1);
		vertexBuffer[2] = (short) x2;
		vertexBuffer[3] = (short) (-y2);
		vertexBuffer[4] = (short) x3;
		vertexBuffer[5] = (short) (-y3);
		currentPaint.addDraw(vertexBuffer, 0, 6, renderColor);
	}

	public void setStrokeStyle(int style) {
		throw new IllegalArgumentException("this method can't be used.");
	}

	public int getStrokeStyle() {
		throw new IllegalArgumentException("this method can't be used.");
	}

	public void drawRegion(Image src, int x_src, int y_src, int width,
			int height, int transform, int x_dest, int y_dest, int anchor) {
		throw new IllegalArgumentException("this method can't be used.");
	}

	/**
	 * Only batches marked as created by this instance are destroyed; others, such as ones added by
	 * drawBatch2, are just dropped from the list.
	 */
	public void destroy() {
		for (int i = 0, size = paints.size(); i < size; i++) {
			GLPaint paint = paints.get(i);
			if (paint.getOwner() == this) {
				paint.destroy();
			}
		}
		paints.clear();
	}
	
	public void clear() {
		destroy();
		setFont(Font.getDefaultFont());
		// -1 is 0xffffffff, the same white and identity filter the constructor sets.
		currentColor = -1;
		renderColor = -1;
		tx = 0;
		ty = 0;
		scale = 1.0f;
		clip = null;
		colorFilter = -1;
		newBatch();
		clipApplyed = true;
	}

	/**
	 * Multiplies the two colors channel by channel, with -1 acting as identity on either side.
	 * 0xffff0000 with 0xff00ff00 gives 0xff000000. Products are truncated, so they can only round
	 * down.
	 */
	public int filterColor(int color1, int color2) {
		if (color1 == -1)
			return color2;
		if (color2 == -1)
			return color1;
		float a1 = ((color1 >> 24) & 0xff) / 255f;
		float r1 = ((color1 >> 16) & 0xff) / 255f;
		float g1 = ((color1 >> 8) & 0xff) / 255f;
		float b1 = (color1 & 0xff) / 255f;
		float a2 = ((color2 >> 24) & 0xff) / 255f;
		float r2 = ((color2 >> 16) & 0xff) / 255f;
		float g2 = ((color2 >> 8) & 0xff) / 255f;
		float b2 = (color2 & 0xff) / 255f;
		return (int) (a1 * a2 * 255f) << 24 | (int) (r1 * r2 * 255f) << 16
				| (int) (g1 * g2 * 255f) << 8 | (int) (b1 * b2 * 255f);
	}

	/**
	 * Merges every non-empty batch of paint into the open batch, which keeps this instance's
	 * translation, scale and clip.
	 */
	public void drawBatch(GLGraphics paint) {
		if (permanent) {
			throw new IllegalArgumentException("this method can't be used in permanent context.");
		}
		for (int i = 0, size = paint.paints.size(); i < size; i++) {
			GLPaint p = paint.paints.get(i);
			if (!p.isEmpty()) {
				this.currentPaint.addDraw(p);
			}
		}
	}

	public void drawBatch(GLGraphics paint, int colorFilter) {
		if (permanent) {
			throw new IllegalArgumentException("this method can't be used in permanent context.");
		}
		for (int i = 0, size = paint.paints.size(); i < size; i++) {
			GLPaint p = paint.paints.get(i);
			if (!p.isEmpty()) {
				this.currentPaint.addDraw(p, colorFilter);
			}
		}
	}

	/**
	 * In permanent mode the atomic's buffers are marked non-recyclable before it is added.
	 */
	public void drawBatch(GLPaint.AtomicPaint atomic, int colorFilter) {
		if (permanent) {
			atomic.texturePointer.setRecyclable(false);
			atomic.vertexPointer.setRecyclable(false);
		}
		this.currentPaint.addDraw(atomic, colorFilter);
	}

	/**
	 * Each non-empty source batch is cloned with a second translation and this instance's clip and
	 * added as its own batch. An empty open batch is taken off the end and put back after the
	 * clones so it stays last; one holding draws is followed by a new batch instead.
	 */
	public void drawBatch2(GLGraphics paint, int tx, int ty) {
		if (permanent) {
			throw new IllegalArgumentException("this method can't be used in permanent context.");
		}
		if (currentPaint.isEmpty()) {
			paints.remove(paints.size() - 1);
		}
		for (int i = 0, size = paint.paints.size(); i < size; i++) {
			GLPaint p = paint.paints.get(i);
			if (!p.isEmpty()) {
				GLPaint p2 = p.clone();
				p2.setTranslateX2(tx);
				p2.setTranslateY2(ty);
				p2.setClip(clip);
				paints.add(p2);
			}
		}
		if (currentPaint.isEmpty()) {
			paints.add(currentPaint);
		} else {
			newBatch();
		}
	}

	/**
	 * A frame size of -1 means the slot's own area size; px values of 4 and above swap width and
	 * height for the clip test.
	 */
	public void drawTexture(GLTextureWrapper texture, int slot, int px, int x, int y, int frameWidth, int frameHeight, int colorFilter) {
		if (clip != null) {
			int width, height;
			if (px >= 4) {
				width = frameHeight != -1 ? frameHeight : texture.getAreaHeight(slot);
				height = frameWidth != -1 ? frameWidth : texture.getAreaWidth(slot);
			} else {
				width = frameWidth != -1 ? frameWidth : texture.getAreaWidth(slot);
				height = frameHeight != -1 ? frameHeight : texture.getAreaHeight(slot);
			}
			if (!checkApplyClip(x, y, width, height)) {
				return;
			}
		}
		currentPaint.addDraw(texture, slot, px, x, y, frameWidth, frameHeight, colorFilter);
	}
	
	public void drawTexture(GLTextureWrapper texture, int slot, int px, int x, int y, int frameWidth, int frameHeight) {
		// Uses the instance's colorFilter, not renderColor.
		drawTexture(texture, slot, px, x, y, frameWidth, frameHeight, this.colorFilter);
	}
	
	public void drawTexture(GLTextureWrapper texture, int slot, int px, int x, int y, int colorFilter) {
		if (clip != null) {
			int width, height;
			if (px >= 4) {
				width = texture.getAreaHeight(slot);
				height = texture.getAreaWidth(slot);
			} else {
				width = texture.getAreaWidth(slot);
				height = texture.getAreaHeight(slot);
			}
			if (!checkApplyClip(x, y, width, height)) {
				return;
			}
		}
		currentPaint.addDraw(texture, slot, px, x, y, colorFilter);
	}
	
	public void drawTexture(GLTextureWrapper texture, int slot, int px, int x, int y) {
		drawTexture(texture, slot, px, x, y, this.colorFilter);
	}

	/**
	 * Neither the free quad nor the rotated draw is checked against the clip.
	 */
	public void drawTextureFree(GLTextureWrapper texture, int slot, int px, int x0, int y0, int x1, int y1, int x2, int y2, int x3, int y3) {
		currentPaint.addDraw(texture, slot, px, x0, y0, x1, y1, x2, y2, x3, y3);
	}

	public void drawTextureRotate(GLTextureWrapper img, int slot, int px, int x, int y, int center, int color) {
		currentPaint.addDrawRotate(img, slot, px, x, y, center, color, colorFilter);
	}
}
