/*
 * Converts density-independent sizes to pixels and prepares data for OpenGL. Vertex and index
 * arrays are copied into direct buffers in native byte order, rewound to zero. Bitmaps are scaled
 * up to power-of-two sides before they become textures.
 */
package display;

import android.content.Context;
import android.graphics.Bitmap;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

/** Screen units and the native buffers GL draws from. */
public final class DisplayUtil {
    private DisplayUtil() {
    }

    /**
     * Rounds to the nearest pixel: 10 dp at density 2.75 is 27.5, which gives 28.
     */
    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /** The first count values in a direct buffer, positioned at 0. */
    public static FloatBuffer floatBuffer(float[] values, int count) {
        // Four bytes per float, in the platform's byte order so GL reads the values as written; a
        // count above values.length makes the put throw.
        FloatBuffer buffer = ByteBuffer.allocateDirect(count * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        // Rewinding matters because put leaves the position at the end, where a reader would find
        // nothing left.
        buffer.put(values, 0, count).position(0);
        return buffer;
    }

    public static ShortBuffer shortBuffer(short[] values) {
        ShortBuffer buffer = ByteBuffer.allocateDirect(values.length * 2).order(ByteOrder.nativeOrder()).asShortBuffer();
        buffer.put(values).position(0);
        return buffer;
    }

    /** GL textures need power-of-two sides: the bitmap scaled up to the next ones, or itself. */
    public static Bitmap toPowerOfTwo(Bitmap bitmap) {
        int width = nextPowerOfTwo(bitmap.getWidth());
        int height = nextPowerOfTwo(bitmap.getHeight());
        // A 300x200 bitmap becomes 512x256; a bitmap that already has power-of-two sides is
        // returned as the same object, not a copy.
        if (width == bitmap.getWidth() && height == bitmap.getHeight()) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    static int nextPowerOfTwo(int size) {
        // Subtracting 1 first keeps exact powers: 8 gives highestOneBit(7) = 4, shifted to 8, and
        // 5 also gives 4, shifted to 8. Zero and negatives give 1.
        return size <= 1 ? 1 : Integer.highestOneBit(size - 1) << 1;
    }
}
