/*
 * Shows a full-screen lock window over another app from a foreground service and removes it after
 * a correct PIN, pattern or fingerprint. Static helpers build start intents, and onStartCommand
 * routes each one to a show, hide or force-hide path. showView rebuilds options and window
 * parameters, inflates the layout, adds it to a WindowManager, fills it through showContent, then
 * animates it in. hideView animates the window out, and onViewHidden removes it and stops the
 * service. The viewState field guards every transition, and AsyncTasks holding weak references
 * load the background, the app label and icon, and fingerprint state. Some marker package names
 * switch the service into Wi-Fi, Bluetooth, incoming-call, widget or installer modes.
 */
package com.calvenix.applock.lock;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Vibrator;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.hardware.fingerprint.FingerprintManagerCompat;
import androidx.core.os.CancellationSignal;

import app.ads.AdBannerManager;
import app.applist.AppListAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import bitmap.BitmapUtils;
import graphics.FastBlur;
import app.intruder.capture.CaptureSettings;
import app.lock.LockSettings;
import app.lock.NotificationHelper;
import app.prefs.AnalyticsPrefs;
import app.prefs.AppUtils;
import app.prefs.PreferenceStore;
import util.AlphaUtils;

import com.calvenix.applock.R;
import com.calvenix.applock.receivers.MyAccessibilityService;
import com.calvenix.applock.ui.MainActivity;
import com.calvenix.applock.ui.StartFingerprintActivity;
import com.calvenix.applock.ui.cover.CoverFingerprintView;
import com.calvenix.applock.ui.cover.CoverForceCloseView;
import com.calvenix.intruder.core.CameraCaptureService;
import com.calvenix.view.ConstrainLayoutRoot;

import java.io.File;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.List;

public class LockService extends Service implements View.OnClickListener, View.OnLongClickListener {
    /**
     * Sent on the local broadcast bus by onViewHidden once the lock window has been removed from
     * the WindowManager.
     */
    public static final String ACTION_CLOSE_FINGERPRINT_ACTIVITY = LockService.class.getName() + ".action.close_fingerprint_activity";
    private static final String TAG = LockService.class.getSimpleName();
    public static final String CLASS_NAME = LockService.class.getName();
    /**
     * Names the package the lock is for. onStartCommand copies it into lockedPackage, initOptions
     * reads it again from startIntent, and HIDE requests must match it.
     */
    public static final String EXTRA_TARGET_PACKAGE_NAME = CLASS_NAME + ".extra.target_packagename";
    /**
     * Names the package now in front, read only on HIDE. When it is the system UI and
     * ignoreSystemUi is set, the hide is dropped and the lock stays up.
     */
    public static final String EXTRA_TARGET_PACKAGE_NAME_OPEN = CLASS_NAME + ".extra.target_packagename_open";
    public static final String EXTRA_OPTIONS = CLASS_NAME + ".extra.options";
    /**
     * Holds the millisecond timestamp the static helpers stamp on each intent. It orders HIDE
     * commands against lastCommandTime and, on Pie and later, throttles repeated SHOW commands
     * against lastShowTime.
     */
    public static final String EXTRA_TIME = LockService.class.getName() + "extra_time";
    /**
     * Read only by the force-hide branch, which defaults it to true when absent; a false value
     * drops the request.
     */
    public static final String EXTRA_IS_MY_PACKAGE = LockService.class.getName() + "is_my_package";
    /**
     * Holds the Wi-Fi state to apply after a successful unlock of the Wi-Fi switch package. It is
     * stored in wifiTargetOn.
     */
    public static final String EXTRA_SWITCH_WIFI = LockService.class.getName() + "extra_switch_wifi";
    /**
     * Holds the caller's number, which AppInfoLoadTask looks up in the contacts and onPostExecute
     * formats for display.
     */
    public static final String EXTRA_INCOMING_NUMBER = LockService.class.getName() + "extra_incoming_number";
    /**
     * Holds the Bluetooth state to apply after a successful unlock of the Bluetooth switch
     * package. It is stored in bluetoothTargetOn.
     */
    public static final String EXTRA_SWITCH_BLUETOOTH = LockService.class.getName() + "extra_switch_bluetooth";
    /**
     * An intent with this action takes the HIDE branch of onStartCommand; hideLock builds one with
     * a timestamp and target package.
     */
    public static final String ACTION_HIDE = CLASS_NAME + ".action.hide";
    /**
     * Kept private, so the force-hide branch is reached only through startForceLock.
     */
    private static final String ACTION_FORCE_HIDE = CLASS_NAME + ".action.force_hide";
    // Main views
    private View rootView;
    /**
     * Host for a cover view drawn above the lock. It stays gone until showCover picks a cover, and
     * each cover's completion listener empties and hides it again.
     */
    private RelativeLayout coverLayout;
    private RelativeLayout adContainer;
    private ImageView backgroundView;
    private ImageView backgroundOverlay;
    private LinearLayout callerLayout;
    private TextView callerNameView;
    private TextView callerNumberView;
    private LinearLayout infoLayout;
    private TextView titleView;
    private TextView footerView;
    private ImageView appIconView;
    private ImageButton moreButton;
    private ViewGroup lockContainer;
    private PasswordView passwordView;
    private PatternView patternView;
    private CoverForceCloseView forceCloseCover;
    private CoverFingerprintView fingerprintCover;
    private View navigationBar;
    private ImageButton themesButton;
    /**
     * Wi-Fi state applied in onUnlockSuccess; set from EXTRA_SWITCH_WIFI only when the Wi-Fi
     * switch package is locked.
     */
    private boolean wifiTargetOn;
    /**
     * Bluetooth state applied in onUnlockSuccess; set from EXTRA_SWITCH_BLUETOOTH only when the
     * Bluetooth switch package is locked.
     */
    private boolean bluetoothTargetOn;
    /**
     * Rebuilt by initOptions on every showView. Methods that can run after teardown check it for
     * null because onDestroy clears it.
     */
    private LockSettings lockOptions;
    /**
     * Expected number of typed digits, set by showNumberPassword. onPasswordEntered treats any
     * entry that reaches this length without matching as a wrong attempt.
     */
    private int passwordLength = 0;
    private PreferenceStore prefs;
    private Drawable appIcon;
    private String appLabel;
    /**
     * Copied from lockOptions at the start of showContent and used to tint buttons, the footer,
     * the title and the feature icons.
     */
    private int themeColor;
    Context appContext;
    /**
     * Handler for messages 124 and 125, which start StartFingerprintActivity for fingerprint or
     * intruder capture.
     */
    private LockServiceHandler lockHandler;
    private FingerprintAuthTask fingerprintTask;
    private WindowManager windowManager;
    private WindowManager.LayoutParams windowParams;
    private AdBannerManager adManager;
    private AnimatorSet hideAnimator;
    private AnimatorSet showAnimator;
    private MonitorService monitorService;
    private SafeServiceConnection monitorHelper;
    private MyAccessibilityService accessibilityService;
    private Bitmap backgroundBitmap;
    private Bitmap lastBitmap;
    private Drawable backgroundDrawable;
    /**
     * Timestamp of the newest accepted HIDE command. It starts at 0, so the first timed HIDE
     * always passes the ordering check.
     */
    private long lastCommandTime = 0L;
    private boolean canDrawOverlays;
    /**
     * Set when a Wi-Fi switch lock is requested; initOptions then clears FLAG_NOT_FOCUSABLE so the
     * window takes key input.
     */
    private boolean wifiRequested;
    private boolean bluetoothRequested;
    /**
     * Set in onUnlockSuccess after Wi-Fi is switched, and used to choose which previous-status
     * code is stored.
     */
    private boolean wifiChanged;
    private boolean bluetoothChanged;
    /**
     * While true, finishLock returns at once, the back key is swallowed, new SHOW intents are
     * dropped and HIDE does nothing. Only an unlock of the call package or a HIDE for it clears
     * this flag.
     */
    private boolean incomingCallMode = false;
    /**
     * Set for the ammy.android.widgetswitch package. finishLock then only hides the view, and
     * onUnlockSuccess turns the locking off.
     */
    private boolean turnOffServiceMode = false;
    /**
     * Set when the locked package is in AppListAdapter.packageInstallerPackages; it only makes the
     * window focusable in initOptions.
     */
    private boolean specialAppMode = false;
    /**
     * True once a lock is shown for this app's own package. It suppresses the cover and makes
     * fingerprint run inside the service instead of through StartFingerprintActivity. It is reset
     * only in onDestroy.
     */
    boolean ownAppShown = false;
    /**
     * Set when the locked package is the system UI; like the other mode flags, it makes the lock
     * window focusable.
     */
    boolean systemUiShown = false;
    /**
     * The last SHOW intent accepted. initOptions and showView read the target package from it, so
     * a later re-show, such as after a configuration change, reuses it.
     */
    private Intent startIntent;

    /**
     * Receives the results StartFingerprintActivity sends over the local broadcast bus. Success
     * unlocks and failure counts as a wrong attempt; ACTION_ERROR is registered but matches
     * neither branch.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            if (StartFingerprintActivity.ACTION_SUCCESS.equals(intent.getAction())) {
                onUnlockSuccess();
            } else if (StartFingerprintActivity.ACTION_FAIL.equals(intent.getAction())) {
                try {
                    onWrongAttempt();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Set only on the Android O path of updateWindowParams. showContent then makes the navigation
     * bar placeholder view visible.
     */
    private boolean fullscreenParams;
    /**
     * Starts HIDDEN, so the first showView adds the window without trying to remove an old one.
     */
    private ViewState viewState = ViewState.HIDDEN;
    private ScreenOffReceiver screenOffReceiver;
    private PasswordTextView passwordTextView;
    /**
     * Wrong attempts during this service's lifetime. recordFailure compares it to the capture
     * threshold by equality, so capture fires once: with a threshold of 3, attempts 1 and 2 do
     * nothing, attempt 3 triggers it and attempt 4 does not.
     */
    private int failCount = 0;
    private PopupMenu popupMenu;
    private AnalyticsPrefs settingsHelper;

    /**
     * Holds the service weakly so that queued messages do not keep a destroyed service reachable.
     * Each message code builds a fresh StartFingerprintActivity intent.
     */
    private static class LockServiceHandler extends Handler {
        private WeakReference<LockService> serviceRef;

        private LockServiceHandler(LockService service) {
            serviceRef = new WeakReference<>(service);
        }

        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);

