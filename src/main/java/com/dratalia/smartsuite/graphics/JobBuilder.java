/*
 * Turns a drawable resource into a GL texture. loadTexture decodes the resource at its stored
 * size, passes it through DisplayUtil.toPowerOfTwo and hands the result to uploadBitmap.
 * uploadBitmap makes a texture with linear filtering from the bitmap's RGBA bytes. Both need the
 * thread that holds the current GL context.
 */
package com.dratalia.smartsuite.graphics;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import display.DisplayUtil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.microedition.khronos.opengles.GL10;

/** Uploads bitmaps as GL textures. */
public final class JobBuilder {
    private JobBuilder() {
    }

    /** The drawable as a new texture; 0 when it can't be decoded. */
    public static int loadTexture(GL10 gl, Context context, int resourceId) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Without this, the bitmap would be scaled to the screen density; with it, the texture
        // keeps the file's pixel size.
        options.inScaled = false;
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resourceId, options);
        if (bitmap == null) {
            return 0;
        }
        Bitmap square = DisplayUtil.toPowerOfTwo(bitmap);
        int id = uploadBitmap(gl, square);
        // toPowerOfTwo may return the decoded bitmap itself, so only a separate result is recycled
        // here; the decoded bitmap is recycled next.
        if (square != bitmap) {
            square.recycle();
        }
        bitmap.recycle();
        return id;
    }

    /** A new texture holding the bitmap's pixels as RGBA. */
    public static int uploadBitmap(GL10 gl, Bitmap bitmap) {
        int[] ids = new int[1];
        gl.glGenTextures(1, ids, 0);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, ids[0]);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
        // Other configs are copied to ARGB_8888 so the buffer holds four bytes per pixel, which
        // matches GL_RGBA with GL_UNSIGNED_BYTE.
        Bitmap rgba = bitmap.getConfig() == Bitmap.Config.ARGB_8888 ? bitmap : bitmap.copy(Bitmap.Config.ARGB_8888, false);
        ByteBuffer pixels = ByteBuffer.allocateDirect(rgba.getByteCount()).order(ByteOrder.nativeOrder());
        rgba.copyPixelsToBuffer(pixels);
        // copyPixelsToBuffer leaves the position at the end; rewinding lets GL read from the first
        // pixel.
        pixels.position(0);
        gl.glTexImage2D(GL10.GL_TEXTURE_2D, 0, GL10.GL_RGBA, rgba.getWidth(), rgba.getHeight(), 0,
                GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, pixels);
        if (rgba != bitmap) {
            rgba.recycle();
        }
        return ids[0];
    }
}
