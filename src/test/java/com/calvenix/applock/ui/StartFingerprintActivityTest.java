/*
 * Tests check that the fingerprint prompt activity reports each sensor outcome as a local
 * broadcast and closes at the right time. setUp turns on the fingerprint feature, reports hardware
 * with one enrolled print, and registers a receiver that records success, fail and error actions
 * in answers in arrival order. start launches the activity with the intent_fingerprint extra. The
 * tests then fire ShadowFingerprintManager callbacks or send the close broadcast, and idle the
 * main looper so queued work runs.
 */
package com.calvenix.applock.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.calvenix.applock.lock.LockService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartFingerprintActivityTest {

    private final Application context = RuntimeEnvironment.getApplication();
    /**
     * Filled by the receiver in setUp; its order is the order in which the broadcasts arrived.
     */
    private final List<String> answers = new ArrayList<>();
    private FingerprintManager sensor;

    @Before
    public void setUp() {
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        sensor = context.getSystemService(FingerprintManager.class);
        sensor().setIsHardwareDetected(true);
        // One enrolled print, so the activity can start authenticating instead of stopping for
        // lack of enrollment.
        sensor().setDefaultFingerprints(1);
        IntentFilter filter = new IntentFilter(StartFingerprintActivity.ACTION_SUCCESS);
        filter.addAction(StartFingerprintActivity.ACTION_FAIL);
        filter.addAction(StartFingerprintActivity.ACTION_ERROR);
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                answers.add(intent.getAction());
            }
        }, filter);
    }

    /**
     * Extracts the shadow again on each call, so it always wraps the manager fetched in setUp.
     */
    private ShadowFingerprintManager sensor() {
        return (ShadowFingerprintManager) Shadow.extract(sensor);
    }

    private StartFingerprintActivity start() {
        Intent intent = new Intent(context, StartFingerprintActivity.class).putExtra("intent_fingerprint", true);
        return Robolectric.buildActivity(StartFingerprintActivity.class, intent).setup().get();
    }

    @Test
    public void failureIsReportedAndSuccessUnlocks() {
        StartFingerprintActivity activity = start();
        sensor().authenticationFails();
        // LocalBroadcastManager delivers through the main thread's handler, so answers stays empty
        // until the looper is idled.
        ShadowLooper.idleMainLooper();
        assertEquals(1, answers.size());
        assertEquals(StartFingerprintActivity.ACTION_FAIL, answers.get(0));
        // A failed attempt keeps the activity open for another try.
        assertFalse(activity.isFinishing());

        sensor().authenticationSucceeds();
        ShadowLooper.idleMainLooper();
        assertEquals(StartFingerprintActivity.ACTION_SUCCESS, answers.get(1));
        // The success broadcast arrives second, after the earlier fail, and the activity then
        // finishes.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void closesWhenTheLockHides() {
        StartFingerprintActivity activity = start();
        // A close broadcast from the lock side ends the prompt even though no finger was read.
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(LockService.ACTION_CLOSE_FINGERPRINT_ACTIVITY));
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
    }
}
