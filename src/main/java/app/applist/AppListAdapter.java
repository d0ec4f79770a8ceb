/*
 * Shows a lockable list of apps in a RecyclerView and turns taps into lock settings saved through
 * PreferenceStore. Rows come in three bands: the notices that are visible, then an optional
 * extended-features header, then the entries of visibleItems, which mix category titles, app rows
 * and an ad row. A background AsyncTask collects installed apps and pseudo apps into a set. Back
 * on the main thread, the set is copied into one list, sorted and assigned to both allAppItems and
 * visibleItems, and the Filter later narrows visibleItems. Locking stages package keys on a shared
 * editor, and saveLockState commits them and marks the monitor service for restart.
 */
package app.applist;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.ItemTouchHelper;

import app.ads.AdManager;
import app.prefs.AnalyticsPrefs;
import app.prefs.AppUtils;
import app.prefs.AppImageLoader;
import app.prefs.PreferenceStore;

import com.calvenix.applock.R;
import com.calvenix.applock.lock.MonitorService;
import com.calvenix.applock.ui.AppLockHeathActivity;
import com.calvenix.applock.ui.ChangeAppIconActivity;
import com.calvenix.applock.ui.HideIconActivity;
import com.calvenix.applock.ui.MainActivity;
import com.calvenix.applock.ui.themes.ThemeSettingsActivity;
import com.calvenix.intruder.ui.IntruderPhotosActivity;
import com.calvenix.intruder.ui.IntruderSettingActivity;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * The adapter extends the raw RecyclerView.Adapter, so every holder is cast to BaseHolder.
 * getItemViewType picks one of five view types: 0 header, 1 notice, 2 category or other non-app
 * row, 3 app, 4 ad.
 */
public class AppListAdapter extends RecyclerView.Adapter implements Filterable {
    /**
     * Set by saveLockState; restartMonitor restarts the monitor service only when this is true.
     */
    private boolean monitorNeedsRestart;

    /**
     * Each call starts a fresh LoadAppsTask. The listener's onLoadStarted and onLoadFinished
     * bracket the load on the main thread.
     */
    public void startLoading() {
        AppUtils.executeInParallel(new LoadAppsTask(), null);
    }


    /**
     * The activity is kept for dialogs, launches and resources. onCreateViewHolder uses the
     * recyclerView field to turn a clicked view back into its adapter position, so it must be the
     * view this adapter is attached to.
     */
    public AppListAdapter(Activity activity, RecyclerView recyclerView, ItemTouchHelper itemTouchHelper) {
        this.activity = activity;
        this.recyclerView = recyclerView;
        this.itemTouchHelper = itemTouchHelper;
        inflater = (LayoutInflater) activity.
                getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        packageManager = activity.getPackageManager();
        checkedStates = new SparseBooleanArray();

        appPrefs = new AnalyticsPrefs(activity);
        appItemSet = new HashSet<>();
        visibleItems = new ArrayList<>();
        noticeItems = new ArrayList<>();
        // The four notices keep this fixed order and all start hidden. consumeNotice shows one and
        // the reset methods hide it again, matching by exact title text, so the titles must differ
        // from each other.
        noticeItems.add(new NoticeItem(R.drawable.dialogs_warning, activity.getResources().getString(R.string.service_notice_usage_stats_turn_off), false));
        noticeItems.add(new NoticeItem(R.drawable.dialogs_warning, activity.getResources().getString(R.string.service_notice_off), false));
        noticeItems.add(new NoticeItem(R.drawable.dialogs_warning, activity.getResources().getString(R.string.service_drawing_over_other_apps), false));
        noticeItems.add(new NoticeItem(R.drawable.ic_intruder, activity.getResources().getString(R.string.intruder_notice_had_intruder), false));
        headerItems = new ArrayList<>();
        // One header is added here and only clearHeaderItems removes it, so countHeaderItems is
        // either 1 or 0.
        headerItems.add(new HeaderItem(true));
        // One editor is shared by all lock changes: setLockedPrefs stages keys on it and
        // saveLockState commits them.
        prefsEditor = PreferenceStore.getPreferences(activity).edit();
        //set AdManager
        adManager = new AdManager(activity, this);
    }
    /**
     * Pseudo package names for the switch rows. loadInstalledApps reads index 0 for the Wi-Fi row
     * and index 1 for the Bluetooth row, so the order matters.
     */
    public static final List featureSwitchPackages;
    /**
     * Either name counts as the package installer for isInstallerLocked, setInstallerLocked and
     * the installer row's label.
     */
    public static final List packageInstallerPackages;
    public long timestamp;
    private Activity activity;
    private LayoutInflater inflater;
    private PackageManager packageManager;
    private boolean ready = true;
    /**
     * Adapter position of the last tapped row, including the notice and header offset, unlike
     * pendingCallPosition, which is a list index.
     */
    private int selectedPosition = -1;
    // list index of the incoming call item waiting for the phone permission
    int pendingCallPosition = -1;
    private SharedPreferences.Editor prefsEditor;
    // data
    private List<AppItem> allAppItems;
    /**
     * allAppItems, declared above, is the unfiltered source for the Filter, while visibleItems is
     * what rows are bound from. A non-empty filter gives visibleItems a new list, and an empty
     * filter makes the two fields share one list again.
     */
    private List<AppItem> visibleItems;
    /**
     * Filled by the background load. Because it is a HashSet, entries that AppItem's equals and
     * hashCode treat as equal are kept once. It is null after release, which makes a late load
     * stop early.
     */
    private Set<AppItem> appItemSet;
    private SparseBooleanArray checkedStates;
    private Listener listener;
    private ItemTouchHelper itemTouchHelper;
    private AppItem selectedItem;
    private AnalyticsPrefs appPrefs;
    private List<HeaderItem> headerItems;
    private List<NoticeItem> noticeItems;
    public RecyclerView recyclerView;
    private AdManager adManager;
    private View permissionView;
    private BottomSheetDialog permissionSheet;

