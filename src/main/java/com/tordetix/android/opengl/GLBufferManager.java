/*
 * Pools float and short GL buffers in eleven size classes that double from 12 to 12288 elements. A
 * request is rounded up to the smallest class that fits. The last released buffer of that class is
 * reused, or else a new one is made and tagged with the class index. Requests above 12288 get an
 * exact-size buffer tagged -1 that is never pooled.
 */
package com.tordetix.android.opengl;

import java.util.ArrayList;
import java.util.List;

public class GLBufferManager {
    protected static List<GLFloatBuffer>[] floatBufferCache;
    protected static List<GLShortBuffer>[] shortBufferCache;
    protected static int[] sizes = {
        12, 24, 48, 96, 192, 384, 768, 1536, 3072, 6144, 12288};

    /**
     * Capacity can exceed the request: asking for 100 yields a 192-element buffer.
     */
    public static GLFloatBuffer allocFloatBuffer(int sizereq) {

        int capIndex = getCapIndex(sizereq);
        if(capIndex == -1) {
            return new GLFloatBuffer(sizereq, -1);
        }
        List<GLFloatBuffer> bufferCache = floatBufferCache[capIndex];
        if(bufferCache.size() > 0) {
            return bufferCache.remove(bufferCache.size() - 1);
        } else {
            return new GLFloatBuffer(sizes[capIndex], capIndex);
        }
    }

    public static GLShortBuffer allocShortBuffer(int sizereq) {
        int capIndex = getCapIndex(sizereq);
        if(capIndex == -1) {
            return new GLShortBuffer(sizereq, -1);
        }
        List<GLShortBuffer> bufferCache = shortBufferCache[capIndex];
        if(bufferCache.size() > 0) {
            return bufferCache.remove(bufferCache.size() - 1);
        } else {
            return new GLShortBuffer(sizes[capIndex], capIndex);
        }
    }

    /**
     * Reset runs before pooling so the next caller gets an emptied buffer.
     */
    public static void release(GLFloatBuffer buffer) {
        if(!buffer.isRecyclable()) return;
        int capIndex = buffer.capIndex;
        if(capIndex != -1) {
            buffer.reset();
            floatBufferCache[capIndex].add(buffer);
        }
    }

    public static void release(GLShortBuffer buffer) {
        if(!buffer.isRecyclable()) return;
        int capIndex = buffer.capIndex;
        if(capIndex != -1) {
            buffer.reset();
            shortBufferCache[capIndex].add(buffer);
        }
    }

    /**
     * Picks a quarter of the table to scan by range. A request of 100 is above 48 and at most 384,
     * so the scan starts at index 3: 96 fails and 192 at index 4 is returned. Above 12288, indices
     * 9 and 10 both fail and -1 results.
     */
    protected static int getCapIndex(int sizereq) {
        int startIndex, endIndex = 11;
        if(sizereq <= 384) {
            if(sizereq <= 48) {
                startIndex = 0;
                endIndex = 3;
            } else {
                startIndex = 3;
                endIndex = 6;
            }
        } else if(sizereq <= 3072){
            startIndex = 6;
            endIndex = 9;
        } else {
            startIndex = 9;
        }

        for(int i=startIndex; i<endIndex; i++)
            if(sizes[i] >= sizereq) return i;

        return -1;
    }

    static {
        floatBufferCache = new List[sizes.length];
        shortBufferCache = new List[sizes.length];
        for(int i=0; i<sizes.length; i++) {
            floatBufferCache[i] = new ArrayList<GLFloatBuffer>();
            shortBufferCache[i] = new ArrayList<GLShortBuffer>();
        }
    }
}
