/*
 * Keeps the id of the vault folder that shared-in files go to. The id lives in a private
 * preferences file and the folder row lives in VaultDatabase, and getFolderShareId checks the two
 * against each other on every call.
 */
package settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import com.calvenix.applock.R;

import database.VaultDatabase;

/** Vault settings: the folder that files shared into the app go to. */
public class AppSettings {
    private static final String KEY_FOLDER_SHARE_ID = "folder_share_id";
    private final SharedPreferences prefs;
    private final VaultDatabase database;

    public AppSettings(Context context) {
        prefs = context.getSharedPreferences("com.calvenix.applock.vault", Context.MODE_PRIVATE);
        database = new VaultDatabase(context);
    }

    /** The share folder's id; the folder is made on first use and again if it was deleted. */
    public long getFolderShareId(Context context) {
        // An id that matches no row returned by getFolders(1), the -1 default included, falls
        // through to creating a new folder.
        long id = prefs.getLong(KEY_FOLDER_SHARE_ID, -1);
        try (Cursor c = database.getFolders(1)) {
            while (c.moveToNext()) {
                if (c.getLong(c.getColumnIndex("_id")) == id) return id;
            }
        }
        id = database.insertFolder(context.getString(R.string.vault_share_folder), 1, 0, System.currentTimeMillis(), 1, 1);
        // The id is stored only after the insert, so the next call finds the new row.
        prefs.edit().putLong(KEY_FOLDER_SHARE_ID, id).apply();
        return id;
    }
}
