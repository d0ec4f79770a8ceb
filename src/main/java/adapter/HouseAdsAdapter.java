package adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calvenix.applock.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import promo.PromoApp;

/**
 * The promo list of AdsActivity: one card per app with its feature graphic, icon, title, short
 * description and rating. A tap goes to the listener, or without one opens the app's store page.
 */
public class HouseAdsAdapter extends RecyclerView.Adapter<HouseAdsAdapter.PromoHolder> {

    /**
     * Callback for a tapped card; when one is supplied, the store page is not opened.
     */
    public interface OnPromoClickListener {
        void onPromoClick(PromoApp promo);
    }

    private final Context context;
    private List<PromoApp> promos;
    private final RecyclerView recyclerView;
    private final OnPromoClickListener listener;

    /**
     * One listener serves every row and holds no position, so it looks up the row at tap time;
     * that stays correct after rows are moved or recycled.
     */
    private final View.OnClickListener itemClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = recyclerView.getChildAdapterPosition(v);
            // NO_POSITION comes back for a view whose adapter position is not known, for example
            // during a layout update; such taps are dropped.
            if (position == RecyclerView.NO_POSITION) return;
            PromoApp promo = promos.get(position);
            if (listener != null) {
                listener.onPromoClick(promo);
                return;
            }
            try {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + promo.getPackageName()))
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
    };

    public HouseAdsAdapter(Context context, List<PromoApp> promos, RecyclerView recyclerView, OnPromoClickListener listener) {
        this.context = context;
        this.promos = promos;
        this.recyclerView = recyclerView;
        this.listener = listener;
    }

    /** A null list (a failed load) shows nothing. */
    public void setPromos(List<PromoApp> promos) {
        // No notify method is called here, so the shown rows change only once the adapter is
        // refreshed.
        this.promos = promos;
    }

    @Override
    public PromoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_house_ad, parent, false);
        view.setOnClickListener(itemClick);
        return new PromoHolder(view);
    }

    @Override
    public void onBindViewHolder(PromoHolder holder, int position) {
        PromoApp promo = promos.get(position);
        holder.title.setText(promo.getTitle());
        holder.shortDescription.setText(promo.getShortDescription());
        holder.rate.setText(promo.getRate());
        // ImageLoader loads the icon and the feature graphic by URI into the holder's ImageViews
        // asynchronously.
        ImageLoader.getInstance().displayImage(promo.getImageIcon(), holder.icon);
        ImageLoader.getInstance().displayImage(promo.getImagePromote(), holder.promote);
    }

    @Override
    public int getItemCount() {
        return promos == null ? 0 : promos.size();
    }

    /**
     * Keeps the five views of a card, found once per inflated row, so binding does not search the
     * layout again.
     */
    static class PromoHolder extends RecyclerView.ViewHolder {
        final ImageView promote;
        final ImageView icon;
        final TextView title;
        final TextView shortDescription;
        final TextView rate;

        PromoHolder(View view) {
            super(view);
            promote = view.findViewById(R.id.imgPromote);
            icon = view.findViewById(R.id.imgIcon);
            title = view.findViewById(R.id.txtTitle);
            shortDescription = view.findViewById(R.id.txtShortDes);
            rate = view.findViewById(R.id.txtRate);
        }
    }
}
