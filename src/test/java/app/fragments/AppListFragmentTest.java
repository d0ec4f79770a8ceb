/*
 * Robolectric tests of the app list page in MainActivity: grouping and sort order, background
 * reload, lock toggling, search, notices, and the screens opened from the header and menu. Helpers
 * from LockTestSupport set preferences, install fake apps and grant usage and overlay access.
 * openAppsPage then builds the activity and waits until the adapter holds more than four items.
 * rows lays the list out tall enough to bind every position and reads each row's text, so notices,
 * group titles and app names appear in one list in adapter order.
 */
package app.fragments;

import static app.fragments.LockTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.calvenix.applock.R;
import com.calvenix.applock.lock.MonitorService;
import com.calvenix.applock.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import app.applist.AppListAdapter;
import app.prefs.AnalyticsPrefs;
import app.prefs.PreferenceStore;

@RunWith(RobolectricTestRunner.class)
public class AppListFragmentTest {

    private MainActivity activity;
    private AppListAdapter adapter;
    private RecyclerView list;

    private void openAppsPage() {
        monitorNotRunning();
        installApp("com.example.zebra", "Zebra");
        installApp("com.example.alpha", "Alpha");
        // The settings package is installed so that the Important group has an entry.
        installApp("com.android.settings", "Settings");
        grantUsageAccess();
        grantOverlay();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppListFragment page = (AppListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content);
        adapter = page.getAppAdapter();
        list = activity.findViewById(R.id.my_recycler_view);
        // Loading continues in the background, so the page is not read until the adapter holds
        // more than four items.
        waitFor(() -> adapter.getItemCount() > 4);
    }

