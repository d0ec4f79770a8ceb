/*
 * Inflates a full-size cover layout and wires its sensor icon to two outcomes. A short tap only
 * swaps the hint text, while a long press calls the listener. The host sets the listener and the
 * app icon, and calls release when it is done, which drops the listener, the icon drawable and all
 * child views.
 */
package com.calvenix.applock.ui.cover;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvenix.applock.R;

/**
 * The fake fingerprint screen shown above the lock. A tap on the sensor icon is "not recognised";
 * only a long press on it completes the cover and uncovers the lock.
 */
public class CoverFingerprintView extends FrameLayout {

    /**
     * Fires on every long press, so a host that removes the cover should expect repeat calls until
     * it calls release.
     */
    public interface FingerprintCompleteListener {
        void onComplete();
    }

    private FingerprintCompleteListener listener;
    private final ImageView iconView;

    public CoverFingerprintView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.view_cover_fingerprint, this, true);
        // Fills the lock it covers; the clickable layout takes the touches meant for the lock.
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        iconView = findViewById(R.id.cover_app_icon);
        final TextView hint = findViewById(R.id.cover_hint);
        View sensor = findViewById(R.id.cover_fingerprint);
        sensor.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hint.setText(R.string.cover_fingerprint_not_recognized);
            }
        });
        sensor.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (listener != null) {
                    listener.onComplete();
                }
                // Returning true consumes the long press, so the click listener does not also run
                // and show the not-recognised hint.
                return true;
            }
        });
    }

    public void setListener(FingerprintCompleteListener listener) {
        this.listener = listener;
    }

    public void setIcon(Drawable icon) {
        iconView.setImageDrawable(icon);
    }

    public void release() {
        listener = null;
        iconView.setImageDrawable(null);
        removeAllViews();
    }
}
