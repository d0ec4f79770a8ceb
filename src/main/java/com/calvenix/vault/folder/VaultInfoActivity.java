/*
 * Counts the vault's type-1 folders and the file rows in each, then fills one text with those two
 * counts and the vault directory path on external storage.
 */
package com.calvenix.vault.folder;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.calvenix.applock.R;

import java.io.File;

import app.media.VaultFile;
import database.VaultDatabase;

/** About the vault: where hidden files are kept and how many folders and files it holds. */
public class VaultInfoActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vault_info);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_ab_back);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        VaultDatabase database = new VaultDatabase(this);
        int folders = 0, files = 0;
        // The outer cursor walks the folders. For each one, a second queryFiles cursor supplies
        // its row count and is closed before the next folder. Two folders holding 3 and 4 files
        // give folders 2 and files 7.
        try (Cursor c = database.getFolders(1)) {
            while (c.moveToNext()) {
                folders++;
                try (Cursor f = database.queryFiles(c.getLong(c.getColumnIndex("_id")))) {
                    files += f.getCount();
                }
            }
        }
        // Built from the external storage root plus VAULT_DIR, the same root that
        // FileIoUtils.resolve uses for vault paths.
        String dir = new File(Environment.getExternalStorageDirectory(), VaultFile.VAULT_DIR).getPath();
        ((TextView) findViewById(R.id.txt_info)).setText(getString(R.string.vault_info_text, folders, files, dir));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
