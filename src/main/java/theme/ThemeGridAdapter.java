/*
 * Binds a list of ThemeItem objects to grid cells, each showing an image, a title and a selection
 * marker. The owner supplies the list through setItems and the chosen item through
 * setSelectedIndex. getView then sizes each cell from the grid's current width and the screen's
 * portrait aspect ratio, loads the image through AppImageLoader, and highlights the cell whose
 * item index matches the selection. Recycled cells keep their child views in a ViewHolder stored
 * as the view's tag.
 */
package theme;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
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

import com.calvenix.applock.R;

import java.util.List;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import app.prefs.AppImageLoader;
import model.ThemeItem;
import app.prefs.PreferenceStore;

public class ThemeGridAdapter extends BaseAdapter {

    private int OFFSET_Y = 0;
    private int OFFSET_X = 0;
    /**
     * Static, so every adapter instance shares one inflater, and each new adapter's constructor
     * replaces it.
     */
    private static LayoutInflater inflater = null;
    private Context context;
    private List items;


    private PreferenceStore themeSettings;

    private GridView gridView;
    private boolean singleColumn;
    private int thumbnailSpacing;

    /**
     * Compared with ThemeItem.getIndex() in getView, not with the grid position; -1 leaves every
     * cell unhighlighted unless an item reports index -1.
     */
    private int selectedIndex = -1;
    private int lastIndex = -1;

    /**
     * A value of 1 selects each item's large image path; any other value selects the small path.
     */
    private int imageMode;

    public ThemeGridAdapter(Context context, GridView gridView, boolean singleColumn, int imageMode) {
        this.context = context;
        this.gridView = gridView;
        this.singleColumn = singleColumn;
        this.imageMode = imageMode;
        themeSettings = new PreferenceStore(context);
        // Gap in pixels between thumbnails, used once per column plus once more when cells are
        // sized in getView.
        thumbnailSpacing = this.context.getResources().getDimensionPixelSize(R.dimen.image_thumbnail_spacing);
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public List getItems() {
        return items;
    }

    public void setItems(List items) {
        this.items = items;
    }


    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public int getCount() {

        // With no list set the grid shows nothing, so getView is not asked for positions in that
        // state.
        if (items == null) return 0;
        return items.size();
    }

    /**
     * getView reads items straight from the list by position and does not go through this method.
     */
    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }


    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // A fresh view is inflated only when the grid has none to recycle; its child views are
        // looked up once and kept in the holder tag.
        if (convertView == null) {

            // resolve holder view and inflate new view if needed.
            convertView = inflater.inflate(R.layout.item_theme, null);
            holder = new ViewHolder();

            holder.rootView = (FrameLayout) convertView.findViewById(R.id.root_view);

            holder.imageMain = (ImageView) convertView.findViewById(R.id.imgMain);

            holder.imageSelected = (ImageView) convertView.findViewById(R.id.imgSelected);

            holder.nameText = (TextView) convertView.findViewById(R.id.txtName);

            convertView.setTag(holder);

        } else {

            holder = (ViewHolder) convertView.getTag();
        }

        // A recycled view may still carry an animation from the item it showed before.
        holder.imageMain.clearAnimation();


        // The column count comes from a resource; a value of zero would throw at the division
        // below, which runs outside the try block.
        int numColumns = context.getResources().getInteger(R.integer.grid_rows);

        AbsListView.LayoutParams layoutParams;

        // Leaves numColumns + 1 gaps. For example, width 1080, spacing 10 and 3 columns give 1080 -
        // 40 = 1040, so each cell is 346 wide.
        int usableWidth = this.gridView.getWidth() - thumbnailSpacing * (numColumns + 1);

        int thumbSize = usableWidth / numColumns;

        DisplayMetrics metrics = new DisplayMetrics();

        // The context given to the constructor must be an Activity; any other context throws here,
        // outside the try block.
        Activity act = (Activity) context;

        act.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        int displayHeight = metrics.heightPixels;

        int displayWidth = metrics.widthPixels;

        // Any exception from here on is printed and the view is still returned, possibly showing
        // data left over from a recycled item.
        try {
            // Always size thumbnails by the portrait aspect ratio.
            if (displayWidth > displayHeight) {
                int tmp = displayHeight;
                displayHeight = displayWidth;
                displayWidth = tmp;
            }

            // Scales the cell width to the portrait aspect ratio, multiplying before dividing so
            // integer truncation happens only once; a 346-pixel width on a 1080 by 1920 display
            // gives 346 * 1920 / 1080 = 615.
            thumbSize = thumbSize * displayHeight / displayWidth;



            // thumbSize now holds the height, so the width is computed again from usableWidth.
            layoutParams = new AbsListView.LayoutParams(usableWidth / numColumns, thumbSize);

            holder.rootView.setLayoutParams(layoutParams);


            // Every element of the list must be a ThemeItem; anything else fails the cast and is
            // caught below.
            final ThemeItem item = (ThemeItem) items.get(position);

            String imagePath;

            if (imageMode == 1) {
                imagePath = item.getPathLarge();
            } else {
                imagePath = item.getPathSmall();
            }

            // The item's colour fills the image view until the loader delivers a bitmap.
            try {
                holder.imageMain.setBackgroundColor(item.getBackgroundColor());
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The listener puts the item's colour back when loading starts, fails or is cancelled;
            // a completed load leaves the view as the loader set it.
            AppImageLoader
                    .display(AppImageLoader.FULL, imagePath, holder.imageMain, new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String s, View view) {
                            try {
                                view.setBackgroundColor(item.getBackgroundColor());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }

                        @Override
                        public void onLoadingFailed(String s, View view, FailReason failReason) {
                            try {
                                view.setBackgroundColor(item.getBackgroundColor());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onLoadingComplete(String s, View view, Bitmap bitmap) {

                        }

                        @Override
                        public void onLoadingCancelled(String s, View view) {
                            try {
                                view.setBackgroundColor(item.getBackgroundColor());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
            );


            // The title, background and marker are reset on every bind because a recycled cell may
            // have been the selected one.
            holder.nameText.setText(item.getTitle());
            holder.rootView.setBackgroundColor(ContextCompat.getColor(context, R.color.transparent));
            holder.imageSelected.setVisibility(View.GONE);




            // Only the item whose index equals selectedIndex gets the highlight colour and the
            // visible marker.
            if (item.getIndex() == selectedIndex) {
                holder.rootView.setBackgroundColor(ContextCompat.getColor(context, R.color.primaryColor));
                holder.imageSelected.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;
    }





    /**
     * Caches a cell's child views so a recycled view needs no further findViewById lookups.
     */
    static class ViewHolder {

        public FrameLayout rootView;
        public ImageView imageMain;
        public TextView nameText;

        public ImageView imageSelected;

    }
}
