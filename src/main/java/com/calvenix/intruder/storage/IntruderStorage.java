/*
 * Gives the single location of the intruder photos, a folder under the app's private files
 * directory, which both the capture code and the photo grid use.
 */
package com.calvenix.intruder.storage;

import android.content.Context;

import java.io.File;

public class IntruderStorage {

    /**
     * Private folder of the intruder photos, named "<app label>_<yyyyMMddHHmmss>.jpg". Callers
     * create it when missing.
     */
    public static File getPhotoDirectory(Context context) {
        return new File(context.getFilesDir(), "intruder");
    }
}
