package za;

import android.content.Context;

import java.io.File;
import java.io.IOException;

/** Empty files for the camera to write photos into, in the app's cache (shared through its FileProvider). */
public final class TempFileCreator {
    private TempFileCreator() {}

    public static File createTempFile(Context context) throws IOException {
        File dir = new File(context.getCacheDir(), "camera");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        return File.createTempFile("IMG_", ".jpg", dir);
    }
}
