/*
 * Exercises VaultDatabase folder and file storage on the Robolectric application; JUnit builds a
 * new test object, and so a new db field, for each method. One test covers folder insert, rename,
 * listing, and delete together with the folder's files. The other checks that each insertFile
 * argument comes back in its named column and how the two file-delete calls differ.
 */
package database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VaultDatabaseTest {
    private final VaultDatabase db = new VaultDatabase(RuntimeEnvironment.getApplication());

    @Test
    public void foldersRoundTrip() {
        long first = db.insertFolder("Trips", 1, 0, 10, 1, 1);
        long second = db.insertFolder("Docs", 1, 0, 20, 1, 1);
        assertTrue(db.renameFolder(first, "Holidays"));
        try (Cursor c = db.getFolders(1)) {
            assertEquals(2, c.getCount());
            c.moveToFirst();
            assertEquals("Holidays", c.getString(c.getColumnIndex("name")));
            // A fresh folder's folder_image_file_id reads 0, even after a rename.
            assertEquals(0, c.getInt(c.getColumnIndex("folder_image_file_id")));
            c.moveToNext();
            assertEquals(second, c.getLong(c.getColumnIndex("_id")));
        }
        // A file in the second folder shows that deleteFolder also removes its file rows:
        // queryFiles on the deleted id then returns none.
        db.insertFile("n", second, "image/png", "/p", "/t", "o.png", "/o/o.png", 1, 2, "3x4", 5, 1, 0);
        db.deleteFolder(second);
        try (Cursor c = db.getFolders(1); Cursor files = db.queryFiles(second)) {
            assertEquals(1, c.getCount());
            assertEquals(0, files.getCount());
        }
    }

    @Test
    public void filesRoundTripInInsertOrder() {
        long folder = db.insertFolder("f", 1, 0, 0, 1, 1);
        // Rows come back in insert order, a then b, and the cursor checks below rely on it.
        long a = db.insertFile("a", folder, "image/png", "/.v/1", "/.v/1", "a.png", "/sd/a.png", 100, 200, "3x4", 5, 1, 0);
        long b = db.insertFile("b", folder, "video/mp4", "/.v/2", "/.v/2", "b.mp4", "/sd/b.mp4", 300, 400, "", 6, 1, 0);
        try (Cursor c = db.queryFiles(folder)) {
            assertEquals(2, c.getCount());
            c.moveToFirst();
            assertEquals(a, c.getLong(c.getColumnIndex("_id")));
            assertEquals(folder, c.getLong(c.getColumnIndex("folder_id")));
            assertEquals("a.png", c.getString(c.getColumnIndex("org_name")));
            assertEquals("/sd/a.png", c.getString(c.getColumnIndex("org_path")));
            assertEquals("/.v/1", c.getString(c.getColumnIndex("path")));
            // The 8th to 11th insertFile arguments, 100, 200, "3x4" and 5, come back as
            // create_date_utc, added_date_utc, resolution and size.
            assertEquals(100, c.getLong(c.getColumnIndex("create_date_utc")));
            assertEquals(200, c.getLong(c.getColumnIndex("added_date_utc")));
            assertEquals("3x4", c.getString(c.getColumnIndex("resolution")));
            assertEquals(5, c.getLong(c.getColumnIndex("size")));
            c.moveToNext();
            assertEquals(b, c.getLong(c.getColumnIndex("_id")));
        }
        // With the current folder set to another id, the test expects deleteFileRecord(a) to leave
        // a's row while deleteFile(b) removes b's, so only a remains.
        db.setCurrentFolder(folder + 1);
        db.deleteFileRecord(a);
        db.deleteFile(b);
        try (Cursor c = db.queryFiles(folder)) {
            assertEquals(1, c.getCount());
            assertTrue(c.moveToFirst());
            assertEquals(a, c.getLong(c.getColumnIndex("_id")));
            assertFalse(c.moveToNext());
        }
    }
}
