/*
 * Checks that FileHider moves a file into the vault folder under external storage and back out
 * again, using a real VaultDatabase. Each test first hides a freshly written file through hide. It
 * then rebuilds the stored row into a VaultFile with loadOnlyFile, so later steps work from what
 * was persisted rather than from the object passed in. The unhide tests occupy the original path
 * first to force the fallback, and the last test blocks the fallback too; both then check the disk
 * and the row count.
 */
package app.hide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

import app.media.VaultFile;
import database.VaultDatabase;

@RunWith(RobolectricTestRunner.class)
public class FileHiderTest {
    private Activity activity;
    private VaultDatabase db;
    private File root;
    private long folderId;

    @Before
    public void setUp() {
        // Running AsyncTasks inline on the calling thread makes hide and unhide finish within the
        // call. The looper idle that follows then delivers their main-thread completion.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        db = new VaultDatabase(activity);
        root = Environment.getExternalStorageDirectory();
        // Every test's files go into this single folder row.
        folderId = db.insertFolder("f", 1, 0, 0, 1, 1);
    }

    private File hide(String relative) throws Exception {
        File source = new File(root, relative);
        source.getParentFile().mkdirs();
        // The content "photo" is what the first test later expects to read back from the vault
        // copy.
        try (FileWriter w = new FileWriter(source)) {
            w.write("photo");
        }
        FileHider hider = new FileHider(activity, db);
        hider.addItem(new VaultFile("a", folderId, 0, "image/jpeg", source.getPath(), "1x1", 5, 1, 0));
        // addItem queues the file and hideAll processes the queue; the idle then delivers whatever
        // completion was posted back to the main thread.
        hider.hideAll();
        shadowOf(Looper.getMainLooper()).idle();
        return source;
    }

    private VaultFile loadOnlyFile() {
        try (Cursor c = db.queryFiles(folderId)) {
            // The assertion fails if hiding left no row; only the first row is read.
            assertTrue(c.moveToFirst());
            VaultFile f = new VaultFile();
            // Only the columns the tests use are copied; the other VaultFile fields keep their
            // defaults.
            f.setVaultId(c.getLong(c.getColumnIndex("_id")));
            f.setMimeType(c.getString(c.getColumnIndex("type")));
            f.setVaultPath(c.getString(c.getColumnIndex("path")));
            f.setOriginalName(c.getString(c.getColumnIndex("org_name")));
            f.setSourcePath(c.getString(c.getColumnIndex("org_path")));
            return f;
        }
    }

    @Test
    public void hideMovesTheFileUnderTheStorageRoot() throws Exception {
        File source = hide("DCIM/Camera/a.jpg");
        VaultFile hidden = loadOnlyFile();
        assertFalse(source.exists());
        assertEquals(source.getPath(), hidden.getSourcePath());
        // The stored vault path is relative to the storage root and lies under VAULT_DIR, so
        // joining it with root locates the moved bytes.
        assertTrue(hidden.getVaultRelativePath().startsWith(VaultFile.VAULT_DIR));
        File vaultFile = new File(root, hidden.getVaultRelativePath());
        assertEquals("photo", new String(Files.readAllBytes(vaultFile.toPath())));
    }

    @Test
    public void unhideFallsBackToUnhideFolderWhenOriginalIsTaken() throws Exception {
        File source = hide("DCIM/Camera/a.jpg");
        VaultFile hidden = loadOnlyFile();
        // An empty file recreated at the source path makes the original location taken, so unhide
        // must fall back to UNHIDE_DIR plus the original file name.
        assertTrue(source.createNewFile());
        FileHider hider = new FileHider(activity, db);
        hider.addItem(hidden);
        hider.unhide(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(new File(root, VaultFile.UNHIDE_DIR + "a.jpg").exists());
        // A successful unhide removes both the vault file and its database row.
        assertFalse(new File(root, hidden.getVaultRelativePath()).exists());
        try (Cursor c = db.queryFiles(folderId)) {
            assertEquals(0, c.getCount());
        }
    }

    @Test
    public void unhideThatCannotWriteAnywhereKeepsTheHiddenFile() throws Exception {
        File source = hide("DCIM/Camera/a.jpg");
        VaultFile hidden = loadOnlyFile();
        assertTrue(source.createNewFile());
        // A plain file where the Unhide folder should go blocks the fallback too.
        assertTrue(new File(root, "Acme_Media").createNewFile());
        FileHider hider = new FileHider(activity, db);
        hider.addItem(hidden);
        hider.unhide(0);
        shadowOf(Looper.getMainLooper()).idle();
        // When neither target can be written, both the vault file and its row survive.
        assertTrue(new File(root, hidden.getVaultRelativePath()).exists());
        try (Cursor c = db.queryFiles(folderId)) {
            assertEquals(1, c.getCount());
        }
    }
}
