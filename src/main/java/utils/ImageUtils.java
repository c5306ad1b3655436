/*
 * Asks the shared image store for a new JPEG entry under Pictures, compresses the bitmap into that
 * entry's stream at full quality, and reports the outcome through the one-method callback on the
 * calling thread. The callback hears false when the store gives no entry, no stream opens, or
 * compressing or writing fails.
 */
package utils;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.IOException;
import java.io.OutputStream;

/** Puts pictures into the phone's album. */
public final class ImageUtils {
    private ImageUtils() {}

    public interface SaveCallback {
        void onSaved(boolean saved);
    }

    /** Saves [bitmap] as a JPEG in Pictures (recycling it after if [recycle]) and tells [callback] whether it was saved. */
    public static void saveToAlbum(Context context, Bitmap bitmap, boolean recycle, SaveCallback callback) {
        ContentValues values = new ContentValues();
        // The millisecond timestamp gives each save its own display name, such as IMG_ followed by
        // the current time in milliseconds and .jpg.
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "IMG_" + System.currentTimeMillis() + ".jpg");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
        Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        boolean saved = false;
        if (uri != null) {
            try (OutputStream out = context.getContentResolver().openOutputStream(uri)) {
                saved = out != null && bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            } catch (IOException e) {
                saved = false;
            }
        }
        // The bitmap is recycled whether or not the save worked, so a caller passing true must not
        // draw it afterwards.
        if (recycle) bitmap.recycle();
        callback.onSaved(saved);
    }
}
