/*
 * Returns the share directory under the app's external files dir, creating any missing folders on
 * each call.
 */
package storage;

import android.content.Context;

import java.io.File;

/** The share dir: plain copies for sharing, exposed by the FileProvider (xml/file_paths). */
public class CacheDirHelper {

    public static File getTempDir(Context context) {
        File dir = new File(context.getExternalFilesDir(null), "sharefile");
        dir.mkdirs();
        return dir;
    }
}
