/*
 * Downloads a JSON array of theme entries on a background task, fills the grid adapter with it and
 * hides the spinner; a failed download shows the empty text instead. onResume reads the applied
 * theme index from preferences each time the screen comes back, so the grid mark follows whatever
 * ThemePreviewActivity saved. A tap hands the tapped ThemeItem and its grid position to
 * ThemePreviewActivity.
 */
package com.calvenix.applock.ui.themes;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.calvenix.applock.R;
import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

import app.prefs.AppUtils;
import app.prefs.PreferenceStore;
import model.ThemeItem;
import theme.ThemeGridAdapter;

/**
 * The list of downloadable lock themes, fetched from the theme server's catalogue (the base URL is
 * the system property theme.base.url, else R.string.theme_server_url); a tap opens
 * ThemePreviewActivity, which downloads and applies the theme.
 */
public class ThemesActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {

	private ThemeGridAdapter adapter;
	private ProgressBar progressBar;
	private TextView emptyText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_themes);
		setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		GridView gridView = (GridView) findViewById(R.id.gridView);
		gridView.setNumColumns(getResources().getInteger(R.integer.grid_rows));
		adapter = new ThemeGridAdapter(this, gridView, false, 0);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		emptyText = (TextView) findViewById(R.id.txtEmpty);

		// The path is appended directly, so the base must end with a slash: base "X/" gives
		// "X/themes/themes.json".
		AppUtils.executeInParallel(new LoadThemesTask(this),
				new String[]{System.getProperty("theme.base.url", getString(R.string.theme_server_url)) + "themes/themes.json"});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// ThemePreviewActivity stores the applied theme's index; the grid marks it.
		String selected = new PreferenceStore(this).getString(R.string.pref_key_theme_selected);
		// The stored value is a decimal string, so "2" marks the third cell; with nothing stored,
		// -1 marks no cell.
		adapter.setSelectedIndex(selected == null ? -1 : Integer.parseInt(selected));
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, ThemePreviewActivity.class);
		intent.putExtra("Theme", (ThemeItem) adapter.getItems().get(position));
		// The position is the index into the adapter's list, the same kind of index onResume reads
		// back as the applied theme.
		intent.putExtra("selectedItem", position);
		startActivity(intent);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private static class LoadThemesTask extends AsyncTask<String, Void, List<ThemeItem>> {

		/**
		 * A weak reference lets a closed or recreated activity be collected while the download
		 * runs; onPostExecute then finds null and does nothing.
		 */
		private final WeakReference<ThemesActivity> activityRef;

		LoadThemesTask(ThemesActivity activity) {
			activityRef = new WeakReference<>(activity);
		}

		@Override
		protected List<ThemeItem> doInBackground(String... urls) {
			try (Reader reader = new InputStreamReader(new URL(urls[0]).openStream(), "UTF-8")) {
				// Gson maps the top-level JSON array to ThemeItem[], and Arrays.asList wraps that
				// array in a fixed-size list.
				return Arrays.asList(new Gson().fromJson(reader, ThemeItem[].class));
			} catch (Exception e) {
				e.printStackTrace();
				// Any failure, whether network, I/O or parsing, returns null, which onPostExecute
				// shows as the empty text.
				return null;
			}
		}

		@Override
		protected void onPostExecute(List<ThemeItem> themes) {
			ThemesActivity activity = activityRef.get();
			if (activity == null || activity.isFinishing()) return;
			activity.progressBar.setVisibility(View.GONE);
			activity.emptyText.setVisibility(themes == null ? View.VISIBLE : View.GONE);
			activity.adapter.setItems(themes);
			activity.adapter.notifyDataSetChanged();
		}
	}
}
