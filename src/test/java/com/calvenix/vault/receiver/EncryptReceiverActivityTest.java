/*
 * Checks under Robolectric that an image sent to EncryptReceiverActivity with an ACTION_SEND
 * intent disappears from DCIM/Camera in external storage. It also checks that the image becomes
 * the only row of the share folder in VaultDatabase, under its original name, and that the
 * activity finishes. FakeMediaStore supplies the content URI, and AsyncTasks run inline and the
 * main looper is drained, so all work is done before the checks.
 */
package com.calvenix.vault.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.calvenix.vault.FakeMediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;

import database.VaultDatabase;
import settings.AppSettings;

@RunWith(RobolectricTestRunner.class)
public class EncryptReceiverActivityTest {

    @Test
    public void fileSharedFromAnotherAppIsHiddenInTheShareFolder() throws Exception {
        // Any paused AsyncTask then runs on the calling thread at once; without this its work
        // would stay queued and the file would still exist when the asserts run.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Uri shared = FakeMediaStore.install().add("DCIM/Camera/a.jpg", "image/jpeg");
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, shared);

        EncryptReceiverActivity activity = Robolectric.buildActivity(EncryptReceiverActivity.class, send).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/a.jpg").exists());
        assertTrue(activity.isFinishing());
        long shareFolder = new AppSettings(activity).getFolderShareId(activity);
        try (Cursor c = new VaultDatabase(activity).queryFiles(shareFolder)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals("a.jpg", c.getString(c.getColumnIndex("org_name")));
        }
    }
}
