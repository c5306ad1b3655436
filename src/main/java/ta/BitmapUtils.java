package ta;

import android.graphics.Bitmap;

import com.blankj.utilcode.util.ImageUtils;

/** Decodes pictures at a bounded size and encodes bitmaps (blankj's ImageUtils underneath). */
public final class BitmapUtils {
    private BitmapUtils() {}

    /** The picture at {@code path}, sampled down to about {@code reqWidth} x {@code reqHeight}; null if unreadable. */
    public static Bitmap decodeSampledBitmap(String path, int reqWidth, int reqHeight) {
        return ImageUtils.getBitmap(path, reqWidth, reqHeight);
    }

    /** The bitmap encoded in {@code format} at full quality. */
    public static byte[] compressToBytes(Bitmap bitmap, Bitmap.CompressFormat format) {
        return ImageUtils.bitmap2Bytes(bitmap, format, 100);
    }
}
