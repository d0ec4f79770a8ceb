/*
 * Shows the list of lockable apps and keeps the notice rows above it in step with permission and
 * lock state. onCreate binds MonitorService through a SafeServiceConnection. onCreateView builds
 * the RecyclerView, the AppListAdapter and the swipe and refresh handlers. onResume re-evaluates
 * the notices and registers a local broadcast receiver, which onPause removes. The usage access
 * and overlay flows first tell the service to let the system settings package through, then open
 * the settings screen and poll every 200 ms. Once access appears, or the retry limit passes, they
 * bring MainActivity back to front, and resumeLockFor withdraws the allowance when the user
 * returns. onDestroy unbinds the service and nulls the views and stores, so callbacks that can run
 * after it must tolerate null fields.
 */
package app.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.calvenix.applock.R;
import com.calvenix.applock.lock.MonitorService;
import com.calvenix.applock.lock.SafeServiceConnection;
import com.calvenix.applock.ui.MainActivity;
import com.calvenix.applock.ui.SubscriptionActivity;
import com.calvenix.applock.ui.UsageStateGuideActivity;
import com.google.android.material.snackbar.Snackbar;
import com.cytevio.AdsActivity;

import java.lang.ref.WeakReference;

import app.applist.AppListAdapter;
import app.prefs.AnalyticsPrefs;
import app.prefs.AppUtils;
import app.prefs.PreferenceStore;
import billing.PurchaseUtils;

public class AppListFragment extends Fragment {
    /**
     * Results with this request code make onActivityResult withdraw the settings allowance and
     * recheck the overlay notice.
     */
    public static int usage_access_request_code = 601;
    private final static String TAG = "b";
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private AppListAdapter appAdapter;
    private RecyclerView.LayoutManager layoutManager;
    private SwipeRefreshLayout swipeRefreshLayout;
    private BroadcastReceiver lockStatusReceiver;
    private IntentFilter intentFilter;
    private PreferenceStore preferences;
    private AnalyticsPrefs appPreferences;
    private WeakHandler handler;


    /**
     * Poll counter shared by the usage-access and overlay polls. Each flow resets it to 0 when it
     * starts, so running both at once makes them count together.
     */
    int retryCount = 0;
    private SearchView searchView;
    private MenuItem buyMenuItem;
    private MenuItem shareMenuItem;
    /**
     * Swipe flags 12 are ItemTouchHelper.LEFT (4) plus RIGHT (8), with no drag directions;
     * getSwipeDirs narrows this to header rows only.
     */
    ItemTouchHelper.SimpleCallback swipeCallback = new ItemTouchHelper.SimpleCallback(0, 12) {

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int swipeDir) {
            // clear all header items
            appAdapter.clearHeaderItems();
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                         RecyclerView.ViewHolder target) {
            return false;
        }

        @Override
        public boolean isLongPressDragEnabled() {
            return false;
        }

