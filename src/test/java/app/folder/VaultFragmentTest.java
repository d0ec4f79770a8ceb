/*
 * Robolectric tests of the vault page in MainActivity. They write VaultDatabase rows directly,
 * open the page through the bottom navigation, and check folder rows, dialogs and started
 * activities. setUp runs AsyncTask work inline, sets the accepted-policy preference, adds an
 * external storage dir and binds the monitor service to a real instance. All-files access is faked
 * through AppOpsManager modes. The grid is measured and laid out before its children are read,
 * because RecyclerView creates child views only during layout.
 */
package app.folder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calvenix.applock.R;
import com.calvenix.applock.lock.MonitorService;
import com.calvenix.applock.ui.MainActivity;
import com.calvenix.vault.file.FileActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;

import app.prefs.AnalyticsPrefs;
import app.prefs.PreferenceStore;
import database.VaultDatabase;

@RunWith(RobolectricTestRunner.class)
public class VaultFragmentTest {
    private VaultDatabase db;
    private MainActivity activity;

    @Before
    public void setUp() {
        // Runs AsyncTask bodies on the calling thread, so database loads finish before the next
        // statement.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        db = new VaultDatabase(RuntimeEnvironment.getApplication());
        new PreferenceStore(RuntimeEnvironment.getApplication()).put(R.string.pref_key_is_accept_policy, true).apply();
        ShadowEnvironment.addExternalDir("sdcard");
        // The page binds the monitor service, as on a phone.
        MonitorService monitor = Robolectric.buildService(MonitorService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), MonitorService.class), monitor.onBind(null));
    }

    /** All-files access, as the system settings page grants it. */
    private static void allFilesAccess(boolean granted) {
        // Denied access is set as MODE_ERRORED for this app's uid and package.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(AppOpsManager.class)).setMode(
                AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, Process.myUid(), RuntimeEnvironment.getApplication().getPackageName(),
                granted ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
    }

    private FolderAdapter openVault(boolean access) {
        allFilesAccess(access);
        // A new activity is built on each call, so its startup sees the access mode set just
        // before.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) activity.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_vault);
        RecyclerView grid = activity.findViewById(R.id.recycleView);
        // Measuring with zero specs and laying out at 1000x2000 creates the row views that
        // getChildAt and findViewById need.
        grid.measure(0, 0);
        grid.layout(0, 0, 1000, 2000);
        return (FolderAdapter) grid.getAdapter();
    }

    private static void answer(String name) {
        // Fills the single EditText of the latest AlertDialog, presses OK, then idles so that
        // posted updates land.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void grantedStorageAccessShowsFoldersWithCoverAndCount() throws Exception {
        // The folder and file rows are written before the page opens, so the first load includes
        // them.
        long folderId = db.insertFolder("Trips", 1, 0, 0, 1, 1);
        db.insertFile("a", folderId, "image/jpeg", "/.Acme_Media_DoNotDelete/1/1", "/.Acme_Media_DoNotDelete/1/1", "a.jpg", "/a.jpg", 0, 0, "", 1, 1, 0);
        openVault(false);
        // Without access the page asks first, and OK must lead to the system screen for all-files
        // access.
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.settings.MANAGE_APP_ALL_FILES_ACCESS_PERMISSION", settings.getAction());

        // Granting access and then returning RESULT_OK from that screen makes the page load. The
        // folder then shows a count of one and uses the file's thumb path as its cover.
        allFilesAccess(true);
        shadowOf(activity).receiveResult(settings, Activity.RESULT_OK, null);
        RecyclerView grid = activity.findViewById(R.id.recycleView);
        grid.measure(0, 0);
        grid.layout(0, 0, 1000, 2000);
        FolderAdapter adapter = (FolderAdapter) grid.getAdapter();
        assertEquals("(1)", ((TextView) grid.getChildAt(0).findViewById(R.id.txtFolderCount)).getText().toString());
        assertEquals("/.Acme_Media_DoNotDelete/1/1", ((Folder) adapter.folders.get(0)).getThumbPath());
    }

    @Test
    public void toolbarInfoOpensVaultInfo() {
        openVault(true);
        // Clears the activities started during setup, so the next one started is the info screen.
        shadowOf(activity).clearNextStartedActivities();
        shadowOf(Looper.getMainLooper()).idle();
        android.view.Menu menu = ((androidx.appcompat.widget.Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        menu.performIdentifierAction(R.id.action_info, 0);
        assertEquals(com.calvenix.vault.folder.VaultInfoActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void folderIsCreatedRenamedAndDeleted() throws Exception {
        FolderAdapter adapter = openVault(true);
        activity.findViewById(R.id.fab).performClick();
        answer("Trips");
        assertEquals("Trips", ((Folder) adapter.folders.get(0)).getName());

        // The menu listener is an inner class of the adapter, so it is built through adapter.new
        // with the row position.
        adapter.new FolderMenuListener(adapter, 0).onMenuItemClick(new RoboMenuItem(R.id.action_rename));
        answer("Holidays");
        assertEquals("Holidays", ((Folder) adapter.folders.get(0)).getName());

        long folderId = ((Folder) adapter.folders.get(0)).getFolderId();
        // A real file at the vault path lets the test see that deleting the folder removes files
        // from disk, not only rows.
        File hidden = new File(Environment.getExternalStorageDirectory(), "/.Acme_Media_DoNotDelete/x");
        hidden.getParentFile().mkdirs();
        assertTrue(hidden.createNewFile());
        db.insertFile("a", folderId, "image/jpeg", "/.Acme_Media_DoNotDelete/x", "/.Acme_Media_DoNotDelete/x", "a.jpg", "/a.jpg", 0, 0, "", 1, 1, 0);
        // The delete confirmation is an androidx AlertDialog, which is not an
        // android.app.AlertDialog, so it is fetched through ShadowDialog rather than
        // ShadowAlertDialog.
        adapter.new FolderMenuListener(adapter, 0).onMenuItemClick(new RoboMenuItem(R.id.action_delete));
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Checks all three effects: the adapter's list, the file on disk and the folder table.
        assertEquals(0, adapter.folders.size());
        assertFalse(hidden.exists());
        try (Cursor c = db.getFolders(1)) {
            assertEquals(0, c.getCount());
        }
    }

    @Test
    public void tappedFolderOpensItsFiles() {
        long folderId = db.insertFolder("Trips", 1, 0, 0, 1, 1);
        openVault(true);
        RecyclerView grid = activity.findViewById(R.id.recycleView);
        grid.getChildAt(0).performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(FileActivity.class.getName(), open.getComponent().getClassName());
        // The -1 default makes a missing extra fail the check.
        assertEquals(folderId, open.getLongExtra("vault.FOLDER_ID", -1));
        // The interstitial stand-in was set up for this page, which the ad counter records.
        assertEquals(1, new AnalyticsPrefs(activity).getCount("time_show_full_ads"));
    }
}
