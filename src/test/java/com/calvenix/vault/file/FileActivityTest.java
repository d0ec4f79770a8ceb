/*
 * Robolectric tests cover the vault folder screen, FileActivity. setUp makes AsyncTask work run
 * inline, installs FakeMediaStore and creates a Trips folder in VaultDatabase. hideTwoPhotos puts
 * a.jpg and b.jpg into the fake media store and hides them into that folder with FileHider. open
 * builds the screen for the folder and lays out its RecyclerView so that item views exist to
 * click. The tests then cover importing from a picker, the details view, export, delete and share.
 */
package com.calvenix.vault.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.view.ActionMode;
import androidx.recyclerview.widget.RecyclerView;

import com.calvenix.applock.R;
import com.calvenix.vault.FakeMediaStore;
import com.calvenix.vault.fileview.FileViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;

import app.hide.FileHider;
import app.media.VaultFile;
import app.prefs.AnalyticsPrefs;
import database.VaultDatabase;

@RunWith(RobolectricTestRunner.class)
public class FileActivityTest {
    /**
     * The same storage root that FakeMediaStore.add writes under, so the paths built here match
     * the files it creates.
     */
    private final File root = Environment.getExternalStorageDirectory();
    private FakeMediaStore media;
    private VaultDatabase db;
    private long folderId;

    @Before
    public void setUp() {
        // With Runnable::run as the executor, AsyncTask background work runs synchronously, so
        // idling the main looper is all a test has to wait for.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        media = FakeMediaStore.install();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        db = new VaultDatabase(host);
        // folderId is the row id that every helper and intent in this class uses.
        folderId = db.insertFolder("Trips", 1, 0, 0, 1, 1);
    }

    /** Hides two photos through the program's own FileHider, as the gallery does. */
    private void hideTwoPhotos() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        FileHider hider = new FileHider(host, db);
        for (String name : new String[]{"a.jpg", "b.jpg"}) {
            media.add("DCIM/" + name, "image/jpeg");
            // Each VaultFile carries the original path under root that export later restores to.
            hider.addItem(new VaultFile(name, folderId, 0, "image/jpeg", new File(root, "DCIM/" + name).getPath(), "", 0, 1, 0));
        }
        // Hides every queued item; the idle that follows delivers the completion callbacks.
        hider.hideAll();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private FileActivity open() {
        // Stores the notice_before_vault flag before the screen is built, so it is already set
        // when the activity starts.
        new AnalyticsPrefs(Robolectric.buildActivity(Activity.class).get()).putFlag("notice_before_vault", true);
        FileActivity activity = Robolectric.buildActivity(FileActivity.class,
                new Intent().putExtra("vault.FOLDER_ID", folderId).putExtra("vault.FOLDER_NAME", "Trips")).setup().get();
        RecyclerView grid = activity.findViewById(R.id.gridView);
        // A RecyclerView has no child views until it is measured and laid out. A 1000 by 2000 area
        // leaves room for both items, so getChildAt(0) and getChildAt(1) exist.
        grid.measure(0, 0);
        grid.layout(0, 0, 1000, 2000);
        return activity;
    }

    private static int fileCount(FileActivity activity) {
        return ((RecyclerView) activity.findViewById(R.id.gridView)).getAdapter().getItemCount();
    }

    private static void selectAll(FileActivity activity) {
        ((RecyclerView) activity.findViewById(R.id.gridView)).getChildAt(0).performLongClick();
        // The action mode started by the long click is held in a private field and is read by
        // reflection.
        ActionMode mode = ReflectionHelpers.getField(activity, "actionMode");
        mode.getMenu().performIdentifierAction(R.id.action_select_all, 0);
    }

