/*
 * Backs a photo list whose rows come from an array of image files. getView inflates or recycles a
 * row through ViewHolder, loads the image from the file's absolute path, and derives the row's
 * name and date from the file name. Selection lives in checkedItems, while selectionController's
 * count works as a mode: toggleSelection sets it to 3, which lets getView show the check icon, and
 * clearSelection sets it back to 1. setPhotos alone does not redraw the list; refreshPhotos
 * notifies the view and tells the listener whether any photos remain.
 */
package intruder;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvenix.applock.R;

import app.prefs.Counter;
import app.prefs.AppImageLoader;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import utils.DateUtils;

public class IntruderPhotoAdapter extends BaseAdapter {

  private static LayoutInflater inflater = null;
  private final Context context;
  private File[] photos;
  /**
   * Holds only checked positions, because unchecking deletes the entry, so its size() is the
   * checked count.
   */
  private SparseBooleanArray checkedItems;
  private PhotosListener listener;
  private Counter selectionController;
  private AbsListView.LayoutParams itemLayoutParams;

  private int itemHeight = 0;
  private int pendingIndex = 0;
  public interface PhotosListener {
    void onPhotosAvailabilityChanged(boolean available);
  }

  public IntruderPhotoAdapter(Context context, Counter selectionController, File[] photos) {
    this.context = context;
    this.selectionController = selectionController;
    this.photos = photos;
    checkedItems = new SparseBooleanArray();
    itemLayoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT);

    inflater = (LayoutInflater) context
        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  }

  public int getCheckedCount() {
    return checkedItems.size();
  }

  public SparseBooleanArray getCheckedItems() {
    return checkedItems;
  }

  /**
   * With no photo array it returns before notifying, so the listener is not called either.
   */
  public void refreshPhotos() {
    if (photos == null) return;

    notifyDataSetChanged();
    boolean notEmpty = photos.length > 0;
    if (listener != null) listener.onPhotosAvailabilityChanged(notEmpty);
  }

  /**
   * A new map replaces the old one, so a map obtained earlier from getCheckedItems keeps the old
   * selection.
   */
  public void clearSelection() {
    checkedItems = new SparseBooleanArray();
    selectionController.setCount(1);
    notifyDataSetChanged();
  }

  public void setChecked(int index, boolean isChecked) {
    if (isChecked) {
      checkedItems.put(index, isChecked);
    } else {
      checkedItems.delete(index);
    }
    notifyDataSetChanged();
  }

  public void setPhotos(File[] photos) {
    this.photos = photos;
  }

  public void setListener(PhotosListener listener) {
    this.listener = listener;
  }

  public int getCount() {
    if (photos == null) return 0;
    return photos.length;
  }

  public Object getItem(int position) {
    return photos[position];
  }

  public long getItemId(int position) {
    return position;
  }

  public View getView(int position, View convertView, ViewGroup parent) {
    View vi = convertView;
    final ViewHolder holder;
    if (convertView == null) {
      vi = inflater.inflate(R.layout.intruder_photo_items, null);
      holder = new ViewHolder();
      holder.root = vi.findViewById(R.id.root_view);
      holder.root.setLayoutParams(itemLayoutParams);
      holder.image = vi.findViewById(R.id.imgMain);
      holder.name = vi.findViewById(R.id.txtNameApp);
      holder.date = vi.findViewById(R.id.txtDate);
      holder.checkBox = vi.findViewById(R.id.cbx_items);
      holder.checkedIcon = vi.findViewById(R.id.imgChecked);
      vi.setTag(holder);
    } else {
      holder = (ViewHolder) vi.getTag();
    }

    // A recycled row whose height differs from itemHeight gets the shared layout params applied
    // again.
    if (holder.root.getLayoutParams().height != itemHeight) {
      holder.root.setLayoutParams(itemLayoutParams);
    }

    ImageView img = holder.image;
    img.setScaleType(ImageView.ScaleType.CENTER_CROP);
    AppImageLoader.display(AppImageLoader.CATEGORY, "file:///" + photos[position].getAbsolutePath(), img, null);

    String appName = "abc";
    String photoDate = "abc";

    try {
      // Split on the last "_" (app labels may hold "_"): the first part is shown as the name and
      // the second is parsed as yyyyMMddHHmmss. With no "_", the name is the whole file name and
      // the date stays "abc".
      String[] fNames = photos[position].getName().split("_(?=[^_]*$)");
      appName = fNames[0];
      photoDate = fNames[1];
    } catch (Exception e) {
      e.printStackTrace();
    }

    holder.name.setText(appName);
    // parse reads only a leading date, so text after the 14 digits, such as a file extension, does
    // not make it fail.
    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
    try {
      Date d = sdf.parse(photoDate);
      holder.date.setText(DateUtils.formatDate(d));
    } catch (Exception e) {
      // The date text is cleared when the file name holds no valid date.
      holder.date.setText("");
    }

    // The icon is hidden first so that a recycled row never keeps an old check mark; only mode 3
    // with a checked position shows it.
    holder.checkedIcon.setVisibility(View.GONE);

    if (selectionController.getCount() == 3) {
      if (checkedItems.get(position)) {
        holder.checkedIcon.setVisibility(View.VISIBLE);
      } else {
        holder.checkedIcon.setVisibility(View.GONE);
      }

    }
    return vi;
  }

  public void setSelectionMode(int mode) {
    selectionController.setCount(mode);
  }

  /**
   * Any toggle puts the adapter into mode 3, and setChecked then redraws, so the first tap on a
   * row both enters selection and checks that row.
   */
  public void toggleSelection(int position) {
    selectionController.setCount(3);
    if (checkedItems.get(position)) {
      setChecked(position, false);
    } else {
      setChecked(position, true);
    }
  }


  @Override
  public boolean hasStableIds() {
    return true;
  }

  /**
   * Cached on the row with setTag, so recycled rows skip the findViewById lookups.
   */
  static class ViewHolder {

    ImageView image;
    TextView name;
    TextView date;
    CheckBox checkBox;
    ImageView checkedIcon;
    FrameLayout root;
  }

}
