package utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import com.blankj.utilcode.util.FileIOUtils;
import com.blankj.utilcode.util.FileUtils;

import java.io.File;
import java.io.InputStream;

/** Files of the JS-SDK: copies, sizes, and files for the content that other apps hand over. */
public final class FileUtil {
    private FileUtil() {}

    /**
     * The file behind {@code uri}: a file: URI's own file; content is copied into the cache under its display
     * name (so its extension is kept). Null when it can't be read.
     */
    public static File getFile(Context context, Uri uri) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return new File(uri.getPath());
        }
        String name = null;
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                name = cursor.getString(0);
            }
        } catch (RuntimeException ignored) {
        }
        if (name == null) {
            name = uri.getLastPathSegment();
        }
        File file = new File(new File(context.getCacheDir(), "picked"), new File(name).getName());
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return in != null && FileIOUtils.writeFileFromIS(file, in) ? file : null;
        } catch (Exception e) {
            return null;
        }
    }

    /** Copies {@code src} to {@code dst}, making its folder; false when that fails. */
    public static boolean copyFile(String src, String dst) {
        return FileUtils.copy(src, dst);
    }

    /** The size of {@code file} in bytes (0 when absent). */
    public static long getFileSize(File file) {
        return FileUtils.getLength(file);
    }
}
