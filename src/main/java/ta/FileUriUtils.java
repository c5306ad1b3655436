package ta;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.blankj.utilcode.util.Utils;

import java.io.File;

/** Hands the app's files to other apps through the app's FileProvider ({@code <package>.fileprovider}). */
public final class FileUriUtils {
    private FileUriUtils() {}

    /** A camera intent that writes the photo into {@code file}. */
    public static Intent getCameraIntent(File file) {
        Context context = Utils.getApp();
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        return new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                .putExtra(MediaStore.EXTRA_OUTPUT, uri)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
    }
}
