/*
 * Renders glyphs with an Android Paint into one shared GL texture, packing them left to right in
 * rows of lineHeight pixels, and draws strings from cached vertex batches built on those glyphs.
 * addChar draws each new glyph into its own bitmap and queues it with its position. bind, which
 * needs a GL context, creates the texture and uploads the queue with texSubImage2D. charIndices
 * maps each UTF-16 unit to a wrapper area. Each string's batch lives in a node held both in a hash
 * table and in a circular recency list. When the texture fills, glyphs, queue and every cached
 * batch are discarded together.
 */
package com.tordetix.android.opengl;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.opengl.GLUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

public class GLFontTexture extends GLTexture {
    /**
     * Three parallel lists of queued glyph bitmaps and their x and y in the texture; every access
     * locks pendingBitmap.
     */
    protected List<Bitmap> pendingBitmap = new ArrayList<Bitmap>();
    protected List<Integer> pendingBitmapX = new ArrayList<Integer>();
    protected List<Integer> pendingBitmapY = new ArrayList<Integer>();

    protected Typeface typeface;
    protected int fontSize;
    protected Paint fontPaint;
    protected transient Canvas canvas = new Canvas();
    protected float scale;
    protected int lineHeight, baseline;
    protected int currentX, currentY;
    /**
     * One slot per char value; -1 means the glyph is not in the texture, otherwise the low 16 bits
     * hold its wrapper area id.
     */
    protected short[] charIndices;
    protected GLTextureWrapper wrapper;
    /**
     * Most recently used node; its prev is the least recently used, the only one checked for
     * eviction.
     */
    protected DrawTextBufferNode bufferHead = null;
    /**
     * Keyed by string alone, so one node serves every position the string is drawn at; draws
     * translate by the difference from refx and refy.
     */
    protected HashMap<String ,DrawTextBufferNode> bufferSearchTable = new HashMap<String ,DrawTextBufferNode>();
    protected static class DrawTextBufferNode {
        public String str;
        public int refx, refy;
        public GLPaint.AtomicPaint paint, backgroundPaint;
        public DrawTextBufferNode next, prev;
        public int lastDrawTick;
    }

    public GLFontTexture(Typeface typeface, int fontSize, int width, int height, float scale) {
        this.width = width;
        this.height = height;
        loaded = false;

        this.typeface = typeface;
        this.fontSize = fontSize;
        this.scale = scale;
        fontPaint = new Paint();
        fontPaint.setTypeface(typeface);
        fontPaint.setAntiAlias(true);
        fontPaint.setColor(0xFFFFFFFF);
        fontPaint.setTextSize(fontSize);
        // Metrics top is negative: with top -30 and bottom 8 a row is 38 pixels tall and text sits
        // 30 pixels below the row top.
        Paint.FontMetricsInt metrics = fontPaint.getFontMetricsInt();
        lineHeight = metrics.bottom - metrics.top;
        baseline = -metrics.top;

        currentX = 0;
        currentY = 0;
        charIndices = new short[0x10000];
        Arrays.fill(charIndices, (short)-1);
        wrapper = new GLTextureWrapper(this, 100);
    }

    public boolean isFont(Typeface typeface, int fontSize) {
        return this.typeface == typeface && this.fontSize == fontSize;
    }

    /**
     * Walks the circular list once from the head, returning both batches' buffers of each node to
     * GLBufferManager.
     */
    protected void clearBuffer() {
        if(bufferHead != null) {
            DrawTextBufferNode node = this.bufferHead;
            do {
                GLBufferManager.release(node.paint.texturePointer);
                GLBufferManager.release(node.paint.vertexPointer);
                if(node.backgroundPaint != null) {
                    GLBufferManager.release(node.backgroundPaint.texturePointer);
                    GLBufferManager.release(node.backgroundPaint.vertexPointer);
                }
                node = node.next;
            } while(node != bufferHead);
            bufferHead = null;
            bufferSearchTable.clear();
        }
    }

    @Override
    public void destroy(GL10 gl) {
        // With no GL context the texture is left alone. The counter decrement pairs with the
        // increment in bind. The glyphs and cached buffers are always dropped, so each glyph is
        // drawn into the texture again when next used.
        if(loaded && gl != null) {
            gl.glEnable(GL10.GL_TEXTURE_2D);
            gl.glDeleteTextures(1, new int[]{textureID}, 0);
            loaded = false;
            GLTextureManager.textureCounter--;
        }
        Arrays.fill(charIndices, (short)-1);
        currentX = 0;
        currentY = 0;
        wrapper.clear();
        clearBuffer();
    }

    @Override
    public void bind(GL10 gl) {
        // The texture is created empty at full width and height on the first call; later calls
        // only rebind. Linear filtering is used when scale is at least 1, nearest below that.
        if(!loaded) {
            int[] textureIDs = new int[1];
            gl.glGenTextures(1, textureIDs, 0);
            textureID = textureIDs[0];
            gl.glBindTexture(GL10.GL_TEXTURE_2D, textureID);
            if(scale >= 1.0f) {
                gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
                gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
            } else {
                gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
                gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_NEAREST);
            }
            gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
            gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
            gl.glTexImage2D(GL10.GL_TEXTURE_2D, 0, GL10.GL_RGBA, width, height, 0, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, null);

            loaded = true;
            GLTextureManager.textureCounter++;
        } else {
            gl.glBindTexture(GL10.GL_TEXTURE_2D, textureID);
        }

