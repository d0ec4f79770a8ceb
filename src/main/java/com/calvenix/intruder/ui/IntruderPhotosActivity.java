/*
 * Lists the .jpg files of the intruder folder into a grid adapter, and keeps the delete button
 * visible only while at least one photo is checked. The Counter is shared with the adapter as
 * selection state: the tap and back handlers act only while its count is 3. This activity never
 * sets it to 3 itself. After a delete, the folder is listed again and the fresh list goes to the
 * adapter.
 */
package com.calvenix.intruder.ui;

import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.appcompat.app.AppCompatActivity;

import app.prefs.Counter;

import com.calvenix.applock.R;
import com.calvenix.intruder.storage.IntruderStorage;

import java.io.File;
import java.io.FilenameFilter;

import intruder.IntruderPhotoAdapter;

/**
 * Grid of the intruder photos. A long press starts selection, taps then toggle photos, the delete
 * button removes the selected files and back leaves selection.
 */
public class IntruderPhotosActivity extends AppCompatActivity implements IntruderPhotoAdapter.PhotosListener {

    private IntruderPhotoAdapter adapter;
    private Counter selectionState;
    private View emptyView;
    private View deleteButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intruder_photos);
        emptyView = findViewById(R.id.txt_no_photos);
        deleteButton = findViewById(R.id.btn_delete);
        selectionState = new Counter();
        // The count starts at 1, outside the value 3 that the tap and back handlers check for.
        selectionState.setCount(1);

        GridView grid = findViewById(R.id.grid_photos);
        adapter = new IntruderPhotoAdapter(this, selectionState, listPhotos());
        adapter.setListener(this);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (selectionState.getCount() == 3) {
                    adapter.toggleSelection(position);
                    updateDeleteButton();
                }
            }
        });
        grid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // A long press toggles regardless of the count, so it is the only way here to
                // check the first photo.
                adapter.toggleSelection(position);
                updateDeleteButton();
                return true;
            }
        });
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteChecked();
            }
        });
        updateDeleteButton();
        adapter.refreshPhotos();
    }

    private File[] listPhotos() {
        File[] photos = IntruderStorage.getPhotoDirectory(this).listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                // Only names ending in .jpg pass, which matches what CameraCaptureService writes;
                // other files in the folder stay out of the grid.
                return name.endsWith(".jpg");
            }
        });
        // listFiles returns null when the folder does not exist yet, for example before the first
        // capture, so an empty array stands in.
        return photos != null ? photos : new File[0];
    }

    private void deleteChecked() {
        SparseBooleanArray checked = adapter.getCheckedItems();
        // Positions are turned into files before clearSelection and setPhotos run, since those
        // change what the positions refer to; a file that fails to delete reappears after the
        // relist.
        for (int i = 0; i < checked.size(); i++) {
            ((File) adapter.getItem(checked.keyAt(i))).delete();
        }
        adapter.clearSelection();
        adapter.setPhotos(listPhotos());
        adapter.refreshPhotos();
        updateDeleteButton();
    }

    private void updateDeleteButton() {
        deleteButton.setVisibility(adapter.getCheckedCount() > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onPhotosAvailabilityChanged(boolean available) {
        emptyView.setVisibility(available ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        // While the count is 3, back clears the checks instead of closing the screen.
        if (selectionState.getCount() == 3) {
            adapter.clearSelection();
            updateDeleteButton();
        } else {
            super.onBackPressed();
        }
    }
}
