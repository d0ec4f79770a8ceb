package applist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calvenix.applock.R;

import java.util.List;

import app.applist.AppItem;
import app.prefs.AppImageLoader;

/**
 * Icon and label list of the change-icon dialog.
 */
public class AppListAdapter extends RecyclerView.Adapter<AppListAdapter.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(AppListAdapter.ViewHolder holder, int position);
    }

    private final Context context;
    private final List<AppItem> items;
    private OnItemClickListener listener;

    public AppListAdapter(Context context, List<AppItem> items) {
        this.context = context;
        this.items = items;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public AppItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row view to the parent itself.
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_change_icon_app, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        AppItem item = items.get(position);
        holder.name.setText(item.getName());
        AppImageLoader.display(AppImageLoader.ICON, "drawable://" + item.getPackageName(), holder.icon, null);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView name;

        ViewHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.imgIcon);
            name = view.findViewById(R.id.txtName);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read at click time, so one set after the holders were
                    // created still receives taps. getAdapterPosition can be
                    // RecyclerView.NO_POSITION while a layout is pending, and that value is passed
                    // on unchanged.
                    if (listener != null) {
                        listener.onItemClick(ViewHolder.this, getAdapterPosition());
                    }
                }
            });
        }
    }
}
