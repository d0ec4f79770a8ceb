/*
 * Brief usage access guide that slides up and shows the introduction text with the app name filled
 * in. It closes itself on the first touch or after 4000 ms, whichever comes first.
 */
package com.calvenix.applock.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.calvenix.applock.R;

public class UsageStateGuideActivity extends AppCompatActivity {
	private Context context;

	@Override
	protected void onStop() {
		super.onStop();
	}

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
	protected void onCreate(Bundle savedInstanceState) {

		// Sets the slide up and slide down pair for the transition; onPause sets the same pair
		// again.
		overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_down);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide_usage_stats);
		Log.d("FingerprintActivity", "onCreate()");
		context = this;
        RelativeLayout rootView = (RelativeLayout) findViewById(R.id.root_view);
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                finish();
                // Returning false leaves the touch unconsumed; the screen is already finishing.
                return false;
            }
        });
        TextView introduceText = (TextView) findViewById(R.id.txt_introduce);
        introduceText.setText(String.format(getResources().getString(R.string.usage_stats_guide_introduce), getResources().getString(R.string.application_name)));
        // Handler() binds to the current thread's looper, so the timed close runs on the UI thread
        // 4 seconds after creation.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 4000);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.d("FingerprintActivity", "onDestroy()");
	}
	@Override
	protected void onPause() {
		overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_down);
		super.onPause();
	}

}
