/*
 * Shows the background choices in a grid. Each tap records its position and opens
 * BackgroundOpacityDialog; for cell 0 a gallery pick comes first. The picked image is copied to a
 * private temp file before the dialog opens. When the dialog reports success, the activity stores
 * the value for the colour cells, moves the grid mark and sets RESULT_OK so the caller knows the
 * background changed.
 */
package com.calvenix.applock.ui.themes.changebackground;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.calvenix.applock.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import app.prefs.AppUtils;
import app.prefs.PreferenceStore;
import ui.background.BackgroundOpacityDialog;
import ui.background.BackgroundGridAdapter;

/**
 * The lock background chooser: gallery image, system wallpaper, transparent, blur and the flat
 * colours; each choice goes through BackgroundOpacityDialog for its darkness.
 */
public class ChangeBackgroundActivity extends AppCompatActivity
		implements AdapterView.OnItemClickListener, BackgroundOpacityDialog.OnBackgroundAppliedListener {

	static final int REQUEST_PICK_IMAGE = 1;

	private BackgroundGridAdapter adapter;
	private PreferenceStore prefs;
	/**
	 * Position of the last tapped cell; it must still hold that position when onApplied runs
	 * later, because onApplied uses it to choose what to store and which cell to mark.
	 */
	private int chosen;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_background);
		setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		prefs = new PreferenceStore(this);
		GridView gridView = (GridView) findViewById(R.id.gridView);
		gridView.setNumColumns(getResources().getInteger(R.integer.grid_rows));
		adapter = new BackgroundGridAdapter(this, gridView);
		// -1 (a downloaded theme's background) marks no cell.
		adapter.setSelectedPosition(prefs.getInt(R.string.pref_key_bg_selected, -1));
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		chosen = position;
		// Cell 0 is the gallery entry, so its dialog opens only after an image comes back in
		// onActivityResult.
		if (position == 0) {
			Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
			startActivityForResult(pick, REQUEST_PICK_IMAGE);
		} else {
			showOpacityDialog(null);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick, or one with no Uri, opens no dialog, so nothing is applied although
		// chosen is already 0.
		if (requestCode == REQUEST_PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
			// The dialog previews the temp copy and saves from the Uri itself.
			try (InputStream in = getContentResolver().openInputStream(data.getData());
				 OutputStream out = new FileOutputStream(new File(getFilesDir(), "bg_saved_customize_image_temp"))) {
				AppUtils.copyStream(in, out);
			} catch (Exception e) {
				// A failed copy is only logged; the dialog still opens with the picked Uri.
				e.printStackTrace();
			}
			showOpacityDialog(data.getData());
		}
	}

	private void showOpacityDialog(Uri imageUri) {
		BackgroundOpacityDialog dialog = BackgroundOpacityDialog.newInstance(imageUri, chosen);
		dialog.setListener(this);
		dialog.show(getSupportFragmentManager(), "background_opacity");
	}

	@Override
	public void onApplied() {
		// The dialog stores the background itself only for gallery, wallpaper and transparent.
		if (chosen >= 3) {
			// The values array is indexed by grid position, so chosen 4 stores getValues()[4].
			prefs.put(R.string.pref_key_background, adapter.getValues()[chosen]).apply();
		}
		adapter.setSelectedPosition(chosen);
		adapter.notifyDataSetChanged();
		// RESULT_OK stays set once any background is applied, and it is what the caller receives
		// when this activity finishes.
		setResult(RESULT_OK);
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
