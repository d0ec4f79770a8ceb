/*
 * Shows a list of house ads fetched from a promo server. onCreate sets up the toolbar and an empty
 * RecyclerView adapter, then starts LoadAdsTask with the activity. The task posts a form request
 * on a background thread, and onPostExecute hands the returned items to the adapter and hides the
 * progress bar. The task reaches the activity only through a weak reference, so a slow request
 * does not keep a finished activity alive.
 */
package com.cytevio;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calvenix.applock.R;
import com.cytevio.rxjavaretrofit.ApiInterface;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.TimeUnit;

import adapter.HouseAdsAdapter;
import promo.PromoResponse;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import okhttp3.OkHttpClient;

public class AdsActivity extends AppCompatActivity {

    private RecyclerView recyclerView;

    private Context context;

    private ProgressBar progressBar;

    private HouseAdsAdapter adapter;

    private RecyclerView.LayoutManager layoutManager;

    static final String TAG = AdsActivity.class.getSimpleName();

    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ads);
        Log.e(TAG, "onCreate");
        context = this;

        // Initialize the shared singleton with a configuration built for this context
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));

        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(ContextCompat.getColor(this, android.R.color.white));
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        toolbar.setTitle(R.string.text_title_app);
        // A failure to install the toolbar as the action bar is swallowed, and the rest of setup
        // still runs.
        try { setSupportActionBar(toolbar); } catch (Throwable ignored) {}

        progressBar = findViewById(R.id.progressBar);
        recyclerView = findViewById(R.id.ads_recyclerView);
        recyclerView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);

        // The adapter starts with no promos; the list fills in only when the task delivers its
        // result.
        adapter = new HouseAdsAdapter(context, null, recyclerView, null);
        recyclerView.setAdapter(adapter);

        new LoadAdsTask().execute(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        switch (item.getItemId()) {
            // The toolbar's back arrow arrives as the home item; the activity finishes, and the
            // call still goes on to the superclass.
            case android.R.id.home: {
                finish();
            }
            break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Static, so it holds no implicit reference to the activity; the activity is passed in as the
     * execute argument.
     */
    private static class LoadAdsTask extends AsyncTask<AdsActivity, Void, List> {

        private WeakReference weakReference;

        @SuppressWarnings("rawtypes")
        @Override
        protected List doInBackground(AdsActivity... adsActivities) {
            weakReference = new WeakReference(adsActivities[0]);

            try {

                // Three-second connect and read limits keep a slow server from stalling the list
                // for long.
                OkHttpClient client = new OkHttpClient.Builder()
                        .connectTimeout(3, TimeUnit.SECONDS)
                        .readTimeout(3, TimeUnit.SECONDS)
                        .build();

                Retrofit retrofit = new Retrofit.Builder()
                        // promo_server_url points at this machine; a system property overrides it.
                        .baseUrl(System.getProperty("promo.base.url", adsActivities[0].getString(R.string.promo_server_url)))
                        .addConverterFactory(GsonConverterFactory.create())
                        .client(client)
                        .build();

                // execute runs the call synchronously, which is allowed here because
                // doInBackground runs off the main thread.
                Response<PromoResponse> response = retrofit.create(ApiInterface.class).request("gsgsdg", "gasgsgs").execute();
                if (response.isSuccessful()) {
                    if (response.body() == null) return null;
                    return response.body().getItems();
                }
            } catch (ExceptionInInitializerError | NoClassDefFoundError | Exception e) {
                e.printStackTrace();
            }
            // Null covers an unsuccessful HTTP status and a thrown error; an empty body also gives
            // null above.
            return null;
        }

        @Override
        protected void onPostExecute(List promoList) {
            super.onPostExecute(promoList);
            try {
                // If the activity was collected, get() returns null and the resulting exception is
                // caught below.
                AdsActivity activity = (AdsActivity) weakReference.get();
                activity.adapter.setPromos(promoList);
                activity.adapter.notifyDataSetChanged();
                if (activity.progressBar != null) { activity.progressBar.setVisibility(View.GONE); }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
