package unnamed;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Folders the app reads and writes; each is created when missing.
 */
public class StorageUtils {

    /**
     * A folder of the app's own files, such as downloaded fonts or filters.
     */
    public static File getSubDir(Context context, String name) {
        return mkdirs(new File(context.getFilesDir(), name));
    }

    /**
     * A public folder among the device's pictures, such as the saved photos of the album.
     */
    public static File getDirectory(Context context, String name) {
        return mkdirs(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), name));
    }

    /**
     * Scratch files: downloads being unpacked and cropped pictures.
     */
    public static File getCacheDir(Context context) {
        return mkdirs(context.getCacheDir());
    }

    private static File mkdirs(File dir) {
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
}
