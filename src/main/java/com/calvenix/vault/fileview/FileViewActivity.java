/*
 * Opens one vault file chosen by a folder id and a position taken from the Intent. The position
 * indexes the rows of VaultDatabase.queryFiles, which are read once in onCreate into a VaultFile.
 * The title, the name label and, for images and videos, the full-size image all come from that
 * object. The detail menu item passes the same object to FileDetailDialog.
 */
package com.calvenix.vault.fileview;

import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.calvenix.applock.R;

import app.media.VaultFile;
import app.prefs.AppImageLoader;
import database.VaultDatabase;
import fileio.FileIoUtils;
import files.MediaUtils;

/** Shows one hidden file of a vault folder (by its position in the folder) and its details. */
public class FileViewActivity extends AppCompatActivity {

    /**
     * Filled in onCreate and kept for the detail dialog; it stays null when the position has no
     * row.
     */
    private VaultFile file;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_view);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_ab_back);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Missing extras fall back to folder -1 and position 0.
        long folderId = getIntent().getLongExtra("vault.FOLDER_ID", -1);
        int position = getIntent().getIntExtra("vault.FILE_POSITION", 0);
        // try-with-resources closes the cursor once the fields are copied out; everything later
        // uses only the VaultFile.
        try (Cursor cursor = new VaultDatabase(this).queryFiles(folderId)) {
            // A position past the end, such as 5 in a folder of 3 files, ends the screen here, and
            // the return keeps the code below from using a null file.
            if (!cursor.moveToPosition(position)) {
                finish();
                return;
            }
            file = new VaultFile();
            // Every column is looked up by name, matching the files table that VaultDatabase
            // creates.
            file.setVaultId(cursor.getLong(cursor.getColumnIndex("_id")));
            file.setName(cursor.getString(cursor.getColumnIndex("name")));
            file.setFolderId(cursor.getLong(cursor.getColumnIndex("folder_id")));
            file.setOriginalName(cursor.getString(cursor.getColumnIndex("org_name")));
            file.setMimeType(cursor.getString(cursor.getColumnIndex("type")));
            file.setVaultPath(cursor.getString(cursor.getColumnIndex("path")));
            file.setThumbPath(cursor.getString(cursor.getColumnIndex("thumb_path")));
            file.setSourcePath(cursor.getString(cursor.getColumnIndex("org_path")));
            file.setCreateDate(cursor.getLong(cursor.getColumnIndex("create_date_utc")));
            file.setAddedDate(cursor.getLong(cursor.getColumnIndex("added_date_utc")));
            file.setResolution(cursor.getString(cursor.getColumnIndex("resolution")));
            file.setSize(cursor.getLong(cursor.getColumnIndex("size")));
        }
        // Set after the cursor block, once the action bar from setSupportActionBar exists and the
        // file is known.
        getSupportActionBar().setTitle(file.getOriginalName());
        ((TextView) findViewById(R.id.txtName)).setText(file.getOriginalName());
        // Other types show only the name, and no image is loaded.
        if (MediaUtils.isImage(file.getMimeType()) || MediaUtils.isVideo(file.getMimeType())) {
            AppImageLoader.display(AppImageLoader.FULL, "file:///" + FileIoUtils.resolve(file.getVaultRelativePath()),
                    (ImageView) findViewById(R.id.imgView), null);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_file_view, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        // Opens the dialog over this screen with the file read in onCreate.
        if (item.getItemId() == R.id.action_detail) {
            new FileDetailDialog(this, file).show();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
