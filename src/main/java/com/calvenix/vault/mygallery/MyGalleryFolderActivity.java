/*
 * Lists the device's photo or video folders, built from a MediaStore query, and opens a chosen
 * folder's files in MyGalleryFileActivity. onCreate reads the mode and folder id from the intent
 * and calls setupViews, which runs the query on the main thread and then hands the cursor to a
 * single-thread executor. The worker turns each row into a MediaItem and groups items into
 * FolderItem entries by bucket id. It then posts back to the main looper, which hides the progress
 * bar and attaches a FolderAdapter. The Counter selectionState holds a level from 0 to 3 that back
 * presses step down through, and onDestroy shuts the executor and drops the lists so an unfinished
 * load stops.
 */
package com.calvenix.vault.mygallery;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.calvenix.applock.R;

import data.MediaQuery;
import model.FolderAdapter;
import model.FolderItem;
import model.MediaItem;
import app.prefs.Counter;
import app.prefs.AppImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MyGalleryFolderActivity extends AppCompatActivity {
    public static final String TAG = MyGalleryFolderActivity.class.getName();
    private Context context;
    private Toolbar toolbar;
    private ActionBar actionBar;
    private Cursor cursor;
    /**
     * Filled on the worker thread; onDestroy sets it to null, and the read loops check for that to
     * stop early.
     */
    private ArrayList mediaItems = null;
    private ArrayList selectedItems = null;
    /**
     * Replaced with a new list on the worker thread just before buildFolderList fills it, so it
     * stays null until the first read finishes.
     */
    private ArrayList folders = null;
    private View emptyView = null;
    private Counter selectionState = null;
    private ListView listView = null;
    private FolderItem selectedFolder = null;
    private TextView emptyText = null;
    private FolderAdapter folderAdapter = null;
    /**
     * Id from the launching intent, -1 when absent, passed on unchanged to the file screen.
     */
    private long folderId = -1;
    /**
     * Compared only against MODE_PHOTO; any other value is treated as video.
     */
    private int mode = 0;
    public static int MODE_VIDEO = 1;
    /**
     * Never assigned, so it is 0, the same as the default for mode.
     */
    public static int MODE_PHOTO;
    /**
     * One worker thread, so the load runs off the main thread and loads never overlap.
     */
    ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Posts results back to the main thread, where views may be touched.
     */
    Handler handler = new Handler(Looper.getMainLooper());
    private ProgressBar progressBar;
    private ActionMode actionMode;

    /**
     * Level 1 goes to 0 and reattaches the folder adapter. Level 2 goes to 0, clears every
     * folder's selected flag and makes the adapter non-selectable. Level 3 goes back to 1 and
     * clears every media item's flag. Other values do nothing. The menu is rebuilt after levels 2
     * and 3 to match the new state.
     */
    private void clearSelection() {
        switch (this.selectionState.getCount()) {
            case 1:
                this.selectionState.setCount(0);
                this.listView.setAdapter(this.folderAdapter);
                this.folderAdapter.notifyDataSetChanged();
                return;
            case 2:
                this.selectionState.setCount(0);
                this.folderAdapter.setSelectable(false);
                for (int i = 0; i < this.folders.size(); i++) {
                    ((FolderItem) this.folders.get(i)).setSelected(false);
                }
                supportInvalidateOptionsMenu();
                return;
            case 3:
                this.selectionState.setCount(1);
                for (int i2 = 0; i2 < this.mediaItems.size(); i2++) {
                    ((MediaItem) this.mediaItems.get(i2)).setSelected(false);
                }
                supportInvalidateOptionsMenu();
                return;
            default:
        }
    }


    private void setupViews() {

        if (this.selectionState == null) {
            this.selectionState = new Counter();
            this.selectionState.setCount(0);
        }

        // A failed query is only logged; the cursor then stays null, and the read methods return
        // false without building folders.
        try {
            if (this.mode == MODE_PHOTO) {
                this.cursor = queryPhotos();
            } else {
                this.cursor = queryVideos();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The load starts only when no item list exists yet, so items are read once per activity;
        // the title is set here to match the mode.
        if (this.mediaItems == null) {
            this.mediaItems = new ArrayList();
            if (this.mode == MODE_PHOTO) {
                actionBar.setTitle(R.string.add_photo_activity);
                executor.execute(() -> {
                    loadPhotos();
                });

            } else {
                actionBar.setTitle(R.string.add_video_activity);
                executor.execute(() -> {
                    loadVideos();
                });

            }
        }

        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                // Taps open a folder only at selection level 0 and are ignored at any other level;
                // request code 500 brings the result back through onActivityResult.
                if (selectionState.getCount() == 0) {
                    Intent i = new Intent(MyGalleryFolderActivity.this, MyGalleryFileActivity.class);
                    i.putExtra("vault.FOLDER_ID", folderId);
                    // The list position indexes folders directly, so the list must show folders in
                    // the same order as this list.
                    i.putExtra("vault.PARENT_ID", ((FolderItem) folders.get(position)).getFolderId());

                    i.putExtra("vault.PARENT_NAME", ((FolderItem) folders.get(position)).getName());
                    i.putExtra("vault.MODE", mode);
                    startActivityForResult(i, 500);
                }

            }
        });
    }


    /**
     * Linear search that calls increaseCount on the first folder with this id and returns true, so
     * the caller adds a new folder only on false. With n items spread over f folders, grouping
     * takes up to n × f comparisons.
     */
    private boolean markFolderById(long id) {
        boolean bExist = false;
        for (int i = 0; i < this.folders.size(); i++) {
            if (((FolderItem) this.folders.get(i)).getFolderId() == id) {
                ((FolderItem) this.folders.get(i)).increaseCount();
                bExist = true;
                break;
            }
        }
        return bExist;
    }

    private void onPhotosLoaded() {
        showFolderList();
    }

    /**
     * Runs on the executor thread; the read is synchronous, so the post reaches the main thread
     * only after folders are built.
     */
    private void loadPhotos() {
        readPhotoCursor();
        handler.post(() -> {
            onPhotosLoaded();
        });

    }

    private void onVideosLoaded() {
        showFolderList();
    }

    private void loadVideos() {
        readVideoCursor();
        handler.post(() -> {
            onVideosLoaded();
        });
    }


    /**
     * Walks the cursor once from the first row, making one MediaItem per row with the _data column
     * as both path and thumbnail path. Returns false when there is no cursor. Otherwise it closes
     * the cursor and rebuilds folders; if the loop stopped because the list was dropped,
     * buildFolderList returns at once.
     */
    private boolean readPhotoCursor() {
        if (this.cursor == null) {
            return false;
        }
        this.cursor.moveToFirst();
        for (int i = 0; i < this.cursor.getCount(); i++) {
            MediaItem mediaItem = new MediaItem();
            mediaItem.setId(this.cursor.getLong(this.cursor.getColumnIndex("_id")));
            mediaItem.setPath(this.cursor.getString(this.cursor.getColumnIndex("_data")));


            Log.d(TAG, " spdfFile get thumbnail path   = " + mediaItem.getPath());

            mediaItem.setThumbPath(this.cursor.getString(this.cursor.getColumnIndex("_data")));


            Log.d(TAG, " makeAllImage MINE TYPE  = " + mediaItem.getMimeType() + "  Thumb path = " + mediaItem.getThumbPath() + "   id = " + mediaItem.getId());

            String tmpStr = mediaItem.getPath();
            // The bucket name is the last directory in the path:
            // /storage/emulated/0/DCIM/Camera/a.jpg is cut to /storage/emulated/0/DCIM/Camera and
            // then to Camera. The path must contain a slash, or the first substring throws.
            tmpStr = tmpStr.substring(0, tmpStr.lastIndexOf("/"));
            tmpStr = tmpStr.substring(tmpStr.lastIndexOf("/") + 1);
            mediaItem.setBucketName(tmpStr);
            // Folders are grouped by this numeric bucket_id, not by name, so two directories with
            // the same name stay separate.
            int bucketId = this.cursor.getInt(this.cursor.getColumnIndex("bucket_id"));
            mediaItem.setFolderId(bucketId);

            Log.d(TAG, " setParentIndex   = " + this.cursor.getString(this.cursor.getColumnIndex("bucket_display_name")));

            // The date is read from disk only when the file exists; a missing file gets no date
            // set here.
            File file = new File(mediaItem.getPath());
            if (file.exists()) {
                mediaItem.setDateModified(file.lastModified());
                long size = file.length();
                if (size / 1048576 < 1) {
                    size /= 1024;
                }

            }
            // onDestroy drops the list; read once, so a screen left meanwhile ends the load.
            ArrayList items = this.mediaItems;
            if (items == null) break;
            items.add(mediaItem);
            this.cursor.moveToNext();
        }
        this.cursor.close();

        this.folders = new ArrayList();
        buildFolderList();
        return true;
    }

    /**
     * Mirrors readPhotoCursor row for row; the video query has no orientation column, and neither
     * read uses that column.
     */
    private boolean readVideoCursor() {
        if (this.cursor == null) {
            return false;
        }
        this.cursor.moveToFirst();

        for (int i = 0; i < this.cursor.getCount(); i++) {
            MediaItem mediaItem = new MediaItem();
            mediaItem.setId(this.cursor.getLong(this.cursor.getColumnIndex("_id")));
            mediaItem.setPath(this.cursor.getString(this.cursor.getColumnIndex("_data")));


            Log.d(TAG, " spdfFile get thumbnail path   = " + mediaItem.getPath());

            mediaItem.setThumbPath(this.cursor.getString(this.cursor.getColumnIndex("_data")));


            Log.d(TAG, " makeAllImage MINE TYPE  = " + mediaItem.getMimeType() + "  Thumb path = " + mediaItem.getThumbPath() + "   id = " + mediaItem.getId());

            String tmpStr = mediaItem.getPath();
            tmpStr = tmpStr.substring(0, tmpStr.lastIndexOf("/"));
            tmpStr = tmpStr.substring(tmpStr.lastIndexOf("/") + 1);
            mediaItem.setBucketName(tmpStr);
            int bucketId = this.cursor.getInt(this.cursor.getColumnIndex("bucket_id"));
            mediaItem.setFolderId(bucketId);

            Log.d(TAG, " setParentIndex   = " + this.cursor.getString(this.cursor.getColumnIndex("bucket_display_name")));

            File file = new File(mediaItem.getPath());
            if (file.exists()) {
                mediaItem.setDateModified(file.lastModified());
                long size = file.length();
                if (size / 1048576 < 1) {
                    size /= 1024;
                }

            }
            // onDestroy drops the list; read once, so a screen left meanwhile ends the load.
            ArrayList items = this.mediaItems;
            if (items == null) break;
            items.add(mediaItem);
            this.cursor.moveToNext();
        }
        this.cursor.close();
        this.folders = new ArrayList();
        buildFolderList();
        return true;
    }


    /**
     * Groups items by folder id in cursor order, so each folder takes its name, thumbnail and
     * parent path from its first item, the one with the highest _ID given the descending sort.
     * Example: items in buckets 7, 9 and 7 give two folders, 7 then 9, and the third item raises
     * bucket 7's count once.
     */
    private void buildFolderList() {
        if (this.mediaItems == null) {
            return;
        }

        for (int i = 0; i < this.mediaItems.size(); i++) {


            FolderItem folderItem = new FolderItem();
            folderItem.setFolderId(((MediaItem) this.mediaItems.get(i)).getFolderId());
            if (!markFolderById(folderItem.getFolderId())) {

                folderItem.setName(((MediaItem) this.mediaItems.get(i)).getBucketName());
                folderItem.setThumbPath(((MediaItem) this.mediaItems.get(i)).getThumbPath());
                // The parent path is the item path up to its last slash, for example
                // /storage/emulated/0/DCIM/Camera for a.jpg in that directory.
                folderItem.setParentPath(((MediaItem) this.mediaItems.get(i)).getPath().substring(0, ((MediaItem) this.mediaItems.get(i)).getPath().lastIndexOf("/")));
                Log.e("Orin", " mAllDirectories name = " + ((MediaItem) this.mediaItems.get(i)).getBucketName());
                this.folders.add(folderItem);

            }

        }
    }

    /**
     * Queries the Files table on the external volume, filtered to images, highest _ID first;
     * orientation is requested but readPhotoCursor never reads it.
     */
    private Cursor queryPhotos() {
        final String[] projections = new String[]{
                "_id",
                "bucket_id",
                "bucket_display_name",
                "_data",
                "datetaken",
                "orientation"
        };
        Uri mediaUri = MediaStore.Files.getContentUri("external");


        String selection = "media_type=" + MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE;
        return new MediaQuery(this, mediaUri, projections, selection, null, MediaStore.Files.FileColumns._ID + " DESC").loadCursor();
    }

    private Cursor queryVideos() {
        final String[] projections = new String[]{
                "_id",
                "bucket_id",
                "bucket_display_name",
                "_data",
                "datetaken"
        };
        Uri mediaUri = MediaStore.Files.getContentUri("external");


        // Same query shape as queryPhotos, filtered to the video media type.
        String selection = "media_type=" + MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;
        return new MediaQuery(this, mediaUri, projections, selection, null, MediaStore.Files.FileColumns._ID + " DESC").loadCursor();
    }


    /**
     * Runs on the main thread after a load; the adapter is created only once, so a later call
     * reattaches the same adapter and list.
     */
    private void showFolderList() {
        if (this.progressBar != null) {
            this.progressBar.setVisibility(View.GONE);
        }


        if (this.folderAdapter == null) {
            // folders is null when the query failed, so the log guards the size call.
            Log.e("Orin", "mAllDirectories =  " + (this.folders == null ? 0 : this.folders.size()));
            this.folderAdapter = new FolderAdapter(this.context, this.selectionState, this.folders);
        }
        if (this.listView != null) {
            this.listView.setAdapter(this.folderAdapter);
        }


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When the child activity succeeds, this folder list finishes too.
        if (resultCode == RESULT_OK) {
            finish();
        }
    }

    /**
     * At selection levels 1 to 3, back ends the action mode if one is open, or else steps the
     * selection down through clearSelection; only at any other level does the activity close.
     */
    @Override
    public void onBackPressed() {
        switch (this.selectionState.getCount()) {
            case 1:
            case 2:
            case 3:
                if (this.actionMode != null) {
                    this.actionMode.finish();
                    return;
                } else {
                    clearSelection();
                    return;
                }
            default:
                super.onBackPressed();
                return;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_gallery_folder);
        this.context = this;
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(ContextCompat.getColor(context, R.color.white));
        toolbar.setNavigationIcon(R.drawable.ic_ab_back);
        setSupportActionBar(toolbar);
        this.actionBar = getSupportActionBar();
        this.listView = (ListView) findViewById(R.id.filemanager_all_listview);
        this.progressBar = (ProgressBar) findViewById(R.id.processingView);
        if (this.progressBar != null) {
            this.progressBar.setVisibility(View.VISIBLE);
        }
        Intent intent = getIntent();
        this.folderId = intent.getLongExtra("vault.FOLDER_ID", -1);
        // Without a mode extra the fallback is MODE_PHOTO (0), so the screen lists photos.
        this.mode = intent.getIntExtra("vault.MODE", MODE_PHOTO);
        // Must come after the toolbar, action bar and list are found, since setupViews sets the
        // title and the list click listener.
        setupViews();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // shutdown lets a running load finish but accepts no new one; the read loops stop once
        // mediaItems goes null below.
        executor.shutdown();
        // folders is still null if the load never finished; the exception is caught so the rest of
        // the cleanup still runs.
        try {
            for (int i = 0; i < this.folders.size(); i++) {

                AppImageLoader.evict("file:///" + ((FolderItem) this.folders.get(i)).getThumbPath());

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        Runtime.getRuntime().gc();
        if (this.selectionState != null) {
            this.selectionState = null;
        }
        if (this.selectedFolder != null) {
            this.selectedFolder = null;
        }

        // Clearing and then dropping this list is what ends a load still running on the executor.
        if (this.mediaItems != null) {
            this.mediaItems.clear();
            this.mediaItems = null;
        }
        if (this.folders != null) {
            this.folders.clear();
            this.folders = null;
        }
        if (this.selectedItems != null) {
            this.selectedItems.clear();
            this.selectedItems = null;
        }
        if (this.selectionState != null) {
            this.selectionState = null;
        }
        if (this.folderAdapter != null) {
            this.folderAdapter = null;
        }
        if (this.actionMode != null) {
            this.actionMode = null;
        }
        if (this.emptyView != null) {
            this.emptyView = null;
        }
        if (this.listView != null) {
            this.listView = null;
        }
        if (this.selectedFolder != null) {
            this.selectedFolder = null;
        }
        if (this.emptyText != null) {
            this.emptyText = null;
        }
        if (this.toolbar != null) {
            this.toolbar = null;
        }
        if (this.actionBar != null) {
            this.actionBar = null;
        }
        if (this.actionMode != null) {
            this.actionMode = null;
        }
    }




    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // The toolbar's up arrow acts like the back key, so it also steps the selection down
            // before leaving; the superclass result is still returned.
            case android.R.id.home:
                onBackPressed();
                break;
        }

        return super.onOptionsItemSelected(item);
    }
}
