/*
 * Grid adapter for choosing a lock background. Each cell shows a name from one string array and a
 * preview that applyBackgroundPreview draws from the cell's position, so the order of the names
 * array must match the numbered cases there. values is a parallel array that callers use to map a
 * chosen position to its stored value. getView sizes each cell from the GridView's current width
 * and the screen's aspect ratio, and it highlights the cell at selectedPosition.
 */
package ui.background;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.prefs.AppUtils;
import app.prefs.AppImageLoader;

import com.calvenix.applock.R;

import java.io.File;

public class BackgroundGridAdapter extends BaseAdapter {
	/**
	 * Static, so each new adapter replaces the inflater for all instances.
	 */
	private static LayoutInflater inflater = null;
	private final String[] names;
	private final String[] values;
	private Context context;
	private GridView gridView;
	private int spacing;
	/**
	 * Defaults to 0, so the first cell looks selected until a position is set. setSelectedPosition
	 * does not notify the grid, so a change shows only when the grid next binds its views.
	 */
	private int selectedPosition=0;

	public BackgroundGridAdapter(Context context, GridView gridView) {
		this.context = context;
		this.gridView = gridView;
		// Read once here; getView uses it for every cell's width.
		spacing  = context.getResources().getDimensionPixelSize(R.dimen.image_thumbnail_spacing);
		inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		names = this.context.getResources().getStringArray(R.array.pref_names_background_custom);
		values = this.context.getResources().getStringArray(R.array.pref_values_background_custom);
	}

	/**
	 * Returns the adapter's own array, so a caller that writes into it changes what the adapter
	 * holds.
	 */
	public String[] getValues() {
		return values;
	}

	/**
	 * Views are recycled, so earlier image content is cleared first. Negative positions fall back
	 * to 0. Position 2 and unlisted positions stay blank, but a background set earlier is not
	 * cleared.
	 */
	public void applyBackgroundPreview(final ImageView imgMain, final int position) {
		int background = position;
		if (background < 0)
			background = 0;

		imgMain.clearAnimation();
		AppUtils.showDrawableInView(imgMain, null);
		imgMain.setImageDrawable(null);

		// Position 0 previews a picture stored in internal files under the name in
		// pref_val_bg_gallery. If that file is missing, a placeholder is set as the view's
		// background instead of its image.
		if(background == 0) {
			File imageFile = new File(context.getFilesDir(), context.getResources().getString(R.string.pref_val_bg_gallery));
			if(!imageFile.exists())
				imgMain.setBackgroundResource(R.drawable.ic_gallery_empty);
			else
				AppImageLoader.display(AppImageLoader.CATEGORY, "file:///" + imageFile.getAbsolutePath(), imgMain, null);
		}

		// Position 1 shows the device wallpaper.
		if(background == 1)
			AppUtils.showDrawableInView(imgMain, AppUtils.getWallpaperDrawable(context));

		if(background == 3)
			imgMain.setImageResource(R.drawable.bg_blur);

		// Positions 4 to 10 are flat colours, set as the view's background rather than its image.
		if (background == 4) imgMain.setBackgroundColor(ContextCompat.getColor(context,R.color.flat_blue));

		if (background == 5) imgMain.setBackgroundColor(ContextCompat.getColor(context,R.color.flat_dark_blue));

		if (background == 6) imgMain.setBackgroundColor(ContextCompat.getColor(context,R.color.flat_green));

		if (background == 7) imgMain.setBackgroundColor(ContextCompat.getColor(context,R.color.flat_purple));

		if (background == 8) imgMain.setBackgroundColor(ContextCompat.getColor(context,R.color.flat_red));

		if (background == 9) imgMain.setBackgroundColor(ContextCompat.getColor(context,R.color.flat_turquoise));

		if (background == 10) imgMain.setBackgroundColor(ContextCompat.getColor(context,R.color.flat_orange));

	}

	public void setSelectedPosition(int selectedPosition) {
		this.selectedPosition = selectedPosition;
	}

	public int getCount() {
		return names.length;
	}

	/**
	 * Items carry no object or id here; callers work from positions and the values array.
	 */
	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		View vi = convertView;

		ViewHolder holder;

		if (vi == null) {
			vi = inflater.inflate(R.layout.item_theme, parent, false);
			holder = new ViewHolder();
			holder.rootView = (FrameLayout)vi.findViewById(R.id.root_view);
			holder.imageView = (ImageView) vi.findViewById(R.id.imgMain);
			holder.selectedView = (ImageView) vi.findViewById(R.id.imgSelected);
			holder.nameView = (TextView) vi.findViewById(R.id.txtName);
			vi.setTag(holder);
		} else {
			holder = (ViewHolder) vi.getTag();
		}

		// Cancels any animation left on a recycled view before the new preview is applied.
		holder.imageView.clearAnimation();

		// Cell width is the grid width minus the gaps, divided by grid_rows. For width 1000,
		// spacing 10 and grid_rows 3: (1000-40)/3 = 320.
		int cellWidth = (gridView.getWidth() - (spacing * (context.getResources().getInteger(R.integer.grid_rows) + 1))) / (context.getResources().getInteger(R.integer.grid_rows));

		// The display size comes from the hosting Activity, so the adapter must be built with an
		// Activity context or the cast below fails.
		DisplayMetrics metrics = new DisplayMetrics();

		((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(metrics);

		int displayHeight = metrics.heightPixels;
		int displayWidth = metrics.widthPixels;
		// The longer side is treated as height, so cells keep a portrait shape in either rotation.
		// For example, 320 wide on 1080x1920 gives 568 tall.
		if(displayWidth > displayHeight) {
			int swap = displayHeight;
			displayHeight = displayWidth;
			displayWidth = swap;
		}

		try {
			// Multiplying before dividing keeps integer precision: 320*1920/1080 = 568, while
			// 320*(1920/1080) would give 320.
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(cellWidth, cellWidth * displayHeight / displayWidth);
			holder.rootView.setLayoutParams(params);
		}catch (Exception e){
			e.printStackTrace();
		}

		// position stays below names.length because getCount returns that length.
		holder.nameView.setText(names[position]);

		applyBackgroundPreview(holder.imageView, position);

		// The selection look is reset first, because a recycled view may still show an earlier
		// selection.
		holder.rootView.setBackgroundColor(ContextCompat.getColor(context, R.color.transparent));

		holder.selectedView.setVisibility(View.GONE);
		if(position == selectedPosition) {
			holder.rootView.setBackgroundColor(ContextCompat.getColor(context, R.color.primaryColor));
			holder.selectedView.setVisibility(View.VISIBLE);
		}

		return vi;
	}

	/**
	 * Child views are cached in the row's tag, so recycled rows skip the findViewById lookups.
	 */
	static class ViewHolder {
		public ImageView imageView;
		public ImageView selectedView;
		public TextView nameView;
        public FrameLayout rootView;
	}

}