    /** The texts of the rows (names and group titles), laid out as the user sees them. */
    private List<String> rows() {
        // An exact height of 20000 px makes RecyclerView bind every position of these short lists,
        // so each position has a holder to read.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            TextView name = row.findViewById(R.id.txtName);
            TextView title = row.findViewById(R.id.listName);
            TextView notice = row.findViewById(R.id.txt_notice);
            // Each row carries at most one of three text views: the name is read before the title,
            // and the title before the notice. A row with none of them, such as the header, adds
            // nothing.
            if (name != null || title != null || notice != null) texts.add(((TextView) (name != null ? name : title != null ? title : notice)).getText().toString());
        }
        return texts;
    }

    /**
     * Only app-name views are matched, so a group title with the same text is never returned. A
     * text that is not found fails the test with that text as the message.
     */
    private View row(String text) {
        rows();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            TextView name = row.findViewById(R.id.txtName);
            if (name != null && text.contentEquals(name.getText())) return row;
        }
        throw new AssertionError(text);
    }

    private boolean locked(String packageName) {
        // Reads the saved locked set rather than how the row looks, so the checks are on what is
        // kept.
        return PreferenceStore.getLockedApps(activity).contains(packageName);
    }

    @Test
    public void listIsGroupedAndSortedAndFirstRunOffersToLockSettings() {
        setUp(null);
        openAppsPage();
        // header row first, then the Important group (Settings), then Apps sorted by name
        assertEquals(0, adapter.getItemViewType(0));
        assertEquals("[Important, Settings, Apps, Alpha, Zebra]", rows().toString());

        // The first-run dialog offers to lock Settings. Accepting it must lock that package and
        // set the had_locked_first_app flag.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> false);
        assertTrue(locked("com.android.settings"));
        assertTrue(new AnalyticsPrefs(activity).getFlag("had_locked_first_app"));
    }

    @Test
    public void aReloadChangesTheListOnlyOnTheMainThread() throws InterruptedException {
        setUp(null);
        openAppsPage();
        int shown = adapter.getItemCount();
        installApp("com.example.beta", "Beta");
        installApp("com.example.gamma", "Gamma");
        adapter.startLoading();
        // time for the worker to load, with the main thread held
        for (int i = 0; i < 100 && adapter.getItemCount() == shown; i++) Thread.sleep(20);
        assertEquals(shown, adapter.getItemCount());
        waitFor(() -> adapter.getItemCount() > shown);
        assertTrue(rows().contains("Gamma"));
    }

    @Test
    public void tapLocksAndUnlocksAndTheMenuLocksAGroup() {
        setUp(null);
        new AnalyticsPrefs(context()).putFlag("had_locked_first_app", true);
        openAppsPage();
        // Each tap flips the saved state, so two taps return Alpha to unlocked.
        row("Alpha").performClick();
        assertTrue(locked("com.example.alpha"));
        row("Alpha").performClick();
        assertFalse(locked("com.example.alpha"));

        // the long-press menu's "lock all": every app of the tapped row's group
        row("Zebra").performLongClick();
        // The long press selects Zebra's row. Locking its group covers Alpha and Zebra and leaves
        // Settings, which is in another group.
        adapter.setGroupLocked(adapter.getSelectedItem(), true);
        assertTrue(locked("com.example.alpha") && locked("com.example.zebra"));
        assertFalse(locked("com.android.settings"));
    }

    @Test
    public void searchFiltersAndBackCollapsesIt() {
        // With lock status on, the lock-off notice is not among the rows, so the filtered list
        // holds only the single match.
        setUp(null).put(R.string.pref_key_lock_status, true).apply();
        new AnalyticsPrefs(context()).putFlag("had_locked_first_app", true);
        openAppsPage();
        MenuItem item = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.apps_menu_search);
        item.expandActionView();
        SearchView search = (SearchView) item.getActionView();
        search.setIconified(false);
        search.setQuery("zeb", false);
        waitFor(() -> rows().size() == 1);
        assertEquals("[Zebra]", rows().toString());

        // Back first collapses the search, and it must not finish the activity.
        activity.onBackPressed();
        assertTrue(search.isIconified());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void noticesShowAndTheLockNoticeTurnsLockingOn() {
        PreferenceStore prefs = setUp(null);
        new AnalyticsPrefs(context()).putFlag("had_locked_first_app", true);
        // A nonzero intruder fail time brings up the third notice.
        prefs.put(R.string.pref_key_intruder_fail_time_record, 5L).apply();
        openAppsPage();
        // Overlay permission is withdrawn after the page opens, and onResume is run again so the
        // notices are rebuilt without it.
        org.robolectric.shadows.ShadowSettings.setCanDrawOverlays(false);
        activity.getSupportFragmentManager().findFragmentById(R.id.content).onResume();
        List<String> rows = rows();
        assertEquals(activity.getString(R.string.service_notice_off), rows.get(0));
        assertEquals(activity.getString(R.string.service_drawing_over_other_apps), rows.get(1));
        assertEquals(activity.getString(R.string.intruder_notice_had_intruder), rows.get(2));

        // Tapping the lock notice turns lock status on and starts MonitorService. With that notice
        // gone, the overlay notice moves to row 0.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertTrue(prefs.getBoolean(R.string.pref_key_lock_status, R.bool.pref_def_lock_status));
        Intent started = shadowOf(activity.getApplication()).getNextStartedService();
        assertEquals(MonitorService.class.getName(), started.getComponent().getClassName());
        assertEquals(activity.getString(R.string.service_drawing_over_other_apps), rows().get(0));
    }

    /**
     * Returns the class name of the next started activity and removes it from the shadow's queue.
     */
    private String next() {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void headerNoticeAndMenuOpenTheirScreens() {
        setUp(null).put(R.string.pref_key_intruder_fail_time_record, 5L).put(R.string.pref_key_lock_status, true).apply();
        new AnalyticsPrefs(context()).putFlag("had_locked_first_app", true);
        openAppsPage();
        rows();
        // The header comes right after the notices, so its position equals the notice count.
        View header = list.findViewHolderForAdapterPosition(adapter.countActiveNotices()).itemView;
        header.findViewById(R.id.btnAppLockHeath).performClick();
        assertEquals(com.calvenix.applock.ui.AppLockHeathActivity.class.getName(), next());
        header.findViewById(R.id.btnIntruder).performClick();
        assertEquals(com.calvenix.intruder.ui.IntruderSettingActivity.class.getName(), next());
        header.findViewById(R.id.btnChangeIcon).performClick();
        assertEquals(com.calvenix.applock.ui.ChangeAppIconActivity.class.getName(), next());
        header.findViewById(R.id.btnThemeCustomize).performClick();
        assertEquals(com.calvenix.applock.ui.themes.ThemeSettingsActivity.class.getName(), next());

        // the intruder notice opens the photos and clears the record
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(com.calvenix.intruder.ui.IntruderPhotosActivity.class.getName(), next());
        // The default of 1 tells a stored 0 apart from a removed key.
        assertEquals(0L, new PreferenceStore(activity).getLong(R.string.pref_key_intruder_fail_time_record, 1L));

        MenuItem buy = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_buy);
        // Menu items are fired through onMenuItemSelected with the options panel id, as a tap on
        // the toolbar menu would fire them.
        activity.onMenuItemSelected(android.view.Window.FEATURE_OPTIONS_PANEL, buy);
        assertEquals(com.calvenix.applock.ui.SubscriptionActivity.class.getName(), next());
        // house ads
        MenuItem share = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_share);
        activity.onMenuItemSelected(android.view.Window.FEATURE_OPTIONS_PANEL, share);
        assertEquals(com.cytevio.AdsActivity.class.getName(), next());
    }
}