    @Test
    public void fileFromTheSystemPickerIsHiddenInTheFolder() throws Exception {
        Uri picked = media.add("Download/report.pdf", "application/pdf");
        FileActivity activity = Robolectric.buildActivity(FileActivity.class,
                new Intent().putExtra("vault.FOLDER_ID", folderId)).setup().get();
        ResolveInfo picker = new ResolveInfo();
        picker.activityInfo = new ActivityInfo();
        picker.activityInfo.packageName = "files";
        picker.activityInfo.name = "Picker";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_GET_CONTENT).setType("*/*"), picker);

        activity.findViewById(R.id.fabAddFile).performClick();
        // The dialog shown after the add button; its positive button continues to the picker.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // Feeds the picked media Uri back as the picker's result.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
        idle();

        // Hiding removes the original from Download and shows it as the folder's one item.
        assertFalse(new File(root, "Download/report.pdf").exists());
        assertEquals(1, fileCount(activity));
    }

    @Test
    public void hiddenFileOpensWithItsDetails() throws Exception {
        hideTwoPhotos();
        FileActivity activity = open();
        ((RecyclerView) activity.findViewById(R.id.gridView)).getChildAt(1).performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        // The position extra matches the second child that was tapped.
        assertEquals(1, view.getIntExtra("vault.FILE_POSITION", -1));

        FileViewActivity viewer = Robolectric.buildActivity(FileViewActivity.class, view).setup().get();
        shadowOf(viewer).clickMenuItem(R.id.action_detail);
        AlertDialog details = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("b.jpg", ((TextView) details.findViewById(R.id.file_name)).getText().toString());
        assertEquals(new File(root, "DCIM/b.jpg").getPath(),
                ((TextView) details.findViewById(R.id.file_original_path)).getText().toString());
        // 21 B is the size of the text FakeMediaStore.add wrote for DCIM/b.jpg.
        assertEquals("21 B", ((TextView) details.findViewById(R.id.file_size)).getText().toString());
    }

    @Test
    public void selectedFilesGoBackToTheirOriginalPlace() throws Exception {
        hideTwoPhotos();
        FileActivity activity = open();
        selectAll(activity);
        activity.findViewById(R.id.btn_export).performClick();
        idle();

        // Export puts both photos back at their original paths and empties the folder.
        assertTrue(new File(root, "DCIM/a.jpg").exists());
        assertTrue(new File(root, "DCIM/b.jpg").exists());
        assertEquals(0, fileCount(activity));
    }

    @Test
    public void selectedFileIsDeletedForGood() throws Exception {
        hideTwoPhotos();
        FileActivity activity = open();
        String vaultPath;
        try (Cursor c = db.queryFiles(folderId)) {
            c.moveToFirst();
            // The vault path is read while the row still exists.
            vaultPath = c.getString(c.getColumnIndex("path"));
        }
        // Edit mode makes a single tap select an item instead of opening it.
        shadowOf(activity).clickMenuItem(R.id.action_edit);
        ((RecyclerView) activity.findViewById(R.id.gridView)).getChildAt(0).performClick();
        activity.findViewById(R.id.btn_delete).performClick();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertFalse(new File(root, vaultPath).exists());
        // One of the two photos remains.
        assertEquals(1, fileCount(activity));
    }

    @Test
    public void sharedFilesArePlainCopiesRemovedAfterwards() throws Exception {
        hideTwoPhotos();
        FileActivity activity = open();
        selectAll(activity);
        activity.findViewById(R.id.btn_share).performClick();
        idle();

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The chooser wraps the ACTION_SEND intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        ArrayList<Uri> streams = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, streams.size());
        // Shared items are content Uris from the app's provider authority, not file paths.
        assertEquals("com.calvenix.applock.provider", streams.get(0).getAuthority());
        File shareDir = new File(activity.getExternalFilesDir(null), "sharefile");
        // Both plain copies sit in the sharefile folder while the vault still lists its two items.
        assertEquals(2, shareDir.list().length);
        assertEquals(2, fileCount(activity));

        // Returning from the chooser removes the whole sharefile folder.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, null);
        assertFalse(shareDir.exists());
    }
}