    /**
     * Clears and nulls the lists so a pending load or publish finds appItemSet null and does
     * nothing, then destroys the AdManager. Any exception is printed and swallowed.
     */
    public void release() {

        try {
            if (appItemSet != null) {
                appItemSet.clear();
                appItemSet = null;
            }
            if (visibleItems != null) {
                visibleItems.clear();
                visibleItems = null;
            }
            if (allAppItems != null) {
                allAppItems.clear();
                allAppItems = null;
            }
            if (noticeItems != null) {
                noticeItems.clear();
                noticeItems = null;
            }
            if (headerItems != null) {
                headerItems.clear();
                headerItems = null;
            }
            if (itemTouchHelper != null) {
                itemTouchHelper = null;
            }
            if (recyclerView != null) {
                recyclerView = null;
            }
            if (adManager != null) {
                adManager.destroy();
                adManager = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    static {
        // Fixed lists built once for the class. Arrays.asList returns fixed-size lists, so adding
        // to them throws.
        packageInstallerPackages =
                Arrays.asList("com.android.packageinstaller", "com.google.android.packageinstaller");
        featureSwitchPackages =
                Arrays.asList("ammy.android.net.wifi", "ammy.android.net.bluetooth");
    }

    /**
     * doInBackground runs loadApps on a worker thread, and onPostExecute publishes the result on
     * the main thread. So appItemSet is filled off the main thread but only turned into a
     * displayed list on it.
     */
    private class LoadAppsTask extends AsyncTask {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (listener != null) {
                listener.onLoadStarted();
            }
        }

        /**
         * Any exception from loading is printed and swallowed. onPostExecute still runs and
         * publishes whatever reached the set before the failure.
         */
        protected Void loadApps(Void... params) {
            try {
                loadInstalledApps();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object  result) {
            publishLoadedApps((Void) result);
        }

        protected void publishLoadedApps(Void result) {
            // The list is swapped here on the main thread, where sortItems reports the change.
            // allAppItems and visibleItems start as the same list object. Sorting or inserting the
            // ad into visibleItems also changes allAppItems, until a non-empty filter gives
            // visibleItems a list of its own.
            if (appItemSet != null) allAppItems = visibleItems = new ArrayList<>(appItemSet);
            // A fresh ArrayList is built from the set, so later changes to the set do not reach
            // the displayed list. On a released adapter the set is null and the list fields stay
            // null.
            try {
                sortItems();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (listener != null) listener.onLoadFinished();
            // The ad is inserted after sorting so it stays at index 3 instead of being sorted
            // among the apps. Nothing is inserted unless the ad is ready and the list has more
            // than three entries.
            insertAdItem();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return loadApps((Void[]) params);
        }
    }


    /**
     * Makes the notice with this exact title visible and returns whether it was already visible,
     * so a caller can tell a new notice from a repeat. An unknown title changes nothing and
     * returns false. The whole list is redrawn because showing a notice shifts every later
     * position.
     */
    public boolean consumeNotice(String notice) {
        boolean selectedOff = false;
        for (NoticeItem noticeItem : noticeItems) {
            if (noticeItem.getTitle().equals(notice)) {
                selectedOff = noticeItem.isVisible();
                noticeItem.setVisible(true);
                break;
            }
        }
        notifyDataSetChanged();
        return selectedOff;
    }

    /**
     * Example: with 10 entries and a ready ad, the ad becomes entry 3, which is the fourth row
     * after the notices and header, and the list grows to 11. With exactly 3 entries nothing is
     * added and false is returned.
     */
    public boolean insertAdItem() {
        if (adManager == null || !adManager.isAdReady()) {
            return false;
        }
        // AdManager and the end of loading both ask; the list holds one ad row
        if (visibleItems == null || visibleItems.contains(new AppItem("Ads", 8))) {
            return false;
        }
        try {
            // Index 3 only exists once there are at least four entries.
            if (visibleItems.size() > 3) {
                AppItem adsItem = new AppItem("Ads", 8);
                visibleItems.add(3, adsItem);
                notifyDataSetChanged();
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Number of visible notices. Notices take positions 0 up to this count minus one, so the count
     * is also the header's position.
     */
    public int countActiveNotices() {
        int count = 0;
        for (NoticeItem noticeItem : noticeItems) {
            if (noticeItem.isVisible()) {
                count++;
            }
        }
        return count;
    }
    public int countHeaderItems() {
        return headerItems.size();
    }

    /**
     * The header sat at position countActiveNotices(), so its single removal is reported there
     * instead of redrawing everything.
     */
    public void clearHeaderItems() {
        if (headerItems.size() > 0) {
            headerItems.clear();
            notifyItemRemoved(countActiveNotices());
        }
    }

    /**
     * Hides the notice with this exact title and returns true only if a notice with that title
     * exists. The full redraw covers the shift of every later row.
     */
    public boolean resetNoticeById(String notice ,int positionView) {
        boolean selectedOff = false;
        for (NoticeItem noticeItem : noticeItems) {
            if (noticeItem.getTitle().equals(notice)) {
                selectedOff = true;
                noticeItem.setVisible(false);
                break;
            }
        }
        notifyDataSetChanged();
        return selectedOff;
    }
    /**
     * Same effect as resetNoticeById: hides the matching notice and reports whether it was found.
     */
    public boolean resetNotice(String notice) {
        boolean selectedOn = false;
        for (NoticeItem noticeItem : noticeItems) {
            if (noticeItem.getTitle().equals(notice)) {
                selectedOn = true;
                noticeItem.setVisible(false);
                break;
            }
        }
        notifyDataSetChanged();
        return selectedOn;
    }
    /**
     * Maps the index-th visible notice to its index in noticeItems. Example: with visibility
     * false, true, false, true, index 0 gives 1 and index 1 gives 3. NoticeHolder passes its
     * adapter position here, which works because notices are the first rows.
     */
    public int findNoticeIndex(int index) {
        int i = -1;
        for (int j = 0; j < noticeItems.size(); j++) {
            if (noticeItems.get(j).isVisible()) {
                i++;
                if (index == i) {
                    return j;
                }
            }
        }
        // When index is past the visible notices, the loop ends with i equal to the visible count
        // minus one, and that value is returned; it is -1 when no notice is visible.
        return i;
    }

    /**
     * True exactly when position is below the number of visible notices, since they take positions
     * from 0 onward.
     */
    public boolean isActiveNoticePosition(int position) {
        int i = -1;
        for (NoticeItem noticeItem : noticeItems) {
            if (noticeItem.isVisible()) {
                i++;
                if (position == i) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * When present, the header takes the position right after the notices. For example, with two
     * visible notices it is at position 2.
     */
    public boolean isHeaderPosition(int position) {
        if (headerItems.size() > 0 && position == countActiveNotices()) {
            return true;
        }
        return false;
    }

    /**
     * On API 21 and 22, a stored flag makes this check return true. On other API levels, or when
     * the flag is unset, the answer comes from AppUtils.hasUsageStatsAccess.
     */
    private boolean hasUsageStatsPermission(Context context) {
        boolean hasPath = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            hasPath = appPrefs.getFlag("usage_stats_activity_not_found");
            if(hasPath) return true;
        }
        return AppUtils.hasUsageStatsAccess(context);
    }

    /**
     * The long-pressed row's position is turned into a list index once here and reused when a menu
     * item is chosen later. The anchor view stays selected until the menu is dismissed.
     */
    private void showItemMenu(View view, final int position) {
        PopupMenu menu = new PopupMenu(activity, view);
        view.setSelected(true); // push button state
        menu.getMenuInflater().inflate(R.menu.menu_more_items_list_app, menu.getMenu());

        final MenuItem lock_all = menu.getMenu().findItem(R.id.apps_menu_lock_all);
        final MenuItem unlock_all = menu.getMenu().findItem(R.id.apps_menu_unlock_all);
        lock_all.setVisible(true);
        unlock_all.setVisible(true);
        final MenuItem launchApp = menu.getMenu().findItem(R.id.apps_menu_launch_app);
        // Example: with one visible notice and the header, adapter position 5 maps to visibleItems
        // index 3.
        final int index = position - countActiveNotices() - countHeaderItems();
        final AppItem appItem = visibleItems.get(index);
        try {
            Intent appLaunchActivity =
                    activity.getPackageManager().getLaunchIntentForPackage(appItem.getPackageName());
            // Launch is offered only when the package has a launcher intent.
            if (appLaunchActivity != null) {
                launchApp.setVisible(true);
            } else {
                launchApp.setVisible(false);
            }
        } catch (Exception ce) {
            ce.printStackTrace();
        }

        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case (R.id.apps_menu_launch_app):
                        try {
                            Intent appLaunchActivity = activity.getPackageManager()
                                    .getLaunchIntentForPackage(visibleItems.get(index).getPackageName());
                            activity.startActivity(appLaunchActivity);
                            return true;
                        } catch (Exception e) {
                            Toast.makeText(activity,
                                    R.string.only_launch_application, Toast.LENGTH_SHORT).show();
                        }
                        return true;
                    // Lock all and unlock all act on every visible entry whose type equals the
                    // pressed entry's type, so the whole group changes. Without usage access, the
                    // permission sheet is shown instead and nothing changes.
                    case R.id.apps_menu_lock_all:
                        if (!hasUsageStatsPermission(activity)) {
                            AppListAdapter.this.buildPermissionSheet(activity).show();
                            return false;
                        } else {
                            setGroupLocked(appItem, true);
                        }
                        return true;
                    case R.id.apps_menu_unlock_all:
                        if (!hasUsageStatsPermission(activity)) {
                            AppListAdapter.this.buildPermissionSheet(activity).show();
                            return false;
                        } else {
                            setGroupLocked(appItem, false);
                        }
                        return true;
                    default:
                        return true;
                }
            }
        });
        menu.setOnDismissListener(new PopupMenu.OnDismissListener() {

            @Override
            public void onDismiss(PopupMenu menu) {
                view.setSelected(false); // release button state
            }
        });
        menu.show();
    }


    /**
     * Only the positive button changes state, by unlocking the Settings entry through
     * setSettingsLocked. Cancel leaves Settings locked.
     */
    public Dialog buildUnlockDialog(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Get the layout inflater
        LayoutInflater statusInflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        @SuppressLint("InflateParams") View dialogView = statusInflater.inflate(
                R.layout.dialog_simple_text_view_uninstalled_lollipop, null);

        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        builder.setView(dialogView);

        final TextView title = (TextView) dialogView.findViewById(R.id.tv_title);
        title.setText(R.string.lock_important_app);
        final TextView message = (TextView) dialogView.findViewById(R.id.tv_android_id);
        message.setText(R.string.lock_important_app_setting_unlock_message);

        builder.setPositiveButton(R.string.unlock, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {

                setSettingsLocked(false);
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        AlertDialog dialog = builder.create();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(false);

        return dialog;
    }

    /**
     * Each call inflates a new view and stores it in permissionView, so updatePermissionViews
     * always refreshes the most recently built sheet. The two permit buttons only forward to the
     * listener. Touching outside the sheet does not close it, but the close button does.
     */
    public BottomSheetDialog buildPermissionSheet(Context context) {

        LayoutInflater layoutInflater = (LayoutInflater) context
                .getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE);
        permissionView = layoutInflater.inflate(R.layout.dialog_grant_permissions, null);
        final BottomSheetDialog dialog = new BottomSheetDialog(context);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(permissionView);


        AppCompatButton btnUsage = (AppCompatButton) permissionView.findViewById(R.id.btnPermitUsage);
        btnUsage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onPermitUsage();
                }
            }
        });

        AppCompatButton btnDrawing = (AppCompatButton) permissionView.findViewById(R.id.btnPermitDrawing);
        btnDrawing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onPermitDrawing();
                }
            }
        });

        FrameLayout btnClose = permissionView.findViewById(R.id.btnClose);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });

        // Sets the permission rows and check marks to match the permissions as they stand now.
        updatePermissionViews();

        return dialog;
    }


    /**
     * Only the sheet built in onItemClick is stored in permissionSheet; the one opened from the
     * long-press menu is not. This returns the stored sheet only while it is showing.
     */
    public BottomSheetDialog getPermissionSheet() {
        if (permissionSheet != null && permissionSheet.isShowing()) {
            return permissionSheet;
        } else {
            return null;
        }
    }


    /**
     * Searches visibleItems, so while a filter hides the installer row this reports false. The
     * first installer name found decides the result.
     */
    public boolean isInstallerLocked() {
        AppItem installerItem = null;
        for (AppItem item : visibleItems) {
            if (packageInstallerPackages.contains(item.getPackageName())) {
                installerItem = item;
                break;
            }
        }
        if (installerItem != null) {
            return installerItem.locked;
        }
        return false;
    }

    /**
     * Like isInstallerLocked, this reads only visibleItems. It reports false when the Settings
     * entry is filtered out or absent.
     */
    public boolean isSettingsLocked() {
        AppItem settingsItem = null;
        for (AppItem item : visibleItems) {
            if (item.getPackageName().equals("com.android.settings")) {
                settingsItem = item;
                break;
            }
        }
        if (settingsItem != null) {
            return settingsItem.locked;
        }
        return false;
    }

    /**
     * Runs on the LoadAppsTask worker thread and only adds to appItemSet; the main thread turns
     * the set into a list afterwards. Type codes used here: 1 ordinary app, 3 system or pseudo
     * item, 5 feature switch, 7 featured app, and 2, 4, 6 and 9 for category titles. Their order
     * on screen comes from sorting by AppItem's own comparison.
     */
    @SuppressLint("InlinedApi")
    public void loadInstalledApps() {
        List FEATURED_PACKAGES = Arrays.asList(
                "com.android.vending",
                "com.android.settings",
                "com.sec.android.app.samsungapps",
                "com.samsung.android.messaging",
                "com.samsung.android.contacts",
                "com.samsung.android.app.contacts",
                "com.facebook.katana",
                "com.facebook.orca",
                "com.instagram.android",
                "com.android.mms",
                "com.android.contacts",
                "com.google.android.contacts",
                "com.google.android.gm",
                "com.google.android.apps.photos",
                "com.binance.dev",
                "com.google.android.youtube",
                "com.google.android.apps.tachyon",
                "com.android.gallery",
                "com.android.email",
                "com.google.android.apps.messaging", // Messages
                "com.google.android.talk", // Hangout
                "com.google.android.apps.meetings", // Meet
                "com.twitter.android", // twitter
                "vn.com.vng.zalopay", // zalopay
                "com.ss.android.ugc.trill", // TikTok
                "com.beeasy.toppay",// TopPay
                "com.linkedin.android",// LinkedIn
                "com.samsung.android.app.notes",// Samsung Notes
                "com.google.android.keep",// Google Keep
                "com.google.android.dialer",// Dialer
                "com.google.android.apps.docs",// Google Drive
                "com.google.android.apps.walletnfcrel",// Google Wallet.
                "com.google.android.apps.nbu.files",// Google Files.
                "com.google.android.apps.dynamite",// Google Chat.
                "com.sec.android.gallery3d",// Samsung Gallery.
                "com.sec.android.app.myfiles",// Samsung My Files.
                "com.whatsapp",// WhatsApp.
                "com.viber.voip",// Viber.
                "com.skype.raider",// Skype.
                "jp.naver.line.android", // Line chat
                "com.kakao.talk", // Korean: KakaoTalk.
                "org.telegram.messenger", // Telegram Messenger.
                "com.tencent.mm", // WeChat.
                "com.zing.zalo"// Zalo.
        );
        // Single-entry lists used for membership checks in the scan below.
        List FEATURED_ASSISTANCE_PACKAGES = Arrays.asList("com.android.dialer");
        List SPECIAL_ASSISTANCE_PACKAGE = Arrays.asList("com.samsung.android.lool");
        // Counts the system UI, installer and dialer entries; the type-1 special entry is not
        // counted. The scan of all packages stops once the count reaches five.
        int systemItemCount = 0;

        PackageManager pm = activity.getPackageManager();
        List<ApplicationInfo> packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);

        String label;
        boolean hasSystemApp = false;
        boolean hasTopItems = false;
        boolean hasSwitchItems = false;

        // A released adapter has no set to fill, so loading ends here without touching any list.
        if (appItemSet == null) {
            return; // adapter was released
        }

        // System items, at most 5 of them
        for (ApplicationInfo packageInfo : packages) {
            // The system UI and dialer entries set hasTopItems, which later adds the system title.
            // An installer entry sets hasSystemApp instead, which adds the important title.
            if ("com.android.systemui".equals(packageInfo.packageName)) {
                label = activity.getString(R.string.applist_app_sysui);
                appItemSet.add(new AppItem(label, packageInfo.packageName, 3));
                systemItemCount++;
                hasTopItems = true;
            } else if (packageInstallerPackages.contains(packageInfo.packageName)) {
                label = activity.getString(R.string.applist_app_pkginstaller);
                AppItem item = new AppItem(label, packageInfo.packageName, 3);
                appItemSet.add(item);
                systemItemCount++;
                hasSystemApp = true;
            } else if (FEATURED_ASSISTANCE_PACKAGES.contains(packageInfo.packageName)) {
                label = packageInfo.loadLabel(pm).toString();
                appItemSet.add(new AppItem(label, packageInfo.packageName, 3));
                systemItemCount++;
                hasTopItems = true;
            } else if (SPECIAL_ASSISTANCE_PACKAGE.contains(packageInfo.packageName)) {
                label = packageInfo.loadLabel(pm).toString();
                appItemSet.add(new AppItem(label, packageInfo.packageName, 1));
            }
            // Ends the scan early once five counted entries exist. Packages after that point are
            // not checked for these roles.
            if (systemItemCount >= 5) {
                break;
            }
        }

        // The Wi-Fi switch row is added only below API 26, and only on devices that report Wi-Fi.
        // The Bluetooth row needs only the Bluetooth feature.
        if (pm.hasSystemFeature(PackageManager.FEATURE_WIFI)) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                String wifiField = activity.getResources().getString(R.string.wifi);
                appItemSet.add(new AppItem(wifiField, (String) featureSwitchPackages.get(0), 5));
                hasSwitchItems = true;
            }
        }
        if (pm.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH)) {
            String bluetoothField = activity.getResources().getString(R.string.bluetooth);
            appItemSet.add(new AppItem(bluetoothField, (String) featureSwitchPackages.get(1), 5));
            hasSwitchItems = true;
        }
        // The incoming-call pseudo item exists only below API 26. onItemClick asks for phone
        // permission before locking it.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            String phoneField = activity.getResources().getString(R.string.incomming_call);
            appItemSet.add(new AppItem(phoneField,
                    "ammy.android.imcommingcall",
                    3));
        }

        // The apps title is always added; the other titles depend on the flags set during the
        // scan.
        label = activity.getString(R.string.applist_tit_apps);
        appItemSet.add(new AppItem(label, 2));

        Intent mainIntent = new Intent(Intent.ACTION_MAIN);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> apps = packageManager.queryIntentActivities(mainIntent, 0);
        for (ResolveInfo info : apps) {
            // Skips this app's own launcher entry so it cannot be locked from the list.
            if (activity.getPackageName().equals(info.activityInfo.packageName)) {
                continue;
            }
            // Launcher apps in the featured list get type 7 and add the important title; all
            // others get type 1.
            if (FEATURED_PACKAGES.contains(info.activityInfo.packageName)) {
                AppItem item = new AppItem(info.loadLabel(packageManager).toString(),
                        info.activityInfo.packageName, 7);
                appItemSet.add(item);
                hasSystemApp = true;
            } else {
                AppItem item = new AppItem(info.loadLabel(packageManager).toString(),
                        info.activityInfo.packageName, 1);
                appItemSet.add(item);
            }
        }

        // Add category titles
        if (hasSystemApp) {
            label = activity.getString(R.string.applist_tit_important);
            appItemSet.add(new AppItem(label, 9));
        }
        if (hasTopItems) {
            label = activity.getString(R.string.applist_tit_system);
            appItemSet.add(new AppItem(label, 4));
        }
        if (hasSwitchItems) {
            label = activity.getString(R.string.applist_tit_switch);
            appItemSet.add(new AppItem(label, 6));
        }

        // Get locked apps
        Set lockedApps = PreferenceStore.getLockedApps(activity);
        // Set lock value for item appItemSet
        for (Iterator iterator = appItemSet.iterator(); iterator.hasNext(); ) {
            AppItem item = (AppItem) iterator.next();
            // Each entry, titles included, takes its locked state from the stored set of locked
            // package names, looked up by packageName.
            item.locked = lockedApps.contains(item.packageName);
        }
    }

    /**
     * Delegates to the holder, which does its own mapping from position to list index.
     */
    public void bindHolder(final BaseHolder baseHolder, final int position) {
        baseHolder.bind(position);
    }

    /**
     * Click listeners are set once per created view. They look up the adapter position at click
     * time with getChildAdapterPosition, so they stay correct when notices or the header shift the
     * rows.
     */
    @Override
    public BaseHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        View itemView;

        switch (viewType) {
            case 3: // app
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.applist_item_app, parent, false);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Tapping anywhere on an app row toggles its lock through onItemClick,
                        // which runs the permission checks first.
                        onItemClick(recyclerView.getChildAdapterPosition(view));
                    }
                });
                itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        CheckBox cb = (CheckBox) view.findViewById(R.id.cbxApps);
                        // The checkbox is the menu anchor and stays selected while the menu is
                        // open.
                        showItemMenu(cb, recyclerView.getChildAdapterPosition(view));
                        return true;
                    }
                });
                holder = new AppHolder(itemView);
                break;
            case 2: // category title
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.applist_item_category, parent, false);
                holder = new CategoryHolder(itemView);
                break;
            case 0: // extended features header
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_extend_feature, parent, false);
                holder = new ExtendHolder(itemView);
                LinearLayoutCompat btnAppLockHeath = itemView.findViewById(R.id.btnAppLockHeath);
                btnAppLockHeath.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // app heath
                        Intent intent = new Intent(activity, AppLockHeathActivity.class);
                        // 567 and 508 are request codes passed to startActivityForResult; the host
                        // activity receives them in its result callback.
                        activity.startActivityForResult(intent, 567);
                    }
                });
                LinearLayoutCompat btnIntruder = itemView.findViewById(R.id.btnIntruder);
                btnIntruder.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // intruder settings
                        Intent intent = new Intent(activity, IntruderSettingActivity.class);
                        activity.startActivityForResult(intent, 508);
                    }
                });
                LinearLayoutCompat btnChangeIcon = itemView.findViewById(R.id.btnChangeIcon);
                btnChangeIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent;
                        // From API 29 the button opens the change-icon screen; below that, it
                        // opens the hide-icon screen.
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            // change
                            intent = new Intent(activity, ChangeAppIconActivity.class);
                        } else {
                            //hide
                            intent = new Intent(activity, HideIconActivity.class);
                        }
                        activity.startActivityForResult(intent, 508);
                    }
                });
                LinearLayoutCompat btnThemeCustomize = itemView.findViewById(R.id.btnThemeCustomize);
                btnThemeCustomize.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // theme customize
                        Intent intent = new Intent(activity, ThemeSettingsActivity.class);
                        activity.startActivityForResult(intent, 508);
                    }
                });
                break;
            case 1: // notice
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_ask_user_enable_anything, parent, false);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        TextView title = (TextView) view.findViewById(R.id.txt_notice);
                        String serviceField = activity.getResources().
                                getString(R.string.service_notice_off);
                        String drawingField = activity.getResources().
                                getString(R.string.service_drawing_over_other_apps);
                        String usageField = activity.getResources().
                                getString(R.string.service_notice_usage_stats_turn_off);
                        // The notice is identified by comparing its shown title with the string
                        // resources, so those texts must differ. Any other title is treated as the
                        // intruder notice.
                        if (title.getText().equals(serviceField)) {
                            ((MainActivity) activity).toggleLockService();
                            resetNoticeById(serviceField, recyclerView.getChildAdapterPosition(view));
                        } else if (title.getText().equals(usageField)) {
                            if (listener != null) {
                                listener.onPermitUsage();
                            }
                        } else if (title.getText().equals(drawingField)) {
                            if (listener != null) {
                                listener.onPermitDrawing();
                            }
                        } else {
                            // Resets the stored failure-time record to 0 before opening the
                            // intruder photos.
                            new PreferenceStore(activity).putLong(R.string.pref_key_intruder_fail_time_record, 0L).apply();
                            Intent intent = new Intent(activity, IntruderPhotosActivity.class);
                            activity.startActivityForResult(intent, 500);
                        }
                    }
                });
                holder = new NoticeHolder(itemView);
                break;
            case 4: // ads
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.applist_item_ads, parent, false);
                holder = new AdHolder(itemView);
                break;
        }
        return (BaseHolder) holder;
    }

    /**
     * Before the first load finishes, visibleItems is null and only the notice and header rows are
     * counted.
     */
    @Override
    public int getItemCount() {
        if (visibleItems == null) {
            return countActiveNotices() + countHeaderItems();
        }

        return visibleItems.size() + countActiveNotices() + countHeaderItems();
    }

    /**
     * Each call returns a new Filter. performFiltering runs off the main thread and publishResults
     * runs on it.
     */
    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected Filter.FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                ArrayList filtered = new ArrayList();

                // A null or empty constraint restores the unfiltered list, undoing any earlier
                // filtering.
                if (constraint == null || constraint.length() == 0) {
                    filterResults.values = allAppItems;
                    filterResults.count = allAppItems.size();

                } else {
                    // Case-insensitive substring match on the item name. Example: "CA" is lowered
                    // to "ca", which keeps "Camera" and "Calculator" but not "Clock".
                    for (int i = 0; i < allAppItems.size(); i++) {
                        if (allAppItems.get(i).getName().
                                toLowerCase().
                                contains(constraint.toString().toLowerCase())) {

                            filtered.add(allAppItems.get(i));
                        }
                    }
                    filterResults.values = filtered;
                    filterResults.count = filtered.size();
                }
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, Filter.FilterResults results) {
                // Replaces the list that rows are bound from; notices and header are unaffected.
                // The full redraw is needed because the row count changes.
                visibleItems = (List<AppItem>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    /**
     * The header is checked before the notices. This is safe because the header's position equals
     * the notice count, so it never overlaps a notice position.
     */
    @Override
    public int getItemViewType(int position) {
        if (isHeaderPosition(position)) {
            return 0;
        } else if (isActiveNoticePosition(position)) {
            return 1;
        } else {
            // Rows after the header map to visibleItems by subtracting the notice and header
            // offset, as in the holders and onItemClick.
            int realPosition = position - countActiveNotices() - countHeaderItems();
            AppItem baseItem = visibleItems.get(realPosition);
            if (baseItem.isApp() == true) {
                return 3;
            } else if (baseItem.isAd() == true) {
                return 4;
            } else {
                return 2;
            }
        }
    }


    /**
     * Uses visibleItems, so while filtered only the matching rows of that type change. Every
     * change is staged with setLockedPrefs and committed once by saveLockState.
     */
    public void setGroupLocked(AppItem app, boolean locked) {
        // The size is read once before the loop, which is fine because the loop does not change
        // the list.
        for (int i = 0, n = visibleItems.size(); i < n; i++) {
            if (visibleItems.get(i).type == app.type) {
                setLockedPrefs(locked, visibleItems.get(i).getPackageName());
                visibleItems.get(i).locked = locked;
            }
        }
        saveLockState();
        notifyDataSetChanged();
    }
    /**
     * Callbacks to the host. The load pair comes from LoadAppsTask, onItemsChanged follows lock
     * changes and permission prompts, and the permit calls come from the permission sheet and the
     * notice rows.
     */
    public static interface Listener {
        public void onItemsChanged(boolean needSaveState);

        public void onLoadStarted(); // before loading apps
        public void onLoadFinished(); // after loading apps

        public void onPermitUsage();

        public void onPermitDrawing();

    }
    /**
     * The last tapped entry, or the incoming-call entry after its permission is granted; null
     * before any tap.
     */
    public AppItem getSelectedItem() {
        if (selectedItem != null) {
            return selectedItem;
        } else {
            return null;
        }
    }
    @Override
    public long getItemId(int position) {
        return 0;
    }
    /**
     * PreferenceStore.save commits everything staged on the shared editor, including every
     * setLockedPrefs call made since the last save.
     */
    public void saveLockState() {
        // restartMonitor() restarts the service once this is set
        monitorNeedsRestart = true;
        PreferenceStore.save(prefsEditor);
    }

    /**
     * Does nothing until a lock change has been saved.
     */
    public void restartMonitor() {
        if (monitorNeedsRestart) {
            MonitorService.restartIfLocked(activity);
            Log.d("Alex", "MonitorService.restart(mActivity);");
        }
    }

    /**
     * Reads only permissionView, so buildPermissionSheet must have run first. Any failure, such as
     * a missing view, is printed and swallowed.
     */
    public void updatePermissionViews() {
        try {
            LinearLayoutCompat layoutUsage = (LinearLayoutCompat) permissionView.findViewById(R.id.layoutUsage);
            layoutUsage.setVisibility(View.GONE);

            LinearLayoutCompat layoutDrawing = (LinearLayoutCompat) permissionView.findViewById(R.id.layoutDrawing);
            layoutDrawing.setVisibility(View.GONE);

            View divider = permissionView.findViewById(R.id.divider);
            divider.setVisibility(View.GONE);

            // From API 29 both rows are shown, and the divider appears only while at least one of
            // the two permissions is missing. Below API 29 only usage access is offered.
            if (AppUtils.isAtLeastQ()) {
                if (!AppUtils.canDrawOverlaysSafe(activity) || !hasUsageStatsPermission(activity)) {
                    divider.setVisibility(View.VISIBLE);
                }
                layoutUsage.setVisibility(View.VISIBLE);
                layoutDrawing.setVisibility(View.VISIBLE);
            } else {
                layoutUsage.setVisibility(View.VISIBLE);
                layoutDrawing.setVisibility(View.GONE);
            }
            LinearLayoutCompat checkedUsage = (LinearLayoutCompat) permissionView.findViewById(R.id.checkedUsage);
            AppCompatButton btnPermitUsage = (AppCompatButton) permissionView.findViewById(R.id.btnPermitUsage);
            // A granted permission shows its check mark and hides its button with INVISIBLE, which
            // keeps the row's size fixed.
            boolean usage = hasUsageStatsPermission(activity);
            if (usage) {
                checkedUsage.setVisibility(View.VISIBLE);
                btnPermitUsage.setVisibility(View.INVISIBLE);
            } else {
                checkedUsage.setVisibility(View.INVISIBLE);
                btnPermitUsage.setVisibility(View.VISIBLE);
            }


            LinearLayoutCompat checkedDrawing = (LinearLayoutCompat) permissionView.findViewById(R.id.checkedDrawing);
            AppCompatButton btnPermitDrawing = (AppCompatButton) permissionView.findViewById(R.id.btnPermitDrawing);
            boolean drawing = AppUtils.canDrawOverlaysSafe(activity);
            if (drawing) {
                checkedDrawing.setVisibility(View.VISIBLE);
                btnPermitDrawing.setVisibility(View.INVISIBLE);
            } else {
                checkedDrawing.setVisibility(View.INVISIBLE);
                btnPermitDrawing.setVisibility(View.VISIBLE);
            }

            TextView title = (TextView) permissionView.findViewById(R.id.tv_title);
            title.setText(R.string.permission_required);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sorts in place by AppItem's own ordering, then redraws everything.
     */
    public void sortItems() {
        if (visibleItems == null) {
            return;
        }
        Collections.sort(visibleItems);
        notifyDataSetChanged();
    }
    /**
     * Only stages changes on the shared editor. A locked package is stored as true and an unlocked
     * one has its key removed, so a missing key means unlocked. Nothing is written until
     * saveLockState runs.
     */
    public void setLockedPrefs(boolean isLocked, String... packages) {
        Log.d("", "setLocked");
        for (String pkgName : packages) {
            if (isLocked) {
                prefsEditor.putBoolean(pkgName, true);
            } else {
                prefsEditor.remove(pkgName);
            }
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Returns true only if READ_PHONE_STATE is already granted. Otherwise it starts the request
     * with code 500 and returns false, and the result arrives later in the activity.
     */
    public boolean ensurePhonePermission() {
        if (ContextCompat.checkSelfPermission(activity,
                Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.READ_PHONE_STATE}, 500);
            return false;
        } else {
            return true;
        }
    }
    /**
     * Finishes the incoming-call lock that onItemClick put off. It does nothing unless a call row
     * was tapped earlier, and it sets locked instead of toggling, so a repeat grant keeps the item
     * locked.
     */
    public void onCallPermissionGranted() {
        if (pendingCallPosition >= 0) {
            selectedItem = visibleItems.get(pendingCallPosition);
            if (selectedItem.isApp()) {
                selectedItem.locked = true;
                setLockedPrefs(true, "ammy.android.imcommingcall");
                saveLockState();
            }
            // pendingCallPosition is a list index; notices and header come before the list
            notifyItemChanged(pendingCallPosition + countActiveNotices() + countHeaderItems());
            if (listener != null) {
                listener.onItemsChanged(true);
            }
        }
    }

    /**
     * Changes only the first Settings entry found in visibleItems. When that entry is filtered out
     * or absent, nothing happens and the listener is not called.
     */
    public void setSettingsLocked(boolean locked) {
        AppItem settingsItem = null;
        for (AppItem item : visibleItems) {
            if (item.getPackageName().equals("com.android.settings")) {
                settingsItem = item;
                break;
            }
        }

        if (settingsItem != null) {
            settingsItem.locked = locked;
            setLockedPrefs(locked, settingsItem.packageName);
            saveLockState();

            notifyDataSetChanged();

            if (listener != null) {
                listener.onItemsChanged(true);
            }
        }
    }

    /**
     * Works like setSettingsLocked, but for the first installer entry among the visible entries.
     */
    public void setInstallerLocked(boolean locked) {
        AppItem installerItem = null;
        for (AppItem item : visibleItems) {
            if (packageInstallerPackages.contains(item.getPackageName())) {
                installerItem = item;
                break;
            }
        }

        if (installerItem != null) {
            installerItem.locked = locked;
            setLockedPrefs(locked, installerItem.packageName);
            saveLockState();

            notifyDataSetChanged();

            if (listener != null) {
                listener.onItemsChanged(true);
            }
        }
    }

    /**
     * Turns a tap on an app row into a lock toggle. Before an unlocked row can be locked it must
     * pass the permission checks, and each failed check shows a prompt and returns with no change.
     * A tap on a locked Settings row only opens a confirm dialog.
     */
    public void onItemClick(int position) {
        // Example: one visible notice plus the header make position 4 map to index 2.
        int realPosition = position - countActiveNotices() - countHeaderItems();
        AppItem item = visibleItems.get(realPosition);
        selectedItem = item;
        selectedPosition = position;

        if (selectedItem.isApp()) {

            // first: phone
            if ("ammy.android.imcommingcall".equals(selectedItem.getPackageName())
                    && !selectedItem.locked) {
                // The index is saved before the check so onCallPermissionGranted can lock this
                // entry once permission is granted. If permission is already granted, the tap goes
                // on to the usual checks.
                pendingCallPosition = realPosition;
                if (!ensurePhonePermission()) {
                    return;
                }
            }

            // unlocking Settings needs confirmation
            if ("com.android.settings".equals(selectedItem.getPackageName()) && selectedItem.locked) {
                // Settings can be unlocked only through this dialog; locking it falls through to
                // the normal toggle.
                buildUnlockDialog(activity).show();
                return;
            }
            // Only locking needs usage access and, from API 29, the overlay permission; unlocking
            // skips both checks.
            if (selectedItem.isApp() && !selectedItem.locked) {
                if (!hasUsageStatsPermission(activity)) {
                    permissionSheet = buildPermissionSheet(activity);
                    updatePermissionViews();
                    permissionSheet.show();
                    if (listener != null) {
                        listener.onItemsChanged(true);
                    }
                    return;
                }
                if (AppUtils.isAtLeastQ()) {
                    if (!AppUtils.canDrawOverlaysSafe(activity)) {
                        permissionSheet = buildPermissionSheet(activity);
                        updatePermissionViews();
                        permissionSheet.show();
                        if (listener != null) {
                            listener.onItemsChanged(true);
                        }
                        return;
                    }
                }
            }
        }

        // XOR with true flips locked. The new value is staged, the row is redrawn at its adapter
        // position, and saveLockState commits everything last.
        selectedItem.locked ^= true;
        setLockedPrefs(selectedItem.locked, selectedItem.packageName);
        notifyItemChanged(position);

        if (listener != null) {
            listener.onItemsChanged(true);
        }
        saveLockState();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((BaseHolder) holder, position);
    }

    /**
     * Every row holder binds from its adapter position and maps it into its own band of data.
     */
    public abstract class BaseHolder extends RecyclerView.ViewHolder {
        public BaseHolder(View view) {
            super(view);
        }

        public abstract void bind(int position);
    }

    public class NoticeHolder extends BaseHolder {
        ImageView noticeImage;
        TextView noticeTitle;

        public NoticeHolder(View view) {
            super(view);
            noticeImage = (ImageView) view.findViewById(R.id.img_notice);
            noticeTitle = (TextView) view.findViewById(R.id.txt_notice);
        }

        /**
         * findNoticeIndex maps the position to the notice entry, since notices are the first rows.
         */
        @Override
        public void bind(int position) {
            noticeImage.setImageResource(noticeItems.get(findNoticeIndex(position)).getIconRes());
            noticeTitle.setText(noticeItems.get(findNoticeIndex(position)).getTitle());
        }
    }

    public class ExtendHolder extends BaseHolder {
        LinearLayoutCompat healthButton;
        TextView statusText;
        TextView changeIconText;

        public ExtendHolder(View view) {
            super(view);
            statusText = (TextView) view.findViewById(R.id.txtApplockStatusNotice);
            healthButton = (LinearLayoutCompat) view.findViewById(R.id.btnAppLockHeath);
            changeIconText = (TextView) view.findViewById(R.id.txtChangeIcon);
        }

        /**
         * Health status is shown only from API 29, and only after the had_locked_first_app flag is
         * set. The activity is cast to MainActivity, so this holder needs that host.
         */
        @Override
        public void bind(int position) {
            if(AppUtils.isAtLeastQ()) {
                if (appPrefs != null && appPrefs.getFlag("had_locked_first_app")) {
                    healthButton.setVisibility(View.VISIBLE);
                    MainActivity mainAct = (MainActivity) activity;
                    if (mainAct != null) {
                        statusText.setVisibility(View.VISIBLE);
                        int countStatus = mainAct.getProtectionCount();
                        // Example: a protection count of 3 shows 3/4.
                        statusText.setText(countStatus + "/4");
                    } else {
                        statusText.setVisibility(View.GONE);
                    }
                } else {
                    healthButton.setVisibility(View.GONE);
                }
            } else {
                healthButton.setVisibility(View.GONE);
            }
            if(AppUtils.isAtLeastQ()) {
                changeIconText.setText(R.string.pref_tit_change_launcher_icon);
            }
        }
    }

    public class CategoryHolder extends BaseHolder {
        TextView categoryCard;
        public CategoryHolder(View view) {
            super(view);
            categoryCard = (TextView) view.findViewById(R.id.listName);
        }

        @Override
        public void bind(int position) {
            // Same offset as in getItemViewType. A bad index is printed and the row keeps its old
            // text.
            int realPosition = position - countActiveNotices() - countHeaderItems();
            try {
                AppItem item = visibleItems.get(realPosition);
                categoryCard.setText(item.title);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    public class AdHolder extends BaseHolder {

        public AdHolder(View view) {
            super(view);
        }

        @Override
        public void bind(int position) {
            try {
                // AdManager draws the ad content into this row's view; after release it is null
                // and the row stays empty.
                if (adManager != null) {
                    adManager.showAd(itemView);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    public class AppHolder extends BaseHolder {
        TextView applicationTitle;
        TextView applicationSubtitle;
        ImageView applicationIcon;
        CheckBox checkBox;

        public AppHolder(View view) {
            super(view);
            applicationTitle = (TextView) view.findViewById(R.id.txtName);
            applicationIcon = (ImageView) view.findViewById(R.id.imgIcon);
            applicationSubtitle = (TextView) view.findViewById(R.id.txtPackageName);
            checkBox = (CheckBox) view.findViewById(R.id.cbxApps);
        }

        @Override
        public void bind(int position) {
            int realPosition = position - countActiveNotices() - countHeaderItems();
            try {
                final AppItem item = visibleItems.get(realPosition);
                // The checkbox mirrors locked and is set again on every bind, since holders are
                // reused.
                checkBox.setChecked(item.locked);

                AppImageLoader.display(AppImageLoader.ICON, "drawable://" + item.getPackageName(), applicationIcon, null);
                applicationTitle.setText(item.getName());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