            LockService service = serviceRef.get();
            if (msg.what == 124) {
                if (service == null) {
                    return;
                }
                // Starting an activity from a service needs FLAG_ACTIVITY_NEW_TASK. CLEAR_TASK
                // together with NEW_TASK replaces any existing task of that activity, so only one
                // instance is on screen.
                Intent shownIntent = new Intent(service, StartFingerprintActivity.class);

                if (msg.what == 124) {
                    shownIntent.putExtra("intent_fingerprint", true);
                }
                shownIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                shownIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                shownIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                service.startActivity(shownIntent);
            }
            if (msg.what == 125) {
                if (service == null) {
                    return;
                }
                // For 125 the activity gets the intruder-capture flag and the current app label,
                // which recordFailure relies on for Android P and later.
                Intent shownIntent = new Intent(service, StartFingerprintActivity.class);

                shownIntent.putExtra("intent_intruder_capture", true);
                shownIntent.putExtra("intent_appname", service.appLabel);
                shownIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                shownIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                shownIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                service.startActivity(shownIntent);
            }

        }
    }

    /**
     * On message 342 it runs fingerprintTask again through AppUtils.executeInParallel. Returning
     * false lets the Handler's own handleMessage run too; onDestroy drops any pending 342
     * messages.
     */
    Handler fingerprintHandler = new android.os.Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 342) {
                AppUtils.executeInParallel(fingerprintTask, null);
            }
            return false;
        }
    });
    /**
     * Builds the same StartFingerprintActivity intents as LockServiceHandler, but from appContext
     * and with the locked package added. Code 124 asks for fingerprint and 125 for intruder
     * capture with the app label; any other code opens the activity with only the package.
     */
    Handler showHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            Intent shownIntent = new Intent(appContext, StartFingerprintActivity.class);
            shownIntent.putExtra("intent_package_name", lockedPackage);

            if (msg.what == 124) {
                shownIntent.putExtra("intent_fingerprint", true);
            }
            if (msg.what == 125) {
                shownIntent.putExtra("intent_intruder_capture", true);
                shownIntent.putExtra("intent_appname", appLabel);
            }
            shownIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            shownIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            shownIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            appContext.startActivity(shownIntent);
            return false;
        }
    });
    /**
     * Shared with FingerprintAuthTask, which reads and replaces it through the service. A
     * cancelled signal is swapped for a new one before each authentication; onDestroy cancels it
     * and sets it to null.
     */
    private CancellationSignal cancelSignal = new CancellationSignal();
    private PasswordView.PasswordListener passwordListener;
    private PatternView.PatternListener patternListener;

    /**
     * Transitions run HIDDEN to SHOWING in showView, then SHOWN in onViewShown; hideView moves to
     * HIDING, and onViewHidden back to HIDDEN.
     */
    private enum ViewState {
        SHOWING,
        SHOWN,
        HIDING,
        HIDDEN
    }

    /**
     * An authentication failure counts as a wrong attempt and a success unlocks; errors only pass
     * through to the base class.
     */
    private final FingerprintManagerCompat.AuthenticationCallback fingerprintCallback = new FingerprintManagerCompat.AuthenticationCallback() {
        @Override
        public void onAuthenticationError(int i, CharSequence charSequence) {
            super.onAuthenticationError(i, charSequence);
        }

        @Override
        public void onAuthenticationFailed() {

            try {
                onWrongAttempt();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
            onUnlockSuccess();
        }
    };
    /**
     * Bitmap of the blurred app icon built by loadBlurredIcon. onDestroy recycles it after
     * detaching it from backgroundView.
     */
    private Bitmap blurredBitmap = null;
    private String callerNumber;
    /**
     * Target package of the current lock. It drives mode selection, the app info loading and the
     * packages reported back to the monitor on unlock.
     */
    String lockedPackage;
    public int pendingCode = 0;

    /**
     * Returns null, so the service can only be started, never bound.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Dispatches the more button to the short-press menu and the themes button to the background
     * cycler.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        int i = 0;
        if (id == R.id.btnMore) {
            showMoreMenu(v, false);
        } else if (id == R.id.btnThemes) {
            if (prefs != null) {
                // -1 means no background has been picked from the custom list yet; the else branch
                // below then starts at index 1.
                int selected = prefs.getInt(R.string.pref_key_bg_selected, -1);
                try {
                    CharSequence[] backgrounds = getResources().getTextArray(R.array.pref_values_background_custom);
                    // Moves forward to the next value that is not gallery, transparent or blur.
                    // For example, with ten entries and selected 3, index 4 is taken if it is not
                    // excluded. With selected -1 or the last index (9), selection wraps to index 1
                    // without that check. If no later entry qualifies, selected keeps its old
                    // value.
                    if (selected >= 0 && selected < backgrounds.length - 1) {
                        // Pick the next background that is not gallery, transparent or blur
                        for (; i < backgrounds.length; i++) {
                            if (i > selected
                                    && !backgrounds[i].equals(getResources().getString(R.string.pref_val_bg_gallery))
                                    && !backgrounds[i].equals(getResources().getString(R.string.pref_val_bg_transparent))
                                    && !backgrounds[i].equals(getResources().getString(R.string.pref_val_bg_blur))) {
                                selected = i;
                                break;
                            }
                        }
                    } else {
                        selected = 1;
                    }
                    // Applies the new value at once, then stores both the value and its index so
                    // the next press continues from here.
                    String background = backgrounds[selected].toString();
                    updateBackground(background);
                    prefs.put(R.string.pref_key_background, background).apply();
                    prefs.put(R.string.pref_key_bg_selected, selected).apply();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.d(TAG, "onConfigChange");
        // Re-showing rebuilds the window with fresh parameters and orientation. showView removes
        // the old window first because the state is not HIDDEN.
        if (viewState == ViewState.SHOWING || viewState == ViewState.SHOWN) {
            showView();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        appContext = this;
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // A service started with startForegroundService must call startForeground soon after
            // start on Android O and later, or the system stops it.
            startForeground(84235978, NotificationHelper.createNotification(appContext));
        }
        settingsHelper = new AnalyticsPrefs(this);

        // The handler is made on the main thread here, so its messages start activities from that
        // thread.
        lockHandler = new LockServiceHandler(this);
        final IntentFilter filter = new IntentFilter();
        filter.addAction(StartFingerprintActivity.ACTION_SUCCESS);
        filter.addAction(StartFingerprintActivity.ACTION_FAIL);
        filter.addAction(StartFingerprintActivity.ACTION_ERROR);
        // Registered on the app-local bus, which only carries broadcasts from inside the app;
        // onDestroy unregisters it.
        LocalBroadcastManager.getInstance(appContext).registerReceiver(broadcastReceiver, filter);
        screenOffReceiver = new ScreenOffReceiver();
        IntentFilter filter1 = new IntentFilter();
        filter1.addAction(Intent.ACTION_SCREEN_OFF);
        // Screen-off is a system broadcast and needs a real registration; onDestroy unregisters it
        // first.
        registerReceiver(screenOffReceiver, filter1);
        Log.d(TAG, "onCreate()");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy()");
        try {
            // For an incoming-call lock, the last package in MonitorService is cleared and the
            // accessibility service is released before teardown.
            if ("ammy.android.imcommingcall".equals(lockedPackage)) {
                if (monitorHelper != null && monitorHelper.getService() != null) {
                    monitorHelper.getService().clearLastPackage();
                }
                if (accessibilityService != null) {
                    accessibilityService.release();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Cleared on its own so the flag drops even if the release block below fails early.
        ownAppShown = false;

        try {
            unregisterReceiver(screenOffReceiver);
            // Listening is stopped before cancelSignal is cancelled and nulled, because
            // stopFingerprintListening reads service.cancelSignal. Everything runs in one try, so
            // an exception skips every later release step.
            if (fingerprintTask != null) {
                fingerprintTask.stopFingerprintListening();
                fingerprintTask.cancel(true);
                fingerprintTask = null;
            }
            if (appContext != null && broadcastReceiver != null) {
                LocalBroadcastManager.getInstance(appContext).unregisterReceiver(broadcastReceiver);
            }
            if (popupMenu != null) {
                popupMenu.dismiss();
                popupMenu = null;
            }
            if (settingsHelper != null) {
                settingsHelper = null;
            }
            if (monitorService != null) {
                monitorService = null;
            }
            if (monitorHelper != null) {
                monitorHelper.unbind(appContext);
                monitorHelper = null;
            }
            if (accessibilityService != null) {
                accessibilityService = null;
            }

            if (cancelSignal != null) {
                cancelSignal.cancel();
                cancelSignal = null;
            }
            if (prefs != null) {
                prefs = null;
            }
            // Listeners are removed before end() so ending the animation cannot call onViewShown
            // or onViewHidden on a service being destroyed.
            if (hideAnimator != null) {
                hideAnimator.removeAllListeners();
                hideAnimator.end();
                hideAnimator.cancel();
                hideAnimator = null;
            }
            if (showAnimator != null) {
                showAnimator.removeAllListeners();
                showAnimator.end();
                showAnimator.cancel();
                showAnimator = null;
            }
            if (coverLayout != null) {
                coverLayout = null;
            }
            // The listener is detached before release so no pattern callback reaches
            // onPatternEntered during teardown.
            if (patternView != null) {
                patternView.setOnPatternListener(null);
                patternView.release();
                patternView = null;
            }
            if (passwordView != null) {
                passwordView.setListener(null);
                passwordView.recycle();
                passwordView = null;
            }
            if (passwordTextView != null) {
                passwordTextView = null;
            }
            if (infoLayout != null) {
                infoLayout = null;
            }
            if (forceCloseCover != null) {
                forceCloseCover.release();
                forceCloseCover = null;
            }
            if (fingerprintCover != null) {
                fingerprintCover.release();
                fingerprintCover = null;
            }
            if (coverLayout != null) {
                coverLayout.removeAllViews();
                coverLayout = null;
            }
            if (backgroundOverlay != null) {
                backgroundOverlay = null;
            }
            if (backgroundDrawable != null) {
                backgroundDrawable = null;
            }
            // The view drops its image before the bitmaps are recycled, so it never draws a
            // recycled bitmap.
            if (backgroundView != null) {
                backgroundView.setImageBitmap(null);
                backgroundView.setImageDrawable(null);
                AppUtils.showDrawableInView(backgroundView, null);
                if (backgroundBitmap != null) {
                    backgroundBitmap.recycle();
                    backgroundBitmap = null;
                }
                if (blurredBitmap != null) {
                    blurredBitmap.recycle();
                    blurredBitmap = null;
                }
                backgroundView = null;
            }

            if (moreButton != null) {
                moreButton.setImageDrawable(null);
                AppUtils.showDrawableInView(moreButton, null);
                moreButton = null;
            }
            if (appIcon != null) {
                appIcon = null;
            }
            if (appIconView != null) {
                appIconView = null;
            }
            if (themesButton != null) {
                themesButton.setImageDrawable(null);
                AppUtils.showDrawableInView(themesButton, null);
                themesButton = null;
            }
            // Destroying the banner manager before clearing the container leaves no ad view
            // attached.
            if (adManager != null) {
                adManager.destroy();
                adManager = null;
            }
            if (adContainer != null) {
                adContainer.removeAllViews();
                adContainer = null;
            }
            if (lockContainer != null) {
                lockContainer = null;
            }
            if (passwordListener != null) {
                passwordListener = null;
            }
            if (patternListener != null) {
                patternListener = null;
            }
            if (rootView != null) {
                rootView = null;
            }
            if (footerView != null) {
                footerView = null;
            }
            if (titleView != null) {
                titleView = null;
            }
            if (windowManager != null) {
                windowManager = null;
            }
            if (windowParams != null) {
                windowParams = null;
            }
            if (lockOptions != null) {
                lockOptions = null;
            }
            // Drops a pending message 342 so fingerprint authentication does not run again after
            // the service is gone.
            if (fingerprintHandler != null && fingerprintHandler.hasMessages(342)) {
                fingerprintHandler.removeMessages(342);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * A long press opens the same menu as a click but shows only the super-forgot entry; returning
     * true consumes the press so onClick does not also run.
     */
    @Override
    public boolean onLongClick(View v) {
        showMoreMenu(v, true);
        return true;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Log.d(TAG, "onLowMemory()");

    }

    /**
     * Every path returns START_NOT_STICKY, so the system does not recreate the service after
     * killing it unless a new start intent arrives.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) {
            return START_NOT_STICKY;
        }
        // A missing package is only logged; the branches below still run with a null target.
        if (!intent.hasExtra(EXTRA_TARGET_PACKAGE_NAME)) {
            Log.w(TAG, "No packageName provided!");
        }
        if (ACTION_HIDE.equals(intent.getAction())) {

            final String target = intent.getStringExtra(EXTRA_TARGET_PACKAGE_NAME);
            if (lockedPackage == null) {
                Log.w(TAG, "mPackageName == null");
            }
            // A HIDE for another package is ignored, so a stale hide cannot remove the lock shown
            // for the current app.
            if (lockedPackage != null && !lockedPackage.equals(target)) {
                Log.w(TAG, "onStartCommand HIDE: Was shown for " + lockedPackage + ", not hiding for" + target);
                return START_NOT_STICKY;
            }
            Log.d(TAG, "onStartCommand, HIDE: " + lockedPackage + "(current:" + lockedPackage + ")");
            // Drops a HIDE whose timestamp is older than the newest accepted one. For example,
            // with lastCommandTime at 2000, a HIDE stamped 1900 is dropped and one stamped 2100 is
            // accepted and stored.
            if (intent.hasExtra(EXTRA_TIME)) {
                long intentTime = intent.getLongExtra(EXTRA_TIME, 0);
                if (intentTime < lastCommandTime) {
                    Log.w(TAG, "Buggy Ignoring unordered HIDE command at " + intentTime + ", last command was " + lastCommandTime);
                    return START_NOT_STICKY;
                }
                lastCommandTime = intentTime;
            }
            String packageNameOpen = intent.getStringExtra(EXTRA_TARGET_PACKAGE_NAME_OPEN);
            if (lockOptions != null && lockOptions.ignoreSystemUi && "com.android.systemui".equals(packageNameOpen)) {
                return START_NOT_STICKY;
            }
            // Hiding the call lock ends call mode and finishes MainActivity. The call-mode test
            // below then passes, so this HIDE goes on to finishLock.
            if ("ammy.android.imcommingcall".equals(lockedPackage)) {
                incomingCallMode = false;
                notifyMainActivity();
            }
            // A lock drawn inside LockServiceActivity is not hidden by HIDE commands.
            if (incomingCallMode == true || hostedInActivity) {
                return START_NOT_STICKY;
            }
            // Uses the animated path: finishLock(true, true) leads to hideView(true).
            finishLock(true, true);
        } else if (ACTION_FORCE_HIDE.equals(intent.getAction())) {
            boolean isForHome = intent.getBooleanExtra(EXTRA_IS_MY_PACKAGE, true);
            // An absent EXTRA_IS_MY_PACKAGE counts as true. A false value, or an active call lock,
            // leaves the view as it is.
            if (!isForHome || incomingCallMode) {
                return START_NOT_STICKY;
            }
            // A force hide only applies to a lock for this app itself, or when no package has been
            // set yet.
            if (lockedPackage != null && !lockedPackage.equals(getPackageName())) {
                return START_NOT_STICKY;
            }
            // MainActivity is told to finish only when the lock is on screen or coming up.
            if (viewState == ViewState.SHOWING || viewState == ViewState.SHOWN) {
                notifyMainActivity();
            }
            // hideView(false) skips the hide animation and removes the window at once.
            hideView(false);

        } else {
            // During call mode the request is dropped and startIntent kept, so a later showView,
            // for example from onConfigurationChanged, still reads the call's intent in initOptions.
            if (incomingCallMode == true) {
                return START_NOT_STICKY;
            }
            // Kept so initOptions and later re-shows read the target and extras of this request.
            startIntent = intent;

            lockedPackage = intent.getStringExtra(EXTRA_TARGET_PACKAGE_NAME);

            // Index 0 of featureSwitchPackages is the Wi-Fi switch and index 1 the Bluetooth
            // switch, matching the icons AppInfoLoadTask picks.
            if (AppListAdapter.featureSwitchPackages.get(0).equals(lockedPackage)) {
                wifiTargetOn = intent.getBooleanExtra(EXTRA_SWITCH_WIFI, false);

                wifiRequested = true;
            } else if (AppListAdapter.featureSwitchPackages.get(1).equals(lockedPackage)) {
                bluetoothTargetOn = intent.getBooleanExtra(EXTRA_SWITCH_BLUETOOTH, false);

                bluetoothRequested = true;
            } else if ("ammy.android.imcommingcall".equals(lockedPackage)) {
                callerNumber = intent.getStringExtra(EXTRA_INCOMING_NUMBER);

                incomingCallMode = true;
            } else if ("ammy.android.widgetswitch".equals(lockedPackage)) {
                turnOffServiceMode = true;
                Log.d(TAG, "isNeedTurnOffService =" + turnOffServiceMode);
            } else if (AppListAdapter.packageInstallerPackages.contains(lockedPackage)) {
                specialAppMode = true;
            }


            // A SHOW arriving during a hide stops the hide animation so its end callback cannot
            // remove the new window.
            if (viewState == ViewState.HIDING) {
                Log.w(TAG, "SHOW called but ViewState was HIDING, canceling HIDE");
                cancelAnimations();
            }

            // ownAppShown and systemUiShown are only ever set here, never cleared by a later SHOW.
            if (lockedPackage != null && lockedPackage.equals(this.getPackageName())) {
                ownAppShown = true;
            }
            if ("com.android.systemui".equals(lockedPackage)) {
                systemUiShown = true;
            }
            Log.d("Devon", "an recent lan nua" + viewState);
            // On Pie and later, while the lock is fully shown, a SHOW stamped within 500 ms of the
            // previous one is dropped. lastShowTime is updated before the test, so the window
            // slides. With a previous time of 10000, a request at 10300 is dropped and stored, and
            // one at 10700 is also dropped because 10700 is less than 10800.
            if (AppUtils.isAtLeastPie() && viewState == ViewState.SHOWN && intent.hasExtra(EXTRA_TIME)) {


                long intentTime = intent.getLongExtra(EXTRA_TIME, 0);
                long previousShowTime = this.lastShowTime;

                this.lastShowTime = intentTime;
                if (intentTime < previousShowTime + 500) {
                    Log.w(TAG, "Buggy Ignoring unordered Show command at " + intentTime + ", last command was " + lastCommandTime);
                    return START_NOT_STICKY;
                }

            }


            // Any SHOW that passes these checks rebuilds the window, even when the lock is already
            // shown.
            showView();
        }

        return START_NOT_STICKY;
    }

    /**
     * EXTRA_TIME of the last SHOW checked while the lock was shown; onViewShown logs the time
     * elapsed since it.
     */
    long lastShowTime;
    /**
     * True when the current lock is drawn in LockServiceActivity's window. showView sets it, and
     * the HIDE branch uses it to ignore hides.
     */
    private boolean hostedInActivity;

    /**
     * createForgotPasswordDialog returns the built dialog; the null check guards the show call.
     */
    private void showForgotPasswordDialog() {
        Dialog forgotDialog = createForgotPasswordDialog(this);
        if (forgotDialog != null) {
            forgotDialog.show();
        }
    }

    /**
     * Sends a timed SHOW request with startForegroundService. Any failure to start the service is
     * printed and swallowed.
     */
    public static void showLockFor(Context context, String targetPackageName) {
        try {
            Intent showIntent = createLockIntent(context, targetPackageName);
            ContextCompat.startForegroundService(context, showIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The extra number is read only when the target is the incoming-call package, which turns on
     * call mode.
     */
    public static void showIncomingCall(Context context, String packageName, String incomingNumber) {
        Intent showIntent = createLockIntent(context, packageName);
        showIntent.putExtra(EXTRA_INCOMING_NUMBER, incomingNumber);

        try {
            ContextCompat.startForegroundService(context, showIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Goes through the lock first; Bluetooth is switched to isOn only after a successful unlock.
     */
    public static void setBluetoothSwitch(Context context, String packageName, boolean isOn) {
        Intent showIntent = createLockIntent(context, packageName);
        showIntent.putExtra(EXTRA_SWITCH_BLUETOOTH, isOn);

        try {
            ContextCompat.startForegroundService(context, showIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Goes through the lock first; Wi-Fi is switched to isOn only after a successful unlock.
     */
    public static void setWifiSwitch(Context context, String packageName, boolean isOn) {
        Intent showIntent = createLockIntent(context, packageName);
        showIntent.putExtra(EXTRA_SWITCH_WIFI, isOn);

        try {
            ContextCompat.startForegroundService(context, showIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds a cover above the lock according to lockOptions.cover. Nothing is added when the lock
     * is for this app itself, when options are missing, or when the no-cover value or an unknown
     * value is set.
     */
    private void showCover() {

        if (ownAppShown) return;
        if (lockOptions == null) {
            return;
        }
        String coverNameForceClose = getString(R.string.pref_val_cover_force_close);
        String coverNameFingerprint = getString(R.string.pref_val_cover_fingerprint);
        String coverNameNoCover = getString(R.string.pref_val_cover_no_cover);

        if (lockOptions.cover.equals(coverNameNoCover)) {
            return;
        }

        if (lockOptions.cover.equals(coverNameForceClose)) {
            showForceCloseCover();
        } else if (lockOptions.cover.equals(coverNameFingerprint)) {
            showFingerprintCover();
        }
    }

    /**
     * The cover gets appLabel, which may still be null at this point; AppInfoLoadTask sets the
     * message again once the label is loaded.
     */
    private void showForceCloseCover() {
        forceCloseCover = new CoverForceCloseView(this);
        forceCloseCover.setMessage(appLabel, true);
        forceCloseCover.setListener(new CoverForceCloseView.ForceCloseCompleteListener() {
            @Override
            public void onComplete() {
                coverLayout.removeAllViews();
                coverLayout.setVisibility(View.GONE);
            }
        });

        coverLayout.setVisibility(View.VISIBLE);
        coverLayout.addView(forceCloseCover);
    }

    /**
     * The cover sits in coverLayout above the lock until it reports completion. AppInfoLoadTask
     * later gives it the app icon.
     */
    private void showFingerprintCover() {
        fingerprintCover = new CoverFingerprintView(this);
        fingerprintCover.setListener(new CoverFingerprintView.FingerprintCompleteListener() {
            @Override
            public void onComplete() {
                coverLayout.removeAllViews();
                coverLayout.setVisibility(View.GONE);
            }
        });
        coverLayout.setVisibility(View.VISIBLE);
        coverLayout.addView(fingerprintCover);
    }

    /**
     * A short press offers only the forgot-password item and a long press only the super-forgot
     * item. Each item opens its dialog over the lock window.
     */
    private void showMoreMenu(final View v, boolean isLongClick) {
        ContextThemeWrapper wrapper = new ContextThemeWrapper(this, R.style.MyPopupMenu);
        popupMenu = new PopupMenu(wrapper, v, Gravity.RIGHT);

        // The button stays selected while the menu is open, and the dismiss listener clears it.
        v.setSelected(true);

        popupMenu.getMenuInflater().inflate(R.menu.menu_lock_view_more, popupMenu.getMenu());
        final MenuItem forgotPassword = popupMenu.getMenu().findItem(R.id.action_forgot_password);
        final MenuItem superForgotPassword = popupMenu.getMenu().findItem(R.id.action_super_forgot_password);
        if (!isLongClick) {
            forgotPassword.setVisible(true);
            superForgotPassword.setVisible(false);
        } else {
            forgotPassword.setVisible(false);
            superForgotPassword.setVisible(true);
        }
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int itemId = item.getItemId();
                if (itemId == R.id.action_forgot_password) {
                    showForgotPasswordDialog();
                } else if (itemId == R.id.action_super_forgot_password) {
                    showSuperForgotDialog();
                }
                return true;
            }
        });
        popupMenu.setOnDismissListener(new PopupMenu.OnDismissListener() {
            @Override
            public void onDismiss(PopupMenu menu) {
                v.setSelected(false);
            }
        });
        popupMenu.show();
    }

    /**
     * Switches the lock area to the keypad. patternView is cleared so pattern callbacks return
     * early, the digit display is appended into infoLayout, and the keypad goes into
     * lockContainer. It always returns true.
     */
    private final boolean showNumberPassword() {
        lockContainer.removeAllViews();
        patternView = null;
        LayoutInflater inflater = LayoutInflater.from(this);

        inflater.inflate(R.layout.view_lock_number_textview, infoLayout, true);
        passwordTextView = (PasswordTextView) infoLayout
                .findViewById(R.id.passwordTextView);

        passwordView = (PasswordView) inflater.inflate(R.layout.view_lock_number, null);
        lockContainer.addView(passwordView);

        passwordView.setListener(passwordListener);
        passwordView.setBackButtonVisibility(View.INVISIBLE);
        passwordView.setRandomPasswordKey(lockOptions.randomPasswordKey);
        passwordView.setTactileFeedbackEnabled(lockOptions.tactileFeedback);
        // Example: a password of "1234" gives 4, or 8 when passwordWithTime adds the HHmm suffix.
        passwordLength = lockOptions.password.length();
        // Turned off for call locks on this LockSettings instance only, since initOptions builds a
        // new one for each show.
        if (incomingCallMode) {
            lockOptions.passwordWithTime = false;
        }
        if (lockOptions.passwordWithTime) {
            // hour and minute digits are appended to the password
            passwordLength += 4;
        }

        passwordTextView.configure(passwordLength, lockOptions.passwordTransformation, themeColor);
        // Style 0 draws plain tinted buttons and style 1 uses the configured images; other values
        // leave the keypad's own default look.
        if (lockOptions.buttonStyle == 0) {
            passwordView.applyButtonStyle(lockOptions.buttonStyle, null, null, themeColor, false);
        } else if (lockOptions.buttonStyle == 1) {
            passwordView.applyButtonStyle(lockOptions.buttonStyle, lockOptions.buttonNormalImage,
                    lockOptions.buttonPressedImage, themeColor, lockOptions.buttonTint);
        }
        passwordView.setButtonColor(themeColor);

        passwordView.setVisibility(View.VISIBLE);
        // Records which lock view is active.
        lockOptions.lockType = 1;
        return true;
    }

    /**
     * Switches the lock area to the pattern grid, clears passwordView and applies the size,
     * feedback, invisibility and style settings. It always returns true.
     */
    private final boolean showPatternPassword() {
        lockContainer.removeAllViews();
        passwordView = null;

        LayoutInflater inflater = LayoutInflater.from(this);
        inflater.inflate(R.layout.view_lock_pattern, lockContainer, true);

        patternView = (PatternView) lockContainer.findViewById(R.id.patternView);
        patternView.setOnPatternListener(patternListener);
        patternView.setTactileFeedbackEnabled(lockOptions.tactileFeedback);
        patternView.setInVisibleMode(lockOptions.invisiblePattern);
        patternView.setSize(lockOptions.patternSize);

        // Style 0 is color only. Under the default theme, normal, selected and wrong nodes all
        // take the theme color. Style 1 uses images, and any other value uses the custom style
        // with an extra image.
        if (lockOptions.patternStyle == 0) {
            if (lockOptions.themeName.equals(getString(R.string.pref_def_theme_name))) {
                patternView.applyTheme(lockOptions.themeColor, lockOptions.patternLineColor,
                        lockOptions.themeColor, lockOptions.themeColor, lockOptions.patternHighlightColor);
            } else {
                patternView.applyTheme(lockOptions.patternColor, lockOptions.patternLineColor,
                        lockOptions.patternSelectedColor, lockOptions.patternWrongColor, lockOptions.patternHighlightColor);
            }

        } else if (lockOptions.patternStyle == 1) {
            patternView.applyPatternStyle(lockOptions.patternImageNormal, lockOptions.patternImageSelected,
                    lockOptions.patternImageWrong, lockOptions.patternImageCircle, lockOptions.patternImageCircleSelected,
                    lockOptions.patternWrongColor, lockOptions.patternHighlightColor, lockOptions.patternImageBackground);
        } else {
            patternView.applyCustomStyle(lockOptions.patternImageNormal, lockOptions.patternImageSelected,
                    lockOptions.patternImageWrong, lockOptions.patternImageCircle, lockOptions.patternImageCircleSelected,
                    lockOptions.patternWrongColor, lockOptions.patternHighlightColor, lockOptions.patternImageBackground,
                    lockOptions.patternImageCustom);
        }
        // Drops cached drawings so the new style and size take effect on the next draw.
        patternView.invalidateCache();
        patternView.setVisibility(View.VISIBLE);
        lockOptions.lockType = 2;
        return true;
    }

    private void showSuperForgotDialog() {
        Dialog superForgotDialog = createSuperDialog(this);
        if (superForgotDialog != null) {
            superForgotDialog.show();
        }
    }

    /**
     * Tears down any current window, then rebuilds. The order is: cancel running animations,
     * remove the old root, reload options and window parameters, inflate, pick the host window,
     * add it, fill content, mark it SHOWING and animate it in.
     */
    private void showView() {
        Log.v(TAG, "called showView (mViewState=" + viewState + ")");

        if ((viewState == ViewState.HIDING) || (viewState == ViewState.SHOWING)) {
            cancelAnimations();

        }
        // The old root is removed with the window manager that added it, before inflateRootView
        // replaces that manager.
        if (viewState != ViewState.HIDDEN) {
            Log.w(TAG, "called showView but was not hidden");
            try {
                windowManager.removeView(rootView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        initOptions();

        // inflateRootView resets windowManager to the service's own, so a host's window manager
        // from an earlier show is not reused.
        rootView = inflateRootView();
        // Shown inside LockServiceActivity when it asked for this lock.
        LockServiceActivity host = LockServiceActivity.getHost(startIntent.getStringExtra(EXTRA_TARGET_PACKAGE_NAME));
        // When LockServiceActivity has registered as host for this package, its window manager and
        // parameters replace the overlay ones.
        hostedInActivity = host != null;
        if (hostedInActivity) {
            windowManager = host.getWindowManager();
            windowParams = host.getLockWindowParams();
        }

        // If adding fails, the method returns with viewState unchanged and no content shown.
        try {
            windowManager.addView(rootView, windowParams);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        showContent();
        // Set after showContent, so content is in place before the state reports SHOWING.
        viewState = ViewState.SHOWING;
        showViewAnimate();
    }

    /**
     * An animation resource of 0 means none, so the view counts as shown at once.
     */
    private void showViewAnimate() {
        Log.v(TAG, "called showViewAnimate (mViewState=" + viewState + ")");
        final int showAnimRes = lockOptions.showAnimation;
        if (showAnimRes == 0) {
            onViewShown();
        } else {
            // Only the end callback acts. cancelAnimations removes listeners before ending, so a
            // cancelled show never marks the view SHOWN.
            showAnimator = (AnimatorSet) AnimatorInflater.loadAnimator(appContext, showAnimRes);
            showAnimator.setTarget(rootView);
            showAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    onViewShown();
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                }
            });
            showAnimator.start();
        }
    }

    /**
     * Does nothing once footerView is null, as after onDestroy. Otherwise it shakes the icon,
     * counts the failure toward intruder capture and vibrates for 50 ms.
     */
    private void onWrongAttempt() {
        if (footerView != null) {

            shakeView(appContext, appIconView, 2, 0);
            recordFailure();

            Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            if (vibrator != null) {
                vibrator.vibrate(50);
            }

        }
    }

    /**
     * Fills the freshly inflated root. The order is: background, asynchronous app info, ads, the
     * lock view for lockType, the more and themes buttons, the cover, and fingerprint.
     */
    private void showContent() {
        if (fullscreenParams) {
            if (navigationBar != null) {
                navigationBar.setVisibility(View.VISIBLE);
            }
        }
        themeColor = lockOptions.themeColor;
        try {
            long startTime = System.currentTimeMillis();
            // Passing null keeps the background from lockOptions. An out-of-memory error or
            // another exception here returns before the keypad or pattern is added.
            updateBackground(null);
            long totalTime = System.currentTimeMillis() - startTime;
            Log.d("LockerPerformance", "Time load background = " + totalTime);
        } catch (OutOfMemoryError e) {
            Log.w(TAG, "OutOfMemoryError setting background");
            return;
        } catch (Exception e) {
            Log.w(TAG, "Exception");
            return;
        }


        // The label and icon load in the background; their results later update the title, the
        // footer hint and any cover.
        AppUtils.executeInParallel(new AppInfoLoadTask(this),
                new String[]{lockedPackage}
        );


        // showAd must run first, because loadAds only creates a banner when showAd has set
        // adContainer.
        showAd();
        loadAds();
        // Only types 1 and 2 add a lock view; any other lockType leaves lockContainer empty.
        if (lockOptions.lockType == 1) {
            showNumberPassword();
        } else if (lockOptions.lockType == 2) {
            showPatternPassword();
        }

        moreButton.setVisibility(View.VISIBLE);
        Drawable drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_ab_other, null);
        AppUtils.tintDrawable(drawable, themeColor);
        moreButton.setImageDrawable(drawable);
        if (lockOptions.showThemeButton) {
            themesButton.setVisibility(View.VISIBLE);
            Drawable drawableShirt = ResourcesCompat.getDrawable(getResources(),
                    R.drawable.ic_theme_shirt, null);
            AppUtils.tintDrawable(drawableShirt, themeColor);
            themesButton.setImageDrawable(drawableShirt);
        }
        showCover();
        // FingerprintAuthTask decides in the background whether to listen here or hand off to
        // StartFingerprintActivity, then updates the footer hint.
        if (lockOptions.fingerprintEnabled) {
            Log.d(TAG, "options.fingerPrint = " + lockOptions.fingerprintEnabled);

            fingerprintTask = new FingerprintAuthTask(this);
            AppUtils.executeInParallel(fingerprintTask, null);
        }
    }

    /**
     * Rebuilds LockSettings and PreferenceStore from current preferences on every show, sets
     * lockedPackage from startIntent, connects helpers and builds the window parameters. It
     * returns false only when there is no start intent.
     */
    private boolean initOptions() {


        if (startIntent == null) {
            return false;
        }
        lockOptions = new LockSettings(this);
        prefs = new PreferenceStore(this);

        lockedPackage = startIntent.getStringExtra(EXTRA_TARGET_PACKAGE_NAME);

        // MonitorService is bound, and the accessibility instance fetched, only for other apps and
        // only once per service lifetime.
        if (!getPackageName().equals(lockedPackage)) {
            Intent intent = new Intent(this, MonitorService.class);
            if (monitorHelper == null) {
                monitorHelper = new SafeServiceConnection();
                monitorHelper.bind(appContext, intent);
            }
            if (accessibilityService == null) {
                accessibilityService = MyAccessibilityService.getInstance();
            }
        }

        updateWindowParams();
        // These modes need key input such as the back key, so FLAG_NOT_FOCUSABLE is cleared from
        // the fresh parameters.
        if (ownAppShown || systemUiShown || wifiRequested || bluetoothRequested
                || turnOffServiceMode || specialAppMode || incomingCallMode) {
            if (windowParams != null) {
                windowParams.flags &= ~WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
                Log.d(TAG, "Remove flag not focus");
            }
        }
        if (windowParams != null) {
            // Applies the orientation preference to the overlay window.
            windowParams.screenOrientation = getOrientation();
        }
        return true;
    }

    /**
     * Stops only the animation that matches the current state, so a HIDING call leaves the show
     * animator alone. Listeners are removed first so end() and cancel() fire no callbacks.
     */
    private void cancelAnimations() {
        Log.v(TAG, "called hideViewCancel (mViewState=" + viewState + ")");
        try {
            if (viewState == ViewState.HIDING && hideAnimator != null) {
                hideAnimator.removeAllListeners();
                hideAnimator.end();
                hideAnimator.cancel();
                hideAnimator = null;
            } else if (viewState == ViewState.SHOWING && showAnimator != null) {
                showAnimator.removeAllListeners();
                showAnimator.end();
                showAnimator.cancel();
                showAnimator = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Draws the background chosen by lockOptions.background, which a non-null argument overrides.
     * Named colors set a flat color, system uses the wallpaper, blur uses the app icon, and
     * transparent shows only the overlay. Any other value is treated as a file name in the app's
     * files directory.
     */
    private void updateBackground(String customBackGround) {
        if (backgroundView == null) {
            return;
        }
        if (customBackGround != null) {
            lockOptions.background = customBackGround;
        }

        getString(R.string.pref_val_bg_gallery);
        String bgSystem = getString(R.string.pref_val_bg_system);
        String bgTransparent = getString(R.string.pref_val_bg_transparent);
        String bgBlur = getString(R.string.pref_val_bg_blur);
        String bgBlue = getString(R.string.pref_val_bg_blue);
        String bgDarkBlue = getString(R.string.pref_val_bg_dark_blue);
        String bgGreen = getString(R.string.pref_val_bg_green);
        String bgPurple = getString(R.string.pref_val_bg_purple);
        String bgRed = getString(R.string.pref_val_bg_red);
        String bgOrange = getString(R.string.pref_val_bg_orange);
        String bgTurquoise = getString(R.string.pref_val_bg_turquoise);

        // Clears the previous image so a flat color is not hidden behind an old bitmap.
        backgroundView.setImageBitmap(null);
        if (bgBlue.equals(lockOptions.background)) {
            backgroundView.setBackgroundColor(ContextCompat.getColor(this, R.color.flat_blue));
        } else if (bgDarkBlue.equals(lockOptions.background)) {
            backgroundView.setBackgroundColor(ContextCompat.getColor(this, R.color.flat_dark_blue));

        } else if (bgGreen.equals(lockOptions.background)) {
            backgroundView.setBackgroundColor(ContextCompat.getColor(this, R.color.flat_green));

        } else if (bgPurple.equals(lockOptions.background)) {
            backgroundView.setBackgroundColor(ContextCompat.getColor(this, R.color.flat_purple));

        } else if (bgRed.equals(lockOptions.background)) {
            backgroundView.setBackgroundColor(ContextCompat.getColor(this, R.color.flat_red));

        } else if (bgTurquoise.equals(lockOptions.background)) {
            backgroundView.setBackgroundColor(ContextCompat.getColor(this, R.color.flat_turquoise));

        } else if (bgOrange.equals(lockOptions.background)) {
            backgroundView.setBackgroundColor(ContextCompat.getColor(this, R.color.flat_orange));

        } else if (bgSystem.equals(lockOptions.background)) {
            try {
                long startTime = System.currentTimeMillis();
                backgroundDrawable = AppUtils.getWallpaperDrawable(this);

                backgroundView.setImageDrawable(backgroundDrawable);
                backgroundOverlay.setVisibility(View.VISIBLE);
                // backgroundAlpha is a percentage; for example, 60 sets the overlay alpha to 0.6.
                AlphaUtils.setAlpha(backgroundOverlay, lockOptions.backgroundAlpha / 100.0f);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (bgBlur.equals(lockOptions.background)) {
            try {
                long startTime = System.currentTimeMillis();
                loadBlurredIcon();
            } catch (Exception e) {
                backgroundView.setImageResource(R.drawable.bg_password);
                e.printStackTrace();
            }

        } else if (bgTransparent.equals(lockOptions.background)) {

            backgroundOverlay.setVisibility(View.VISIBLE);
            AlphaUtils.setAlpha(backgroundOverlay, lockOptions.backgroundAlpha / 100.0f);

        } else {
            try {
                long startTime = System.currentTimeMillis();
                loadBackgroundAsync();
            } catch (Exception e) {
                backgroundView.setImageResource(R.drawable.bg_password);
                e.printStackTrace();
            }
        }
    }

    /**
     * Posts to the view so it has been measured. The app icon is drawn into the view, and on the
     * next pre-draw the view's drawing cache is scaled down and blurred. For example, a 1080x1920
     * view becomes 13x24, because integer division drops .5, before FastBlur runs with radius 7.
     * It always returns true.
     */
    private boolean loadBlurredIcon() {
        backgroundOverlay.setVisibility(View.GONE);
        backgroundView.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // If no ApplicationInfo is found, loadIcon throws, and the catch below shows
                    // the default background.
                    Drawable fullDrawable = AppUtils.getApplicationInfoOrNull(lockedPackage, appContext)
                            .loadIcon(getPackageManager());
                    blurredBitmap = BitmapUtils.drawableToBitmap(backgroundView, fullDrawable);
                    blurredBitmap = BitmapUtils.prepareBitmap(blurredBitmap);
                    backgroundView.setImageBitmap(blurredBitmap);

                    backgroundView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            // The listener removes itself first so the blur runs only on the first
                            // draw.
                            backgroundView.getViewTreeObserver().removeOnPreDrawListener(this);
                            backgroundView.buildDrawingCache();
                            blurredBitmap = backgroundView.getDrawingCache();
                            try {
                                // A view under 80 pixels on a side gives a zero size here, which
                                // throws; the catch keeps the unblurred icon.
                                blurredBitmap = Bitmap.createScaledBitmap(blurredBitmap, backgroundView.getMeasuredWidth() / 80, backgroundView.getMeasuredHeight() / 80, true);
                                blurredBitmap = FastBlur.blur(blurredBitmap, 7, true);
                                backgroundView.setImageBitmap(blurredBitmap);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return true;
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    if (backgroundView != null)
                        backgroundView.setImageResource(R.drawable.bg_password);
                }
            }
        });

        return true;
    }

    /**
     * Uses two passes. A 1/15 display-size image is posted to the main thread for a quick first
     * frame, while BackgroundLoadTask decodes at full size and then swaps it in and recycles the
     * small one.
     */
    private void loadBackgroundAsync() {
        AppUtils.executeInParallel(new BackgroundLoadTask(this), null);
        new Handler().post(new Runnable() {
            @Override
            public void run() {

                loadScaledBackground(15);
            }
        });


    }

    /**
     * Decodes the background file for a display size divided by scale. For example, 1080x1920 with
     * scale 15 targets 72x128. It returns false when options are missing, decoding yields null or
     * anything throws.
     */
    private boolean loadScaledBackground(int scale) {

        if (lockOptions == null) {
            return false;
        }
        try {
            backgroundOverlay.setVisibility(View.VISIBLE);
            AlphaUtils.setAlpha(backgroundOverlay, lockOptions.backgroundAlpha / 100.0f);
            // Kept in lastBitmap so BackgroundLoadTask can recycle it after the full-size image
            // replaces it.
            lastBitmap = loadBackgroundBitmap(appContext, windowManager, lockOptions.background, scale);
            if (lastBitmap == null) {
                return false;
            }
            backgroundView.setImageBitmap(lastBitmap);
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * The file name is the background preference value itself, resolved in the app's files
     * directory. The display size is divided in place before sampled decoding.
     */
    private static Bitmap loadBackgroundBitmap(Context context, WindowManager windowManager, String fileName, int scale) {
        Bitmap b = null;

        File f = new File(context.getFilesDir(), fileName);
        Log.d("LockerPerformance", "path customized bg = " + f.getAbsoluteFile());
        Point displaySize = AppUtils.getDisplaySize(windowManager.getDefaultDisplay());
        displaySize.x /= scale;
        displaySize.y /= scale;
        b = BitmapUtils.decodeSampledBitmap(f, displaySize);
        return b;
    }

    /**
     * Writes the fingerprint flag back into lockOptions and rebuilds the footer. The default or
     * custom message has "%s" replaced by appLabel; "Unlock %s" with label "Mail" becomes "Unlock
     * Mail". The footer is hidden when either text is empty.
     */
    private void updateFingerprintHint(boolean cfgOn) {
        if (lockOptions == null || footerView == null) {
            return;
        }
        lockOptions.fingerprintEnabled = cfgOn;

        String lockMessage;
        if (!lockOptions.customMessage) {
            lockMessage = lockOptions.getDefaultMessage(appContext, lockOptions.customMessage);
        } else {
            lockMessage = prefs.getString(R.string.pref_key_lock_message);
        }
        if (!TextUtils.isEmpty(lockMessage) && !TextUtils.isEmpty(appLabel)) {

            footerView.setVisibility(View.VISIBLE);
            footerView.setText(lockMessage.replace("%s", appLabel));
            footerView.setTextColor(themeColor);
        } else {
            footerView.setVisibility(View.GONE);
        }

        // The fingerprint icon is added only for the default message; a custom message gets no
        // icon.
        if (cfgOn && !lockOptions.customMessage) {
            // setCompoundDrawablesRelativeWithIntrinsicBounds needs API 17 or later.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                Drawable fpDrawable = getResources().getDrawable(R.drawable.ic_fingerprint);
                AppUtils.tintDrawable(fpDrawable, themeColor);
                footerView.setCompoundDrawablesRelativeWithIntrinsicBounds(fpDrawable, null, null, null);
            }
        } else {
            footerView.setCompoundDrawables(null, null, null, null);
        }
    }

    /**
     * Builds overlay parameters for the running platform. O and later use
     * TYPE_APPLICATION_OVERLAY, with the full real display height pinned top-start. Lollipop MR1
     * and later without overlay permission use TYPE_TOAST. Otherwise TYPE_PHONE is used, or
     * TYPE_SYSTEM_ERROR during a call. Every case starts not focusable.
     */
    private void updateWindowParams() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            DisplayMetrics metrics = new DisplayMetrics();
            windowManager.getDefaultDisplay().getRealMetrics(metrics);
            // getRealMetrics includes system bars. For example, a 1080x2340 panel gives a
            // 2340-pixel-high window even when the usable area is smaller.
            windowParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                    metrics.heightPixels, WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
                            WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT);

            windowParams.gravity = Gravity.START | Gravity.TOP;
            fullscreenParams = true;
            return;
        }
        // Above Lollipop without overlay permission, TYPE_TOAST is used because it needs no
        // permission. canDrawOverlays is only assigned when the SDK test passes, because of the
        // short-circuit.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP
                && !(canDrawOverlays = AppUtils.canDrawOverlaysSafe(this))) {
            @SuppressWarnings("deprecation")
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.TYPE_TOAST,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN
                            | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                            | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT);

            windowParams = params;
            return;
        }

        @SuppressWarnings("deprecation")
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
                        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                        | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);

        windowParams = params;

        // Only reached before O with overlay permission, or on Lollipop and earlier; call locks
        // then use the higher TYPE_SYSTEM_ERROR layer.
        if (incomingCallMode) {
            @SuppressWarnings("deprecation")
            WindowManager.LayoutParams callParams = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN
                            | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                            | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT);
            windowParams = callParams;
        }
    }

    /**
     * Appends the first character of the key text, then compares. For password "1234", "12" does
     * nothing, "1234" unlocks, and "1235" counts as wrong and clears the display. A wrong entry is
     * judged only once the length reaches passwordLength.
     */
    private void onPasswordEntered(String text) {
        // The digit is appended before the options check, so the display updates even when options
        // are missing.
        passwordTextView.append(text.charAt(0));
        String lastInputKey = passwordTextView.getText();

        if (lockOptions == null)
            return;
        if (!lockOptions.passwordWithTime) {
            // Normal password
            if (lastInputKey.equals(lockOptions.password)) {

                onUnlockSuccess();

            } else if (lastInputKey.length() >= passwordLength) {

                try {
                    onWrongAttempt();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                passwordTextView.clear(true);
            }
        } else {
            // plus time in password
            if (lockOptions.passwordWithTime) {

                Calendar timeToCompare = Calendar.getInstance();
                int currentHour, currentMinute;
                // In 24-hour mode the suffix uses HOUR_OF_DAY; for example, 9:05 gives "0905", so
                // password "1234" must be typed as "12340905". In 12-hour mode, HOUR returns 0 for
                // twelve o'clock, which is mapped to 12, so 12:30 gives "1230".
                if (DateFormat.is24HourFormat(this)) { // Check if device
                    // settings enabled 24hour
                    // format
                    currentHour = timeToCompare
                            .get(Calendar.HOUR_OF_DAY);
                } else {
                    currentHour = timeToCompare.get(Calendar.HOUR);
                    if (currentHour == 0)
                        currentHour = 12;
                }
                currentMinute = timeToCompare.get(Calendar.MINUTE);

                String targetPassword = lockOptions.password;
                String timeSuffix = AppUtils.padTwoDigits(
                        currentHour) + AppUtils.padTwoDigits(currentMinute);
                targetPassword += timeSuffix;

                // The time is read on every key press, so an entry started before a minute changes
                // must match the time at the last digit.
                if (targetPassword.equals(lastInputKey)) {
                    onUnlockSuccess();
                } else if (lastInputKey.length() >= passwordLength) {
                    try {
                        onWrongAttempt();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    passwordTextView.clear(true);
                }
            }
        }
    }

    /**
     * Compares the drawn pattern string with the stored pattern. A mismatch shows the wrong state,
     * clears after 600 ms, shakes the icon and counts the failure.
     */
    private void onPatternEntered() {
        if (patternView == null) {
            return;
        }
        String inputPassword = patternView.getPatternString();
        if (inputPassword.equals(lockOptions.pattern)) {
            onUnlockSuccess();
        } else {
            patternView.setDisplayMode(PatternView.PatternDisplayMode.Wrong);
            patternView.clearAfterDelay(600);


            if (appContext != null && appIconView != null)
                shakeView(appContext, appIconView, 2, 0);
            recordFailure();
        }
    }

    private void resetState() {
    }

    /**
     * Applies the side effect of the locked marker package, such as stopping locking, switching
     * Wi-Fi or Bluetooth, or ending call mode. It then stores the previous switch status and tells
     * the monitor and the accessibility service that the package has resumed, before hiding the
     * lock.
     */
    private void onUnlockSuccess() {

        resetState();

        if ("ammy.android.widgetswitch".equals(lockedPackage)) {
            if (turnOffServiceMode) {
                Log.d(TAG, "exitSuccessCompare(), isNeedTurnOffService =" + turnOffServiceMode);
                // Unlocking the widget switch turns locking off: the stored status becomes false,
                // the lock service stops, a toast shows and the widget is told it is off.
                prefs.put(R.string.pref_key_lock_status, false).apply();
                MonitorService.stopLockService(LockService.this);
                Toast.makeText(this, getResources().getString(R.string.service_stopped),
                        Toast.LENGTH_SHORT).show();
                AppUtils.sendWidgetToggle(this, false);
            }

        } else if (AppListAdapter.featureSwitchPackages.get(0).equals(lockedPackage)) {
            WifiManager wifi = (WifiManager) getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE);
            if (wifi != null) {
                wifi.setWifiEnabled(wifiTargetOn);
            }
            wifiChanged = true;
        } else if (AppListAdapter.featureSwitchPackages.get(1).equals(lockedPackage)) {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if (bluetoothTargetOn == true) {
                // Enables or disables the default Bluetooth adapter to match the requested state.
                adapter.enable();
            } else {
                adapter.disable();
            }
            bluetoothChanged = true;
        } else if ("ammy.android.imcommingcall".equals(lockedPackage)) {
            incomingCallMode = false;
        }


        // Stored status codes are 0 when the switch was not changed, 1 when it was turned off and
        // 2 when it was turned on.
        if (AppListAdapter.featureSwitchPackages.get(0).equals(lockedPackage)) {

            if (!wifiChanged) {
                try {
                    prefs.put(R.string.pref_key_temp_wifi_previous_status, 0).apply();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                if (!wifiTargetOn) {
                    prefs.put(R.string.pref_key_temp_wifi_previous_status, 1).apply();
                } else {
                    prefs.put(R.string.pref_key_temp_wifi_previous_status, 2).apply();
                }
            }
        } else if (AppListAdapter.featureSwitchPackages.get(1).equals(lockedPackage)) {
            if (!bluetoothChanged) {
                try {
                    prefs.put(R.string.pref_key_temp_bluetooth_previous_status, 0).apply();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                if (!bluetoothTargetOn) {
                    prefs.put(R.string.pref_key_temp_bluetooth_previous_status, 1).apply();
                } else {
                    prefs.put(R.string.pref_key_temp_bluetooth_previous_status, 2).apply();
                }
            }
        }
        // Reporting the resumed package lets the monitor and the accessibility service treat it as
        // unlocked.
        if (monitorHelper != null && monitorHelper.getService() != null) {
            monitorHelper.getService().notifyPackageResumed(lockedPackage);
        }

        if (accessibilityService != null) {
            accessibilityService.notifyPackageResumed(lockedPackage);
        }
        // This marker opens ManageStorageActivity in a new task and tells it not to show its own
        // lock screen.
        if ("com.calvenix.manage_storage_package".equals(lockedPackage)) {
            startActivity(new Intent(this, com.calvenix.applock.ui.ManageStorageActivity.class)
                    .putExtra(com.calvenix.applock.ui.ManageStorageActivity.showLockScreenExtra, false)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }

        // Uses the animated path through hideView(true); an active call lock makes finishLock
        // return without hiding.
        finishLock(true, true);
    }

    /**
     * Call locks are never closed here. The widget switch hides at once with no animation. goHome
     * false first launches the home screen, then hides with the animation. goHome true hides,
     * animated only when removeCover is true.
     */
    private void finishLock(boolean goHome, boolean removeCover) {
        Log.d(TAG, "finish " + goHome + "  " + removeCover);
        if (incomingCallMode) {
            return;
        }
        if (turnOffServiceMode) {
            hideView(false);
            return;
        }
        if (!goHome) {
            Intent startMain = new Intent(Intent.ACTION_MAIN);
            startMain.addCategory(Intent.CATEGORY_HOME);
            startMain.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(startMain);
            Log.e(TAG, "ACTION_MAIN ");
            hideView(true);
        } else {
            hideView(removeCover);
        }
    }

    /**
     * Sends a timed force-hide request. isHome false makes the service ignore it.
     */
    public static void startForceLock(Context context, boolean isHome) {
        Intent intent = new Intent(context, LockService.class);
        intent.setAction(ACTION_FORCE_HIDE);
        intent.putExtra(EXTRA_IS_MY_PACKAGE, isHome);
        intent.putExtra(EXTRA_TIME, System.currentTimeMillis());
        try {
            ContextCompat.startForegroundService(context, intent);
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * Builds the e-mail recovery dialog over the lock window. The buttons get null listeners here;
     * ForgotPasswordShowListener, set as the on-show listener, receives the dialog, input field,
     * stored recovery code and preferences.
     */
    private Dialog createForgotPasswordDialog(final Context context) {
        final PreferenceStore preferences = new PreferenceStore(context);
        ContextThemeWrapper themedContext = new ContextThemeWrapper(context, R.style.DialogLockScreen);
        AlertDialog.Builder builder = new AlertDialog.Builder(themedContext);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        builder.setPositiveButton(R.string.okay, null);
        builder.setNegativeButton(R.string.cancel, null);
        View forgotPasswordView = inflater.inflate(
                R.layout.dialog_auth_email, null);
        builder.setView(forgotPasswordView);
        TextView forgotTitle = (TextView) forgotPasswordView
                .findViewById(R.id.tv_title);
        forgotTitle.setText(R.string.dialog_title_forgot_password);
        TextView supportTxt = (TextView) forgotPasswordView.findViewById(R.id.txtSupport);
        supportTxt.setText(String.format(context.getResources().getString(R.string.any_question_contact_us_s),
                context.getResources().getString(R.string.application_email)));
        final TextView emailTxt = (TextView) forgotPasswordView
                .findViewById(R.id.tv_email);

        String email = preferences.getString(R.string.pref_key_authetication_email);
        String storedKey = preferences.getString(R.string.pref_key_recovery_code);

        final Button sendMailButton = (Button) forgotPasswordView
                .findViewById(R.id.btn_send_mail);

        // When no new reset code is to be created, the second step is shown at once.
        boolean isKeyResetCreate = preferences.getBoolean(R.string.pref_key_is_create_new_reset_code, R.bool.pref_def_is_create_new_reset_code);

        final LinearLayout layoutStep2 = (LinearLayout) forgotPasswordView.findViewById(R.id.layoutStep2);
        if (isKeyResetCreate == false) {
            layoutStep2.setVisibility(View.VISIBLE);
        }
        // The send button's handler gets the unmasked address read above, before the masking below
        // changes the local copy.
        sendMailButton.setOnClickListener(new SendMailClickListener(this, context, sendMailButton, isKeyResetCreate, preferences, layoutStep2, email));

        // An empty stored address leaves the field blank and disables sending.
        if (!TextUtils.isEmpty(email)) {
            try {
                // Mask the e-mail address between the first character and the one before '@'
                char[] emailChars = email.toCharArray();
                int position = email.indexOf("@");
                // Keeps the first character and the one before '@', and stars those between. A
                // local part "abcdef" (with '@' at index 6) shows as "a****f". Local parts of one
                // or two characters are shown unmasked.
                if (position > 2) {
                    for (int i = 1; i < position - 1; i++) {
                        emailChars[i] = '*';
                    }
                    email = String.valueOf(emailChars);
                }
                emailTxt.setText(email);
            } catch (Exception e) {
                e.printStackTrace();
                emailTxt.setText("");
            }
        } else {
            emailTxt.setText("");
            sendMailButton.setEnabled(false);
        }
        final EditText resetPassText = (EditText) forgotPasswordView.findViewById(R.id.et_auth_number);
        final AlertDialog dialog = builder.create();
        try {
            // The dialog needs a window type that can appear above other apps, because it is
            // opened from a service rather than an activity.
            dialog.getWindow().setType(getWindowType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnShowListener(new ForgotPasswordShowListener(this, dialog, resetPassText, storedKey, preferences, context));

        return dialog;
    }

    private static int getLandscapeOrientation() {
        return ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
    }

    /**
     * Carries no action, so onStartCommand treats it as a SHOW request for targetPackageName,
     * stamped with the current time.
     */
    public static Intent createLockIntent(Context context, String targetPackageName) {
        Intent showIntent = new Intent(context, LockService.class);

        showIntent.putExtra(EXTRA_TARGET_PACKAGE_NAME, targetPackageName);
        showIntent.putExtra(EXTRA_TIME, System.currentTimeMillis());
        return showIntent;
    }

    /**
     * Uses the same platform checks as updateWindowParams so dialogs can appear above the lock
     * window. Before O with overlay permission it returns TYPE_SYSTEM_ERROR.
     */
    private int getWindowType() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP
                && !(canDrawOverlays = AppUtils.canDrawOverlaysSafe(this))) {
            return WindowManager.LayoutParams.TYPE_TOAST;
        }
        return WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
    }

    /**
     * Maps the orientation preference to an ActivityInfo constant; any unmatched value gives
     * UNSPECIFIED.
     */
    private int getOrientation() {
        String orientationPortrait = getString(R.string.pref_val_orientation_portrait);
        String orientationAutoRotate = getString(R.string.pref_val_orientation_auto_rotate);
        String orientationLandscape = getString(R.string.pref_val_orientation_landscape);
        if (orientationPortrait.equals(lockOptions.orientation)) {
            return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        }
        if (orientationLandscape.equals(lockOptions.orientation)) {
            return getLandscapeOrientation();
        }
        if (orientationAutoRotate.equals(lockOptions.orientation)) {
            return ActivityInfo.SCREEN_ORIENTATION_SENSOR;
        }
        return ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    }

    /**
     * Builds the super-recovery dialog showing the device's ANDROID_ID; SuperForgotShowListener
     * handles input once it is shown. Any exception returns null, and showSuperForgotDialog then
     * shows nothing.
     */
    private Dialog createSuperDialog(final Context context) {
        try {
            final PreferenceStore preferences = new PreferenceStore(context);
            ContextThemeWrapper themedContext = new ContextThemeWrapper(context, R.style.DialogLockScreen);
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            String storedKey = preferences.getString(R.string.pref_key_recovery_code);
            AlertDialog.Builder builder = new AlertDialog.Builder(themedContext);
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            builder.setPositiveButton(R.string.okay, null);
            builder.setNegativeButton(R.string.cancel, null);
            View superAuthView = inflater.inflate(R.layout.dialog_super_auth, null);
            builder.setView(superAuthView);
            TextView superTitle = (TextView) superAuthView.findViewById(R.id.tv_title);
            superTitle.setText(R.string.dialog_title_super_forgot_password);
            TextView androidIdTxt = (TextView) superAuthView.findViewById(R.id.tv_android_id);
            androidIdTxt.setText("Android ID: " + androidId);
            final EditText superAuthText = (EditText) superAuthView.findViewById(R.id.et_super_auth_number);
            final AlertDialog dialog = builder.create();
            dialog.getWindow().setType(getWindowType());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCanceledOnTouchOutside(true);
            dialog.setOnShowListener(new SuperForgotShowListener(this, dialog, superAuthText, storedKey, context));
            return dialog;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Sends a timed HIDE for targetPackageName; onStartCommand ignores it when a lock for another
     * package is up.
     */
    public static void hideLock(Context context, String targetPackageName) {
        Intent intent = new Intent(context, LockService.class);
        intent.setAction(ACTION_HIDE);
        intent.putExtra(EXTRA_TIME, System.currentTimeMillis());
        intent.putExtra(EXTRA_TARGET_PACKAGE_NAME, targetPackageName);
        try {
            ContextCompat.startForegroundService(context, intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Turning the screen off sends the user home and hides the lock, animated if a hide animation
     * is set, unless a call lock is active.
     */
    private final class ScreenOffReceiver extends BroadcastReceiver {


        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                finishLock(false, false);
            }
        }

    }

    /**
     * Decodes the background file at full display size off the main thread. On the main thread it
     * then swaps it in, shows the overlay and recycles the small preview from
     * loadScaledBackground. A failed decode shows the default background instead.
     */
    private static class BackgroundLoadTask extends AsyncTask<Void, Void, Void> {
        private WeakReference<LockService> serviceRef;

        private BackgroundLoadTask(LockService service) {
            serviceRef = new WeakReference<>(service);
        }

        @Override
        protected Void doInBackground(Void... params) {

            final LockService service = serviceRef.get();
            if (service == null) {
                return null;
            }
            if (service.lockOptions == null) {
                return null;
            }
            try {
                // Scale 1 means the full display size, unlike the 1/15 preview.
                serviceRef.get().backgroundBitmap = loadBackgroundBitmap(service, service.windowManager, service.lockOptions.background, 1);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            final LockService service = serviceRef.get();
            if (service == null) {
                return;
            }
            if (service.backgroundBitmap == null) {

                if (service.backgroundView != null) {
                    service.backgroundView.setImageResource(R.drawable.bg_password);
                }
                return;
            }
            // onPostExecute runs on the main thread, so this handler posts the swap to the main
            // looper.
            Handler handler = new Handler();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        service.backgroundView.setImageBitmap(service.backgroundBitmap);
                        service.backgroundOverlay.setVisibility(View.VISIBLE);
                        AlphaUtils.setAlpha(service.backgroundOverlay, service.lockOptions.backgroundAlpha / 100.0f);
                        if (service.lastBitmap != null) {
                            service.lastBitmap.recycle();
                            service.lastBitmap = null;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (service.backgroundView != null) {
                            service.backgroundView.setImageResource(R.drawable.bg_password);
                        }
                    }
                }
            });
        }
    }

    /**
     * Swings the view around its top center for 50 ms per step. With degree 2, positions 0 to 3
     * rotate to +2, -2, +2 and -2 dp-scaled degrees, and position 4 snaps rotation back to 0, for
     * about 200 ms in all. dpToPx scales the angle by density, so density 3 gives about 6 degrees.
     */
    public void shakeView(final Context context, final View view, final float degree,
                          final int position) {
        if (position == 4) {
            view.setRotation(0);
            view.clearAnimation();
            return;
        }
        AnimatorSet animatorSet = new AnimatorSet();
        view.setPivotX(view.getWidth() / 2);
        view.setPivotY(0);
        ObjectAnimator rotation = ObjectAnimator.ofFloat(view, "rotation",
                AppUtils.dpToPx(degree, context));
        animatorSet.playTogether(rotation);
        animatorSet.setDuration(50);
        animatorSet.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                float tempdegree = degree;
                if (position == 3) {
                    tempdegree = 0;
                } else {
                    tempdegree = -tempdegree;
                }
                shakeView(context, view, tempdegree, position + 1);

            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }
        });
        animatorSet.start();
    }

    public void shakeText(final Context context, final TextView view, final float degree,
                          final int position) {
        // Each call moves translationX by ±degree after dpToPx, alternating in 50 ms steps; position
        // 6 moves it back to 0 and position 7 stops.
        if (position == 7) {
            view.clearAnimation();
            return;
        }
        // Positions 0 to 5 alternate sides and position 6 animates to 0, so a full run is seven 50
        // ms steps, about 350 ms.
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator translation = ObjectAnimator.ofFloat(view, "translationX",
                AppUtils.dpToPx(degree, context));
        animatorSet.playTogether(translation);
        animatorSet.setDuration(50);
        animatorSet.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                float tempdegree = degree;
                if (position == 5) {
                    tempdegree = 0;
                } else {
                    tempdegree = -tempdegree;
                }
                shakeText(context, view, tempdegree, position + 1);

            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }
        });
        animatorSet.start();
    }

    /**
     * Resolves the lock's icon and label in the background, writing them straight into the
     * service. Marker packages get fixed icons and labels. For call locks with caller info
     * enabled, it also looks up the contact's name and photo. onPostExecute then applies
     * everything to the views.
     */
    private static class AppInfoLoadTask extends AsyncTask<String, Void, Void> {
        private ApplicationInfo appInfo;
        private Bitmap contactPhoto;
        private String contactName;
        private WeakReference<LockService> serviceRef;

        private AppInfoLoadTask(LockService service) {
            serviceRef = new WeakReference<>(service);

        }

        @Override
        protected Void doInBackground(String... params) {
            LockService service = serviceRef.get();
            if (service == null) {
                return null;
            }
            if (service.lockOptions == null) {
                return null;
            }
            final String packageName = params[0];

            try {

                String appReadName = null;
                if ("ammy.android.imcommingcall".equals(packageName)) {
                    // Call locks borrow the phone app's icon, under a fixed incoming-call label.
                    appInfo = AppUtils.getApplicationInfoOrNull("com.android.phone", service);
                    service.appIcon = appInfo.loadIcon(service.getPackageManager());
                    appReadName = service.getResources().getString(R.string.incomming_call);
                } else if (AppListAdapter.featureSwitchPackages.get(0).equals(packageName)) {
                    service.appIcon = ContextCompat.getDrawable(service, R.drawable.ic_wifi_black);

                    // The Wi-Fi and Bluetooth icons are tinted with themeColor, which showContent
                    // set before starting this task.
                    AppUtils.tintDrawable(service.appIcon, service.themeColor);
                    appReadName = service.getResources().getString(R.string.wifi);

                } else if (AppListAdapter.featureSwitchPackages.get(1).equals(packageName)) {

                    service.appIcon = ContextCompat.getDrawable(service, R.drawable.ic_bluetooth_black);

                    AppUtils.tintDrawable(service.appIcon, service.themeColor);
                    appReadName = service.getResources().getString(R.string.bluetooth);
                } else if ("ammy.android.widgetswitch".equals(packageName)) {
                    service.appIcon = ContextCompat.getDrawable(service, R.drawable.ic_widget_on);
                    appReadName = service.getResources().getString(R.string.application_name);
                } else if ("com.calvenix.manage_storage_package".equals(packageName)) {
                    service.appIcon = service.getApplicationInfo().loadIcon(service.getPackageManager());
                    appReadName = service.getResources().getString(R.string.application_name);
                } else if ("com.android.systemui".equals(packageName)) {
                    appInfo = AppUtils.getApplicationInfoOrNull(packageName, service);
                    service.appIcon = appInfo.loadIcon(service.getPackageManager());
                    appReadName = service.getResources().getString(R.string.applist_app_sysui);
                } else {
                    appInfo = AppUtils.getApplicationInfoOrNull(packageName, service);
                    service.appIcon = appInfo.loadIcon(service.getPackageManager());
                    appReadName = appInfo.loadLabel(service.getPackageManager()).toString();
                }
                service.appLabel = appReadName;
                // get contact photo and contact name
                if (service.incomingCallMode && service.lockOptions.showCallerInfo) {

                    // Define the columns to retrieve
                    String[] projection = new String[]{
                            ContactsContract.Data.DISPLAY_NAME, ContactsContract.Data._ID
                    };

                    Uri lookupUri = Uri.withAppendedPath(
                            ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                            Uri.encode(service.callerNumber));

                    Cursor phoneCursor = service.getContentResolver().query
                            (lookupUri, projection, null, null, null);

                    if (phoneCursor != null && phoneCursor.moveToFirst()) {
                        String contactId = phoneCursor.getString(phoneCursor.
                                getColumnIndex(ContactsContract.Data._ID));
                        contactName = phoneCursor.getString(phoneCursor.
                                getColumnIndex(ContactsContract.Data.DISPLAY_NAME));
                        Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.parseLong(contactId));
                        InputStream photoStream = ContactsContract.Contacts.openContactPhotoInputStream(service.getContentResolver(), contactUri);
                        if (photoStream != null) {
                            contactPhoto = BitmapFactory.decodeStream(photoStream);
                            photoStream.close();
                        }
                    } else {
                        contactName = service.getResources().getString(R.string.unknow_number);

                    }
                    if (phoneCursor != null)
                        phoneCursor.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            LockService service = serviceRef.get();
            if (service == null) {
                return;
            }
            try {
                // Call locks with caller info show the name, the formatted number and the contact
                // photo, falling back to the app icon; other locks show only the app icon.
                if (service.incomingCallMode && service.lockOptions.showCallerInfo) {

                    service.callerLayout.setVisibility(View.VISIBLE);
                    service.callerNameView.setText(contactName);
                    service.callerNumberView.setText(AppUtils.formatPhoneNumber(service.callerNumber));
                    if (contactPhoto != null) {
                        service.appIconView.setImageBitmap(contactPhoto);
                    } else {
                        if (service.appIcon != null)
                            AppUtils.showDrawableInView(service.appIconView, service.appIcon);
                    }

                } else {
                    if (service.appIcon != null) {
                        AppUtils.showDrawableInView(service.appIconView, service.appIcon);
                    }
                }


                if (service.lockOptions.showAppName) {
                    service.titleView.setVisibility(View.VISIBLE);
                    service.titleView.setText(service.appLabel);
                    service.titleView.setTextColor(service.themeColor);
                } else {
                    service.titleView.setVisibility(View.GONE);
                }
                Animation anim = AnimationUtils.loadAnimation(serviceRef.get(), R.anim.fade_in);
                anim.setDuration(300);
                anim.setFillEnabled(false);
                service.appIconView.startAnimation(anim);
                // Called only now because the footer message needs appLabel; without a label the
                // footer would stay hidden.
                service.updateFingerprintHint(service.lockOptions.fingerprintEnabled);
                // Covers created earlier by showContent get the icon and label that were not yet
                // loaded then.
                if (service.fingerprintCover != null) {
                    service.fingerprintCover.setIcon(service.appIcon);
                }
                if (service.forceCloseCover != null) {
                    service.forceCloseCover.setMessage(service.appLabel, true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Calling it while already hiding or hidden goes straight to onViewHidden, which also stops
     * the service. A running show animation is cancelled before hiding starts.
     */
    private void hideView(boolean removeCover) {
        Log.v(TAG, "called hideView (mViewState=" + viewState + ")");
        if ((viewState == ViewState.HIDING) || (viewState == ViewState.HIDDEN)) {
            Log.w(TAG, "called hideView not hiding (mViewState=" + viewState + ")");
            onViewHidden();
        } else {
            if (viewState == ViewState.SHOWING) {
                cancelAnimations();
            }
            viewState = ViewState.HIDING;
            hideViewAnimate(removeCover);

        }
    }

    /**
     * Animates only when removeCover is true and a hide animation is set; otherwise it removes the
     * window at once. The animation starts after 150 ms, and at its end the root is hidden and
     * removed.
     */
    private void hideViewAnimate(boolean removeCover) {
        Log.v(TAG, "called hideViewAnimate (mViewState=" + viewState + ")");
        if (lockOptions == null) {
            onViewHidden();
            return;
        }

        int hideAnimRes = lockOptions.hideAnimation;

        if ((!removeCover) || (hideAnimRes == 0)) {
            onViewHidden();
            return;
        }

        hideAnimator = (AnimatorSet) AnimatorInflater.loadAnimator(appContext, hideAnimRes);
        hideAnimator.setTarget(rootView);
        hideAnimator.setStartDelay(150);
        hideAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                if (rootView != null) {
                    rootView.setVisibility(View.GONE);
                }
                onViewHidden();
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });

        hideAnimator.start();
    }

    /**
     * Sets the lock theme before inflating so the layout resolves its theme attributes. It looks
     * up all view fields and makes fresh password and pattern listeners. The back key finishes the
     * lock and goes home, except during a call.
     */
    private View inflateRootView() {
        Log.v(TAG, "called inflateRootView (mViewState=" + viewState + ")");
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        LayoutInflater inflater = LayoutInflater.from(this);
        setTheme(R.style.LockActivityTheme);
        View rootView = inflater.inflate(R.layout.layout_alias_locker, null);
        ((ConstrainLayoutRoot) rootView).setOnMyKeyListener(new ConstrainLayoutRoot.BackPressListener() {
            @Override
            public boolean onBack() {
                Log.d(TAG, "onBackPress ");
                if (incomingCallMode) {
                    return true;
                }
                notifyMainActivity();
                finishLock(false, true);
                return true;
            }
        });
        // The root takes focus so ConstrainLayoutRoot receives the back key, when the window is
        // focusable.
        rootView.setFocusable(true);
        rootView.requestFocus();
        rootView.setFocusableInTouchMode(true);
        coverLayout = (RelativeLayout) rootView.findViewById(R.id.lock_cover_layout);

        backgroundView = (ImageView) rootView.findViewById(R.id.lock_iv_background);
        backgroundOverlay = (ImageView) rootView.findViewById(R.id.lock_iv_background_overlay);
        backgroundOverlay.setVisibility(View.GONE);

        callerLayout = (LinearLayout) rootView.findViewById(R.id.layout_caller);
        callerNameView = (TextView) rootView.findViewById(R.id.txtCallerName);
        callerNumberView = (TextView) rootView.findViewById(R.id.txtCallerNumber);
        infoLayout = (LinearLayout) rootView.findViewById(R.id.lock_info_linear);
        titleView = (TextView) rootView.findViewById(R.id.lock_tv_title);
        footerView = (TextView) rootView.findViewById(R.id.lock_tv_footer);
        appIconView = (ImageView) rootView.findViewById(R.id.lock_iv_app_icon);
        lockContainer = (ViewGroup) rootView.findViewById(R.id.lock_lockview);
        navigationBar = rootView.findViewById(R.id.navigationView);
        moreButton = (ImageButton) rootView.findViewById(R.id.btnMore);
        moreButton.setOnClickListener(this);
        moreButton.setOnLongClickListener(this);
        themesButton = (ImageButton) rootView.findViewById(R.id.btnThemes);
        themesButton.setOnClickListener(this);

        // New listener objects for each inflate; showNumberPassword and showPatternPassword attach
        // them.
        passwordListener = new PasswordCallbacks();
        patternListener = new PatternCallbacks();
        return rootView;
    }

    private void showAd() {
        // Counts each lock shown; no ad before the time_show_locker count reaches 10, for the pro version, or when ads are
        // turned off. adContainer is assigned only when an ad is shown.
        if(settingsHelper.incrementCount("time_show_locker")<10){
            return;
        }
        if (AppUtils.isProVersion(appContext)) {
            return;
        }

        if (settingsHelper != null && settingsHelper.getFlag("dont_show_ads")) return;
        // The container is looked up in the current root, so it belongs to this window.
        adContainer = (RelativeLayout) rootView.findViewById(R.id.lock_ad_container);

        adContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Pauses and destroys any previous banner manager, then creates a new one only when showAd has
     * set adContainer.
     */
    private void loadAds() {

        if (adManager != null) {
            adManager.pause();
            adManager.destroy();
        }

        if (appContext == null || adContainer == null) {
            return;
        }

        adManager = new AdBannerManager(this, adContainer);

    }

    /**
     * Removes the window and broadcasts the close action only on the first call after a show,
     * guarded by viewState. Every call pauses ads and stops the service.
     */
    private void onViewHidden() {

        Log.e(TAG, "onViewHidden () ");
        Log.v(TAG, "called onViewHidden (mViewState=" + viewState + ")");

        if (viewState != ViewState.HIDDEN) {
            viewState = ViewState.HIDDEN;
            try {
                windowManager.removeView(rootView);
                Intent broadcast = new Intent(ACTION_CLOSE_FINGERPRINT_ACTIVITY);
                if (appContext != null) {
                    LocalBroadcastManager.getInstance(appContext).sendBroadcast(broadcast);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        hideAnimator = null;
        if (adManager != null) {
            adManager.pause();
        }
        stopSelf();
        Log.d(TAG, "stopSelf()");
    }

    /**
     * Marks the lock fully shown and drops the finished show animator; the logged time runs from
     * the last timed SHOW.
     */
    private void onViewShown() {
        Log.v(TAG, "called onViewShown (mViewState=" + viewState + ")");
        viewState = ViewState.SHOWN;
        showAnimator = null;
        long time = System.currentTimeMillis() - lastShowTime;
        Log.d("LockerPerformance", "time show lock screen = " + time);

    }

    /**
     * Sends MainActivity.ACTION_FINISH over the local bus on back press, on force hide of a
     * visible lock and on HIDE of a call lock.
     */
    private void notifyMainActivity() {
        if (appContext == null) {
            return;
        }
        final Intent broadcast = new Intent(MainActivity.ACTION_FINISH);
        LocalBroadcastManager.getInstance(appContext).sendBroadcast(broadcast);
    }

    /**
     * Counts a failure and starts intruder capture when capture is enabled and the count equals
     * the configured attempt number.
     */
    private void recordFailure() {
        failCount++;

        try {
            CaptureSettings settings = new CaptureSettings(this);

            if (settings.enabled && settings.failAttempts == failCount) {
                long time = System.currentTimeMillis();

                // The first capture time is stored only when none is recorded yet, which 0 marks.
                if (prefs.getLong(R.string.pref_key_intruder_fail_time_record, 0L) == 0L) {
                    prefs.put(R.string.pref_key_intruder_fail_time_record, time).apply();
                }
                // On Pie and later, capture goes through StartFingerprintActivity via message 125,
                // and any queued 125 is removed first so only one is pending. Older versions start
                // CameraCaptureService directly with the app label.
                if (AppUtils.isAtLeastPie()) {
                    if (lockHandler.hasMessages(125)) {
                        lockHandler.removeMessages(125);
                    }
                    Message msg = lockHandler.obtainMessage();
                    msg.what = 125;
                    lockHandler.sendMessageDelayed(msg, 0);
                } else {
                    CameraCaptureService.startCapture(this, appLabel);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Decides how fingerprint unlock runs for the current lock. It listens in-process for the lock
     * over this app or below Marshmallow, otherwise hands off to StartFingerprintActivity, then
     * reports whether the footer hint should show.
     */
    private static class FingerprintAuthTask extends AsyncTask<Void, Void, Integer> {


        private FingerprintManagerCompat fingerprintManager;
        /**
         * Starts true. It becomes false when authentication is handed to the activity, so
         * stopFingerprintListening then does nothing.
         */
        private boolean listening = true;


        /**
         * Overrides nothing; stopFingerprintListening registers it with the cancelled signal so no
         * service callback stays attached.
         */
        private FingerprintManagerCompat.AuthenticationCallback nullCallback = new FingerprintManagerCompat.AuthenticationCallback() {


        };

        /**
         * Errors stop listening. Failures count as wrong attempts, and success unlocks first and
         * then stops listening.
         */
        private FingerprintManagerCompat.AuthenticationCallback authCallback = new FingerprintManagerCompat.AuthenticationCallback() {
            @Override
            public void onAuthenticationError(int errMsgId, CharSequence errString) {
                super.onAuthenticationError(errMsgId, errString);
                stopFingerprintListening();

            }

            @Override
            public void onAuthenticationFailed() {

                try {
                    final LockService service = serviceRef.get();
                    if (service == null) {
                        return;
                    }
                    service.onWrongAttempt();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
                Log.d(TAG, "MarshmallowFingerprint onAuthenticationSucceeded");

                final LockService service = serviceRef.get();
                if (service == null) {
                    return;
                }
                service.onUnlockSuccess();
                stopFingerprintListening();
            }
        };
        private WeakReference<LockService> serviceRef;

        private FingerprintAuthTask(LockService service) {
            serviceRef = new WeakReference<>(service);

        }

        /**
         * Runs on the background thread from doInBackground. Without hardware or enrolled
         * fingerprints, the fingerprint preference is switched off. The shared cancel signal is
         * replaced when already cancelled, so authentication does not end at once.
         */
        private void authenticateFingerprint() {
            try {
                final LockService service = serviceRef.get();
                fingerprintManager = FingerprintManagerCompat.from(serviceRef.get());
                if (fingerprintManager.isHardwareDetected() && fingerprintManager.hasEnrolledFingerprints()) {
                    if (serviceRef.get().cancelSignal.isCanceled()) {
                        serviceRef.get().cancelSignal = new CancellationSignal();
                    }
                    if (serviceRef.get().ownAppShown || !AppUtils.isAtLeastMarshmallow()) {
                        fingerprintManager.authenticate(null, 0, service.cancelSignal, authCallback, null);
                        listening = true;

                    } else {
                        // The system UI lock gets no fingerprint hand-off; doInBackground then
                        // returns 1, which hides the hint.
                        if ("com.android.systemui".equals(serviceRef.get().lockedPackage)) {
                            return;
                        }
                        // Fingerprint is handled by a separate activity
                        if (service.lockHandler.hasMessages(124)) {
                            service.lockHandler.removeMessages(124);
                        }
                        Message msg = service.lockHandler.obtainMessage();
                        msg.what = 124;
                        service.lockHandler.sendMessageDelayed(msg, 50);
                        listening = false;
                    }

                } else {
                    service.prefs.put(R.string.pref_key_finger_print, false).apply();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        /**
         * Cancels the shared signal, re-registers with nullCallback on that cancelled signal, then
         * cancels again. If the service is gone, the null access throws and the catch swallows it.
         */
        public void stopFingerprintListening() {
            if (!listening) {
                return;
            }
            try {
                final LockService service = serviceRef.get();
                if (service.cancelSignal != null) {
                    service.cancelSignal.cancel();
                }
                if (fingerprintManager != null && service.cancelSignal != null) {
                    fingerprintManager.authenticate(null, 0, service.cancelSignal, nullCallback, null);
                }
                if (service.cancelSignal != null) {
                    service.cancelSignal.cancel();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        /**
         * Returns 1, meaning no fingerprint hint, on Lollipop MR1 and earlier or for the system UI
         * lock; it returns 0 otherwise.
         */
        @Override
        protected Integer doInBackground(Void... params) {


            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                authenticateFingerprint();
                if ("com.android.systemui".equals(serviceRef.get().lockedPackage)) {
                    return 1;
                }
            } else {
                return 1;
            }
            return 0;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);

            // For example, a system UI lock returns 1, so updateFingerprintHint(false) also turns
            // off fingerprintEnabled in lockOptions.
            serviceRef.get().updateFingerprintHint(result != 1);
        }
    }

    /**
     * Bridges keypad events to the digit display; the back key deletes one digit and a long press
     * clears all digits.
     */
    private class PasswordCallbacks implements PasswordView.PasswordListener {

        @Override
        public void onStart() {
        }

        @Override
        public void onBackPressed() {
            if (passwordTextView != null) {
                passwordTextView.deleteLast();
            }
        }

        @Override
        public void onBackLongPressed() {
            if (passwordTextView != null) {
                passwordTextView.clear(true);
            }
        }

        /**
         * Ignored when no digit display exists, for example after teardown.
         */
        @Override
        public void onDigitPressed(String text) {
            if (passwordTextView == null) {
                return;
            }

            onPasswordEntered(text);
        }
    }

    /**
     * Clearing resets the grid to the normal display mode, and a finished pattern is checked by
     * onPatternEntered.
     */
    private class PatternCallbacks implements PatternView.PatternListener {
        @Override
        public void onPatternStart() {

        }

        @Override
        public void onPatternProgress(List pattern) {

        }

        @Override
        public void onPatternCleared() {
            if (patternView == null) {
                return;
            }

            patternView.reset();
            patternView.setDisplayMode(PatternView.PatternDisplayMode.Correct);
        }

        @Override
        public void onPatternDetected(List pattern) {
            onPatternEntered();
        }
    }
}
