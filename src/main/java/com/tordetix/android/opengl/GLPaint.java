package com.tordetix.android.opengl;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

/**
 * One batch of draws sharing translation, scale and clip. Draws of the same texture, colour and
 * kind (triangles or lines) in a row are collected in the GLPaintBuffer and become one
 * AtomicPaint, one glDrawArrays, when endDraw closes them.
 */
public class GLPaint implements Cloneable {

	/**
	 * One draw call. A borrowed one shares the pointers of another batch's, which frees them.
	 */
	public static class AtomicPaint {
		public GLTexture texture;
		public int mode;
		public int color;
		public int count;
		public GLFloatBuffer texturePointer;
		public GLShortBuffer vertexPointer;
		protected boolean borrowed;
	}

	public List<AtomicPaint> atomics = new ArrayList<AtomicPaint>();

	protected float tx, ty, scale, tx2, ty2;
	protected GLRectangle clip;
	protected GLPaintBuffer buffer;
	protected GLGraphics owner;
	// the open draw: it holds the buffer while drawing is set
	protected boolean drawing;
	protected GLTexture texture;
	protected int mode;
	protected int color;
	protected int[] params = new int[12];

	public GLPaint(float tx, float ty, float scale, GLRectangle clip, GLPaintBuffer buffer) {
		this.tx = tx;
		this.ty = ty;
		this.scale = scale;
		this.clip = clip;
		this.buffer = buffer;
	}

	public void setOwner(GLGraphics owner) {
		this.owner = owner;
	}

	public GLGraphics getOwner() {
		return owner;
	}

	public float getTranslateX() {
		return tx;
	}

	public void setTranslateX(float tx) {
		this.tx = tx;
	}

	public float getTranslateY() {
		return ty;
	}

	public void setTranslateY(float ty) {
		this.ty = ty;
	}

	public void setTranslateX2(float tx2) {
		this.tx2 = tx2;
	}

	public void setTranslateY2(float ty2) {
		this.ty2 = ty2;
	}

	public float getScale() {
		return scale;
	}

	public void setScale(float scale) {
		this.scale = scale;
	}

	public GLRectangle getClip() {
		return clip;
	}

	public void setClip(GLRectangle clip) {
		this.clip = clip;
	}

	public boolean isEmpty() {
		return atomics.isEmpty() && !drawing;
	}

	/**
	 * Closes the open draw, if any, moving its vertices into pooled GL buffers.
	 */
	public void endDraw() {
		if (!drawing) {
			return;
		}
		drawing = false;
		AtomicPaint atomic = new AtomicPaint();
		atomic.texture = texture;
		atomic.mode = mode;
		atomic.color = color;
		atomic.count = buffer.size / 2;
		atomic.vertexPointer = GLBufferManager.allocShortBuffer(buffer.size);
		atomic.vertexPointer.buffer.put(buffer.vertices, 0, buffer.size).position(0);
		if (texture != null) {
			atomic.texturePointer = GLBufferManager.allocFloatBuffer(buffer.size);
			atomic.texturePointer.buffer.put(buffer.texCoords, 0, buffer.size).position(0);
		}
		buffer.size = 0;
		atomics.add(atomic);
	}

	/**
	 * Opens a draw of this kind with room for more values, closing the open one if it differs.
	 */
	protected void begin(GLTexture texture, int mode, int color, int more) {
		if (drawing && (texture != this.texture || mode != this.mode || color != this.color)) {
			endDraw();
		}
		drawing = true;
		this.texture = texture;
		this.mode = mode;
		this.color = color;
		buffer.ensure(more);
	}

	/**
	 * Triangles: len shorts of x, y pairs, y already negated.
	 */
	public void addDraw(short[] vertices, int offset, int len, int color) {
		begin(null, GL10.GL_TRIANGLES, color, len);
		System.arraycopy(vertices, offset, buffer.vertices, buffer.size, len);
		buffer.size += len;
	}

	/**
	 * A line strip through the len / 2 points, stored as separate segments so that strips of one
	 * colour share a draw.
	 */
	public void drawLines(short[] vertices, int offset, int len, int color) {
		begin(null, GL10.GL_LINES, color, (len - 2) * 2);
		for (int i = offset; i + 3 < offset + len; i += 2) {
			System.arraycopy(vertices, i, buffer.vertices, buffer.size, 4);
			buffer.size += 4;
		}
	}

	public void addDraw(GLPaint paint) {
		addDraw(paint, -1);
	}

