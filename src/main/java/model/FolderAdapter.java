/*
 * Supplies ListView rows for a list of FolderItem buckets, reusing the row view the list hands
 * back. Each row shows the bucket's name, parent path, item count in parentheses and cover image.
 * A check mark appears only when three things hold: setSelectable has enabled selection, the
 * shared Counter is above zero, and the bucket itself is marked selected.
 */
package model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvenix.applock.R;

import java.util.ArrayList;

import app.prefs.Counter;
import app.prefs.AppImageLoader;

/** List rows of the gallery buckets: cover, name, path and item count. */
public class FolderAdapter extends BaseAdapter {
    private final Context context;
    private final Counter selectionState;
    private final ArrayList<FolderItem> folders;
    /**
     * False until setSelectable(true) is called, so no row shows a check mark before then.
     */
    private boolean selectable;

    public FolderAdapter(Context context, Counter selectionState, ArrayList<FolderItem> folders) {
        this.context = context;
        this.selectionState = selectionState;
        this.folders = folders;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    @Override
    public int getCount() {
        // A null list reads as empty, so the list asks for no rows.
        return folders == null ? 0 : folders.size();
    }

    @Override
    public Object getItem(int position) {
        return folders.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the bucket's folder id as the row id.
        return folders.get(position).getFolderId();
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            // Inflates only when there is no view to reuse. Every field is set below either way,
            // so a reused row keeps nothing from its old bucket.
            view = LayoutInflater.from(context).inflate(R.layout.my_gallery_folder_item, parent, false);
        }
        FolderItem folder = folders.get(position);
        ((TextView) view.findViewById(R.id.txtFolderName)).setText(folder.getName());
        ((TextView) view.findViewById(R.id.txtFolderPath)).setText(folder.getParentPath());
        ((TextView) view.findViewById(R.id.txtFolderCount)).setText("(" + folder.getCount() + ")");
        view.findViewById(R.id.imgChecked).setVisibility(
                selectable && selectionState.getCount() > 0 && folder.isSelected() ? View.VISIBLE : View.GONE);
        AppImageLoader.display(AppImageLoader.CATEGORY, "file:///" + folder.getThumbPath(), (ImageView) view.findViewById(R.id.imgThumb), null);
        return view;
    }
}
