/*
 * Runs as a short-lived helper that does one of two jobs, chosen by intent extras: an intruder
 * photo or one fingerprint listen. onCreate registers the close receiver before either job starts,
 * so a close request can arrive while work is pending. onDestroy unregisters that receiver and
 * cancels any sensor listen still running. This means every way of finishing stops the sensor: an
 * answer, the close broadcast or a completed capture.
 */
package com.calvenix.applock.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.hardware.fingerprint.FingerprintManagerCompat;
import androidx.core.os.CancellationSignal;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.calvenix.applock.lock.LockService;
import com.calvenix.intruder.core.CameraCaptureService;

/**
 * Started by LockService while another app's lock is up (an overlay service may not listen to the
 * sensor itself on M+). Listens to the fingerprint sensor and answers through local broadcasts:
 * ACTION_SUCCESS unlocks, ACTION_FAIL counts as a wrong attempt, ACTION_ERROR ends listening.
 * Closes when LockService hides the lock (ACTION_CLOSE_FINGERPRINT_ACTIVITY).
 */
public class StartFingerprintActivity extends AppCompatActivity {

    /**
     * Each action is built from the fully-qualified class name, giving for example
     * "com.calvenix.applock.ui.StartFingerprintActivity.action.success", so receivers must filter
     * on these constants rather than hand-written strings.
     */
    public static final String ACTION_SUCCESS = StartFingerprintActivity.class.getName() + ".action.success";
    public static final String ACTION_FAIL = StartFingerprintActivity.class.getName() + ".action.fail";
    public static final String ACTION_ERROR = StartFingerprintActivity.class.getName() + ".action.error";

    /**
     * Stays null unless startListening reaches authenticate; onDestroy cancels it only when it was
     * set.
     */
    private CancellationSignal cancelSignal;

    private final BroadcastReceiver closeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocalBroadcastManager.getInstance(this).registerReceiver(closeReceiver,
                new IntentFilter(LockService.ACTION_CLOSE_FINGERPRINT_ACTIVITY));
        Intent intent = getIntent();
        // When both flags are set, the capture extra wins; with neither flag the activity closes
        // at once without doing anything.
        if (intent.getBooleanExtra("intent_intruder_capture", false)) {
            startIntruderCapture(intent.getStringExtra("intent_appname"));
        } else if (intent.getBooleanExtra("intent_fingerprint", false)) {
            startListening();
        } else {
            finish();
        }
    }

    /** Takes the intruder photo for appName (intent_appname) with the front camera and finishes. */
    private void startIntruderCapture(String appName) {
        CameraCaptureService.takePicture(this, appName, new Runnable() {
            @Override
            public void run() {
                finish();
            }
        });
    }

    private void startListening() {
        FingerprintManagerCompat manager = FingerprintManagerCompat.from(this);
        // Without a sensor or an enrolled finger, the listener still receives ACTION_ERROR, so it
        // stops waiting instead of never hearing back.
        if (!manager.isHardwareDetected() || !manager.hasEnrolledFingerprints()) {
            answer(ACTION_ERROR);
            finish();
            return;
        }
        cancelSignal = new CancellationSignal();
        // With no CryptoObject and flags 0, only the finger match itself is checked.
        manager.authenticate(null, 0, cancelSignal, new FingerprintManagerCompat.AuthenticationCallback() {
            @Override
            public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
                answer(ACTION_SUCCESS);
                finish();
            }

            @Override
            public void onAuthenticationFailed() {
                // A non-matching finger leaves the sensor listening and the activity open, so each
                // wrong try sends one more ACTION_FAIL.
                answer(ACTION_FAIL);
            }

            @Override
            public void onAuthenticationError(int errMsgId, CharSequence errString) {
                // An error ends this authenticate call, so the activity answers once and closes.
                answer(ACTION_ERROR);
                finish();
            }
        }, null);
    }

    private void answer(String action) {
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(action));
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(closeReceiver);
        // Cancelling frees the sensor when the activity closes before any result arrives, for
        // example after the close broadcast.
        if (cancelSignal != null) {
            cancelSignal.cancel();
        }
        super.onDestroy();
    }
}
