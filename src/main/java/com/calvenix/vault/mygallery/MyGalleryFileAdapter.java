/*
 * Shows MediaItem entries in a RecyclerView, drawing each thumbnail, a resolution label for videos
 * and a check mark for selected items. The adapter keeps the caller's list and the shared Counter.
 * onCreateViewHolder builds an ItemViewHolder for each row, and onBindViewHolder passes the
 * position to its bind method, which reads the item at that index. Taps and long taps go back to
 * the ItemClickListener with the row's current adapter position, and selectAll rewrites every
 * item's selected flag and then redraws.
 */
package com.calvenix.vault.mygallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calvenix.applock.R;

import model.MediaItem;
import app.prefs.Counter;
import app.prefs.AppImageLoader;
import files.MediaUtils;

import java.util.ArrayList;

public class MyGalleryFileAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private LayoutInflater inflater = null;
    private int columnCount = 0;
    /**
     * Raw list holding MediaItem objects; bind and selectAll cast each element, so any other
     * element type fails with ClassCastException.
     */
    private ArrayList items;
    private Context context;
    /**
     * Shared with the owner; bind reads its count to decide whether check marks are shown.
     */
    private Counter selectionState;
    /**
     * Used only to turn a clicked item view back into an adapter position.
     */
    private RecyclerView recyclerView;
    private ItemClickListener listener;

    /**
     * Stores the list reference as given, so changes the caller later makes to it show up here
     * once the adapter is notified.
     */
    public MyGalleryFileAdapter(Context context, Counter state, ArrayList items, RecyclerView parent, ItemClickListener clickListener) {

        this.context = context;
        this.items = items;
        this.selectionState = state;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        recyclerView = parent;
        listener = clickListener;
    }

    public interface ItemClickListener {
        void onItemClick(int position);

        boolean onItemLongClick(int position);
    }


    /**
     * Base holder type, so onBindViewHolder can bind through one call without knowing the concrete
     * row class.
     */
    public abstract class BaseViewHolder extends RecyclerView.ViewHolder {
        public BaseViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * Binds an object with a view holder according to the specific type
         *
         * @param index
         */
        public abstract void bind(int index);

    }

    public class ItemViewHolder extends BaseViewHolder {

        public FrameLayout rootView = null;
        public Bitmap thumbnail = null;
        public ImageView thumbImage = null;
        public TextView nameText = null;
        public TextView resolutionText = null;
        public ImageView checkedImage = null;


        public ItemViewHolder(View view) {
            super(view);

            rootView = (FrameLayout) view.findViewById(R.id.root_view);
            thumbImage = (ImageView) view.findViewById(R.id.imgThumb);
            nameText = (TextView) view.findViewById(R.id.txtName);
            resolutionText = (TextView) view.findViewById(R.id.txtResolution);
            checkedImage = (ImageView) view.findViewById(R.id.imgChecked);

        }

        @Override
        public void bind(int index) {
            // The resolution label appears only for video MIME types; setting it to GONE in the
            // other branch clears a label left visible by a recycled video row.
            if (MediaUtils.isVideo(((MediaItem) items.get(index)).getMimeType())) {
                resolutionText.setText(((MediaItem) items.get(index)).getResolution());
                resolutionText.setVisibility(View.VISIBLE);
            } else {
                resolutionText.setVisibility(View.GONE);
            }
            AppImageLoader.display(AppImageLoader.CATEGORY, "file:///" + ((MediaItem) items.get(index)).getPath(), thumbImage, null);
            // A check mark needs both the Counter at 3 and the item selected; any other count
            // hides the marks even for selected items, and the else branch resets recycled rows.
            if (selectionState.getCount() == 3 && ((MediaItem) items.get(index)).isSelected()) {
                checkedImage.setVisibility(View.VISIBLE);
            } else {
                checkedImage.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Sets the flag on every item, doing nothing on an empty list, then redraws all rows because
     * any check mark may change.
     */
    public void selectAll(boolean value) {
        for (MediaItem item : (ArrayList<MediaItem>) items) {
            item.setSelected(value);
        }
        notifyDataSetChanged();
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        //inflate your layout and pass it to view holder

        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.my_gallery_file_item, viewGroup, false);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is looked up at click time, not captured at creation, because
                // holders are reused for other rows; during a layout change it can be
                // RecyclerView.NO_POSITION (-1), and it is passed on unchanged.
                int position = recyclerView.getChildAdapterPosition(itemView);
                listener.onItemClick(position);
            }
        });
        itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                int position = recyclerView.getChildAdapterPosition(itemView);
                listener.onItemLongClick(position);
                // Returns true whatever the listener answers, so a long press is always consumed
                // and no tap follows it.
                return true;
            }
        });

        return new MyGalleryFileAdapter.ItemViewHolder(itemView);

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindItem((BaseViewHolder) viewHolder, position);

    }

    public void bindItem(BaseViewHolder viewHolder, int index) {
        viewHolder.bind(index);
    }

    /**
     * Replaces the reference only; nothing is notified here, so the caller must trigger the
     * redraw.
     */
    public void setItems(ArrayList items) {

        this.items = items;

    }

    @Override
    public int getItemCount() {

        // A null list and an empty list both report zero rows, so the adapter can exist before any
        // data arrives.
        if (this.items == null) {
            return 0;
        }
        if (this.items.size() <= 0) {
            return 0;
        }

        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // Every position reports the same id, 0.
        return 0;
    }


}
