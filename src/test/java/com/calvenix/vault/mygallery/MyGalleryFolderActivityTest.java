/*
 * Robolectric tests cover importing from the gallery. MyGalleryFolderActivity lists image buckets
 * read from FakeMediaStore, and tapping one opens MyGalleryFileActivity, which moves the chosen
 * photos into a vault folder. setUp adds three images in two folders and one video. Loading runs
 * on each activity's own executor, so waitFor polls while advancing the main looper clock.
 */
package com.calvenix.vault.mygallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;

import androidx.appcompat.view.ActionMode;
import androidx.recyclerview.widget.RecyclerView;

import com.calvenix.applock.R;
import com.calvenix.vault.FakeMediaStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import database.VaultDatabase;
import model.FolderItem;

@RunWith(RobolectricTestRunner.class)
public class MyGalleryFolderActivityTest {
    private FakeMediaStore media;

    @Before
    public void setUp() throws Exception {
        // Makes AsyncTask work run inline; the activities' own executors are separate, and the
        // last test drives them directly.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        media = FakeMediaStore.install();
        media.add("DCIM/Camera/a.jpg", "image/jpeg");
        media.add("DCIM/Camera/b.jpg", "image/jpeg");
        media.add("Pictures/Screenshots/c.png", "image/png");
        media.add("Movies/d.mp4", "video/mp4");
    }

    /**
     * Runs up to 200 rounds of a 10 ms sleep and idleFor(20 ms), advancing the fake clock so
     * delayed posts run too. It fails if the condition never holds.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue(condition.getAsBoolean());
    }

    private ListView openBuckets(ActivityController<MyGalleryFolderActivity> controller) throws Exception {
        ListView list = controller.get().findViewById(R.id.filemanager_all_listview);
        // The adapter appears only once the bucket load has finished.
        waitFor(() -> list.getAdapter() != null);
        return list;
    }

    @Test
    public void photosAreGroupedByBucket() throws Exception {
        ListView list = openBuckets(Robolectric.buildActivity(MyGalleryFolderActivity.class).setup());
        // Only two buckets appear because Movies/d.mp4 is a video: Camera holds 2 photos and
        // Screenshots holds 1.
        assertEquals(2, list.getAdapter().getCount());
        // Newest first: the screenshot was listed last.
        FolderItem screenshots = (FolderItem) list.getAdapter().getItem(0);
        FolderItem camera = (FolderItem) list.getAdapter().getItem(1);
        assertEquals("Screenshots", screenshots.getName());
        assertEquals(1, screenshots.getCount());
        assertEquals("Camera", camera.getName());
        assertEquals(2, camera.getCount());
    }

    @Test
    public void pickedPhotosLeaveTheirPlaceForTheVaultFolder() throws Exception {
        // The vault folder that the import fills, passed to the screens as vault.FOLDER_ID.
        long folderId = new VaultDatabase(Robolectric.buildActivity(Activity.class).get()).insertFolder("f", 1, 0, 0, 1, 1);
        ActivityController<MyGalleryFolderActivity> buckets = Robolectric.buildActivity(MyGalleryFolderActivity.class,
                new Intent().putExtra("vault.FOLDER_ID", folderId)).setup();
        ListView list = openBuckets(buckets);
        // Position 1 is Camera, by the newest-first order checked in the first test.
        list.performItemClick(null, 1, 1);
        Intent next = shadowOf(buckets.get()).getNextStartedActivity();

        MyGalleryFileActivity files = Robolectric.buildActivity(MyGalleryFileActivity.class, next).setup().get();
        RecyclerView grid = files.findViewById(R.id.grdImage);
        // Waits until both Camera photos are laid out as child views.
        waitFor(() -> grid.getAdapter() != null && grid.getChildCount() == 2);
        // Tapping the first photo starts the action mode, and select all then marks both photos.
        grid.getChildAt(0).performClick();
        ActionMode mode = ReflectionHelpers.getField(files, "actionMode");
        mode.getMenu().performIdentifierAction(R.id.action_select_all, 0);
        files.findViewById(R.id.btnImport).performClick();
        // Import work runs inline, so one idle completes it.
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/a.jpg").exists());
        assertFalse(new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/b.jpg").exists());
        assertTrue(files.isFinishing());
        // The caller receives RESULT_OK, and the folder now holds two rows.
        assertEquals(Activity.RESULT_OK, shadowOf(files).getResultCode());
        try (Cursor c = new VaultDatabase(files).queryFiles(folderId)) {
            assertEquals(2, c.getCount());
        }
    }

    @Test
    public void noMediaCursorShowsAnEmptyList() throws Exception {
        // With a null provider under media, queries get no cursor; the list must still get an
        // empty adapter.
        ShadowContentResolver.registerProviderInternal("media", null);
        ListView list = openBuckets(Robolectric.buildActivity(MyGalleryFolderActivity.class).setup());
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void leavingWhileTheListsLoadCrashesNothing() throws Exception {
        ActivityController<MyGalleryFolderActivity> buckets = Robolectric.buildActivity(MyGalleryFolderActivity.class);
        ActivityController<MyGalleryFileActivity> files = Robolectric.buildActivity(MyGalleryFileActivity.class,
                new Intent().putExtra("vault.PARENT_ID", 1L));
        // Each screen's executor is read straight from its executor field, before setup queues any
        // load.
        ExecutorService[] loaders = {buckets.get().executor, files.get().executor};
        // Each screen's load waits behind this until the screen is gone.
        CountDownLatch left = new CountDownLatch(1);
        for (ExecutorService loader : loaders) loader.execute(() -> {
            try { left.await(); } catch (InterruptedException e) { }
        });
        AtomicReference<Throwable> crash = new AtomicReference<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // Collects exceptions thrown on worker threads instead of letting them pass unseen.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash.set(e));
        buckets.setup().destroy();
        files.setup().destroy();
        left.countDown();
        // awaitTermination returns true only once an executor has been shut down and drained, so
        // this also checks that destroy shut both loaders down.
        for (ExecutorService loader : loaders) assertTrue(loader.awaitTermination(5, TimeUnit.SECONDS));
        // The previous handler is restored before the assertion, so a failure does not leave the
        // handler swapped.
        Thread.setDefaultUncaughtExceptionHandler(before);
        // Runs anything the loads posted to the main thread after their screens were destroyed.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(crash.get());
    }
}
