/*
 * Shows the user agreement, bundled as an HTML page in the app's assets, inside a WebView with a
 * progress bar that is hidden once the page finishes loading. The toolbar's up arrow finishes the
 * activity.
 */
package com.calvenix.applock.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.calvenix.applock.R;

public class UserAgreement extends AppCompatActivity {
	/**
	 * Loaded from the app's assets folder through the android_asset file URL, so no network is
	 * needed.
	 */
	private static final String agreeFile = "file:///android_asset/agreement/index.html";
	private Context context;

	private Toolbar toolbar;
	private ActionBar actionBar;

	private ProgressBar progressBar;
	private WebView webView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_privacy_policy);
		context = this;

		toolbar = this.findViewById(R.id.toolbar);
		toolbar.setTitleTextColor(androidx.core.content.ContextCompat.getColor(this, R.color.locker_head_text_color));
		toolbar.setNavigationIcon(R.drawable.ic_ab_back);
		// A failed action bar setup is ignored; if getSupportActionBar then returns null, enabling
		// the up arrow throws, and the exception is logged.
		try {
			setSupportActionBar(toolbar);
		} catch (Throwable t) {
			;
		}
		actionBar = getSupportActionBar();
		try {
			actionBar.setDisplayHomeAsUpEnabled(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		progressBar = this.findViewById(R.id.processingView);
		
		webView = this.findViewById(R.id.lisenceweb);
		// If the layout has no WebView, nothing loads and the progress bar stays visible.
		if (webView != null) {
			webView.setBackgroundColor(androidx.core.content.ContextCompat.getColor(context, R.color.activity_background));
			webView.loadUrl(agreeFile);
			webView.setWebViewClient(new WebViewClient() {
				@Override
				public void onPageFinished(WebView view, String url) {
					// Hides the progress bar once any page in the WebView finishes loading.
					progressBar.setVisibility(View.GONE);
				}
			});
			WebSettings settings = webView.getSettings();
			settings.setUseWideViewPort(true); // enable viewport <meta>
			settings.setSupportZoom(true); // enable zooming
			settings.setBuiltInZoomControls(true);
			// Pinch zoom stays on while the on-screen zoom buttons are hidden; overview mode then
			// fits the wide page to the screen width.
			settings.setDisplayZoomControls(false);
			settings.setLoadWithOverviewMode(true);
			settings.setDefaultFontSize(13);

		}
	}

	@Override
	protected void onResume() {
		super.onResume();

	}


	@Override
	protected void onDestroy() {
		super.onDestroy();

	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()){
			case android.R.id.home:
				// The up arrow closes the screen, and the call still passes to super afterwards.
				finish();
		}
		return super.onOptionsItemSelected(item);
	}
}
