/*
 * Lists the device's photos or videos from one media bucket and lets the user pick some to import
 * into a vault folder. onCreate reads the target folder, source bucket, title and mode from the
 * intent, builds the grid and calls setupView, which queries MediaStore and reads the rows into
 * allItems on a single background thread. The result is posted back to the main thread, where
 * updateAdapter filters allItems down to the bucket's items in selectedItems and shows them. Taps
 * toggle selection under a contextual action bar, and the import button hands the picked items to
 * the importer. onDestroy nulls the shared lists, which ends a load still running.
 */
package com.calvenix.vault.mygallery;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calvenix.applock.R;

import app.prefs.Counter;
import app.prefs.AppImageLoader;
import data.MediaQuery;
import database.VaultDatabase;
import app.hide.FileHider;
import app.media.VaultFile;
import model.FolderItem;
import model.MediaItem;
import decoration.GridSpacingDecoration;
import files.MediaUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MyGalleryFileActivity extends AppCompatActivity {
    /** All file items list */
    private ArrayList<MediaItem> allItems = null;
    /** All items list in the shown folder */
    private ArrayList<MediaItem> selectedItems = null;
    /** Selection state counter. 3 is multi selection mode. 1 is no selection */
    private Counter selectionState = null;
    private RecyclerView recyclerView = null;
    private Toolbar toolbar;
    private androidx.appcompat.app.ActionBar actionBar;
    private FolderItem mediaBucket = null;
    private TextView emptyView = null;
    private Button importButton = null;
    private MyGalleryFileAdapter adapter = null;
    private ActionMode actionMode;
    private VaultDatabase database;
    private FileHider importer;
    private Context context;
    private Cursor cursor;
    /**
     * Vault folder that imported files are assigned to, from the vault.FOLDER_ID extra; -1 when
     * the extra is absent.
     */
    private long folderId = -1;
    /**
     * MediaStore bucket whose items are shown, from vault.PARENT_ID; while it stays -1,
     * updateAdapter skips the filtering step and selectedItems is not filled.
     */
    private long parentId = -1;
    private String parentName = null;
    /**
     * Chooses between the photo and video query and row reader; defaults to photos when the intent
     * carries no vault.MODE.
     */
    private int mode = MyGalleryFolderActivity.MODE_PHOTO;

    /** Progress bar. Visible when loading content */
    private ProgressBar progressBar;


    /**
     * Checks the path on disk, because the grid is built from MediaStore rows rather than from a
     * scan of the files.
     */
    private boolean fileExists(String fileName) {
        File file = new File(fileName);
        return file.exists();
    }

    /**
     * Clears the flag on every loaded item across all buckets, not only the shown ones, then
     * redraws the menu and the whole grid.
     */
    private void deselectAll() {
        for (int i = 0; i < allItems.size(); i++) {
            allItems.get(i).setSelected(false);
        }
        supportInvalidateOptionsMenu();
        adapter.notifyDataSetChanged();
    }

    /**
     * Counts flagged items in the shown folder only; outside multi-selection mode it returns 0
     * without looking at the flags, which also keeps the import button disabled.
     */
    private int countSelected() {
        int count = 0;
        if (selectionState.getCount() == 3) {
            for (int i = 0; i < selectedItems.size(); i++) {
                if (selectedItems.get(i).isSelected()) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * One worker thread, so photo and video loads never run at once; the handler posts results
     * back to the main thread, where views may be touched.
     */
    ExecutorService executor = Executors.newSingleThreadExecutor();
    Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Called once from onCreate. The cursor query runs here on the main thread; only the row
     * reading moves to the executor, and only while allItems is still null.
     */
    private void setupView() {
        /*-----Setup selection state-----*/
        if (selectionState == null) {
            selectionState = new Counter();
            selectionState.setCount(1);
        }

        /*-----Load data from query-----*/
        try {
            if (mode == MyGalleryFolderActivity.MODE_PHOTO)
                cursor = queryPhotos();
            else
                cursor = queryVideos();

        } catch (Exception e) {
            e.printStackTrace();
        }
        if (allItems == null) {

            allItems = new ArrayList<MediaItem>();
            if (mode == MyGalleryFolderActivity.MODE_PHOTO)
                executor.execute(() -> loadPhotos());
            else
                executor.execute(() -> loadVideos());

        }
        /*-----Setup import button-----*/
        importButton = (Button) findViewById(R.id.btnImport);
        // Every flagged item of the shown folder becomes a VaultFile assigned to folderId and is
        // queued on the importer, then hideAll is asked to process the queue; the completion
        // listener set in onCreate returns RESULT_OK and closes the screen.
        importButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guards against an empty pick; the button is normally disabled in that case, see
                // updateImportButton.
                if (countSelected() == 0) {
                    Toast.makeText(context, "Please choose at least one file.", Toast.LENGTH_LONG).show();
                    return;
                }
                if (selectedItems.size() == 0) { return; }
                for (int i = 0; i < selectedItems.size(); i++) {
                    if (selectedItems.get(i).isSelected()) {
                        MediaItem mediaItem = selectedItems.get(i);

                        VaultFile item = new VaultFile(mediaItem.getTitle(),
                                folderId, mediaItem.getDateAdded(), mediaItem.getMimeType(),
                                mediaItem.getPath(), mediaItem.getResolution(),
                                mediaItem.getSize(), 1,
                                0);
                        importer.addItem(item);

                    }
                }
                // An exception from hideAll is only logged, and the screen stays open.
                try {
                    importer.hideAll();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Starts disabled, because the selection state is 1 here and countSelected gives 0.
        updateImportButton();

    }

    /** Notify when a folder has completed loading */
    private void onPhotosLoaded() {
        updateAdapter();
    }

    /**
     * Runs on the executor thread; the post hands control back to the main thread once the rows
     * are read.
     */
    private void loadPhotos() {
        readPhotoRows();
        handler.post(() -> onPhotosLoaded());
    }

    private void onVideosLoaded() {
        updateAdapter();
    }

    private void loadVideos() {
        readVideoRows();
        handler.post(() -> onVideosLoaded());
    }

    /**
     * Reads each cursor row into a MediaItem and appends it to allItems, then closes the cursor.
     * The album name is the parent directory of the path: /storage/DCIM/Camera/a.jpg is cut to
     * /storage/DCIM/Camera and then to Camera.
     */
    private void readPhotoRows() {
        cursor.moveToFirst();
        for (int i = 0; i < cursor.getCount(); i++) {
            MediaItem mediaItem = new MediaItem();
            mediaItem.setId(cursor.getLong(cursor.getColumnIndex(MediaStore.Files.FileColumns._ID)));
            String title = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.TITLE));
            mediaItem.setTitle(title);
            String mimeType = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.MIME_TYPE));
            mediaItem.setMimeType(mimeType);
            String path = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA));
            mediaItem.setPath(path);
            /*-----If width or height is missing, read the bounds from the file-----*/
            int width = (int) cursor.getLong(cursor.getColumnIndex(MediaStore.Files.FileColumns.WIDTH));
            int height = (int) cursor.getLong(cursor.getColumnIndex(MediaStore.Files.FileColumns.HEIGHT));
            // inJustDecodeBounds makes decodeFile read only the image header and fill outWidth and
            // outHeight without allocating pixels, so a missing size in the index costs one small
            // read.
            if (width == 0 || height == 0) {
                try {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(path, options);
                    width = options.outWidth;
                    height = options.outHeight;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            mediaItem.setResolution(MediaUtils.formatResolution(width, height));
            long size = cursor.getLong(cursor.getColumnIndex(MediaStore.Files.FileColumns.SIZE));
            // A zero size in the index is replaced by the length on disk; File.length gives 0 for
            // a missing file, so the size can still end up 0.
            if (size == 0) {
                File file = new File(path);
                size = file.length();
            }
            mediaItem.setSize(size);
            mediaItem.setOriginalPath(cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA)));
            String tmpAlbumName = mediaItem.getPath();
            tmpAlbumName = tmpAlbumName.substring(0, tmpAlbumName.lastIndexOf("/"));
            tmpAlbumName = tmpAlbumName.substring(tmpAlbumName.lastIndexOf("/") + 1);
            mediaItem.setAlbumName(tmpAlbumName);
            // This bucket id is what selectItemsInFolder compares against parentId; the local
            // shadows the folderId field, which is the import target.
            int folderId = cursor.getInt(cursor.getColumnIndex(MediaStore.Files.FileColumns.BUCKET_ID));
            mediaItem.setFolderId(folderId);
            // onDestroy drops the list; read once, so a screen left meanwhile ends the load.
            ArrayList<MediaItem> items = allItems;
            if (items == null) break;
            items.add(mediaItem);
            cursor.moveToNext();
        }
        cursor.close();
    }


    /**
     * Same walk as readPhotoRows for the video query's rows, including the size fallback and the
     * album-name cut.
     */
    private void readVideoRows() {
        cursor.moveToFirst();
        for (int i = 0; i < cursor.getCount(); i++) {
            MediaItem mediaItem = new MediaItem();
            mediaItem.setId(cursor.getLong(cursor.getColumnIndex(MediaStore.Files.FileColumns._ID)));
            mediaItem.setTitle(cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.TITLE)));
            mediaItem.setMimeType(cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.MIME_TYPE)));
            String path = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA));
            mediaItem.setPath(path);
            // Unlike readPhotoRows, missing dimensions are passed on as 0 without reading the
            // file.
            int width = (int) cursor.getLong(cursor.getColumnIndex(MediaStore.Files.FileColumns.WIDTH));
            int height = (int) cursor.getLong(cursor.getColumnIndex(MediaStore.Files.FileColumns.HEIGHT));
            mediaItem.setResolution(MediaUtils.formatResolution(width, height));
            long size = cursor.getLong(cursor.getColumnIndex(MediaStore.Files.FileColumns.SIZE));
            if (size == 0) {
                File file = new File(path);
                size = file.length();
            }
            mediaItem.setSize(size);
            mediaItem.setOriginalPath(cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA)));
            String tmpAlbumName = mediaItem.getPath();
            tmpAlbumName = tmpAlbumName.substring(0, tmpAlbumName.lastIndexOf("/"));
            tmpAlbumName = tmpAlbumName.substring(tmpAlbumName.lastIndexOf("/") + 1);
            mediaItem.setAlbumName(tmpAlbumName);

            int folderId = cursor.getInt(cursor.getColumnIndex(MediaStore.Files.FileColumns.BUCKET_ID));
            mediaItem.setFolderId(folderId);
            // onDestroy drops the list; read once, so a screen left meanwhile ends the load.
            ArrayList<MediaItem> items = allItems;
            if (items == null) break;
            items.add(mediaItem);
            cursor.moveToNext();
        }
        cursor.close();
    }

    /**
     * Images from the external files table, newest _ID first; the row readers look columns up by
     * name, so the projection must keep every column they read.
     */
    private Cursor queryPhotos() {
        String selection = MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE;
        String[] projection = {
                MediaStore.Files.FileColumns._ID,
                MediaStore.Files.FileColumns.BUCKET_ID,
                MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME,
                MediaStore.Files.FileColumns.TITLE,
                MediaStore.Files.FileColumns.DATA,
                MediaStore.Files.FileColumns.MIME_TYPE,
                MediaStore.Files.FileColumns.DATE_TAKEN,
                MediaStore.Files.FileColumns.WIDTH,
                MediaStore.Files.FileColumns.HEIGHT,
                MediaStore.Files.FileColumns.SIZE,
                MediaStore.Files.FileColumns.ORIENTATION,
        };
        Uri mediaUri = MediaStore.Files.getContentUri("external");
        MediaQuery query = new MediaQuery(this, mediaUri, projection, selection, null, MediaStore.Files.FileColumns._ID + " DESC");
        return query.loadCursor();
    }

    /**
     * Same query restricted to videos; this projection has no ORIENTATION column.
     */
    private Cursor queryVideos() {
        String selection = MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;
        String[] projection = {
                MediaStore.Files.FileColumns._ID,
                MediaStore.Files.FileColumns.BUCKET_ID,
                MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME,
                MediaStore.Files.FileColumns.TITLE,
                MediaStore.Files.FileColumns.DATA,
                MediaStore.Files.FileColumns.MIME_TYPE,
                MediaStore.Files.FileColumns.DATE_TAKEN,
                MediaStore.Files.FileColumns.WIDTH,
                MediaStore.Files.FileColumns.HEIGHT,
                MediaStore.Files.FileColumns.SIZE,
        };
        Uri mediaUri = MediaStore.Files.getContentUri("external");
        MediaQuery query = new MediaQuery(this, mediaUri, projection, selection, null, MediaStore.Files.FileColumns._ID + " DESC");
        return query.loadCursor();
    }


    /**
     * Runs on the main thread after a load. It creates the adapter once, fills selectedItems with
     * the bucket's items and attaches the adapter to the grid.
     */
    private void updateAdapter() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        // Nothing to show once onDestroy has dropped the views and lists.
        if (recyclerView == null) {
            return;
        }
        if (adapter == null) {
            adapter = new MyGalleryFileAdapter(context, selectionState, null,
                    recyclerView, itemClickListener);
        }
        if (parentId != -1) {
            selectItemsInFolder(parentId);
        }
        recyclerView.setAdapter(adapter);
    }

    private void updateImportButton() {
        importButton.setEnabled(countSelected() > 0);
    }

    /**
     * Click event listener.
     * Startup event listener for when user clicked on a media item.
     * Select the item if no selection mode, or select/deselect item when multi-selection mode
     */
    MyGalleryFileAdapter.ItemClickListener itemClickListener = new MyGalleryFileAdapter.ItemClickListener() {
        @Override
        public void onItemClick(int position) {

            // State 1 means nothing picked yet and 3 means multi-selection under the action bar;
            // any other value matches no case and only refreshes the button.
            switch (selectionState.getCount()) {
                case 1:
                    // In state 1, a tap on a missing file shows a toast and keeps state 1;
                    // otherwise it picks the item, opens the action bar and switches to state 3,
                    // so the first tap gives a title of 1.
                    String path = selectedItems.get(position).getPath();

                    if (!fileExists(path)) {
                        Toast.makeText(context, "File not exist", Toast.LENGTH_LONG).show();
                        break;
                    }
                    /*-----Toggle selected state-----*/
                    selectedItems.get(position).setSelected(!selectedItems.get(position).isSelected());
                    actionMode = startSupportActionMode(new ActionModeCallback());
                    selectionState.setCount(3);
                    actionMode.setTitle(String.valueOf(countSelected()));
                    adapter.notifyItemChanged(position);
                    break;
                // In state 3 a tap toggles the item; unticking the last one leaves the bar open
                // with title 0 and disables import.
                case 3:
                    /*-----Toggle selected state-----*/
                    selectedItems.get(position).setSelected(!selectedItems.get(position).isSelected());
                    /*-----Update count when there is multi-selection-----*/
                    adapter.setItems(selectedItems);
                    adapter.notifyItemChanged(position);
                    int count = countSelected();
                    if (actionMode != null) {
                        actionMode.setTitle(String.valueOf(count));
                    }
                    break;
            }
            updateImportButton();
        }

        // Long presses are consumed and have no effect.
        @Override
        public boolean onItemLongClick(int position) {
            return true;
        }
    };

    /**
     * Drives the contextual bar. Its menu offers select-all, and closing the bar by any route
     * resets the screen to state 1 with nothing picked.
     */
    private class ActionModeCallback implements ActionMode.Callback {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(R.menu.menu_my_gallery_action_mode, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false tells the framework the menu was not changed.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {
                case R.id.action_select_all:
                    // After the adapter marks the items, the title and the button are recounted
                    // from selectedItems.
                    adapter.selectAll(true);
                    if (actionMode != null) {
                        actionMode.setTitle(String.valueOf(countSelected()));
                    }
                    updateImportButton();
                    return true;
            }

            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            selectionState.setCount(1);
            deselectAll();
            actionMode = null;
            updateImportButton();
        }
    }

    public void clearSelectedItems() {
        if (selectedItems == null) { return; }
        selectedItems.clear();
    }

    /**
     * Collect the media items of the given folder for display.
     */
    public void selectItemsInFolder(long folderId) {
        if (selectedItems == null) {
            selectedItems = new ArrayList<MediaItem>();
        } else {
            clearSelectedItems();
        }
        for (int i = 0; i < allItems.size(); i++) {
            if (allItems.get(i).getFolderId() == folderId) {
                selectedItems.add(allItems.get(i));
            }
        }
        adapter.setItems(selectedItems);
    }

    @Override
    public void onBackPressed() {
        // In multi-selection mode, back ends the action bar, which resets the selection, instead
        // of leaving the screen.
        if (selectionState.getCount() != 3) {
            super.onBackPressed();
        } else {
            if (actionMode != null) {
                actionMode.finish();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (recyclerView != null) {
            // The span count comes from a resource, so a rotation can change the number of grid
            // columns.
            recyclerView.setLayoutManager(new GridLayoutManager(context,
                    getResources().getInteger(R.integer.grid_rows_image)));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_gallery_file);
        this.context = this;
        database = new VaultDatabase(context);
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(androidx.core.content.ContextCompat.getColor(context, R.color.white));
        toolbar.setNavigationIcon(R.drawable.ic_ab_back);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        Intent intent = getIntent();
        // Extras missing from the intent give -1 ids, a null title and photo mode.
        this.folderId = intent.getLongExtra("vault.FOLDER_ID", -1);
        parentId = intent.getLongExtra("vault.PARENT_ID", -1);
        parentName = intent.getStringExtra("vault.PARENT_NAME");
        mode = intent.getIntExtra("vault.MODE", MyGalleryFolderActivity.MODE_PHOTO);
        if (parentName != null) {
            actionBar.setTitle(parentName);
        }
        progressBar = (ProgressBar) findViewById(R.id.processingView);
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }

        recyclerView = (RecyclerView) findViewById(R.id.grdImage);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new GridLayoutManager(context,
                getResources().getInteger(R.integer.grid_rows_image)));
        GridSpacingDecoration decoration =
                new GridSpacingDecoration(context, R.dimen.item_offset_image);
        recyclerView.addItemDecoration(decoration);
        Log.d("Tamsin", "parent_id code = " + parentId);
        // The importer writes through database; its completion listener ends this screen with
        // RESULT_OK and an empty result intent.
        importer = new FileHider(context, database);
        importer.setCompletionListener(new FileHider.CompletionListener() {
            @Override
            public void onDone() {
                Intent returnIntent = new Intent();
                setResult(Activity.RESULT_OK,returnIntent);
                MyGalleryFileActivity.this.finish();
            }
        });
        // Runs after the views and the importer exist, because setupView wires the import button
        // and the load later reaches recyclerView.
        setupView();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // shutdown stops new tasks but lets a running load finish; that load sees allItems become
        // null below and stops adding rows.
        executor.shutdown();
        try {
            for (int i = 0; i < allItems.size(); i++) {
                AppImageLoader.evict("file:///"+allItems.get(i).getPath());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Runtime.getRuntime().gc();
        if (selectionState != null) {
            selectionState = null;
        }
        if (recyclerView != null) {
            recyclerView = null;
        }
        if (mediaBucket != null) {
            mediaBucket = null;
        }
        if (database != null) {
            database = null;
        }
        if (allItems != null) {
            allItems.clear();
            allItems = null;
        }
        if (selectedItems != null) {
            selectedItems.clear();
            selectedItems = null;
        }
        if (selectionState != null) {
            selectionState = null;
        }
        if (adapter != null) {
            adapter = null;
        }
        if (actionMode != null) {
            actionMode = null;
        }
        if (importButton != null) {
            importButton = null;
        }

        if (emptyView != null) {
            emptyView = null;
        }
        if (toolbar != null) {
            toolbar = null;
        }
        if (actionMode != null) {
            actionMode = null;
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar arrow is routed through onBackPressed, so in multi-selection mode it also
        // only closes the action bar.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }


}