        // Uploads every glyph queued by addChar since the last bind, then empties the queue so
        // each is uploaded once.
        synchronized(pendingBitmap) {
            if(pendingBitmap.size() > 0) {
                for(int i=0; i<pendingBitmap.size(); i++) {
                    Bitmap bitmap = pendingBitmap.get(i);
                    GLUtils.texSubImage2D(GL10.GL_TEXTURE_2D, 0, pendingBitmapX.get(i), pendingBitmapY.get(i), bitmap);
                }
                pendingBitmap.clear();
                pendingBitmapX.clear();
                pendingBitmapY.clear();
            }
        }
    }

    /**
     * Returns false after wiping the texture when the glyph does not fit, so callers must rebuild
     * anything using old glyph areas. Width is the measured advance truncated to an int.
     */
    protected boolean addChar(char c) {
        String s = c+"";
        int cWidth = (int)fontPaint.measureText(s);
        // wrap to the next row when the current one is full
        if(currentX + cWidth > width) {
            // With a 256-wide texture, currentX 250 and a 10-pixel glyph, the glyph moves to x 0
            // on the next row.
            currentX = 0;
            currentY += lineHeight;
        }
        // Tested after wrapping; on reset the glyph itself is not placed.
        if(currentY + lineHeight > height) {
            currentX = 0;
            currentY = 0;
            // texture is full: drop every cached glyph and start over
            Arrays.fill(charIndices, (short)-1);
            synchronized(pendingBitmap) {
                pendingBitmap.clear();
                pendingBitmapX.clear();
                pendingBitmapY.clear();
            }
            wrapper.clear();
            clearBuffer();
            return false;
        }

        Bitmap charBitmap = Bitmap.createBitmap(cWidth, lineHeight, Bitmap.Config.ARGB_8888);
        canvas.setBitmap(charBitmap);
        canvas.drawText(s, 0.0f, baseline, fontPaint);

        synchronized(pendingBitmap) {
            pendingBitmap.add(charBitmap);
            pendingBitmapX.add(currentX);
            pendingBitmapY.add(currentY);
        }

        charIndices[c & 0xFFFF] = (short)wrapper.defineArea(currentX, currentY, cWidth, lineHeight);
        currentX += cWidth;

        return true;
    }

    public int getFontHeight(int fontSize) {
        // lineHeight * fontSize / this.fontSize is integer division: 38 at size 20 against 24
        // gives 760 / 24 = 31 before scale applies.
        return (int)Math.ceil(lineHeight * fontSize / this.fontSize * this.scale);
    }

    public int stringWidth(String str, int fontSize) {
        return (int)Math.ceil((int)fontPaint.measureText(str) * fontSize / this.fontSize * this.scale);
    }

    /**
     * Shifts text one pixel right and down so the outline, one pixel around each glyph, starts at
     * x, y. The outline is drawn first in shadowColor, then the glyphs over it, and g's
     * translation and scale are restored.
     */
    public void draw3DString(GLGraphics g, String str, int x, int y, int color, int shadowColor, int fontSize) {
        if(str == null || str.length() == 0) {
            return;
        }
        DrawTextBufferNode node = getBufferedStringPaint(str, x + 1, y + 1, true);
        // The unscaled path needs fontSize to equal the texture's font size exactly; otherwise the
        // ratio fontSize / this.fontSize is applied.
        if(fontSize == this.fontSize) {
            g.translate((x + 1 - node.refx), (y + 1 - node.refy));
            g.drawBatch(node.backgroundPaint, shadowColor);
            g.drawBatch(node.paint, color);
            g.translate((node.refx - (x + 1)), (node.refy - (y + 1)));
        } else {
            // slow method
            float prevScale = g.getScale();
            float appliedScale = (float)fontSize / this.fontSize;
            g.translate((x + 1 - node.refx * appliedScale), (y + 1 - node.refy * appliedScale));
            g.setScale(prevScale * appliedScale);
            g.drawBatch(node.backgroundPaint, shadowColor);
            g.drawBatch(node.paint, color);
            g.setScale(prevScale);
            g.translate((-(x + 1) + node.refx * appliedScale), (-(y + 1) + node.refy * appliedScale));
        }
    }

    public void drawString(GLGraphics g, String str, int x, int y, int color, int fontSize) {
        if(str == null || str.length() == 0) {
            return;
        }
        DrawTextBufferNode node = getBufferedStringPaint(str, x, y, false);
        // Ratios within one percent of 1, such as 1.005, take the unscaled path and leave g's
        // scale alone.
        float appliedScale = (float)fontSize / this.fontSize * this.scale;
        if(!(appliedScale >= 0.99f && appliedScale <= 1.01f)) {
            // slow method
            float prevScale = g.getScale();
            g.translate((x - node.refx * appliedScale), (y - node.refy * appliedScale));
            g.setScale(prevScale * appliedScale);
            g.drawBatch(node.paint, color);
            g.setScale(prevScale);
            g.translate((-x + node.refx * appliedScale), (-y + node.refy * appliedScale));
        } else {
            g.translate((x - node.refx), (y - node.refy));
            g.drawBatch(node.paint, color);
            g.translate((node.refx - x), (node.refy - y));
        }
    }

    /**
     * Returns the cached node for str, moved to the head of the recency list, or builds and links
     * a new one; x and y matter only for a new node.
     */
    protected DrawTextBufferNode getBufferedStringPaint(String str, int x, int y, boolean background) {
        DrawTextBufferNode node = bufferSearchTable.get(str);
        if(node != null) {
            node.lastDrawTick = GLGraphics.tick;
            if(node != bufferHead) {
                // Unlinks the node and relinks it just before the head, that is as the tail, then
                // makes it the head, so the old tail stays least recently used.
                node.next.prev = node.prev;
                node.prev.next = node.next;
                node.prev = bufferHead.prev;
                node.next = bufferHead;
                node.prev.next = node;
                bufferHead.prev = node;
                bufferHead = node;
            }
            if(background && node.backgroundPaint == null) {
                createBackground(node);
            }
            return node;
        }

        // need allocate new DrawTextBufferNode
        int strLen = str.length();
        GLPaint paint = new GLPaint(0.0f, 0.0f, 1.0f, null, new GLPaintBuffer(str.length() * 2));
        int startx = x;
        for(int i=0; i<strLen; i++) {
            int chari = str.charAt(i) & 0xFFFF;
            // check if char not cached
            if(charIndices[chari] == -1) {
                // A false return has also cleared the table and recency list, so the new node is
                // later linked as the only one.
                if(!addChar((char)chari)) {
                    // glyph texture was reset, restart from the first char and drop its draws
                    i = -1;
                    x = startx;
                    paint.destroy();
                    continue;
                }
            }
            int charac = charIndices[chari] & 0xFFFF;
            paint.addDraw(wrapper, charac, 0, x, y, 0xFFFFFFFF);
            x += wrapper.getAreaWidth(charac);
        }
        paint.endDraw();

        node = new DrawTextBufferNode();
        node.str = str;
        node.refx = startx;
        node.refy = y;
        node.paint = paint.atomics.get(0);
        node.lastDrawTick = GLGraphics.tick;
        bufferSearchTable.put(str, node);
        if(bufferHead == null) {
            node.next = node;
            node.prev = node;
            bufferHead = node;
        } else {
            node.prev = bufferHead.prev;
            node.next = bufferHead;
            node.prev.next = node;
            bufferHead.prev = node;
            bufferHead = node;

            // Check if we could release an old stale DrawTextBufferNode
            if(bufferHead.prev.lastDrawTick < (GLGraphics.tick - 5)) {
                DrawTextBufferNode oldNode = bufferHead.prev;
                bufferSearchTable.remove(oldNode.str);
                oldNode.prev.next = bufferHead;
                bufferHead.prev = oldNode.prev;
                GLBufferManager.release(oldNode.paint.texturePointer);
                GLBufferManager.release(oldNode.paint.vertexPointer);
                if(oldNode.backgroundPaint != null) {
                    GLBufferManager.release(oldNode.backgroundPaint.texturePointer);
                    GLBufferManager.release(oldNode.backgroundPaint.vertexPointer);
                }
            }
        }
        if(background) {
            createBackground(node);
        }
        return node;
    }
    protected void createBackground(DrawTextBufferNode node) {
        int strLen = node.str.length();
        // Eight copies of each glyph at every one-pixel offset except the centre form the outline,
        // following the glyph batch's advances. Its glyph areas are still valid because a texture
        // reset also drops every cached node.
        GLPaint paint = new GLPaint(0.0f, 0.0f, 1.0f, null, new GLPaintBuffer(16 * strLen));
        int x = node.refx;
        int y = node.refy;
        for(int i=0; i<strLen; i++) {
            int chari = node.str.charAt(i) & 0xFFFF;
            int charac = charIndices[chari] & 0xFFFF;
            paint.addDraw(wrapper, charac, 0, x - 1, y - 1, 0xFFFFFFFF);
            paint.addDraw(wrapper, charac, 0, x, y - 1, 0xFFFFFFFF);
            paint.addDraw(wrapper, charac, 0, x + 1, y - 1, 0xFFFFFFFF);
            paint.addDraw(wrapper, charac, 0, x - 1, y, 0xFFFFFFFF);

            paint.addDraw(wrapper, charac, 0, x + 1, y, 0xFFFFFFFF);
            paint.addDraw(wrapper, charac, 0, x - 1, y + 1, 0xFFFFFFFF);
            paint.addDraw(wrapper, charac, 0, x, y + 1, 0xFFFFFFFF);
            paint.addDraw(wrapper, charac, 0, x + 1, y + 1, 0xFFFFFFFF);
            x += wrapper.getAreaWidth(charac);
        }
        paint.endDraw();
        node.backgroundPaint = paint.atomics.get(0);
    }
}
