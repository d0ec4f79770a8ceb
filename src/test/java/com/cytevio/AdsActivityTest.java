/*
 * Drives AdsActivity under Robolectric against a local DataServer that serves stubs/data, whose
 * URL reaches the app through the promo.base.url system property set before each start.
 * startAndLoad polls until the progress bar leaves VISIBLE. The tests expect three promo rows with
 * a 1024:500 image from a live server, and an empty list with the bar hidden when the port is
 * closed. They also check that Gson maps the promo JSON keys onto the PromoApp getters.
 */
package com.cytevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calvenix.applock.R;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Paths;

import promo.PromoApp;
import promo.PromoResponse;
import server.DataServer;

@RunWith(RobolectricTestRunner.class)
public class AdsActivityTest {
    private HttpServer server;

    /**
     * Runs after every test: it stops a server still running and clears the property, so one
     * test's URL never reaches the next.
     */
    @After
    public void stop() {
        if (server != null) server.stop(0);
        System.clearProperty("promo.base.url");
    }

    /** Starts the screen and waits for its fetch to land on the main thread. */
    private AdsActivity startAndLoad() throws Exception {
        AdsActivity activity = Robolectric.buildActivity(AdsActivity.class).setup().get();
        View progress = activity.findViewById(R.id.progressBar);
        // At most 100 rounds of 50 ms, about 5 s; sleeping lets the background fetch finish, and
        // idling runs what it posted to the main thread. If the bar is still visible after that,
        // the method returns anyway and the test's asserts fail.
        for (int i = 0; i < 100 && progress.getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return activity;
    }

    @Test
    public void showsThePromoListFromTheServer() throws Exception {
        // Port 0 lets the system pick a free port, which is read back from the server's address to
        // build the URL.
        server = DataServer.start(0, Paths.get("stubs/data"));
        System.setProperty("promo.base.url", "http://localhost:" + server.getAddress().getPort() + "/");
        AdsActivity activity = startAndLoad();

        RecyclerView list = activity.findViewById(R.id.ads_recyclerView);
        assertEquals(View.GONE, activity.findViewById(R.id.progressBar).getVisibility());
        assertEquals(3, list.getAdapter().getItemCount());
        // Measuring and laying out at 480x1600 makes the RecyclerView bind its first rows; before
        // that, getChildAt(0) would be null.
        list.measure(0, 0);
        list.layout(0, 0, 480, 1600);
        assertEquals("Sample Notes", ((TextView) list.getChildAt(0).findViewById(R.id.txtTitle)).getText().toString());
        View promote = list.getChildAt(0).findViewById(R.id.imgPromote);
        // These are equal only when no MEASURED_STATE_TOO_SMALL bit is set on the width.
        assertEquals(promote.getMeasuredWidth(), promote.getMeasuredWidthAndState());
        // Height follows a 1024:500 ratio with integer division; a 480-pixel width, for example,
        // gives 240000 / 1024 = 234.
        assertEquals(promote.getMeasuredWidth() * 500 / 1024, promote.getMeasuredHeight());
    }

    @Test
    public void aFailedFetchLeavesTheListEmpty() throws Exception {
        server = DataServer.start(0, Paths.get("stubs/data"));
        int port = server.getAddress().getPort();
        // Stopping the just-bound server leaves a port where nothing listens, so the fetch fails;
        // server is nulled so the @After hook does not stop it twice.
        server.stop(0);
        server = null;
        System.setProperty("promo.base.url", "http://localhost:" + port + "/");
        AdsActivity activity = startAndLoad();

        assertEquals(View.GONE, activity.findViewById(R.id.progressBar).getVisibility());
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.ads_recyclerView)).getAdapter().getItemCount());
    }

    @Test
    public void promoJsonMapsToTheModel() {
        PromoResponse response = new Gson().fromJson("{\"items\":[{\"title\":\"T\",\"packageName\":\"p.q\",\"store\":\"s\","
                + "\"image_icon\":\"i\",\"image_promote\":\"m\",\"des_short\":\"d\",\"rate\":\"4.5\"}]}", PromoResponse.class);
        PromoApp app = (PromoApp) response.getItems().get(0);
        assertEquals("T p.q s i m d 4.5", app.getTitle() + " " + app.getPackageName() + " " + app.getStore() + " "
                + app.getImageIcon() + " " + app.getImagePromote() + " " + app.getShortDescription() + " " + app.getRate());
        // A body without items gives a null list, not an empty one.
        assertNull(new Gson().fromJson("{}", PromoResponse.class).getItems());
    }
}