        @Override
        public int getSwipeDirs(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // only the header row can be swiped away
            return appAdapter.isHeaderPosition(viewHolder.getAdapterPosition()) ? super.getSwipeDirs(recyclerView, viewHolder) : 0;
        }

    };
    /**
     * Bound in onCreate, then unbound and nulled in onDestroy. getService() stays null until the
     * bind completes, and allowPackage and resumeLockFor do nothing until then.
     */
    private SafeServiceConnection monitorServiceConnection;

    /**
     * Shows the overlay notice while the app cannot draw over others, unless notices are
     * suppressed, and removes it once it can. Any exception, such as getResources on a detached
     * fragment, is only logged.
     */
    private void refreshOverlayNotice() {
        try {
            if (!AppUtils.canDrawOverlaysSafe(getActivity())) {
                if (!preferences.isNoticeSuppressed())
                    appAdapter.consumeNotice(getResources().getString(R.string.service_drawing_over_other_apps));
            } else {
                appAdapter.resetNotice(getResources().getString(R.string.service_drawing_over_other_apps));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A delayed LockStatusReceiver refresh can run after onDestroy has nulled preferences and
     * appAdapter, hence the null checks.
     */
    private void refreshLockNotice() {
        if (preferences == null) {
            return;
        }
        // hiện thông báo chế độ này
        try {
            // A false lock status shows the service_notice_off row (unless notices are
            // suppressed); a true status removes it.
            if (!preferences.getBoolean(R.string.pref_key_lock_status, R.bool.pref_def_lock_status)) {
                if (!preferences.isNoticeSuppressed()) {
                    if (appAdapter != null) {
                        appAdapter.consumeNotice(getResources().getString(R.string.service_notice_off));
                    }
                }
            } else {
                if (appAdapter != null) {
                    appAdapter.resetNotice(getResources().getString(R.string.service_notice_off));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the guide screen; onPermitUsage calls this 500 ms after opening the settings screen.
     */
    private void openUsageStateGuide(Activity context) {
        Intent intent = new Intent(context, UsageStateGuideActivity.class);
        context.startActivity(intent);
    }

    /**
     * Asks the monitor service to let this package run unlocked; resumeLockFor reverses it.
     * Without a connected service, the call is silently dropped.
     */
    private void allowPackage(String packageName) {
        if (monitorServiceConnection.getService() != null)
            monitorServiceConnection.getService().notifyPackageResumed(packageName);
    }

    public static AppListFragment newInstance() {
        AppListFragment fragment = new AppListFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Shows the usage-access notice only to users who once granted access and later lost it.
     * Having access records had_turn_on_usage_stats and clears the notice. Without that flag, or
     * once the settings screen was found missing, nothing is shown. For example, access granted on
     * an earlier resume and revoked now, with notices not suppressed, gives the notice; access
     * never granted gives none.
     */
    private void refreshUsageStatsNotice() {
        // Usage stats access does not exist below Lollipop, so the notice is never shown there.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return;

        // nếu người dùng đã bật quyền lên hiện không có thông báo nào cả
        if (AppUtils.hasUsageStatsAccess(getActivity())) {
            appPreferences.putFlag("had_turn_on_usage_stats", true);
            appAdapter.resetNotice(getResources().getString(R.string.service_notice_usage_stats_turn_off));
            return;
        }

        if (!appPreferences.getFlag("had_turn_on_usage_stats")) {
            return;
        }

        // This flag is set when ACTION_USAGE_ACCESS_SETTINGS had no activity in onPermitUsage, so
        // a notice the user could not act on stays hidden.
        if (appPreferences.getFlag("usage_stats_activity_not_found")) {
            return;
        }

        // Nếu không có quyền usage stat thì hiện thông báo cho user biết
        if (!AppUtils.hasUsageStatsAccess(getActivity())) {
            if (!preferences.isNoticeSuppressed()) {
                appAdapter.consumeNotice(getResources().getString(R.string.service_notice_usage_stats_turn_off));
            }
        }
    }

    /**
     * Any nonzero value stored under the intruder record key, read as 0 when never written, shows
     * the intruder notice; 0 removes it.
     */
    private void refreshIntruderNotice() {
        long failTimeRecordCount = preferences.getLong(
                R.string.pref_key_intruder_fail_time_record,
                0L);

        if (failTimeRecordCount != 0) {
            appAdapter.consumeNotice(getResources().getString(R.string.intruder_notice_had_intruder));
        } else {
            appAdapter.resetNotice(getResources().getString(R.string.intruder_notice_had_intruder));
        }

    }

    /**
     * Hides buy and share for premium users and shows both otherwise. Before onCreateOptionsMenu
     * has stored the items they are null, so the call throws inside the try and only logs;
     * onCreateOptionsMenu then calls it again.
     */
    public void updateMenuItems() {
        try {
            if (PurchaseUtils.isPremium(getActivity())) {
                buyMenuItem.setVisible(false);
                shareMenuItem.setVisible(false);
            } else {
                buyMenuItem.setVisible(true);
                shareMenuItem.setVisible(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        Log.d("Robin", "onActivityResult = " + requestCode + ", result code = , " + resultCode);

        // For a 601 result: withdraw the settings allowance, clear the overlay notice if drawing
        // is now allowed, then recheck 800 ms later through WeakHandler, which does not read the
        // message's what value of 1.
        if (requestCode == usage_access_request_code) {
            resumeLockFor("com.android.settings");
            try {
                if (AppUtils.canDrawOverlaysSafe(getActivity())) {
                    appAdapter.resetNotice(getResources().getString(R.string.service_drawing_over_other_apps));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            handler = new WeakHandler(this);
            handler.sendEmptyMessageDelayed(1, 800);
        }
        // Example: returning 9000 ms after the timestamp marks main_rated and clears the header;
        // returning after 3000 ms shows the toast instead.
        if (requestCode == 666) {
            // Same 7000 ms rated-or-remind rule as the rate row, measured from
            // appAdapter.timestamp.
            if (System.currentTimeMillis() - appAdapter.timestamp > 7000) {
                (appPreferences).putFlag("main_rated", true);
                appAdapter.clearHeaderItems();
            } else {
                Toast.makeText(getActivity(), R.string.please_take_a_moment_to_rate_it, Toast.LENGTH_SHORT).show();
            }
        }

        // On Android 10 and later, a 567 result refreshes the row whose position equals the active
        // notice count, for example row 2 when two notices are active.
        if (requestCode == 567 && AppUtils.isAtLeastQ()) {
            try {
                getAppAdapter().notifyItemChanged(getAppAdapter().countActiveNotices());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is not called for this fragment.
        setHasOptionsMenu(true);
        Log.d(TAG, "onCreate()");

        // Binding here, before any view exists, lets the connection start before onResume calls
        // resumeLockFor; until it connects, those calls are no-ops.
        Intent serviceIntent = new Intent(getActivity(), MonitorService.class);
        monitorServiceConnection = new SafeServiceConnection();
        monitorServiceConnection.bind(getActivity(), serviceIntent);

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        if (getActivity() == null) return;
        // Inflates with the activity's menu inflater rather than the one passed in.
        MenuInflater infl = getActivity().getMenuInflater();
        infl.inflate(R.menu.apps, menu);

        buyMenuItem = menu.findItem(R.id.action_buy);
        shareMenuItem = menu.findItem(R.id.action_share);
        updateMenuItems();

        MenuItem appsMenuSearch = menu.findItem(R.id.apps_menu_search);
        searchView = (SearchView) appsMenuSearch.getActionView();

        // get id the child AutoCompleteTextView from SearchView
        SearchView.SearchAutoComplete searchTextView = (SearchView.SearchAutoComplete) searchView.findViewById(R.id.search_src_text);
        // Colors the query text with locker_head_text_color and swaps the collapsed search icon.
        int textColor = ContextCompat.getColor(getActivity(), R.color.locker_head_text_color);
        searchTextView.setTextColor(textColor);

        ImageView toggleView = (ImageView) searchView.findViewById(R.id.search_button);
        toggleView.setImageResource(R.drawable.ic_action_search);

        if (searchView != null) {
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

                // Each keystroke filters the adapter; returning false leaves SearchView's default
                // handling in place.
                @Override
                public boolean onQueryTextChange(String newText) {
                    if (appAdapter != null)
                        appAdapter.getFilter().filter(newText);
                    return false;
                }

                @Override
                public boolean onQueryTextSubmit(String query) {
                    return true;
                }
            });
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_applist, container, false);
        // The stores are created per view, not in onCreate, and onDestroy nulls them, so code that
        // may run after onDestroy checks them for null.
        preferences = new PreferenceStore(getActivity());
        appPreferences = new AnalyticsPrefs(getActivity());
        // The receiver and filter are only built here; onResume registers them with
        // LocalBroadcastManager and onPause unregisters them.
        lockStatusReceiver = new LockStatusReceiver();
        intentFilter = new IntentFilter();
        // The filter matches both the service-started and service-stopped actions;
        // LockStatusReceiver handles either one the same way.
        intentFilter.addCategory("com.calvenix.applock.intent.category.service_start_stop_event");
        intentFilter.addAction("com.calvenix.applock.intent.action.service_started");
        intentFilter.addAction("com.calvenix.applock.intent.action.service_stopped");

        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeContainer);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Pull-to-refresh only re-sorts the existing items; the spinner is turned off even
                // when sorting throws.
                try {
                    appAdapter.sortItems();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                swipeRefreshLayout.setRefreshing(false);
            }

        });
        swipeRefreshLayout.setColorSchemeResources(R.color.primaryColor);


        recyclerView = (RecyclerView) rootView.findViewById(R.id.my_recycler_view);
        progressBar = (ProgressBar) rootView.findViewById(R.id.processingView);

        // use this setting to improve performance if you know that changes
        // in content do not change the layout size of the RecyclerView
        recyclerView.setHasFixedSize(true);


        // use a linear layout manager
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        // 1 is DividerItemDecoration.VERTICAL, matching the vertical LinearLayoutManager.
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), 1));

        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(
                swipeCallback
        );

        // attaching the touch helper to recycler view
        itemTouchHelper.attachToRecyclerView(recyclerView);

        appAdapter = new AppListAdapter(getActivity(), recyclerView, itemTouchHelper);
        recyclerView.setAdapter(appAdapter);

        // Loading starts here only once the policy preference is accepted; otherwise the list
        // stays empty until showProgress is called.
        if (preferences.getBoolean(R.string.pref_key_is_accept_policy, R.bool.pref_def_is_accept_policy)) {
            progressBar.setVisibility(View.VISIBLE);
            appAdapter.startLoading();
        }

        appAdapter.setListener(new AppListAdapter.Listener() {
            @Override
            public void onLoadStarted() {
                if (progressBar != null) {
                    progressBar.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onLoadFinished() {
                // Hides the spinner and, when hosted by MainActivity, tells it loading finished;
                // the null check covers callbacks that arrive after onDestroy nulled progressBar.
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
                if (getActivity() instanceof MainActivity) {
                    ((MainActivity) getActivity()).onAppsLoaded();
                }
            }

            @Override
            public void onPermitUsage() {
                // The usage access settings screen exists from Lollipop on, so older versions skip
                // the whole flow.
                if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
                    return;
                }

                final Intent askIntent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
                try {
                    // The monitor service is told to allow the settings package before it opens.
                    // resumeLockFor in onResume and onActivityResult withdraws this.
                    allowPackage("com.android.settings");
                    // chuyển đến màn hình cấp quyền
                    startActivity(askIntent);

                    // Below Android 10, the guide screen follows 500 ms after settings opens; on
                    // 10 and later it is not shown.
                    if (!AppUtils.isAtLeastQ()) {
                        // hiện hướng dẫn người dùng cấp quyền
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                openUsageStateGuide(getActivity());
                            }
                        }, 500);
                    }

                    // Polls every 200 ms until usage access is granted or 180000 polls pass
                    // (180000 × 200 ms = 36000 s). It then reorders MainActivity to the front with
                    // EXTRA_GRANTED false and usageStatsExtra as the request code. retryCount is
                    // reset first because the overlay poll shares it.
                    final Handler handler = new Handler();
                    retryCount = 0;
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            retryCount++;
                            boolean hasAccess;
                            try {
                                hasAccess = AppUtils.hasUsageStatsAccessOrThrow(getActivity());
                            } catch (Exception e) {
                                // If the access check throws, polling stops without bringing
                                // MainActivity forward.
                                e.printStackTrace();
                                handler.removeCallbacks(this);
                                return;
                            }
                            if (retryCount <= 180000 && !hasAccess) {

                                handler.postDelayed(this, 200);
                            } else {
                                // getActivity() is null once the fragment is detached; in that
                                // case polling simply stops.
                                if (getActivity() != null) {
                                    Intent restartIntent = new Intent(getActivity(), MainActivity.class);
                                    restartIntent.putExtra(MainActivity.EXTRA_GRANTED, false);
                                    restartIntent.putExtra(MainActivity.EXTRA_REQUEST_CODE, usageStatsExtra);
                                    restartIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                    startActivity(restartIntent);
                                }

                                handler.removeCallbacks(this);
                            }
                        }
                    }, 200);

                } catch (ActivityNotFoundException e) {
                    // A missing usage access screen is remembered, so refreshUsageStatsNotice
                    // stops offering a notice for it.
                    e.printStackTrace();
                    appPreferences.putFlag("usage_stats_activity_not_found", true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onItemsChanged(boolean isEmpty) {
            }

            @Override
            public void onPermitDrawing() {
                requestOverlayPermission();
            }

        });

        return rootView;
    }

    @Override
    public void onDestroy() {
        // Unbinds the service and releases the adapter, then nulls each field, so delayed handlers
        // and the receiver find nulls; any exception is logged.
        try {
            if (monitorServiceConnection != null) {
                Log.d(TAG, "onDestroy()");

                monitorServiceConnection.unbind(getActivity());
                monitorServiceConnection = null;
            }

            if (appAdapter != null) {
                appAdapter.release();
                appAdapter = null;
            }

            if (recyclerView != null) {
                recyclerView = null;
            }
            if (swipeRefreshLayout != null) {
                swipeRefreshLayout = null;
            }

            if (layoutManager != null) {
                layoutManager = null;
            }
            if (progressBar != null) {
                progressBar = null;
            }

            if (appPreferences != null) {
                appPreferences = null;
            }

            if (intentFilter != null) {
                intentFilter = null;
            }

            if (searchView != null) {
                searchView = null;
            }

            if (lockStatusReceiver != null) {
                lockStatusReceiver = null;
            }

            if (preferences != null) {
                preferences = null;
            }
            super.onDestroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        int id = item.getItemId();

        // Buy starts SubscriptionActivity through the activity with request code 654; share starts
        // AdsActivity through this fragment with request code 897.
        if (id == R.id.action_buy) {
            intent = new Intent(getActivity(), SubscriptionActivity.class);
            // Started from the activity, so the 654 result is delivered to the activity, which
            // hands it on to this page.
            getActivity().startActivityForResult(intent, 654);
        } else if (id == R.id.action_share) {
            startActivityForResult(new Intent(getActivity(), AdsActivity.class), 897);
        }
        // Fragment's default returns false, so this method never reports the item as consumed
        // itself.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume; after unregistering, the adapter's
        // restartMonitor runs on every pause.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(lockStatusReceiver);
        appAdapter.restartMonitor();
        Log.d(TAG, "onPause()");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.d(TAG, "onRequestPermissionsResult");
        // 500 is the phone-state request, and only the first result decides it.
        if (requestCode == 500) {

            // Check if the only required permission has been granted
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                appAdapter.onCallPermissionGranted();

            } else {
                // A true rationale means a plain denial, so the snackbar lets the user retry
                // through ensurePhonePermission. Otherwise the denial is treated as permanent, and
                // the snackbar opens this app's details screen.
                if (shouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE)) {
                    Snackbar.make(recyclerView, "Incomming call needs access to your Phone State permission for work", Snackbar.LENGTH_LONG)
                            .setAction("OK", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    appAdapter.ensurePhonePermission();
                                }
                            }).show();
                    return;
                } else {

                    // The user has permanently denied the permission, offer a shortcut to the app settings
                    Snackbar.make(recyclerView, R.string.app_permission_denied, Snackbar.LENGTH_LONG)
                            .setAction(R.string.action_settings, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Build intent that displays the App settings screen.
                                    try {
                                        Intent intent = new Intent();
                                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
                                        intent.setData(uri);
                                        startActivityForResult(intent, 500);
                                    } catch (ActivityNotFoundException e) {
                                        e.printStackTrace();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }).show();


                }
            }

        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Menu items and notices are re-evaluated on every return to the page.
        updateMenuItems();
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(lockStatusReceiver, intentFilter);
        refreshIntruderNotice();
        // On Lollipop MR1 and later, the usage, lock and overlay notices wait until the dialog's
        // OK button sets had_locked_first_app; older versions always refresh them. The intruder
        // notice is refreshed in either case.
        if (AppUtils.isAtLeastLollipopMr1()) {
            if (appPreferences != null) {
                if (appPreferences.getFlag("had_locked_first_app")) {
                    refreshUsageStatsNotice();
                    refreshLockNotice();
                    refreshOverlayNotice();
                }
            }
        } else {
            refreshUsageStatsNotice();
            refreshLockNotice();
            refreshOverlayNotice();
        }
        // Withdraws the settings allowance granted before a permission screen opened, so returning
        // with Back also relocks settings.
        resumeLockFor("com.android.settings");

    }

    public AppListAdapter getAppAdapter() {
        return appAdapter;
    }

    /**
     * Builds a title-less dialog from a custom layout without showing it. Its OK button locks
     * settings and the installer in the adapter and sets had_locked_first_app, which lets onResume
     * refresh the notices on Lollipop MR1 and later.
     */
    public Dialog createUninstalledDialog(Context context) {
        Dialog logDialog = null;
        // create dialog
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A typed null root lets the layout inflate with no parent; the dialog supplies one
        // through setView.
        ViewGroup nullParent = null;

        View view = inflater.inflate(R.layout.dialog_simple_text_view_uninstalled_lollipop,
                nullParent);
        alertDialogBuilder.setView(view);

        // Prepare "Title"
        TextView title = view.findViewById(R.id.tv_title);
        title.setText(R.string.lock_important_app);

        // Header: START
        TextView header = view.findViewById(R.id.tv_android_id);
        header.setText(R.string.lock_important_app_message);
        // Header END

        // setup a dialog window
        alertDialogBuilder.setPositiveButton(R.string.okay, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // lock settings and the installer
                if (appAdapter != null) {
                    appAdapter.setSettingsLocked(true);
                    appAdapter.setInstallerLocked(true);
                }
                if (appPreferences != null) {
                    appPreferences.putFlag("had_locked_first_app", true);
                }
            }
        });

        logDialog = alertDialogBuilder.create();

        // The platform title bar is removed because the layout carries its own title;
        // setCancelable(false) comes last, so Back does not dismiss the dialog.
        logDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        logDialog.setCanceledOnTouchOutside(true);
        logDialog.setCancelable(false);

        return logDialog;
    }

    /**
     * Public counterpart of the policy-gated start in onCreateView: shows the spinner and starts
     * loading while the view still exists.
     */
    public void showProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
        if (appAdapter != null) {
            appAdapter.startLoading();
        }
    }

    /**
     * Counterpart of allowPackage: tells the monitor service the package changed. The call is
     * dropped when the service is not connected.
     */
    public void resumeLockFor(String packageName) {
        if (monitorServiceConnection.getService() != null)
            monitorServiceConnection.getService().notifyPackageChanged(packageName);
    }

    /**
     * Collapses the search field only when it is expanded, returning true so the caller knows
     * something was collapsed; otherwise it returns false with no change.
     */
    public boolean collapseSearch() {
        if (searchView != null && !searchView.isIconified()) {
            searchView.setIconified(true);
            searchView.onActionViewCollapsed();
            return true;
        }
        return false;
    }

    /**
     * Opens this app's overlay permission page after allowing the settings package, then polls
     * every 200 ms like the usage poll. The poll starts even if opening the page failed, and the
     * MainActivity intent it sends carries overlayExtra.
     */
    public void requestOverlayPermission() {
        final Intent askIntent;
        try {
            askIntent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getActivity().getPackageName()));

            allowPackage("com.android.settings");
            // request the Overlays permission
            startActivity(askIntent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        final Handler handler = new Handler();
        retryCount = 0;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                boolean hasAccess;
                // Unlike the usage poll, retryCount rises after the check here; a check that
                // throws ends polling without bringing MainActivity forward.
                try {
                    hasAccess = AppUtils.canDrawOverlays(getActivity());
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.removeCallbacks(this);
                    return;
                }
                retryCount++;
                if (retryCount <= 180000 && !hasAccess) {
                    handler.postDelayed(this, 200);
                } else {
                    // bring the main activity back to front
                    if (getActivity() != null) {

                        Intent restartAppIntent = new Intent(getActivity(), MainActivity.class);
                        restartAppIntent.putExtra(MainActivity.EXTRA_GRANTED, false);
                        restartAppIntent.putExtra(MainActivity.EXTRA_REQUEST_CODE, overlayExtra);
                        restartAppIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

                        startActivity(restartAppIntent);
                    }
                    handler.removeCallbacks(this);

                }
            }
        }, 200);
    }

    /**
     * Request-code extras sent to MainActivity: usageStatsExtra is 0 unless reassigned, and
     * overlayExtra is 1.
     */
    public static int usageStatsExtra;
    public static int overlayExtra = 1;

    /**
     * Holds the fragment weakly, so the 800 ms message does not keep it reachable. If the fragment
     * has been collected, the null reference throws inside the try and the recheck is skipped. The
     * message contents are ignored.
     */
    private static class WeakHandler extends Handler {

        private WeakReference fragmentRef;

        private WeakHandler(AppListFragment fragment) {
            fragmentRef = new WeakReference(fragment);
        }

        @Override
        public void handleMessage(Message msg) {

            try {
                AppListFragment fragment = (AppListFragment) fragmentRef.get();
                if (AppUtils.canDrawOverlaysSafe(fragment.getActivity())) {
                    fragment.appAdapter.resetNotice(fragment.getResources().getString(R.string.service_drawing_over_other_apps));
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Refreshes the lock notice 300 ms after any start or stop broadcast; that delay can outlive
     * onDestroy, which refreshLockNotice's null checks cover.
     */
    private class LockStatusReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "Received broadcast (action=" + intent.getAction());

            new Handler().postDelayed(
                    new Runnable() {
                        @Override
                        public void run() {
                            refreshLockNotice();
                        }
                    },
                    300);
        }

    }
}