	/**
	 * Draws the other batch's draws in this one, sharing their pointers; its own translation,
	 * scale and clip are not carried over.
	 */
	public void addDraw(GLPaint paint, int colorFilter) {
		paint.endDraw();
		for (int i = 0; i < paint.atomics.size(); i++) {
			addDraw(paint.atomics.get(i), colorFilter);
		}
	}

	public void addDraw(AtomicPaint atomic, int colorFilter) {
		endDraw();
		AtomicPaint shared = new AtomicPaint();
		shared.texture = atomic.texture;
		shared.mode = atomic.mode;
		shared.color = owner.filterColor(atomic.color, colorFilter);
		shared.count = atomic.count;
		shared.texturePointer = atomic.texturePointer;
		shared.vertexPointer = atomic.vertexPointer;
		shared.borrowed = true;
		atomics.add(shared);
	}

	public void addDraw(GLTextureWrapper wrapper, int slot, int px, int x, int y, int colorFilter) {
		addDraw(wrapper, slot, px, x, y, -1, -1, colorFilter);
	}

	/**
	 * The area stretched to frameWidth x frameHeight (-1: its own size) with its top-left at x, y.
	 * px 4 to 7 turn it a quarter, so it takes frameHeight across and frameWidth down.
	 */
	public void addDraw(GLTextureWrapper wrapper, int slot, int px, int x, int y, int frameWidth, int frameHeight, int colorFilter) {
		int w = frameWidth != -1 ? frameWidth : wrapper.getAreaWidth(slot);
		int h = frameHeight != -1 ? frameHeight : wrapper.getAreaHeight(slot);
		if (px < 4) {
			addQuad(wrapper, slot, px, x, y + h, x + w, y + h, x, y, x + w, y, colorFilter);
		} else {
			addQuad(wrapper, slot, px, x, y, x, y + w, x + h, y, x + h, y + w, colorFilter);
		}
	}

	/**
	 * The area on any four corners of its box: top-left x0, y0, top-right x1, y1, bottom-right x2,
	 * y2 and bottom-left x3, y3, in the owner's colour filter. px 4 to 7 turn it a quarter within
	 * them, as the stretched form does.
	 */
	public void addDraw(GLTextureWrapper wrapper, int slot, int px, int x0, int y0, int x1, int y1, int x2, int y2, int x3, int y3) {
		if (px < 4) {
			addQuad(wrapper, slot, px, x3, y3, x2, y2, x0, y0, x1, y1, owner.getColorFilter());
		} else {
			addQuad(wrapper, slot, px, x0, y0, x3, y3, x1, y1, x2, y2, owner.getColorFilter());
		}
	}

	/**
	 * The area with its centre at x, y, turned clockwise by center degrees about it, in color
	 * filtered by colorFilter.
	 */
	public void addDrawRotate(GLTextureWrapper wrapper, int slot, int px, int x, int y, int center, int color, int colorFilter) {
		boolean turned = px >= 4;
		float w = (turned ? wrapper.getAreaHeight(slot) : wrapper.getAreaWidth(slot)) / 2f;
		float h = (turned ? wrapper.getAreaWidth(slot) : wrapper.getAreaHeight(slot)) / 2f;
		double angle = Math.toRadians(center);
		float cos = (float) Math.cos(angle), sin = (float) Math.sin(angle);
		// corners left-bottom, right-bottom, left-top, right-top of the area around the centre
		float[] dx = turned ? new float[] { -w, -w, w, w } : new float[] { -w, w, -w, w };
		float[] dy = turned ? new float[] { -h, h, -h, h } : new float[] { h, h, -h, -h };
		int[] c = new int[8];
		for (int i = 0; i < 4; i++) {
			c[i * 2] = Math.round(x + dx[i] * cos - dy[i] * sin);
			c[i * 2 + 1] = Math.round(y + dx[i] * sin + dy[i] * cos);
		}
		addQuad(wrapper, slot, px, c[0], c[1], c[2], c[3], c[4], c[5], c[6], c[7], owner.filterColor(color, colorFilter));
	}

	/**
	 * Two triangles on the screen points the area's left-bottom, right-bottom, left-top and
	 * right-top corners go to, in the vertex order of GLTextureWrapper's areas.
	 */
	protected void addQuad(GLTextureWrapper wrapper, int slot, int px, int lbx, int lby, int rbx, int rby,
			int ltx, int lty, int rtx, int rty, int color) {
		begin(wrapper.getTexture(), GL10.GL_TRIANGLES, color, 12);
		wrapper.getAreaParam(slot, px, params, 0);
		short[] v = { (short) lbx, (short) -lby, (short) rbx, (short) -rby, (short) ltx, (short) -lty,
				(short) rbx, (short) -rby, (short) ltx, (short) -lty, (short) rtx, (short) -rty };
		System.arraycopy(v, 0, buffer.vertices, buffer.size, 12);
		for (int i = 0; i < 12; i++) {
			buffer.texCoords[buffer.size++] = Float.intBitsToFloat(params[i]);
		}
	}

