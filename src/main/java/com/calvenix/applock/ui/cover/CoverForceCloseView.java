/*
 * Inflates a full-size cover that imitates a crash dialog and wires its OK button to two outcomes:
 * a tap launches the home screen, and a long press calls the host's listener. The host fills in
 * the text with setMessage, sets the listener, and calls release to drop the listener and the
 * child views.
 */
package com.calvenix.applock.ui.cover;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.calvenix.applock.R;

/**
 * The fake "app has stopped" cover shown above the lock. Tapping OK leaves for the home screen, as a
 * crashed app would; only a long press on OK completes the cover and uncovers the lock.
 */
public class CoverForceCloseView extends FrameLayout {

    public interface ForceCloseCompleteListener {
        void onComplete();
    }

    private ForceCloseCompleteListener listener;
    private final TextView messageView;

    public CoverForceCloseView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.view_cover_force_close, this, true);
        // Fills the lock it covers; the clickable layout takes the touches meant for the lock.
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        messageView = findViewById(R.id.cover_message);
        Button okButton = findViewById(R.id.cover_ok);
        okButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent home = new Intent(Intent.ACTION_MAIN);
                home.addCategory(Intent.CATEGORY_HOME);
                // The flag is required when starting an activity from a context that is not an
                // Activity, which a view's context may be.
                home.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(home);
            }
        });
        okButton.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (listener != null) {
                    listener.onComplete();
                }
                // Consuming the long press stops the click from also firing, which would send the
                // user home instead of uncovering the lock.
                return true;
            }
        });
    }

    /** appStopped true names the app ("X has stopped"); false names its process. */
    public void setMessage(String appLabel, boolean appStopped) {
        // A null label becomes empty, so the formatted message never contains the word null.
        String label = appLabel == null ? "" : appLabel;
        messageView.setText(getContext().getString(appStopped ? R.string.cover_app_stopped : R.string.cover_process_stopped, label));
    }

    public void setListener(ForceCloseCompleteListener listener) {
        this.listener = listener;
    }

    public void release() {
        listener = null;
        removeAllViews();
    }
}
