/*
 * Opens the first front-facing camera, shoots one frame through an off-screen SurfaceTexture,
 * writes it to the intruder folder and may mail it. takePicture has two callers: the service's
 * onStartCommand, which stops only its own start request when done, and a direct static call from
 * an activity. Each ending runs onDone: no front camera, a failure before the shot, or a saved
 * photo.
 */
package com.calvenix.intruder.core;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.IBinder;

import com.calvenix.applock.R;
import com.calvenix.intruder.storage.IntruderStorage;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.prefs.AppUtils;
import app.prefs.PreferenceStore;
import mail.MailSender;

/**
 * Takes the intruder photo with the front camera. Below Android P LockService starts this service;
 * from P on a background service may not use the camera, so StartFingerprintActivity calls
 * takePicture itself.
 */
public class CameraCaptureService extends Service {

    public static final String EXTRA_APP_NAME = "intent_appname";

    /**
     * The app name travels as the intent_appname extra, the same key that StartFingerprintActivity
     * reads for its own capture.
     */
    public static void startCapture(Context context, String appName) {
        Intent intent = new Intent(context, CameraCaptureService.class);
        intent.putExtra(EXTRA_APP_NAME, appName);
        context.startService(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        // A null intent gives a null app name, and string concatenation then names the photo
        // "null_<time>.jpg".
        String appName = intent != null ? intent.getStringExtra(EXTRA_APP_NAME) : null;
        takePicture(this, appName, new Runnable() {
            @Override
            public void run() {
                // stopSelf(startId) stops the service only if no newer start has arrived, so
                // overlapping captures each finish only their own request.
                stopSelf(startId);
            }
        });
        // If the process dies mid-capture, the service is not recreated and that photo is not
        // taken.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Saves one front-camera picture as "<appName>_<yyyyMMddHHmmss>.jpg" in the photo directory,
     * mails it when "Send photos to e-mail" asks, then runs onDone (also when there is no front
     * camera or it cannot be opened).
     */
    public static void takePicture(final Context context, final String appName, final Runnable onDone) {
        Camera camera = null;
        try {
            Camera.CameraInfo info = new Camera.CameraInfo();
            // The loop ends at the first front camera found; if Camera.open throws because that
            // camera is unavailable, control goes to the catch, which runs onDone with no camera
            // to release.
            for (int id = 0; id < Camera.getNumberOfCameras() && camera == null; id++) {
                Camera.getCameraInfo(id, info);
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    camera = Camera.open(id);
                }
            }
            if (camera == null) {
                onDone.run();
                return;
            }
            // The old Camera API needs a preview target before startPreview; a SurfaceTexture
            // supplies one without any visible view.
            camera.setPreviewTexture(new SurfaceTexture(0));
            camera.startPreview();
            // Only the JPEG callback is set, with shutter and raw null, so data holds the
            // JPEG-encoded image.
            camera.takePicture(null, null, new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(byte[] data, Camera taken) {
                    // The camera is released before any file work, so it is freed even if writing
                    // the photo fails.
                    taken.release();
                    File dir = IntruderStorage.getPhotoDirectory(context);
                    dir.mkdirs();
                    Date now = new Date();
                    // The pattern has second resolution, and Locale.US keeps the digits ASCII
                    // whatever the device locale.
                    File photo = new File(dir, appName + "_" + new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(now) + ".jpg");
                    try (FileOutputStream out = new FileOutputStream(photo)) {
                        out.write(data);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    mailPhoto(context, appName, now, photo);
                    onDone.run();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            if (camera != null) {
                camera.release();
            }
            onDone.run();
        }
    }

    /** With "Send photos to e-mail" on and a valid receiver, mails the photo there. */
    private static void mailPhoto(Context context, String appName, Date time, File photo) {
        PreferenceStore prefs = new PreferenceStore(context);
        String receiver = prefs.getString(R.string.pref_key_email_intruder);
        // Mail is sent only when the setting is on (its default comes from R.bool) and the stored
        // receiver passes isValidEmail.
        if (prefs.getBoolean(R.string.pref_intruder_send_to_email, R.bool.pref_def_intruder_send_to_email) && AppUtils.isValidEmail(receiver)) {
            MailSender.send(context, receiver, context.getString(R.string.mail_intruder_subject, appName),
                    context.getString(R.string.mail_intruder_body, appName, DateFormat.getDateTimeInstance().format(time)), photo);
        }
    }
}