	/**
	 * Replays the batch. GLGraphics' static paint state holds what GL already has, so only
	 * changes are sent; a paintScale of 0 marks the first batch of a frame.
	 */
	public void draw(GL10 gl) {
		float x = tx + tx2, y = ty + ty2;
		boolean moved = GLGraphics.paintScale != scale || GLGraphics.paintTransX != x || GLGraphics.paintTransY != y;
		if (GLGraphics.paintScale == 0) {
			gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
			gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			// colours and textures are premultiplied by alpha
			gl.glEnable(GL10.GL_BLEND);
			gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
		}
		// a scissor box in scaled units also changes with the scale
		if (GLGraphics.paintScale == 0 || (clip == null ? GLGraphics.paintClip != null : !clip.equals(GLGraphics.paintClip))
				|| (clip != null && GLGraphics.newClipMode && GLGraphics.paintScale != scale)) {
			if (clip == null) {
				gl.glDisable(GL10.GL_SCISSOR_TEST);
			} else {
				// the clip is in screen pixels, or in scaled units in newClipMode; GL counts y up
				float s = GLGraphics.newClipMode ? scale : 1;
				gl.glEnable(GL10.GL_SCISSOR_TEST);
				gl.glScissor((int) (clip.x * s), (int) (GLGraphics.screenHeight - (clip.y + clip.height) * s),
						(int) (clip.width * s), (int) (clip.height * s));
			}
			GLGraphics.paintClip = clip;
		}
		if (moved) {
			gl.glMatrixMode(GL10.GL_MODELVIEW);
			gl.glLoadIdentity();
			gl.glTranslatef(x, -y, 0);
			gl.glScalef(scale, scale, 1);
			GLGraphics.paintScale = scale;
			GLGraphics.paintTransX = x;
			GLGraphics.paintTransY = y;
		}
		for (int i = 0, size = atomics.size(); i < size; i++) {
			AtomicPaint atomic = atomics.get(i);
			if (atomic.texture != GLGraphics.paintTexture) {
				if (atomic.texture == null) {
					gl.glDisable(GL10.GL_TEXTURE_2D);
					gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
				} else {
					if (GLGraphics.paintTexture == null) {
						gl.glEnable(GL10.GL_TEXTURE_2D);
						gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
					}
					atomic.texture.bind(gl);
				}
				GLGraphics.paintTexture = atomic.texture;
			}
			if (atomic.color != GLGraphics.paintColor) {
				float a = (atomic.color >>> 24) / 255f;
				gl.glColor4f(((atomic.color >> 16) & 0xff) / 255f * a, ((atomic.color >> 8) & 0xff) / 255f * a,
						(atomic.color & 0xff) / 255f * a, a);
				GLGraphics.paintColor = atomic.color;
			}
			if (atomic.texture != null) {
				gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, atomic.texturePointer.buffer);
			}
			gl.glVertexPointer(2, GL10.GL_SHORT, 0, atomic.vertexPointer.buffer);
			gl.glDrawArrays(atomic.mode, 0, atomic.count);
		}
	}

	/**
	 * Frees the pointers of the batch's own draws; borrowed ones are only dropped.
	 */
	public void destroy() {
		for (int i = 0; i < atomics.size(); i++) {
			AtomicPaint atomic = atomics.get(i);
			if (!atomic.borrowed) {
				GLBufferManager.release(atomic.vertexPointer);
				if (atomic.texturePointer != null) {
					GLBufferManager.release(atomic.texturePointer);
				}
			}
		}
		atomics.clear();
		if (drawing) {
			drawing = false;
			buffer.size = 0;
		}
	}

	/**
	 * A copy sharing the draws, with its own list and settings. The open draw is closed first.
	 */
	@Override
	public GLPaint clone() {
		endDraw();
		try {
			GLPaint paint = (GLPaint) super.clone();
			paint.atomics = new ArrayList<AtomicPaint>(atomics);
			paint.params = new int[12];
			return paint;
		} catch (CloneNotSupportedException e) {
			throw new RuntimeException(e);
		}
	}
}
