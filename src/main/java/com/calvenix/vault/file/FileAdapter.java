/*
 * Backs a RecyclerView grid of VaultFile rows. onBindViewHolder shows a thumbnail for images and
 * videos and the original name for every other type. It draws a check mark only while the shared
 * Counter reads 3 and the position is in the selected set. Clicks and long clicks are turned into
 * adapter positions and handed to FileClickListener, which decides what to toggle or open.
 * Selection changes do not redraw by themselves: callers follow toggleSelection with refreshItem,
 * while setListMode, selectAll and reset redraw the whole grid.
 */
package com.calvenix.vault.file;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calvenix.applock.R;

import java.util.ArrayList;

import app.media.VaultFile;
import app.prefs.Counter;
import app.prefs.AppImageLoader;
import fileio.FileIoUtils;
import files.MediaUtils;

/**
 * Grid of the hidden files of one vault folder. The shared Counter holds the list mode: 3 while
 * selecting, 1 otherwise. Selected positions are kept in a SparseBooleanArray.
 */
public class FileAdapter extends RecyclerView.Adapter<FileAdapter.FileViewHolder> {

    public interface FileClickListener {
        void onItemClick(int position);

        boolean onItemLongClick(int position);
    }

    /** Receives true while the folder has files. */
    public interface EmptyStateListener {
        void onEmptyStateChanged(boolean hasItems);
    }

    /**
     * A raw list: onBindViewHolder casts each element to VaultFile, so an element of any other
     * type fails there with a ClassCastException.
     */
    private ArrayList items;
    /**
     * Shared with whoever built the adapter, so a mode set elsewhere shows up on the next bind.
     */
    private final Counter listMode;
    private RecyclerView recyclerView;
    private FileClickListener listener;
    private EmptyStateListener emptyStateListener;
    /**
     * Keys are adapter positions, not file ids; setItems leaves them untouched, so each key refers
     * to whatever item now sits at that position.
     */
    private final SparseBooleanArray selected = new SparseBooleanArray();

    public FileAdapter(Context context, ArrayList items, Counter listMode, RecyclerView recyclerView, FileClickListener listener) {
        this.items = items;
        this.listMode = listMode;
        this.recyclerView = recyclerView;
        this.listener = listener;
    }

    public void setEmptyStateListener(EmptyStateListener listener) {
        this.emptyStateListener = listener;
    }

    public void updateEmptyState() {
        // Fires on every call, even when the answer has not changed since the last one.
        if (emptyStateListener != null) emptyStateListener.onEmptyStateChanged(getItemCount() > 0);
    }

    public void setItems(ArrayList items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    public void refreshItem(int position) {
        notifyItemChanged(position);
    }

    /** Sets the list mode (1 plain, 3 selecting) and redraws. */
    public void setListMode(int mode) {
        listMode.setCount(mode);
        notifyDataSetChanged();
    }

    public void toggleSelection(int position) {
        // Only true values are ever stored, so size() counts exactly the selected rows; the row
        // itself is not redrawn here.
        if (selected.get(position)) selected.delete(position);
        else selected.put(position, true);
    }

    public void selectAll() {
        // Puts every current position, so with 5 items getSelectedCount becomes 5 however many
        // were selected before.
        for (int i = 0; i < getItemCount(); i++) selected.put(i, true);
        notifyDataSetChanged();
    }

    public int getSelectedCount() {
        return selected.size();
    }

    public SparseBooleanArray getSelectedItems() {
        return selected;
    }

    /** Ends selection: clears it and returns the list to plain mode. */
    public void reset() {
        selected.clear();
        // The selection is cleared before the redraw so that no stale check mark survives it.
        setListMode(1);
    }

    public void clear() {
        selected.clear();
        // After this, getItemCount returns 0 through its null check.
        items = null;
        recyclerView = null;
        listener = null;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public FileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.file_grid_item, parent, false);
        // The position is read from the RecyclerView at click time, not captured here, because one
        // holder is reused for many positions.
        itemView.setOnClickListener(v -> listener.onItemClick(recyclerView.getChildAdapterPosition(v)));
        itemView.setOnLongClickListener(v -> listener.onItemLongClick(recyclerView.getChildAdapterPosition(v)));
        return new FileViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(FileViewHolder holder, int position) {
        VaultFile file = (VaultFile) items.get(position);
        boolean media = MediaUtils.isImage(file.getMimeType()) || MediaUtils.isVideo(file.getMimeType());
        holder.nameText.setText(file.getOriginalName());
        holder.nameText.setVisibility(media ? View.GONE : View.VISIBLE);
        // Clears the previous thumbnail of a recycled holder, so a non-media row shows none and a
        // media row shows nothing until the loader finishes.
        holder.thumbImage.setImageDrawable(null);
        if (media) {
            AppImageLoader.display(AppImageLoader.GRID, "file:///" + FileIoUtils.resolve(file.getVaultRelativePath()), holder.thumbImage, null);
        }
        // Both conditions are needed: selected positions draw no mark outside mode 3.
        holder.checkedImage.setVisibility(listMode.getCount() == 3 && selected.get(position) ? View.VISIBLE : View.GONE);
    }

    static class FileViewHolder extends RecyclerView.ViewHolder {
        final ImageView thumbImage;
        final TextView nameText;
        final ImageView checkedImage;

        FileViewHolder(View itemView) {
            super(itemView);
            thumbImage = itemView.findViewById(R.id.imgThumb);
            nameText = itemView.findViewById(R.id.txtName);
            checkedImage = itemView.findViewById(R.id.imgChecked);
        }
    }
}
