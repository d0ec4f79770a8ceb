/*
 * Shows the privacy policy page bundled in the app's assets in a WebView, under a toolbar with a
 * back arrow. The progress bar stays visible until the page finishes loading, when the
 * WebViewClient hides it.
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
import androidx.core.content.ContextCompat;

import com.calvenix.applock.R;

public class PrivacyPolicyActivity extends AppCompatActivity {

	private Context hostContext;
	private Toolbar toolbar;
	private ActionBar actionBar;
	private WebView webView;
	private ProgressBar progressBar;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_privacy_policy);

		hostContext = this;


		toolbar = findViewById(R.id.toolbar);
		toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.locker_head_text_color));
		toolbar.setNavigationIcon(R.drawable.ic_ab_back);//Sét nút quay lại activity trước đó
		try {
			setSupportActionBar(toolbar);
		} catch (Throwable t){}

		// getSupportActionBar can return null if the toolbar was not installed; the exception that
		// follows is caught and logged.
		actionBar = getSupportActionBar();

		try {
			actionBar.setDisplayHomeAsUpEnabled(true);
		} catch (Exception e) {
			e.printStackTrace();
		}

		progressBar = findViewById(R.id.processingView);

		webView = findViewById(R.id.lisenceweb);
		// If the layout has no WebView, nothing loads and the progress bar stays.
		if(webView!=null) {
			webView.setBackgroundColor(ContextCompat.getColor(hostContext, R.color.activity_background));
			webView.loadUrl("file:///android_asset/privacy/index.html");

			webView.setWebViewClient(new WebViewClient(){
				@Override
				public void onPageFinished(WebView view, String url) {
					progressBar.setVisibility(View.GONE);
				}

			});

			// The wide viewport with overview mode fits the page to the screen width. Pinch zoom
			// works while the on-screen zoom buttons stay hidden, and the default text size is 13.
			WebSettings webSettings = webView.getSettings();
			webSettings.setUseWideViewPort(true);
			webSettings.setSupportZoom(true);
			webSettings.setBuiltInZoomControls(true);
			webSettings.setDisplayZoomControls(false);
			webSettings.setLoadWithOverviewMode(true);
			webSettings.setDefaultFontSize(13);
		}
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * The back arrow arrives as android.R.id.home and closes the screen.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onResume() {
		super.onResume();

	}
}
