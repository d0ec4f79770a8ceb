/*
 * Loads a local licence page from the app's assets into a WebView under a toolbar, and the
 * toolbar's up arrow closes the screen.
 */
package com.calvenix.applock.ui;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.calvenix.applock.R;

/** Lists the open-source libraries the app uses, with their licences. */
public class OpenSourceLicenseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.open_source_licenses);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The reused layout also holds a processing indicator; hiding it leaves only the WebView,
        // and the asset page loads without any network.
        findViewById(R.id.processingView).setVisibility(View.GONE);
        ((WebView) findViewById(R.id.lisenceweb)).loadUrl("file:///android_asset/licenses/index.html");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow reports android.R.id.home; finishing returns to whichever screen
        // started this one.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
